/*
 * Keeps an Activity in a static field through setOwnerActivity; each call replaces the one before.
 */
package com.drateno.kryptanium;

import android.app.Activity;

/**
 * Holds the game's Activity that started Kryptanium.
 */
public class KryptaniumAdapter {

    private static Activity ownerActivity;

    public static void setOwnerActivity(Activity activity) {
        ownerActivity = activity;
    }
}
