/*
 * Scales dp by the system display density, so 16 dp at density 3 gives 48 px.
 */
package com.test.rommatch.util;

import android.content.res.Resources;

public class DensityUtil {

    public static float dp2px(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
