/*
 * Connects the reset-password form's two password fields, save button and two warning views to a
 * ContentResetPassword by resource id, and clears them on unbind.
 */
package com.welrelia.mauread.promoking.activities.Setting.Account.ForgotPassword;

import android.view.View;

import butterknife.ButterKnife;

import com.welrelia.mauread.promoking.R;

public class ContentResetPassword$$ViewBinder<T extends com.welrelia.mauread.promoking.activities.Setting.Account.ForgotPassword.ContentResetPassword> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {

    View view;
    // All five ids are required. Only the two password fields are cast to the target's field type;
    // the button and warnings stay plain View.
    view = finder.findRequiredView(source, R.id.edtxt_new_pwd, "field 'newPassword'");
    target.newPassword = finder.castView(view, R.id.edtxt_new_pwd, "field 'newPassword'");
    view = finder.findRequiredView(source, R.id.edtxt_conf_new_pwd, "field 'confirmNewPassword'");
    target.confirmNewPassword = finder.castView(view, R.id.edtxt_conf_new_pwd, "field 'confirmNewPassword'");
    view = finder.findRequiredView(source, R.id.btn_save_pwd, "field 'btnSave'");
    target.btnSave = view;
    view = finder.findRequiredView(source, R.id.txt_warining_1, "field 'warning1'");
    target.warning1 = view;
    view = finder.findRequiredView(source, R.id.txt_warining_2, "field 'warning2'");
    target.warning2 = view;
  }

  /**
   * Nulls the same five fields that bind assigned.
   */
  @Override public void unbind(T target) {
    target.newPassword = null;
    target.confirmNewPassword = null;
    target.btnSave = null;
    target.warning1 = null;
    target.warning2 = null;
  }
}
