/*
 * Gives subclasses setButtonClick, which dims an ImageButton's image while it is pressed.
 */
package com.dorlador.gq.india.fragment;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

public class BaseFragment extends Fragment {

    public void setButtonClick(final ImageButton imageButton) {
        imageButton.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint({ "NewApi", "ClickableViewAccessibility" })
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN : {
                        // Alpha 50 of 255 is about 20 percent opacity; both ACTION_UP and
                        // ACTION_CANCEL restore 255, so an aborted press does not leave the image
                        // dimmed.
                        imageButton.setImageAlpha(50);
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        imageButton.setImageAlpha(255);
                        break;
                    }
                }
                // Returning false leaves the event unconsumed, so the button's normal click
                // handling still runs.
                return false;
            }
        });
    }
}
