/*
 * Drives Firebase Remote Config entirely through reflection, looking up its classes, methods and
 * constant fields by name at run time and keeping them in fields of a lazily created singleton.
 * Callers may set a defaults map, then call initialize, which applies settings with a zero minimum
 * fetch interval and, once that task succeeds, applies the defaults; the listener hears
 * onInitialized when this chain ends or when any step fails. The getters, fetchAndActivate and
 * dumpConfig all depend on the _inited flag. Each asynchronous step wraps an IOnCompleteListener
 * in a dynamic Proxy of the Tasks OnCompleteListener interface, and the private static FromJNI
 * methods forward to the singleton.
 */
package com.bradero.ghsdk.reflection.firebase;

import android.app.Activity;

import com.bradero.ghsdk.Logger;
import com.bradero.ghsdk.reflection.Refl;
import com.bradero.ghsdk.reflection.ReflException;
import com.bradero.ghsdk.reflection.tasks.IOnCompleteListener;
import com.bradero.ghsdk.reflection.tasks.OnCompleteListenerImpl;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

public class RemoteConfig
{
    private static final String _tag = "remote-config";

    /**
     * Set true once initialize has attached its first completion listener, and reset to false when
     * any later step fails so that initialize can be retried; the getters, fetchAndActivate and
     * dumpConfig all check it first.
     */
    private boolean _inited = false;
    private Activity _activity = null;
    private IRemoteConfigListener _listener = null;
    /**
     * Passed to setDefaultsAsync in the second initialization step; it starts empty, so without a
     * setDefaultConfig call an empty map is applied.
     */
    private Map<String, Object> _defaultConfig = new HashMap<>();

    /**
     * Result of FirebaseRemoteConfig.getInstance(), the target of every instance-method invoke in
     * this class.
     */
    private Object _firebaseRemoteConfig = null;

    /**
     * Filled by _setupReflection at the start of initialize; until then the handles are null and
     * the source codes are zero.
     */
    private Class<?> _clsRemoteConfig;
    private Method _mGetValue;
    /**
     * Read from the public static int fields of FirebaseRemoteConfig and compared against
     * getSource() results to tell static, default and remote values apart.
     */
    private int _kVALUE_SOURCE_STATIC;
    private int _kVALUE_SOURCE_DEFAULT;
    private int _kVALUE_SOURCE_REMOTE;

    /**
     * Handles on FirebaseRemoteConfigValue, the type returned by getValue and held as the values
     * of getAll's map.
     */
    private Class<?> _intfRCValue;
    private Method _mAsLong;
    private Method _mAsDouble;
    private Method _mAsString;
    private Method _mAsBoolean;
    private Method _mGetSource;

    private static RemoteConfig _instance;

    /**
     * Creates the instance on first call and returns that same object afterwards, so every caller,
     * including the static forwarders, shares one state.
     */
    public static RemoteConfig instance()
    {
        if (_instance == null)
        {
            _instance = new RemoteConfig();
        }

        return _instance;
    }

    /**
     * Stores the caller's map itself rather than a copy, so changes made to it before the defaults
     * step runs are what gets applied. It is refused while _inited is true, but a failed
     * initialization clears the flag and new defaults are accepted again.
     */
    public boolean setDefaultConfig(Map<String, Object> config)
    {
        if (_inited)
        {
            Logger.error(_tag, "setDefaultConfig: must be called before 'initialize()'");

            return false;
        }

        _defaultConfig = config;

        return true;
    }

    /**
     * Runs the synchronous part of initialization (reflection setup, getInstance, building
     * settings and starting setConfigSettingsAsync) and leaves the rest to callbacks. Success
     * reaches the listener only from the defaults step, while any failure reports
     * onInitialized(false, ...). A repeat call while _inited is true reports to the listener
     * stored earlier, not to the one passed in.
     */
    public void initialize(Activity activity, IRemoteConfigListener listener)
    {
        if (_inited)
        {
            Logger.error(_tag, "initialize: already initialized");
            if (_listener != null)
                _listener.onInitialized(false, new Exception("already initialized"));

            return;
        }

        // Stored before any reflective call, so the catch block and every later callback report to
        // this listener and attach to this activity.
        _activity = activity;
        _listener = listener;

        try
        {
            _setupReflection();

            // obtain the FirebaseRemoteConfig singleton
            _firebaseRemoteConfig = Refl.getMethod(_clsRemoteConfig, "getInstance").invoke(null);
            Refl.checkIsInstance(_firebaseRemoteConfig, _clsRemoteConfig);

            // build settings with a minimum fetch interval of 0 seconds
            Class clsBuilder = Refl.getClass("com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings$Builder");

            Constructor<?> ctor;
            ctor = clsBuilder.getConstructor();

            Object builder;
            builder = ctor.newInstance();

            Method mSetMinimumFetchIntervalInSeconds;
            mSetMinimumFetchIntervalInSeconds = Refl.getMethod(clsBuilder, "setMinimumFetchIntervalInSeconds", long.class);

            Object builder2;
            // The setter returns a builder object, and build() is then called on that returned
            // object.
            builder2 = mSetMinimumFetchIntervalInSeconds.invoke(builder, 0L);

            Method mBuild;
            mBuild = Refl.getMethod(clsBuilder , "build");

            Object remoteConfigSettings;
            remoteConfigSettings = mBuild.invoke(builder2);

            // apply the settings asynchronously and continue initialization on completion
            Class clsFirebaseRemoteConfigSettings;
            clsFirebaseRemoteConfigSettings = Refl.getClass("com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings");

            Method mSetConfigSettingsAsync;
            mSetConfigSettingsAsync = Refl.getMethod(_clsRemoteConfig, "setConfigSettingsAsync", clsFirebaseRemoteConfigSettings);

            Object task;
            task = mSetConfigSettingsAsync.invoke(_firebaseRemoteConfig, remoteConfigSettings);

            Class clsTask;
            clsTask = Refl.getClass("com.google.android.gms.tasks.Task");

            Class clsOnCompleteListener;
            clsOnCompleteListener = Refl.getClass("com.google.android.gms.tasks.OnCompleteListener");

            Method mAddOnCompleteListener;
            mAddOnCompleteListener = Refl.getMethod(clsTask, "addOnCompleteListener", Activity.class, clsOnCompleteListener);

            // setup listener callback
            Object onCompleteListener;
            // OnCompleteListenerImpl serves as the proxy's InvocationHandler and passes the task
            // outcome to the anonymous IOnCompleteListener; fetchAndActivate and the defaults step
            // repeat the same pattern.
            onCompleteListener = Proxy.newProxyInstance(
                    clsOnCompleteListener.getClassLoader(),
                    new Class<?>[] { clsOnCompleteListener },
                    new OnCompleteListenerImpl(new IOnCompleteListener()
                    {
                        @Override
                        public <T> void onComplete(boolean success, T result, Exception exception)
                        {
                            // Logs the current values on every completion, whatever the outcome.
                            dumpConfig();
                            if (result != null)
                                Logger.debug(_tag, "initialize:onComplete: result type is " + result.getClass().getName());
                            else
                                Logger.debug(_tag, "initialize:onComplete: result is null (its type could be Void)");

                            if (success)
                            {
                                // The listener hears nothing yet; onInitialized(true, null) comes
                                // only after the defaults task also succeeds.
                                _initializeAfterInvokeSetConfigSettingsAsync();
                            }
                            else
                            {
                                // A failed step lets initialize() be called again.
                                _inited = false;
                                if (_listener != null)
                                    _listener.onInitialized(false, exception);
                            }
                        }
                    })
            );

            // The task's completion will be delivered through the proxy built above, with the
            // stored activity passed to addOnCompleteListener.
            mAddOnCompleteListener.invoke(task, _activity, onCompleteListener);

            // Reached only if every reflective call above succeeded. getters and
            // fetchAndActivate() may run from here on, even before the defaults have been applied,
            // until a later step fails.
            _inited = true;
        }
        catch (Exception ex)
        {
            // _inited is still false here, because the early return handles the true case, so the
            // caller may call initialize again.
            Logger.error(_tag, "initialize: exception caught");
            Refl.LogException(ex);

            if (_listener != null)
                _listener.onInitialized(false, ex);
        }
    }

    /**
     * Starts fetchAndActivate and reports its result through onFetchedAndActivated. The Tasks
     * classes and methods are looked up again on each call rather than kept in fields.
     */
    public void fetchAndActivate()
    {
        if (!_inited)
        {
            Logger.error(_tag, "fetchAndActivate: not initialized");
            if (_listener != null)
                _listener.onFetchedAndActivated(false, new Exception("not initialized"));

            return;
        }

        try
        {
            Method mFetchAndActivate;
            mFetchAndActivate = Refl.getMethod(_clsRemoteConfig, "fetchAndActivate");

            Object task;
            task = mFetchAndActivate.invoke(_firebaseRemoteConfig);

            Class clsTask;
            clsTask = Refl.getClass("com.google.android.gms.tasks.Task");

            Class clsOnCompleteListener;
            clsOnCompleteListener = Refl.getClass("com.google.android.gms.tasks.OnCompleteListener");

            Method mAddOnCompleteListener;
            mAddOnCompleteListener = Refl.getMethod(clsTask, "addOnCompleteListener", Activity.class, clsOnCompleteListener);

            // setup listener callback
            Object onCompleteListener;
            onCompleteListener = Proxy.newProxyInstance(
                    clsOnCompleteListener.getClassLoader(),
                    new Class<?>[] { clsOnCompleteListener },
                    new OnCompleteListenerImpl(new IOnCompleteListener()
                    {
                        @Override
                        public <T> void onComplete(boolean success, T result, Exception exception)
                        {
                            dumpConfig();
                            if (result != null)
                                Logger.debug(_tag, "fetchAndActivate:onComplete: result type is " + result.getClass().getName());
                            else
                                Logger.debug(_tag, "fetchAndActivate:onComplete: result is null (its type could be Void)");

                            if (success)
                            {
                                // The Boolean only says whether values changed. For example,
                                // Boolean.FALSE logs "updated = false" but still reports success,
                                // and a missing result is logged as an error yet is also reported
                                // as success.
                                if (result instanceof Boolean)
                                {
                                    Boolean updated = (Boolean)result;

                                    Logger.info(_tag, "fetchAndActivate:onComplete: updated = " + updated);
                                }
                                else
                                {
                                    Logger.error(_tag, "fetchAndActivate:onComplete: result is null or non-Boolean");
                                }

                                if (_listener != null)
                                    _listener.onFetchedAndActivated(true, null);
                            }
                            else
                            {
                                if (_listener != null)
                                    _listener.onFetchedAndActivated(false, exception);
                            }
                        }
                    }));

            mAddOnCompleteListener.invoke(task, _activity, onCompleteListener);
        }
        catch (Exception ex)
        {
            Logger.error(_tag, "fetchAndActivate: exception caught");
            Refl.LogException(ex);

            if (_listener != null)
                _listener.onFetchedAndActivated(false, ex);
        }
    }

    /**
     * Each typed getter boxes its default, and the boxed class picks the conversion;
     * getLongValue(k, 5) passes Long 5, so asLong is used and the Long result is unboxed on
     * return.
     */
    public long getLongValue(String key, long defaultValue)
    {
        return _getValue(key, Long.valueOf(defaultValue));
    }

    public double getDoubleValue(String key, double defaultValue)
    {
        return _getValue(key, Double.valueOf(defaultValue));
    }

    /**
     * A null default makes _getValue fail on defaultValue.getClass() inside its try block, so the
     * exception is logged and null is returned.
     */
    public String getStringValue(String key, String defaultValue)
    {
        return _getValue(key, defaultValue);
    }

    public boolean getBooleanValue(String key, boolean defaultValue)
    {
        return _getValue(key, Boolean.valueOf(defaultValue));
    }

    /**
     * Logs every key from getAll with its string value and source label. Any exception, such as a
     * source code _sourceToString does not know, ends the whole dump at that entry and is only
     * logged.
     */
    public void dumpConfig()
    {
        if (!_inited)
        {
            Logger.warn(_tag, "dumpConfig: must be called after 'initialize()'");

            return;
        }

        Logger.debug(_tag,
                "------------------------------------------------------------------------------------------");

        try
        {
            Object all;
            Method mGetAll;
            mGetAll = Refl.getMethod(_clsRemoteConfig, "getAll");
            all = mGetAll.invoke(_firebaseRemoteConfig);
            if (!(all instanceof Map))
            {
                Logger.warn(_tag, "dumpConfig: 'FirebaseRemoteConfig.getAll()' returned null or non-Map");
                return;
            }

            for (Object obj : ((Map<?, ?>)all).entrySet())
            {
                Map.Entry<?, ?> entry = (Map.Entry<?, ?>)obj;

                Object value = entry.getValue();
                Refl.checkIsInstance(value, _intfRCValue);

                // asString is used for every value regardless of how it was set, so numbers and
                // booleans are shown as their string form.
                String s = (String)_mAsString.invoke(value);

                int source;
                source = _getRCValueSource(value);

                Logger.debug(_tag,
                        String.format(
                                "key: '%s', value: '%s', source: '%s'",
                                entry.getKey(), s, _sourceToString(source)));
            }
        }
        catch (Exception ex)
        {
            Logger.error(_tag, "dumpConfig: exception caught");
            Refl.LogException(ex);
        }
    }

    /**
     * Throws on the first class, method or field it cannot resolve, and initialize catches it.
     * getInt(null) reads each constant as a static field, so no instance is needed.
     */
    private void _setupReflection() throws ReflException, NoSuchFieldException, IllegalAccessException
    {
        _clsRemoteConfig = Refl.getClass("com.google.firebase.remoteconfig.FirebaseRemoteConfig");

        _mGetValue = Refl.getMethod(_clsRemoteConfig, "getValue", String.class);

        _kVALUE_SOURCE_STATIC = _clsRemoteConfig.getField("VALUE_SOURCE_STATIC").getInt(null);
        _kVALUE_SOURCE_DEFAULT = _clsRemoteConfig.getField("VALUE_SOURCE_DEFAULT").getInt(null);
        _kVALUE_SOURCE_REMOTE = _clsRemoteConfig.getField("VALUE_SOURCE_REMOTE").getInt(null);

        _intfRCValue = Refl.getClass("com.google.firebase.remoteconfig.FirebaseRemoteConfigValue");
        _mAsLong = Refl.getMethod(_intfRCValue, "asLong");
        _mAsDouble = Refl.getMethod(_intfRCValue, "asDouble");
        _mAsString = Refl.getMethod(_intfRCValue, "asString");
        _mAsBoolean = Refl.getMethod(_intfRCValue, "asBoolean");
        _mGetSource = Refl.getMethod(_intfRCValue, "getSource");
    }

    /**
     * Second initialization step, run only from the settings task's success callback: it applies
     * _defaultConfig with setDefaultsAsync and reports the final onInitialized result, clearing
     * _inited when the task or a reflective call here fails.
     */
    private void _initializeAfterInvokeSetConfigSettingsAsync()
    {
        try
        {
            Method mSetDefaultsAsync;
            // apply the default config asynchronously
            mSetDefaultsAsync = Refl.getMethod(_clsRemoteConfig, "setDefaultsAsync", Map.class);

            Object task;
            task = mSetDefaultsAsync.invoke(_firebaseRemoteConfig, _defaultConfig);

            Class clsTask;
            clsTask = Refl.getClass("com.google.android.gms.tasks.Task");

            Class clsOnCompleteListener;
            clsOnCompleteListener = Refl.getClass("com.google.android.gms.tasks.OnCompleteListener");

            Method mAddOnCompleteListener;
            mAddOnCompleteListener = Refl.getMethod(clsTask, "addOnCompleteListener", Activity.class, clsOnCompleteListener);

            // setup listener callback
            Object onCompleteListener;
            onCompleteListener = Proxy.newProxyInstance(
                    clsOnCompleteListener.getClassLoader(),
                    new Class<?>[] { clsOnCompleteListener },
                    new OnCompleteListenerImpl(new IOnCompleteListener()
                    {
                        @Override
                        public <T> void onComplete(boolean success, T result, Exception exception)
                        {
                            dumpConfig();
                            if (result != null)
                                Logger.debug(_tag, "_initializeAfterInvokeSetConfigSettingsAsync:onComplete: result type is " + result.getClass().getName());
                            else
                                Logger.debug(_tag, "_initializeAfterInvokeSetConfigSettingsAsync:onComplete: result is null (its type could be Void)");

                            // The flag is cleared before the listener is told, so a listener that
                            // calls initialize again on failure is not refused as already
                            // initialized.
                            if (!success)
                                _inited = false;
                            if (_listener != null)
                            {
                                if (success)
                                    _listener.onInitialized(true, null);
                                else
                                    _listener.onInitialized(false, exception);
                            }
                        }
                    })
            );

            mAddOnCompleteListener.invoke(task, _activity, onCompleteListener);
        }
        catch (Exception ex)
        {
            Logger.error(_tag, "_initializeAfterInvokeSetConfigSettingsAsync: exception caught");
            Refl.LogException(ex);
            _inited = false;

            if (_listener != null)
                _listener.onInitialized(false, ex);
        }
    }

    /**
     * Returns the default when not initialized, when the key has the static source, when the
     * conversion result is not of the default's class, and on any exception. For example,
     * getBooleanValue("flag", true) on a key set only in the defaults gives the default source,
     * and asBoolean's Boolean is returned.
     */
    private <T> T _getValue(String key, T defaultValue)
    {
        if (!_inited)
        {
            Logger.warn(_tag, "_getValue: must be called after 'initialize()'");

            return defaultValue;
        }

        try
        {
            Object value = _mGetValue.invoke(_firebaseRemoteConfig, key);
            Refl.checkIsInstance(value, _intfRCValue);

            int source = _getRCValueSource(value);

            // The static source means neither the remote nor the default config has the key, so
            // the caller's default wins over the value Firebase would supply.
            if (source == _kVALUE_SOURCE_STATIC)
            {
                Logger.warn(_tag, String.format("_getValue: key '%s' not found neither in default nor in remote", key));

                return defaultValue;
            }

            Class<?> cls = defaultValue.getClass();

            Method m;
            m = _getAsMethod(cls);

            Object result = m.invoke(value);
            // This check is what makes the unchecked cast to T below hold: the result must be an
            // instance of the default's runtime class.
            if (!cls.isInstance(result))
            {
                Logger.error(_tag, String.format("_getValue: 'FirebaseRemoteConfigValue.%s()' returned null or non-%s", m.getName(), m.getReturnType().getSimpleName()));

                return defaultValue;
            }

            Logger.debug(_tag, String.format("_getValue: read key '%s' from '%s' source", key, _sourceToString(source)));

            return (T)result;
        }
        catch (Exception ex)
        {
            Logger.error(_tag, "_getValue: exception caught");
            Refl.LogException(ex);

            return defaultValue;
        }
    }

    /**
     * invoke returns getSource()'s int boxed as an Integer. Anything else throws ReflException,
     * which _getValue and dumpConfig both catch.
     */
    private int _getRCValueSource(Object value) throws ReflException, InvocationTargetException, IllegalAccessException
    {
        Object source = _mGetSource.invoke(value);

        if (!(source instanceof Integer))
        {
            Logger.error(_tag, "_getRCValueSource: 'FirebaseRemoteConfigValue.getSource()' returned null or non-Integer");

            throw new ReflException("'FirebaseRemoteConfigValue.getSource()' returned null or non-Integer");
        }

        return ((Integer)source).intValue();
    }

    /**
     * Only Long, Double, String and Boolean are supported, which matches exactly the boxed
     * defaults the four public getters pass; any other class throws.
     */
    private Method _getAsMethod(Class<?> clz) throws ReflException
    {
        Method result;

        if (clz.equals(Long.class))
        {
            result = _mAsLong;
        }
        else if (clz.equals(Double.class))
        {
            result = _mAsDouble;
        }
        else if (clz.equals(String.class))
        {
            result = _mAsString;
        }
        else if (clz.equals(Boolean.class))
        {
            result = _mAsBoolean;
        }
        else
        {
            throw new ReflException("unsupported type");
        }

        return result;
    }

    /**
     * Maps a source code to a log label. It throws when _inited is false, and for a code that
     * matches none of the three constants read in _setupReflection.
     */
    private String _sourceToString(int source) throws ReflException
    {
        String result;

        if (!_inited)
        {
            throw new ReflException("not initialized");
        }
        else if (source == _kVALUE_SOURCE_REMOTE)
        {
            result = "remote";
        }
        else if (source == _kVALUE_SOURCE_DEFAULT)
        {
            result = "default";
        }
        else if (source == _kVALUE_SOURCE_STATIC)
        {
            result = "static";
        }
        else
        {
            throw new ReflException("unknown source");
        }

        return result;
    }

    /**
     * Private static forwarders that take only primitives, Strings, a Map and an Activity, and
     * each acts on the shared singleton.
     */
    private static boolean _setDefaultConfigFromJNI(Map<String, Object> config)
    {
        return instance().setDefaultConfig(config);
    }

    private static void _initializeFromJNI(Activity activity, long callback, long callbackData)
    {
        // The two long values are wrapped in RemoteConfigListenerJNI, so both onInitialized and
        // onFetchedAndActivated are reported back through BradeRoSdkLib.
        instance().initialize(activity, new RemoteConfigListenerJNI(callback, callbackData));
    }

    private static void _fetchAndActivateFromJNI()
    {
        instance().fetchAndActivate();
    }

    private static long _getLongValueFromJNI(String key, long defaultValue)
    {
        return instance().getLongValue(key, defaultValue);
    }

    private static double _getDoubleValueFromJNI(String key, double defaultValue)
    {
        return instance().getDoubleValue(key, defaultValue);
    }

    private static String _getStringValueFromJNI(String key, String defaultValue)
    {
        return instance().getStringValue(key, defaultValue);
    }

    private static boolean _getBooleanValueFromJNI(String key, boolean defaultValue)
    {
        return instance().getBooleanValue(key, defaultValue);
    }
}
