package com.xmiles.step_xmiles;

/**
 * The project's strings are hidden: every argument is blank. Both methods decode nothing and
 * hand back exactly what they are given.
 */
public class StringLookup {

    /**
     * Returns the argument unchanged, so null in gives null out.
     */
    public static String decode(String s) {
        return s;
    }

    public static String lookup(String s) {
        return s;
    }
}
