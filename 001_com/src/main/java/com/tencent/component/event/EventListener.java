package com.tencent.component.event;

/**
 * 事件监听器
 */
public interface EventListener {
    /**
     * 接收一个事件
     * 
     * @param event 事件实体（从发送者发过来）
     */
    public void onEvent(Event event);
}
