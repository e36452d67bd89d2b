package com.evtalor.ezywatermarklite.socialmedia.Facebook;

/**
 * Data of one uploaded Facebook video: its id, creation time, thumbnail picture URL and source
 * (download) URL, as read from the Graph response.
 */
public class FacebookVideoData {
    String id;
    String created_time;
    String picture;
    String source;

    public void setId(String id) {
        this.id = id;
    }

    public void setCreated_time(String created_time) {
        this.created_time = created_time;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
