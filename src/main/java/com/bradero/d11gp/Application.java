/*
 * Registers the Apptentive SDK with the application context when the app process starts.
 */
package com.bradero.d11gp;

import com.apptentive.android.sdk.Apptentive;

public class Application extends android.app.Application {

    @Override
    public void onCreate() {
        super.onCreate();

        Apptentive.register(this,"YOUR_APPTENTIVE_API_KEY");

    }
}
