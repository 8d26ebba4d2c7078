package com.Renrivo.android.Helpers;

/**
 * This class can hold an integer.
 */
public class IntegerContainerClass {
	/**
	 * Mutable public field, so a method can set an int through an argument.
	 */
	public int intValue;
}
