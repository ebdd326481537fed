/*
 * Stores itself as the static context in onCreate, which the system runs before any Activity of
 * the process.
 */
package com.redrocketgames.olympus;

import android.app.Application;
import android.content.Context;

import com.melsator.lib.AndroidNativeInterface;

/**
 * The game's Application. It keeps the application context for the static callers and loads the
 * engine libraries (openal, then Olympus) once per process, before any Activity starts, so the
 * analytics natives are bound when the SDK starts.
 */
public class AndroidApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // The Application object lives as long as the process, so keeping it statically holds no
        // Activity.
        context = this;
        AndroidNativeInterface.NativeLoadLibrarys();
    }

    /**
     * Null until Application.onCreate has run.
     */
    public static Context GetContext() {
        return context;
    }
}
