/*
 * Gives a sender a source built from its name and itself, and posts events under that source to
 * the EventBus singleton.
 */
package com.tencent.component.event;

/**
 * 事件发送者，发送一个新的事件 1、标识一个事件，拥有一个EventSource，可以知道是谁定义了这个事件。
 */
public class EventSender {
    /** 事件源 */
    private EventSource source;
    
    public EventSender(String eventName) {
        this.source = new EventSource(eventName, this);
    }
    
    /**
     * 投放一个普通等级的事件
     * 
     * @param what
     *            事件Id
     * @param params
     *            事件参数
     */
    protected void send(int what, Object... params) {
        // Subclasses send at NORMAL rank; the params array is passed on as given.
        send(what, Event.EventRank.NORMAL, params);
    }

    private void send(int what, Event.EventRank rank, Object... params) {
        EventBus.getInstance().post(source, what, rank, params);
    }
}
