/*
 * Loads an image file scaled down to fit a bound and turned upright. A bounds-only decode reads
 * the stored size, and a subsampled decode keeps memory down. A matrix then scales the result to
 * the exact bound and applies the EXIF rotation read by getRotationDegree.
 */
package com.drateno.util.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.drateno.util.Yodo1Logger;

import java.io.IOException;

public class ImageUtils {

    /**
     * Decodes the file so that it fits inside maxWidth x maxHeight (as stored), keeping its aspect
     * ratio, and turns it upright by its EXIF rotation. Null when the file can't be decoded.
     */
    public static Bitmap decodeScaled(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int width = opts.outWidth;
        int height = opts.outHeight;
        if (width <= 0 || height <= 0) {
            return null;
        }

        // A power-of-two sample size keeps the decoded bitmap no smaller than the bound.
        int sample = 1;
        // Example: a 4000x3000 file with a 1000x1000 bound. Halving once gives 2000x1500, both
        // still at or above the bound, so sample becomes 2. Halving again gives a height of 750,
        // below 1000, so the loop stops.
        while (width / (sample * 2) >= maxWidth && height / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        // Fresh options, so inJustDecodeBounds is off and the real pixels are decoded.
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap bmp = BitmapFactory.decodeFile(path, opts);
        if (bmp == null) {
            return null;
        }

        int degree = getRotationDegree(path);
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        // The bound applies to the image as stored, so a bound of its own size keeps that size.
        float scale = Math.min((float) maxWidth / w, (float) maxHeight / h);
        // Continuing the example, the 2000x1500 decode gets min(0.5, 0.667) = 0.5 and ends at
        // 1000x750; smaller images are never enlarged.
        if (scale > 1f) {
            scale = 1f;
        }
        if (scale == 1f && degree == 0) {
            return bmp;
        }

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        if (degree != 0) {
            matrix.postRotate(degree);
        }
        Bitmap result = Bitmap.createBitmap(bmp, 0, 0, w, h, matrix, true);
        // createBitmap can hand back the source itself, which must then not be recycled; otherwise
        // the intermediate bitmap is freed at once.
        if (result != bmp) {
            bmp.recycle();
        }
        return result;
    }

    /**
     * The clockwise rotation (0, 90, 180 or 270) stored in the file's EXIF orientation tag; 0 when
     * there is none or the file can't be read.
     */
    public static int getRotationDegree(String path) {
        int degree = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                // Flip and transpose orientations, and any other value, give 0.
                default:
                    break;
            }
        } catch (IOException e) {
            Yodo1Logger.error("ImageUtils", "getRotationDegree failed", e);
        }
        return degree;
    }
}
