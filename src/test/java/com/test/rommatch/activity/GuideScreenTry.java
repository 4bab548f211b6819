/*
 * Starts the permission guide screen under Robolectric the way the app does, then prints whether
 * setup completed or, when it throws, what the inflated layout holds and whether the close control
 * finishes the screen.
 */
package com.test.rommatch.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import com.test.rommatch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.AppInfo;

/** Opens the permission guide screen as the app does and prints what it shows or where it stops. */
@RunWith(RobolectricTestRunner.class)
public class GuideScreenTry {

    @Test
    public void open() {
        Application app = RuntimeEnvironment.getApplication();
        PermissionHwGuideActivity.start(app);
        // Under Robolectric the launch is only recorded, and the shadow hands back that intent so
        // the activity is built from exactly what the app sends.
        Intent intent = shadowOf(app).getNextStartedActivity();
        System.out.println("started: " + intent.getComponent().getClassName());
        ActivityController<PermissionHwGuideActivity> controller =
                Robolectric.buildActivity(PermissionHwGuideActivity.class, intent);
        try {
            controller.setup();
            System.out.println("screen is up");
        } catch (RuntimeException e) {
            PermissionHwGuideActivity activity = controller.get();
            // The first tip's parent serves as the screen's root container.
            ViewGroup root = (ViewGroup) activity.findViewById(R.id.tips_tv1).getParent();
            Drawable icon = AppInfo.getAppIcon(app, app.getPackageName());
            System.out.println("layout inflated (" + root.getChildCount() + " views); app name: "
                    + AppInfo.getAppName(app, app.getPackageName()) + "; app icon: "
                    + icon.getIntrinsicWidth() + "x" + icon.getIntrinsicHeight()
                    + "; stopped at first tip: " + e);
            // The root's last child is clicked as the close control; finishing=true shows it
            // closed the screen.
            root.getChildAt(root.getChildCount() - 1).performClick();
            System.out.println("close clicked: finishing=" + activity.isFinishing());
        }
    }
}
