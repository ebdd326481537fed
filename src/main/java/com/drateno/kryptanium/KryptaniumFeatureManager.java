/*
 * Keeps one static bit mask of disabled features: disableFeatures ORs bits into it, and hasFeature
 * checks against it.
 */
package com.drateno.kryptanium;

import com.drateno.util.Yodo1Logger;

public class KryptaniumFeatureManager {
    private static final String TAG = "KryptaniumFeatureManager";

    private static long sDisabledFeatures = 0;

    public static final boolean hasFeature(long featureId) {
        // After disabling 2 and then 8 the mask is 10, so hasFeature(8) is false and hasFeature(4)
        // is true.
        return (sDisabledFeatures & featureId) == 0;
    }

    static final void disableFeatures(long featureId) {
        sDisabledFeatures |= featureId;
        Yodo1Logger.debug(TAG, "feature = " + featureId + "; sDisabledFeatures = " + sDisabledFeatures);
    }
    static public long getDisabledFeatures() {
        return sDisabledFeatures;
    }
}
