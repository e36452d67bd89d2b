/*
 * Keep the original resolution or pick one of three numbered resolutions.
 */
package com.evtalor.ezywatermarklite.enums;

public enum MaintainImageResolution {
    MAINTAIN,
    RES1600,
    RES1024,
    RES960
}
