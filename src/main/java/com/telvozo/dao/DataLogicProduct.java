/*
 * Data-access bean with no queries of its own, only the inherited session.
 */
package com.telvozo.dao;

import com.telvozo.data.loader.BeanFactoryDataSingle;

public class DataLogicProduct extends BeanFactoryDataSingle {
}
