package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/*
 * Stand-in for Play services Tasks (Google's Maven is not reached here), looked up by
 * reflection: only what the project asks for, in the real names. A task here is already complete; an added
 * listener runs on the main looper after the call returns.
 */
public class Task<TResult> {
    private final TResult _result;
    private final Exception _exception;

    Task(TResult result, Exception exception) {
        _result = result;
        _exception = exception;
    }

    public boolean isSuccessful() {
        return _exception == null;
    }

    public TResult getResult() {
        return _result;
    }

    public Exception getException() {
        return _exception;
    }

    public Task<TResult> addOnCompleteListener(Activity activity, final OnCompleteListener<TResult> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }
}
