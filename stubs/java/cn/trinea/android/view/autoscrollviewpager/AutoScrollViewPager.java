/**
 * Stand-in for Trinea's AutoScrollViewPager (not served here): a ViewPager that, while auto
 * scroll runs, moves to the next page every interval, back to the first after the last.
 */
package cn.trinea.android.view.autoscrollviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class AutoScrollViewPager extends ViewPager {

    /** Milliseconds between pages until setInterval is called. */
    private static final long DEFAULT_INTERVAL = 1500;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable scrollOnce = new Runnable() {
        @Override
        public void run() {
            scrollOnce();
            handler.postDelayed(this, interval);
        }
    };

    private long interval = DEFAULT_INTERVAL;
    private boolean borderAnimation = true;
    private boolean autoScroll = false;

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Starts moving one page on every interval, the first move one interval from now. */
    public void startAutoScroll() {
        autoScroll = true;
        handler.removeCallbacks(scrollOnce);
        handler.postDelayed(scrollOnce, interval);
    }

    /** Milliseconds between pages; takes effect from the next move. */
    public void setInterval(long interval) {
        this.interval = interval;
    }

    /**
     * What a swipe past the first or last page does: 0 nothing, 1 go round, 2 hand the swipe to
     * the parent.
     */
    public void setSlideBorderMode(int slideBorderMode) {
        // Swipes are left to ViewPager here, which stops at the first and last page as mode 2
        // does when the parent does not take the swipe. Auto scroll goes round in every mode.
    }

    /** Whether the move from the last page back to the first is animated. */
    public void setBorderAnimation(boolean borderAnimation) {
        this.borderAnimation = borderAnimation;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoScroll) {
            handler.removeCallbacks(scrollOnce);
            handler.postDelayed(scrollOnce, interval);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // A pager out of the window stops moving, and takes up again when it comes back.
        handler.removeCallbacks(scrollOnce);
        super.onDetachedFromWindow();
    }

    private void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        if (adapter == null || adapter.getCount() <= 1) {
            return;
        }
        int next = getCurrentItem() + 1;
        if (next >= adapter.getCount()) {
            setCurrentItem(0, borderAnimation);
        } else {
            setCurrentItem(next, true);
        }
    }
}
