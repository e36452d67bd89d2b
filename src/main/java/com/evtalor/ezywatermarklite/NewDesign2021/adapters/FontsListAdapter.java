/*
 * Declares an empty class with no fields, methods or behaviour of its own.
 */
package com.evtalor.ezywatermarklite.NewDesign2021.adapters;

public class FontsListAdapter {
}
