/*
 * Shows one full-screen instruction image. newInstance sets the drawable resource id,
 * onSaveInstanceState stores it, and onCreate reads it back, so a fragment the system rebuilds
 * still shows the same image.
 */
package com.welrelia.mauread.promoking.activities.instructions.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welrelia.mauread.promoking.R;

public final class InstructionsScreenFragment extends Fragment {

    private int mContent;

    private static final String KEY_CONTENT = "TestFragment:Content";

    public static InstructionsScreenFragment newInstance(int content) {
        InstructionsScreenFragment instructionsScreenFragment = new InstructionsScreenFragment();
        instructionsScreenFragment.mContent = content;
        return instructionsScreenFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The system rebuilds a fragment through its no-argument constructor, which leaves
        // mContent at 0. The saved id therefore has to replace it here, before onCreateView uses
        // it.
        if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
            mContent = savedInstanceState.getInt(KEY_CONTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ImageView image = (ImageView) inflater.inflate(R.layout.instructions_screen_full_image, null);
        image.setImageResource(mContent);
        return image;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_CONTENT, mContent);
    }
}
