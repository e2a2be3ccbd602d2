package com.facebook;

/*
 * Stand-in for the Facebook SDK (its artifacts do not resolve here): a sign-in stand-in with only
 * what org.bradero.util.Facebook calls, in the real names.
 */
public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
