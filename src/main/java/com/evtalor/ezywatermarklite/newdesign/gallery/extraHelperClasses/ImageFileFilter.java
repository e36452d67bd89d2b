/*
 * Accepts a file only when it is not hidden and its absolute path contains no "com." substring.
 */
package com.evtalor.ezywatermarklite.newdesign.gallery.extraHelperClasses;

import java.io.File;
import java.io.FileFilter;

public class ImageFileFilter implements FileFilter {
    @Override
    public boolean accept(File file) {
        return !(file.getAbsolutePath().toString().contains("com.")) && !(file.isHidden());

    }
}
