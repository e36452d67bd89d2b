/*
 * Holds one font list entry as a display name, a path and a type string that the font adapter
 * reads as "System" or "Custom". Equality and hashing use the path alone, so two entries with the
 * same path count as one in sets or contains checks even when their names or types differ.
 */
package com.evtalor.ezywatermarklite;

import java.util.Objects;

/**
 * Acts as a model for storing the name and
 * location of each font installed in the device
 */
public class FontDetail {

    /**
     * An empty value here makes the font adapter render the entry as its header row.
     */
    private String sFontNames;

    private String sFontPaths;

    private String sFontType;

    public FontDetail(String sFontName, String sFontPath, String sFontType) {
        this.sFontNames = sFontName;
        this.sFontPaths = sFontPath;
        this.sFontType = sFontType;
    }


    public String getsFontNames() {
        return sFontNames;
    }

    public void setsFontNames(String sFontNames) {
        this.sFontNames = sFontNames;
    }

    public String getsFontPaths() {
        return sFontPaths;
    }

    public void setsFontPaths(String sFontPaths) {
        this.sFontPaths = sFontPaths;
    }

    public String getsFontType() {
        return sFontType;
    }

    public void setsFontType(String sFontType) {
        this.sFontType = sFontType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FontDetail that = (FontDetail) o;
        return sFontPaths.equals(that.sFontPaths);
    }

    @Override
    public int hashCode() {
        return Objects.hash(sFontPaths);
    }
}
