/*
 * Supplies BaseInstructionsActivity with the screens for the first-run path: the next screen is
 * StoreFragmentActivity and the message screen is StartMessageActivity, instead of settings for
 * both.
 */
package com.welrelia.mauread.promoking.activities.Setting.Instruction;

import com.welrelia.mauread.promoking.activities.StartMessageActivity;
import com.welrelia.mauread.promoking.activities.Store.StoreFragmentActivity;
import com.welrelia.mauread.promoking.activities.instructions.BaseInstructionsActivity;

public class InstructionsFirstTimeActivity extends BaseInstructionsActivity {

    @Override
    protected Class<?> getNextActivity() {
        return StoreFragmentActivity.class;
    }

    @Override
    protected Class<?> getMessageActivity() {
        return StartMessageActivity.class;
    }
}
