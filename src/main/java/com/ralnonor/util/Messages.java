/*
 * Declares a default message string and calls loadMessages with this class and
 * messages.properties.
 */
package com.ralnonor.util;

public class Messages extends I18N {

	public static String partialOrderCycle = "Ordering has at least one cycle and is not partial";

	static {
		loadMessages(Messages.class, "messages.properties");
	}

}
