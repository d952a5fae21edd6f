package com.welrelia.mauread.promoking.database.entities;

import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.welrelia.mauread.promoking.activities.Library.adapter.PublicationGridPortraitViewHolder;

import java.io.File;

/**
 * ORMLite maps this class to TablePublication, one row per catalogue publication keyed by the
 * server's publication id. Besides the stored columns, an instance carries the transient state of
 * its cell (cover, view holder, edit and delete marks) and of a running download (progress
 * listener and bar). ORMLite sets the columns by reflection, so reading or refreshing a row never
 * fires the listener.
 */
@DatabaseTable(tableName = "TablePublication")
public class Publication {

    /**
     * Told about a download of this publication. inProgress gets a 0-100 percentage and may be
     * called off the UI thread; the other three are delivered on the UI thread.
     */
    public interface DownloadProgressListener {
        void start();

        void inProgress(int progress);

        void downloadComplete();

        void cancel();
    }

    /**
     * The server id, supplied by the caller and never generated.
     */
    @DatabaseField(id = true)
    private int publicationId;
    @DatabaseField
    private String title;
    /**
     * Filled only by the three-argument constructor.
     */
    @DatabaseField
    private String description;
    /**
     * Epoch milliseconds, used as the sort key of the lists.
     */
    @DatabaseField
    private long startDate;
    @DatabaseField
    private String brandName;
    @DatabaseField
    private String brandCode;
    @DatabaseField
    private String priceAmount;
    @DatabaseField
    private int totalComments;
    @DatabaseField
    private int totalLikes;
    /**
     * True while the user has not liked the publication yet.
     */
    @DatabaseField
    private boolean canLike;
    @DatabaseField
    private boolean canDownload;
    @DatabaseField
    private boolean requireSubscription;
    @DatabaseField
    private int pages;
    @DatabaseField
    private String pdfSizeConverted;
    @DatabaseField
    private String language;
    @DatabaseField
    private String publisher;
    @DatabaseField
    private String author;
    @DatabaseField
    private String isbn;
    @DatabaseField
    private String series;
    @DatabaseField
    private String seller;
    /**
     * Download address with its signature, e.g. ".../a.pdf?sig=xyz". The download service appends
     * the session token.
     */
    @DatabaseField
    private String pdfUrl;
    @DatabaseField
    private long pdfSize;
    @DatabaseField
    private boolean isSample;
    /**
     * Absolute path of the downloaded file, null until a download completes and again after
     * deletePdfFile.
     */
    @DatabaseField
    private String pdfInternalPath;
    @DatabaseField
    private boolean isInProgress;
    /**
     * Bytes received and bytes expected, as the download service reports them. A row reset by the
     * UI uses 0 of 100.
     */
    @DatabaseField
    private int progress;
    @DatabaseField
    private int progressTotal;
    @DatabaseField
    private boolean deletedFromCMS;
    /**
     * The comment list's last meta.ts, sent back on the next comment request.
     */
    @DatabaseField
    private String timestamp;
    @DatabaseField
    private double productDefaultAmount;
    @DatabaseField
    private String productDefaultCcy;
    @DatabaseField
    private String productDescription;
    @DatabaseField
    private String productPackageName;
    @DatabaseField
    private String productTitle;
    @DatabaseField
    private String productId;
    @DatabaseField
    private String productPayload;

    /**
     * Every cover row stored for this publication. Only rows read from the database have it; the
     * callers attach the first one with setCover.
     */
    @ForeignCollectionField
    private ForeignCollection<PublicationCover> coverImage;

    // Transient state, never stored.
    private PublicationCover cover;
    private PublicationGridPortraitViewHolder publicationViewHolder;
    private boolean editMode;
    private boolean markedForDeletion;
    private DownloadProgressListener downloadProgressListener;
    private ProgressBar downloadProgressBar;
    /**
     * Raised by a cancel and lowered by doneCancellingDownload or a new start. While it is up,
     * late progress reports no longer reach the listener or the bar.
     */
    private boolean cancelling;
    /**
     * The last percentage handed to the listener and the bar, -1 when none was.
     */
    private int notifiedPercentage = -1;

    /**
     * The last percentage the download notification showed. The download service keeps it.
     */
    public int lastProgress;

    /**
     * Used by ORMLite, which needs a no-argument constructor to build rows.
     */
    public Publication() {
    }

    public Publication(int id, String title, String description) {
        this.publicationId = id;
        this.title = title;
        this.description = description;
    }

    public int getPublicationId() {
        return publicationId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getBrandCode() {
        return brandCode;
    }

    public void setBrandCode(String brandCode) {
        this.brandCode = brandCode;
    }

    public String getPriceAmount() {
        return priceAmount;
    }

    public void setPriceAmount(String priceAmount) {
        this.priceAmount = priceAmount;
    }

    public int getTotalComments() {
        return totalComments;
    }

    public void setTotalComments(int totalComments) {
        this.totalComments = totalComments;
    }

    public int getTotalLikes() {
        return totalLikes;
    }

    public void setTotalLikes(int totalLikes) {
        this.totalLikes = totalLikes;
    }

    public boolean getCanLike() {
        return canLike;
    }

    public void setCanLike(boolean canLike) {
        this.canLike = canLike;
    }

    public boolean canDownload() {
        return canDownload;
    }

    public void setCanDownload(boolean canDownload) {
        this.canDownload = canDownload;
    }

    public void setRequireSubscription(boolean requireSubscription) {
        this.requireSubscription = requireSubscription;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    public void setPdfSizeConverted(String pdfSizeConverted) {
        this.pdfSizeConverted = pdfSizeConverted;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }

    public void setSeries(String series) {
        this.series = series;
    }

    public void setSeller(String seller) {
        this.seller = seller;
    }

    public String getPdfUrl() {
        return pdfUrl;
    }

    public void setPdfUrl(String pdfUrl) {
        this.pdfUrl = pdfUrl;
    }

    /**
     * A download can only be offered once the server gave an address for the PDF.
     */
    public boolean isPdfUrlPresent() {
        return pdfUrl != null && pdfUrl.length() > 0;
    }

    public void setPdfSize(long pdfSize) {
        this.pdfSize = pdfSize;
    }

    public boolean isSample() {
        return isSample;
    }

    public void setIsSample(boolean isSample) {
        this.isSample = isSample;
    }

    public String getPdfInternalPath() {
        return pdfInternalPath;
    }

    public void setPdfInternalPath(String pdfInternalPath) {
        this.pdfInternalPath = pdfInternalPath;
    }

    /**
     * True while the downloaded file is on the device. The file itself is checked, so a deleted or
     * never written file reads false whatever the stored path says.
     */
    public boolean isPdfInMemory() {
        return pdfInternalPath != null && pdfInternalPath.length() > 0 && new File(pdfInternalPath).isFile();
    }

    /**
     * Removes the downloaded file and forgets its path. The caller saves the row.
     */
    public void deletePdfFile() {
        if (pdfInternalPath != null && pdfInternalPath.length() > 0) {
            File file = new File(pdfInternalPath);
            if (file.exists() && !file.delete()) {
                // The path is kept when the file could not be removed, so the row still points at
                // it.
                return;
            }
        }
        pdfInternalPath = null;
    }

    public boolean isInProgress() {
        return isInProgress;
    }

    public void setInProgress(boolean inProgress) {
        this.isInProgress = inProgress;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Stores the bytes received and passes the new percentage on to the listener and the bar.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        notifyProgress();
    }

    public int getProgressTotal() {
        return progressTotal;
    }

    /**
     * Stores the bytes expected and passes the new percentage on to the listener and the bar.
     */
    public void setProgressTotal(int progressTotal) {
        this.progressTotal = progressTotal;
        notifyProgress();
    }

    /**
     * progress over progressTotal as a whole percentage from 0 to 100, e.g. 512000 of 1024000
     * gives 50. A total of 0 or less gives 0.
     */
    public int getProgressPercentage() {
        if (progressTotal <= 0) {
            return 0;
        }
        int percentage = (int) ((float) progress / (float) progressTotal * 100);
        if (percentage < 0) {
            return 0;
        }
        return Math.min(percentage, 100);
    }

    /**
     * Only a changed percentage is passed on, so the many byte reports of a download reach the
     * listener at most about a hundred times. ProgressBar.setProgress may be called from any
     * thread.
     */
    private void notifyProgress() {
        if (cancelling) {
            return;
        }
        int percentage = getProgressPercentage();
        if (percentage == notifiedPercentage) {
            return;
        }
        notifiedPercentage = percentage;
        if (downloadProgressBar != null) {
            downloadProgressBar.setProgress(percentage);
        }
        if (downloadProgressListener != null) {
            downloadProgressListener.inProgress(percentage);
        }
    }

    public boolean isDeletedFromCMS() {
        return deletedFromCMS;
    }

    /**
     * Marks a publication the server no longer lists but that is still kept on the device.
     */
    public void setDeletedFromCMS() {
        this.deletedFromCMS = true;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setProductDefaultAmount(double productDefaultAmount) {
        this.productDefaultAmount = productDefaultAmount;
    }

    public void setProductDefaultCcy(String productDefaultCcy) {
        this.productDefaultCcy = productDefaultCcy;
    }

    public void setProductDescription(String productDescription) {
        this.productDescription = productDescription;
    }

    public void setProductPackageNAme(String productPackageName) {
        this.productPackageName = productPackageName;
    }

    public void setProductTitle(String productTitle) {
        this.productTitle = productTitle;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductPayload() {
        return productPayload;
    }

    public void setProductPayload(String productPayload) {
        this.productPayload = productPayload;
    }

    public ForeignCollection<PublicationCover> getCoverImage() {
        return coverImage;
    }

    public PublicationCover getCover() {
        return cover;
    }

    public void setCover(PublicationCover cover) {
        this.cover = cover;
    }

    public PublicationGridPortraitViewHolder getPublicationViewHolder() {
        return publicationViewHolder;
    }

    public void setPublicationViewHolder(PublicationGridPortraitViewHolder publicationViewHolder) {
        this.publicationViewHolder = publicationViewHolder;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void markPublicationForDeletion(boolean mark) {
        this.markedForDeletion = mark;
    }

    public boolean isPublicationMarkForDeletion() {
        return markedForDeletion;
    }

    public void setDownloadProgressListener(DownloadProgressListener downloadProgressListener) {
        this.downloadProgressListener = downloadProgressListener;
    }

    /**
     * The bar is brought to the current percentage at once.
     */
    public void setDownloadProgressBar(ProgressBar downloadProgressBar) {
        this.downloadProgressBar = downloadProgressBar;
        if (downloadProgressBar != null) {
            downloadProgressBar.setProgress(getProgressPercentage());
        }
    }

    /**
     * A new download begins: progress reports count again and the listener starts its animation.
     */
    public void downloadStarted() {
        cancelling = false;
        notifiedPercentage = getProgressPercentage();
        if (downloadProgressBar != null) {
            downloadProgressBar.setProgress(notifiedPercentage);
        }
        final DownloadProgressListener listener = downloadProgressListener;
        if (listener != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.start();
                }
            });
        }
    }

    /**
     * The file is stored: the bar shows 100 and the listener reloads its row.
     */
    public void notifyOnCompleteListener() {
        notifiedPercentage = 100;
        if (downloadProgressBar != null) {
            downloadProgressBar.setProgress(100);
        }
        final DownloadProgressListener listener = downloadProgressListener;
        if (listener != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.downloadComplete();
                }
            });
        }
    }

    /**
     * Gives up the download whatever its state: the publication is no longer in progress, its
     * counts go back to 0 and the listener restores its download button.
     */
    public void cancelDownloadForce() {
        cancelDownload();
    }

    /**
     * The running transfer was stopped; handled like a forced cancel.
     */
    public void stopDownloadd() {
        cancelDownload();
    }

    /**
     * The cancel or failure has been dealt with. The counts start from 0 again and progress
     * reports are passed on for the next attempt.
     */
    public void doneCancellingDownload() {
        cancelling = false;
        progress = 0;
        lastProgress = 0;
        notifiedPercentage = -1;
    }

    private void cancelDownload() {
        cancelling = true;
        isInProgress = false;
        progress = 0;
        lastProgress = 0;
        notifiedPercentage = 0;
        if (downloadProgressBar != null) {
            downloadProgressBar.setProgress(0);
        }
        final DownloadProgressListener listener = downloadProgressListener;
        if (listener != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.cancel();
                }
            });
        }
    }

    /**
     * Runs at once on the UI thread, otherwise posts there, so the listener's view work never runs
     * on a download thread.
     */
    private static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
