/*
 * Checks the rules of a stratify group on loaders built from JSON, without running a load: how two
 * loaders compare, which loaded one is picked, how the chain links on add, insert and remove, when
 * a chain counts as valid and how a loop is cut, and that a group's next group must be of the same
 * class.
 */
package com.xm.ark.adcore.ad.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.xm.ark.adcore.core.AdWorker;
import com.xm.ark.standin.StandInAdLoader;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

public class StratifyGroupRulesTest extends AdLoadingTestBase {
    private final AdWorker worker = new AdWorker(RuntimeEnvironment.getApplication(), "rules", null, null);

    private StratifyGroupBuilder builder() {
        return new StratifyGroupBuilder(worker, null, null, null, "rules", "s", 0, 0, null, false);
    }

    private AdLoader loader(String json) throws JSONException {
        return new StandInAdLoader(worker, "s", new JSONObject(json), 0);
    }

    private static List<String> chain(AdLoaderStratifyGroup group) {
        List<String> ids = new ArrayList<>();
        for (AdLoader node = group.firstLoader; node != null; node = node.getNextLoader()) {
            ids.add(node.getPositionId());
        }
        return ids;
    }

    @Test
    public void loadersOrderByEcpmThenPriorityThenWeight() throws JSONException {
        AdLoaderStratifyGroup group = new WaterfallStratifyGroup(builder(), new JSONObject());
        AdLoader high = loader("{id:'high',ecpm:300}");
        AdLoader low = loader("{id:'low',ecpm:200}");
        AdLoader priority = loader("{id:'priority',ecpm:200,priority:1}");
        AdLoader weight = loader("{id:'weight',ecpm:200,priority:1,weight:5}");
        // Higher ecpm wins. At equal ecpm, priority 1 beats none, then weight 5 beats none. Null
        // ranks below low from either side.
        assertEquals(1, group.compareLoaders(high, low));
        assertEquals(-1, group.compareLoaders(low, priority));
        assertEquals(1, group.compareLoaders(weight, priority));
        assertEquals(-1, group.compareLoaders(null, low));
        assertEquals(1, group.compareLoaders(low, null));

        AdLoader unloaded = loader("{id:'unloaded',ecpm:900}");
        for (AdLoader loaded : List.of(high, low, priority, weight)) {
            loaded.loadSucceed = true;
        }
        // high is shown and unloaded never had loadSucceed set, so selectBest skips both and picks
        // weight as the best of the rest.
        high.show(null);
        assertSame(weight, group.selectBest(List.of(unloaded, high, low, priority, weight)));
        // Only the unloaded and the shown loader remain, so nothing is eligible and null comes
        // back.
        assertNull(group.selectBest(List.of(unloaded, high)));
    }

    @Test
    public void insertAndRemoveKeepTheChainLinked() throws JSONException {
        AdLoaderStratifyGroup group = new WaterfallStratifyGroup(builder(), new JSONObject());
        AdLoader a = loader("{id:'a'}");
        AdLoader b = loader("{id:'b'}");
        AdLoader c = loader("{id:'c'}");
        group.addLoader(a);
        group.addLoader(b);
        group.addLoader(c);
        // c is already last; insertLoader moves it to the head at index 0 rather than adding a
        // second copy.
        group.insertLoader(c);
        assertEquals(List.of("c", "a", "b"), chain(group));
        assertEquals(0, c.getIndex());
        group.removeLoader(a, false);
        assertEquals(List.of("c", "b"), chain(group));
        assertSame(c, b.getPreLoader());
        // Passing true also clears b's parent group, and a removed loader can be added again.
        group.removeLoader(b, true);
        assertEquals(List.of("c"), chain(group));
        assertNull(b.getParentAdLoaderStratifyGroup());
        group.addLoader(a);
        assertEquals(List.of("c", "a"), chain(group));
    }

    @Test
    public void chainIsValidOnceAllProcessedAndALoopIsCutAndReported() throws JSONException {
        AdLoaderStratifyGroup group = new WaterfallStratifyGroup(builder(), new JSONObject());
        AdLoader a = loader("{id:'a'}");
        AdLoader b = loader("{id:'b'}");
        group.addLoader(a);
        group.addLoader(b);
        // Adding a again links b back to a, which forms the loop a, b, a.
        group.addLoader(a);
        assertSame(a, b.getNextLoader());
        b.markParentHasProcess();
        // The chain stays invalid until every loader is marked processed. Once that happens, the
        // loop is cut at b and one warning is logged.
        assertFalse(group.isChainValid());
        a.markParentHasProcess();
        assertTrue(group.isChainValid());
        assertNull(b.getNextLoader());
        assertEquals(1, ShadowLog.getLogsForTag("LogReporter").size());
    }

    @Test
    public void nextGroupMustBeOfTheSameClass() {
        WaterfallStratifyGroup group = new WaterfallStratifyGroup(builder(), new JSONObject());
        WaterfallStratifyGroup next = new WaterfallStratifyGroup(builder(), new JSONObject());
        group.setNextGroup(next);
        assertSame(next, group.getNextGroup());
        // A bidding group cannot follow a waterfall group, so the setter throws
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class,
                () -> group.setNextGroup(new DefaultBiddingStratifyGroup(builder(), new JSONObject())));
    }
}
