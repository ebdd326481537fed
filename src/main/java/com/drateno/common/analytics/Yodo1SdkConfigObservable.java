package com.drateno.common.analytics;

import com.drateno.sdk.Yodo1SDKStatusListener;

import java.util.Observable;

/**
 * Keeps the listeners that want to hear about the SDK's config (Yodo1Analytics.addYodo1StatusListener).
 */
public class Yodo1SdkConfigObservable extends Observable {

    public void addYodo1SdkConfigObserver(Yodo1SDKStatusListener listener) {
        addObserver(listener);
    }
}
