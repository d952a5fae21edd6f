/**
 * Stand-in for BlurDialogEngine of the BlurDialogFragment library (not served here with these
 * fields): only the two static offsets the app writes.
 */
package fr.tvbarthel.lib.blurdialogfragment;

public class BlurDialogEngine {

    /** Height of the action bar left out of the blurred area. */
    public static int actionBarHeight;

    /** Height of the ad banner left out of the blurred area. */
    public static int adBreakfastHeightOffset;
}
