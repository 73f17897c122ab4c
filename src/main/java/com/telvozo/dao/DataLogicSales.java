package com.telvozo.dao;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.BeanFactoryDataSingle;
import com.telvozo.pos.ticket.PrinterInfo;
import com.telvozo.pos.ticket.TaxInfo;

import java.util.List;

public class DataLogicSales extends BeanFactoryDataSingle {

    public List<TaxInfo> getTaxes() throws BasicException {
        return s.list("SELECT name, rate FROM taxes ORDER BY rate", dr -> new TaxInfo(dr.getString(1), dr.getDouble(2)));
    }

    // the kitchen screens, reached over RMI at their ip
    public List<PrinterInfo> getDisplayKitchens() throws BasicException {
        return s.list("SELECT id, name, ip FROM display_kitchens ORDER BY id", dr -> new PrinterInfo(dr.getInt(1), dr.getString(2), dr.getString(3), 0));
    }
}
