/*
 * Binds the four annotated view fields of DetailsActivity to their layout views and clears them
 * again. inject looks up each id with findRequiredView, whose description string names the field
 * when the view is missing, and then castView converts the view to the field's type. reset nulls
 * the same four fields so the activity stops holding the views.
 */
package com.dorlador.gq.india.activity.tablet;

import android.view.View;

import butterknife.ButterKnife;

import com.dorlador.gq.india.R;

public class DetailsActivity$$ViewInjector<T extends DetailsActivity> implements ButterKnife.Injector<T> {
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
      View view;
      view = finder.findRequiredView(source, R.id.detailsFragmentPager, "field 'detailsFragmentPager'");
      target.detailsFragmentPager = finder.castView(view, R.id.detailsFragmentPager, "field 'detailsFragmentPager'");
      view = finder.findRequiredView(source, R.id.btnBack, "field 'btnBack'");
      target.btnBack = finder.castView(view, R.id.btnBack, "field 'btnBack'");
      view = finder.findRequiredView(source, R.id.btnShare, "field 'btnShare'");
      target.btnShare = finder.castView(view, R.id.btnShare, "field 'btnShare'");
      view = finder.findRequiredView(source, R.id.txtCategory, "field 'txtCategory'");
      target.txtCategory = finder.castView(view, R.id.txtCategory, "field 'txtCategory'");
    }

    @Override public void reset(T target) {
      target.detailsFragmentPager = null;
      target.btnBack = null;
      target.btnShare = null;
      target.txtCategory = null;
    }
  }
