/*
 * Base for prioritized units of work that a TaskQueue orders by compareTo and reports through
 * finish. Subclasses supply execute and may override getPriority, onStart and onFinish.
 * setSequence must be called before two tasks are compared.
 */
package com.sina.weibocamera.common.utils.task;

public abstract class Task<T> implements Comparable<Task<T>> {

    public enum Priority {
        LOW, NORMAL, HIGH, IMMEDIATE
    }

    private boolean mCanceled = false;
    private Integer mSequence;
    private TaskQueue mTaskQueue;
    private String mTag;

    public Task() {
    }

    public void cancel() {
        mCanceled = true;
    }

    @Override
    public int compareTo(Task<T> other) {
        Priority left = this.getPriority();
        Priority right = other.getPriority();
        // Higher priority sorts first: HIGH (2) against LOW (0) gives 0 - 2 = -2. Equal priorities
        // fall back to sequence, so a task given 3 comes before one given 7.
        return left == right ?
                this.mSequence - other.mSequence :
                right.ordinal() - left.ordinal();
    }

    protected abstract void execute();

    void finish() {
        if (mTaskQueue != null) {
            mTaskQueue.finish(this);
            onFinish();
        }
    }

    public Priority getPriority() {
        return Priority.NORMAL;
    }

    public String getTag() {
        return mTag;
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    protected void onFinish() {

    }

    protected void onStart() {

    }

    public final Task<?> setSequence(int sequence) {
        this.mSequence = sequence;
        return this;
    }

    public Task<?> setTag(String tag) {
        this.mTag = tag;
        return this;
    }

    public Task<?> setTaskQueue(TaskQueue queue) {
        this.mTaskQueue = queue;
        return this;
    }

}
