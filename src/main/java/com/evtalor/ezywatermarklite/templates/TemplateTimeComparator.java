/*
 * Orders TempBean objects by the dd-MM-yyyy date each holds. It parses both dates to milliseconds
 * and compares s2's value before s1's, so the operands run in reverse. A new SimpleDateFormat is
 * built on every comparison, so no parser state is shared between calls.
 */
package com.evtalor.ezywatermarklite.templates;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class TemplateTimeComparator implements Comparator<TempBean> {

    @Override
    public int compare(TempBean s1, TempBean s2) {
        long la = 0;
        long lb = 0;
        SimpleDateFormat df = new SimpleDateFormat(
                "dd-MM-yyyy", Locale.ENGLISH);
        Date convertedCurrentDate;
        // An unparseable date, including the empty default, is treated as time 0 so the ordering
        // stays consistent.
        try {
            // la holds s2's time and lb holds s1's, which is what reverses the order.
            convertedCurrentDate = df.parse(s2.date);
            la = convertedCurrentDate.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            convertedCurrentDate = df.parse(s1.date);
            lb = convertedCurrentDate.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // newest first
        return String.valueOf(la).compareTo(String.valueOf(lb));


    }
}
