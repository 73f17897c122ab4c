/*
 * Builds one object from the values a DataRead supplies, reporting failures as BasicException.
 */
package com.telvozo.data.loader;

import com.telvozo.basic.BasicException;

public interface SerializerRead {

    Object readValues(DataRead dr) throws BasicException;
}
