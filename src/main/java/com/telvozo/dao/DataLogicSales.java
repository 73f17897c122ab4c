package com.telvozo.dao;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.BeanFactoryDataSingle;
import com.telvozo.pos.ticket.TaxInfo;

import java.util.List;

public class DataLogicSales extends BeanFactoryDataSingle {

    public List<TaxInfo> getTaxes() throws BasicException {
        return s.list("SELECT name, rate FROM taxes ORDER BY rate", dr -> new TaxInfo(dr.getString(1), dr.getDouble(2)));
    }
}
