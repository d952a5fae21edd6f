/*
 * A self-inflating form that takes a new password twice and, when save is clicked, reports an
 * Account to a listener installed by the owning screen. Construction inflates the layout into this
 * view and binds its fields. A click checks the first field through Utils and compares the two
 * fields. The result then decides the warning views and the listener call. The email used to build
 * the Account is a static field, so whatever setEmail last stored is shared by every instance of
 * this view.
 */
package com.welrelia.mauread.promoking.activities.Setting.Account.ForgotPassword;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.welrelia.mauread.promoking.R;
import com.welrelia.mauread.promoking.activities.Setting.Account.Login.ContentLoginEmail;
import com.welrelia.mauread.promoking.controller.Utils;
import com.welrelia.mauread.promoking.server.useraccount.Account;

public class ContentResetPassword extends RelativeLayout implements View.OnClickListener{
    @Bind(R.id.edtxt_new_pwd)           EditText newPassword;
    @Bind(R.id.edtxt_conf_new_pwd)      EditText confirmNewPassword;
    @Bind(R.id.btn_save_pwd)            View btnSave;
    @Bind(R.id.txt_warining_1)          View warning1;
    @Bind(R.id.txt_warining_2)          View warning2;

    Context _context;
    RelativeLayout _mainLayout;
    ContentLoginEmail.AccountButtonListener accountButtonListener;
    /**
     * Static, so a value set through any instance is seen by all of them and lasts past this view.
     */
    static String email;

    public ContentResetPassword(Context context) {
        super(context);
        initViews(context);
    }

    public ContentResetPassword(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);

    }

    public ContentResetPassword(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    void initViews(Context _context) {
        this._context = _context;
        // With attachToRoot true, inflate returns this view as the root, so the cast to
        // RelativeLayout holds and _mainLayout is this.
        _mainLayout = (RelativeLayout) LayoutInflater.from(_context).inflate(R.layout.content_reset_password, this, true);
        // Must come before wiring the click listener, since btnSave is only set once binding has
        // run.
        ButterKnife.bind(_mainLayout);
        btnSave.setOnClickListener(this);
    }

    public String getNewPassword() {
        return newPassword.getText().toString();
    }

    public void setNewPassword(String newPassword){
        this.newPassword.setText(newPassword);
    }

    public String getConfirmNewPassword() {
        return confirmNewPassword.getText().toString();
    }

    public void setConfirmNewPassword(String confirmNewPassword){
        this.confirmNewPassword.setText(confirmNewPassword);
    }

    public void setAccountButtonListener(ContentLoginEmail.AccountButtonListener _accountButtonListener) {
        this.accountButtonListener = _accountButtonListener;
    }

    /**
     * Writes the shared static field rather than an instance field, despite looking like an
     * ordinary setter.
     */
    public void setEmail(String _email){
        email = _email;
    }

    @Override
    public void onClick(View view) {
        if (view == btnSave) {
            if (accountButtonListener != null) {
                // Validation of the first field runs on every click, before the match check, so
                // warning1 is handled even when the two entries differ.
                boolean isPwdValid = Utils.validateNumberEdiText(_context, newPassword, warning1, Utils.EditTextInputType.STRING);
                // The match test is exact and case-sensitive: "abc" against "abd" fails, and two
                // empty fields count as matching.
                boolean isPwdMatch = getNewPassword().equals(getConfirmNewPassword());
                Log.i("prK_tag", "button save new password clicked");
                // The match decides warning2 and whether onInvalidInput fires. When the entries
                // match but the password fails validation, warning2 is hidden and the listener is
                // not called at all.
                if (isPwdMatch){
                    warning2.setVisibility(View.INVISIBLE);
                    if (isPwdValid){
                        // Uses the static email, which is null unless setEmail was called on some
                        // instance.
                        Account account = new Account(email, getNewPassword(), getConfirmNewPassword());
                        accountButtonListener.onValidInput(account);
                    }
                } else {
                    warning2.setVisibility(View.VISIBLE);
                    accountButtonListener.onInvalidInput();
                }
            } else {
                // With no listener installed, neither check runs.
                Utils.nullAccountButtonException();
            }
        }
    }
}
