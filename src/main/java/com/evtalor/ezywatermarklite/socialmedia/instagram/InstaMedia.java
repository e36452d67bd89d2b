package com.evtalor.ezywatermarklite.socialmedia.instagram;

/**
 * One media item of the user's Instagram feed, as InstagramApp reads it from the Graph API: id,
 * media_type text, media URL, thumbnail URL ("" when the API gives none) and the parsed type.
 */
public class InstaMedia {

    public enum MediaType {
        eImage,
        eVideo,
        eImageVideo,
        eCarouselAlbum
    }

    public String csId = "";
    public String csMediaType = "";
    public String csImageURL = "";
    public String csThumbnailURL = "";
    /**
     * eImageVideo stands for "not one of the known types"; it is the selection value for both
     * images and videos, so such an item is never listed.
     */
    public MediaType eMediaType = MediaType.eImageVideo;
}
