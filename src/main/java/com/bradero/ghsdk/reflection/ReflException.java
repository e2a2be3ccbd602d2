package com.bradero.ghsdk.reflection;

/**
 * A failed reflective lookup or check.
 */
public class ReflException extends Exception {
    public ReflException(String message) {
        super(message);
    }
}
