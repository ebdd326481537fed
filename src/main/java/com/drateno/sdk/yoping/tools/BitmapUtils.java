/*
 * Produces a new ARGB bitmap of the background with the given bitmap centred on it; the background
 * drawable keeps the bounds set here.
 */
package com.drateno.sdk.yoping.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class BitmapUtils {

    /**
     * Draws the background at its own size and the bitmap centred on it, scaled down to fit when
     * it is larger. A background without a size takes the bitmap's size.
     */
    public static Bitmap mergeWithBackground(Bitmap bitmap, Drawable background) {
        int width = background.getIntrinsicWidth();
        int height = background.getIntrinsicHeight();
        // Drawables without an intrinsic size, such as plain colours, report -1 here.
        if (width <= 0 || height <= 0) {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        }

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        background.setBounds(0, 0, width, height);
        background.draw(canvas);

        // Capped at 1, so small bitmaps are never enlarged. For example, a 400x100 bitmap on a
        // 200x100 background gives min(0.5, 1) = 0.5, so it is drawn 200x50 at left 0, top 25.
        float scale = Math.min(1.0f, Math.min((float) width / bitmap.getWidth(),
                (float) height / bitmap.getHeight()));
        int w = (int) (bitmap.getWidth() * scale);
        int h = (int) (bitmap.getHeight() * scale);
        int left = (width - w) / 2;
        int top = (height - h) / 2;
        canvas.drawBitmap(bitmap, null, new Rect(left, top, left + w, top + h),
                new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }
}
