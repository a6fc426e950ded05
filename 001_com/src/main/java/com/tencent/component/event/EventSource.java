/*
 * Identifies who raised an event by a required non-empty name and an optional sender object.
 * Equality rests on the name alone: equals and hashCode use only eventName, so sources with the
 * same name and different senders are equal.
 */
package com.tencent.component.event;

public class EventSource {
    public String eventName;
    /**
     * The same name, read by callers as source.name.
     */
    public String name;
    /**
     * 事件发送者
     */
    public Object sender;

    /**
     * 创建EventSource
     * 
     * @param name
     *            (mEventName)
     */
    public EventSource(String name) {
        this(name, null);
    }

    /**
     * 创建EventSource
     * 
     * @param name
     *            (mEventName)
     * @param sender
     */
    public EventSource(String name, Object sender) {
        if (name == null || name.length() == 0) {
            // Null and empty names both raise NullPointerException, so eventName and name start
            // out non-empty.
            throw new NullPointerException("The mEventName of EventSource cannot be empty");
        }
        this.sender = sender;
        this.eventName = name;
        this.name = name;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The sender is left out so the hash agrees with equals; for a non-null eventName the
        // result is 31 + eventName.hashCode().
        result = prime * result + ((eventName == null) ? 0 : eventName.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Needs an exact class match, so a subclass instance never equals a plain EventSource.
        if (getClass() != obj.getClass())
            return false;
        EventSource other = (EventSource) obj;
        if (eventName == null) {
            if (other.eventName != null)
                return false;
        } else if (!eventName.equals(other.eventName))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "EventSource [mName=" + eventName + ", mSender=" + sender + "]";
    }

}
