/*
 * Robolectric tests of TraceApiHelper. The first checks that its factories build a RemoteUserInfo,
 * a TouchDelegateInfo and a media custom view style from their arguments. The second checks that
 * setContentMimeTypes stores the given array itself on the EditorInfo.
 */
package androidx.tracing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.graphics.Region;
import android.media.session.MediaSessionManager;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.EditorInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class TraceApiHelperTest {
    @Test
    public void helpersBuildPlatformTypesFromArguments() {
        // The package, pid 12 and uid 34 must come back unchanged from the getters.
        MediaSessionManager.RemoteUserInfo user = TraceApiHelper.newRemoteUserInfo("com.example", 12, 34);
        assertEquals("com.example", user.getPackageName());
        assertEquals(12, user.getPid());
        assertEquals(34, user.getUid());
        Region region = new Region(0, 0, 10, 10);
        AccessibilityNodeInfo.TouchDelegateInfo touch = TraceApiHelper.newTouchDelegateInfo(
                Collections.singletonMap(region, new View(RuntimeEnvironment.getApplication())));
        // A one-entry map must give exactly one region, and it must be the same Region object.
        assertEquals(1, touch.getRegionCount());
        assertSame(region, touch.getRegionAt(0));
        assertNotNull(TraceApiHelper.newDecoratedMediaCustomViewStyle());
    }

    @Test
    public void setContentMimeTypesStoresTheCallersArray() {
        EditorInfo editor = new EditorInfo();
        String[] types = {"image/png"};
        TraceApiHelper.setContentMimeTypes(editor, types);
        // assertSame checks identity, so storing a copy would fail this test.
        assertSame(types, editor.contentMimeTypes);
    }
}
