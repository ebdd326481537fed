/*
 * Runs each HttpRequest's blocking execute on a shared, lazily built thread pool, then posts the
 * response to the request's listener through a Handler on the main looper. The pool is static, so
 * every subclass (reporters, config and log managers) sends through the same threads.
 */
package com.drateno.common.netlog;

import android.os.Handler;
import android.os.Looper;

import com.drateno.network.http.HttpRequest;
import com.drateno.sdk.Yodo1RequestListener;
import com.drateno.sdk.Yodo1SDKResponse;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Base of the classes that talk to servers. sendRequest runs the request on a background thread
 * and calls its listener on the main thread with the result.
 */
public class NetRequestBase {

    /**
     * Built on first use under the class lock. A cached pool adds threads as concurrent requests
     * need them and reuses idle ones.
     */
    private static ExecutorService executor;

    /**
     * Returns at once. With get, the params go in the query string of a GET request; otherwise
     * they are POSTed (see HttpRequest).
     */
    public void sendRequest(final HttpRequest request, final boolean get) {
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Blocks on the pool thread. execute catches IOException itself and returns an
                // error response, so a failed connection still reaches the listener.
                final Yodo1SDKResponse res = request.execute(get);
                final Yodo1RequestListener listener = request.getListener();
                if (listener != null) {
                    // Posting to the main looper lets listeners touch the UI; a request without a
                    // listener posts nothing.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onYodo1RequestComplete(res);
                        }
                    });
                }
            }
        });
    }

    /**
     * synchronized so that concurrent first calls build only one pool.
     */
    private static synchronized ExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "NetRequest");
                    // Daemon threads don't keep the process's JVM alive just for pending requests.
                    t.setDaemon(true);
                    return t;
                }
            });
        }
        return executor;
    }
}
