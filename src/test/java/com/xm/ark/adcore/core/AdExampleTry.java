/*
 * Loads the position "splash" through AdWorker on a set-up activity, lets 10 s of main-looper time
 * pass, then shows it and prints the listener callbacks along with the requested and shown source
 * lists.
 */
package com.xm.ark.adcore.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.xm.ark.adcore.core.bean.ErrorInfo;
import com.xm.ark.standin.StandInAdLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The README's example: loads the position "splash" that the config server stand-in serves, shows it, prints the source. */
@RunWith(RobolectricTestRunner.class)
public class AdExampleTry {

    @Test
    public void loadAndShow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdWorker worker = new AdWorker(activity, "splash", new AdWorkerParams(), new IAdListener2() {
            @Override
            public void onAdLoaded() {
                System.out.println("onAdLoaded");
            }

            @Override
            public void onAdFailed(String msg) {
                System.out.println("onAdFailed " + msg);
            }

            @Override
            public void onAdShowFailed(ErrorInfo errorInfo) {
                System.out.println("onAdShowFailed " + errorInfo);
            }
        });
        worker.load();
        // Posted main-looper work runs only as Robolectric advances its clock, and 10 s gives the
        // load time to finish or fail before show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        worker.show(activity);
        System.out.println("requested: " + StandInAdLoader.REQUESTED + ", shown: " + StandInAdLoader.SHOWN);
    }
}
