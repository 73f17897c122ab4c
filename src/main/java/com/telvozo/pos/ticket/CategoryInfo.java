/*
 * Holds one category as set by the constructor. Its child categories sit in a list of the same
 * type, so categories can form a tree walked through getSub_categories.
 */
package com.telvozo.pos.ticket;

import java.util.List;

public class CategoryInfo {

    private int m_ID;
    private String name;
    private String path;
    /**
     * The caller's list object is kept and handed back as is, not copied.
     */
    private List<CategoryInfo> sub_categories;

    public CategoryInfo(int id, String name, String path, List<CategoryInfo> sub_categories) {
        this.m_ID = id;
        this.name = name;
        this.path = path;
        this.sub_categories = sub_categories;
    }

    public int getID() {
        return m_ID;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public List<CategoryInfo> getSub_categories() {
        return sub_categories;
    }
}
