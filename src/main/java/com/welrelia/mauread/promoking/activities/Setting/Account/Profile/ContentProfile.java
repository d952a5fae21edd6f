/*
 * A RelativeLayout that shows a profile form with name, street, town and phone fields, and passes
 * update and sign-out taps to a ProfileActionListener. Each of the three constructors inflates
 * content_profile into this view, binds the fields, and registers this view as the click listener
 * of both buttons. An update tap checks all four inputs, each showing its own warning view, and
 * only when all four pass does it build an Account from the field text for the listener. The email
 * is kept as a plain field with no view behind it.
 */
package com.welrelia.mauread.promoking.activities.Setting.Account.Profile;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.welrelia.mauread.promoking.R;
import com.welrelia.mauread.promoking.controller.Utils;
import com.welrelia.mauread.promoking.server.useraccount.Account;

public class ContentProfile extends RelativeLayout implements View.OnClickListener{
    RelativeLayout mainLayout;
    /**
     * Kept for validateInput, which passes it to the Utils validation helper.
     */
    Context _context;

    @Bind(R.id.img_profile_pic)
    ImageView profilePic;
    @Bind(R.id.txt_profile_name)
    TextView headerProfileName;
    @Bind(R.id.edtxt_name)
    EditText profileName;
    @Bind(R.id.edtxt_street)
    EditText street;
    @Bind(R.id.edtxt_town)
    EditText town;
    @Bind(R.id.edtxt_phone_number)
    EditText phoneNumber;

    @Bind(R.id.btn_update_profile)
    View btnUpdate;
    @Bind(R.id.btn_sign_out)
    View btnSignOut;

    @Bind(R.id.txt_warining_1)
    View warning_1;
    @Bind(R.id.txt_warining_4)
    View warning_4;
    @Bind(R.id.txt_warining_5)
    View warning_5;
    @Bind(R.id.txt_warining_6)
    View warning_6;

    ProfileActionListener profileActionLitener;
    String email;

    public ContentProfile(Context context) {
        super(context);
        this.initViews(context);
    }

    public ContentProfile(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initViews(context);
    }

    public ContentProfile(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initViews(context);
    }

    /**
     * attachToRoot is true, so inflate returns this view itself and the bind call finds the
     * children inside it. The click listeners must be set after binding, because the button fields
     * are null until then.
     */
    void initViews(Context context){
        this._context = context;
        LayoutInflater inflater = LayoutInflater.from( _context );
        mainLayout = (RelativeLayout) inflater.inflate(R.layout.content_profile, this, true);
        ButterKnife.bind(mainLayout);

        btnSignOut.setOnClickListener(this);
        btnUpdate.setOnClickListener(this);
    }

    public ImageView getProfilePic() {
        return profilePic;
    }

    /**
     * Only the field reference changes. The view on screen stays as it is.
     */
    public void setProfilePic(ImageView profilePic) {
        this.profilePic = profilePic;
    }

    /**
     * Each text getter returns "" for an empty field, never null.
     */
    public String getHeaderProfileName() {
        return headerProfileName.getText().toString();
    }

    public void setHeaderProfileName(String headerProfileName) {
        this.headerProfileName.setText(headerProfileName);
    }

    public String getProfileName() {
        return profileName.getText().toString();
    }

    public void setProfileName(String profileName) {
        this.profileName.setText(profileName);
    }

    public String getStreet() {
        return street.getText().toString();
    }

    public void setStreet(String street) {
        this.street.setText(street);
    }

    public String getTown() {
        return town.getText().toString();
    }

    public void setTown(String town) {
        this.town.setText(town);
    }

    public String getPhoneNumber() {
        return phoneNumber.getText().toString();
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber.setText(phoneNumber);
    }

    /**
     * The email has no view and is not copied into the Account that updateProfile builds.
     */
    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setProfileActionLitener(ProfileActionListener profileActionLitener) {
        this.profileActionLitener = profileActionLitener;
    }

    @Override
    public void onClick(View view) {
        // Two separate checks are used, and a tapped view matches at most one of them. With no
        // listener set, a tap only logs an error.
        if(view == btnUpdate){
            if( profileActionLitener != null)
                updateProfile();
            else
                Log.e("prK_tag", "profile action cannot be null");
        }
        if(view == btnSignOut){
            if( profileActionLitener != null)
                profileActionLitener.signout(null);
            else
                Log.e("prK_tag", "profile action cannot be null");
        }
    }

    void updateProfile(){
        // All four checks run before they are combined with &&, so every warning is updated even
        // when an earlier field fails. For example, an empty name and an empty town show both
        // warning_1 and warning_5.
        boolean validname = validateInput(this.profileName, this.warning_1 );
        boolean validTown = validateInput(this.town, this.warning_5);
        boolean validPhone= validateInput(this.phoneNumber, this.warning_6);
        boolean validAddress = validateInput(this.street, this.warning_4);

        if( validname && validPhone && validAddress && validTown){
            Account account = new Account();
            account.name = this.getProfileName();
            account.phone = this.getPhoneNumber();
            account.town = this.getTown();
            account.address = this.getStreet();
            profileActionLitener.updateProfile(account);
        }
    }


    /**
     * Every field is checked with the STRING input type, and the helper is given the warning view
     * to show for invalid input.
     */
    boolean validateInput(EditText editText, View errorMessage){
        return Utils.validateNumberEdiText( _context, editText, errorMessage, Utils.EditTextInputType.STRING);
    }

    public interface ProfileActionListener {
        void signout(Account account);
        void updateProfile(Account account);
    }
}
