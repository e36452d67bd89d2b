/*
 * Holds one Facebook album as parsed from the Graph API: its id, cover photo id, item count, link,
 * name and a ready-made cover picture URL. FacebookAlbumActivity builds it through the constructor
 * and reads the package-private fields directly when it opens an album.
 */
package com.evtalor.ezywatermarklite.socialmedia.Facebook;

/**
 * Data of a Facebook album.
 *
 */
public class FacebookAlbumData {
    String album_id;
    String album_cover_photo;
    /**
     * Kept as the text from the response; albums whose count is "0" are never built.
     */
    String album_count;
    String album_link;
    String album_name;
    /**
     * Full picture URL with the access token appended, built by the caller.
     */
    String album_cover_photo_path;

    /**
     * Parameter order matters: the cover id comes before the count, and the cover path comes last.
     */
    public FacebookAlbumData(String album_id, String album_cover_photo, String album_count, String album_link, String album_name, String coverPhotoPath) {
        this.album_id = album_id;
        this.album_cover_photo = album_cover_photo;
        this.album_count = album_count;
        this.album_link = album_link;
        this.album_name = album_name;
        this.album_cover_photo_path = coverPhotoPath;
    }

    public String getAlbum_id() {
        return album_id;
    }

    public void setAlbum_id(String album_id) {
        this.album_id = album_id;
    }

    public String getAlbum_cover_photo() {
        return album_cover_photo;
    }

    public void setAlbum_cover_photo(String album_cover_photo) {
        this.album_cover_photo = album_cover_photo;
    }

    public String getAlbum_count() {
        return album_count;
    }

    public void setAlbum_count(String album_count) {
        this.album_count = album_count;
    }

    public String getAlbum_link() {
        return album_link;
    }

    public void setAlbum_link(String album_link) {
        this.album_link = album_link;
    }

    public String getAlbum_name() {
        return album_name;
    }

    public void setAlbum_name(String album_name) {
        this.album_name = album_name;
    }

    public String getAlbum_cover_photo_path() {
        return album_cover_photo_path;
    }

    public void setAlbum_cover_photo_path(String album_cover_photo_path) {
        this.album_cover_photo_path = album_cover_photo_path;
    }
}
