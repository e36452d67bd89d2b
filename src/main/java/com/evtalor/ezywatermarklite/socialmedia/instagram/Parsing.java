/*
 * Turns an Instagram media JSON response into InstaPhoto objects in the static list instaPhotos.
 * parseJson walks the data array and, for each entry, copies width, height and URL from
 * images.thumbnail and images.standard_resolution. Callers read instaPhotos after the call; the
 * list is shared by all callers and replaced on every call.
 */
package com.evtalor.ezywatermarklite.socialmedia.instagram;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the Instagram media response into a list of photos.
 */
public class Parsing {

    /**
     * JSON key names; they are static but not final, so any code can reassign them.
     */
    static String tag_data = "data";
    static String tag_images = "images";
    static String tag_thumbnail = "thumbnail";
    static String tag_standard_resolution = "standard_resolution";
    static String tag_width = "width";
    static String tag_height = "height";
    static String tag_url = "url";

    public static ArrayList<InstaPhoto> instaPhotos;

    public static void parseJson(JSONObject response) {

        try {
            // A new list is assigned before parsing, so a JSONException leaves instaPhotos holding
            // only the entries added before the failing one.
            instaPhotos = new ArrayList<InstaPhoto>();
            JSONArray array = response.getJSONArray(tag_data);
            // Every entry needs an images object holding thumbnail and standard_resolution, each
            // with width, height and url. A missing key, or a value that cannot be read as that
            // type, throws JSONException and ends the loop.
            for (int i = 0; i < array.length(); i++) {

                JSONObject thumbnail = array.getJSONObject(i)
                        .getJSONObject(tag_images)
                        .getJSONObject(tag_thumbnail);
                JSONObject standardResolution = array.getJSONObject(i)
                        .getJSONObject(tag_images)
                        .getJSONObject(tag_standard_resolution);
                InstaPhoto instaPhoto = new InstaPhoto();

                instaPhoto.thumb_width = thumbnail.getInt(tag_width);
                instaPhoto.thumb_height = thumbnail.getInt(tag_height);
                instaPhoto.thumb_res = thumbnail.getString(tag_url);
                instaPhoto.standard_width = standardResolution.getInt(tag_width);
                instaPhoto.standard_height = standardResolution.getInt(tag_height);
                instaPhoto.standard_res = standardResolution.getString(tag_url);
                // add each instagram photos to list
                instaPhotos.add(instaPhoto);
            }

        } catch (JSONException e) {
            // The exception is only printed and parseJson returns normally, so callers cannot tell
            // a partial list from a complete one.
            e.printStackTrace();
        }
    }
}
