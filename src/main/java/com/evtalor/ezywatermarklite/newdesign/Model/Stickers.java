/*
 * Declares an empty Stickers class with no fields or methods.
 */
package com.evtalor.ezywatermarklite.newdesign.Model;

public class Stickers {
}
