/*
 * Binds the six widget fields of a comment row holder to the views with matching ids inside the
 * source, and clears them again on unbind. Each lookup goes through findRequiredView, so a missing
 * id fails with the quoted field name in the message. castView then converts the found view to the
 * field's declared type. bind must run before the holder's widgets are read.
 */
package com.welrelia.mauread.promoking.activities.Store.comment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.daimajia.swipe.SwipeLayout;
import com.welrelia.mauread.promoking.R;

public class CommentViewAdapter$CommentViewHolder$$ViewBinder<T extends CommentViewAdapter.CommentViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.swipe, "field 'swipeLayout'");
    target.swipeLayout = finder.castView(view, R.id.swipe, "field 'swipeLayout'");
    view = finder.findRequiredView(source, R.id.txtUsername, "field 'txtUsername'");
    target.txtUsername = finder.castView(view, R.id.txtUsername, "field 'txtUsername'");
    view = finder.findRequiredView(source, R.id.txtComment, "field 'txtComment'");
    target.txtComment = finder.castView(view, R.id.txtComment, "field 'txtComment'");
    view = finder.findRequiredView(source, R.id.txtTimePosted, "field 'txtTimePosted'");
    target.txtTimePosted = finder.castView(view, R.id.txtTimePosted, "field 'txtTimePosted'");
    view = finder.findRequiredView(source, R.id.imgTrash, "field 'imgTrash'");
    target.imgTrash = finder.castView(view, R.id.imgTrash, "field 'imgTrash'");
    view = finder.findRequiredView(source, R.id.imgFlag, "field 'imgFlag'");
    target.imgFlag = finder.castView(view, R.id.imgFlag, "field 'imgFlag'");
  }

  /**
   * Nulls every field that bind set, so the holder drops its view references; any field read after
   * this yields null.
   */
  @Override public void unbind(T target) {
    target.swipeLayout = null;
    target.txtUsername = null;
    target.txtComment = null;
    target.txtTimePosted = null;
    target.imgTrash = null;
    target.imgFlag = null;
  }
}
