/*
 * Binds and clears the pager view of DetailsFrameFragment through ButterKnife. inject finds the
 * required view by id in the source, casts it, and stores it in the target's field. reset sets
 * that field back to null.
 */
package com.dorlador.gq.india.fragment.tablet;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.dorlador.gq.india.R;

public class DetailsFrameFragment$$ViewInjector<T extends DetailsFrameFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.detailsFragmentPager, "field 'detailsFragmentPager'");
    target.detailsFragmentPager = finder.castView(view, R.id.detailsFragmentPager, "field 'detailsFragmentPager'");
  }

  @Override public void reset(T target) {
    target.detailsFragmentPager = null;
  }
}
