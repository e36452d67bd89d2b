/*
 * Output format choice: keep the source format, or use PNG, JPG or HEIC.
 */
package com.evtalor.ezywatermarklite.enums;

public enum PreserveFileFormat {
    PRESERVE,
    PNG,
    JPG,
    HEIC
}
