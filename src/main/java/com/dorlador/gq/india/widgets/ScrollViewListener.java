/*
 * Callback contract through which an ObservableScrollView reports scroll position changes and
 * overscroll events.
 */
package com.dorlador.gq.india.widgets;

public interface ScrollViewListener {

    public boolean onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
    
    public void onOverScrolled (int scrollX, int scrollY, int clampedX, int clampedY, boolean isTouchEvent, boolean isFlinging);
}
