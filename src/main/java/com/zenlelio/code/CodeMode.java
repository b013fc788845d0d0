/*
 * Integer constants 0 through 8, one per code kind; interface fields are implicitly public, static
 * and final.
 */
package com.zenlelio.code;

public interface CodeMode {
	public final int COUNTRY 	= 0;
	public final int CATEGORY 	= 1;
	public final int COLOR   	= 2;
	public final int SIZE    	= 3;
	public final int PRICING 	= 4;
	public final int ELEMENTS	= 5;
	public final int WASHING	= 6;
	public final int MACC       = 7;
	public final int PPRI       = 8;
}
