package com.test.rommatch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import com.test.rommatch.R;
import com.test.rommatch.view.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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
            controller.setup();
            fail("blank hidden markers should stop onCreate at setSpan");
        } catch (IndexOutOfBoundsException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("setSpan"));
        }
        assertEquals("Rom Match", AppInfo.getAppName(app, app.getPackageName()));
        assertNotNull(AppInfo.getAppIcon(app, app.getPackageName()));

        PermissionHwGuideActivity activity = controller.get();
        assertTrue(activity.findViewById(R.id.switch_btn_4) instanceof Switch);
        assertNotNull(activity.findViewById(R.id.guide_finger));
        ViewGroup root = (ViewGroup) activity.findViewById(R.id.tips_tv1).getParent();
        root.getChildAt(root.getChildCount() - 1).performClick();
        assertTrue(activity.isFinishing());
    }
}
