/*
 * Holds an in-memory list of comments and feeds it, in list order, to a swipeable RecyclerView.
 * Several insertion methods (append, append if the id is new, prepend, insert by numeric id) each
 * notify the view of the changed position. Each bound row shows the name, text and a date label,
 * and offers either a trash or a flag icon depending on the comment's canDelete. Trash removes the
 * comment locally at once and posts the server delete two seconds later; the undo snackbar cancels
 * that pending call and reinserts the comment. Server errors go to ErrorHandling, whose validation
 * callback retries the same request with the same listener.
 */
package com.welrelia.mauread.promoking.activities.Store.comment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.welrelia.mauread.promoking.R;
import com.welrelia.mauread.promoking.activities.Store.StoreFragmentActivity;
import com.welrelia.mauread.promoking.controller.DateUtils;
import com.welrelia.mauread.promoking.database.DatabaseHelper;
import com.welrelia.mauread.promoking.database.entities.Comment;
import com.welrelia.mauread.promoking.server.ErrorHandling;
import com.welrelia.mauread.promoking.server.comment.CommentServerManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * View Adapter of the RecyclerView in Comment Tab on Store
 *
 */
public class CommentViewAdapter extends RecyclerSwipeAdapter<CommentViewAdapter.CommentViewHolder> {

    /**
     * Created lazily, either by getHelper or by the delete success callback, which both store into
     * this field.
     */
    private DatabaseHelper databaseHelper = null;
    private Activity activity;

    /**
     * List index equals adapter position, so every mutation must be followed by a notify call
     * using the index it touched.
     */
    List<Comment> listComments;


    public CommentViewAdapter(Activity activity) {
        this.activity = activity;
        listComments = new ArrayList<>();
    }

    /**
     * Creates the ORMLite helper from the activity on first call and returns the cached one
     * afterwards.
     */
    private DatabaseHelper getHelper() {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(activity, DatabaseHelper.class);
        }
        return databaseHelper;
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recyclerview_comment_item, parent, false);
        return new CommentViewHolder(v);
    }

    /**
     * getItemCount is the list size, so this appends; with 3 items the comment goes to index 3 and
     * position 3 is notified.
     */
    public void addComment(Comment comment) {
        listComments.add(getItemCount(), comment);
        notifyItemInserted(getItemCount() - 1);
    }

    /**
     * Keeps the list in descending numeric id order by inserting before the first item with a
     * lower id: ids [9,5,2] plus 6 gives 6>9 false, 6>5 true, so [9,6,5,2]. An equal id lands
     * after the existing one, and a non-numeric id makes parseInt throw NumberFormatException.
     */
    public void addCommentInOrder(Comment comment) {
        int commentIdInt = Integer.parseInt(comment.getCommentId());
        for(int i = 0; i < listComments.size(); i++) {
            int listItemIdInt = Integer.parseInt(listComments.get(i).getCommentId());
            if(commentIdInt > listItemIdInt) {
                listComments.add(i, comment);
                notifyItemInserted(i);
                return;
            }
        }
        // Oldest comment (or empty list): goes at the end
        listComments.add(comment);
        notifyItemInserted(listComments.size() - 1);
    }

    /**
     * Appends only when no stored comment has the same id; when the id is already present, nothing
     * changes.
     */
    public void addOrUpdateComment(Comment comment) {
        if (!containsId(listComments, comment)) {
            listComments.add(getItemCount(), comment);
            notifyItemInserted(getItemCount() - 1);
        }
    }

    /**
     * Inserts at the top, position 0, shifting every existing row down by one.
     */
    public void submitNewLocalComment(Comment comment) {
        listComments.add(0, comment);
        notifyItemInserted(0);
    }

    public void submitResponseNewComment(Comment comment) {
        listComments.add(0, comment);
        notifyItemInserted(0);
    }

    /**
     * Removes the first entry equal to the given comment and redraws all rows rather than
     * notifying a single position.
     */
    public void removeComment(Comment comment) {
        listComments.remove(comment);
        notifyDataSetChanged();
    }

    /**
     * Removes from the front once per original element, then issues one full refresh; an empty
     * list triggers no notify.
     */
    public void clearData() {
        int size = listComments.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                listComments.remove(0);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Linear scan calling equals on each stored id, so every stored comment must have a non-null
     * id.
     */
    private boolean containsId(List<Comment> list, Comment comment) {
        String id = comment.getCommentId();
        for (Comment object : list) {
            if (object.getCommentId().equals(id)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBindViewHolder(final CommentViewHolder viewHolder, int position) {
        Log.i(CommentViewAdapter.class.toString(), "initialise comment layout");
        final Comment comment = listComments.get(position);

        viewHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
        viewHolder.swipeLayout.addSwipeListener(new SimpleSwipeListener() {
            @Override
            public void onOpen(SwipeLayout layout) {
            }
        });

        viewHolder.txtComment.setText(comment.getComment());
        viewHolder.txtUsername.setText(comment.getFirstName());

        // A comment without a creation date gets the fixed label "Now" instead of a computed date
        // label.
        if (comment.getCreationDate() != null) {
            Calendar commentDate = DateUtils.timestampToCalendar(comment.getCreationDate());
            viewHolder.txtTimePosted.setText(DateUtils.getDateLabel(commentDate));
        } else {
            viewHolder.txtTimePosted.setText("Now");
        }

        // A comment whose id is the string "-1" gets a disabled trash icon; every other id
        // re-enables it.
        if(comment.getCommentId().equals("-1")){
            viewHolder.imgTrash.setEnabled(false);
        } else {
            viewHolder.imgTrash.setEnabled(true);
        }

        viewHolder.imgTrash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row disappears before any server call, so undo only has to put the object
                // back into the list.
                removeComment(comment);
                // Created on the click thread; the Thread objects below are never started, only
                // posted as Runnables, so their run methods execute on this handler's thread.
                final Handler handlerDeleteServerCall = new Handler();
                final Thread runDeleteServerCall = new Thread() {
                    public void run() {
                        CommentServerManager manager = CommentServerManager.getCommentServerManagerInstance(StoreFragmentActivity.activity);
                        manager.deleteComment(comment.getCommentId(), new CommentServerManager.SingleCommentListener() {
                            @Override
                            public void onSuccess(Comment object) {
                                // On success the returned comment is also deleted from the local
                                // database; any failure there is only printed.
                                try {
                                    if(databaseHelper == null) {
                                        databaseHelper = OpenHelperManager.getHelper(StoreFragmentActivity.activity, DatabaseHelper.class);
                                    }
                                    databaseHelper.getCommentDao().delete(object);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(int statusCode) {
                                // Keeps this listener so a retry after validation reports back
                                // through the same success and error handling.
                                final CommentServerManager.SingleCommentListener listener = this;
                                    ErrorHandling.handleErrorResponse(activity, 1, statusCode, new ErrorHandling.ErrorHandlingListener() {
                                        @Override
                                        public void onValidated() {
                                            CommentServerManager manager = CommentServerManager.getCommentServerManagerInstance(StoreFragmentActivity.activity);
                                            manager.deleteComment(comment.getCommentId(), listener);
                                        }

                                        @Override
                                        public void onError() {
                                        }
                                    });
                            }
                        });

                    }
                };

                Thread runDeleteAction = new Thread() {
                    public void run() {
                        // Posted through deleteAction, which then schedules the server call 2000
                        // ms later, giving the undo window.
                        handlerDeleteServerCall.postDelayed(runDeleteServerCall, 2000);
                    }
                };
                Handler deleteAction = new Handler();
                deleteAction.post(runDeleteAction);


                Snackbar undoSnackbar = Snackbar.make(viewHolder.itemView, "Comment Deleted", Snackbar.LENGTH_SHORT)
                        .setAction("UNDO", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // removeCallbacks only cancels a call that has not yet run; after
                                // the two seconds the server delete has already been sent, while
                                // the comment is still reinserted locally.
                                handlerDeleteServerCall.removeCallbacks(runDeleteServerCall);
                                addCommentInOrder(comment);
                            }
                        });
                // Recolours the snackbar text through its snackbar_text id; if that lookup or cast
                // fails the exception is printed and the snackbar still shows.
                try {
                    ((TextView) undoSnackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                undoSnackbar.show();

            }
        });

        viewHolder.imgFlag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reporting is sent immediately with no undo; on success a toast appears and this
                // row's flag icon is hidden.
                CommentServerManager manager = CommentServerManager.getCommentServerManagerInstance(activity);
                manager.reportComment(comment.getCommentId(), new CommentServerManager.SingleCommentListener() {
                    @Override
                    public void onSuccess(Comment object) {
                        Toast.makeText(activity, "Comment Flagged!", Toast.LENGTH_SHORT).show();
                        viewHolder.imgFlag.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(int statusCode) {
                        final CommentServerManager.SingleCommentListener listener = this;
                        ErrorHandling.handleErrorResponse(activity, 1, statusCode, new ErrorHandling.ErrorHandlingListener() {
                            @Override
                            public void onValidated() {
                                CommentServerManager manager = CommentServerManager.getCommentServerManagerInstance(StoreFragmentActivity.activity);
                                manager.reportComment(comment.getCommentId(), listener);
                            }

                            @Override
                            public void onError() {

                            }
                        });

                    }
                });
            }
        });

        // Exactly one of the two icons is visible: trash when the comment can be deleted, flag
        // otherwise.
        if (comment.isCanDelete()) {
            viewHolder.imgTrash.setVisibility(View.VISIBLE);
            viewHolder.imgFlag.setVisibility(View.GONE);
        } else {
            viewHolder.imgFlag.setVisibility(View.VISIBLE);
            viewHolder.imgTrash.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return listComments.size();
    }

    /**
     * Returning the position makes every row its own view type, so RecyclerView only reuses a
     * holder for the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }


    /**
     * Widget fields are filled by ButterKnife.bind in the constructor, before onBindViewHolder
     * reads them.
     */
    class CommentViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.swipe) SwipeLayout swipeLayout;
        @Bind(R.id.txtUsername) TextView txtUsername;
        @Bind(R.id.txtComment) TextView txtComment;
        @Bind(R.id.txtTimePosted) TextView txtTimePosted;
        @Bind(R.id.imgTrash) ImageView imgTrash;
        @Bind(R.id.imgFlag) ImageView imgFlag;

        public CommentViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

    }

}
