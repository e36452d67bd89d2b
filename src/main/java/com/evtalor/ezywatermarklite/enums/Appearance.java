/*
 * The three appearance choices: dark, light and automatic.
 */
package com.evtalor.ezywatermarklite.enums;

public enum Appearance {
    DARK,
    LIGHT,
    AUTO
}
