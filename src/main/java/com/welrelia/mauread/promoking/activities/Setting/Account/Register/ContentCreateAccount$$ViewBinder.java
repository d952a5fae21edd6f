/*
 * Binds the thirteen view fields of a ContentCreateAccount for ButterKnife. bind finds each view
 * by id in source with findRequiredView, which fails with a message naming the field when the id
 * is absent. The six text inputs are then cast to EditText with castView, while the done button
 * and the six warnings are stored as plain View. unbind sets the same thirteen fields back to
 * null, so the target no longer holds its views.
 */
package com.welrelia.mauread.promoking.activities.Setting.Account.Register;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.welrelia.mauread.promoking.R;

public class ContentCreateAccount$$ViewBinder<T extends ContentCreateAccount> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One view variable is reused for every lookup; each castView call repeats the id and field
    // description, so a type mismatch is reported against the right field.
    View view;
    view = finder.findRequiredView(source, R.id.edtxt_name, "field 'name'");
    target.name = finder.castView(view, R.id.edtxt_name, "field 'name'");
    view = finder.findRequiredView(source, R.id.edtxt_pwd, "field 'password'");
    target.password = finder.castView(view, R.id.edtxt_pwd, "field 'password'");
    view = finder.findRequiredView(source, R.id.edtxt_conf_pwd, "field 'confirmPassword'");
    target.confirmPassword = finder.castView(view, R.id.edtxt_conf_pwd, "field 'confirmPassword'");
    view = finder.findRequiredView(source, R.id.edtxt_email, "field 'email'");
    target.email = finder.castView(view, R.id.edtxt_email, "field 'email'");
    view = finder.findRequiredView(source, R.id.edtxt_phone_number, "field 'phoneNumber'");
    target.phoneNumber = finder.castView(view, R.id.edtxt_phone_number, "field 'phoneNumber'");
    view = finder.findRequiredView(source, R.id.edtxt_address, "field 'address'");
    target.address = finder.castView(view, R.id.edtxt_address, "field 'address'");
    view = finder.findRequiredView(source, R.id.btn_done, "field 'btnDone'");
    // btnDone and the warning fields are declared as View, so they are assigned without castView.
    target.btnDone = view;
    view = finder.findRequiredView(source, R.id.txt_warining_1, "field 'warning_1'");
    target.warning_1 = view;
    view = finder.findRequiredView(source, R.id.txt_warining_2, "field 'warning_2'");
    target.warning_2 = view;
    view = finder.findRequiredView(source, R.id.txt_warining_3, "field 'warning_3'");
    target.warning_3 = view;
    view = finder.findRequiredView(source, R.id.txt_warining_4, "field 'warning_4'");
    target.warning_4 = view;
    view = finder.findRequiredView(source, R.id.txt_warining_5, "field 'warning_5'");
    target.warning_5 = view;
    view = finder.findRequiredView(source, R.id.txt_warining_6, "field 'warning_6'");
    target.warning_6 = view;
  }

  @Override public void unbind(T target) {
    // Every field bound above is reset to null here, in the same order.
    target.name = null;
    target.password = null;
    target.confirmPassword = null;
    target.email = null;
    target.phoneNumber = null;
    target.address = null;
    target.btnDone = null;
    target.warning_1 = null;
    target.warning_2 = null;
    target.warning_3 = null;
    target.warning_4 = null;
    target.warning_5 = null;
    target.warning_6 = null;
  }
}
