package com.google.android.gms.tasks;

/*
 * Stand-in for Play services Tasks (Google's Maven is not reached here), looked up by
 * reflection: only what the project asks for, in the real names.
 */
public final class Tasks {
    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(result, null);
    }

    public static <TResult> Task<TResult> forException(Exception exception) {
        return new Task<>(null, exception);
    }
}
