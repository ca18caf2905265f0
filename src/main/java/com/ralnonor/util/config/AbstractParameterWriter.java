/*
 * Reduces every typed simpleParameter overload to the String form, which subclasses supply, using
 * the standard toString conversions. compoundParameter writes three integers as a compound holding
 * simple children r, g and b, bracketed by begin and end calls in that order.
 */
package com.ralnonor.util.config;

import java.io.IOException;

public abstract class AbstractParameterWriter implements ParameterWriter
{
	public void simpleParameter(String id, boolean value) throws IOException
	{
		// Written as "true" or "false", which AbstractLookaheadIterator.getBoolean reads back.
		simpleParameter(id, value?"true":"false");
	}

	public void simpleParameter(String id, double value) throws IOException
	{
		simpleParameter(id, Double.toString(value));
	}

	public void simpleParameter(String id, float value) throws IOException
	{
		simpleParameter(id, Float.toString(value));
	}

	public void simpleParameter(String id, int value) throws IOException
	{
		simpleParameter(id, Integer.toString(value));
	}

	public void simpleParameter(String id, long value) throws IOException
	{
		simpleParameter(id, Long.toString(value));
	}
	
	public void compoundParameter(String id, int r, int g, int b) throws IOException
	{
		beginCompoundParameter(id);
			simpleParameter("r", r);
			simpleParameter("g", g);
			simpleParameter("b", b);
		endCompoundParameter(id);
	}
}
