/*
 * Runs the consent flow of the User Messaging Platform library entirely by reflection from one
 * shared instance. startConsentFlow resolves the library classes and builds request parameters. It
 * then asks ConsentInformation for an update, passing proxy listeners whose calls UMPListenersImpl
 * handles; that class continues the flow and reports the final ErrorCode. UMPListenersImpl reads
 * the package-private class fields and _activity back through instance(), and _inited guards
 * against overlapping flows. _startConsentFlowFromJNI wraps two callback values in a listener and
 * moves a start request onto the main thread.
 */
package com.bradero.ghsdk.reflection.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bradero.ghsdk.Logger;
import com.bradero.ghsdk.reflection.Refl;
import com.bradero.ghsdk.reflection.ReflException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class UMP {
    private static UMP _instance = null;
    private static final String _tag = "ump";

    /**
     * Ordinals are sent as ints to BradeRoSdkLib.UMPOnConsentFlowFinished by UMPListenerJNI, so
     * the order matters: UNKNOWN is 0, SUCCESS 1, NETWORK_ERROR 2 and CONSENT_DIALOG_ERROR 3.
     */
    enum ErrorCode {
        UNKNOWN,
        SUCCESS,
        NETWORK_ERROR,
        CONSENT_DIALOG_ERROR,
    }

    // classes and interfaces
    Class<?> _clsUMP;
    /**
     * Package-private, like _clsUMP and _clsFormError, because UMPListenersImpl reads these
     * through instance() after _setupReflection has filled them in.
     */
    Class<?> _intfOnConsentFormDismissedListener;
    Class<?> _clsFormError;
    private Class<?> _intfConsentInfo;
    private Class<?> _intfOnConsentInfoUpdateSuccessListener;
    private Class<?> _intfOnConsentInfoUpdateFailureListener;

    // control
    /**
     * True while a flow is running. Package-private because UMPListenersImpl clears it when the
     * flow finishes.
     */
    boolean _inited = false;

    // data
    Activity _activity = null;
    private IUMPListener _listener = null;

    /**
     * Lazily creates the one instance whose fields UMPListenersImpl reads back, so every caller
     * shares the same flow state.
     */
    public static UMP instance()
    {
        if ( _instance == null ) {
            _instance = new UMP();
        }

        return _instance;
    }

    public void startConsentFlow(Activity activity, IUMPListener listener) {
        // While a flow is running, later calls return here and their listener gets UNKNOWN.
        if (_inited) {
            Logger.error(_tag, "initialize: already initialized");
            UMPListenersImpl.safelyInvokeOnConsentFlowFinished(listener, ErrorCode.UNKNOWN);
            return;
        }

        // Stored before the try so the catch below and the listener proxies both report to this
        // listener.
        _activity = activity;
        _listener = listener;

        try {
            // Classes are resolved again on every start; a failed lookup throws into the catch
            // below, which reports UNKNOWN.
            _setupReflection();

            final Object consentRequestParameters = _getConsentRequestParameters(false);
            // getConsentInformation is static, so the receiver is null, and the activity serves as
            // its Context argument.
            final Object consentInformation = Refl.getMethod(_clsUMP, "getConsentInformation", Context.class).invoke(null, _activity);
            final Class<?> clsConsentRequestParameters = Refl.getClass("com.google.android.ump.ConsentRequestParameters");
            //@formatter:off
            final Method requestConsentInfoUpdate = Refl.getMethod(
                    _intfConsentInfo,
                    "requestConsentInfoUpdate",
                    Activity.class,
                    clsConsentRequestParameters,
                    _intfOnConsentInfoUpdateSuccessListener,
                    _intfOnConsentInfoUpdateFailureListener);
            //@formatter:on

            final Object onConsentInfoUpdateSuccessListener = Proxy.newProxyInstance(
                    _intfOnConsentInfoUpdateSuccessListener.getClassLoader(),
                    new Class<?>[]{ _intfOnConsentInfoUpdateSuccessListener },
                    new UMPListenersImpl(_listener));

            final Object onConsentInfoUpdateFailureListener = Proxy.newProxyInstance(
                    _intfOnConsentInfoUpdateFailureListener.getClassLoader(),
                    new Class<?>[]{ _intfOnConsentInfoUpdateFailureListener },
                    new UMPListenersImpl(_listener));

            // Returns once the request is issued; the outcome arrives later through one of the two
            // proxies, each backed by its own UMPListenersImpl for the same listener.
            requestConsentInfoUpdate.invoke(
                    consentInformation,
                    _activity,
                    consentRequestParameters,
                    onConsentInfoUpdateSuccessListener,
                    onConsentInfoUpdateFailureListener);

            // Set only after the request was issued, and cleared when the flow finishes. If any
            // step above throws, _inited stays false, the listener gets UNKNOWN, and a later call
            // may try again.
            _inited = true;
        } catch (Exception e) {
            Logger.error(_tag, "initialize: exception caught");
            Refl.LogException(e);

            UMPListenersImpl.safelyInvokeOnConsentFlowFinished(_listener, ErrorCode.UNKNOWN);
        }
    }

    private void _setupReflection() throws ReflException {
        _clsUMP = Refl.getClass("com.google.android.ump.UserMessagingPlatform");
        _intfConsentInfo = Refl.getClass("com.google.android.ump.ConsentInformation");
        _intfOnConsentInfoUpdateSuccessListener = Refl.getClass("com.google.android.ump.ConsentInformation$OnConsentInfoUpdateSuccessListener");
        _intfOnConsentInfoUpdateFailureListener = Refl.getClass("com.google.android.ump.ConsentInformation$OnConsentInfoUpdateFailureListener");
        _intfOnConsentFormDismissedListener = Refl.getClass("com.google.android.ump.ConsentForm$OnConsentFormDismissedListener");
        _clsFormError = Refl.getClass("com.google.android.ump.FormError");
    }

    /**
     * Builds ConsentRequestParameters through its Builder: construct it, call
     * setTagForUnderAgeOfConsent with the flag, then call build on the builder that setter
     * returned.
     */
    private Object _getConsentRequestParameters(boolean underAgeOfConsent) throws ReflException, NoSuchMethodException, InvocationTargetException, IllegalAccessException, InstantiationException {
        final Class<?> clsConsentRequestParametersBuilder = Refl.getClass("com.google.android.ump.ConsentRequestParameters$Builder");
        final Object result = clsConsentRequestParametersBuilder.getConstructor().newInstance();

        final Object stepResult = Refl.getMethod(clsConsentRequestParametersBuilder, "setTagForUnderAgeOfConsent", boolean.class).invoke(result, underAgeOfConsent);
        return Refl.getMethod(clsConsentRequestParametersBuilder, "build").invoke(stepResult);
    }

    /**
     * Posts to the main looper and returns at once, so startConsentFlow and the shared state run
     * on the main thread. callback and callbackData pass unchanged to UMPListenerJNI, which hands
     * them back with the result.
     */
    private static void _startConsentFlowFromJNI(final Activity activity, final long callback, final long callbackData) {
        Logger.debug(_tag, "_startConsentFlowFromJNI: called");

        new Handler(Looper.getMainLooper()).post(() -> {
            Logger.debug(_tag, "_startConsentFlowFromJNI: main thread");

            instance().startConsentFlow(activity, new UMPListenerJNI(callback, callbackData));
        });
    }
}
