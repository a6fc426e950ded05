/*
 * Routes events to the targets registered for a source name. Each registration holds its target,
 * whether it wants the main thread, and its id set. notify copies the matching registrations under
 * the lock and delivers outside it, so a target may register or unregister during a delivery.
 * remove both drops a registration and flags it, so a delivery already queued for the main thread
 * is skipped.
 */
package com.tencent.component.event;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Hands each event to the observers and listeners added for its source name and id. Observers
 * added with addUIObserver get it on the main thread, the others on the thread that notifies.
 * No ids means every id of that source.
 */
public class EventCenter {

    private static final EventCenter INSTANCE = new EventCenter();

    /**
     * Every read and write of this map synchronizes on the map itself.
     */
    private final Map<String, List<Registration>> registrations = new HashMap<String, List<Registration>>();

    /**
     * Bound to the main looper, so posted deliveries run on the main thread whichever thread
     * called notify.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static EventCenter getInstance() {
        return INSTANCE;
    }

    public void addObserver(Observer observer, String sourceName, int... whats) {
        add(observer, sourceName, false, whats);
    }

    public void addUIObserver(Observer observer, String sourceName, int... whats) {
        add(observer, sourceName, true, whats);
    }

    public void addListener(EventListener listener, String sourceName, int... whats) {
        add(listener, sourceName, false, whats);
    }

    public void register(EventListener listener, String sourceName, int... whats) {
        add(listener, sourceName, false, whats);
    }

    public void removeObserver(Observer observer) {
        remove(observer);
    }

    public void removeListener(EventListener listener) {
        remove(listener);
    }

    public void notify(EventSource source, int what, Event.EventRank rank, Object... params) {
        List<Registration> targets = new ArrayList<Registration>();
        synchronized (registrations) {
            // A null source throws NullPointerException here.
            List<Registration> list = registrations.get(source.eventName);
            if (list != null) {
                for (Registration r : list) {
                    if (r.whats.isEmpty() || r.whats.contains(what)) {
                        targets.add(r);
                    }
                }
            }
        }
        // On the main thread even UI registrations are called directly, before notify returns.
        boolean onMain = Looper.myLooper() == Looper.getMainLooper();
        for (final Registration r : targets) {
            // Each target gets an event obtained for it alone rather than one shared event.
            final Event event = Event.obtain(what, source, params, rank);
            if (r.ui && !onMain) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        r.deliver(event);
                    }
                });
            } else {
                r.deliver(event);
            }
        }
    }

    public void post(EventSource source, int what, Event.EventRank rank, Object... params) {
        notify(source, what, rank, params);
    }

    public void notifyEvent(EventSource source, int what, Event.EventRank rank, Object... params) {
        notify(source, what, rank, params);
    }

    private void add(Object target, String sourceName, boolean ui, int... whats) {
        // A null target or source name is ignored without an error.
        if (target == null || sourceName == null) {
            return;
        }
        synchronized (registrations) {
            List<Registration> list = registrations.get(sourceName);
            if (list == null) {
                list = new ArrayList<Registration>();
                registrations.put(sourceName, list);
            }
            // The same target with the same ui flag reuses one registration. With the other flag,
            // it gets a second registration.
            Registration reg = null;
            for (Registration r : list) {
                if (r.target == target && r.ui == ui) {
                    reg = r;
                }
            }
            if (reg == null) {
                reg = new Registration(target, ui);
                list.add(reg);
            } else if (reg.whats.isEmpty()) {
                return;
            } else if (whats == null || whats.length == 0) {
                // No ids widens an existing set to every id: add(o, "s", 1, 2) and then add(o,
                // "s") clears the set.
                reg.whats.clear();
                return;
            }
            // An empty set left here on a new registration means every id.
            if (whats != null) {
                for (int what : whats) {
                    reg.whats.add(what);
                }
            }
        }
    }

    /**
     * Drops the target from every source name, for both UI and non-UI registrations.
     */
    private void remove(Object target) {
        synchronized (registrations) {
            for (List<Registration> list : registrations.values()) {
                // Walking backwards keeps list.remove(i) from skipping the next element.
                for (int i = list.size() - 1; i >= 0; i--) {
                    Registration r = list.get(i);
                    if (r.target == target) {
                        // Flagged before removal, so deliveries already copied in notify or posted
                        // to the main handler are dropped.
                        r.removed = true;
                        list.remove(i);
                    }
                }
            }
        }
    }

    private static final class Registration {
        final Object target;
        final boolean ui;
        final Set<Integer> whats = new HashSet<Integer>();
        /**
         * Volatile because it is written under the lock and read in deliver without it, often on
         * another thread.
         */
        volatile boolean removed;

        Registration(Object target, boolean ui) {
            this.target = target;
            this.ui = ui;
        }

        void deliver(Event event) {
            if (removed) {
                return;
            }
            // A target that is both an Observer and an EventListener gets only onNotify.
            if (target instanceof Observer) {
                ((Observer) target).onNotify(event);
            } else if (target instanceof EventListener) {
                ((EventListener) target).onEvent(event);
            }
        }
    }
}
