package com.evtalor.ezywatermarklite;

/**
 * One row of the sticker catalog list: its id, icon, name, status text (installed, download or a
 * price), the arrow icon at the end of the row and whether the catalog is on the device.
 */
public class CatalogsData {
    int catalog_id;
    int catalog_icon;
    String catalog_name;
    String catalog_status;
    int catalog_arrow;
    boolean catalog_isDownloaded;

    public CatalogsData(int catalog_id, int catalog_icon, String catalog_name, String catalog_status, int catalog_arrow, boolean catalog_isDownloaded) {
        this.catalog_id = catalog_id;
        this.catalog_icon = catalog_icon;
        this.catalog_name = catalog_name;
        this.catalog_status = catalog_status;
        this.catalog_arrow = catalog_arrow;
        this.catalog_isDownloaded = catalog_isDownloaded;
    }

    public int getCatalog_id() {
        return catalog_id;
    }

    public int getCatalog_icon() {
        return catalog_icon;
    }

    public String getCatalog_name() {
        return catalog_name;
    }

    public String getCatalog_status() {
        return catalog_status;
    }

    public int getCatalog_arrow() {
        return catalog_arrow;
    }

    public boolean isCatalog_isDownloaded() {
        return catalog_isDownloaded;
    }
}
