/*
 * Nine export targets, among them gallery, email and WhatsApp.
 */
package com.evtalor.ezywatermarklite.enums;

public enum ExportOption {
    GALLERY,
    EXPORT,
    FILE_LINK_SHARE,
    FACEBOOK,
    TWITTER_YOUTUBE,
    EMAIL,
    WHATSAPP,
    GOOGLE_DRIVE,
    INSTA,
}
