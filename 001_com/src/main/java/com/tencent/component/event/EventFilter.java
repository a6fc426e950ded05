/*
 * Declares a test that decides, for each Event, whether it is accepted.
 */
package com.tencent.component.event;

/**
 * 事件过滤器
 */
public interface EventFilter {
    boolean accept(Event event);
}
