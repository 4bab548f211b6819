/*
 * Tests of waterfall layers. Sources are given as JSON with ecpm, weight, inventory and a delay in
 * ms, and the tests check which source is shown, which are requested, and how layer timeouts and
 * an early show end a load.
 */
package com.xm.ark.adcore.ad.loader;

import static com.xm.ark.standin.StandInAdLoader.REQUESTED;
import static com.xm.ark.standin.StandInAdLoader.SHOWN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.xm.ark.adcore.core.AdWorker;

import org.junit.Test;

import java.util.List;

public class WaterfallLoadTest extends AdLoadingTestBase {

    @Test
    public void firstLayerShowsItsFillAndNextLayerIsNeverRequested() {
        AdWorker worker = load("wf1", "{layers:[{sources:[{id:'wf1A',ecpm:300,weight:1,delay:200},"
                + "{id:'wf1B',ecpm:200,weight:2,inventory:1,delay:50}]},{sources:[{id:'wf1C',inventory:1}]}]}");
        idle(5000);
        assertEquals(List.of("loaded"), events);
        show(worker);
        // wf1A has no inventory, so wf1B at ecpm 200 is the first layer's fill and the second
        // layer's wf1C is never requested.
        assertEquals(List.of("wf1B"), SHOWN);
        assertFalse(REQUESTED.contains("wf1C"));
    }

    @Test
    public void everySourceRefusingFailsTheLoad() {
        AdWorker worker = load("wf2", "{layers:[{sources:[{id:'wf2A'},{id:'wf2B'}]},{sources:[{id:'wf2C'}]}]}");
        idle(5000);
        // No source has inventory, so all three are requested in layer order and the load fails;
        // showing afterwards adds showFailed.
        assertEquals(List.of("wf2A", "wf2B", "wf2C"), REQUESTED);
        assertEquals(List.of("failed"), events);
        show(worker);
        assertEquals(List.of("failed", "showFailed"), events);
    }

    @Test
    public void atTheTimeoutTheFirstAvailableLoaderIsTaken() {
        AdWorker worker = load("wf3", "{layers:[{timeout:1000,sources:[{id:'wf3A',ecpm:300,weight:1,inventory:1,delay:4000},"
                + "{id:'wf3B',ecpm:200,weight:2,inventory:1,delay:50}]},{sources:[{id:'wf3C',inventory:1}]}]}");
        idle(999);
        assertEquals(List.of(), events);
        // The layer's 1000 ms timeout gives loaded at exactly 1000 and takes wf3B, which filled at
        // 50 ms, over wf3A, still pending until 4000.
        idle(1);
        assertEquals(List.of("loaded"), events);
        idle(5000);
        show(worker);
        assertEquals(List.of("loaded"), events);
        assertEquals(List.of("wf3B"), SHOWN);
    }

    @Test
    public void lastLayerTimeoutTakesAnEarlierLayersLateFillOnce() {
        AdWorker worker = load("wf5", "{layers:[{timeout:1000,sources:[{id:'wf5A',inventory:1,delay:1500}]},"
                + "{timeout:1000,sources:[{id:'wf5C',inventory:1,delay:5000}]}]}");
        idle(8000);
        // wf5A fills at 1500 ms, after its layer's 1000 ms timeout, and is expected as the single
        // loaded result and the shown source.
        assertEquals(List.of("loaded"), events);
        show(worker);
        assertEquals(List.of("wf5A"), SHOWN);
    }

    @Test
    public void showBeforeAnythingLoadedFails() {
        AdWorker worker = load("wf4", "{layers:[{sources:[{id:'wf4A',inventory:1}]}]}");
        show(worker);
        // Showing before any looper time has passed fails at once and shows nothing.
        assertEquals(List.of("showFailed"), events);
        assertEquals(List.of(), SHOWN);
    }
}
