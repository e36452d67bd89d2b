/*
 * Click and long-click callbacks for a gallery item, each receiving the ImageModel type from the
 * v2 picker package.
 */
package com.evtalor.ezywatermarklite.newdesign.gallery.multiphotopicker.photopicker.myinterface;

import com.evtalor.ezywatermarklite.newdesign.gallery.multiplephotopicker_v2.ImageModel;

public interface OnListAlbum {
    public void OnItemListAlbumClick(ImageModel albumPhoto);

    public void OnItemLongClick(ImageModel albumPhoto);

}
