/*
 * Shared base for the ad loading tests. Each test publishes a position's layer JSON, builds an
 * AdWorker whose listener records loaded, failed and showFailed into events, then advances the
 * main looper and shows on a fresh activity. The loader's static REQUESTED, SHOWN and NOTICES
 * lists are cleared before each test, so assertions see only that test's calls.
 */
package com.xm.ark.adcore.ad.loader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.xm.ark.adcore.core.AdWorker;
import com.xm.ark.adcore.core.AdWorkerParams;
import com.xm.ark.adcore.core.IAdListener2;
import com.xm.ark.adcore.core.bean.ErrorInfo;
import com.xm.ark.standin.ConfigServer;
import com.xm.ark.standin.StandInAdLoader;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Loads positions that the config server stand-in serves, through AdWorker as the app does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AdLoadingTestBase {
    protected final List<String> events = new ArrayList<>();
    /**
     * Each callback appends one word, so tests compare the exact sequence, for instance [failed,
     * showFailed].
     */
    private final IAdListener2 listener = new IAdListener2() {
        @Override
        public void onAdLoaded() {
            events.add("loaded");
        }

        @Override
        public void onAdFailed(String msg) {
            events.add("failed");
        }

        @Override
        public void onAdShowFailed(ErrorInfo errorInfo) {
            events.add("showFailed");
        }
    };

    @Before
    public void clearRecords() {
        StandInAdLoader.REQUESTED.clear();
        StandInAdLoader.SHOWN.clear();
        StandInAdLoader.NOTICES.clear();
    }

    /** Publishes the position's data (lenient JSON) and loads a new worker for it. */
    protected AdWorker load(String positionId, String json) {
        ConfigServer.publish(positionId, json);
        // Events are cleared on every load, so a second worker in one test is judged on its own
        // callbacks alone; the loader lists are not cleared here.
        events.clear();
        AdWorker worker = new AdWorker(RuntimeEnvironment.getApplication(), positionId, new AdWorkerParams(), listener);
        worker.load();
        return worker;
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static void show(AdWorker worker) {
        worker.show(Robolectric.buildActivity(Activity.class).get());
    }
}
