/*
 * Holds one shared string constant, TAG, for use within this package.
 */
package org.sylefen;

public class Util {
	
    public static final String TAG = "القائمة";
}
