/*
 * Grows a plain int array as values are added, keeping size as the count of used slots at the
 * front; get, set and the removes check the index against size, not against the array length.
 */
package com.ralnonor.util;

public class IntArrayList {
	private static final int INITIAL_LENGTH = 10;

	private int modCount = 0;
	private int size = 0;
	private int[] array = new int[INITIAL_LENGTH];

	public IntArrayList() {
		array = new int[INITIAL_LENGTH];
	}

	public IntArrayList(int initialLength) {
		// A length below 1 falls back to 10, so doubling in assureOne never stays at zero.
		if (initialLength < 1) {
			initialLength = INITIAL_LENGTH;
		}
		array = new int[initialLength];
	}

	public int size() {
		return size;
	}

	public void add(int v) {
		assureOne();
		array[size++] = v;
	}

	public void addLast(int v) {
		add(v);
	}

	public void addFirst(int v) {
		assureOne();
		// Shifts the used slots right by one after assureOne has made room; e.g. size 3 moves
		// indexes 0-2 to 1-3.
		System.arraycopy(array, 0, array, 1, size);
		array[0] = v;
		size++;
	}

	public int removeLast() {
		// On an empty list this checks index -1 and throws.
		checkIndex(size - 1);
		return array[--size];
	}

	public int get(int index) {
		checkIndex(index);
		return array[index];
	}

	public void set(int index, int value) {
		checkIndex(index);
		array[index] = value;
	}

	private void checkIndex(int i) {
		if ((i < 0) || (i >= size)) {
			throw new ArrayIndexOutOfBoundsException(new StringBuffer("Index out of bounds ").append(i)
					.toString());
		}
	}

	public int remove(int index) {
		checkIndex(index);
		int result = array[index];
		System.arraycopy(array, index + 1, array, index, size - index - 1);
		--size;
		return result;
	}

	private void assureOne() {
		if (size == array.length) {
			int[] array2 = new int[size * 2];
			System.arraycopy(array, 0, array2, 0, size);
			array = array2;
		}
	}

	public void addAll(IntArrayList c) {
		if (array.length < size + c.size) {
			// Example: size 4 in a 4-slot array plus 10 incoming values grows to max(8, 14) = 14
			// slots.
			int[] array2 = new int[Math.max(size * 2, size + c.size)];
			System.arraycopy(array, 0, array2, 0, size);
			array = array2;
		}
		System.arraycopy(c.array, 0, array, size, c.size);
		size += c.size;
	}

	public int[] toArray() {
		int[] result = new int[size];
		System.arraycopy(array, 0, result, 0, size);
		return result;
	}
}
