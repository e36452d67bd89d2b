package com.evtalor.ezywatermarklite;

import java.util.Comparator;

// class for comparing the font name
public class NameComparator implements Comparator<FontDetail> {
    // Orders fonts by name in ascending order
    @Override
    public int compare(FontDetail objFontDetailLHS, FontDetail objFontDetailRHS) {
        // String.compareTo is case-sensitive, so uppercase names sort before lowercase ones. A
        // null name throws.
        return objFontDetailLHS.getsFontNames().compareTo(objFontDetailRHS.getsFontNames());
    }
}
