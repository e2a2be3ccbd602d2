package com.bradero.ghsdk.reflection.tasks;

/**
 * Receives a completed Play services Task as (success, result, exception).
 */
public interface IOnCompleteListener {
    <T> void onComplete(boolean success, T result, Exception exception);
}
