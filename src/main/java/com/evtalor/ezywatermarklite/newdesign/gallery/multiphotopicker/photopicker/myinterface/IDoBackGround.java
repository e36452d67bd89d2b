/*
 * Callback contract with a completion hook and a background-step hook that receives a plain-text
 * flag.
 */
package com.evtalor.ezywatermarklite.newdesign.gallery.multiphotopicker.photopicker.myinterface;

public interface IDoBackGround {
    void onCompleted();

    void onDoBackGround(boolean isPlainText);
}
