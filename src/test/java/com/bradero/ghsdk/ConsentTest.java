/*
 * Tests the consent flow entry point and the listener that reports its outcome to native code.
 * Each test first clears the UMP singleton, starts flows through the static JNI method and idles
 * the main looper. It then checks the UMPOnConsentFlowFinished lines recorded by the shadow
 * library. The listener is driven directly by invoking its handler with the SDK's listener
 * interface methods, so each outcome code can be checked without a real consent service.
 */
package com.bradero.ghsdk;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.bradero.ghsdk.reflection.ump.UMP;
import com.bradero.ghsdk.reflection.ump.UMPListenerJNI;
import com.bradero.ghsdk.reflection.ump.UMPListenersImpl;
import com.google.android.ump.ConsentForm.OnConsentFormDismissedListener;
import com.google.android.ump.ConsentInformation.OnConsentInfoUpdateFailureListener;
import com.google.android.ump.ConsentInformation.OnConsentInfoUpdateSuccessListener;
import com.google.android.ump.FormError;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Method;
import java.util.List;

public class ConsentTest extends SdkTestBase {
    /**
     * The handler carries data 5 and callback 6, so every line it reports reads "5 6 code", while
     * flows started through start report the loop value and 2.
     */
    private final UMPListenersImpl _handler = new UMPListenersImpl(new UMPListenerJNI(5, 6));
    private Method _failure;
    private Method _dismissed;

    @Before
    public void setUp() throws Exception {
        // Without this reset a flow left running by an earlier test would make the first start
        // report code 0.
        setStatic(UMP.class, "_instance", null);
        _failure = OnConsentInfoUpdateFailureListener.class.getMethod("onConsentInfoUpdateFailure", FormError.class);
        _dismissed = OnConsentFormDismissedListener.class.getMethod("onConsentFormDismissed", FormError.class);
    }

    /**
     * The activity is only built, not set up, and every callback is started before the single
     * idle, so later starts overlap the first flow.
     */
    private static void start(long... callbacks) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        for (long callback : callbacks)
            call(UMP.class, null, "_startConsentFlowFromJNI", activity, callback, 2L);
        idle();
    }

    /**
     * Clearing first means the assertion requires exactly one report per invocation; the proxy
     * argument is null because the handler is called directly.
     */
    private void reports(int code, Method method, Object... args) throws Throwable {
        calls.clear();
        _handler.invoke(null, method, args);
        assertEquals(List.of("UMPOnConsentFlowFinished 5 6 " + code), calls);
    }

    @Test
    public void startDuringAFlowReportsUnknownAndAStartAfterItRunsAgain() throws Exception {
        // Start 3 comes while flow 1 is running, so it is reported at once with code 0, ahead of
        // flow 1's own code 1 that the idle delivers. Start 4 comes after that finish and runs to
        // code 1.
        start(1, 3);
        start(4);
        assertEquals(List.of("UMPOnConsentFlowFinished 3 2 0", "UMPOnConsentFlowFinished 1 2 1",
                "UMPOnConsentFlowFinished 4 2 1"), calls);
    }

    @Test
    public void code2IsNetworkErrorAndOtherCodesDialogError() throws Throwable {
        start(1);
        // FormError code 2 maps to 2, while codes 1 and 3 both map to 3, for either listener
        // method.
        reports(2, _failure, new FormError(2, "offline"));
        reports(3, _failure, new FormError(1, "internal"));
        reports(2, _dismissed, new FormError(2, "offline"));
        reports(3, _dismissed, new FormError(3, "timeout"));
    }

    @Test
    public void unexpectedArgumentsReportUnknown() throws Throwable {
        start(1);
        Method success = OnConsentInfoUpdateSuccessListener.class.getMethod("onConsentInfoUpdateSuccess");
        // A wrong argument count, a null argument array or an argument that is not a FormError
        // each yields code 0.
        reports(0, success, "extra");
        reports(0, _failure, (Object[]) null);
        reports(0, _dismissed, "not a form error");
    }
}
