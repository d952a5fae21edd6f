/*
 * Runs PDF downloads of publications as a bound Android service, keeping each publication's
 * progress in its database row and in a status notification. A client binds, calls
 * startDownloadQueue to load the DAO and reset rows left in progress, then calls
 * downloadPublication, which resolves the redirect of a tokenized URL and streams the file into
 * app storage. Active downloads are tracked by publication id in fileQueue and newspaperQueue and
 * by a counter. finishDownload or cancelDownload lowers the counter, and at zero the service stops
 * itself unless exceptionOccurrence is set. Completion callbacks act on the Publication held in
 * newspaperQueue, which the synchronize methods can swap for the UI's own instance.
 */
package com.welrelia.mauread.promoking.services;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.util.SparseArray;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.j256.ormlite.android.apptools.OrmLiteBaseService;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;
import com.koushikdutta.ion.Response;
import com.koushikdutta.ion.builder.Builders;
import com.welrelia.mauread.promoking.R;
import com.welrelia.mauread.promoking.activities.Library.LibraryArrayAdapter;
import com.welrelia.mauread.promoking.activities.Store.StoreFragment;
import com.welrelia.mauread.promoking.activities.Store.StoreFragmentActivity;
import com.welrelia.mauread.promoking.controller.BaseUtils;
import com.welrelia.mauread.promoking.database.DatabaseHelper;
import com.welrelia.mauread.promoking.database.entities.Publication;
import com.welrelia.mauread.promoking.database.entities.PublicationCover;
import com.welrelia.mauread.promoking.database.entities.UserSettings;
import com.welrelia.mauread.promoking.mupdf.MuPDFActivity;
import com.welrelia.mauread.promoking.server.BaseServerManager;
import com.welrelia.mauread.promoking.server.ErrorHandling;
import com.welrelia.mauread.promoking.server.publication.PublicationServerManager;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;

public class PublicationDownloadService extends OrmLiteBaseService<DatabaseHelper> {

    /**
     * Static, so it is shared by every instance of the service; futures are only appended to it in
     * this class.
     */
    public static List<Future<Response<File>>> listPublicationsDownloading = new ArrayList<>();
    /**
     * Publications that have reported progress, most recent last; onProgress moves each one to the
     * end on every callback.
     */
    public List<Publication> downloadingPublication = new ArrayList<>();
    /**
     * Keyed by publication id; an entry means a download is active or its redirect request is
     * pending, and downloadPublication ignores any id already present here.
     */
    public SparseArray<Future<Response<File>>> fileQueue;
    /**
     * Filled from the rows flagged in progress when startDownloadQueue runs; null until then, in
     * which case downloadPublication neither records the publication nor raises the counter.
     */
    public List<Publication> newspapersToDownload;
    /**
     * Id to the Publication object that the completion callback updates, which is not always the
     * object passed to downloadPublication.
     */
    private SparseArray<Publication> newspaperQueue;
    private SparseArray<Integer> newspaperErrorHandlingCounter;
    /**
     * Count of downloads added through newspapersToDownload; decrementQueue stops the service only
     * when it is exactly zero.
     */
    private int queue;
    private boolean exceptionOccurrence = false;
    /**
     * Assigned only in startDownloadQueue, so that method must run before downloadPublication,
     * which calls update on it.
     */
    private RuntimeExceptionDao<Publication, Integer> newspaperDao;
    private NotificationManager mNotifyManager;
    private NotificationCompat.Builder mBuilder;
    private UserSettings userSettings;
    private Typeface fontMuseo500;
    // Binder given to clients
    private final IBinder mBinder = new PublicationDownloadServiceBinder();
    /**
     * Makes the reset of leftover in-progress rows in startDownloadQueue happen on the first call
     * only.
     */
    private Boolean alreadyCreated = false;
    private Boolean onCreateDone = false;
    /**
     * One flag for all downloads: cancelDownload sets it, and the next completion that arrives
     * with an exception clears it and takes the cancel branch.
     */
    public boolean hasDownloadBeenCancelled = false;


    /**
     * Posts the first notification for a download, keyed by publication id, so later updates for
     * the same publication replace it rather than adding a new one.
     */
    private synchronized void displayNotification(Publication publication) {
        mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // All notification methods reuse this builder, which is replaced on every call. It must
        // exist before any progress, success or failure notification is posted. They take the
        // service's lock, since progress is posted from Ion's thread while other downloads end on
        // the main thread.
        mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setContentTitle(publication.getTitle())
                .setContentText("Download in progress")
                .setAutoCancel(true)
                .setColor(Color.parseColor("#F9B602"))
                .setOngoing(false)
                .setSmallIcon(R.drawable.promoking_notify_icon);

        // Reusing the publication id as the notification id keeps one notification per
        // publication.
        mNotifyManager.notify(publication.getPublicationId(), mBuilder.build());
    }

    public PublicationDownloadService() {
    }

    @Override
    public void onCreate() {
        // The sparse arrays and the counter must exist before downloadPublication or
        // finishDownload runs, since both read fileQueue and the counter.
        if (!onCreateDone) {
            super.onCreate();
            queue = 0;
            fileQueue = new SparseArray<>();
            newspaperQueue = new SparseArray<>();
            newspaperErrorHandlingCounter = new SparseArray<>();
            if (BaseServerManager.isDebug) {
                Log.i("MaureadModular", "Disabled Download service handling job");
            }
        }
    }

    /**
     * Loads the rows still flagged in progress into newspapersToDownload; on the first call it
     * also clears every such row, because no download survives a previous run of the service.
     */
    public void startDownloadQueue(final Activity activity) {

        if (BaseServerManager.isDebug) {
            Log.i(BaseUtils.TAG, "Starting download queue");
        }

        try {
            exceptionOccurrence = false;
            newspaperDao = getHelper().getNewspaperRuntimeDao();
            // The rows are read before the reset below, so newspapersToDownload still holds the
            // publications that were flagged.
            newspapersToDownload = newspaperDao.queryForEq("isInProgress", true);

            //reset publications still marked as in progress
            if (!alreadyCreated) {
                // stopSelf only asks the system to stop the service, so the reset loop below still
                // runs when nothing is flagged.
                if (newspapersToDownload.size() == 0) {
                    this.stopSelf();
                }
                alreadyCreated = true;

                List<Publication> publicationQueueDownload;
                publicationQueueDownload = newspaperDao.queryForAll();
                for (Publication publication : publicationQueueDownload) {
                    if (publication.isInProgress()) {
                        if (BaseServerManager.isDebug) {
                            Log.i(BaseUtils.TAG, "got publication in progress. PublicationId: " + publication.getPublicationId());
                        }
                        publication.setInProgress(false);
                        publication.setProgress(0);
                        publication.setProgressTotal(0);
                        publication.cancelDownloadForce();
                        publication.doneCancellingDownload();
                        // Attaches the first cover from the foreign collection before the update;
                        // the closeable iterator is closed in finally so the database cursor is
                        // released even if reading the cover throws.
                        ForeignCollection<PublicationCover> coverCollection = publication.getCoverImage();
                        CloseableIterator<PublicationCover> coverIterator = coverCollection.closeableIterator();

                        try {
                            if (coverIterator.hasNext()) {
                                PublicationCover cover = coverIterator.next();
                                publication.setCover(cover);
                            }

                        } finally {
                            try {

                                coverIterator.close();
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }
                        newspaperDao.update(publication);
                    }
                }
            }

        } catch (ConcurrentModificationException cme) {
            cme.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<Publication> getDownloadingPublicationList() {
        return downloadingPublication;
    }

    /**
     * Scans the whole list and returns the last entry with a matching id, or null when none
     * matches.
     */
    public synchronized Publication getDownloadingPublication(int publicationId) {
        Publication pub = null;
        for (Publication publication : downloadingPublication) {
            if (publication.getPublicationId() == publicationId) {
                pub = publication;
            }
        }
        return pub;
    }

    public synchronized void setDownloadingPublication(Publication downloadingPublication) {
        this.downloadingPublication.add(downloadingPublication);
    }

    //removes publication from list if it exists. Progress callbacks change the list on Ion's thread
    //while completions remove from it on the main thread, so these methods take the service's lock.
    public synchronized boolean removeFromDownloadnigList(Publication publication) {
        // Removes every entry with the same id and reports whether the size shrank; for example,
        // three entries with two matches leave one and return true.
        int i = downloadingPublication.size();
        for (Iterator<Publication> iterator = downloadingPublication.iterator(); iterator.hasNext(); ) {
            Publication pub = iterator.next();
            if (publication.getPublicationId() == pub.getPublicationId()) {
                iterator.remove();
            }
        }
        return downloadingPublication.size() < i;
    }

    /**
     * Starts one download; a second call for an id already in fileQueue does nothing. It reads the
     * first UserSettings row, so at least one settings row must exist, or get(0) throws.
     */
    public void downloadPublication(final Activity activity, final Publication publicationToDownload) {

        RuntimeExceptionDao<UserSettings, Integer> userSettingsDao = getHelper().getUserSettingsRuntimeDao();
        List<UserSettings> listUserSettings = userSettingsDao.queryForEq("userSettingsId", UserSettings.SETTINGS_ID);
        this.userSettings = listUserSettings.get(0);

        final int publicationId = publicationToDownload.getPublicationId();
        if (this.fileQueue.get(publicationId) == null) {
            if (BaseServerManager.isDebug) {
                Log.i("MaureadModular", "DownloadService - downloading newspaper");
            }
            if (newspapersToDownload != null) {
                // Whether the publication counts as already listed depends on Publication's
                // equals; only a new entry raises the counter, while a listed one is just put in
                // newspaperQueue.
                if (!newspapersToDownload.contains(publicationToDownload)) {
                    newspapersToDownload.add(publicationToDownload);
                    incrementQueue();
                } else {
                    if (BaseServerManager.isDebug) {
                        Log.i("MaureadModular", "DownloadService - Download already exists");
                    }
                    this.newspaperQueue.put(publicationToDownload.getPublicationId(), publicationToDownload);
                }
            }

            // The row is flagged and its progress zeroed before any network call, so a restart
            // while the request is pending resets it through startDownloadQueue.
            publicationToDownload.setInProgress(true);
            publicationToDownload.setProgress(0);
            publicationToDownload.setProgressTotal(0);
            newspaperDao.update(publicationToDownload);
            this.displayNotification(publicationToDownload);
            publicationToDownload.lastProgress = 0;

            if (BaseServerManager.isDebug) {
                Log.i(BaseUtils.TAG, "token=" + userSettings.getSettingsToken());
            }
            // Each download keeps its own tokenized URL until a redirect replaces it.
            final String tokenizedURL = publicationToDownload.getPdfUrl() + "&token=" + userSettings.getSettingsToken();
            // A stand-in future marks the download as pending until the redirect request answers.
            fileQueue.put(publicationId, new SimpleFuture<Response<File>>());
            // The first request does not follow redirects and only reads the response headers, so
            // the Location target can be fetched with a separate file request.
            Ion.with(activity).load(tokenizedURL).followRedirect(false).asString().withResponse().setCallback(new FutureCallback<Response<String>>() {
                @Override
                public void onCompleted(Exception exception, Response<String> resultRedirect) {
                    // Falls back to the tokenized URL when the request fails, has no headers or
                    // does not answer with 301, 302 or 303; a failure to read Location leaves
                    // redirectURL as it was.
                    String redirectURL = tokenizedURL;
                    //Check and get redirect URL
                    if (exception == null && resultRedirect != null && resultRedirect.getHeaders() != null) {
                        if (resultRedirect.getHeaders().code() == 302 || resultRedirect.getHeaders().code() == 301 || resultRedirect.getHeaders().code() == 303)

                            try {
                                redirectURL = resultRedirect.getHeaders().getHeaders().get("Location");
                            } catch (Exception e) {
                            }
                    }

                    if (BaseServerManager.isDebug) {
                        Log.i("MaureadModular", "DownloadService - pdf url: " + redirectURL);
                    }

                    // The file request uses the application context, so it does not hold a
                    // reference to the activity while the download runs.
                    Future<Response<File>> futureFile = Ion.with(activity.getApplicationContext())
                            .load("" + redirectURL)
                            .progress(new ProgressCallback() {
                                @Override
                                public void onProgress(long downloaded, long total) {
                                    if (BaseServerManager.isDebug) {
                                        Log.i("MaureadModular", "is in progress: " + downloaded + " total :" + total);
                                    }
                                    // Removing and then adding keeps the publication in the list
                                    // exactly once and at its end.
                                    removeFromDownloadnigList(publicationToDownload);
                                    setDownloadingPublication(publicationToDownload);
                                    publicationToDownload.setInProgress(true);
                                    // The totals are cast from long to int before they are stored
                                    // and shown.
                                    publicationToDownload.setProgressTotal((int) total);
                                    publicationToDownload.setProgress((int) downloaded);
                                    newspaperDao.update(publicationToDownload);
                                    // Percent done; for example 512000 of 1024000 bytes gives 50,
                                    // and with lastProgress at 49 the difference of 1 posts a new
                                    // notification.
                                    int progressUI = (int) ((float) downloaded / (float) total * 100.0);
                                    if (BaseServerManager.isDebug) {
                                        Log.i("MaureadModular", "change in progress: " + (progressUI - publicationToDownload.lastProgress));
                                    }
                                    // The database is written on every callback, but the
                                    // notification only when the percent has risen by at least one
                                    // since the last post, which limits notification traffic.
                                    if (((progressUI - publicationToDownload.lastProgress) >= 1)) {
                                        publicationToDownload.setProgress((int) downloaded);
                                        notificationInProgress(publicationToDownload, (int) downloaded, (int) total);
                                        publicationToDownload.lastProgress = progressUI;
                                    }
                                    // Reloads the row into the object after the update, so fields
                                    // changed elsewhere in the database are seen by the next
                                    // callback.
                                    newspaperDao.refresh(publicationToDownload);
                                }
                            })
                            .write(new File(activity.getFilesDir().getAbsolutePath() + "/mauread_newspaper_" + publicationToDownload.getPublicationId() + ".pdf"))

                            .withResponse()
                            .setCallback(new FutureCallback<Response<File>>() {

                                @Override
                                public void onCompleted(Exception e, Response<File> result) {
                                    try {
                                        // Reads the publication from newspaperQueue rather than
                                        // using publicationToDownload, so an instance swapped in
                                        // by a synchronize method receives the result.
                                        final Publication publication = newspaperQueue.get(publicationId);
                                        if (e == null) {
                                            // A response without an exception still fails unless
                                            // it carries headers, status 200 and a file.
                                            if (result == null || result.getHeaders() == null || result.getHeaders().code() != 200 || result.getResult() == null) {

                                                finishDownload(publication, false);
                                                notificationOnCompleteFailed(publication);
                                                publication.doneCancellingDownload();
                                                // The row is left flagged in progress after a
                                                // failure, so the next first call of
                                                // startDownloadQueue resets it.
                                                publication.setInProgress(true);
                                                newspaperDao.update(publication);

                                                // The status code is passed on when headers exist
                                                // and are not 200; for example 404 gives 404, while
                                                // 200 with no file, or no headers, gives -1.
                                                int errorCode = -1;
                                                if (result != null && result.getHeaders() != null) {
                                                    errorCode = result.getHeaders().code();
                                                    if (result.getHeaders().code() == 200) {
                                                        errorCode = -1;
                                                    }
                                                }

                                                ErrorHandling.handleErrorResponse(activity, 1, errorCode, new ErrorHandling.ErrorHandlingListener() {
                                                    @Override
                                                    public void onValidated() {
                                                        // On validation the publication is fetched again on
                                                        // a new thread and, on success, downloadPublication
                                                        // is called again; finishDownload has already
                                                        // removed the id from fileQueue, so the new request
                                                        // is not ignored.
                                                        new Thread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                try {
                                                                    PublicationServerManager serverManager = new PublicationServerManager(activity);
                                                                    serverManager.retrieveSinglePublication(publicationId, new PublicationServerManager.PublicationServerListener() {
                                                                        @Override
                                                                        public void onSuccess(List<Publication> publications) {
                                                                            downloadPublication(activity, publication);
                                                                            synchronizeServiceWithNewspaper(publication);
                                                                            if (StoreFragment.catalogAdapter != null) {
                                                                                StoreFragment.catalogAdapter.notifyDataSetChanged();
                                                                            }
                                                                        }

                                                                        @Override
                                                                        public void onError(int statusCode) {

                                                                        }
                                                                    });
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        }).start();
                                                    }

                                                    @Override
                                                    public void onError() {
                                                        // When error handling fails, the publication's
                                                        // download is force-cancelled.
                                                        publication.cancelDownloadForce();
                                                    }
                                                });
                                            } else {
                                                if (BaseServerManager.isDebug) {
                                                    Log.i(BaseUtils.TAG, "download publication response code: " + result.getHeaders().code());
                                                }
                                                File file = result.getResult();
                                                // A file that is missing, not a regular file or
                                                // unreadable is treated as a failure below, without
                                                // the error handling and retry used for a failed
                                                // response.
                                                if (file != null && file.isFile() && file.canRead()) {
                                                    Toast.makeText(PublicationDownloadService.this.getApplicationContext(), "Download completed", Toast.LENGTH_SHORT).show();
                                                    FlurryAgent.logEvent("downloadCatalog(" + publication.getTitle() + ")");
                                                    // The publication is taken out of the downloading
                                                    // list and its file path stored before listeners are
                                                    // told, so they see the finished state.
                                                    removeFromDownloadnigList(publication);
                                                    publication.setInProgress(false);
                                                    publication.setPdfInternalPath(file.getAbsolutePath());
                                                    newspaperDao.update(publication);
                                                    // The completion listener runs before the success
                                                    // notification, which opens the stored path.
                                                    publication.notifyOnCompleteListener();
                                                    notificationOnCompleteSuccess(publication);
                                                    FlurryAgent.logEvent(getResources().getString(R.string.flurry_event_download_publication));
                                                    if (BaseServerManager.isDebug) {
                                                        Log.i(BaseUtils.TAG, "finishDownload");
                                                    }
                                                    // The failure and cancel paths have already
                                                    // ended the download, so only success ends it
                                                    // here.
                                                    finishDownload(publication, false);
                                                } else {
                                                    finishDownload(publication, false);
                                                    notificationOnCompleteFailed(publication);
                                                    publication.doneCancellingDownload();
                                                    publication.setInProgress(true);
                                                    newspaperDao.update(publication);
                                                }
                                            }
                                        } else if (hasDownloadBeenCancelled) {
                                            // Cancelled by the user: the row and the notification are
                                            // reset, with no failure reported.
                                            hasDownloadBeenCancelled = false;
                                            publication.cancelDownloadForce();
                                            publication.doneCancellingDownload();
                                            newspaperDao.update(publication);
                                            clearNotification(publicationId);
                                        } else {
                                            // An exception without the cancel flag is reported as
                                            // a failure and goes through the same error handling
                                            // and retry as a failed response.
                                            finishDownload(publication, false);
                                            notificationOnCompleteFailed(publication);
                                            publication.doneCancellingDownload();
                                            publication.setInProgress(true);
                                            newspaperDao.update(publication);

                                            // Same status code rule as above: the code from the
                                            // headers when present and not 200, otherwise -1.
                                            int errorCode = -1;
                                            if (result != null && result.getHeaders() != null) {
                                                errorCode = result.getHeaders().code();
                                                if (result.getHeaders().code() == 200) {
                                                    errorCode = -1;
                                                }
                                            }
                                            ErrorHandling.handleErrorResponse(activity, 1, errorCode, new ErrorHandling.ErrorHandlingListener() {
                                                @Override
                                                public void onValidated() {
                                                    new Thread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            try {
                                                                PublicationServerManager serverManager = new PublicationServerManager(activity);
                                                                serverManager.retrieveSinglePublication(publicationId, new PublicationServerManager.PublicationServerListener() {
                                                                    @Override
                                                                    public void onSuccess(List<Publication> publications) {
                                                                        // The retry reuses the object from newspaperQueue,
                                                                        // so the new download updates the same instance.
                                                                        downloadPublication(activity, publication);
                                                                        synchronizeServiceWithNewspaper(publication);
                                                                        if (StoreFragment.catalogAdapter != null) {
                                                                            StoreFragment.catalogAdapter.notifyDataSetChanged();
                                                                        }
                                                                    }

                                                                    @Override
                                                                    public void onError(int statusCode) {

                                                                    }
                                                                });
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }).start();
                                                }

                                                @Override
                                                public void onError() {
                                                    publication.cancelDownloadForce();
                                                }
                                            });
                                        }

                                    } catch (Exception exception) {
                                        exception.printStackTrace();
                                    }
                                }
                            });

                    // The file future replaces the stand-in registered before the redirect request;
                    // none is left when the download was cancelled while that request was pending.
                    boolean cancelledWhilePending = fileQueue.get(publicationId) == null;
                    // The new future is registered under the id even when it is about to be
                    // cancelled, so the cancel branch of its callback can find the publication in
                    // newspaperQueue.
                    listPublicationsDownloading.add(futureFile);
                    fileQueue.append(publicationToDownload.getPublicationId(), futureFile);
                    newspaperQueue.append(publicationToDownload.getPublicationId(), publicationToDownload);
                    if (cancelledWhilePending) {
                        // Its callback then resets the row and the notification.
                        fileQueue.remove(publicationId);
                        futureFile.cancel();
                    }
                }
            });


        }
    }

    /**
     * Ends a download's bookkeeping: removes it from fileQueue, lowers the counter and drops it
     * from newspapersToDownload. With cancel set it also cancels the future and stops the
     * publication's download; every call in this class passes false.
     */
    private void finishDownload(Publication publication, boolean cancel) {
        Future<Response<File>> futureFile = this.fileQueue.get(publication.getPublicationId());
        this.fileQueue.remove(publication.getPublicationId());
        if (futureFile != null && cancel) {
            if (BaseServerManager.isDebug) {
                Log.i(BaseUtils.TAG, "delete Future file");
            }
            futureFile.cancel();
            publication.stopDownloadd();
        }
        // Runs even when the id had no entry, so a second call for the same publication lowers the
        // counter twice.
        decrementQueue();
        this.newspapersToDownload.remove(publication);
    }


    /**
     * Cancels a download from a client. With cancel set and a future present, it raises the cancel
     * flag before cancelling the future, so the future's callback, which then gets an exception,
     * takes the cancel branch instead of reporting a failure. If the future was the one pending on
     * the redirect, the redirect callback finds no entry and cancels the real download itself.
     */
    public void cancelDownload(Publication publication, boolean cancel) {
        Future<Response<File>> futureFile = this.fileQueue.get(publication.getPublicationId());
        this.fileQueue.remove(publication.getPublicationId());
        if (futureFile != null && cancel) {
            if (BaseServerManager.isDebug) {
                Log.i(BaseUtils.TAG, "delete Future file");
            }
            hasDownloadBeenCancelled = true;
            futureFile.cancel();

        }
        // The counter drops even without a future, so calling this for an unknown id can still
        // stop the service.
        decrementQueue();
        this.newspapersToDownload.remove(publication);
    }

    /**
     * Uses mNotifyManager, which is set only in displayNotification, so a notification must have
     * been posted first.
     */
    private void clearNotification(int id) {
        mNotifyManager.cancel(id);
    }

    /**
     * Turns the notification into a completed one whose tap opens the stored PDF path in
     * MuPDFActivity. A failure while building the intent is swallowed and the text is still
     * updated.
     */
    private synchronized void notificationOnCompleteSuccess(Publication publication) {
        if (BaseServerManager.isDebug) {
            Log.i(BaseUtils.TAG, "onComplete publication id: " + publication.getPublicationId());
        }
        try {
            Intent intent = new Intent(getApplicationContext(), MuPDFActivity.class);
            Uri uri = Uri.parse(publication.getPdfInternalPath());
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(uri);
            intent.putExtra("previousActivity", "none");

            // PendingIntents are matched on their intent data, so each publication's path gets its
            // own PendingIntent even though the request code is always 0.
            PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            mBuilder.setContentIntent(pIntent).setOngoing(false);
        } catch (Exception e) {
        }
        mBuilder.setContentText("Download completed");
        mBuilder.setContentTitle(publication.getTitle());
        // Zero max with indeterminate false removes the progress bar.
        mBuilder.setProgress(0, 0, false).setOngoing(false);
        mNotifyManager.notify(publication.getPublicationId(), mBuilder.build());
    }

    /**
     * Shows a determinate bar of progress over total and makes a tap bring StoreFragmentActivity
     * forward without a second copy on top.
     */
    private synchronized void notificationInProgress(Publication publication, int progress, int total) {
        mBuilder.setContentTitle(publication.getTitle());
        mBuilder.setContentText("Download in progress");
        mBuilder.setProgress(total, progress, false);
        try {
            Intent intent = new Intent(getApplicationContext(), StoreFragmentActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Every progress notification builds the same intent, so they all share one
            // PendingIntent, which FLAG_UPDATE_CURRENT refreshes.
            PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(pIntent).setOngoing(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mNotifyManager.notify(publication.getPublicationId(), mBuilder.build());
    }

    //checks if the app is on foreground
    private boolean isAppOnForeground(Context context) {
        // True only when a running process with this package's name has foreground importance; a
        // null process list gives false.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses != null) {
            final String packageName = context.getPackageName();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Marks the download as failed and removes the progress bar, replacing the notification for
     * that id.
     */
    private synchronized void notificationOnCompleteFailed(Publication publication) {
        if (BaseServerManager.isDebug) {
            Log.i(BaseUtils.TAG, "onFailed publication id: " + publication.getPublicationId());
        }

        mBuilder.setContentText("Download failed");
        mBuilder.setContentTitle(publication.getTitle());
        mBuilder.setProgress(0, 0, false).setOngoing(false);
        mNotifyManager.notify(publication.getPublicationId(), mBuilder.build());
    }

    /**
     * Like the failure notification above, but shows the given text; onDestroy uses it to mark
     * unfinished downloads as cancelled.
     */
    private synchronized void notificationOnCompleteFailed(Publication publication, String exception) {
        mBuilder.setContentText(exception);
        mBuilder.setContentTitle(publication.getTitle());
        mBuilder.setProgress(0, 0, false).setOngoing(false);
        mNotifyManager.notify(publication.getPublicationId(), mBuilder.build());
    }

    ////////////////////////////////////////////
    // Queue functions
    ///////////////////////////////////////////

    private void incrementQueue() {
        queue++;
    }

    private boolean isQueueFinished() {
        return queue == 0;
    }

    /**
     * Lowers the count and acts only when it reaches exactly zero; for example with two downloads,
     * the first finish leaves 1 and the service keeps running, the second leaves 0 and stops it.
     */
    private void decrementQueue() {
        queue--;
        if (this.isQueueFinished()) {
            // With the exception flag set, the service reloads the settings row instead of
            // stopping itself.
            if (this.exceptionOccurrence) {
                if (BaseServerManager.isDebug) {
                    Log.i("MaureadModular", "exception occurred, restarting service");
                }
                RuntimeExceptionDao<UserSettings, Integer> userSettingsDao = getHelper().getUserSettingsRuntimeDao();
                this.userSettings = userSettingsDao.queryForEq("userSettingsId", UserSettings.SETTINGS_ID).get(0);
            } else {
                this.stopSelf();
            }
        }
    }

    ////////////////////////////////////////////
    // Binder related functions
    ///////////////////////////////////////////

    public class PublicationDownloadServiceBinder extends Binder {
        /**
         * Lets bound clients call the service's public methods directly, such as
         * startDownloadQueue and downloadPublication.
         */
        public PublicationDownloadService getService() {
            // Return this instance so clients can call public methods
            return PublicationDownloadService.this;
        }
    }

    /**
     * Replaces the object queued for this publication's id with the given one, so the completion
     * callback updates the caller's instance; an id reported as absent is only logged.
     */
    public void synchronizeServiceWithNewspaper(Publication newspaper) {
        if (this.newspaperQueue.indexOfKey(newspaper.getPublicationId()) == -1) {

            if (BaseServerManager.isDebug) {
                Log.i("MaureadModular", "Newspaper not present in newspaperQueue");
            }
        } else {
            this.newspaperQueue.put(newspaper.getPublicationId(), newspaper);
        }
        if (BaseServerManager.isDebug) {
            Log.i("MaureadModular", "Synchronization with service completed");
        }
    }

    /**
     * For each publication in the adapter's unfiltered list, finds the first download with the
     * same id, puts the adapter's object into newspaperQueue so completion updates what the list
     * shows, and reruns the adapter filter to refresh the view.
     */
    public void synchronizeServiceWithAdapterForLibrary(LibraryArrayAdapter newspapersFromAdapter) {
        if (BaseServerManager.isDebug) {
            Log.i("MaureadModular", "Synchronization with service started");
        }

        int size = newspapersFromAdapter.getOriginalNewspapers().size();
        for (int i = 0; i < size; i++) {
            for (Publication newspaperService : newspapersToDownload) {
                if (newspaperService.getPublicationId() == newspapersFromAdapter.getOriginalNewspapers().get(i).getPublicationId()) {
                    try {
                        this.newspaperQueue.put(newspaperService.getPublicationId(), newspapersFromAdapter.getOriginalNewspapers().get(i));
                        newspapersFromAdapter.getFilter().filter("Filter");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Each publication still listed for download is marked cancelled in its notification
        // before the service is torn down.
        Iterator<Publication> itr = newspapersToDownload.iterator();

        while (itr.hasNext()) {
            notificationOnCompleteFailed(itr.next(), "Download cancelled.");
        }

        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // mNotifyManager stays null until the first download posts a notification, so nothing is
        // cleared before that.
        if (mNotifyManager != null) {
            try {
                mNotifyManager.cancelAll();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    @Deprecated
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (BaseServerManager.isDebug) {
            Log.i("Download Service", "Unbind");
        }
        // Returning true asks the system to call onRebind on the next bind; that happens only when
        // no counted downloads remain and the exception flag is clear.
        return isQueueFinished() && !this.exceptionOccurrence;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every client gets the same binder, which returns this service instance.
        return mBinder;
    }
}
