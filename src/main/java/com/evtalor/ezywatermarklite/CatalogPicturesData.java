/*
 * Holds two path strings for one catalog picture, one of them named for the original image, with a
 * getter and setter for each; the constructor stores both as given, without any checks.
 */
package com.evtalor.ezywatermarklite;

public class CatalogPicturesData {
    /**
     * Either path may be null; nothing here checks them.
     */
    String catalog_picture_path;
    String catalog_picture_path_orignal_image;

    public CatalogPicturesData(String catalog_picture_path, String catalog_picture_path_orignal_image) {
        this.catalog_picture_path = catalog_picture_path;
        this.catalog_picture_path_orignal_image = catalog_picture_path_orignal_image;
    }

    public String getCatalog_picture_path() {
        return catalog_picture_path;
    }

    public void setCatalog_picture_path(String catalog_picture_path) {
        this.catalog_picture_path = catalog_picture_path;
    }

    public String getCatalog_picture_path_orignal_image() {
        return catalog_picture_path_orignal_image;
    }

    public void setCatalog_picture_path_orignal_image(String catalog_picture_path_orignal_image) {
        this.catalog_picture_path_orignal_image = catalog_picture_path_orignal_image;
    }
}
