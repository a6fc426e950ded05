/*
 * Keeps a growable list of primitive longs in a backing array whose used prefix is tracked by
 * size. Adding and inserting grow the array first, and toArray returns a copy of only the used
 * part.
 */
package com.tencent.qqgamemi.srp.util;

public class LongList {

	/**
	 * A public, non-final static, so a change affects every list later built with the no-argument
	 * constructor.
	 */
	public static int DEFAULT_CAPACITY = 10;

	private long[] elements;

	private int size;

	public LongList() {
		this(DEFAULT_CAPACITY);
	}

	public LongList(int capacity) {
		if (capacity < 0) {
			throw new IllegalArgumentException(
					"Capacity can't be negative: " + capacity);
		}
		elements = new long[capacity];
		size = 0;
	}

	/**
	 * Only the first size slots hold list values, so only those are copied.
	 */
	public long[] toArray() {
		long[] longs = new long[size];
		System.arraycopy(elements, 0, longs, 0, size);
		return longs;
	}

	public int size() {
		return size;
	}

	public void add(long l) {
		ensureCapacity(size + 1);
		elements[size++] = l;
	}

	public void insert(int index, long l) {
		// Index may equal size, which appends at the end.
		checkIndex(index);
		ensureCapacity(size + 1);
		int remaining = size - index;
		// Shifts the tail one slot right to open the gap; remaining is 0 when appending.
		System.arraycopy(elements, index, elements, index + 1, remaining);
		elements[index] = l;
		size++;
	}

	public void ensureCapacity(int minCapacity) {
		int oldCapacity = elements.length;
		if (minCapacity > oldCapacity) {
			// Grows by about 1.5x plus one, or to minCapacity if that is larger; e.g. capacity 10
			// becomes 16, and capacity 0 becomes 1.
			int newCapacity = ((oldCapacity * 3) >> 1) + 1;
			long[] oldElements = elements;
			elements = new long[newCapacity >= minCapacity ? newCapacity
					: minCapacity];
			System.arraycopy(oldElements, 0, elements, 0, size);
		}
	}

	private void checkIndex(int index) {
		if (index < 0 || index > size) {
			throw new IndexOutOfBoundsException(
					"Index should be at least 0 and at most " + size
							+ ", found " + index);
		}
	}
}
