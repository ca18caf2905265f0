/*
 * Declares a stack that is pushed and popped without passing values.
 */
package com.ralnonor.util;

public interface OpaqueStack {
	public void push();

	public void pop();

}
