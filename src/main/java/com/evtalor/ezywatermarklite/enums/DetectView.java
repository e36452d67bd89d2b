/*
 * Two constants naming an opening and a closing state.
 */
package com.evtalor.ezywatermarklite.enums;

public enum DetectView {
    OPENING,
    CLOSING,
}
