/*
 * Click and long-click callbacks for an ImageModel. ListAlbumAdapter calls only onItemLongClick,
 * on every tap.
 */
package com.evtalor.ezywatermarklite.newdesign.gallery.multiplephotopicker_v2;

public interface OnListAlbum {

    void onItemListAlbumClick(ImageModel albumPhoto);

    void onItemLongClick(ImageModel albumPhoto);

}
