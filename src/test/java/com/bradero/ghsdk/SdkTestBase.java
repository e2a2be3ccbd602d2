package com.bradero.ghsdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSdkLib.class)
public abstract class SdkTestBase {
    protected final List<String> calls = ShadowSdkLib.calls;

    @Before
    @After
    public void reset() {
        ShadowSdkLib.reset();
        Util.setMainActivity(null);
    }

    /** Calls the method of that name on target, or the static one of cls when target is null. */
    static Object call(Class<?> cls, Object target, String name, Object... args) throws Exception {
        for (Method method : cls.getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                return method.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    static void setStatic(Class<?> cls, String field, Object value) {
        ReflectionHelpers.setStaticField(cls, field, value);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs call on a thread of its own, as native threads do, while the main looper is idled. */
    static <T> T offMain(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        for (int i = 0; i < 500 && !task.isDone(); i++) {
            idle();
            Thread.sleep(10);
        }
        T result = task.get(1, TimeUnit.SECONDS);
        idle();
        return result;
    }
}
