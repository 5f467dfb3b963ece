/*
 * Holds the devcode as a mutable static string for any caller.
 */
package com.kernal.passportreader.sdk.utils;

public class Devcode {
	public static String devcode = "YOUR_DEVCODE";
}
