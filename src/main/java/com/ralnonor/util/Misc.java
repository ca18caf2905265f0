package com.ralnonor.util;

import java.util.Arrays;

public class Misc {
	/**
	 * Returns a string of count copies of ch.
	 */
	public static String newString(char ch, int count) {
		char[] chars = new char[count];
		Arrays.fill(chars, ch);
		return new String(chars);
	}
}
