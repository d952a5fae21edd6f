/*
 * Shows a paged set of instruction fragments with an underline indicator and Next, Skip and Done
 * controls, then hands off to an activity chosen by the subclass. The boolean intent extra
 * "hasMessage" picks getMessageActivity when true and getNextActivity otherwise. Only on the last
 * page does the Done button replace the Next/Skip bar. Skip, Done and the back key all start the
 * chosen activity as a new task and finish this one, differing only in transition animation.
 */
package com.welrelia.mauread.promoking.activities.instructions;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.UnderlinePageIndicator;
import com.welrelia.mauread.promoking.R;
import com.welrelia.mauread.promoking.controller.BaseUtils;

public abstract class BaseInstructionsActivity extends FragmentActivity {

    private InstructionsFragmentAdapter mAdapter;
    private ViewPager mPager;
    private PageIndicator mIndicator;
    private View layoutInstructionsNavigation;
    private View btnInstructionsNext;
    private View btnInstructionsSkip;
    private View btnInstructionsDone;
    /**
     * Read once in onCreate; false when the intent carries no "hasMessage" extra.
     */
    private boolean hasMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instructions);

        BaseUtils.setStatusBarColor(this);

        hasMessage = getIntent().getBooleanExtra("hasMessage", false);
        Log.i("mauread", "hasMessage after: " + hasMessage);

        layoutInstructionsNavigation = findViewById(R.id.layoutInstructionsNavigation);
        btnInstructionsNext = findViewById(R.id.btnInstructionsNext);
        btnInstructionsSkip = findViewById(R.id.btnInstructionsSkip);
        btnInstructionsDone = findViewById(R.id.btnInstructionsDone);

        mAdapter = new InstructionsFragmentAdapter(getSupportFragmentManager());

        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);

        UnderlinePageIndicator indicator = (UnderlinePageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(mPager);
        indicator.setFades(false);
        mIndicator = indicator;

        // The indicator is attached to the pager, so page changes arrive through the indicator's
        // listener rather than one set on the pager.
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // With four pages, position 3 shows Done and hides the bar, while positions 0 to 2
                // show the bar; the first page shown keeps the layout's own visibility until a
                // page is selected.
                if (position == mAdapter.getCount() - 1) {
                    btnInstructionsDone.setVisibility(View.VISIBLE);
                    layoutInstructionsNavigation.setVisibility(View.GONE);
                } else {
                    btnInstructionsDone.setVisibility(View.GONE);
                    layoutInstructionsNavigation.setVisibility(View.VISIBLE);
                }


            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        btnInstructionsNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moves through the indicator so the pager and underline stay in step; on the last
                // page Next is hidden with its bar.
                mIndicator.setCurrentItem(mPager.getCurrentItem() + 1);
            }
        });

        btnInstructionsSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToNextActivity();
            }
        });

        btnInstructionsDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToNextActivity();
            }
        });

    }

    /**
     * Back never returns to an earlier page; it leaves for the same target as Skip, with the
     * reversed animation.
     */
    @Override
    public void onBackPressed() {
        moveToNextActivityBack();
    }

    protected void moveToNextActivity() {
        Intent intent;
        if (hasMessage) {
            intent = new Intent(this, getMessageActivity());
        } else {
            intent = new Intent(this, getNextActivity());
        }
        // The target is started as a new task and this activity finishes, so it is not left on the
        // back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        finish();

    }

    protected void moveToNextActivityBack() {
        Intent intent;
        if (hasMessage) {
            intent = new Intent(this, getMessageActivity());
        } else {
            intent = new Intent(this, getNextActivity());
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        finish();

    }

    protected abstract Class<?> getNextActivity();

    protected abstract Class<?> getMessageActivity();

}
