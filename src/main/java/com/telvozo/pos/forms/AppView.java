/*
 * Lets screens reach shared beans, settings, the user view and the cash and inventory ids.
 */
package com.telvozo.pos.forms;

public interface AppView {

    Object getBean(String beanfactory);

    AppProperties getProperties();

    AppUserView getAppUserView();

    String getActiveCashIndex();

    String getInventoryLocation();
}
