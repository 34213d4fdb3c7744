package com.sina.weibocamera.utils.task;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The queue the older screens hand work to that must leave the main thread (reading the cache and
 * the database): one worker thread runs the tasks in the order they are posted. Screens register
 * their listeners here too, and hear the events posted with postEvent.
 */
public class EventBus2 {

    private static EventBus2 sInstance;

    private final ExecutorService mWorker = Executors.newSingleThreadExecutor();

    private final List<Object> mListeners = new ArrayList<>();

    public static synchronized EventBus2 getInstance() {
        if (sInstance == null) {
            sInstance = new EventBus2();
        }
        return sInstance;
    }

    public void post(Runnable task) {
        mWorker.execute(task);
    }

    public void execute(Runnable task) {
        post(task);
    }

    public synchronized void register(Object listener) {
        mListeners.add(listener);
    }

    public synchronized void unregister(Object listener) {
        mListeners.remove(listener);
    }

    /** Hands the event, on the caller's thread, to each registered Listener. */
    public synchronized void postEvent(Object event) {
        for (Object listener : mListeners) {
            if (listener instanceof Listener) {
                ((Listener) listener).onEvent(event);
            }
        }
    }

    public interface Listener {
        void onEvent(Object event);
    }
}
