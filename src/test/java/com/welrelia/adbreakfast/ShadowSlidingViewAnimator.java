package com.welrelia.adbreakfast;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Stand-in for the device's ViewFlipper behaviour: Robolectric's own shadow swaps children without
 * their animations, so the in-animation's listener never hears an ad slide in. This shadow lets the
 * real ViewAnimator code run, and each child slides in with its animation as on a device.
 */
@Implements(ViewAnimator.class)
public class ShadowSlidingViewAnimator extends ShadowViewGroup {
}
