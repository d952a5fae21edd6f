/*
 * Connects a ProfileFragment to its layout for ButterKnife: bind finds the required R.id.profile
 * view in source and casts it into target.profile, and unbind clears that reference again.
 */
package com.welrelia.mauread.promoking.activities.Setting.Account.Profile;

import android.view.View;

import butterknife.ButterKnife;

import com.welrelia.mauread.promoking.R;

public class ProfileFragment$$ViewBinder<T extends ProfileFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.profile, "field 'profile'");
    target.profile = finder.castView(view, R.id.profile, "field 'profile'");
  }

  @Override public void unbind(T target) {
    target.profile = null;
  }
}
