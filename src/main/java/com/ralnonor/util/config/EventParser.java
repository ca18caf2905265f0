/*
 * Contract for a parser that runs through a single no-argument parse() call.
 */
package com.ralnonor.util.config;

public interface EventParser
	{
	public void parse();

	}
