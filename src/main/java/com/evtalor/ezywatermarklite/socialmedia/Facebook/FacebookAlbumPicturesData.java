/*
 * Holds the three strings that describe one picture in an album: an id, a link and an image link.
 * The constructor sets all three together and each setter replaces one. No value is checked, so
 * any of them may be null or empty.
 */
package com.evtalor.ezywatermarklite.socialmedia.Facebook;

/**
 * Photo information of a picture in a Facebook album
 */
public class FacebookAlbumPicturesData {
	/**
	 * Id
	 */
	String album_picture_id;
	
	/**
	 * Picture link
	 */
	String album_picture_link;
	
	/**
	 * Picture image link
	 */
	String album_picture_image_link;
	
	/**
	 * Constructor
	 */
	public FacebookAlbumPicturesData(String album_picture_id, String album_picture_link, String album_picture_image_link)
	{
		this.album_picture_id = album_picture_id;
		this.album_picture_link = album_picture_link;
		this.album_picture_image_link = album_picture_image_link;
	}

	public String getAlbum_picture_id() {
		return album_picture_id;
	}

	public void setAlbum_picture_id(String album_picture_id) {
		this.album_picture_id = album_picture_id;
	}

	public String getAlbum_picture_link() {
		return album_picture_link;
	}

	public void setAlbum_picture_link(String album_picture_link) {
		this.album_picture_link = album_picture_link;
	}

	public String getAlbum_picture_image_link() {
		return album_picture_image_link;
	}

	public void setAlbum_picture_image_link(String album_picture_image_link) {
		this.album_picture_image_link = album_picture_image_link;
	}
}
