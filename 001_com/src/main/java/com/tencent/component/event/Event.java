/*
 * Carries one event: its id, its source, an optional parameter object and a rank. Events are built
 * only through the package-private obtain, which fills in a newly created instance.
 */
package com.tencent.component.event;

/**
 * Event, encapsulate the what(event's id) , EventSource(event's name) and the
 * params(the data do you need carry)
 */
public final class Event {

    /**
     * 事件级别
     */
    public enum EventRank {
        NORMAL, SYSTEM, CORE
    }

    /**
     * 事件Id
     */
    public int what;

    /**
     * 事件发送源，对应的为事件名称或者事件发送方的信息
     */
    public EventSource source;
    
    /**
     * 携带的参数
     */
    public Object params;
    
    public EventRank eventRank;
    private int reuseCount = 0;
    private static final Object lock = new Object();
    private static int instanceCount = 0;

    /**
     * Private, so code outside this class cannot construct events directly.
     */
    private Event() {
    }
    
    /**
     * 创建一个事件并填充其字段
     * 
     * @return
     */
    static Event obtain(int what, EventSource source, Object params, EventRank eventRank) {
         Event event = Event.create();
         event.what = what;
         event.source = source;
         event.params = params;
         event.eventRank = eventRank;
         // create always returns a new instance, so reuseCount goes from 0 to 1 here for every
         // obtained event.
         event.reuseCount += 1;
         return event;
    }
    
    static Event create() {
        return new Event();
    }


    @Override
    public String toString() {
        return "Event [what=" + what + ", source=" + source + ", params="+params+", eventRank=" + eventRank + "]";
    }

}
