// Stand-in for Google Play services tasks (not served by the registry): only the members this app calls.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of an asynchronous call. Listeners run on the main thread once it completes.
 */
public class Task<TResult> {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnCompleteListener<TResult>> listeners = new ArrayList<>();
    private boolean complete;
    private TResult result;

    /**
     * A task that succeeds with the result in a later main-thread message.
     */
    public static <T> Task<T> completeLater(final T result) {
        final Task<T> task = new Task<>();
        task.mainHandler.post(() -> task.finish(result));
        return task;
    }

    private void finish(TResult result) {
        List<OnCompleteListener<TResult>> waiting;
        synchronized (this) {
            this.result = result;
            complete = true;
            waiting = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (OnCompleteListener<TResult> listener : waiting) {
            listener.onComplete(this);
        }
    }

    public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
        synchronized (this) {
            if (!complete) {
                listeners.add(listener);
                return this;
            }
        }
        mainHandler.post(() -> listener.onComplete(this));
        return this;
    }

    /**
     * Firebase also requires that there was no failure or cancellation; here, completion alone
     * counts.
     */
    public synchronized boolean isSuccessful() {
        return complete;
    }

    public synchronized TResult getResult() {
        if (!complete) {
            throw new IllegalStateException("Task is not yet complete");
        }
        return result;
    }

    /**
     * The tasks made here only succeed, so there is never an exception.
     */
    public Exception getException() {
        return null;
    }
}
