package com.telvozo.dao;

import com.telvozo.data.loader.BeanFactoryDataSingle;

// the customers are read with Hibernate (CustomerService); this bean is only looked up by the popups
public class DataLogicCustomers extends BeanFactoryDataSingle {
}
