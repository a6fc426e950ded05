package com.tencent.qqgamemi.srp.model;

/**
 * 用来计数的整形数
 */
public class SessionCounter {
	
	/** 计数器 ,从0开始*/
	public static int count = 0; 
}
