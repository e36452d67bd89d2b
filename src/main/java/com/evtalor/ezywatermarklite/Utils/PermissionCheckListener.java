/*
 * Two callbacks, one for a granted permission request and one for a denied one.
 */
package com.evtalor.ezywatermarklite.Utils;

public interface PermissionCheckListener {

    void onPermissionGranted();
    void onPermissionDenied();

}
