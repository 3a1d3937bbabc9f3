/*
 * Binds the back button, video container, video view and progress bar to VideoActivity's fields by
 * view id, looking each one up in the given source; reset sets the same four fields back to null.
 */
package com.dorlador.gq.india.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.dorlador.gq.india.R;

public class VideoActivity$$ViewInjector<T extends VideoActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup passes the field name, so a missing view is reported under the field it was
    // meant for.
    view = finder.findRequiredView(source, R.id.btnBack, "field 'btnBack'");
    target.btnBack = finder.castView(view, R.id.btnBack, "field 'btnBack'");
    view = finder.findRequiredView(source, R.id.relVideoContainer, "field 'relVideoContainer'");
    target.relVideoContainer = finder.castView(view, R.id.relVideoContainer, "field 'relVideoContainer'");
    view = finder.findRequiredView(source, R.id.videoView, "field 'videoView'");
    target.videoView = finder.castView(view, R.id.videoView, "field 'videoView'");
    view = finder.findRequiredView(source, R.id.videoProgress, "field 'videoProgress'");
    target.videoProgress = finder.castView(view, R.id.videoProgress, "field 'videoProgress'");
  }

  @Override public void reset(T target) {
    target.btnBack = null;
    target.relVideoContainer = null;
    target.videoView = null;
    target.videoProgress = null;
  }
}
