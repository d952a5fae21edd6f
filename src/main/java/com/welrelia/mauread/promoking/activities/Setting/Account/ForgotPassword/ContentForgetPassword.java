/*
 * A self-inflating form view that asks for an email address and passes it on when the send button
 * is clicked. Each constructor inflates the layout into this view and binds its fields. A click
 * checks the email against the warning view. If the email is valid, the click reports a new
 * Account to the listener that the owning screen installed. The listener has to be set before any
 * click; otherwise the click goes to Utils.nullAccountButtonException.
 */
package com.welrelia.mauread.promoking.activities.Setting.Account.ForgotPassword;

import android.content.Context;
import android.util.AttributeSet;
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

public class ContentForgetPassword extends RelativeLayout implements View.OnClickListener {
    @Bind(R.id.edtxt_email) EditText email;
    @Bind(R.id.btn_send_pwd) View btnSendPassword;
    @Bind(R.id.txt_warining) View warning;

    Context _context;
    RelativeLayout _mainLayout;
    ContentLoginEmail.AccountButtonListener accountButtonListener;

    public ContentForgetPassword(Context context) {
        super(context);
        initViews(context);
    }

    public ContentForgetPassword(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ContentForgetPassword(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    void initViews(Context context) {
        this._context = context;
        // Inflating with attachToRoot set to true returns the root, which is this view, so
        // _mainLayout refers to this same RelativeLayout and the cast holds.
        _mainLayout = (RelativeLayout) LayoutInflater.from(_context).inflate(R.layout.content_forget_password, this, true);
        // Binding has to run before the next line, because btnSendPassword stays null until the
        // view binder fills it.
        ButterKnife.bind(_mainLayout);
        btnSendPassword.setOnClickListener(this);
    }

    public void setAccountButtonListener(ContentLoginEmail.AccountButtonListener listener) {
        this.accountButtonListener = listener;
    }

    public String getEmail() {
        return email.getText().toString();
    }

    public void setEmail(String email){
        this.email.setText(email);
    }


    @Override
    public void onClick(View view) {
        // Views other than the send button are ignored, although this class registers itself only
        // on that button.
        if (view == btnSendPassword) {
            if (accountButtonListener != null) {
                // The Account gets an empty string as its password, because only the email matters
                // for this request.
                if (Utils.isEmailValid(getEmail(), warning)){
                    accountButtonListener.onValidInput(new Account(getEmail(), ""));
                }
            } else {
                // Clicking with no listener installed never validates anything and goes straight
                // to this helper.
                Utils.nullAccountButtonException();
            }
        }
    }

}
