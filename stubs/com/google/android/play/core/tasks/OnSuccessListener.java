// Stand-in for Play Core's OnSuccessListener; written from this app's callers only.
package com.google.android.play.core.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
