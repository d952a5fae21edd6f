/*
 * Static helpers shared across screens: activity navigation with slide animations, network and
 * free-space checks, and sorting publications by start date. They also build styled dialogs, turn
 * failed HTTP responses into dialogs and read the ORMLite-backed user settings. Every dialog
 * builder follows one pattern: a titleless dialog with a transparent window, 0.85 dimming and no
 * cancel on outside touch. Each builder returns the dialog unshown, so callers must call show()
 * themselves. handleErrorResponse builds on showDialogError and adds close handlers that run the
 * caller's follow-up runnable. No instance state is kept, since every member is static.
 */
package com.welrelia.mauread.promoking.controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.koushikdutta.ion.HeadersResponse;
import com.welrelia.mauread.promoking.R;
import com.welrelia.mauread.promoking.database.DatabaseHelper;
import com.welrelia.mauread.promoking.database.entities.Publication;
import com.welrelia.mauread.promoking.database.entities.UserSettings;
import com.welrelia.mauread.promoking.server.BaseServerManager;
import com.welrelia.mauread.promoking.views.CustomTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class BaseUtils {
    /**
     * _TAG is the tag that showLog writes under.
     */
    public static String TAG = "com.welrelia.promoking";
    public static String _TAG = "rpk_tag";

    /*** Parameters***/
    public static String ARGUMENT_CATEGORY_CODE = "brandCode";
    public static String ARGUMENT_CATEGORY_NAME = "brandName";

    /**
     * the minimum space device must have free
     */
    public static long LOW_MEMORY = 10000;

    public static String FLURRY_KEY = "YOUR_FLURRY_API_KEY";

    private static int countError403 = 0;

    public static void setStatusBarColor(Activity activity) {
    }

    /**
     * Colors the status bar only on API 21 and later, where Window.setStatusBarColor exists, and
     * does nothing on older versions. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for the window
     * to paint the bar itself. key is a color resource id, resolved through the activity's
     * resources.
     */
    public static void setStatusBarColor(Activity activity, int key) {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(key));
        }
    }

    /**
     * Starts NextActivityClass with a right-to-left slide and leaves the current activity on the
     * back stack. overridePendingTransition has to follow startActivity so that it replaces the
     * default transition.
     */
    public static void goToActivity(Activity currentActivity, Class<?> NextActivityClass) {
        Intent intent = new Intent(currentActivity, NextActivityClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        currentActivity.startActivity(intent);
        currentActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * Goes back by finishing the current activity with the reverse slide. If the current activity
     * is the root of its task, finishing alone would leave the task with no screen.
     * PreviousActivityClass is therefore started first, so there is a screen to land on.
     */
    public static void returnToActivity(Activity currentActivity, Class<?> PreviousActivityClass) {

        if (currentActivity.isTaskRoot()) {
            Intent intent = new Intent(currentActivity, PreviousActivityClass);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            currentActivity.startActivity(intent);
        }

        currentActivity.finish();
        currentActivity.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);

    }

    /**
     * Same as goToActivity, but the current activity is finished afterwards, so Back from the new
     * screen does not return here.
     */
    public static void goToActivityAndFinish(Activity currentActivity, Class<?> NextActivityClass) {
        Intent intent = new Intent(currentActivity, NextActivityClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        currentActivity.startActivity(intent);
        currentActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        currentActivity.finish();
    }

    /**
     * Returns the bytes free to the app on the data partition, or -1 if StatFs throws.
     */
    public static long getInternalAvailableSpace() {
        long availableSpace = -1L;
        try {

            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());

            stat.restat(Environment.getDataDirectory().getPath());
            // Both factors are widened to long before multiplying. For example, 1,000,000 blocks
            // of 4096 bytes is 4,096,000,000, which exceeds the int range.
            availableSpace = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return availableSpace;
    }

    /**
     * Sorts the list in place, latest start date first.
     */
    public static void sortArrayListPublications(ArrayList<Publication> listPublication) {
        Collections.sort(listPublication, new Comparator<Publication>() {
            @Override
            public int compare(Publication n1, Publication n2) {
                // Returns 1 when n2 starts later, which places n2 ahead of n1, so start dates 5
                // and 9 sort as 9, 5. Equal dates return 0, and Collections.sort is stable, so
                // those keep their existing order.
                return n2.getStartDate() > n1.getStartDate() ? 1
                        : n2.getStartDate() < n1.getStartDate() ? -1 : 0;
            }
        });
    }

    /**
     * Returns an int from min to max inclusive and expects max >= min. For min 3 and max 5,
     * Math.random() times 3 lies in [0, 3). The cast truncates it to 0, 1 or 2, and adding 3 gives
     * 3, 4 or 5.
     */
    public static int generateRandomNumber(int min, int max) {
        return (int) (Math.random() * ((max - min) + 1)) + min;
    }

    /**
     * Stricter than isNetworkAvailable: the active network must be connected, and the mobile or
     * Wi-Fi network must be connected as well. An active connection of another type, such as
     * Ethernet, with neither mobile nor Wi-Fi connected, returns false.
     */
    public static boolean isNetworkAvailableThread(Context context) {

        final ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnected())
            return false;

        NetworkInfo netInfoMob = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo netInfoWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // getNetworkInfo returns null for a network type the device lacks, so each result is
        // null-checked before isConnected is called.
        if ((netInfoMob == null || !netInfoMob.isConnected()) && (netInfoWifi == null || !netInfoWifi.isConnected()))
            return false;

        return true;
    }

    /**
     * True only when an active network exists and reports itself connected; a network that is
     * still connecting gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        return (activeNetworkInfo != null && activeNetworkInfo.isConnected());
    }

    /**
     * Builds the error dialog from string resource ids but does not show it. The caller calls
     * show() and may replace the button's listener, as handleErrorResponse does.
     */
    public static Dialog showDialogError(final Context activity, int title, int content, int okButton) {
        final Dialog errorDialog = new Dialog(activity);
        errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        errorDialog.setContentView(R.layout.dialog_error_message);
        // A transparent window background lets the layout's own background show, without the
        // default dialog frame around it.
        errorDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // dim the background
        errorDialog.getWindow().getAttributes().dimAmount = 0.85f;

        // Only outside touches are blocked. Back still cancels the dialog, which is why
        // handleErrorResponse also listens for cancel.
        errorDialog.setCanceledOnTouchOutside(false);

        Typeface.createFromAsset(activity.getAssets(),
                "MuseoSans_300.otf");

        TextView txtTitle = (TextView) errorDialog.findViewById(R.id.txtDialogErrorTitle);
        txtTitle.setText(title);

        TextView txtContent = (TextView) errorDialog.findViewById(R.id.txtDialogErrorDetails);
        txtContent.setText(content);

        Button btnConfirm = (Button) errorDialog.findViewById(R.id.btnDialogErrorConfirm);
        btnConfirm.setText(okButton);

        // Confirm button
        btnConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                errorDialog.dismiss();
            }
        });

        return errorDialog;
    }

    /**
     * String version of the error dialog, which also applies the ssfRegular font to the title, the
     * message and the button.
     */
    public static Dialog showDialogError(final Context activity, String title, String content, String okButton) {
        final Dialog errorDialog = new Dialog(activity);
        errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        errorDialog.setContentView(R.layout.dialog_error_message);
        errorDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // dim the background
        errorDialog.getWindow().getAttributes().dimAmount = 0.85f;

        errorDialog.setCanceledOnTouchOutside(false);

        // The font is loaded from assets again on every call; nothing here caches it.
        Typeface font = Typeface.createFromAsset(activity.getAssets(),
                "ssfRegular.ttf");

        TextView txtTitle = (TextView) errorDialog.findViewById(R.id.txtDialogErrorTitle);
        txtTitle.setText(title);
        txtTitle.setTypeface(font);

        TextView txtContent = (TextView) errorDialog.findViewById(R.id.txtDialogErrorDetails);
        txtContent.setText(content);
        txtContent.setTypeface(font);

        Button btnConfirm = (Button) errorDialog.findViewById(R.id.btnDialogErrorConfirm);
        btnConfirm.setText(okButton);
        btnConfirm.setTypeface(font);

        // Confirm button
        btnConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                errorDialog.dismiss();
            }
        });

        return errorDialog;
    }

    /**
     * Two-button dialog built from resource ids. Only Cancel is wired, and it just dismisses. The
     * confirm button gets no listener here, so callers find btnDialogConfirm on the returned
     * dialog and attach their own action.
     */
    public static Dialog showDialogConfirm(final Context activity, int title, int content, int confirmButton, int cancelButton) {
        final Dialog confirmDialog = new Dialog(activity);
        confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        confirmDialog.setContentView(R.layout.dialog_choice_message);
        confirmDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // dim the background
        confirmDialog.getWindow().getAttributes().dimAmount = 0.85f;

        confirmDialog.setCanceledOnTouchOutside(false);


        Typeface font = Typeface.createFromAsset(activity.getAssets(),
                "ssfRegular.ttf");

        TextView txtTitle = (TextView) confirmDialog.findViewById(R.id.txtDialogTitle);
        txtTitle.setText(title);
        txtTitle.setTypeface(font);

        TextView txtContent = (TextView) confirmDialog.findViewById(R.id.txtDialogDetails);
        txtContent.setText(content);
        txtContent.setTypeface(font);

        Button btnConfirm = (Button) confirmDialog.findViewById(R.id.btnDialogConfirm);
        btnConfirm.setText(confirmButton);
        btnConfirm.setTypeface(font);

        Button btnCancel = (Button) confirmDialog.findViewById(R.id.btnDialogCancel);
        btnCancel.setText(cancelButton);
        btnCancel.setTypeface(font);


        // Cancel Button
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDialog.dismiss();
            }
        });


        return confirmDialog;
    }

    /**
     * Single-button variant that uses the dialog_message layout, where btnDialogConfirm is a
     * CustomTextView. The cast throws ClassCastException if that layout holds a different view
     * type under that id. The button only dismisses.
     */
    public static Dialog showDialogConfirm(final Context activity, String title, String content, String confirmButton) {
        final Dialog confirmDialog = new Dialog(activity);
        confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        confirmDialog.setContentView(R.layout.dialog_message);
        confirmDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // dim the background
        confirmDialog.getWindow().getAttributes().dimAmount = 0.85f;

        confirmDialog.setCanceledOnTouchOutside(false);


        Typeface font = Typeface.createFromAsset(activity.getAssets(),
                "ssfRegular.ttf");

        TextView txtTitle = (TextView) confirmDialog.findViewById(R.id.txtDialogTitle);
        txtTitle.setText(title);
        txtTitle.setTypeface(font);

        TextView txtContent = (TextView) confirmDialog.findViewById(R.id.txtDialogDetails);
        txtContent.setText(content);
        txtContent.setTypeface(font);

        CustomTextView btnConfirm = (CustomTextView) confirmDialog.findViewById(R.id.btnDialogConfirm);
        btnConfirm.setText(confirmButton);
        btnConfirm.setTypeface(font);

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });

        return confirmDialog;
    }

    /**
     * Both runnables are called without null checks, so neither may be null. Each button dismisses
     * the dialog first and then runs its callback on the UI thread. Closing with Back runs neither
     * callback, because no cancel listener is set.
     */
    public static Dialog showDialogConfirm(final Context activity, String title, String content, String confirmButton, String cancelButton, final Runnable onConfirm, final Runnable onCancel) {
        final Dialog confirmDialog = new Dialog(activity);
        confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        confirmDialog.setContentView(R.layout.dialog_choice_message);
        confirmDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // dim the background
        confirmDialog.getWindow().getAttributes().dimAmount = 0.85f;

        confirmDialog.setCanceledOnTouchOutside(false);


        Typeface font = Typeface.createFromAsset(activity.getAssets(),
                "ssfRegular.ttf");

        TextView txtTitle = (TextView) confirmDialog.findViewById(R.id.txtDialogTitle);
        txtTitle.setText(title);
        txtTitle.setTypeface(font);

        TextView txtContent = (TextView) confirmDialog.findViewById(R.id.txtDialogDetails);
        txtContent.setText(content);
        txtContent.setTypeface(font);

        Button btnConfirm = (Button) confirmDialog.findViewById(R.id.btnDialogConfirm);
        btnConfirm.setText(confirmButton);
        btnConfirm.setTypeface(font);

        Button btnCancel = (Button) confirmDialog.findViewById(R.id.btnDialogCancel);
        btnCancel.setText(cancelButton);
        btnCancel.setTypeface(font);

        // Cancel Button
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                confirmDialog.dismiss();
                onCancel.run();
            }
        });

        // Confirm button click
        btnConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                confirmDialog.dismiss();
                onConfirm.run();
            }
        });

        return confirmDialog;
    }

    /**
     * Same flow as the Runnable version, but both outcomes go to one AlertDialogListener, which
     * must be non-null.
     */
    public static Dialog showDialogConfirm(final Context activity, String title, String content, String confirmButton, String cancelButton, final AlertDialogListener alertDialogListener) {
        final Dialog confirmDialog = new Dialog(activity);
        confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        confirmDialog.setContentView(R.layout.dialog_choice_message);
        confirmDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // dim the background
        confirmDialog.getWindow().getAttributes().dimAmount = 0.85f;

        confirmDialog.setCanceledOnTouchOutside(false);

        Typeface font = Typeface.createFromAsset(activity.getAssets(),
                "ssfRegular.ttf");

        TextView txtTitle = (TextView) confirmDialog.findViewById(R.id.txtDialogTitle);
        txtTitle.setText(title);
        txtTitle.setTypeface(font);

        TextView txtContent = (TextView) confirmDialog.findViewById(R.id.txtDialogDetails);
        txtContent.setText(content);
        txtContent.setTypeface(font);

        Button btnConfirm = (Button) confirmDialog.findViewById(R.id.btnDialogConfirm);
        btnConfirm.setText(confirmButton);
        btnConfirm.setTypeface(font);

        Button btnCancel = (Button) confirmDialog.findViewById(R.id.btnDialogCancel);
        btnCancel.setText(cancelButton);
        btnCancel.setTypeface(font);

        // Cancel Button
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                confirmDialog.dismiss();
                alertDialogListener.cancelButton();
            }
        });

        // Confirm button click
        btnConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                confirmDialog.dismiss();
                alertDialogListener.positiveButton();
            }
        });

        return confirmDialog;
    }

    /**
     * Callback pair for showDialogConfirm: cancelButton fires after Cancel is pressed and
     * positiveButton after Confirm, each once the dialog has been dismissed.
     */
    public interface AlertDialogListener {
        void cancelButton();

        void positiveButton();
    }

    /**
     * Two-button dialog in which only Confirm triggers an action and Cancel just dismisses. It
     * uses the MuseoSans_300 font instead of ssfRegular.
     */
    public static Dialog showDialogConfirm(final Context activity, String title, String content, String confirmButton, String cancelButton, final Runnable onConfirm) {
        final Dialog confirmDialog = new Dialog(activity);
        confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        confirmDialog.setContentView(R.layout.dialog_choice_message);
        confirmDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // dim the background
        confirmDialog.getWindow().getAttributes().dimAmount = 0.85f;

        confirmDialog.setCanceledOnTouchOutside(false);

        Typeface font = Typeface.createFromAsset(activity.getAssets(),
                "MuseoSans_300.otf");

        TextView txtTitle = (TextView) confirmDialog.findViewById(R.id.txtDialogTitle);
        txtTitle.setText(title);
        txtTitle.setTypeface(font);

        TextView txtContent = (TextView) confirmDialog.findViewById(R.id.txtDialogDetails);
        txtContent.setText(content);
        txtContent.setTypeface(font);

        Button btnConfirm = (Button) confirmDialog.findViewById(R.id.btnDialogConfirm);
        btnConfirm.setText(confirmButton);
        btnConfirm.setTypeface(font);

        Button btnCancel = (Button) confirmDialog.findViewById(R.id.btnDialogCancel);
        btnCancel.setText(cancelButton);
        btnCancel.setTypeface(font);

        // Cancel Button
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                confirmDialog.dismiss();
            }
        });

        // Confirm button click
        btnConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                confirmDialog.dismiss();
                onConfirm.run();
            }
        });

        return confirmDialog;
    }

    /**
     * Shows a dialog for a failed request and runs runnable after it closes. A null error means no
     * response came back. A 403 runs runHandle403Error. A 404, the rest of 400 to 499, and 500 each get
     * their own text. Every other code, such as 503 or 302, gets the maintenance text.
     */
    public static void handleErrorResponse(final HeadersResponse error, RuntimeExceptionDao<UserSettings, Integer> userSettingsDao, UserSettings userSetting,
                                           final Runnable runnable, final Activity activity, final Runnable runHandle403Error) {

        // For an activity that is already finishing, this return skips both the dialog and the
        // runnable.
        if (activity.isFinishing()) {
            return;
        }

        // no response received
        if (error == null) {
            // Every dialog branch goes through runOnUiThread. That call runs the block at once on
            // the UI thread and otherwise queues it there, so this method may be called from a
            // network callback thread.
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    final Dialog dialog = BaseUtils.showDialogError(activity, R.string.warning, R.string.offlinemode, R.string.ok);
                    // The dismiss-only listener from showDialogError is replaced, so the button
                    // both dismisses the dialog and runs runnable.
                    final Button btnConfirm = (Button) dialog.findViewById(R.id.btnDialogErrorConfirm);

                    btnConfirm.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            if (runnable != null) {
                                // Calling run() rather than start() executes runnable
                                // synchronously on the UI thread; no new thread begins.
                                new Thread(runnable).run();
                            }
                        }
                    });

                    // A cancel listener, not a dismiss listener, covers Back. Pressing the button
                    // dismisses without cancelling, while Back cancels, so runnable runs exactly
                    // once on either path.
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            if (runnable != null) {
                                new Thread(runnable).run();
                            }
                        }
                    });

                    dialog.show();
                }
            });
        } else if (error.code() == 403) {
            // This branch shows no dialog and does not run runnable. runHandle403Error runs on the
            // calling thread and must be non-null whenever a 403 arrives.
            runHandle403Error.run();
        } else if (error.code() == 404) {
            // 404 is tested before the 400 to 499 range so that it gets the Warning title; the
            // message text is the same as in the range branch.
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Dialog dialog = BaseUtils.showDialogError(activity, "Warning",
                            "Sorry, there is a problem processing your request. Please restart the Application and try again. If the problem persists, please contact our customer services.", "OK");

                    // The dismiss listener fires both after the button's dismiss and after Back,
                    // since a cancel also dismisses. One listener therefore covers both ways of
                    // closing.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            if (runnable != null) {
                                new Thread(runnable).run();
                            }
                        }
                    });

                    dialog.show();
                }
            });
        } // any other error from 400s range
        else if ((error.code() >= 400 && error.code() < 500)) {
            // Codes such as 401 or 418 reach this branch.
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Dialog dialog = BaseUtils.showDialogError(activity, "Error",
                            "Sorry, there is a problem processing your request. Please restart the Application and try again. If the problem persists, please contact our customer services.", "OK");

                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            if (runnable != null) {
                                new Thread(runnable).run();
                            }
                        }
                    });

                    dialog.show();
                }
            });
        } else if (error.code() == 500) {
            // 500 lies outside the range tested above, so it reaches this branch, and
            // error.message() from the response becomes the body text.
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Dialog dialog = BaseUtils.showDialogError(activity, "Error",
                            error.message(), "OK");

                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            if (runnable != null) {
                                new Thread(runnable).run();
                            }
                        }
                    });

                    dialog.show();
                }
            });
        } // any other error
        else {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Dialog dialog = BaseUtils.showDialogError(activity, "Error",
                            "Sorry, the servers are under maintenance. Please try again in about 15 minutes.", "OK");

                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            if (runnable != null) {
                                new Thread(runnable).run();
                            }
                        }
                    });

                    dialog.show();
                }
            });
        }

    }

    /**
     * Get a helper for this action.
     */
    protected static DatabaseHelper getHelper(Activity activity) {
        // OpenHelperManager hands out a shared, reference-counted ORMLite helper, so each call
        // should be paired with OpenHelperManager.releaseHelper once the caller is done with it.
        return OpenHelperManager.getHelper(activity, DatabaseHelper.class);
    }

    /**
     * Only checks that an active network exists, not that it is connected. It is looser than
     * isNetworkAvailable and returns true while a network is still connecting.
     */
    public static boolean isInternetAdapterOn(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }

    /**************************************
     * Methods to access the User Settings
     ************************************** */
    public static RuntimeExceptionDao<UserSettings, Integer> getUserSettingDao(Context context) {
        // The DAO comes from BaseServerManager's helper, not from this class's getHelper.
        return BaseServerManager.getHelper(context).getUserSettingsRuntimeDao();
    }


    public static UserSettings getUserSettings(Context context) {
        RuntimeExceptionDao<UserSettings, Integer> userSettingsDao = getUserSettingDao(context);

        // Looks up the settings row by its fixed id. get(0) throws IndexOutOfBoundsException when
        // no such row exists, so the row must be created before this is called. If several rows
        // match, the first one is used.
        return userSettingsDao.queryForEq("userSettingsId", UserSettings.SETTINGS_ID)
                .get(0);
    }

    public static SharedPreferences getFacebookPreferences(Context context) {

        // Opens a private preferences file named user_login, readable only by this app.
        return context.getSharedPreferences("user_login", Context.MODE_PRIVATE);
    }

    /**
     * Builds a display name without repeating the manufacturer: manufacturer acme with model X1
     * gives "Acme X1", and model "Acme X1" with manufacturer "Acme" is returned as is. startsWith
     * is case-sensitive, so manufacturer "acme" with model "Acme X1" gives "Acme Acme X1".
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    public static void showLog(String messsage){
        // Logs under _TAG only while BaseServerManager.isDebug is true; otherwise the message is
        // dropped.
        if(BaseServerManager.isDebug) Log.d(_TAG, messsage);
    }

    /**
     * Upper-cases the first character and keeps the rest unchanged, so "acme" gives "Acme" and
     * "aCME" gives "ACME". Null or empty input gives an empty string.
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Reads the is_tablet boolean resource, so the answer follows whichever resource qualifier
     * matches the current configuration.
     */
    public static boolean isMultiPane(Activity activity) {
        boolean isMultiPane = false;
        if (activity.getResources().getBoolean(R.bool.is_tablet)) {
            isMultiPane = true;
        }
        return isMultiPane;
    }

    public static void showToast(Context context, String message) {
        // Toast.makeText needs a thread with a Looper, which in practice means calling this from
        // the UI thread.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

    }
}
