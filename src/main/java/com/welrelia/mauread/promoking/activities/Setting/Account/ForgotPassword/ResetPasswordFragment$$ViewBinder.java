/*
 * Connects the fragment's reset-password form view and loading overlay by resource id, casting the
 * form to its field type, and clears both on unbind.
 */
package com.welrelia.mauread.promoking.activities.Setting.Account.ForgotPassword;

import android.view.View;

import butterknife.ButterKnife;

import com.welrelia.mauread.promoking.R;

public class ResetPasswordFragment$$ViewBinder<T extends com.welrelia.mauread.promoking.activities.Setting.Account.ForgotPassword.ResetPasswordFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {

    View view;
    view = finder.findRequiredView(source, R.id.reset_password, "field 'resetPassword'");
    target.resetPassword = finder.castView(view, R.id.reset_password, "field 'resetPassword'");
    view = finder.findRequiredView(source, R.id.layoutLoadingView, "field 'loading'");
    target.loading = view;
  }

  @Override public void unbind(T target) {
    target.resetPassword = null;
    target.loading = null;
  }
}
