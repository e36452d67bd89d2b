/*
 * Plain holder for one entry in the other-apps list: an id string, a cover bitmap, a name and a
 * description, each with a getter and a setter. The dialog fragment maps the id to a store package
 * when the entry is tapped, and the adapter shows the cover and the name.
 */
package com.evtalor.ezywatermarklite;

import android.graphics.Bitmap;

//Purpose : Data for Our more apps
public class OurMoreAppsData {
    /**
     * The dialog fragment matches this case-insensitively against "1" and "2" to choose the
     * package to open.
     */
    String ourmoreapps_id;
    Bitmap ourmoreapps_cover_photo;
    String ourmoreapps_name;
    String ourmoreapps_app_description;

    public OurMoreAppsData(String ourmoreapps_id, Bitmap ourmoreapps_cover_photo, String ourmoreapps_name, String ourmoreapps_app_description
    ) {
        this.ourmoreapps_id = ourmoreapps_id;
        this.ourmoreapps_cover_photo = ourmoreapps_cover_photo;
        this.ourmoreapps_name = ourmoreapps_name;
        this.ourmoreapps_app_description = ourmoreapps_app_description;
    }

    public String getOurmoreapps_id() {
        return ourmoreapps_id;
    }

    public void setOurmoreapps_id(
            String ourmoreapps_id) {
        this.ourmoreapps_id = ourmoreapps_id;
    }

    public Bitmap getOurmoreapps_cover_photo() {
        return ourmoreapps_cover_photo;
    }

    public void setOurmoreapps_cover_photo(
            Bitmap ourmoreapps_cover_photo) {
        this.ourmoreapps_cover_photo = ourmoreapps_cover_photo;
    }

    public String getOurmoreapps_name() {
        return ourmoreapps_name;
    }

    public void setOurmoreapps_name(
            String ourmoreapps_name) {
        this.ourmoreapps_name = ourmoreapps_name;
    }

    public String getOurmoreapps_app_description() {
        return ourmoreapps_app_description;
    }

    public void setOurmoreapps_app_description(
            String ourmoreapps_app_description) {
        this.ourmoreapps_app_description = ourmoreapps_app_description;
    }


}
