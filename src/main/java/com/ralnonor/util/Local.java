package com.ralnonor.util;

import java.text.MessageFormat;

public class Local {
	/**
	 * Fills the pattern's {0}, {1}, ... with the arguments, as MessageFormat does.
	 */
	public static String format(String pattern, Object... arguments) {
		return MessageFormat.format(pattern, arguments);
	}
}
