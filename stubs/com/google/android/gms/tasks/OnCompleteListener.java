package com.google.android.gms.tasks;

/*
 * Stand-in for Play services Tasks (Google's Maven is not reached here), looked up by
 * reflection: only what the project asks for, in the real names.
 */
public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
