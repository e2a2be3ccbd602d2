/*
 * Bridges a completed task to IOnCompleteListener as the handler behind a dynamic proxy. invoke
 * routes calls named onComplete to invokeOnComplete. That method checks for a single Task argument
 * and reads isSuccessful by reflection, then fetches either getResult or getException and calls
 * the listener once through safelyInvokeOnCompleteListener. Any other proxied method goes to
 * Refl.invokeObjectMethod. Reflection failures reach the listener as an unsuccessful completion
 * carrying the caught exception, and exceptions thrown by the listener are logged instead of being
 * passed back to the caller of the proxy.
 */
package com.bradero.ghsdk.reflection.tasks;

import com.bradero.ghsdk.Logger;
import com.bradero.ghsdk.reflection.Refl;
import com.bradero.ghsdk.reflection.ReflException;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class OnCompleteListenerImpl implements InvocationHandler {
    private final static String _tag = "on-complete-listener-impl";

    private final IOnCompleteListener _onCompleteListener;

    public OnCompleteListenerImpl(IOnCompleteListener onCompleteListener) {
        this._onCompleteListener = onCompleteListener;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Logger.debug(_tag, "invoke: called");
        final String methodName = method.getName();

        if (methodName.equals("onComplete")) {
            return invokeOnComplete(args);
        }

        return Refl.invokeObjectMethod(proxy, method, args);
    }

    private Object invokeOnComplete(Object[] args) {
        Logger.debug(_tag, "invokeOnComplete: called");

        try {
            final Class<?> clsTask = Refl.getClass("com.google.android.gms.tasks.Task");
            // Exactly one argument that is a Task is required; anything else becomes a failure
            // reported through the catch below.
            if (args == null || args.length != 1 || !clsTask.isInstance(args[0])) {
                Logger.error(_tag, "invokeOnComplete: unexpected arguments");
                throw new ReflException("unexpected arguments");
            }

            final Object task = args[0];
            final Object isSuccessfulResult = Refl.getMethod(clsTask, "isSuccessful").invoke(task);
            if (!(isSuccessfulResult instanceof Boolean)) {
                Logger.error(_tag, "invokeOnComplete: task.isSuccessful() returned null or a non-Boolean instance");
                throw new ReflException("task.isSuccessful() returned null or a non-Boolean instance");
            }

            final boolean isSuccessful = (Boolean) isSuccessfulResult;
            if (isSuccessful) {
                final Object result = Refl.getMethod(clsTask, "getResult").invoke(task);
                safelyInvokeOnCompleteListener(true, result,null);
            } else {
                final Exception exception = (Exception) Refl.getMethod(clsTask, "getException").invoke(task);
                safelyInvokeOnCompleteListener(false,null, exception);
            }
        } catch (Exception e) {
            Logger.error(_tag, "invokeOnComplete: exception caught");
            Refl.LogException(e);
            safelyInvokeOnCompleteListener(false,null, e);
        }

        return null;
    }

    private <T> void safelyInvokeOnCompleteListener(boolean isSuccessful, T result, Exception exception) {
        try {
            _onCompleteListener.onComplete(isSuccessful, result, exception);
        } catch (Exception e) {
            Logger.error(_tag, "safelyInvokeOnCompleteListener: exception caught");
            Refl.LogException(e);
        }
    }
}
