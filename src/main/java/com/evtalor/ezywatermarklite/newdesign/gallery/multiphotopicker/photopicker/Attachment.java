/*
 * Serializable holder for a file path and size, defaulting to an empty path and zero bytes.
 */
package com.evtalor.ezywatermarklite.newdesign.gallery.multiphotopicker.photopicker;

import java.io.Serializable;

public class Attachment implements Serializable {

    public String csFilePath = "";
    public long fileSize = 0;

    public Attachment() {
    }

    public Attachment(String csFilePath) {
        this.csFilePath = csFilePath;
    }
}
