package com.facebook;

/*
 * Stand-in for the Facebook SDK (its artifacts do not resolve here): a sign-in stand-in with only
 * what org.bradero.util.Facebook calls, in the real names.
 */
public final class AccessToken {
    private static AccessToken _current = null;

    private final String _userId;

    public AccessToken(String userId) {
        _userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return _current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        _current = accessToken;
    }

    public boolean isExpired() {
        return false;
    }

    public String getUserId() {
        return _userId;
    }
}
