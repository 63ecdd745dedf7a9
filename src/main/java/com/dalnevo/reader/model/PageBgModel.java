/*
 * One background choice, a colour or drawable resource id, with a checked flag marking the current
 * selection.
 */
package com.dalnevo.reader.model;

public class PageBgModel {

    /**
     * 1 colour resource, 2 drawable resource
     */
    public int type;

    public int resId;

    public boolean checked;

    public PageBgModel(int type, int resId) {
        this.type = type;
        this.resId = resId;
    }
}
