/*
 * Runs jobs on a thread pool ordered by priority and returns a future for each job. submit wraps
 * each job in a PriorityTask, which the executor's priority queue orders first by priority and
 * then by creation sequence. The task's run method takes a primary slot, calls the job, stores the
 * result and wakes any caller blocked in get. Each pool has two slot groups that start with two
 * permits each, which limits how many jobs hold a group at once; a job may switch groups through
 * its context. Cancelling sets a flag that slot waits and the job itself can check.
 */
package com.tencent.component.utils.thread;

import android.os.Looper;
import android.os.Process;
import android.util.Log;

import com.tencent.component.utils.logging.Logger;

import java.util.concurrent.Executor;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class ThreadPool {
    /**
     * Context that never reports cancellation and grants every acquire without touching any slot
     * group.
     */
    public static final JobContext defaultContext = new UncancellableContext();
    /**
     * Shared by all pools; it gives each task its creation order, which breaks ties between equal
     * priorities.
     */
    static final AtomicLong sequence = new AtomicLong(0L);
    private final Executor executor;
    /**
     * Slot groups for acquire types 1 and 2. Each count starts at two, so at most two of this
     * pool's jobs hold a given group at once.
     */
    Semaphore primarySemaphore = new Semaphore(2);
    Semaphore secondarySemaphore = new Semaphore(2);

    public ThreadPool(String name, int coreSize, int maxSize) {
        // A non-positive core size becomes 1, and the max size is raised to at least the core
        // size, so (0, 0) gives one core thread and one max thread. Idle threads beyond the core
        // end after 10 seconds.
        coreSize = coreSize > 0 ? coreSize : 1;
        maxSize = maxSize > coreSize ? maxSize : coreSize;
        this.executor = new ThreadPoolExecutor(coreSize,
                maxSize, 10L, TimeUnit.SECONDS, new PriorityBlockingQueue(),
                new PriorityThreadFactory(name, Process.THREAD_PRIORITY_BACKGROUND));
    }

    public ThreadPool() {
        this("thread-pool", 4, 8);
    }

    /**
     * Submits the job with normal priority.
     *
     * @param job task
     */
    public <T> Future<T> submit(Job<T> job) {
        return submit(job, Priority.NORMAL);
    }

    public <T> Future<T> submit(Job<T> job, Priority priority) {
        return submit(job, null, priority);
    }

    public <T> Future<T> submit(Job<T> job, JobListener<T> listener,
                                Priority priority) {
        // The task is queued as a Runnable, and the returned future is that same object, so cancel
        // and get act on the queued task.
        JobFuture<T> future = createTask(job, listener, priority);
        this.executor.execute(future);
        return future;
    }

    @SuppressWarnings("unchecked")
    private <T> JobFuture<T> createTask(Job<T> job, JobListener<T> listener,
                                        Priority priority) {
        JobFuture task;
        // Only HIGH tasks are last-in-first-out among equal priorities, so the newest HIGH task
        // runs first; the other levels run oldest first.
        switch (priority) {
            case HIGH:
                task = new PriorityTask(job, listener, priority.priorityInt,
                        true);
                break;
            case LOW:
                task = new PriorityTask(job, listener, priority.priorityInt,
                        false);
                break;
            case NORMAL:
                task = new PriorityTask(job, listener, priority.priorityInt,
                        false);
                break;
            default:
                task = new PriorityTask(job, listener, priority.priorityInt,
                        false);
        }
        return task;
    }

    public static ThreadPool getInstance() {
        // The holder class is initialised on the first call, which creates the default pool named
        // thread-pool with 4 core and 8 max threads.
        return SingletonHolder.INSTANCE;
    }

    public static void execute(final Runnable runnable) {
        // On the main thread the runnable is submitted to the shared pool at NORMAL priority,
        // where the task logs any exception. On any other thread it runs synchronously on the
        // caller, and its exceptions propagate.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            ThreadPool.getInstance().submit(new Job<Object>() {

                @Override
                public Object run(JobContext jc) {
                    runnable.run();
                    return null;
                }

            });
        } else {
            runnable.run();
        }
    }

    /**
     * Moves the runnable off the main thread, the same way as {@link #execute(Runnable)}.
     */
    public static void runOnNonUIThread(Runnable runnable) {
        execute(runnable);
    }

    public interface Job<T> {
        public T run(JobContext jc);
    }

    public interface JobContext {
        /**
         * @return if the task has been cancelled
         */
        public boolean isCancelled();

        /**
         * Releases the currently held slot, then waits for a slot of the given
         * type (0 takes none).
         *
         * @return false if the task was cancelled while waiting
         */
        public boolean acquire(int permits);
    }

    public enum Priority {
        /**
         * A larger number sorts earlier in the queue.
         */
        LOW(1), NORMAL(2), HIGH(3);

        int priorityInt;

        private Priority(int priorityInt) {
            this.priorityInt = priorityInt;
        }
    }

    /**
     * Plain counter that is read and written only while holding its own monitor, which also
     * carries the waits and notifications for free permits.
     */
    private static class Semaphore {
        public int permits;

        public Semaphore(int permits) {
            this.permits = permits;
        }
    }

    private static class SingletonHolder {
        public static final ThreadPool INSTANCE = new ThreadPool();
    }

    private static class UncancellableContext implements
            ThreadPool.JobContext {
        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public boolean acquire(int permits) {
            return true;
        }
    }

    @SuppressWarnings("rawtypes")
    private class PriorityTask<T> extends JobFuture<T> implements Comparable {
        private final long sequenceNumber;
        private final int priority;
        private final boolean lifo;

        @Override
        public int compareTo(Object another) {
            return comparePriority((PriorityTask) another);
        }

        public PriorityTask(Job<T> job, JobListener<T> listener, int priority,
                            boolean lifo) {
            super(job, listener);
            this.priority = priority;
            this.lifo = lifo;
            this.sequenceNumber = ThreadPool.sequence.getAndIncrement();
        }

        /**
         * A negative result means this task is taken first. For example, priority 3 against 2
         * gives -1, so HIGH goes before NORMAL; equal priorities fall through to sequence order.
         */
        public int comparePriority(PriorityTask pt) {
            int c = 0;
            if (this.priority > pt.priority) {
                c = -1;
            } else if (this.priority < pt.priority) {
                c = 1;
            } else {
                c = compareSequence(pt);
            }
            return c;
        }

        private int compareSequence(PriorityTask pt) {
            int c = 0;
            if (this.sequenceNumber < pt.sequenceNumber) {
                c = -1;
            } else if (this.sequenceNumber > pt.sequenceNumber) {
                c = 1;
            }
            // The lower sequence goes first, reversed for lifo tasks. For example, with HIGH tasks
            // 5 and 7, c is -1 from task 5's side and is negated to 1, so task 7 runs first.
            return this.lifo ? -c : c;
        }
    }

    private class JobFuture<T> implements ThreadPool.JobContext, Future<T>,
            Runnable {
        private Future.DoneListener doneListener;
        private Job<T> job;
        private T result;
        private boolean done;
        /**
         * Volatile so that isCancelled, and the job polling it, can read the flag without taking
         * the lock.
         */
        private volatile boolean cancelled;
        private JobListener<T> listener;
        /**
         * The semaphore this task is currently waiting on, kept so cancel can wake that wait.
         */
        private Semaphore heldSemaphore;
        /**
         * The slot group currently held: 1 is primary, 2 is secondary and 0 is none.
         */
        private int slotType;

        public JobFuture(Job<T> job, JobListener<T> listener) {
            this.job = job;
            this.listener = listener;
        }

        @Override
        public void run() {
            if (this.listener != null) {
                this.listener.onStart(this);
            }
            T result = null;
            // Takes a primary slot before running. If the task is cancelled while waiting, the job
            // is skipped and the result stays null. An exception from the job is logged and also
            // leaves a null result.
            if (acquire(1)) {
                try {
                    result = this.job.run(this);
                } catch (Throwable e) {
                    Logger.w("Worker", "Exception in running a job", e);
                }
            }
            synchronized (this) {
                // Releases whatever slot the job ended up holding, including one it switched to,
                // before marking the task done and waking callers of get.
                acquire(0);
                this.result = result;
                this.done = true;
                notifyAll();
            }
            if (this.listener != null) {
                this.listener.onEnd(this);
            }
        }

        @Override
        public synchronized void cancel() {
            if (!this.cancelled) {
                this.cancelled = true;
                if (this.heldSemaphore != null) {
                    synchronized (this.heldSemaphore) {
                        this.heldSemaphore.notifyAll();
                    }
                }
                if (this.doneListener != null) {
                    this.doneListener.onDone();
                }
            }
        }

        @Override
        public boolean isCancelled() {
            return this.cancelled;
        }

        @Override
        public synchronized boolean isDone() {
            return this.done;
        }

        @Override
        public synchronized T get() {
            // Waits until run finishes, even after cancel, because cancel does not set done. An
            // exception from wait is logged and the loop resumes.
            while (!this.done)
                try {
                    wait();
                } catch (Exception e) {
                    Log.w("Worker", "ignore exception", e);
                }
            return this.result;
        }

        @Override
        public synchronized void setDoneListener(Future.DoneListener listener) {
            this.doneListener = listener;
            // A listener set after cancellation is called at once, so the cancellation is not
            // missed.
            if ((this.cancelled) && (this.doneListener != null))
                this.doneListener.onDone();
        }

        @Override
        public boolean acquire(int slotType) {
            // The current slot is always released first, so a job switching groups never holds two
            // at once. If acquiring fails, slotType stays 0 and nothing is held, and any type
            // other than 1 or 2 only releases.
            Semaphore semaphoreToRelease = semaphoreFor(this.slotType);
            if (semaphoreToRelease != null) {
                release(semaphoreToRelease);
            }
            this.slotType = 0;
            Semaphore semaphoreToAcquire = semaphoreFor(slotType);
            if (semaphoreToAcquire != null) {
                if (!acquireSemaphore(semaphoreToAcquire)) {
                    return false;
                }
                this.slotType = slotType;
            }
            return true;
        }

        private Semaphore semaphoreFor(int slotType) {
            if (slotType == 1)
                return ThreadPool.this.primarySemaphore;
            if (slotType == 2)
                return ThreadPool.this.secondarySemaphore;
            return null;
        }

        private boolean acquireSemaphore(Semaphore sem) {
            // Each pass records the semaphore under this task's lock so cancel can find it. It
            // then takes a permit, or waits for a release or cancel notification and tries again;
            // interrupts are ignored.
            while (true) {
                synchronized (this) {
                    if (this.cancelled) {
                        this.heldSemaphore = null;
                        return false;
                    }
                    this.heldSemaphore = sem;
                }
                synchronized (sem) {
                    if (sem.permits <= 0)
                        try {
                            sem.wait();
                        } catch (InterruptedException ex) {
                            // ignore
                        }
                    else {
                        sem.permits -= 1;
                        break;
                    }
                }
            }
            synchronized (this) {
                this.heldSemaphore = null;
            }
            return true;
        }

        private void release(Semaphore sem) {
            synchronized (sem) {
                sem.permits += 1;
                // Wakes every waiter, and each one rechecks the count and its own cancel flag.
                sem.notifyAll();
            }
        }
    }
}
