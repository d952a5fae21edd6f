/*
 * Connects each of ContentProfile's twelve view fields to the view with the matching resource id
 * in the source, and sets every one of them back to null on unbind. Binding stops with a failure
 * at the first id that findRequiredView cannot find, so the layout passed in must contain all
 * twelve ids. The order of the calls matches the order of the field declarations in
 * ContentProfile.
 */
package com.welrelia.mauread.promoking.activities.Setting.Account.Profile;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.welrelia.mauread.promoking.R;

public class ContentProfile$$ViewBinder<T extends ContentProfile> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
        View view;
        // castView converts each found view to the field's declared type: ImageView for the
        // picture, TextView for the header, and EditText for the four input fields.
        view = finder.findRequiredView(source, R.id.img_profile_pic, "field 'profilePic'");
        target.profilePic = finder.castView(view, R.id.img_profile_pic, "field 'profilePic'");
        view = finder.findRequiredView(source, R.id.txt_profile_name, "field 'headerProfileName'");
        target.headerProfileName = finder.castView(view, R.id.txt_profile_name, "field 'headerProfileName'");
        view = finder.findRequiredView(source, R.id.edtxt_name, "field 'profileName'");
        target.profileName = finder.castView(view, R.id.edtxt_name, "field 'profileName'");
        view = finder.findRequiredView(source, R.id.edtxt_street, "field 'street'");
        target.street = finder.castView(view, R.id.edtxt_street, "field 'street'");
        view = finder.findRequiredView(source, R.id.edtxt_town, "field 'town'");
        target.town = finder.castView(view, R.id.edtxt_town, "field 'town'");
        view = finder.findRequiredView(source, R.id.edtxt_phone_number, "field 'phoneNumber'");
        target.phoneNumber = finder.castView(view, R.id.edtxt_phone_number, "field 'phoneNumber'");
        // The two buttons and the four warning views are declared as plain View in ContentProfile,
        // so no cast is needed and the found view is assigned directly.
        view = finder.findRequiredView(source, R.id.btn_update_profile, "field 'btnUpdate'");
        target.btnUpdate = view;
        view = finder.findRequiredView(source, R.id.btn_sign_out, "field 'btnSignOut'");
        target.btnSignOut = view;
        // Only warnings 1, 4, 5 and 6 are bound. Each one is paired with one input field in
        // ContentProfile.updateProfile.
        view = finder.findRequiredView(source, R.id.txt_warining_1, "field 'warning_1'");
        target.warning_1 = view;
        view = finder.findRequiredView(source, R.id.txt_warining_4, "field 'warning_4'");
        target.warning_4 = view;
        view = finder.findRequiredView(source, R.id.txt_warining_5, "field 'warning_5'");
        target.warning_5 = view;
        view = finder.findRequiredView(source, R.id.txt_warining_6, "field 'warning_6'");
        target.warning_6 = view;
    }

    /**
     * After unbind, any use of these fields throws NullPointerException until bind runs again.
     */
    @Override public void unbind(T target) {
        target.profilePic = null;
        target.headerProfileName = null;
        target.profileName = null;
        target.street = null;
        target.town = null;
        target.phoneNumber = null;
        target.btnUpdate = null;
        target.btnSignOut = null;
        target.warning_1 = null;
        target.warning_4 = null;
        target.warning_5 = null;
        target.warning_6 = null;
    }
}
