/*
 * Callback that receives the list position of a clicked album item.
 */
package com.evtalor.ezywatermarklite.newdesign.gallery.multiphotopicker.photopicker.myinterface;

public interface OnAlbum {
    public void OnItemAlbumClick(int position);
}
