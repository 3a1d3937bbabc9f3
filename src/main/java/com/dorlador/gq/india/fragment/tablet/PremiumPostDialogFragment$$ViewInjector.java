/*
 * Binds the views of PremiumPostDialogFragment's layout to its fields and clears them again.
 * inject looks up each of ten ids in source through the ButterKnife finder, casts each view to its
 * field's type and assigns it. reset sets the same ten fields back to null. inject must run before
 * the fragment uses any of these fields, and reset drops the view references afterwards.
 */
package com.dorlador.gq.india.fragment.tablet;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dorlador.gq.india.R;

public class PremiumPostDialogFragment$$ViewInjector<T extends PremiumPostDialogFragment> implements ButterKnife.Injector<T> {
  /**
   * Each pair of calls uses findRequiredView, which fails with an error naming the quoted field if
   * the id is absent from the inflated layout, and then castView to the field's declared type. A
   * layout that lacks one of these ids, or holds a different widget type under it, therefore stops
   * injection at that field.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.premiumDialogIssueImage, "field 'issueImage'");
    target.issueImage = finder.castView(view, R.id.premiumDialogIssueImage, "field 'issueImage'");
    view = finder.findRequiredView(source, R.id.premiumDialogIssueImageGreyOut, "field 'issueImageGrey'");
    target.issueImageGrey = finder.castView(view, R.id.premiumDialogIssueImageGreyOut, "field 'issueImageGrey'");
    view = finder.findRequiredView(source, R.id.numberOfFreePostsTxtView, "field 'textNumberPosts'");
    target.textNumberPosts = finder.castView(view, R.id.numberOfFreePostsTxtView, "field 'textNumberPosts'");
    view = finder.findRequiredView(source, R.id.paywallDescription, "field 'paywallDescription'");
    target.paywallDescription = finder.castView(view, R.id.paywallDescription, "field 'paywallDescription'");
    view = finder.findRequiredView(source, R.id.txtAccess, "field 'txtAccess'");
    target.txtAccess = finder.castView(view, R.id.txtAccess, "field 'txtAccess'");
    view = finder.findRequiredView(source, R.id.paywall_topTitle, "field 'topTitle'");
    target.topTitle = finder.castView(view, R.id.paywall_topTitle, "field 'topTitle'");
    view = finder.findRequiredView(source, R.id.paywall_freeArticlesLeft, "field 'freeArticlesLeft'");
    target.freeArticlesLeft = finder.castView(view, R.id.paywall_freeArticlesLeft, "field 'freeArticlesLeft'");
    view = finder.findRequiredView(source, R.id.abonnementButton, "field 'abonnementBtn'");
    target.abonnementBtn = finder.castView(view, R.id.abonnementButton, "field 'abonnementBtn'");
    view = finder.findRequiredView(source, R.id.buyMagazineButton, "field 'buyMagazineButton'");
    target.buyMagazineButton = finder.castView(view, R.id.buyMagazineButton, "field 'buyMagazineButton'");
    view = finder.findRequiredView(source, R.id.payWallReadNowButton, "field 'readNow'");
    target.readNow = finder.castView(view, R.id.payWallReadNowButton, "field 'readNow'");
  }

  /**
   * Nulls exactly the fields inject assigned, so the target stops holding the view hierarchy; any
   * of them read before the next inject is null.
   */
  @Override public void reset(T target) {
    target.issueImage = null;
    target.issueImageGrey = null;
    target.textNumberPosts = null;
    target.paywallDescription = null;
    target.txtAccess = null;
    target.topTitle = null;
    target.freeArticlesLeft = null;
    target.abonnementBtn = null;
    target.buyMagazineButton = null;
    target.readNow = null;
  }
}
