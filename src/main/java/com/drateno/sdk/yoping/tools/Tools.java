/*
 * Static helpers for the community UI: measuring and checking input text, labelling times relative
 * to now, warning about a missing network when the window opens, and capturing screenshots.
 * takeScreenshot writes JPEG files and then opens the publish page on the file. clearCache empties
 * only the folder under the cache directory, not a directory set through KryptaniumInternal.
 */
package com.drateno.sdk.yoping.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.drateno.kryptanium.KryptaniumInternal;
import com.drateno.sdk.yoping.CommunityConfigManage;
import com.drateno.sdk.yoping.Yodo1Community;
import com.drateno.sdk.yoping.Yodo1CommunityCaptureScreenListener;
import com.drateno.sdk.yoping.detail.ToastHelper;
import com.drateno.sdk.yoping.profile.PageDialogHelper;
import com.drateno.sdk.yoping.profile.PublishScreenshotPage;
import com.drateno.util.Yodo1Logger;
import com.share.android.resource.ResourceHelper;
import com.share.util.DateUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

public class Tools {
    private static final String TAG = "YpTools";

    /**
     * Folder under the app's cache directory that holds taken screenshots.
     */
    private static final String SCREENSHOT_DIR = "kryptanium_screenshots";

    /**
     * Text length in display units: an ASCII character counts 1, any other character 2.
     */
    public static int getTextLength(String text) {
        // Counts UTF-16 units. Example: "ab中" gives 1 + 1 + 2 = 4, and a character outside the
        // BMP, stored as two surrogates, counts 4.
        int length = 0;
        for (int i = 0; i < text.length(); i++) {
            length += text.charAt(i) < 128 ? 1 : 2;
        }
        return length;
    }

    /**
     * True when the text holds only whitespace.
     */
    public static boolean isBlank(String text) {
        // trim strips every character up to U+0020, so the empty string is blank too. A null text
        // throws.
        return text.trim().length() == 0;
    }

    /**
     * True when the text holds a character other than visible ASCII ('!' to '~'), for example a
     * space or a Chinese character.
     */
    public static boolean containsIllegalChar(String text) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // '!' is 33 and '~' is 126. An empty text has no characters and returns false.
            if (c < '!' || c > '~') {
                return true;
            }
        }
        return false;
    }

    /**
     * time is in seconds since the epoch. Less than a minute, an hour or a day ago gives the
     * seconds, minutes or hours ago; anything older gives the date.
     */
    public static String formatTime(Context context, long time) {
        // Seconds elapsed. A time in the future gives a negative diff, which takes the seconds
        // branch.
        long diff = System.currentTimeMillis() / 1000 - time;
        if (diff < 60) {
            return String.format(context.getString(ResourceHelper.getStringId(context,
                    "drateno_community_before_second")), diff);
        } else if (diff < 3600) {
            // Whole minutes by integer division: a diff of 150 shows 2, and 3599 shows 59.
            return String.format(context.getString(ResourceHelper.getStringId(context,
                    "drateno_community_before_minute")), diff / 60);
        } else if (diff < 86400) {
            // Whole hours: a diff of 7200 shows 2, and 86399 shows 23.
            return String.format(context.getString(ResourceHelper.getStringId(context,
                    "drateno_community_before_hour")), diff / 3600);
        }
        // time is in seconds, so it is scaled to milliseconds for Date.
        return DateUtils.format(new Date(time * 1000));
    }

    /**
     * Deletes the screenshots taken so far.
     */
    public static void clearCache(Context context) {
        // listFiles gives null when the folder is missing or cannot be read, for example before
        // any screenshot was taken.
        File[] files = new File(context.getCacheDir(), SCREENSHOT_DIR).listFiles();
        if (files != null) {
            for (File file : files) {
                // Only files directly in the folder are removed, and the result of delete is not
                // checked.
                file.delete();
            }
        }
    }

    /**
     * Called when the community window opens: tells the player when there is no network.
     */
    public static void onOpen(Activity activity) {
        ConnectivityManager manager = (ConnectivityManager) activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network, or one that is not connected, counts as offline. Only a toast is
        // shown, and opening goes on.
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            ToastHelper.show(activity, ResourceHelper.getStringId(activity, "drateno_network_unavailable"));
        }
    }

    /**
     * Captures the screen, turns it by the screenshot rotation, saves it as a JPEG and opens the
     * publish page on it. A game that set a capture listener is asked for the screen on the
     * calling thread (the game's frame); otherwise the activity's window is drawn on the UI
     * thread. The file goes to KryptaniumInternal.getScreenshotDir() when set, else to the
     * screenshot folder of the app's cache.
     */
    public static void takeScreenshot(final Activity activity) {
        final Yodo1CommunityCaptureScreenListener listener = CommunityConfigManage.getInstance()
                .getCaptureScreenListener();
        // A listener that returns null ends in the logged capture failure below. The decor view is
        // drawn only when no listener is set.
        final Bitmap captured = listener == null ? null : listener.onCaptureScreen();
        // runOnUiThread runs the block at once when already on the UI thread and posts it
        // otherwise.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Bitmap bitmap = captured;
                if (listener == null) {
                    View view = activity.getWindow().getDecorView();
                    // Uses the decor view's laid-out size, so the window must already be laid out.
                    bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                            Bitmap.Config.ARGB_8888);
                    view.draw(new Canvas(bitmap));
                }
                if (bitmap == null) {
                    Yodo1Logger.error(TAG, "capture screen failed");
                    return;
                }

                float rotation = Yodo1Community.getScreenshotRotation();
                // Example: a rotation of 90 on a 1280x720 capture gives a 720x1280 bitmap. The
                // filter argument true smooths angles that are not right angles.
                if (rotation != 0.0f) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(rotation);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                            bitmap.getHeight(), matrix, true);
                }

                String screenshotDir = KryptaniumInternal.getScreenshotDir();
                File dir = screenshotDir != null ? new File(screenshotDir)
                        : new File(activity.getCacheDir(), SCREENSHOT_DIR);
                // mkdirs creates missing parents and does nothing when the folder exists. Its
                // result is not checked, so a failure surfaces as an exception when the file is
                // opened.
                dir.mkdirs();
                // The millisecond timestamp in the name keeps successive screenshots from
                // overwriting one another.
                File file = new File(dir, "screenshot_" + System.currentTimeMillis() + ".jpg");
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    // JPEG quality 90 on a scale of 0 to 100.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.close();
                } catch (Exception e) {
                    Yodo1Logger.error(TAG, "save screenshot failed", e);
                    // When the write fails, no page opens.
                    return;
                }

                // The page gets the absolute path. A file in the cache folder stays on disk until
                // clearCache runs.
                PageDialogHelper.showFullScreen(new PublishScreenshotPage(file.getAbsolutePath()));
            }
        });
    }
}
