/*
 * Shows and posts comments for one publication, with the local database as a cache in front of the
 * comment server. onCreate binds the views, reads the publication ID from the intent, fills the
 * adapter from stored comments and then calls performServerRequest. The first successful response
 * replaces the stored comments for that publication, each response applies its insert, update and
 * delete markers, and the adapter is then refilled from the database. submitComment shows the new
 * comment at once, raises the publication's comment count, and swaps in the server's copy when the
 * post succeeds. Failed requests go through ErrorHandling, which may reissue the same request with
 * the same listener.
 */
package com.welrelia.mauread.promoking.activities.Store.comment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.daimajia.swipe.util.Attributes;
import com.facebook.Session;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.welrelia.mauread.promoking.R;
import com.welrelia.mauread.promoking.activities.Setting.Account.Login.DetailAccountLoginActivity;
import com.welrelia.mauread.promoking.controller.BaseUtils;
import com.welrelia.mauread.promoking.database.DatabaseHelper;
import com.welrelia.mauread.promoking.database.entities.Comment;
import com.welrelia.mauread.promoking.database.entities.Publication;
import com.welrelia.mauread.promoking.database.entities.UserSettings;
import com.welrelia.mauread.promoking.server.ErrorHandling;
import com.welrelia.mauread.promoking.server.comment.CommentServerManager;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Handles clicks on the send and back buttons itself; the other views get their own listeners in
 * onCreate.
 */
public class CommentActivity extends Activity implements View.OnClickListener {

	@Bind(R.id.recycler_view) RecyclerView recyclerView;
	@Bind(R.id.btnSend) Button btnSend;
	@Bind(R.id.layoutLoadingView) View layoutLoading;
    @Bind(R.id.btnToggleMenu) View btnToggleMenu;
    @Bind(R.id.editTextComment) EditText editTextComment;
	@Bind(R.id.layoutLoadMore) View layoutLoadMore;
    @Bind(R.id.scrollView) ScrollView scrollView;

	private DatabaseHelper databaseHelper = null;
	private CommentViewAdapter mAdapter;
	private Dao<Comment, Integer> commentDao = null;
    private RuntimeExceptionDao<Comment, Integer> commentRuntimeDao = null;
	/**
	 * Publication ID as text, used as the key for the comment queries and server requests. It
	 * stays null when the intent has no extras, and it becomes "0" when the extras lack the key,
	 * because getInt then returns 0.
	 */
	String chosenPublicationId;
    /**
     * Starts true and is switched off by the first scroll that reaches the last item, so the
     * load-more check in onScrolled runs once per activity instance.
     */
    private boolean loading = true;
	/**
	 * Static, so every instance shares it; a non-empty value makes the load-more layout visible.
	 * onCreate and onDestroy reset it to null so one screen does not inherit another's value.
	 */
	public static String nextURL = "";
    Publication publication;
	LinearLayoutManager mLayoutManager;
    private RuntimeExceptionDao<UserSettings, Integer> userSettingsDao;
    /**
     * Returns the first row whose userSettingsId equals UserSettings.SETTINGS_ID; get(0) throws
     * IndexOutOfBoundsException if no such row exists.
     */
    UserSettings getUserSetting(){
        RuntimeExceptionDao<UserSettings, Integer> userSettingsDao = databaseHelper.getUserSettingsRuntimeDao();
        return userSettingsDao.queryForEq("userSettingsId", UserSettings.SETTINGS_ID).get(0);
    }
    private UserSettings userSettings;
    Activity activity;
    /**
     * True until the first successful server response, which uses it to wipe this publication's
     * cached comments once; later responses only merge into the cache.
     */
    Boolean firstLoad = true;

    /**
     * Facebook publish permission that onActivityResult checks the active session for.
     */
    private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
    private boolean pendingPublishReauthorization = false;
    /**
     * Returns true when every element of subset is in superset, and an empty subset gives true.
     * Example: subset [publish_actions] against [public_profile] gives false.
     */
    private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
        for (String string : subset) {
            if (!superset.contains(string)) {
                return false;
            }
        }
        return true;
    }
    /**
     * Shows a full-screen instruction overlay the first time this screen opens, tracked by the
     * "comment" flag in the "instructions" preferences. The flag is written right after the
     * overlay is shown, so the overlay does not appear again even if the user leaves without
     * tapping it.
     */
    public void showInstructionFirstTime(){
        SharedPreferences sharedPref = getSharedPreferences("instructions", Context.MODE_PRIVATE);
        boolean isInstructionAlreadyShown = sharedPref.getBoolean("comment", false);
        if(!isInstructionAlreadyShown){
            BaseUtils.setStatusBarColor(this, R.color.black_opacity_90);
            final RelativeLayout layoutInstruction = (RelativeLayout) findViewById(R.id.layoutInstruction);
            final ImageView imgInstruction = (ImageView)findViewById(R.id.imgInstruction);
            // Picks the image by device type: tablets get a landscape or portrait variant, and all
            // other devices get one image.
            if(getResources().getBoolean(R.bool.is_tablet)){
                if(getResources().getBoolean(R.bool.isLandscape)) {
                    imgInstruction.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.instruction_comment_ipad_landscape));
                }
                else{
                    imgInstruction.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.instruction_comment_ipad));
                }
            }
            else {
                imgInstruction.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.comment));
            }

            imgInstruction.setVisibility(View.VISIBLE);
            layoutInstruction.setVisibility(View.VISIBLE);
            // Tapping the overlay hides it and restores the normal status bar color, which was
            // dimmed above.
            layoutInstruction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imgInstruction.setVisibility(View.GONE);
                    layoutInstruction.setVisibility(View.GONE);
                    BaseUtils.setStatusBarColor(CommentActivity.this, R.color.status_bar_color);
                }
            });

            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean("comment", true);
            editor.commit();


        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After any returning activity, if a Facebook SDK session is active and lacks
        // publish_actions, a new publish permission request is started on it.
        Session session = Session.getActiveSession();
        if (session != null) {
            List<String> permissions = session.getPermissions();
            if (!isSubsetOf(PERMISSIONS, permissions)) {
                pendingPublishReauthorization = true;
                Session.NewPermissionsRequest newPermissionsRequest = new Session
                        .NewPermissionsRequest(this, PERMISSIONS);
                session.requestNewPublishPermissions(newPermissionsRequest);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       	BaseUtils.setStatusBarColor(this);
        setContentView(R.layout.activity_comment);
        // Must run before any bound view field is used below.
        ButterKnife.bind(this);
        showInstructionFirstTime();
        activity = this;
        editTextComment.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // The keyboard's Done action sends the comment just as the send button does; any other
        // action returns false and is left to default handling.
        editTextComment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    v.getText().toString();
                    submitComment();
                    handled = true;
                }
                return handled;
            }
        });
        nextURL = null;


		if (databaseHelper == null) {
			databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
		}

        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            chosenPublicationId = String.valueOf(extras.getInt("chosenPublicationId"));
			// Loaded so submitComment can raise its comment count. It stays null without extras,
			// and ORMLite's queryForId returns null when no publication has that ID.
			publication = getPublicationDao(this).queryForId(extras.getInt("chosenPublicationId"));
        }
		btnSend.setOnClickListener(this);
        btnToggleMenu.setOnClickListener(this);

		mLayoutManager = new LinearLayoutManager(this);
		// Reverse layout combined with stack-from-end puts adapter position 0 at the bottom of the
		// list.
		mLayoutManager.setReverseLayout(true);
		mLayoutManager.setStackFromEnd(true);
		recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setOnScrollListener(onScrollListener);
        // Scrolling is left to the enclosing ScrollView, which the code moves to the bottom with
        // fullScroll.
        recyclerView.setNestedScrollingEnabled(false);
		mAdapter = new CommentViewAdapter(this);
		// Single mode lets only one swipe row be open at a time.
		mAdapter.setMode(Attributes.Mode.Single);
		recyclerView.setAdapter(mAdapter);

		try {
			commentDao = databaseHelper.getCommentDao();
		} catch (SQLException e) {
			e.printStackTrace();
		}
        scrollView.setSmoothScrollingEnabled(false);
		try {
			// Shows cached comments right away, before the server answers; when none are cached,
			// the loading view is shown instead.
			List<Comment> list = commentDao.queryForEq("publicationId", chosenPublicationId);
            if(list.size()>0) {
                for(Comment comment : list){
                    mAdapter.addOrUpdateComment(comment);
                }
                // The scroll to the bottom is posted on the main thread with a 100 ms delay, so
                // the rows just added are laid out first.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        scrollView.fullScroll(View.FOCUS_DOWN);
                    }
                }, 100);
            }
            else{
                layoutLoading.setVisibility(View.VISIBLE);
            }
		} catch (SQLException e1) {
			e1.printStackTrace();
		}

		// Always asks the server, even when cached comments were shown, so the cache gets
		// refreshed.
		performServerRequest(false);
		layoutLoadMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				performServerRequest(true);
			}
		});
	}

	/**
	 * isLoadMore only decides whether the view jumps to the bottom once the response is applied.
	 * The request sent is the same either way, keyed by chosenPublicationId.
	 */
	public void performServerRequest(final boolean isLoadMore){
		CommentServerManager.getCommentServerManagerInstance(CommentActivity.this)
				.listPublicationCommentsRequest(chosenPublicationId, new CommentServerManager.ListCommentsListener() {
					@Override
					public void onSuccess(Comment[] comments) {
                        layoutLoading.setVisibility(View.INVISIBLE);
                        commentRuntimeDao = databaseHelper.getCommentRuntimeDao();
                        DeleteBuilder<Comment, Integer> deleteBuilder = commentRuntimeDao.deleteBuilder();
                        // On the first success, this publication's rows are deleted from the
                        // database and the adapter is cleared, so the server's list replaces the
                        // cache instead of merging with older entries. If the delete throws, the
                        // error is logged and firstLoad is still cleared.
                        if(firstLoad) {
                            try {
                                deleteBuilder.where().eq("publicationId",chosenPublicationId);
                                deleteBuilder.delete();
                                mAdapter.clearData();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            firstLoad = false;
                        }
						try {
							if (commentDao!=null){
								for(Comment comment: comments) {
                                    // Each returned comment carries a db marker. Insert and update
                                    // rows are saved with names copied from the nested user and
                                    // with the current publication ID. Delete rows are removed,
                                    // and comments that are null or have no known marker are
                                    // skipped. Example: [insert A, delete B, marker null C] stores
                                    // A, removes B and ignores C.
                                    if(comment!=null && comment.getDb()!=null && (comment.getDb().equals("insert")||comment.getDb().equals("update"))) {
                                        comment.setFirstName(comment.user.firstName);
                                        comment.setLastName(comment.user.lastname);
                                        comment.setPublicationId(chosenPublicationId);
                                        commentRuntimeDao.createOrUpdate(comment);
                                    }
                                    else if(comment!=null && comment.getDb()!=null && comment.getDb().equals("delete")) {
                                        try {
                                            commentRuntimeDao.delete(comment);
                                        }
                                        catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
								}
							}
							// The load-more layout follows nextURL: it is visible only when
							// nextURL holds a non-empty value.
							if (nextURL!=null && nextURL.length()>0){
								layoutLoadMore.setVisibility(View.VISIBLE);
							}
							else{
								layoutLoadMore.setVisibility(View.GONE);
							}

                            // The adapter is refilled from the database rather than from the
                            // response, so it reflects the rows stored above together with ones
                            // kept from earlier loads.
                            List<Comment> list = commentDao.queryForEq("publicationId", chosenPublicationId);
                            if(list.size()>0) {
                                for(Comment comment : list){
                                    mAdapter.addOrUpdateComment(comment);
                                }
                            }
                            if(layoutLoading!=null && layoutLoading.getVisibility()== View.VISIBLE){
                                layoutLoading.setVisibility(View.INVISIBLE);
                            }
                            // Only a non-load-more request jumps to the bottom; a load-more leaves
                            // the scroll position as it is.
                            if (!isLoadMore){
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        scrollView.fullScroll(View.FOCUS_DOWN);
                                    }
                                }, 200);
                            }

						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onError(int statusCode) {
                        // Captured so that a retry after validation goes through this same
                        // listener, with its success and error handling.
                        final CommentServerManager.ListCommentsListener listener = this;
                        // Retry the same request once the error has been resolved
                        ErrorHandling.handleErrorResponse(CommentActivity.this, -1, statusCode, new ErrorHandling.ErrorHandlingListener() {
                                    @Override
                                    public void onValidated() {
                                        CommentServerManager.getCommentServerManagerInstance(CommentActivity.this).listPublicationCommentsRequest(chosenPublicationId, listener);
                                    }

                                    @Override
                                    public void onError(){
                                    }
                                }
                        );

                        // While the error is being handled, cached comments are shown so the list
                        // is not left empty.
                        layoutLoading.setVisibility(View.INVISIBLE);
                        try {
                            if (commentDao != null) {
                                List<Comment> list = commentDao.queryForEq("publicationId", chosenPublicationId);
                                for (Comment comment : list) {
                                    mAdapter.addOrUpdateComment(comment);
                                }
                            }
                        } catch (SQLException e1) {
                            e1.printStackTrace();
                        }
					}
				});
	}
    /**
     * Treats the user as logged in when a firstName entry exists in the "user_login" preferences.
     */
    private boolean isUserLogin(Activity activity){
        SharedPreferences sharedPref = activity.getSharedPreferences("user_login", Context.MODE_PRIVATE);
        String firstName = sharedPref.getString("firstName",null);
        if(firstName == null){
            return false;
        }else{
            return true;
        }
    }
    /**
     * Opens the login screen with the isInAppPurchaseLogin extra set to the string "true"; the
     * later overridePendingTransition call sets the slide animation.
     */
    private void launchLoginToPurchase(Activity activity){
        Intent intent = new Intent(activity, DetailAccountLoginActivity.class);
        intent.putExtra("isInAppPurchaseLogin", "true");
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
        activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

	@Override
	public void onClick(View v) {
        // Compares view identity, so only the bound send and menu views are handled here.
        if (v==btnSend){
            submitComment();
        }
        else if (v==btnToggleMenu){
            onBackPressed();
        }
	}

    /**
     * Users without a stored first name are sent to login instead; empty text only shows a toast.
     */
    private void submitComment(){
        if (isUserLogin(CommentActivity.this)) {
            // Read before hideKeyboard, which also clears the field.
            final String commentText = editTextComment.getText().toString();

            if (commentText.length() > 0) {
                hideKeyboard(editTextComment);
                // Runs 300 ms after the keyboard is hidden. The name is read again from
                // preferences, and either a first or a last name is enough to continue.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        SharedPreferences sharedPref = CommentActivity.this.getSharedPreferences("user_login", Context.MODE_PRIVATE);
                        String firstName = sharedPref.getString("firstName", null);
                        String lastName = sharedPref.getString("lastName", null);
                        if (firstName != null || lastName!=null) {

                            // A local comment with ID "-1" is shown immediately and marked
                            // deletable. When the server accepts the post, onSuccess removes it
                            // from the adapter and adds the server's copy.
                            final Comment localComment = new Comment();
                            localComment.setPublicationId(chosenPublicationId);
                            localComment.setCommentId("-1");
                            localComment.setComment(commentText);
                            localComment.setRating("");
                            localComment.setFirstName(firstName);
                            localComment.setLastName(lastName);
                            localComment.setCanDelete(true);
                            mAdapter.submitNewLocalComment(localComment);
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    scrollView.fullScroll(View.FOCUS_DOWN);
                                }
                            }, 300);
                            // The publication's comment count is raised and saved before the
                            // server replies; for example, 7 becomes 8.
                            if (publication!=null){
                                int totalComment = publication.getTotalComments();
                                totalComment += 1;
                                publication.setTotalComments(totalComment);
                                getPublicationDao(activity).update(publication);
                            }

                            CommentServerManager.getCommentServerManagerInstance(CommentActivity.this)
                                    .addCommentRequest(localComment, new CommentServerManager.SingleCommentListener() {
                                        @Override
                                        public void onSuccess(Comment comment) {
                                            // A null response leaves the local comment in the
                                            // list.
                                            if (comment != null) {
                                                mAdapter.removeComment(localComment);
                                                comment.setFirstName(comment.user.firstName);
                                                comment.setLastName(comment.user.lastname);
                                                comment.setPublicationId(chosenPublicationId);
                                                mAdapter.submitResponseNewComment(comment);
                                            }
                                        }

                                        @Override
                                        public void onError(int statusCode) {
                                            // On error, the same localComment and listener are
                                            // resent once ErrorHandling validates, so a later
                                            // success still replaces the local entry.
                                            final CommentServerManager.SingleCommentListener listener = this;
                                            ErrorHandling.handleErrorResponse(CommentActivity.this, 1, statusCode, new ErrorHandling.ErrorHandlingListener() {
                                                        @Override
                                                        public void onValidated() {
                                                            CommentServerManager.getCommentServerManagerInstance(CommentActivity.this).addCommentRequest(localComment, listener);
                                                        }

                                                        @Override
                                                        public void onError(){
                                                        }
                                                    }
                                            );
                                        }
                                    });
                        }
                    }
                }, 300);
            } else {
                Toast.makeText(CommentActivity.this, "Please enter a comment first.", Toast.LENGTH_SHORT).show();
            }
	    } else {
            launchLoginToPurchase(CommentActivity.this);
        }

    }
	/**
	 * Every call fetches the helper from OpenHelperManager.
	 */
	protected static DatabaseHelper getHelper(Context context) {
		return OpenHelperManager.getHelper(context, DatabaseHelper.class);
	}

	/**
	 * Publication DAO, fetched through getNewspaperRuntimeDao on the helper returned by getHelper.
	 */
	public RuntimeExceptionDao <Publication,Integer> getPublicationDao(Context context){
		return CommentActivity.getHelper(context).getNewspaperRuntimeDao();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        nextURL = null;
	}
    /**
     * Hides the soft keyboard for the view's window and clears its text; a null view does nothing.
     */
    private void hideKeyboard(TextView textView) {
        if (textView != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
            textView.setText("");
        }
    }
    /**
     * Scroll metrics that onScrolled refreshes on each scroll.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount;

    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // While loading is still true, the check fires once the last item is visible. Example:
            // 5 children on screen, first visible position 15 and 20 items gives 5 + 15 >= 20,
            // which triggers it; the load-more layout is then shown or hidden by nextURL.
            visibleItemCount = mLayoutManager.getChildCount();
            totalItemCount = mLayoutManager.getItemCount();
            pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

            if (loading) {
                if ( (visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                    loading = false;
                    Log.d("ListView", "LOAD MORE ");
                    if (nextURL!=null && nextURL.length()>0) {
                        layoutLoadMore.setVisibility(View.VISIBLE);
                    }
                    else{
                        layoutLoadMore.setVisibility(View.GONE);
                    }

                }
            }
        }
    };
    /**
     * Plays the slide-back transition after the default back handling finishes the activity.
     */
    @Override
	public void onBackPressed() {
		super.onBackPressed();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
}
