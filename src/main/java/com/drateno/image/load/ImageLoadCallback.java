/*
 * A callback with two outcomes for image loads; onFailure carries no cause.
 */
package com.drateno.image.load;

import android.graphics.Bitmap;

/**
 * Told when an image load ends: onLoaded with the bitmap, or onFailure.
 */
public interface ImageLoadCallback {
    void onLoaded(Bitmap bitmap);

    void onFailure();
}
