/*
 * Collects completion listeners and hands each of them one completion, calling each listener once
 * and then dropping it.
 */
package tasks.internal;

import java.util.ArrayDeque;
import java.util.Queue;

import javax.annotation.concurrent.GuardedBy;

final class CompletionQueue<TResult>
{
    @GuardedBy("mLock")
    private Queue<Listener<TResult>> listeners;

    @GuardedBy("mLock")
    private boolean dispatching;

    private final Object lock = new Object();

    /** Queues a listener for the next dispatch. */
    public final void add(Listener<TResult> listener) {
        synchronized (this.lock) {
            if (this.listeners == null) {
                this.listeners = new ArrayDeque<>();
            }
            this.listeners.add(listener);
        }
    }

    /**
     * One thread drains at a time: a call made while another thread drains, or before any add,
     * returns at once, and listeners added meanwhile are picked up by the running loop.
     */
    public final void dispatch(Completion<TResult> completion) {
        Listener<TResult> listener;
        synchronized (this.lock) {
            if ((this.listeners != null) && (!this.dispatching)) {
                this.dispatching = true;
            } else {
                return;
            }
        }
        for (;;)
        {
            synchronized (this.lock) {
                listener = this.listeners.poll();
                if (listener == null) {
                    this.dispatching = false;
                    return;
                }
            }

            // Called outside the lock, so other threads can add listeners while it runs.
            listener.onComplete(completion);
        }
    }
}
