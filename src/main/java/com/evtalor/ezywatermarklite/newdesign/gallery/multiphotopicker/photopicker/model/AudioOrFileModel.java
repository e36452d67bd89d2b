/*
 * Holds a file's name and path as two separate mutable strings with plain getters and setters.
 * Nothing validates either value or keeps the two consistent with each other.
 */
package com.evtalor.ezywatermarklite.newdesign.gallery.multiphotopicker.photopicker.model;

public class AudioOrFileModel {

    private String csFileName;
    private String csFilePath;

    public String getCsFileName() {
        return csFileName;
    }

    public void setCsFileName(String csFileName) {
        this.csFileName = csFileName;
    }

    public String getCsFilePath() {
        return csFilePath;
    }

    public void setCsFilePath(String csFilePath) {
        this.csFilePath = csFilePath;
    }
}
