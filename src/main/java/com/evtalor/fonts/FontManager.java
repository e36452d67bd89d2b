package com.evtalor.fonts;

import android.os.Environment;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

/**
 * Lists the font files the device ships with.
 */
public class FontManager {

    /**
     * Folders that hold the system fonts, under the system root (/system on a device). The text
     * watermark code loads a font from a file only when its path contains "sys", so only folders
     * under the system root are listed.
     */
    private static final String[] FONT_DIRS = {"fonts", "font"};

    /**
     * Maps each .ttf or .otf file's absolute path to its name, the file name without the
     * extension (for example "/system/fonts/Roboto-Regular.ttf" to "Roboto-Regular"). Missing or
     * unreadable folders are skipped, so the map may be empty.
     */
    public static Map<String, String> enumerateFonts() {
        Map<String, String> fonts = new TreeMap<>();
        for (String fontDir : FONT_DIRS) {
            File[] files = new File(Environment.getRootDirectory(), fontDir).listFiles();
            if (files == null) {
                continue;
            }
            for (File file : files) {
                String fileName = file.getName();
                String lowerCaseName = fileName.toLowerCase();
                if (file.isFile() && (lowerCaseName.endsWith(".ttf") || lowerCaseName.endsWith(".otf"))) {
                    fonts.put(file.getAbsolutePath(), fileName.substring(0, fileName.length() - 4));
                }
            }
        }
        return fonts;
    }
}
