/*
 * Handles every call made on the UMP listener proxies, choosing the step by method name. A
 * successful consent info update continues the flow by asking the library to load and show the
 * consent form, with a new proxy of this same handler waiting for its dismissal. A failed update,
 * or a dismissal with an error, becomes an ErrorCode through FormError; a dismissal without an
 * error is SUCCESS. Exceptions in these steps end the flow with UNKNOWN. The instance methods
 * finish through the private safelyInvokeOnConsentFlowFinished, which clears UMP._inited first.
 */
package com.bradero.ghsdk.reflection.ump;

import android.app.Activity;

import com.bradero.ghsdk.Logger;
import com.bradero.ghsdk.reflection.Refl;
import com.bradero.ghsdk.reflection.ReflException;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class UMPListenersImpl implements InvocationHandler {
    private static final String _tag = "on-consent-info-update-listener-impl";

    private final IUMPListener _listener;

    public UMPListenersImpl(IUMPListener listener) {
        _listener = listener;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Logger.debug(_tag, "invoke: called");
        final String methodName = method.getName();

        Logger.debug(_tag, "invoke: dispatching " + methodName);

        switch (methodName) {
            case "onConsentInfoUpdateSuccess":
                return invokeOnConsentInfoUpdateSuccess(args);

            case "onConsentInfoUpdateFailure":
                return invokeOnConsentInfoUpdateFailure(args);

            case "onConsentFormDismissed":
                return invokeOnConsentFormDismissed(args);
        }

        // Other method names, such as those declared by Object, are passed to
        // Refl.invokeObjectMethod.
        return Refl.invokeObjectMethod(proxy, method, args);
    }

    private Object invokeOnConsentInfoUpdateSuccess(Object[] args) {
        Logger.debug(_tag, "invokeOnConsentInfoUpdateSuccess: called");

        try {
            // A proxy passes null args for a method with no parameters, so a non-null array means
            // the callback's signature is not the expected one.
            if (args != null) {
                Logger.error(_tag, "invokeOnConsentInfoUpdateSuccess: unexpected arguments");
                throw new ReflException("unexpected arguments");
            }

            // Reads the classes and activity that startConsentFlow stored on the shared instance.
            // This path does not end the flow; the dismissal callback finishes it, or the catch
            // below does with UNKNOWN if this step throws.
            final UMP ump = UMP.instance();
            final Class<?> onConsentFormDismissedListener = ump._intfOnConsentFormDismissedListener;
            final Method loadAndShowConsentFormIfRequired =
                    Refl.getMethod(ump._clsUMP, "loadAndShowConsentFormIfRequired", Activity.class, onConsentFormDismissedListener);
            final Object proxyOnConsentFormDismissedListener = Proxy.newProxyInstance(
                    onConsentFormDismissedListener.getClassLoader(),
                    new Class<?>[]{ onConsentFormDismissedListener },
                    new UMPListenersImpl(_listener));
            loadAndShowConsentFormIfRequired.invoke(null, ump._activity, proxyOnConsentFormDismissedListener);
        } catch (Exception e) {
            Logger.error(_tag, "invokeOnConsentInfoUpdateSuccess: exception caught");
            Refl.LogException(e);
            safelyInvokeOnConsentFlowFinished(UMP.ErrorCode.UNKNOWN);
        }

        return null;
    }

    private Object invokeOnConsentInfoUpdateFailure(Object[] args) {
        Logger.debug(_tag, "invokeOnConsentInfoUpdateFailure: called");

        try {
            // Exactly one FormError argument is required; anything else ends the flow with UNKNOWN
            // via the catch.
            if (args == null || args.length != 1 || !UMP.instance()._clsFormError.isInstance(args[0])) {
                Logger.error(_tag, "invokeOnConsentInfoUpdateFailure: unexpected arguments");
                throw new ReflException("unexpected arguments");
            }

            final FormError formError = new FormError(args[0]);
            Logger.error(_tag, "invokeOnConsentInfoUpdateFailure: " + formError);

            safelyInvokeOnConsentFlowFinished(formError.toErrorCode());
        } catch (Exception e) {
            Logger.error(_tag, "invokeOnConsentInfoUpdateFailure: exception caught");
            Refl.LogException(e);

            safelyInvokeOnConsentFlowFinished(UMP.ErrorCode.UNKNOWN);
        }

        return null;
    }

    private Object invokeOnConsentFormDismissed(Object[] args) {
        Logger.debug(_tag, "invokeOnConsentFormDismissed: called");

        try {
            // Unlike the failure callback, a null argument is accepted here and means the form
            // closed without an error.
            if (args == null || args.length != 1 || (args[0] != null && !UMP.instance()._clsFormError.isInstance(args[0]))) {
                Logger.error(_tag, "invokeOnConsentFormDismissed: unexpected arguments");
                throw new ReflException("unexpected arguments");
            }

            final Object formErrorInstance = args[0];
            if (formErrorInstance != null) {
                final FormError formError = new FormError(formErrorInstance);
                Logger.error(_tag, "invokeOnConsentFormDismissed: " + formError);

                // For example, a FormError with code 2 finishes as NETWORK_ERROR and one with code
                // 3 as CONSENT_DIALOG_ERROR.
                safelyInvokeOnConsentFlowFinished(formError.toErrorCode());
            } else {
                safelyInvokeOnConsentFlowFinished(UMP.ErrorCode.SUCCESS);
            }
        } catch (Exception e) {
            Logger.error(_tag, "invokeOnConsentFormDismissed: exception caught");
            Refl.LogException(e);

            safelyInvokeOnConsentFlowFinished(UMP.ErrorCode.UNKNOWN);
        }

        return null;
    }

    /**
     * _inited is cleared before the listener runs, so a listener that starts a new flow from
     * inside its callback is not rejected as already running.
     */
    private void safelyInvokeOnConsentFlowFinished(UMP.ErrorCode result) {
        // The flow is over, so a later startConsentFlow may run it again.
        UMP.instance()._inited = false;
        safelyInvokeOnConsentFlowFinished(_listener, result);
    }

    /**
     * Static so UMP can report without clearing _inited, as it does when rejecting a start while a
     * flow runs. A null listener is skipped, and listener exceptions are logged, not rethrown.
     */
    public static void safelyInvokeOnConsentFlowFinished(final IUMPListener listener, UMP.ErrorCode result) {
        if (listener == null) {
            return;
        }

        try {
            listener.onConsentFlowFinished(result);
        } catch (Exception e) {
            Logger.error(_tag, "safelyInvokeOnConsentFlowFinished: exception caught");
            Refl.LogException(e);
        }
    }

    /**
     * Copies the error code and message out of a library FormError by reflection. The (int) cast
     * unboxes the returned object, so a null code throws and the calling handler falls back to
     * UNKNOWN.
     */
    private static class FormError {
        private final int _code;
        private final String _message;

        FormError(Object formError) throws ReflException, InvocationTargetException, IllegalAccessException {
            final Class<?> clsFormError = UMP.instance()._clsFormError;
            this._code = (int) Refl.getMethod(clsFormError, "getErrorCode").invoke(formError);
            this._message = (String) Refl.getMethod(clsFormError, "getMessage").invoke(formError);
        }

        @Override
        public String toString() {
            return "code: '" + _code + "', message: '" + _message + "'";
        }

        public UMP.ErrorCode toErrorCode() {
            // only error code 2 is reported as a network error
            if (_code != 2) {
                return UMP.ErrorCode.CONSENT_DIALOG_ERROR;
            }

            return UMP.ErrorCode.NETWORK_ERROR;
        }
    }
}
