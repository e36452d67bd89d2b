/*
 * Orders TempBean objects by name, ignoring case by lowercasing both names; a null name throws
 * NullPointerException.
 */
package com.evtalor.ezywatermarklite.templates;

import java.util.Comparator;

public class TemplateNameComparator implements Comparator<TempBean> {

    @Override
    public int compare(TempBean propertyA, TempBean propertyB) {

        // toLowerCase uses the default locale.
        return propertyA.name.toLowerCase().compareTo(propertyB.name.toLowerCase());
    }
}
