/*
 * Sends a named event with no properties to the analytics SDK's shared instance.
 */
package com.test.rommatch.util;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

public class EventTracker {

    public static void track(String event) {
        SensorsDataAPI.sharedInstance().track(event);
    }
}
