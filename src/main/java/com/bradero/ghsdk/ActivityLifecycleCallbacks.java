/*
 * Tracks one activity as the main activity, namely the first one created while none is stored in
 * Util, and forwards its pause, resume and destroy events to the native lifecycle methods of
 * BradeRoSdkLib. Events from other activities, and the start, stop and save callbacks, are only
 * logged. A pause flag links pause to resume, so native resume fires only after a matching native
 * pause.
 */
package com.bradero.ghsdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

public class ActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        Log.d(_tag, _prefix + "onActivityCreated: called");
        // Only the first activity created while no main activity is stored gets recorded; later
        // activities leave it unchanged.
        if (Util.getMainActivity() == null) {
            Util.setMainActivity(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Log.d(_tag, _prefix + "onActivityStarted: called");
    }

    @Override
    public void onActivityResumed(Activity activity) {
          Log.d(_tag, _prefix + "onActivityResumed: called");
          if (activity == Util.getMainActivity()) {
            // The flag stays false until the main activity pauses, so the resume that follows its
            // creation does not reach native code; only a resume after a pause does.
            if (_isPaused) {
                _isPaused = false;
                BradeRoSdkLib.AppLifecycleResume();
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Log.d(_tag, _prefix + "onActivityPaused: called");
        if (activity == Util.getMainActivity()) {
            _isPaused = true;
            BradeRoSdkLib.AppLifecyclePause();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Log.d(_tag, _prefix + "onActivityStopped: called");
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        Log.d(_tag, _prefix + "onActivitySaveInstanceState: called");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.d(_tag, _prefix + "onActivityDestroyed: called");
        // Destroying any other activity has no native effect.
        if (activity == Util.getMainActivity()) {
            BradeRoSdkLib.AppLifecycleStop();
        }
    }

    /**
     * Per-instance state, set only by pauses and resumes of the main activity.
     */
    private boolean _isPaused = false;

    private static final String _prefix = "[activity-lifecycle-callbacks] ";

    private static final String _tag = "GHSDK";

}
