package com.apptentive.android.sdk;

import android.app.Application;

/*
 * Stand-in for the Apptentive SDK (not served by the registries here): it keeps the registration.
 */
public class Apptentive {
    /** Stand-in only: the registration. */
    public static Application registeredApplication;
    public static String registeredKey;

    public static void register(Application application, String apptentiveKey) {
        registeredApplication = application;
        registeredKey = apptentiveKey;
    }
}
