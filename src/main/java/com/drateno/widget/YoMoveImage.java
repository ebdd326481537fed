/*
 * Both detectors see every touch. The scale detector updates a shared Matrix and the zoom factor,
 * and the gesture detector reads that factor to allow panning and reports taps. The first pinch
 * switches the view to matrix scaling, starting from whatever matrix the layout's scale type
 * produced; from then on this matrix alone drives the transform.
 */
package com.drateno.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView the player can pinch to zoom (1x to 4x) and drag while zoomed. A single tap and each
 * zoom step are reported to the gesture listener.
 */
public class YoMoveImage extends ImageView {

    public interface OnGestureListener {
        public void onSingleTap();

        public void onScale(float scale);
    }

    private static final float MAX_SCALE = 4.0f;

    private OnGestureListener gestureListener;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    private Matrix matrix = new Matrix();
    /**
     * Cumulative zoom relative to the picture as first laid out; 1.0 until the first pinch, and
     * always kept between 1.0 and MAX_SCALE.
     */
    private float scale = 1.0f;

    public YoMoveImage(Context context) {
        super(context);
        init(context);
    }

    public YoMoveImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * The detectors run on the main looper, so the view can be built on any thread.
     */
    private void init(Context context) {
        Handler handler = new Handler(Looper.getMainLooper());
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event is what makes the detector deliver the scroll and tap
                // callbacks that follow.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (gestureListener != null) {
                    gestureListener.onSingleTap();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scale > 1.0f) {
                    // distanceX and distanceY are the last position minus the new one, so they are
                    // negated to move the picture with the finger; at 1x, drags are ignored.
                    matrix.postTranslate(-distanceX, -distanceY);
                    setImageMatrix(matrix);
                }
                return true;
            }
        }, handler);

        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The first zoom starts from the matrix the current scale type drew with.
                if (getScaleType() != ScaleType.MATRIX) {
                    matrix.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                }
                float newScale = Math.max(1.0f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                // Example: at scale 3.5, a pinch factor of 1.2 asks for 4.2, which is clamped to
                // 4, so the matrix is scaled by 4/3.5 ≈ 1.14 about the pinch centre. At 1x, a
                // shrinking pinch gives a factor of 1 and no change, though the listener is still
                // told.
                float factor = newScale / scale;
                scale = newScale;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                if (gestureListener != null) {
                    gestureListener.onScale(scale);
                }
                return true;
            }
        }, handler);
    }

    public void setGestureListener(OnGestureListener listener) {
        gestureListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true keeps the whole gesture coming to this view.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }
}
