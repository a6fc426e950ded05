/*
 * A LinkedList that drops nulls and, after each add, trims itself back to a set capacity from the
 * head or the tail.
 */
package com.tencent.qqgamemi.srp.util;

import java.util.LinkedList;

public class FixedLinkedList<V> extends LinkedList<V> {
	/**
	 * A value of zero or less means no limit.
	 */
	private int mCapacity;
	/**
	 * When true the oldest (first) items are dropped; otherwise the last items are dropped.
	 */
	private boolean mTrimHead;

	public FixedLinkedList(int capacity, boolean trimHead) {
		mCapacity = capacity;
		mTrimHead = trimHead;
	}
	
	@Override
	public boolean add(V item) {
		boolean ret = false;
		// A null item is not stored, and the method returns false.
		if (item != null) {
			ret = super.add(item);
			trimToCapacity();
		}
		return ret;
	}
	
	@Override
	public void add(int index, V item) {
		if (item != null) {
			super.add(index, item);
			trimToCapacity();
		}
	}

	private void trimToCapacity() {
		// With capacity 3 and trimHead true, adding d to [a,b,c] leaves [b,c,d]. An add(0, x) on a
		// full list would remove x itself.
		while(mCapacity > 0 && size() > mCapacity) {
			if (mTrimHead) {
				removeFirst();
			} else {
				removeLast();
			}
		}
	}
}
