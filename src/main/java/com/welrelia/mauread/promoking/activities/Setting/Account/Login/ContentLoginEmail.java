/*
 * Compound login form that inflates the email login layout into itself, binds the username and
 * password fields, warning labels, buttons and avatar, and listens for clicks on the sign-in and
 * forgot-password views. A sign-in click validates both fields, showing problems in the matching
 * warning label, then gives the registered AccountButtonListener either an Account built from the
 * input or an invalid-input signal. The listener should be set before the user can tap sign in,
 * and the forgot-password path needs the hosting context to be an activity.
 */
package com.welrelia.mauread.promoking.activities.Setting.Account.Login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.welrelia.mauread.promoking.R;
import com.welrelia.mauread.promoking.activities.Setting.Account.ForgotPassword.ForgetPasswordActivity;
import com.welrelia.mauread.promoking.activities.Setting.Account.ForgotPassword.ForgetPasswordFragment;
import com.welrelia.mauread.promoking.controller.Utils;
import com.welrelia.mauread.promoking.server.useraccount.Account;

public class ContentLoginEmail extends RelativeLayout implements View.OnClickListener {

    Context _context;
    RelativeLayout _mainLayout;
    @Bind(R.id.edtxt_username) EditText username;
    @Bind(R.id.edtxt_password) EditText password;

    @Bind(R.id.btn_signin) View btnSigin;
    @Bind(R.id.txt_forget_pwd) View forgotPassword;
    @Bind(R.id.txt_warining_1) View warning1;
    @Bind(R.id.txt_warining_2) View warning2;

    @Bind(R.id.img_avatar) ImageView avatar;

    AccountButtonListener accountButtonListener;

    public ContentLoginEmail(Context context) {
        super(context);
        initView(context);
    }

    public ContentLoginEmail(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ContentLoginEmail(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Custom Login View
     */
    void initView(Context context) {
        _context = context;
        // Inflating with attachToRoot true returns the root, so _mainLayout is this view itself
        // and the binding below fills this object's annotated fields.
        _mainLayout = (RelativeLayout) LayoutInflater.from(_context)
                .inflate(R.layout.content_login_email, this, true);

        // inject View using Butterknife
        ButterKnife.bind(_mainLayout);

        // Listeners are attached only after binding, because until then btnSigin and
        // forgotPassword are still null.
        btnSigin.setOnClickListener(this);
        forgotPassword.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        if(v == btnSigin) {
            // check input fields
            boolean isValidEmail = Utils.validateNumberEdiText(_context, username, warning1, Utils.EditTextInputType.STRING);
            if(isValidEmail) {
                isValidEmail = Utils.isEmailValid(getUsername(), warning1);
            }
            boolean isValidPassword = Utils.validateNumberEdiText(_context, password, warning2, Utils.EditTextInputType.STRING);

            if(accountButtonListener!=null) {
                if (isValidEmail && isValidPassword) {
                    String email = getUsername();
                    // Only the password is trimmed; the email goes into Account exactly as typed.
                    String pwd = getPassword().trim();
                    Account account = new Account(email, pwd);
                    accountButtonListener.onValidInput(account);
                } else {
                    accountButtonListener.onInvalidInput();
                }
            } else {
                Utils.nullAccountButtonException();
            }
        }

        if(v == forgotPassword) {
            // The casts here require the view's context to be an activity, and the multi-pane
            // branch also needs a FragmentActivity with a main_panel container.
            if(Utils.isMultiPane((Activity)_context)) {
                ForgetPasswordFragment forgetPasswordFragment = new ForgetPasswordFragment();
                ((FragmentActivity)_context).getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.main_panel, forgetPasswordFragment)
                        .commit();
            } else {
                _context.startActivity(new Intent(_context, ForgetPasswordActivity.class));
            }
        }
    }

    public String getUsername() {
        return username.getText().toString();
    }

    public void setUsername(String username) {
        this.username.setText(username);
    }

    public String getPassword() {
        return password.getText().toString();
    }

    public void setPassword(String password) {
        this.password.setText(password);
    }

    public ImageView getAvatar() {
        return avatar;
    }

    public void setAvatar(Bitmap avatar) {
        this.avatar.setImageBitmap(avatar);
    }

    public void setAccountButtonListener(AccountButtonListener accountButtonListener) {
        this.accountButtonListener = accountButtonListener;
    }

    public void setAvatar(int id) {
        avatar.setImageDrawable(_context.getResources()
                .getDrawable(id));
    }

    /**
     * Callback for the sign-in button: onValidInput receives the entered credentials, and
     * onInvalidInput fires when either field fails validation.
     */
    public interface AccountButtonListener {
        void onValidInput(Account account);
        void onInvalidInput();
    }

}
