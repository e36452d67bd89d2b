/*
 * Callback that receives the position of a clicked album.
 */
package com.evtalor.ezywatermarklite.newdesign.gallery.multiplephotopicker_v2;

public interface OnAlbum {
    void OnItemAlbumClick(int position);
}
