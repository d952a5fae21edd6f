/*
 * Connects two views from the create-account layout to the fields of a CreateAccountFragment and
 * clears them again. bind looks each view up by id as a required view, and unbind sets both fields
 * back to null.
 */
package com.welrelia.mauread.promoking.activities.Setting.Account.Register;

import android.view.View;

import butterknife.ButterKnife;

import com.welrelia.mauread.promoking.R;

public class CreateAccountFragment$$ViewBinder<T extends com.welrelia.mauread.promoking.activities.Setting.Account.Register.CreateAccountFragment> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The quoted description is the text Butter Knife puts in its error when a required view
        // is missing from the source.
        view = finder.findRequiredView(source, R.id.create_account, "field 'createAccount'");
        // castView casts the found view to the type of the createAccount field.
        target.createAccount = finder.castView(view, R.id.create_account, "field 'createAccount'");
        view = finder.findRequiredView(source, R.id.layoutLoadingView, "field 'loading'");
        target.loading = view;
    }

    /**
     * Nulling both fields drops the fragment's references to views from the old hierarchy.
     */
    @Override public void unbind(T target) {
        target.createAccount = null;
        target.loading = null;
    }
}
