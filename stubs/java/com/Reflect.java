package com;

/**
 * Stand-in for the app's string-hiding helper (com.Reflect, not in the sources). It decodes nothing:
 * func hands back the string it is given.
 */
public class Reflect {

	public static String func(int kind, String str) {
		return str;
	}
}
