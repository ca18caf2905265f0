/*
 * Iterates over the parameter children of a node, skipping text and comment siblings. getChildren
 * positions a new VirtualParameter on the first parameter child, and Children then yields nodes
 * lazily, with each call to next finding the following sibling parameter.
 */
package com.ralnonor.util.config;

import java.util.NoSuchElementException;

//----------------------------------------------------------------------
/**
	Parameter Node.
	
*/
public class VirtualParameter extends VirtualNode implements Parameter {
	/**
		@exception IllegalStateException iff node is not become
		@return iterator of parameter children of this parameter
	*/
	public LookaheadIterator getChildren() {
		VirtualParameter parameter = new VirtualParameter();
		// Only sections and compound parameters have a child offset, so any other type finds
		// nothing and gets the shared empty iterator.
		if (parameter.becomeFirstParameter(this)) {
			return new VirtualParameter.Children(parameter);
		}
		else {
			return NO_CHILDREN;
		}
	}
	//----------------------------------------------------------------------
	static final Children NO_CHILDREN = new Children(null);
	//----------------------------------------------------------------------
	static class Children extends AbstractLookaheadIterator {
		public Children(VirtualParameter next) {
			this.next = next;
		}
		public void remove() {
			throw new UnsupportedOperationException();
		}
		public boolean hasNext() {
			if (next != null) {
				return true;
			}
			return false;
		}
		public Object next() {
			if (next == null) {
				throw new NoSuchElementException();
			}
			VirtualParameter parameter = next;
			// A fresh node is made for each step so the one returned keeps its own offset;
			// becomeNextParameter fails past the last parameter sibling, which ends the iteration.
			next = new VirtualParameter();
			if (!next.becomeNextParameter(parameter)) {
				next = null;
			}
			return parameter;
		}
		public Object peek() {
			return next;
		}
		VirtualParameter next;
		boolean seen;
	}
	//----------------------------------------------------------------------
} // end of class VirtualParameter
//----------------------------------------------------------------------
