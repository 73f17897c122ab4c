/*
 * A checked exception thrown by the data-access calls the controllers make, built with the four
 * usual Exception constructors.
 */
package com.telvozo.basic;

public class BasicException extends Exception {

    public BasicException() {
        super();
    }

    public BasicException(String msg) {
        super(msg);
    }

    public BasicException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public BasicException(Throwable cause) {
        super(cause);
    }
}
