/**
 * Stand-in for AndroidSwipeLayout's Attributes (not served here): the swipe adapters' mode.
 */
package com.daimajia.swipe.util;

public class Attributes {

    /** How many rows of a swipe adapter may be open at once. */
    public enum Mode {
        /** One: opening a row closes the others. */
        Single
    }
}
