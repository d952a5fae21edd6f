/**
 * Stand-in for Google Play services maps' MapFragment (the served versions lack getMap(), and
 * Play services cannot run here): a fragment whose view is a plain area and whose map is a
 * GoogleMap stand-in that keeps markers and camera.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    /** Test hook: while true, getMap gives null, as when the map cannot be created. */
    public static boolean unavailable;

    public MapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        // A plain sea colour where the map would be drawn.
        view.setBackgroundColor(Color.rgb(0xAA, 0xD3, 0xDF));
        return view;
    }

    /** The fragment's map. */
    public GoogleMap getMap() {
        return unavailable ? null : map;
    }
}
