/*
 * Thread factory that names each thread with a fixed prefix plus a running counter, such as
 * "name-0" and then "name-1". It also applies one Android thread priority to every thread it
 * creates.
 */
package com.tencent.component.utils.thread;

import android.os.Process;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class PriorityThreadFactory implements ThreadFactory {
    private final String name;
    private final int priority;
    private final AtomicInteger count = new AtomicInteger();

    public PriorityThreadFactory(String name, int priority) {
        this.name = name;
        this.priority = priority;
    }

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, name + "-" + count.getAndIncrement()) {

            @Override
            public void run() {
                // Set inside run because Process.setThreadPriority affects the calling thread, so
                // it must run on the new thread itself.
                Process.setThreadPriority(priority);
                super.run();
            }

        };
    }

}
