/**
 * Stand-in for AndroidSwipeLayout's RecyclerSwipeAdapter (not served here): a RecyclerView
 * adapter whose rows hold a SwipeLayout; in Single mode opening one row closes the others.
 */
package com.daimajia.swipe.adapters;

import android.support.v7.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.util.Attributes;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public abstract class RecyclerSwipeAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private Attributes.Mode mode = Attributes.Mode.Single;

    /** The rows' swipe layouts met so far. */
    private final Set<SwipeLayout> swipeLayouts =
            Collections.newSetFromMap(new WeakHashMap<SwipeLayout, Boolean>());

    private final SwipeLayout.SwipeListener closeOthers = new SwipeLayout.SwipeListener() {
        @Override
        public void onOpen(SwipeLayout layout) {
            if (mode == Attributes.Mode.Single) {
                for (SwipeLayout other : swipeLayouts.toArray(new SwipeLayout[0])) {
                    if (other != layout) {
                        other.close();
                    }
                }
            }
        }
    };

    /** The id of the SwipeLayout in the row at the position. */
    public abstract int getSwipeLayoutResourceId(int position);

    public void setMode(Attributes.Mode mode) {
        this.mode = mode;
    }

    @Override
    public void onViewAttachedToWindow(VH holder) {
        super.onViewAttachedToWindow(holder);
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        SwipeLayout swipeLayout = (SwipeLayout) holder.itemView.findViewById(getSwipeLayoutResourceId(position));
        if (swipeLayout != null && swipeLayouts.add(swipeLayout)) {
            swipeLayout.addSwipeListener(closeOthers);
        }
    }
}
