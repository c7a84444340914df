/*
 * Holds global settings computed once in the static block, plus an int magnitude helper.
 */
package com.drarolix.AwBG;

public final class Config {
    public static boolean alwaysTrue;
    public static final int minSize;
    public static final int maxSize;
    public static boolean timedSearch;
    public static boolean vibrateOn;

    public static final int abs(final int n) {
        return (n > 0) ? n : (-n);
    }

    static {
        int min = 3;
        // The comparison always holds, so alwaysTrue becomes true, minSize becomes 4 and maxSize
        // becomes 9.
        if ("true".equals("true")) {
            Config.alwaysTrue = true;
            ++min;
        }
        else {
            Config.alwaysTrue = false;
        }
        minSize = min;
        int max = 8;
        if (Config.alwaysTrue) {
            max = 9;
        }
        maxSize = max;
        Config.timedSearch = true;
        Config.vibrateOn = true;
    }
}
