/*
 * Shows short toasts from a string or from a string resource id; the id overload resolves the text
 * and then calls the string overload.
 */
package com.drateno.sdk.yoping.detail;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts for the community pages.
 */
public class ToastHelper {

    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, int resId) {
        show(context, context.getString(resId));
    }
}
