package com.ralnonor.util;

import java.util.Iterator;

/**
 * Hands on hasNext and next to the wrapped iterator; remove throws UnimplementedException.
 */
public class ImmutableIterator implements Iterator {
	private Iterator fIterator;

	public ImmutableIterator(Iterator iterator) {
		fIterator = iterator;
	}

	public boolean hasNext() {
		return fIterator.hasNext();
	}

	public Object next() {
		return fIterator.next();
	}

	public void remove() {
		throw new UnimplementedException();
	}
}
