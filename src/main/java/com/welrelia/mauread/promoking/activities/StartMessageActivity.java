/*
 * Shows the startup message stored in the settings row inside a WebView and goes on to the store
 * when the button is pressed. onCreate reads the row and wraps the message in an HTML page with a
 * font face. A touch listener changes the button colours while pressed, and a click listener opens
 * StoreFragmentActivity and finishes this screen.
 */
package com.welrelia.mauread.promoking.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.j256.ormlite.android.apptools.OrmLiteBaseActivity;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.welrelia.mauread.promoking.R;
import com.welrelia.mauread.promoking.activities.Store.StoreFragmentActivity;
import com.welrelia.mauread.promoking.controller.BaseUtils;
import com.welrelia.mauread.promoking.database.DatabaseHelper;
import com.welrelia.mauread.promoking.database.entities.UserSettings;

import java.util.List;

public class StartMessageActivity extends OrmLiteBaseActivity<DatabaseHelper> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_start_message);
            
        BaseUtils.setStatusBarColor(this);

        RuntimeExceptionDao<UserSettings, Integer> userSettingsDao = getHelper().getUserSettingsRuntimeDao();
        List<UserSettings> settingsList = userSettingsDao.queryForEq("userSettingsId", UserSettings.SETTINGS_ID);
        // Expects the settings row to exist; SplashActivity opens this screen only when its
        // message is non-empty.
        UserSettings settings = settingsList.get(0);

        WebView webMessage = (WebView) findViewById(R.id.webMessage);
        String head = "" +
                "<head>" +
                "<style> " +
                "@font-face {font-family: 'verdana';" +
                "src: url('file://" + getFilesDir().getAbsolutePath() + "/MuseoSans_300.otf');}" +
                "body {font-family: 'verdana'; }" +
                "</style>" +
                "</head>";
        // The message is inserted as raw HTML, so any markup it holds is rendered.
        webMessage.loadDataWithBaseURL(null, "<html>" + head + "<body style='width:90%; text-align:center'>" + settings.getMessage() + "</body> </html>", "text/html", "utf-8", null);

        final Button btnGoToMain = (Button) findViewById(R.id.btnGoToMain);
        // Changes only colours: the pressed look on ACTION_DOWN and a reset on ACTION_UP or
        // ACTION_CANCEL. Returning false lets the event go on to the click listener.
        btnGoToMain.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    btnGoToMain.setBackgroundColor(Color.parseColor("#D16374"));
                    btnGoToMain.setTextColor(Color.parseColor("#FFFFFF"));
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    btnGoToMain.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    btnGoToMain.setTextColor(Color.parseColor("#000000"));
                } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    btnGoToMain.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    btnGoToMain.setTextColor(Color.parseColor("#000000"));
                }

                return false;
            }
        });

        btnGoToMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveToMainActivitySimple();
            }
        });
    }

    /**
     * Finishing here keeps back from returning to the message screen.
     */
    protected void moveToMainActivitySimple() {
        Intent intent = new Intent(this, StoreFragmentActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        finish();
    }

}
