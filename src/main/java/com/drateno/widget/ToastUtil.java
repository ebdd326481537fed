/*
 * Shows a one-off text toast, which must be called from a thread with a Looper, normally the main
 * thread.
 */
package com.drateno.widget;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    /**
     * duration is Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     */
    public static void show(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }
}
