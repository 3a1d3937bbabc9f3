/*
 * Binds the views of the tablet post-details layout to a DetailsFragment's fields, wires its back
 * and share buttons to the fragment's click handler, and later clears those fields. inject looks
 * up each id in the given source with the finder, casts the found view to the field's type and
 * assigns it. reset sets every bound field back to null so the fragment stops holding widgets from
 * a discarded view.
 */
package com.dorlador.gq.india.fragment.tablet;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dorlador.gq.india.R;
import com.dorlador.gq.india.widgets.pager.ImageScrollLoader;

/**
 * Injector for one fragment type T, so the same field names and ids apply to DetailsFragment and
 * any subclass of it.
 */
public class DetailsFragment$$ViewInjector<T extends com.dorlador.gq.india.fragment.tablet.DetailsFragment> implements ButterKnife.Injector<T> {
  /**
   * Each required lookup fails with an error naming the field from the description string when the
   * id is absent from the source, so the layout must contain every id listed here. The single
   * local view is reused: each listener below is attached to the view found just before it.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.titlePost, "field 'titlePost'");
    target.titlePost = finder.castView(view, R.id.titlePost, "field 'titlePost'");
    view = finder.findRequiredView(source, R.id.imageScrollLoader, "field 'imageScrollLoader'");
    target.imageScrollLoader = finder.castView(view, R.id.imageScrollLoader, "field 'imageScrollLoader'");
    // The description also names method 'onClick' because this view receives a click listener as
    // well as being stored in a field.
    view = finder.findRequiredView(source, R.id.btnBack, "field 'btnBack' and method 'onClick'");
    target.btnBack = finder.castView(view, R.id.btnBack, "field 'btnBack'");
    // Forwards clicks to the fragment's onClick, which switches on the view id. The debouncing
    // base class drops further clicks that arrive in quick succession, so a double tap does not
    // run the handler twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(android.view.View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.btnShare, "field 'btnShare' and method 'onClick'");
    target.btnShare = finder.castView(view, R.id.btnShare, "field 'btnShare'");
    // Same forwarding as for the back button; onClick tells the two apart by view id.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(android.view.View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.btnDiaporama, "field 'btnDiaporama'");
    target.btnDiaporama = finder.castView(view, R.id.btnDiaporama, "field 'btnDiaporama'");
    view = finder.findRequiredView(source, R.id.play, "field 'playVideoBtn'");
    target.playVideoBtn = finder.castView(view, R.id.play, "field 'playVideoBtn'");
    view = finder.findRequiredView(source, R.id.premiumShowLinear, "field 'premiumShowLinear'");
    target.premiumShowLinear = finder.castView(view, R.id.premiumShowLinear, "field 'premiumShowLinear'");
    view = finder.findRequiredView(source, R.id.premiumHideLinear, "field 'premiumHideLinear'");
    target.premiumHideLinear = finder.castView(view, R.id.premiumHideLinear, "field 'premiumHideLinear'");
    view = finder.findRequiredView(source, R.id.premiumImageDescription, "field 'premiumImageDescription'");
    target.premiumImageDescription = finder.castView(view, R.id.premiumImageDescription, "field 'premiumImageDescription'");
    view = finder.findRequiredView(source, R.id.date, "field 'dateAuthorCategoryTextView'");
    target.dateAuthorCategoryTextView = finder.castView(view, R.id.date, "field 'dateAuthorCategoryTextView'");
    view = finder.findRequiredView(source, R.id.relAdBanner, "field 'relAdBanner'");
    target.relAdBanner = finder.castView(view, R.id.relAdBanner, "field 'relAdBanner'");
    view = finder.findRequiredView(source, R.id.relAd, "field 'relAdRectangle'");
    target.relAdRectangle = finder.castView(view, R.id.relAd, "field 'relAdRectangle'");
    view = finder.findRequiredView(source, R.id.darkenOverlay, "field 'darkenOverlay'");
    target.darkenOverlay = finder.castView(view, R.id.darkenOverlay, "field 'darkenOverlay'");
    view = finder.findRequiredView(source, R.id.webview, "field 'webview'");
    target.webview = finder.castView(view, R.id.webview, "field 'webview'");
    view = finder.findRequiredView(source, R.id.progressWebView, "field 'progressWebView'");
    target.progressWebView = finder.castView(view, R.id.progressWebView, "field 'progressWebView'");
  }

  /**
   * Nulls all fifteen fields that inject assigned, including the two buttons that carry listeners.
   */
  @Override public void reset(T target) {
    target.titlePost = null;
    target.imageScrollLoader = null;
    target.btnBack = null;
    target.btnShare = null;
    target.btnDiaporama = null;
    target.playVideoBtn = null;
    target.premiumShowLinear = null;
    target.premiumHideLinear = null;
    target.premiumImageDescription = null;
    target.dateAuthorCategoryTextView = null;
    target.relAdBanner = null;
    target.relAdRectangle = null;
    target.darkenOverlay = null;
    target.webview = null;
    target.progressWebView = null;
  }
}
