/*
 * Typed reads of the columns of the current row, numbered from 1 as callers use them; boxed
 * returns may be null, as getItemInfoById tests for a missing category.
 */
package com.telvozo.data.loader;

import com.telvozo.basic.BasicException;

import java.util.Date;

public interface DataRead {

    Integer getInt(int columnIndex) throws BasicException;

    String getString(int columnIndex) throws BasicException;

    Double getDouble(int columnIndex) throws BasicException;

    Boolean getBoolean(int columnIndex) throws BasicException;

    Date getTimestamp(int columnIndex) throws BasicException;

    byte[] getBytes(int columnIndex) throws BasicException;

    Object getObject(int columnIndex) throws BasicException;
}
