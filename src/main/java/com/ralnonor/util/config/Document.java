/*
 * Exposes the root of a configuration document as a Typed value.
 */
package com.ralnonor.util.config;

public interface Document
	{
	public Typed getRoot();	
	}
