/*
 * Builds each pager page with InstructionsScreenFragment.newInstance from a drawable in PAGES, so
 * the array alone fixes how many pages there are and their order.
 */
package com.welrelia.mauread.promoking.activities.instructions;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.welrelia.mauread.promoking.R;
import com.welrelia.mauread.promoking.activities.instructions.fragments.InstructionsScreenFragment;

/**
 * The pages of the instructions screen, one full-screen image each, in the order they are shown.
 */
public class InstructionsFragmentAdapter extends FragmentStatePagerAdapter {

    private static final int[] PAGES = new int[]{
            R.drawable.instructions_page_1,
            R.drawable.instructions_page_2,
            R.drawable.instructions_page_3
    };

    public InstructionsFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // The pager asks only for positions 0 to getCount() - 1, so the index stays in range;
        // position 2 gives the third drawable.
        return InstructionsScreenFragment.newInstance(PAGES[position]);
    }

    @Override
    public int getCount() {
        // A drawable added to PAGES becomes a new page with no other change.
        return PAGES.length;
    }
}
