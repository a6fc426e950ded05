/*
 * Holds a process-wide singleton that routes events to listeners registered per integer type,
 * keyed by the event's a field. Events sent through b are kept as sticky copies and dispatched at
 * once, and any listener added later gets every stored event of its type replayed. Each type has
 * its own lock, so different types proceed independently.
 */
package com.tencent.beacon.a.a;

import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.tencent.beacon.a.b.i;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class b {
   /**
    * volatile is needed for the double-checked locking in a(), so another thread never sees a
    * partly built instance.
    */
   private static volatile b instance;
   private final Object lock = new Object();
   private AtomicBoolean errorReported = new AtomicBoolean(false);
   private final SparseArray<List<d>> listeners = new SparseArray<>();
   private final SparseArray<List<c>> stickyEvents = new SparseArray<>();
   private final SparseArray<Object> typeLocks = new SparseArray<>();

   private b() {
   }

   public static b a() {
      if(instance == null) {
         synchronized(b.class) {
            if(instance == null) {
               instance = new b();
            }
         }
      }

      return instance;
   }

   /**
    * Callers of b already hold this type's lock; the nested synchronized re-enters it because Java
    * monitors are reentrant.
    */
   private void dispatch(c event) {
      this.prepare(event);
      Object typeLock = this.getLock(event.a);
      synchronized(typeLock) {
         List<d> listenerSet = this.getListeners(event.a);
         if(listenerSet == null) {
            return;
         }

         for(d listener : listenerSet) {
            try {
               listener.a(event);
            } catch (Throwable error) {
               com.tencent.beacon.base.util.c.a(error);
               // Only the first dispatch failure is reported
               if(this.errorReported.compareAndSet(false, true)) {
                  i.e().a("512", "dispatchEvent error", error);
               }
            }
         }

      }
   }

   public void b(@NonNull c event) {
      Object typeLock = this.getLock(event.a);
      synchronized(typeLock) {
         // A copy is stored for later replay, while listeners receive the original object now.
         c eventCopy = new c(event.a, event.b);
         List<c> stickyList;
         synchronized(this.stickyEvents) {
            stickyList = this.stickyEvents.get(eventCopy.a);
            if(stickyList == null) {
               stickyList = new ArrayList<>();
               this.stickyEvents.put(eventCopy.a, stickyList);
            }
         }

         stickyList.add(eventCopy);
         this.dispatch(event);
      }
   }

   public void a(int type, d listener) {
      Object typeLock = this.getLock(type);
      synchronized(typeLock) {
         List<d> listenerSet;
         synchronized(this.listeners) {
            listenerSet = this.listeners.get(type);
            if(listenerSet == null) {
               listenerSet = new ArrayList<>();
               this.listeners.put(type, listenerSet);
            }
         }

         // An equal listener registered twice is ignored, so it is neither added again nor
         // replayed to a second time.
         if(!listenerSet.contains(listener)) {
            listenerSet.add(listener);
            List<c> stickies;
            synchronized(this.stickyEvents) {
               stickies = this.stickyEvents.get(type);
            }
            if(stickies == null) {
               return;
            }

            // Replay stored events to the new listener
            for(c sticky : stickies) {
               try {
                  listener.a(sticky);
               } catch (Throwable error) {
                  com.tencent.beacon.base.util.c.a(error);
               }
            }

            // Stored events of these types are replayed only once
            if(type == 6 || type == 12) {
               this.a(type);
            }
         }

      }
   }

   private void prepare(c event) {
   }

   /**
    * The global lock only guards creation, so two threads asking for a new type always get the
    * same lock object.
    */
   private Object getLock(int type) {
      synchronized(this.lock) {
         Object typeLock = this.typeLocks.get(type);
         if(typeLock == null) {
            typeLock = new Object();
            this.typeLocks.put(type, typeLock);
         }

         return typeLock;
      }
   }

   private List<d> getListeners(int type) {
      List<d> result;
      synchronized(this.listeners) {
         result = this.listeners.get(type);
      }
      // An empty list is returned as null so dispatch can stop with a single check.
      return result != null && !result.isEmpty()?result:null;
   }

   public void a(@NonNull c event) {
      // Unlike b, this neither stores a sticky copy nor dispatches here; it passes the event,
      // wrapped with this instance, to a_2.
      com.tencent.beacon.a.b.a_2.a().a(new a_2(this, event));
   }

   public void a(int type) {
      Object typeLock = this.getLock(type);
      synchronized(typeLock) {
         synchronized(this.stickyEvents) {
            this.stickyEvents.remove(type);
         }
      }
   }
}
