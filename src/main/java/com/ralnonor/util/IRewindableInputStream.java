/*
 * An InputStream whose subclasses must also support rewinding to a given position.
 */
package com.ralnonor.util;

import java.io.InputStream;

public abstract class IRewindableInputStream extends InputStream {
	public abstract void rewind(int pos);
}
