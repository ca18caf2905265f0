/*
 * Keeps a list of object references with no duplicates. Each change copies the array under the
 * lock and swaps it into the volatile field, so readers need no lock.
 */
package com.ralnonor.util;

public class SafeList {
	
	private volatile Object[] list = new Object[0];
		
	public SafeList() {
		
	}
	
	public boolean add(Object value) {
		synchronized (this) {
			// Matches by identity, so equal but distinct objects can both be added.
			for (int i = 0; i < list.length; i++)
				if (value == list[i])
					return false;
			Object[] newList = new Object[list.length + 1];
			System.arraycopy(list, 0, newList, 0, list.length);
			newList[list.length] = value;
			list = newList;
			return true;
		}
	}
	
	
	public boolean remove(Object value) {
		synchronized (this) {
			for (int i = 0; i < list.length; i++)
				if (value == list[i]) {
					Object[] newList = new Object[list.length - 1];
					System.arraycopy(list, 0, newList, 0, i);
					System.arraycopy(list, i + 1, newList, i, list.length - i - 1);
					list = newList;
					return true;
				}
			return false;
		}
	}
	
	
	/**
	 * Later changes replace this array rather than alter it.
	 */
	public Object[] getArray() {
		return list;
	}

	
}
