/*
 * Attached with setOnTouchListener, it changes only the alpha of the touched view and leaves all
 * touch handling to that view.
 */
package com.drateno.widget;

import android.view.MotionEvent;
import android.view.View;

/**
 * Dims the touched view to half opacity while it is pressed. The touch is not consumed, so the
 * view's click listener still runs.
 */
public class TouchEffectListener implements View.OnTouchListener {

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // getAction is not masked, so a second finger's down and up codes fall to default and
        // leave the alpha unchanged.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setAlpha(0.5f);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.setAlpha(1.0f);
                break;
            default:
                break;
        }
        return false;
    }
}
