/*
 * Notifies a listener of a new rotation angle in whole degrees.
 */
package com.evtalor.ezywatermarklite.interfaces;

public interface OnRotationAngleChangedListener {
    void onRotationAngleChanged(int rotDegree);
}
