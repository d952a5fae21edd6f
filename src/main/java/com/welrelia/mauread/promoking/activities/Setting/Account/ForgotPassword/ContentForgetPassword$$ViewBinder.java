/*
 * Connects the forgot-password form's email field, send button and warning view to a
 * ContentForgetPassword by resource id, and clears those fields again on unbind.
 */
package com.welrelia.mauread.promoking.activities.Setting.Account.ForgotPassword;

import android.view.View;

import butterknife.ButterKnife;

import com.welrelia.mauread.promoking.R;

public class ContentForgetPassword$$ViewBinder<T extends com.welrelia.mauread.promoking.activities.Setting.Account.ForgotPassword.ContentForgetPassword> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {

    View view;
    // Each lookup is a required one, so the layout must contain all three ids; only the email view
    // is cast, because the target types the other two as plain View.
    view = finder.findRequiredView(source, R.id.edtxt_email, "field 'email'");
    target.email = finder.castView(view, R.id.edtxt_email, "field 'email'");
    view = finder.findRequiredView(source, R.id.btn_send_pwd, "field 'btnSendPassword'");
    target.btnSendPassword = view;
    view = finder.findRequiredView(source, R.id.txt_warining, "field 'warning'");
    target.warning = view;
  }

  /**
   * Nulls exactly the three fields that bind set, so the target stops referring to the inflated
   * views.
   */
  @Override public void unbind(T target) {
    target.email = null;
    target.btnSendPassword = null;
    target.warning = null;
  }
}
