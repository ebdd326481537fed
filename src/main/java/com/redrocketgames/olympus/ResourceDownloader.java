/*
 * Downloads the full resource file once and reports where it stands. checkDownloadResource reads
 * only the files on disk. startDownload creates one shared downloader and one progress dialog, and
 * the watch Runnable polls on the main thread until the file is complete. All of this state sits
 * in static fields shared by these methods, so a process runs at most one download and shows at
 * most one dialog. pause and resume act only after startDownload has created the downloader, and
 * stop clears both fields so that a later startDownload builds fresh ones.
 */
package com.redrocketgames.olympus;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.drateno.util.Yodo1Logger;
import com.drateno.utils.ManifestReader;
import com.melsator.lib.AndroidNativeInterface;
import com.melsator.lib.SmallYoDownloader;
import com.welrivel.olympus.omggoogleplay.R;

import java.io.File;

/**
 * The game's full resources: one file, downloaded by SmallYoDownloader into the app's external
 * files folder from the URL in the manifest meta-data FULL_RESOURCE_URL; the file keeps the URL's
 * last path segment as its name (as SmallYoDownloader saves it). While it downloads,
 * SmallYoDownloader keeps NAME.tmp0 and the record NAME.rec there; a later download resumes from
 * that record. On the main thread a watcher shows the progress every half second; when the file
 * is complete it stops the downloader and hands the file's path to the engine. The Activity pauses and resumes the download with itself.
 */
public class ResourceDownloader {

    private static final String TAG = "ResourceDownloader";
    static final String RESOURCE_URL_KEY = "FULL_RESOURCE_URL";
    /**
     * Period of the watch loop, and also the delay before its first poll after a start or a
     * resume.
     */
    private static final long WATCH_MILLIS = 500;

    /**
     * Error callbacks are reposted to this main-looper handler so that stop and the toast always
     * run on the main thread, whatever thread reports the error.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Non-null only while a download is active. startDownload treats null as the sign to create a
     * new one, and stop sets it back to null.
     */
    private static SmallYoDownloader downloader;
    private static ProgressDialog progressDialog;

    public static File getResourceDir() {
        return AndroidApplication.GetContext().getExternalFilesDir(null);
    }

    static String getResourceUrl() {
        return ManifestReader.getMetaData(AndroidApplication.GetContext(), RESOURCE_URL_KEY);
    }

    static String getResourceName() {
        // Example: a URL whose path ends in /data/full.obb gives the name full.obb.
        return Uri.parse(getResourceUrl()).getLastPathSegment();
    }

    public static File getResourceFile() {
        return new File(getResourceDir(), getResourceName());
    }

    /**
     * 2 when the full resources are present, 1 when a download has left its record to resume
     * from, 0 otherwise.
     */
    public static int checkDownloadResource() {
        // The finished file is checked first, so the result is 2 even if a .rec record is also
        // lying there.
        if (getResourceFile().exists()) {
            return 2;
        }
        // The record is named after the resource with .rec added, and it is left behind by an
        // unfinished download.
        if (new File(getResourceDir(), getResourceName() + ".rec").exists()) {
            return 1;
        }
        return 0;
    }

    /** Main thread only. */
    public static void startDownload(Activity activity) {
        // Already complete: the user is told so, and no downloader or dialog is created.
        if (checkDownloadResource() == 2) {
            toast(R.string.download_end_prompt);
            return;
        }
        // A second call during a download skips this block and only shows the existing dialog
        // again, so two downloads never run at once.
        if (downloader == null) {
            if (!SmallYoDownloader.isNetworkConnected(activity)) {
                toast(R.string.download_nonetwork_prompt);
                return;
            }
            Yodo1Logger.info(TAG, "download " + getResourceUrl() + " to " + getResourceDir());
            toast(R.string.download_start_prompt);
            downloader = new SmallYoDownloader(getResourceUrl(), getResourceDir().getAbsolutePath());
            downloader.addListener(new SmallYoDownloader.Listener() {
                @Override
                public void onError(final int errorCode) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Yodo1Logger.warn(TAG, "download stopped, error " + errorCode);
                            stop();
                            // ERR_NOSPACE gets its own message; every other error code shows the
                            // no-network prompt.
                            toast(errorCode == SmallYoDownloader.ERR_NOSPACE ? R.string.alert_no_space
                                    : R.string.download_nonetwork_prompt);
                        }
                    });
                }

                @Override
                public void onInit() {
                }
            });
            downloader.startDownload();
            // Starts the poll loop that drives the dialog and detects completion.
            handler.postDelayed(watch, WATCH_MILLIS);
        }
        // The dialog is kept across calls and is tied to the activity passed the first time.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setTitle(R.string.Updating);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // The maximum is 100 because watch sets the progress as a percentage.
            progressDialog.setMax(100);
        }
        progressDialog.show();
    }

    public static void pause() {
        if (downloader != null) {
            downloader.pause();
            // Polling stops while paused, so the dialog keeps its last value.
            handler.removeCallbacks(watch);
        }
    }

    public static void resume() {
        if (downloader != null) {
            downloader.resume();
            // The pending poll is removed before a new one is posted, so repeated resume calls
            // never leave two watch loops running.
            handler.removeCallbacks(watch);
            handler.postDelayed(watch, WATCH_MILLIS);
        }
    }

    private static final Runnable watch = new Runnable() {
        @Override
        public void run() {
            if (downloader == null) {
                return;
            }
            // On completion, stop runs first, so the downloader is cleared and the dialog is
            // closed before the engine gets the path.
            if (downloader.isAllDone()) {
                Yodo1Logger.info(TAG, "download done: " + getResourceFile());
                stop();
                AndroidNativeInterface.NativeSetAssetPath(getResourceFile().getAbsolutePath());
                toast(R.string.download_end_prompt);
                return;
            }
            // A file size of 0 means the size is not known yet, and the check avoids dividing by
            // zero. Multiplying before dividing, in long arithmetic, keeps precision: 30 of 120
            // bytes gives 30*100/120 = 25.
            if (progressDialog != null && downloader.getFileSize() > 0) {
                progressDialog.setProgress((int) (downloader.getFinishedSize() * 100 / downloader.getFileSize()));
            }
            // The loop reposts itself only while the file is unfinished; the completion branch
            // returns without reposting.
            handler.postDelayed(this, WATCH_MILLIS);
        }
    };

    /** Stops the downloader (its record thread too) and closes the progress. */
    private static void stop() {
        if (downloader != null) {
            // pause is what halts the transfer. Clearing the field lets a later startDownload
            // create a new downloader, which can resume from the .rec record.
            downloader.pause();
            downloader = null;
        }
        handler.removeCallbacks(watch);
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private static void toast(int resId) {
        // The application context is used so the toast can still be shown after the activity that
        // started the download is gone.
        Toast.makeText(AndroidApplication.GetContext(), resId, Toast.LENGTH_SHORT).show();
    }
}
