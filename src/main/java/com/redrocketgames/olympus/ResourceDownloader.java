package com.redrocketgames.olympus;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.drateno.util.Yodo1Logger;
import com.melsator.lib.AndroidNativeInterface;
import com.melsator.lib.SmallYoDownloader;
import com.welrivel.olympus.omggoogleplay.R;

import java.io.File;

/**
 * The game's full resources: one file, downloaded by SmallYoDownloader into the app's external
 * files folder. While it downloads, SmallYoDownloader keeps NAME.tmp0 and the record NAME.rec
 * there; a later download resumes from that record. On the main thread a watcher shows the
 * progress every half second; when the file is complete it stops the downloader and hands the
 * file's path to the engine. The Activity pauses and resumes the download with itself.
 */
public class ResourceDownloader {

    private static final String TAG = "ResourceDownloader";
    static final String RESOURCE_NAME = "OlympusFullResource.zip";
    static final String RESOURCE_URL = "http://download.server.example/olympus/" + RESOURCE_NAME;
    private static final long WATCH_MILLIS = 500;

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static SmallYoDownloader downloader;
    private static ProgressDialog progressDialog;

    public static File getResourceDir() {
        return AndroidApplication.GetContext().getExternalFilesDir(null);
    }

    public static File getResourceFile() {
        return new File(getResourceDir(), RESOURCE_NAME);
    }

    /**
     * 2 when the full resources are present, 1 when a download has left its record to resume
     * from, 0 otherwise.
     */
    public static int checkDownloadResource() {
        if (getResourceFile().exists()) {
            return 2;
        }
        if (new File(getResourceDir(), RESOURCE_NAME + ".rec").exists()) {
            return 1;
        }
        return 0;
    }

    /** Main thread only. */
    public static void startDownload(Activity activity) {
        if (checkDownloadResource() == 2) {
            toast(R.string.download_end_prompt);
            return;
        }
        if (downloader == null) {
            if (!SmallYoDownloader.isNetworkConnected(activity)) {
                toast(R.string.download_nonetwork_prompt);
                return;
            }
            Yodo1Logger.info(TAG, "download " + RESOURCE_URL + " to " + getResourceDir());
            toast(R.string.download_start_prompt);
            downloader = new SmallYoDownloader(RESOURCE_URL, getResourceDir().getAbsolutePath());
            downloader.addListener(new SmallYoDownloader.Listener() {
                @Override
                public void throwException(final int id) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Yodo1Logger.warn(TAG, "download stopped, error " + id);
                            stop();
                            toast(id == SmallYoDownloader.ERR_NOSPACE ? R.string.alert_no_space
                                    : R.string.download_nonetwork_prompt);
                        }
                    });
                }

                @Override
                public void onInit() {
                }
            });
            downloader.startDownload();
            handler.postDelayed(watch, WATCH_MILLIS);
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setTitle(R.string.Updating);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMax(100);
        }
        progressDialog.show();
    }

    public static void pause() {
        if (downloader != null) {
            downloader.pause();
            handler.removeCallbacks(watch);
        }
    }

    public static void resume() {
        if (downloader != null) {
            downloader.resume();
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
            if (downloader.isAllDone()) {
                Yodo1Logger.info(TAG, "download done: " + getResourceFile());
                stop();
                AndroidNativeInterface.NativeSetAssetPath(getResourceFile().getAbsolutePath());
                toast(R.string.download_end_prompt);
                return;
            }
            if (progressDialog != null && downloader.getFileSize() > 0) {
                progressDialog.setProgress((int) (downloader.getFinishedSize() * 100 / downloader.getFileSize()));
            }
            handler.postDelayed(this, WATCH_MILLIS);
        }
    };

    /** Stops the downloader (its record thread too) and closes the progress. */
    private static void stop() {
        if (downloader != null) {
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
        Toast.makeText(AndroidApplication.GetContext(), resId, Toast.LENGTH_SHORT).show();
    }
}
