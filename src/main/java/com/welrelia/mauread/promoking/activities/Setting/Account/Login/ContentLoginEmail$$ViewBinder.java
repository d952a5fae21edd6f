/*
 * Wires the login-form view into its package-private fields: bind looks up each of seven widgets
 * by resource id in the given source and assigns it, casting to the field's declared type where
 * that type is EditText or ImageView. unbind sets the same seven fields back to null so the
 * widgets can be released.
 */
package com.welrelia.mauread.promoking.activities.Setting.Account.Login;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.welrelia.mauread.promoking.R;

public class ContentLoginEmail$$ViewBinder<T extends ContentLoginEmail> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description when the id is absent from the
    // inflated layout, so every id here must exist in the layout the target inflates.
    view = finder.findRequiredView(source, R.id.edtxt_username, "field 'username'");
    target.username = finder.castView(view, R.id.edtxt_username, "field 'username'");
    view = finder.findRequiredView(source, R.id.edtxt_password, "field 'password'");
    target.password = finder.castView(view, R.id.edtxt_password, "field 'password'");
    view = finder.findRequiredView(source, R.id.btn_signin, "field 'btnSigin'");
    target.btnSigin = view;
    view = finder.findRequiredView(source, R.id.txt_forget_pwd, "field 'forgotPassword'");
    target.forgotPassword = view;
    view = finder.findRequiredView(source, R.id.txt_warining_1, "field 'warning1'");
    target.warning1 = view;
    view = finder.findRequiredView(source, R.id.txt_warining_2, "field 'warning2'");
    target.warning2 = view;
    view = finder.findRequiredView(source, R.id.img_avatar, "field 'avatar'");
    target.avatar = finder.castView(view, R.id.img_avatar, "field 'avatar'");
  }

  @Override public void unbind(T target) {
    target.username = null;
    target.password = null;
    target.btnSigin = null;
    target.forgotPassword = null;
    target.warning1 = null;
    target.warning2 = null;
    target.avatar = null;
  }
}
