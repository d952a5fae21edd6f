/*
 * Connects the comment screen's layout views to the fields of a CommentActivity. bind looks up
 * each view by its resource ID through the ButterKnife finder, which fails with the quoted field
 * name if the view is missing, and casts it to the field's type where needed. unbind sets the same
 * seven fields back to null.
 */
package com.welrelia.mauread.promoking.activities.Store.comment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import butterknife.ButterKnife;

import com.welrelia.mauread.promoking.R;

public class CommentActivity$$ViewBinder<T extends com.welrelia.mauread.promoking.activities.Store.comment.CommentActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * The loading layout, menu toggle and load-more layout are plain View fields and need no cast.
   * The others go through castView, which reports the field name if the view has a different type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'");
    target.recyclerView = (RecyclerView) finder.castView(view, R.id.recycler_view, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.btnSend, "field 'btnSend'");
    target.btnSend = (Button) finder.castView(view, R.id.btnSend, "field 'btnSend'");
    view = finder.findRequiredView(source, R.id.layoutLoadingView, "field 'layoutLoading'");
    target.layoutLoading = view;
    view = finder.findRequiredView(source, R.id.btnToggleMenu, "field 'btnToggleMenu'");
    target.btnToggleMenu = view;
    view = finder.findRequiredView(source, R.id.editTextComment, "field 'editTextComment'");
    target.editTextComment = (EditText) finder.castView(view, R.id.editTextComment, "field 'editTextComment'");
    view = finder.findRequiredView(source, R.id.layoutLoadMore, "field 'layoutLoadMore'");
    target.layoutLoadMore = view;
    view = finder.findRequiredView(source, R.id.scrollView, "field 'scrollView'");
    target.scrollView = (ScrollView) finder.castView(view, R.id.scrollView, "field 'scrollView'");
  }

  /**
   * Clears each field that bind set, so the activity no longer holds its views once unbound.
   */
  @Override public void unbind(T target) {
    target.recyclerView = null;
    target.btnSend = null;
    target.layoutLoading = null;
    target.btnToggleMenu = null;
    target.editTextComment = null;
    target.layoutLoadMore = null;
    target.scrollView = null;
  }
}
