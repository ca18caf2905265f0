/*
 * A LinkedList that is filled once at construction and then refuses each add, remove, clear and
 * set overload written below by throwing UnimplementedException; a shared empty instance and its
 * iterator are kept as constants.
 */
package com.ralnonor.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

public class ImmutableCollection extends LinkedList {
	public static final Collection EMPTY_COLLECTION = new ImmutableCollection();
	/**
	 * Taken from the shared empty list, so this iterator yields no elements.
	 */
	public static final Iterator EMPTY_ITERATOR = EMPTY_COLLECTION.iterator();

	public ImmutableCollection() {
	}

	public ImmutableCollection(Collection c) {
		// Calls the inherited index form directly, because LinkedList's addAll(Collection) goes
		// through addAll(int, Collection), which this class overrides to throw.
		super.addAll(0, c);
	}

	public void add(int index, Object element) {
		throw new UnimplementedException();
	}

	public boolean add(Object o) {
		throw new UnimplementedException();
	}

	public boolean addAll(Collection c) {
		throw new UnimplementedException();
	}

	public boolean addAll(int index, Collection c) {
		throw new UnimplementedException();
	}

	public void addFirst(Object o) {
		throw new UnimplementedException();
	}

	public void addLast(Object o) {
		throw new UnimplementedException();
	}

	public void clear() {
		throw new UnimplementedException();
	}

	public Object remove(int index) {
		throw new UnimplementedException();
	}

	public boolean remove(Object o) {
		throw new UnimplementedException();
	}

	public Object removeFirst() {
		throw new UnimplementedException();
	}

	public Object removeLast() {
		throw new UnimplementedException();
	}

	public Object set(int index, Object element) {
		throw new UnimplementedException();
	}

}
