/*
 * Holder for an access token, user ID and username in public, mutable fields.
 */
package com.evtalor.ezywatermarklite.socialmedia.instagram;

public class InstagramResponseData {

    public String access_token;
    public String userID;
    public String username;
}
