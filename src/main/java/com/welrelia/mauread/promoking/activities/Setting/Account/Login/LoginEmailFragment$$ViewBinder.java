/*
 * Connects LoginEmailFragment's two view fields to views found by resource id in the source, and
 * sets both back to null on unbind.
 */
package com.welrelia.mauread.promoking.activities.Setting.Account.Login;

import android.view.View;

import butterknife.ButterKnife;

import com.welrelia.mauread.promoking.R;

public class LoginEmailFragment$$ViewBinder<T extends LoginEmailFragment> implements ButterKnife.ViewBinder<T> {
    /**
     * findRequiredView fails with the quoted field description when the id is missing. castView
     * converts the found view to the field's declared type.
     */
    @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.content_email, "field 'contentLoginEmail'");
        target.contentLoginEmail = finder.castView(view, R.id.content_email, "field 'contentLoginEmail'");
        view = finder.findRequiredView(source, R.id.layoutLoadingView, "field 'loading'");
        target.loading = view;
    }

    @Override public void unbind(T target) {
        target.contentLoginEmail = null;
        target.loading = null;
    }
}
