package com.ralnonor.util;

public class Messages extends I18N {

	/**
	 * Assigned before the static block runs, so this text is set when loadMessages is called.
	 */
	public static String partialOrderCycle = "Ordering has at least one cycle and is not partial";

	static Class class$com$ralnonor$util$Messages;

	static {
		Class c = class$com$ralnonor$util$Messages;
		if (c == null) {
			try {
				c = Class.forName("com.ralnonor.util.Messages");
			} catch (ClassNotFoundException x) {
				// A missing class makes class initialization fail rather than continue without
				// messages.
				throw new NoClassDefFoundError(x.getMessage());
			}
			class$com$ralnonor$util$Messages = c;
		}
		loadMessages(c, "messages.properties");
	}

}
