// Stand-in for Play Core's Task: an already-finished task holding its result. Written from this app's callers only.
package com.google.android.play.core.tasks;

public class Task<T> {
    private final T result;

    public Task(T result) {
        this.result = result;
    }

    /** The task has already succeeded, so the listener is called at once with the result. */
    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        listener.onSuccess(result);
        return this;
    }
}
