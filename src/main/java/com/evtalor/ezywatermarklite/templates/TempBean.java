/*
 * Serializable record for a saved template, holding name, date and path plus a selection flag; the
 * no-argument constructor sets all three strings empty.
 */
package com.evtalor.ezywatermarklite.templates;

import java.io.Serializable;

public class TempBean implements Serializable {

    public String name, date, path;
    public boolean isSelected = false;

    public TempBean() {

        this.name = "";
        this.date = "";
        this.path = "";
    }

    /**
     * Arguments come in the order name, path, date, which differs from the field order.
     */
    public TempBean(String name, String path, String date) {
        this.name = name;
        this.date = date;
        this.path = path;
    }
}
