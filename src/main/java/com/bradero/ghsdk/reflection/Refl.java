package com.bradero.ghsdk.reflection;

import com.bradero.ghsdk.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reflection helpers for SDKs that are looked up by name at runtime. Each lookup or check that
 * fails throws ReflException.
 */
public class Refl {
    private static final String _tag = "refl";

    public static Class<?> getClass(String name) throws ReflException {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new ReflException("class not found: " + name);
        }
    }

    public static Method getMethod(Class<?> cls, String name, Class<?>... parameterTypes) throws ReflException {
        try {
            return cls.getMethod(name, parameterTypes);
        } catch (NoSuchMethodException e) {
            throw new ReflException("method not found: " + cls.getName() + "." + name);
        }
    }

    public static void checkIsInstance(Object object, Class<?> cls) throws ReflException {
        if (!cls.isInstance(object)) {
            throw new ReflException("not an instance of " + cls.getName() + ": " + object);
        }
    }

    /**
     * An InvocationTargetException is logged with its cause, the exception that the invoked
     * method threw.
     */
    public static void LogException(Exception exception) {
        String message = exception.toString();
        if (exception instanceof InvocationTargetException) {
            message += ", cause: " + exception.getCause();
        }
        Logger.error(_tag, message);
    }

    /**
     * Answers the Object methods of a dynamic proxy: equals is identity, hashCode and toString
     * follow from it.
     */
    public static Object invokeObjectMethod(Object proxy, Method method, Object[] args) throws ReflException {
        switch (method.getName()) {
            case "equals":
                return proxy == args[0];
            case "hashCode":
                return System.identityHashCode(proxy);
            case "toString":
                return proxy.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(proxy));
        }

        throw new ReflException("unexpected method: " + method.getName());
    }
}
