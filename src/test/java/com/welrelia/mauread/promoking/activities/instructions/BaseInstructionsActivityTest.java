/*
 * Checks the instruction pager screens without Host.start. open builds an activity with the
 * hasMessage extra, shown reads whether a view is visible, and nextScreen reads the class of the
 * next activity the app started. The one test walks the three pages of
 * InstructionsFirstTimeActivity with Next, then uses Done to reach the store, and checks where
 * Skip leads for the other variants and extras.
 */
package com.welrelia.mauread.promoking.activities.instructions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.welrelia.mauread.promoking.R;
import com.welrelia.mauread.promoking.activities.Setting.Instruction.InstructionsActivity;
import com.welrelia.mauread.promoking.activities.Setting.Instruction.InstructionsFirstTimeActivity;
import com.welrelia.mauread.promoking.activities.Setting.SettingsMainActivity;
import com.welrelia.mauread.promoking.activities.StartMessageActivity;
import com.welrelia.mauread.promoking.activities.Store.StoreFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.host.Host;

/** The instructions pages: paging with next, then done or skip to the screen each variant names. */
@RunWith(RobolectricTestRunner.class)
public class BaseInstructionsActivityTest {

    private static Activity open(Class<? extends Activity> type, boolean hasMessage) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("hasMessage", hasMessage);
        // setup() takes the activity through create, start and resume, so its views are attached
        // and clickable when it is returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String nextScreen() {
        // getNextStartedActivity takes the intent off the recorded queue, so each call reads the
        // next launch in order. With none left it returns null, and this line throws.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void pagesLeadToTheScreenEachVariantNames() {
        Activity first = open(InstructionsFirstTimeActivity.class, false);
        ViewPager pager = (ViewPager) first.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        // On the first page the navigation bar with Next and Skip is shown, and Done is not.
        assertTrue(shown(first, R.id.layoutInstructionsNavigation) && !shown(first, R.id.btnInstructionsDone));

        first.findViewById(R.id.btnInstructionsNext).performClick();
        // Host.run(300) follows each Next tap before the pager position is read.
        Host.run(300);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(shown(first, R.id.layoutInstructionsNavigation));
        first.findViewById(R.id.btnInstructionsNext).performClick();
        Host.run(300);
        assertEquals(2, pager.getCurrentItem());
        // On the last page, item 2 of 3, the navigation bar gives way to Done.
        assertTrue(!shown(first, R.id.layoutInstructionsNavigation) && shown(first, R.id.btnInstructionsDone));

        first.findViewById(R.id.btnInstructionsDone).performClick();
        assertEquals(StoreFragmentActivity.class.getName(), nextScreen());
        assertTrue(first.isFinishing());

        // With hasMessage true, Skip in the first-time variant leads to StartMessageActivity. In
        // InstructionsActivity with false, it leads back to the settings screen.
        open(InstructionsFirstTimeActivity.class, true).findViewById(R.id.btnInstructionsSkip).performClick();
        assertEquals(StartMessageActivity.class.getName(), nextScreen());
        open(InstructionsActivity.class, false).findViewById(R.id.btnInstructionsSkip).performClick();
        assertEquals(SettingsMainActivity.class.getName(), nextScreen());
    }
}
