/*
 * Single-method callback that runs one unit of work each time it is invoked.
 */
package com.evtalor.ezywatermarklite.newdesign.gallery.multiphotopicker.photopicker.myinterface;

public interface IHandler {
    void doWork();
}
