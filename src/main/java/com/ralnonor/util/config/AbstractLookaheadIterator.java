/*
 * Typed readers over a parameter sequence: each getter consumes the next item with next(), casts
 * it to Parameter and parses its trimmed text, while idWillEqual tests the upcoming id through
 * peek() without consuming it.
 */
package com.ralnonor.util.config;

public abstract class AbstractLookaheadIterator implements LookaheadIterator
{
public boolean getBoolean()
	{
	// Only the exact text "true" gives true; anything else, including "TRUE", gives false.
	return "true".equals(((Parameter)next()).getTrimText());
	}
	
public double getDouble()
	{
	return Double.parseDouble(((Parameter)next()).getTrimText());
	}
	
public float getFloat()
	{
	return Float.parseFloat(((Parameter)next()).getTrimText());
	}

public int getInt()
	{
	return Integer.parseInt(((Parameter)next()).getTrimText());
	}
	
public long getLong()
	{
	return Long.parseLong(((Parameter)next()).getTrimText());
	}
	
public String getString()
	{
	return ((Parameter)next()).getTrimText();
	}

public boolean idWillEqual(String id)
	{
	return ((Parameter)peek()).equalsId(id);
	}
}
