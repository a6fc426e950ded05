package com.tencent.component.event;

/**
 * An {@link Observer} under the name some callers use.
 */
public interface EventObserver extends Observer {
}
