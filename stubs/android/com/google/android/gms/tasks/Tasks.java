/*
 * Plain stand-in for the Google Play services Tasks API's Tasks, written for this app from its
 * callers: it makes tasks that have already completed. The result is not kept, since no caller
 * reads it.
 */
package com.google.android.gms.tasks;

public final class Tasks {

    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(null);
    }

    public static <TResult> Task<TResult> forException(Exception e) {
        return new Task<>(e);
    }
}
