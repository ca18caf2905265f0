package com.ralnonor.util.config;

/**
 * Implemented by POMHandler, whose encoded buffer these getters read.
 */
public interface POMDocument
	{
	/**	Session-relative; do not use after the document has been modified since becoming a node */
	public Object getContents();
	/**	Session-relative; do not use after the document has been modified since becoming a node */
	public LookaheadIterator getParameters();
	/**	Session-relative; do not use after the document has been modified since becoming a node */
	public LookaheadIterator getNodes();
	}
