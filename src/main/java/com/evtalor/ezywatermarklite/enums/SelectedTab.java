/*
 * Three tab identifiers: add, recents and templates.
 */
package com.evtalor.ezywatermarklite.enums;

public enum SelectedTab {
    ADD,
    RECENTS,
    TEMPLATES
}
