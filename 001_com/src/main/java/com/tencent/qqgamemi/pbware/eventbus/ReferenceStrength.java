/*
 * Names the two reference strengths, weak and strong, as an enum.
 */
package com.tencent.qqgamemi.pbware.eventbus;

/**
 * 引用类型
 *
 */
public enum ReferenceStrength {
    WEAK,
    STRONG
}
