/*
 * Holds four integer constants in two groups, the direction codes 100 and 101 and the pie update
 * codes 200 and 201, so their values stay distinct.
 */
package com.evtalor.ezywatermarklite.dialog;

public final class ACProgressConstant {


	public static final int DIRECT_CLOCKWISE= 100;
	public static final int DIRECT_ANTI_CLOCKWISE= 101;
	
	public static final int PIE_AUTO_UPDATE=200;
	public static final int PIE_MANUAL_UPDATE=201;

}
