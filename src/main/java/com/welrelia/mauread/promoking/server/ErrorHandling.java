/*
 * Turns the status code of a failed server call into a reaction for the user and reports back
 * through ErrorHandlingListener. Most codes show a dialog on the UI thread and call onError once
 * the dialog closes. A 403 instead refreshes the session on a new thread and calls onValidated
 * when that works. The helper, DAO and settings row are cached in static fields on the first call.
 * Later calls reuse them, and the 403 path passes them to SessionServerManager.
 */
package com.welrelia.mauread.promoking.server;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.welrelia.mauread.promoking.R;
import com.welrelia.mauread.promoking.controller.BaseUtils;
import com.welrelia.mauread.promoking.database.DatabaseHelper;
import com.welrelia.mauread.promoking.database.entities.UserSettings;
import com.welrelia.mauread.promoking.server.session.SessionServerManager;

import java.util.List;

public class ErrorHandling {

    /**
     * Filled lazily in handleErrorResponse and handed to SessionServerManager in the 403 path.
     */
    private static RuntimeExceptionDao<UserSettings, Integer> userSettingsDao = null;

    /**
     * Row whose userSettingsId equals UserSettings.SETTINGS_ID. It stays null when the query finds
     * nothing, so the lookup runs again on the next call.
     */
    private static UserSettings userSettings = null;

    /**
     * Obtained once, from the first activity passed in, and kept for all later calls.
     */
    private static DatabaseHelper databaseHelper = null;

    /**
     * onError means the failure was shown or dropped. onValidated is called only from the 403
     * path, after a session refresh succeeds.
     */
    public static interface ErrorHandlingListener {

        public void onError();

        public void onValidated();

    }

    /**
     * offlineMessage picks the text for connection failures: 0 gives the general offline string, 1
     * the in-app variant, and -1 skips the dialog. Any other value keeps the general string. The
     * 403 path ignores offlineMessage.
     */
    public static void handleErrorResponse(final Activity activity, final int offlineMessage, int errorCode,
                                           final ErrorHandlingListener errorHandlingListener) {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(activity, DatabaseHelper.class);
        }

        // The check covers both fields, so a missing settings row triggers a fresh query instead
        // of staying cached as null.
        if (userSettingsDao == null || userSettings == null) {
            userSettingsDao = databaseHelper.getUserSettingsRuntimeDao();
            List<UserSettings> listUserSettings = userSettingsDao.queryForEq("userSettingsId", UserSettings.SETTINGS_ID);
            if (listUserSettings.size() > 0) {
                userSettings = listUserSettings.get(0);
            }
        }

        Log.i("ErrorHandling", "errorCode: " + errorCode);

        try {
            // -1 and 0 both count as no connection. AdvertServerManager reports -1 when the
            // request fails or returns no body.
            if (errorCode == -1 || errorCode == 0) {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        int message = R.string.offlinemode;

                        if (offlineMessage == 0) {
                            message = R.string.offlinemode;
                        } else if (offlineMessage == 1) {
                            message = R.string.offlinemode_inside_app;
                        } else if (offlineMessage == -1) {
                            // Returns before any dialog is built, so the caller handles the
                            // failure with no message to the user.
                            errorHandlingListener.onError();
                            return;
                        }

                        // Confirming and cancelling both dismiss the dialog and call onError.
                        // Either way of closing it, for example a back press, reports the failure
                        // to the caller.
                        final Dialog dialog = BaseUtils.showDialogError(activity,
                                R.string.warning,
                                message, R.string.ok);
                        Button btnConfirm = (Button) dialog.findViewById(R.id.btnDialogErrorConfirm);
                        btnConfirm.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                errorHandlingListener.onError();
                            }
                        });
                        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                dialog.dismiss();
                                errorHandlingListener.onError();
                            }
                        });
                        dialog.show();
                    }
                });
            } else if (errorCode == 403) {
                /**
                 * Refresh the session; on a second 403 retry once with a cleared token
                 */

                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // SessionServerManager gets the cached DAO and settings row, so it works
                        // on the same objects this class keeps.
                        new SessionServerManager(activity).updateSession(userSettingsDao, userSettings, new SessionServerManager.SessionListener() {

                            @Override
                            public void onSuccess() {
                                errorHandlingListener.onValidated();
                            }

                            @Override
                            public void onError(int statusCode) {
                                // Only a second 403 clears the token and retries. Any other
                                // failure status goes straight to onError, with no dialog.
                                if (statusCode == 403) {
                                    // The empty token is written to the database before the retry
                                    // starts.
                                    userSettings.setSettingsToken("");
                                    userSettingsDao.update(userSettings);

                                    new SessionServerManager(activity).updateSession(userSettingsDao, userSettings, new SessionServerManager.SessionListener() {

                                        @Override
                                        public void onSuccess() {
                                            errorHandlingListener.onValidated();
                                        }

                                        @Override
                                        public void onError(int statusCode) {
                                            // When the retry fails too, dismissing the dialog
                                            // finishes the activity. The listener gets no callback
                                            // on this path.
                                            activity.runOnUiThread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    Dialog dialog = BaseUtils.showDialogError(activity, R.string.error,
                                                            R.string.error404, R.string.ok);
                                                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                                                        @Override
                                                        public void onDismiss(DialogInterface dialogInterface) {
                                                            activity.finish();
                                                        }
                                                    });
                                                    dialog.show();
                                                }
                                            });

                                        }
                                    });
                                } else {
                                    errorHandlingListener.onError();
                                }
                            }
                        });
                    }
                }).start();

            } else if (errorCode == 404) {
                // A 404 gets the warning title, while the other error branches use the error
                // title.
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Dialog dialog = BaseUtils.showDialogError(activity, R.string.warning,
                                R.string.error404, R.string.ok);
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                errorHandlingListener.onError();
                            }
                        });
                        dialog.show();
                    }
                });
            } else if (errorCode >= 400 && errorCode < 500) {
                // Reached only for 4xx codes other than 403 and 404, because the earlier branches
                // take those two.
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Dialog dialog = BaseUtils.showDialogError(activity, R.string.error,
                                R.string.error400_499, R.string.ok);
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                errorHandlingListener.onError();
                            }
                        });
                        dialog.show();
                    }
                });
            } else if (errorCode == 500) {
                // Only exactly 500 gets the errorOthers text. Codes such as 503, or 302, fall
                // through to the last branch.
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Dialog dialog = BaseUtils.showDialogError(activity, R.string.error,
                                R.string.errorOthers, R.string.ok);
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                errorHandlingListener.onError();
                            }
                        });
                        dialog.show();
                    }
                });
            } else {
                // Catch-all for every code not matched above; it reuses the 400–499 message.
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Dialog dialog = BaseUtils.showDialogError(activity, R.string.error,
                                R.string.error400_499, R.string.ok);
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                errorHandlingListener.onError();
                            }
                        });
                        dialog.show();
                    }
                });
            }
        } catch (Exception e) {
            // This catches only exceptions thrown while scheduling work here. Exceptions inside
            // the posted Runnables or the new thread happen later and are not caught.
            e.printStackTrace();
        }
    }

}
