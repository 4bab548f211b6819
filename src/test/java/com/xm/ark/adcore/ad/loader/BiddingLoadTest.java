/*
 * Tests of bidding layers. Sources are given as JSON with bid, inventory and a delay in ms, and
 * the tests check which bid is shown, the win and loss notices, and how a floor price and an s2s
 * load delay end a load.
 */
package com.xm.ark.adcore.ad.loader;

import static com.xm.ark.standin.StandInAdLoader.NOTICES;
import static com.xm.ark.standin.StandInAdLoader.SHOWN;
import static org.junit.Assert.assertEquals;

import com.xm.ark.adcore.core.AdWorker;

import org.junit.Test;

import java.util.List;

public class BiddingLoadTest extends AdLoadingTestBase {

    @Test
    public void highestBidIsShownAndTheOthersLose() {
        AdWorker worker = load("bd1", "{layers:[{type:'bidding',sources:[{id:'bd1D',bid:150,inventory:1,delay:50},"
                + "{id:'bd1E',bid:120,inventory:1,delay:100}]}]}");
        idle(3000);
        assertEquals(List.of("loaded"), events);
        show(worker);
        assertEquals(List.of("bd1D"), SHOWN);
        // D at 150 outbids E at 120, so D is shown and notified of the win while E gets a loss
        // notice.
        assertEquals(List.of("bd1D win", "bd1E loss"), NOTICES);
    }

    @Test
    public void bidAboveTheWaterfallCandidateIsShown() {
        AdWorker worker = load("bd2", "{layers:[{type:'bidding',sources:[{id:'bd2D',bid:150,inventory:1,delay:100}]},"
                + "{sources:[{id:'bd2C',ecpm:100,inventory:1,delay:50}]}]}");
        idle(3000);
        assertEquals(List.of("loaded"), events);
        show(worker);
        // The bid of 150 beats the next layer's ecpm 100 candidate, so the bid source is shown
        // even though the other fills first, at 50 ms.
        assertEquals(List.of("bd2D"), SHOWN);
    }

    @Test
    public void floorPriceAboveEveryBidLosesThemAll() {
        AdWorker worker = load("bd3", "{floorPrice:200,layers:[{type:'bidding',sources:[{id:'bd3D',bid:150,inventory:1,delay:50},"
                + "{id:'bd3E',bid:120,inventory:1,delay:100}]}]}");
        idle(3000);
        // A floor of 200 lies above both bids, 150 and 120, so both get loss notices and the load
        // fails.
        assertEquals(List.of("bd3D loss", "bd3E loss"), NOTICES);
        assertEquals(List.of("failed"), events);
        show(worker);
        assertEquals(List.of(), SHOWN);
    }

    @Test
    public void s2sWinnerLoadsItsMaterialOrGivesUpAfterTheLoadDelay() {
        AdWorker worker = load("bd4", "{layers:[{type:'bidding',loadDelay:500,sources:[{id:'bd4S',s2s:true,bid:150,inventory:1}]}]}");
        idle(3000);
        assertEquals(List.of("loaded"), events);
        show(worker);
        assertEquals(List.of("bd4S"), SHOWN);

        load("bd5", "{layers:[{type:'bidding',loadDelay:500,sources:[{id:'bd5S',s2s:true,bid:150,delay:50}]}]}");
        // bd5S has no inventory, and its failure is expected at 550 ms, the source delay of 50
        // plus the loadDelay of 500, and not a millisecond before.
        idle(549);
        assertEquals(List.of(), events);
        idle(1);
        assertEquals(List.of("failed"), events);
    }
}
