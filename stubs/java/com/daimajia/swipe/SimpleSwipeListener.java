/**
 * Stand-in for AndroidSwipeLayout's SimpleSwipeListener (not served here): a SwipeListener that
 * does nothing, for subclasses to override what they need.
 */
package com.daimajia.swipe;

public class SimpleSwipeListener implements SwipeLayout.SwipeListener {

    @Override
    public void onOpen(SwipeLayout layout) {
    }
}
