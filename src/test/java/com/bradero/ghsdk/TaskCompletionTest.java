/*
 * Tests the reflective handler that adapts a Google Play services Task completion to
 * IOnCompleteListener. complete() wraps a listener that stores success, result and exception as a
 * three-element list. It then invokes the handler as a proxy would, with
 * OnCompleteListener.onComplete and one argument. A succeeded task gives true and its result, a
 * failed one false and its exception, and anything else false with a ReflException.
 */
package com.bradero.ghsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bradero.ghsdk.reflection.ReflException;
import com.bradero.ghsdk.reflection.tasks.IOnCompleteListener;
import com.bradero.ghsdk.reflection.tasks.OnCompleteListenerImpl;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class TaskCompletionTest extends SdkTestBase {
    private List<Object> _completion;

    private void complete(Object argument) throws Throwable {
        OnCompleteListenerImpl handler = new OnCompleteListenerImpl(new IOnCompleteListener() {
            @Override
            public <T> void onComplete(boolean success, T result, Exception exception) {
                _completion = Arrays.asList(success, result, exception);
            }
        });
        // The proxy argument is null because the handler is called directly rather than through a
        // generated proxy.
        handler.invoke(null, OnCompleteListener.class.getMethod("onComplete", Task.class), new Object[] {argument});
    }

    @Test
    public void successfulTaskGivesTrueAndResult() throws Throwable {
        complete(Tasks.forResult("value"));
        assertEquals(Arrays.asList(true, "value", null), _completion);
    }

    @Test
    public void failedTaskGivesFalseAndException() throws Throwable {
        Exception failure = new IllegalStateException("offline");
        complete(Tasks.forException(failure));
        assertEquals(Arrays.asList(false, null, failure), _completion);
    }

    @Test
    public void anythingButATaskIsAFailure() throws Throwable {
        // A string in place of a Task is reported as a failure and does not throw.
        complete("not a task");
        assertEquals(false, _completion.get(0));
        assertTrue(_completion.get(2) instanceof ReflException);
    }
}
