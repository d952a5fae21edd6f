package com.welrelia.mauread.promoking.mupdf;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.artifex.mupdfdemo.Bookmarks;
import com.artifex.mupdfdemo.MuPDFCore;
import com.j256.ormlite.android.apptools.OrmLiteBaseActivity;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.welrelia.mauread.promoking.R;
import com.welrelia.mauread.promoking.database.DatabaseHelper;

import java.io.IOException;
import java.util.List;

/**
 * Reader screen for a stored PDF, whose path is the intent's data. It shows one page at a time
 * with previous and next controls, a grid of page thumbnails and a bookmark toggle for the shown
 * page. The close control (and back) leaves through onCloseToLibrary when the "previousActivity"
 * extra is "library" and through onCloseToStore otherwise; subclasses decide where those go.
 */
public abstract class BaseMuPDFActivity extends OrmLiteBaseActivity<DatabaseHelper> {

    public static final String EXTRA_PREVIOUS_ACTIVITY = "previousActivity";

    protected Activity thisActivity;

    /**
     * Page thumbnails, shown inside layoutPreview in place of the bookmark control.
     */
    protected GridView gridPreviewThumbnails;
    protected View layoutPreview;
    protected View layoutBookmark;
    /**
     * Opens the thumbnails; btnThumbnailsPageResume closes them again.
     */
    protected View btnThumbnailsPage;
    protected View btnThumbnailsPageResume;

    protected MuPDFCore core;
    /**
     * The shown page, counted from 0.
     */
    protected int currentPage = 0;

    private ImageView imgPage;
    private TextView txtPageNumber;
    private View btnPreviousPage;
    private View btnNextPage;
    private ToggleButton btnBookmark;

    private String pdfPath;
    private Bookmarks bookmarks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        thisActivity = this;
        setContentView(R.layout.activity_pdf_reader);

        imgPage = (ImageView) findViewById(R.id.imgReaderPage);
        txtPageNumber = (TextView) findViewById(R.id.txtReaderPageNumber);
        btnPreviousPage = findViewById(R.id.btnReaderPreviousPage);
        btnNextPage = findViewById(R.id.btnReaderNextPage);
        btnBookmark = (ToggleButton) findViewById(R.id.btnReaderBookmark);
        gridPreviewThumbnails = (GridView) findViewById(R.id.gridPreviewThumbnails);
        layoutPreview = findViewById(R.id.layoutPreview);
        layoutBookmark = findViewById(R.id.layoutBookmark);
        btnThumbnailsPage = findViewById(R.id.btnThumbnailsPage);
        btnThumbnailsPageResume = findViewById(R.id.btnThumbnailsPageResume);

        // The starters pass the stored file's absolute path, without a scheme, as the data.
        Uri data = getIntent().getData();
        pdfPath = data != null ? data.getPath() : null;
        try {
            if (pdfPath == null) {
                throw new IOException("no PDF given");
            }
            core = new MuPDFCore(pdfPath);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.reader_cannot_open, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        bookmarks = loadBookmarks(pdfPath);

        btnPreviousPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(currentPage - 1);
            }
        });
        btnNextPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(currentPage + 1);
            }
        });
        btnBookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleBookmark();
            }
        });
        btnThumbnailsPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openThumbnails();
            }
        });
        btnThumbnailsPageResume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeThumbnails();
            }
        });
        findViewById(R.id.btnReaderClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        gridPreviewThumbnails.setAdapter(new ThumbnailAdapter());
        gridPreviewThumbnails.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showPage(position);
                closeThumbnails();
            }
        });

        showPage(0);
    }

    /**
     * Called by the close control when the reader was opened from the library.
     */
    public abstract void onCloseToLibrary();

    /**
     * Called by the close control in every other case (store, notification, no extra).
     */
    public abstract void onCloseToStore();

    @Override
    public void onBackPressed() {
        close();
    }

    protected void close() {
        if ("library".equals(getIntent().getStringExtra(EXTRA_PREVIOUS_ACTIVITY))) {
            onCloseToLibrary();
        } else {
            onCloseToStore();
        }
    }

    /**
     * Draws the page at the screen's size and updates the page number, the bookmark toggle and
     * the previous and next controls. A page outside the document is ignored.
     */
    protected void showPage(int page) {
        int pageCount = core.countPages();
        if (page < 0 || page >= pageCount) {
            return;
        }
        currentPage = page;

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        imgPage.setImageBitmap(core.drawPage(page, metrics.widthPixels, metrics.heightPixels));
        txtPageNumber.setText(getString(R.string.reader_page_number, page + 1, pageCount));
        btnBookmark.setChecked(bookmarks.isPageBookmarked(page));
        btnPreviousPage.setEnabled(page > 0);
        btnNextPage.setEnabled(page < pageCount - 1);
    }

    protected void openThumbnails() {
        layoutPreview.setVisibility(View.VISIBLE);
        gridPreviewThumbnails.setVisibility(View.VISIBLE);
        gridPreviewThumbnails.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
        gridPreviewThumbnails.setSelection(currentPage);

        layoutBookmark.setVisibility(View.GONE);
        btnThumbnailsPage.setVisibility(View.GONE);
        btnThumbnailsPageResume.setVisibility(View.VISIBLE);
    }

    protected void closeThumbnails() {
        gridPreviewThumbnails.setVisibility(View.GONE);
        layoutPreview.setVisibility(View.GONE);

        layoutBookmark.setVisibility(View.VISIBLE);
        btnThumbnailsPage.setVisibility(View.VISIBLE);
        btnThumbnailsPageResume.setVisibility(View.GONE);
    }

    /**
     * Marks or unmarks the shown page and saves the document's bookmarks.
     */
    protected void toggleBookmark() {
        bookmarks.setBookmarked(currentPage);
        getBookmarksDao().createOrUpdate(bookmarks);
        btnBookmark.setChecked(bookmarks.isPageBookmarked(currentPage));
    }

    /**
     * The document's bookmarks are kept in one row whose id is the PDF's path; a document without
     * a row starts with none.
     */
    private Bookmarks loadBookmarks(String id) {
        // The DAO's id type is Integer while the row id is the path, so the row is found by column.
        List<Bookmarks> rows = getBookmarksDao().queryForEq("id", id);
        if (rows.size() > 0) {
            return rows.get(0);
        }
        return new Bookmarks(id);
    }

    private RuntimeExceptionDao<Bookmarks, Integer> getBookmarksDao() {
        return getHelper().getBookmarksRuntimeDao();
    }

    /**
     * One small drawing per page of the document.
     */
    private class ThumbnailAdapter extends BaseAdapter {

        private final int thumbnailWidth;
        private final int thumbnailHeight;

        ThumbnailAdapter() {
            float density = getResources().getDisplayMetrics().density;
            thumbnailWidth = (int) (96 * density);
            thumbnailHeight = (int) (128 * density);
        }

        @Override
        public int getCount() {
            return core.countPages();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView thumbnail;
            if (convertView instanceof ImageView) {
                thumbnail = (ImageView) convertView;
            } else {
                thumbnail = new ImageView(BaseMuPDFActivity.this);
                thumbnail.setLayoutParams(new AbsListView.LayoutParams(thumbnailWidth, thumbnailHeight));
                thumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            thumbnail.setImageBitmap(core.drawPage(position, thumbnailWidth, thumbnailHeight));
            return thumbnail;
        }
    }
}
