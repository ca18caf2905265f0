package com.ralnonor.util;

/**
 * This is an implementation of a rudimentary set of methods for managing a growable (all sizes) array.
 *
 */
public class ManagedArray {
	/**
	 * Returns the same array when reserve free slots exist. Otherwise loose growth at least
	 * doubles: length 4, size 4, reserve 1 gives 5 tight, 8 loose.
	 */
	public static Object[] guarantee(Object[] values, int size, int reserve, boolean tight) {
		if ((values.length - size) < reserve) {
			Object[] newValues;
			if (tight) {
				newValues = new Object[size + reserve];
			} else {
				newValues = new Object[Math.max(size + reserve, values.length << 1)]; // amortize
			}
			System.arraycopy(values, 0, newValues, 0, values.length);
			values = newValues;
		}
		return values;
	}

	/**
	 * Only stores the value; the caller must increment its own size and keep the returned array.
	 */
	public static Object[] append(Object[] values, int size, Object value, boolean tight) {
		values = guarantee(values, size, 1, tight);
		values[size] = value;
		return values;
	}

	/**
	 * Removes from the end.
	 */
	public static Object[] removeLast(Object[] values, int size, boolean tight) {
		// Decrements a local copy only; the caller tracks its own size.
		size--;
		if (tight || (values.length > size >> 2)) {
			Object[] newValues = new Object[size];
			System.arraycopy(values, 0, newValues, 0, size);
			values = newValues;
		}
		return values;
	}

	public static Object[] remove(Object[] values, int oldSize, int fromInclusive, int toExclusive, boolean tight) {
		// Removing [2,5) from 10 elements leaves 7. Without reallocation the tail shifts within
		// the same array.
		int newSize = (oldSize - toExclusive + fromInclusive);
		Object[] newValues = values;
		if (tight || (values.length > newSize >> 2)) {
			newValues = new Object[newSize];
			System.arraycopy(values, 0, newValues, 0, fromInclusive);
		}
		// the tail always comes from the original array
		System.arraycopy(values, toExclusive, newValues, fromInclusive, oldSize - toExclusive);
		return newValues;
	}

}
