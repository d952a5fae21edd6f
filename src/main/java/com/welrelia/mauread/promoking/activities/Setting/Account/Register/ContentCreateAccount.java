/*
 * A form view for creating an account: it inflates its own layout into itself, binds six text
 * fields, a done button and six warning views, and turns a click on done into one validation pass.
 * createAccount checks every field and shows or hides the matching warnings. It then calls one of
 * the listener's methods: onValidInput with a new Account, or onInvalidInput. The listener must be
 * set through setAccountButtonListener before done is clicked.
 */
package com.welrelia.mauread.promoking.activities.Setting.Account.Register;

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

public class ContentCreateAccount extends RelativeLayout implements View.OnClickListener {

    RelativeLayout _mainLayout;
    Context _context;

    @Bind(R.id.edtxt_name) EditText name;
    @Bind(R.id.edtxt_pwd) EditText password;
    @Bind(R.id.edtxt_conf_pwd) EditText confirmPassword;

    @Bind(R.id.edtxt_email) EditText email;

    @Bind(R.id.edtxt_phone_number) EditText phoneNumber;
    @Bind(R.id.edtxt_address) EditText address;

    @Bind(R.id.btn_done) View btnDone;

    @Bind(R.id.txt_warining_1) View warning_1;
    @Bind(R.id.txt_warining_2) View warning_2;
    @Bind(R.id.txt_warining_3) View warning_3;
    @Bind(R.id.txt_warining_4) View warning_4;
    @Bind(R.id.txt_warining_5) View warning_5;
    @Bind(R.id.txt_warining_6) View warning_6;

    /**
     * Receives the outcome of createAccount; while it is null, onClick skips validation.
     */
    ContentLoginEmail.AccountButtonListener accountButtonListener;

    public ContentCreateAccount(Context context) {
        super(context);
        initViews(context);
    }

    public ContentCreateAccount(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ContentCreateAccount(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * All three constructors end here, so the layout and bindings exist however the view is
     * created.
     */
    void initViews(Context context){
        _context = context;
        // With attachToRoot true, inflate returns the root it attached to, so _mainLayout is this
        // view itself and the layout's children become its children.
        _mainLayout = (RelativeLayout) LayoutInflater.from(_context).inflate(R.layout.content_create_account, this, true);

        // Binding this view as both target and source fills the bound fields; btnDone has to be
        // bound before its click listener is set.
        ButterKnife.bind(_mainLayout);
        btnDone.setOnClickListener(this);

    }

    public void setAccountButtonListener(ContentLoginEmail.AccountButtonListener accountButtonListener){
        this.accountButtonListener = accountButtonListener;
    }

    public String getName(){
        return name.getText().toString();
    }

    public void setName(String _name){
        this.name.setText(_name);
    }

    public String getPassword(){
        return password.getText().toString();
    }

    public void setPassword(String password){
        this.password.setText(password);
    }

    public String getConfirmPassword(){
        return confirmPassword.getText().toString();
    }

    public void setConfirmPassword(String _confirmPassword){
        this.confirmPassword.setText(_confirmPassword);
    }

    public String getEmail(){
        return email.getText().toString();
    }

    public void setEmail(String _email){
        this.email.setText(_email);
    }

    public String getPhoneNumber(){
        return phoneNumber.getText().toString();
    }

    public void setPhoneNumber(String _phoneNumber){
        this.phoneNumber.setText(_phoneNumber);
    }

    public String getAddress(){
        return address.getText().toString();
    }

    public void setAddress(String _address){
        this.address.setText(_address);
    }


    void createAccount(){

        // Each check stores its own flag before the flags are combined, so one click updates every
        // warning instead of stopping at the first failure.
        boolean bValidName             = validateInput(name, warning_1);
        boolean bValidPassword         = validateInput(password, warning_2);
        // The confirm field gets no warning view of its own; a mismatch shows through warning_3
        // below.
        boolean bValidConfPassword     = validateInput(confirmPassword, null);
        boolean bValidEmail            = validateInput(email, warning_4);
        //if the input is valid then check the format is correct
        if(bValidEmail){
            bValidEmail = Utils.isEmailValid(getEmail(), warning_4);
        }
        boolean bValidPhone            = validateInput(phoneNumber, warning_5);
        boolean bValidAddress          = validateInput(address, warning_6);
        // Compares trimmed text, so "secret1" and "secret1 " count as matching.
        boolean bPasswordsMatch        = getPassword().trim().equals(getConfirmPassword().trim());



        if(bPasswordsMatch == true)
            warning_3.setVisibility(GONE);
        else
            warning_3.setVisibility(VISIBLE);

        // length() counts the untrimmed text, so "abc" (3) fails and shows warning_2, while six or
        // more characters hide it, overriding whatever validateInput set for warning_2.
        if(password.length() < 6){
            warning_2.setVisibility(VISIBLE);
            bValidPassword = false;
        }
        else
            warning_2.setVisibility(GONE);


        boolean bValidInput = bValidName &&
                bValidPassword &&
                bValidConfPassword &&
                bValidEmail &&
                bValidPhone &&
                bValidAddress &&
                bPasswordsMatch;

        if (bValidInput){
            // Constructor order is email, password, confirm password, phone, address, name.
            Account account = new Account(getEmail(), getPassword(), getConfirmPassword(), getPhoneNumber(), getAddress(), getName());
            accountButtonListener.onValidInput(account);
        }
        else
            accountButtonListener.onInvalidInput();
    }

    boolean validateInput(EditText editText, View warning){

        return Utils.validateNumberEdiText(_context, editText, warning, Utils.EditTextInputType.STRING);
    }

    @Override
    public void onClick(View v) {
        // Only the done button is handled; without a listener the form is not validated and
        // Utils.nullAccountButtonException is called instead.
        if (v ==  btnDone){
            if (accountButtonListener != null)
                createAccount();
            else
                Utils.nullAccountButtonException();
        }
    }
}
