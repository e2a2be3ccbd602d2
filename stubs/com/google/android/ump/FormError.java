package com.google.android.ump;

/*
 * Stand-in for Google's User Messaging Platform (Google's Maven is not reached here), looked
 * up by reflection: only what UMP asks for, in the real names.
 */
public class FormError {
    private final int _errorCode;
    private final String _message;

    public FormError(int errorCode, String message) {
        _errorCode = errorCode;
        _message = message;
    }

    public int getErrorCode() {
        return _errorCode;
    }

    public String getMessage() {
        return _message;
    }
}
