package com.telvozo.data.user;

/**
 * Tells whether the fields of a form were changed since it was loaded.
 */
public class DirtyManager {

    private boolean dirty;

    public boolean isDirty() {
        return dirty;
    }
}
