/*
 * Passes config refreshes on to status listeners through java.util.Observable. Each new instance
 * replaces the static current, and configChanged notifies only that instance. Observers of an
 * earlier instance are no longer told once a newer one exists.
 */
package com.drateno.common.analytics;

import com.drateno.sdk.Yodo1SDKStatusListener;

import java.util.Observable;

/**
 * The SDK's config (the third-party SDK configs that OAuthConfigManager.refresh loads) as seen by
 * the listeners added with Yodo1Analytics.addYodo1StatusListener: each time a refresh has brought
 * the configs, configChanged tells the observers of the observable made last (the current
 * Yodo1Analytics instance).
 */
public class Yodo1SdkConfigObservable extends Observable {

    /**
     * The instance constructed most recently; null before the first construction.
     */
    private static Yodo1SdkConfigObservable current;

    public Yodo1SdkConfigObservable() {
        current = this;
    }

    public void addYodo1SdkConfigObserver(Yodo1SDKStatusListener listener) {
        addObserver(listener);
    }

    public static void configChanged() {
        Yodo1SdkConfigObservable observable = current;
        if (observable != null) {
            // setChanged must come first, because notifyObservers skips the observers when the
            // changed flag is not set.
            observable.setChanged();
            observable.notifyObservers();
        }
    }
}
