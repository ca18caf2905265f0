package com.ralnonor.util.config;

import java.util.Iterator;

/**
 * An iterator that can look at its next element without consuming it, and read the next
 * parameter's trimmed text as a typed value.
 */
public interface LookaheadIterator extends Iterator
	{
	/**
	 * Returns the element that next() would return, or null when there is none.
	 */
	public Object peek();
	public boolean getBoolean();
	public double getDouble();
	public float getFloat();
	public int getInt();
	public long getLong();
	public String getString();
	public boolean idWillEqual(String id);
	}
