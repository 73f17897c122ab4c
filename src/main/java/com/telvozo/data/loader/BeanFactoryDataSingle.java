package com.telvozo.data.loader;

public abstract class BeanFactoryDataSingle {

    protected Session s;

    public void init(Session s) {
        this.s = s;
    }

    public Session getCurrentSession() {
        return s;
    }
}
