/*
 * Offers the same id, text and child accessors as Node, but only the simple and compound type
 * tests.
 */
package com.ralnonor.util.config;

public interface Parameter
	{
	public String getId();
	public boolean equalsId(CharSequence id);
	public boolean isSimple();
	public boolean isCompound();
	public String getText();
	public String getTrimText();
	public String getNormalizedText();
	public LookaheadIterator getChildren();
	}
