/*
 * Handler wrapper whose posted runnables don't keep their targets alive past this object. Each
 * post wraps the runnable in a TaskNode kept in a list rooted at queue and gives the Handler only
 * a WeakTaskRunnable, which reaches task and node through weak references. While this object
 * lives, the list holds the runnable strongly; once this object is gone, pending posts find
 * nothing to run. Messages go only to the Callback from the constructor, held weakly by the inner
 * Handler and strongly by the callback field.
 */
package com.sina.weibocamera.common.util;

import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SafeHandler {

    private final CallbackHandler handler;
    final TaskNode queue;
    private final Callback callback;
    /**
     * One lock shared by every node of this handler; it must be reentrant because findNode calls
     * remove while already holding it.
     */
    private Lock lock = new ReentrantLock();

    public SafeHandler() {
        callback = null;
        handler = new CallbackHandler();
        // Sentinel with no task: new nodes are linked in through its prev pointer and the list is
        // walked from it.
        queue = new TaskNode(lock, null);
    }

    public SafeHandler(Callback callback) {
        this.callback = callback;
        handler = new CallbackHandler(new WeakReference<>(callback));
        queue = new TaskNode(lock, null);
    }

    public SafeHandler(Looper looper) {
        callback = null;
        // No callback here or in the no-argument constructor, so sent messages reach handleMessage
        // and are dropped.
        handler = new CallbackHandler(looper);
        queue = new TaskNode(lock, null);
    }

    public final boolean post(Runnable r) {
        return handler.post(wrapRunnable(r));
    }

    public final boolean postDelayed(Runnable r, long time) {
        return handler.postDelayed(wrapRunnable(r), time);
    }

    /**
     * 不保证从队列移除成功，有可能执行竞争中。
     */
    public final void removeCallbacks(Runnable r) {
        // Walks from the newest post, so if the same runnable was posted twice, one call cancels
        // only the latest.
        WeakTaskRunnable weakTaskRunnable = queue.findNode(r);
        if (null != weakTaskRunnable) {
            handler.removeCallbacks(weakTaskRunnable);
        }
    }

    public final boolean sendMessage(Message msg) {
        return handler.sendMessage(msg);
    }

    public final boolean sendEmptyMessage(int what) {
        return handler.sendEmptyMessage(what);
    }

    public final boolean sendEmptyMessageDelayed(int what, long time) {
        return handler.sendEmptyMessageDelayed(what, time);
    }

    public final boolean sendMessageDelayed(Message msg, long time) {
        return handler.sendMessageDelayed(msg, time);
    }

    /**
     * Remove any pending messages with the given what.
     */
    public final void removeMessages(int what) {
        handler.removeMessages(what);
    }

    private WeakTaskRunnable wrapRunnable(Runnable r) {
        if (null == r) {
            throw new NullPointerException("Runnable can't be null");
        }

        // Linking the node into the list is what keeps the runnable strongly reachable until it
        // runs or is removed.
        TaskNode node = new TaskNode(lock, r);
        queue.insertAfter(node);
        return node.handle;
    }

    /**
     * Doubly linked node; all changes happen under the shared lock.
     */
    static class TaskNode {
        final Runnable task;
        final WeakTaskRunnable handle;
        TaskNode prev;
        TaskNode next;
        Lock lock;

        public TaskNode(Lock lock, Runnable runnable) {
            task = runnable;
            this.lock = lock;
            handle = new WeakTaskRunnable(new WeakReference<>(runnable), new WeakReference<>(this));
        }

        /**
         * Unlinking twice is harmless: with both links null the second call changes nothing and
         * still returns the handle.
         */
        public WeakTaskRunnable remove() {
            lock.lock();
            try {
                if (null != next) {
                    next.prev = this.prev;
                }
                if (null != this.prev) {
                    this.prev.next = next;
                }
                next = null;
                this.prev = null;
            } finally {
                lock.unlock();
            }
            return handle;
        }

        /**
         * Splices the node in just before this one, between this node and its old prev; on the
         * sentinel this places the newest node nearest the head.
         */
        public void insertAfter(TaskNode node) {
            lock.lock();
            try {
                if (null != this.prev) {
                    this.prev.next = node;
                }
                node.prev = this.prev;
                this.prev = node;
                node.next = this;
            } finally {
                lock.unlock();
            }
        }

        public WeakTaskRunnable findNode(Runnable runnable) {
            lock.lock();
            try {
                TaskNode iterator = prev;
                while (null != iterator) {
                    // Compares by identity, not equals, so only the same Runnable instance
                    // matches.
                    if (iterator.task == runnable) {
                        return iterator.remove();
                    }
                    iterator = iterator.prev;
                }

                return null;
            } finally {
                lock.unlock();
            }
        }
    }

    static class WeakTaskRunnable implements Runnable {

        private final WeakReference<Runnable> taskRef;
        private final WeakReference<TaskNode> nodeRef;

        WeakTaskRunnable(WeakReference<Runnable> runnableRef, WeakReference<TaskNode> nodeRef) {
            this.taskRef = runnableRef;
            this.nodeRef = nodeRef;
        }

        /**
         * Unlinks first so the list stops holding the task, then runs it if it is still reachable.
         */
        @Override
        public void run() {
            Runnable r = taskRef.get();
            TaskNode node = nodeRef.get();
            if (null != node) {
                node.remove();
            }
            if (null != r) {
                r.run();
            }
        }
    }

    /**
     * The Handler that really queues the work; it keeps the callback weakly so a pending message
     * can't hold it alive.
     */
    private static class CallbackHandler extends Handler {
        private final WeakReference<Callback> callbackRef;

        CallbackHandler() {
            this.callbackRef = null;
        }

        CallbackHandler(WeakReference<Callback> callbackRef) {
            this.callbackRef = callbackRef;
        }

        CallbackHandler(Looper looper) {
            super(looper);
            this.callbackRef = null;
        }

        /**
         * Messages are dropped when no callback was given or it has been collected.
         */
        @Override
        public void handleMessage(Message msg) {
            Callback callback;
            if (null != callbackRef && null != (callback = callbackRef.get())) {
                callback.handleMessage(msg);
            }
        }
    }
}
