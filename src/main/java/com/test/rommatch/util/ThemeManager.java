/*
 * A process-wide singleton that hands out one fixed hex color string, the same value as Switch's
 * default on-track color.
 */
package com.test.rommatch.util;

public class ThemeManager {

    private static final ThemeManager INSTANCE = new ThemeManager();

    public static ThemeManager getInstance() {
        return INSTANCE;
    }

    public String getThemeColor() {
        return "#FF7A00";
    }
}
