/*
 * Read view of a configuration node, giving type tests, its id, its text in raw, trimmed and
 * normalized forms, and an iterator over its children.
 */
package com.ralnonor.util.config;

public interface Node extends Typed
	{
	public boolean isText();
	public boolean isComment();
	public boolean isSection();
	public boolean isSimple();
	public boolean isCompound();

	public String getId();
	public boolean equalsId(CharSequence id);
	public String getText();
	public String getTrimText();
	public String getNormalizedText();
	public LookaheadIterator getChildren();
	}
