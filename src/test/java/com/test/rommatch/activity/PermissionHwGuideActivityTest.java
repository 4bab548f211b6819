/*
 * Robolectric tests of the permission guide screen. One checks that setup inflates the layout,
 * stops in onCreate on a setSpan IndexOutOfBoundsException, and that the close control still
 * finishes the activity. The other starts the guide animation by reflection on the inflated views
 * and checks that it keeps replaying without piling up listeners.
 */
package com.test.rommatch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.test.rommatch.R;
import com.test.rommatch.view.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.time.Duration;

import unnamed.AppInfo;

@RunWith(RobolectricTestRunner.class)
public class PermissionHwGuideActivityTest {

    @Test
    public void startInflatesLayoutThenStopsAtFirstTipSpan() {
        Application app = RuntimeEnvironment.getApplication();
        PermissionHwGuideActivity.start(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<PermissionHwGuideActivity> controller =
                Robolectric.buildActivity(PermissionHwGuideActivity.class, intent);
        try {
            // setup runs create, start and resume. The test expects it to throw from setSpan, so
            // reaching fail means onCreate got further.
            controller.setup();
            fail("blank hidden markers should stop onCreate at setSpan");
        } catch (IndexOutOfBoundsException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("setSpan"));
        }
        // AppInfo resolves the test application's own package, so both lookups must succeed here.
        assertEquals("Rom Match", AppInfo.getAppName(app, app.getPackageName()));
        assertNotNull(AppInfo.getAppIcon(app, app.getPackageName()));

        PermissionHwGuideActivity activity = controller.get();
        assertTrue(activity.findViewById(R.id.switch_btn_4) instanceof Switch);
        assertNotNull(activity.findViewById(R.id.guide_finger));
        ViewGroup root = (ViewGroup) activity.findViewById(R.id.tips_tv1).getParent();
        // The last child of the tips' parent acts as the close control.
        root.getChildAt(root.getChildCount() - 1).performClick();
        assertTrue(activity.isFinishing());
    }

    /** onCreate stops before it starts the guide animation, so the test starts it on the inflated views. */
    @Test
    public void guideLoopReplaysAfterItsLastStepWithOneListenerPerStep() throws Exception {
        // Built without an intent; the same setSpan failure is expected, which leaves the views
        // inflated.
        ActivityController<PermissionHwGuideActivity> controller = Robolectric.buildActivity(PermissionHwGuideActivity.class);
        assertThrows(IndexOutOfBoundsException.class, controller::setup);
        PermissionHwGuideActivity activity = controller.get();
        activity.guideFinger = activity.findViewById(R.id.guide_finger);
        activity.switchBtn1 = activity.findViewById(R.id.switch_btn_1);
        activity.switchBtn2 = activity.findViewById(R.id.switch_btn_2);
        activity.switchBtn3 = activity.findViewById(R.id.switch_btn_3);
        activity.switchBtn4 = activity.findViewById(R.id.switch_btn_4);
        // startGuideAnimation is private, so it is reached by reflection with access switched on.
        Method start = PermissionHwGuideActivity.class.getDeclaredMethod("startGuideAnimation");
        start.setAccessible(true);
        start.invoke(activity);

        int replays = 0;
        // 160 steps of 100 ms cover 16 s of main-looper time. A replay is counted whenever the
        // finger goes from GONE to VISIBLE across one step.
        for (int step = 0; step < 160; step++) {
            boolean hidden = activity.guideFinger.getVisibility() == View.GONE;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (hidden && activity.guideFinger.getVisibility() == View.VISIBLE) replays++;
        }
        // At least two replays show that the loop restarts after its last step, not just once.
        assertTrue(replays >= 2);
        // The animator set's first listener is the guide listener. Exactly one listener on its
        // first and fifth move animators shows that replays add none.
        GuideAnimationListener guide = (GuideAnimationListener) activity.animatorSet.getListeners().get(0);
        assertEquals(1, guide.moveOneAnimator.getListeners().size());
        assertEquals(1, guide.moveFiveAnimator.getListeners().size());
    }
}
