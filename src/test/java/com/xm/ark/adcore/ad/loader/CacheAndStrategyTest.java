/*
 * Tests of the ad cache pool, shared pool keys and auto strategy ecpm ranges, run in name order.
 * Each cache case first shows the 150 bid through firstWorkerShowsD, then loads another worker for
 * the same or another position and checks which source that worker shows.
 */
package com.xm.ark.adcore.ad.loader;

import static com.xm.ark.standin.StandInAdLoader.REQUESTED;
import static com.xm.ark.standin.StandInAdLoader.SHOWN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.xm.ark.adcore.ad.loader.cache.AdCachePool;
import com.xm.ark.adcore.ad.loader.manager.AutoStrategyMatcher;
import com.xm.ark.adcore.ad.loader.manager.CacheBindManager;
import com.xm.ark.adcore.core.AdWorker;
import com.xm.ark.standin.ConfigServer;

import org.json.JSONException;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import java.util.List;

/** The strategy, once delivered, stays: the cases without it run first. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CacheAndStrategyTest extends AdLoadingTestBase {

    /** Worker 1 for the position bids D (150) and E (120) and shows D; E stays cached. */
    private void firstWorkerShowsD(String position, String settings) {
        // The settings are spliced in right after the opening brace, so a non-empty value must end
        // with a comma, as "sharedCacheKey:'k'," does.
        AdWorker first = load(position, "{" + settings + "layers:[{type:'bidding',enableBidding:true,sources:[{id:'"
                + position + "D',bid:150,inventory:1,delay:50},{id:'" + position + "E',bid:120,inventory:1,delay:100}]}]}");
        idle(3000);
        show(first);
    }

    @Test
    public void a_nextWorkerTakesTheCachedAdWhenItFillsNothing() {
        firstWorkerShowsD("cP", "");
        // cF has no inventory, so the second worker fills nothing itself and is expected to show
        // the cached E.
        AdWorker second = load("cP", "{layers:[{sources:[{id:'cF',ecpm:100}]}]}");
        idle(5000);
        assertEquals(List.of("loaded"), events);
        show(second);
        assertEquals(List.of("cPD", "cPE"), SHOWN);
    }

    @Test
    public void b_ownFillPricedUnderTheCachedOneGoesIntoThePool() {
        firstWorkerShowsD("pP", "");
        AdWorker second = load("pP", "{layers:[{sources:[{id:'pF',ecpm:100,inventory:1}]}]}");
        idle(5000);
        show(second);
        assertEquals(List.of("pPD", "pPE"), SHOWN);
        // The second worker shows the cached E at 120, while its own fill, pF at 100 and priced
        // lower, is expected to wait in the pool.
        assertEquals("pF", AdCachePool.getInstance().peekLoader("", "pP", "").getPositionId());

        AdWorker third = load("pP", "{layers:[{sources:[{id:'pG',ecpm:300,inventory:1}]}]}");
        idle(5000);
        show(third);
        assertEquals(List.of("pPD", "pPE", "pG"), SHOWN);
        // pG at 300 is shown, so pF stays the pooled loader.
        assertEquals("pF", AdCachePool.getInstance().peekLoader("", "pP", "").getPositionId());
    }

    @Test
    public void c_sharedPoolServesOtherPositionsOnlyWhereEnabled() {
        firstWorkerShowsD("sP", "sharedCacheKey:'k',");
        load("sQ", "{sharedCacheKey:'k',layers:[{sources:[{id:'sF'}]}]}");
        idle(5000);
        // sQ shares key k but lacks sharedCache:true, so the pooled E is not used and the load
        // fails.
        assertEquals(List.of("failed"), events);
        AdWorker enabled = load("sR", "{sharedCacheKey:'k',sharedCache:true,layers:[{sources:[{id:'sG'}]}]}");
        idle(5000);
        // With sharedCache true, sR takes sP's cached E even though its own source, sG, fills
        // nothing.
        assertEquals(List.of("loaded"), events);
        show(enabled);
        assertEquals(List.of("sPD", "sPE"), SHOWN);
    }

    @Test
    public void d_layerWaitsSixtySecondsForTheStrategyThenIsSkipped() {
        AdWorker worker = load("aP", "{layers:[{autoStrategy:true,strategyType:1,sources:[{id:'aA',ecpm:300,inventory:1}]},"
                + "{sources:[{id:'aB',ecpm:200,inventory:1}]}]}");
        // After 59 s the layer is still waiting and nothing has been requested; by 64 s it has
        // been skipped and aB is requested instead.
        idle(59_000);
        assertEquals(List.of(), REQUESTED);
        idle(5000);
        assertEquals(List.of("aB"), REQUESTED);
        assertEquals(List.of("loaded"), events);
        show(worker);
        assertEquals(List.of("aB"), SHOWN);
    }

    @Test
    public void e_onlySourcesInsideTheStrategyRangesAreRequested() throws JSONException {
        ConfigServer.deliverStrategy("{id:'s1',ranges:[{low:150,high:250}]}");
        AdWorker worker = load("eP", "{layers:[{autoStrategy:true,strategyType:1,sources:[{id:'eA',ecpm:300,inventory:1},"
                + "{id:'eB',ecpm:200,inventory:1},{id:'eC',ecpm:100,inventory:1}]}]}");
        idle(5000);
        // Only eB's ecpm of 200 lies inside the delivered range of 150 to 250; 300 and 100 fall
        // outside it.
        assertEquals(List.of("eB"), REQUESTED);
        show(worker);
        assertEquals(List.of("eB"), SHOWN);
    }

    @Test
    public void f_rangeHoldsItsLowEdgeNotItsHighEdge() {
        CacheBindManager.CacheBinding binding = CacheBindManager.bind("k", 0, "");
        // Uses the strategy delivered in case e: 150 matches at the low edge, while 250 and 149.9
        // both return null.
        assertSame(binding.strategy.getEcpmGapRanges().get(0), AutoStrategyMatcher.findGapRange(150, binding));
        assertNull(AutoStrategyMatcher.findGapRange(250, binding));
        assertNull(AutoStrategyMatcher.findGapRange(149.9, binding));
    }

    @Test
    public void g_biddingLayerBindsTheStrategyAroundItsTopBidBeforeTheWaterfallStarts() {
        load("gP", "{layers:[{type:'bidding',enableBidding:true,enableStratify:true,sources:[{id:'gD',bid:100,inventory:1,delay:50}]},"
                + "{autoStrategy:true,sources:[{id:'gA',ecpm:300,inventory:1},{id:'gB',ecpm:200,inventory:1}]}]}");
        idle(5000);
        // gD's bid of 100 is requested first, then only gA from the waterfall layer.
        assertEquals(List.of("gD", "gA"), REQUESTED);
    }
}
