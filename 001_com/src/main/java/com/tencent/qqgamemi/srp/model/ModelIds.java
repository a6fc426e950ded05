/*
 * Holds two constant index tables, one counting 0 through 6 and one counting 1 through 6.
 */
package com.tencent.qqgamemi.srp.model;

public class ModelIds {
	/**
	 * 枚举分类,索引从0开始
	 */
	public static final class ZeroBasedIndices {
		public static final int[] indices = { 0, 1, 2, 3, 4, 5, 6 };
	}

	/**
	 * 枚举分类,索引从1开始
	 */
	public static final class OneBasedIndices {
		public static final int[] indices = { 1, 2, 3, 4, 5, 6 };
	}

}
