package ai.solsavia.code;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import ai.solsavia.analyse.core.AnalyseManager;
import ai.solsavia.push.iam.InAppMessageManager;
import android.app.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowAlertDialog;

// Alone in its class: LifecycleManager follows only the first Application of the JVM.
@RunWith(RobolectricTestRunner.class)
public class PushPreviewTest {
    @Test
    public void previewOpensTheAppAndShowsOnlyWhenEnabled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PushHelperTest.addLauncher(app);
        AnalyseManager.getInstance();
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        String payload = "{type:2,url:'demo://x',iam_preview_id:p1}";
        PushHelper.Companion.getInstance().handleNotificationClick(act, 1, payload);
        assertEquals(PushHelperTest.Launcher.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        InAppMessageManager.getInstance().enabled = true;
        PushHelper.Companion.getInstance().handleNotificationClick(act, 1, payload);
        assertEquals("p1", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
