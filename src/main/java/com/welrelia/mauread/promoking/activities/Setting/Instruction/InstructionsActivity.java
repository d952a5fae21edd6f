/*
 * Supplies BaseInstructionsActivity with the screens it asks for; both the next screen and the
 * message screen are SettingsMainActivity, so this flow leads back to settings.
 */
package com.welrelia.mauread.promoking.activities.Setting.Instruction;

import com.welrelia.mauread.promoking.activities.Setting.SettingsMainActivity;
import com.welrelia.mauread.promoking.activities.instructions.BaseInstructionsActivity;

public class InstructionsActivity extends BaseInstructionsActivity {

    @Override
    protected Class<?> getNextActivity() {
        return SettingsMainActivity.class;
    }

    @Override
    protected Class<?> getMessageActivity() {
        return SettingsMainActivity.class;
    }
}
