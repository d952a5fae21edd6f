/*
 * Shows a splash screen that fades in, does startup server work, then fades out and opens either
 * the store or a start-message screen. onCreate first copies promo targets into static fields of
 * StoreFragment, taken from push-notification extras or from the launch URI's query, and then
 * starts the fade-in. When the fade-in ends, handleInitialServerRequests refreshes the session,
 * requests the about, terms and privacy texts, and then either forces an app update or loads the
 * brand list. Each path that continues, whether on success or on a tolerated failure, posts
 * runFadeOut, and the end of the fade-out picks the next screen from the stored settings message.
 * The moveToMain flag is set by these callbacks and read in onResume.
 */
package com.welrelia.mauread.promoking.activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteBaseActivity;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.welrelia.mauread.promoking.R;
import com.welrelia.mauread.promoking.activities.Setting.Instruction.InstructionsActivity;
import com.welrelia.mauread.promoking.activities.Store.StoreFragment;
import com.welrelia.mauread.promoking.activities.Store.StoreFragmentActivity;
import com.welrelia.mauread.promoking.controller.BaseUtils;
import com.welrelia.mauread.promoking.database.DatabaseHelper;
import com.welrelia.mauread.promoking.database.entities.Category;
import com.welrelia.mauread.promoking.database.entities.UserSettings;
import com.welrelia.mauread.promoking.server.BaseServerManager;
import com.welrelia.mauread.promoking.server.ErrorHandling;
import com.welrelia.mauread.promoking.server.publication.PublicationServerManager;
import com.welrelia.mauread.promoking.server.session.SessionServerManager;

import eu.inloop.easygcm.GcmHelper;

import java.net.URL;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;

public class SplashActivity extends OrmLiteBaseActivity<DatabaseHelper> {

    /**
     * Set to true on paths that head for the store; onResume acts only when both this and
     * doneWithSplash are true.
     */
    private boolean moveToMain;
    /**
     * The second condition onResume checks together with moveToMain.
     */
    private boolean doneWithSplash;
    /**
     * Holds this activity so the anonymous listeners below can use it where this would mean the
     * listener itself.
     */
    private Activity activity;

    /**
     * Every route out of the splash posts runFadeOut here with a delay of 0, 100 or 500 ms; the
     * handler is created on the main thread, so fadeOut runs there.
     */
    Handler handlerFadeOut = new Handler();
    Runnable runFadeOut = new Runnable() {
        @Override
        public void run() {
            fadeOut();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        android.util.DisplayMetrics metrics = new android.util.DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int density = metrics.densityDpi;

        // Logs the whole DisplayMetrics object as JSON under the screen_density tag.
        String json = new Gson().toJson(metrics);
        Log.d("screen_density", json+"");

        try {
            // Promo targets come from one of two sources: push extras when isPublicationFromPushed
            // is present, otherwise the launch URI; only one is read.
            if (getIntent().hasExtra("isPublicationFromPushed")) {
                //check if this notif request me new publication
                boolean isFromPush = getIntent().getBooleanExtra("isPublicationFromPushed", false);
                Log.i("prK_tag", "isFromPush: " + isFromPush);
                if (isFromPush) {
                    String pushedPublicationId = getIntent().getStringExtra("pushedPublicationId");
                    String pushedBrandCode = getIntent().getStringExtra("pushedBrandCode");
                    Log.i("prK_tag", "pushedPublicationId: " + pushedPublicationId);
                    Log.i("prK_tag", "pushedBrandCode: " + pushedBrandCode);
                    // parseInt throws on a null or non-numeric id; the outer catch swallows it, so
                    // isAds stays unchanged and the splash carries on.
                    StoreFragment.adsPublicationId = Integer.parseInt(pushedPublicationId);
                    StoreFragment.adsBrandCode = pushedBrandCode;
                    // Verify received data
                    if (StoreFragment.adsPublicationId != -1 && StoreFragment.adsBrandCode.length() > 0) {
                        StoreFragment.isAds = true;
                    }
                }

            } else {
                // Get ads info
                if (getIntent().getData() != null) {
                    Uri data = this.getIntent().getData();
                    String scheme = data.getScheme();
                    String params = data.getEncodedSchemeSpecificPart();
                    String fullPath = "http:" + params;
                    try {
                        URL mUrl = new URL(fullPath);
                        // getQuery returns null when there is no '?', so the split throws
                        // NullPointerException and the inner catch takes over.
                        String query = mUrl.getQuery();
                        for (String s : query.split("&")) {
                            // Only an exact key=value pair yields a value. "brand=abc" splits to
                            // ["brand","abc"]. "brand=" splits to ["brand"] because trailing empty
                            // strings are dropped, so its value stays "". "a=b=c" has three parts,
                            // so its value is also "".
                            String pair[] = s.split("=");
                            String key = URLDecoder.decode(pair[0]);
                            String value = "";
                            if (pair.length == 2) {
                                value = URLDecoder.decode(pair[1]);
                            }
                            Log.d("DATA SET", "data: " + key + "  value " + value);

                            if (key.equals("publicationId")) {
                                // A repeated key overwrites the earlier value; a non-numeric
                                // publicationId ends the loop through the inner catch, and the
                                // check below is skipped.
                                StoreFragment.adsPublicationId = Integer.parseInt(value);
                            } else if (key.equals("brand")) {
                                StoreFragment.adsBrandCode = value;
                            }
                        }

                        // Verify received data
                        if (StoreFragment.adsPublicationId != -1 && StoreFragment.adsBrandCode.length() > 0) {
                            StoreFragment.isAds = true;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        /* NOT FOR TABLETS */
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        BaseUtils.setStatusBarColor(this);

        GcmHelper.init(this);
        // Fields are reset before any animation or server callback can read them.
        activity = this;
        moveToMain = false;
        doneWithSplash = false;

        if (!BaseServerManager.enableCrashlytics) {
            Crashlytics.start(this);
        }

        // Server requests do not start here; they wait for the fade-in to end.
        fadeInAndServerRequests();
    }

    /**
     * Fades the splash out over 800 ms; setFillAfter keeps the layout transparent after the end so
     * it does not reappear before the next screen shows.
     */
    private void fadeOut() {
        final RelativeLayout layoutSplash = (RelativeLayout) findViewById(R.id.layoutSplash);

        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setDuration(800);
        fadeOut.setFillAfter(true);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Reads the single settings row by its fixed id; get(0) expects that row to exist,
                // and an empty list throws outside the try below.
                RuntimeExceptionDao<UserSettings, Integer> userSettingsDao = getHelper().getUserSettingsRuntimeDao();
                List<UserSettings> settingsList = userSettingsDao.queryForEq("userSettingsId", UserSettings.SETTINGS_ID);
                UserSettings settings = settingsList.get(0);
                try {
                    // A non-empty message leads to the start-message screen, and a null or empty
                    // one leads to the store; exceptions from starting either screen are swallowed
                    // and the splash stays.
                    if ((settings != null) && (settings.getMessage() != null) && !settings.getMessage().equals("")) {
                        showFirstMessageActivity();
                    } else {
                        goToStoreActivity();
                    }
                } catch (Exception ignored) {
                }
            }
        });
        layoutSplash.startAnimation(fadeOut);
    }

    /**
     * Fades the splash in over 1300 ms, and the end of the animation starts the server chain.
     */
    protected void fadeInAndServerRequests() {
        final RelativeLayout layoutSplash = (RelativeLayout) findViewById(R.id.layoutSplash);

        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(1300);
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only after this animation we can do server requests stuff
                handleInitialServerRequests();
            }
        });
        layoutSplash.startAnimation(fadeIn);
    }

    /**
     * Offline, the user sees a warning and can continue. Online, the session is updated first and
     * the chain goes on from its callbacks. Any exception, such as an empty settings list, still
     * leads to the fade-out.
     */
    private void handleInitialServerRequests() {
        try {
            // Initial verifying of the internet connection.
            if (BaseUtils.isNetworkAvailable(getApplicationContext())) {

                // This manager is handed to requestTextData; a second instance below performs the
                // session update.
                final SessionServerManager serverManager = new SessionServerManager(activity);

                final RuntimeExceptionDao<UserSettings, Integer> userSettingsDao = getHelper().getUserSettingsRuntimeDao();
                List<UserSettings> settingsList = userSettingsDao.queryForEq("userSettingsId", UserSettings.SETTINGS_ID);
                final UserSettings settings = settingsList.get(0);

                // Update current session, it could be expired, it could have a new forced minimum version, or any error
                SessionServerManager sessionManager = new SessionServerManager(activity);
                sessionManager.updateSession(userSettingsDao, settings, new SessionServerManager.SessionListener() {
                    @Override
                    public void onSuccess() {
                        requestTextData(serverManager, userSettingsDao, settings);
                    }

                    @Override
                    public void onError(int statusCode) {
                        if (BaseServerManager.isDebug)
                            Log.i(BaseUtils.TAG, "failed to update session error: " + statusCode);

                        ErrorHandling.handleErrorResponse(activity, 0, statusCode, new ErrorHandling.ErrorHandlingListener() {
                            @Override
                            public void onValidated() {
                                // Even with a zero delay the fade-out runs on a later turn of the
                                // main loop, after this callback returns.
                                handlerFadeOut.postDelayed(runFadeOut, 0);
                            }

                            @Override
                            public void onError() {
                                // A non-empty stored token lets the app go on with its earlier
                                // session; without one there is no usable session, so an error
                                // dialog is shown and dismissing it finishes the splash.
                                if ((settings.getSettingsToken() != null) && !settings.getSettingsToken().equalsIgnoreCase("")) {
                                    handlerFadeOut.postDelayed(runFadeOut, 0);
                                } else {
                                    Dialog dialog = BaseUtils.showDialogError(activity, R.string.error, R.string.error404, R.string.ok);
                                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialogInterface) {
                                            activity.finish();
                                        }
                                    });
                                    dialog.show();
                                }
                            }
                        });
                    }
                });
            } else {
                // No dialog is shown on an activity that is finishing, since its window is going
                // away.
                if (!activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final Dialog dialog = BaseUtils.showDialogError(activity, R.string.warning, R.string.offlinemode, R.string.ok);

                            // The dialog layout must contain btnDialogErrorConfirm; setting its
                            // click listener here makes confirming continue in offline mode.
                            Button btnConfirm = (Button) dialog.findViewById(R.id.btnDialogErrorConfirm);
                            btnConfirm.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                    moveToMain = true;
                                    handlerFadeOut.postDelayed(runFadeOut, 500);
                                }
                            });

                            // Cancelling with back or an outside touch continues the same way as
                            // confirming; the 500 ms delay lets the dialog close first.
                            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialogInterface) {
                                    dialog.dismiss();
                                    moveToMain = true;
                                    handlerFadeOut.postDelayed(runFadeOut, 500);
                                }
                            });

                            dialog.show();
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The fallback on any exception sends the user on instead of leaving them on the
            // splash.
            moveToMain = true;
            handlerFadeOut.postDelayed(runFadeOut, 500);
        }
    }

    /**
     * Starts the about, terms and privacy requests without waiting for them, each given the DAO
     * and the settings row, then branches on the force-update flag.
     */
    private void requestTextData(SessionServerManager serverManager, RuntimeExceptionDao<UserSettings, Integer> userSettingsDao, final UserSettings settings) {
        // Get about info
        serverManager.requestGetAbout(userSettingsDao, settings);
        // Get terms info
        serverManager.requestGetTerms(userSettingsDao, settings);
        // Get privacy info
        serverManager.requestGetPrivacy(userSettingsDao, settings);

        // If we need to force an app update.
        if (settings.isForceUpdate()) {
            // When the dialog is dismissed, the store listing opens through the market: scheme, or
            // through the web URL if no app handles that scheme, and then the splash finishes. The
            // brand list is not loaded on this path.
            Dialog dialogForceUpdate = BaseUtils.showDialogError(activity, R.string.dialog_force_update_title, R.string.dialog_force_update_description, R.string.dialog_force_update_ok);
            dialogForceUpdate.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // Open app in google play market.
                    final String appPackageName = getPackageName();
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                    finish();
                }
            });
            dialogForceUpdate.show();
        } else {
            retrieveBrandList(settings);
        }
    }

    private void retrieveBrandList(UserSettings settings) {
        // Gets the DAO from a helper obtained through OpenHelperManager with the application
        // context rather than from the activity's getHelper.
        RuntimeExceptionDao<Category, Integer> brandListDao = OpenHelperManager.getHelper(getApplicationContext(), DatabaseHelper.class).getCategoryListRuntimeDao();
        PublicationServerManager publicationManager = new PublicationServerManager(getApplicationContext());
        try {
            // The fade-out is scheduled from this callback, or on JSONException from the catch
            // below.
            publicationManager.retrieveBrandList(getApplicationContext(), brandListDao, settings, new Runnable() {
                @Override
                public void run() {
                    moveToMain = true;
                    handlerFadeOut.postDelayed(runFadeOut, 100);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            moveToMain = true;
            handlerFadeOut.postDelayed(runFadeOut, 100);
        }
    }

    // Lifecycle methods for analytics info
    @Override
    protected void onStart() {
        super.onStart();
        // Starts an analytics session with the key from resources; it is paired with onEndSession
        // in onStop.
        FlurryAgent.onStartSession(this, getResources().getString(R.string.flurry_api_key));
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Routing on resume happens only when both flags are true, so a return to this screen
        // before the splash work is done does nothing.
        if (moveToMain && doneWithSplash) {
            handleAppInForeground();
        }
    }

    /**
     * Opens the store and finishes the splash, so back does not return to it.
     */
    protected void goToStoreActivity() {
        Intent intent = new Intent(this, StoreFragmentActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        finish();
    }

    @SuppressWarnings("unused")
    protected void showInstructionActivity(boolean hasMessage) {
        Intent intent = new Intent(this, InstructionsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("hasMessage", hasMessage);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        finish();
    }

    /**
     * Opens StartMessageActivity, which reads the message from the same settings row that fadeOut
     * checked.
     */
    protected void showFirstMessageActivity() {
        Intent intent = new Intent(this, StartMessageActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        finish();
    }

    /**
     * Passes the notification type and id on to the store only when the type is non-null and the
     * id is non-zero; getInt returns 0 for a missing id.
     */
    protected void handleAppInForeground() {
        String notificationType = null;
        int notificationId = 0;
        Intent thisIntent = getIntent();
        if (thisIntent.getExtras() != null) {
            notificationType = thisIntent.getExtras().getString("type");
            notificationId = thisIntent.getExtras().getInt("id");
        }

        Intent intent = new Intent(activity, StoreFragmentActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if ((notificationType != null) && (notificationId != 0)) {
            intent.putExtra("type", notificationType);
            intent.putExtra("id", notificationId);
        }

        boolean isInForeground = false;
        try {
            // get() blocks the calling thread until the background check finishes; interruption or
            // failure leaves isInForeground false.
            isInForeground = new ForegroundCheckTask().execute(getApplicationContext()).get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        // In the foreground, the store opens and the splash finishes; otherwise moveToMain stays
        // true so a later onResume tries again.
        if (isInForeground) {
            if (BaseServerManager.isDebug) Log.i(BaseUtils.TAG, "moving to main activity");

            // Start main store activity
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            finish();
        } else {
            if (BaseServerManager.isDebug) Log.i(BaseUtils.TAG, "app in foreground, main activity not started");
            moveToMain = true;
        }
    }

    /**
     * Reports true when a running process whose name equals the package name has
     * IMPORTANCE_FOREGROUND; a null process list gives false.
     */
    private class ForegroundCheckTask extends AsyncTask<Context, Void, Boolean> {
        @Override
        protected Boolean doInBackground(final Context... params) {
            // Uses the application context, so the check does not hold on to the activity.
            final Context context = params[0].getApplicationContext();
            return isAppOnForeground(context);
        }

        private boolean isAppOnForeground(Context context) {
            boolean isOnForeground = false;
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            if (appProcesses == null) return isOnForeground;

            final String packageName = context.getPackageName();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                    isOnForeground = true;
                    break;
                }
            }

            return isOnForeground;
        }
    }
}
