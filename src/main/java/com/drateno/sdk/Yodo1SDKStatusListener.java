package com.drateno.sdk;

import java.util.Observer;

/**
 * Listener added through Yodo1Analytics.addYodo1StatusListener; it observes the SDK's config
 * (Yodo1SdkConfigObservable).
 */
public interface Yodo1SDKStatusListener extends Observer {
}
