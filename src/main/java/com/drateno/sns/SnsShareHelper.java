/*
 * Routes a share to the adapter that SnsManager holds for the SNS type, runs an authorization
 * first when no account is stored, and reports every outcome to listener.
 */
package com.drateno.sns;

import android.location.Location;

import com.drateno.sdk.Yodo1AuthRequestListener;
import com.drateno.sdk.Yodo1RequestListener;
import com.drateno.sdk.Yodo1SDKResponse;
import com.drateno.sdk.yoping.manager.SnsManager;

/**
 * Posts a status with an image to an SNS account of the user.
 */
public class SnsShareHelper {

    /**
     * Posts through the adapter of snsType. Without a saved account of that type, authRequest is
     * asked to authorize first and the post follows a successful authorization. An SNS without an
     * adapter fails at once.
     */
    public static void share(final String snsUid, final String text, final String snsType,
            final byte[] imageData, final Location location, final Yodo1RequestListener listener,
            Yodo1AuthRequestListener authRequest) {
        final SNSAdapter adapter = SnsManager.getInstance().getAdapter(snsType);
        if (adapter == null) {
            // Built and delivered synchronously, on the calling thread, with success set to false.
            Yodo1SDKResponse res = new Yodo1SDKResponse(0, true);
            res.setSuccess(false);
            listener.onYodo1RequestComplete(res);
            return;
        }

        // Any stored account skips authorization, whatever its expiry.
        if (adapter.account(snsType) == null) {
            authRequest.onYodo1RequestComplete(new Yodo1RequestListener() {
                @Override
                public void onYodo1RequestComplete(Yodo1SDKResponse responseObject) {
                    // After authorization the account check is not repeated, and the post goes
                    // straight to the adapter.
                    if (responseObject.isSuccess()) {
                        adapter.postStatus(snsUid, text, imageData, location, listener);
                    } else {
                        // A failed authorization passes its own response to listener, so the
                        // caller sees that result rather than a generic failure.
                        listener.onYodo1RequestComplete(responseObject);
                    }
                }
            });
            return;
        }

        adapter.postStatus(snsUid, text, imageData, location, listener);
    }
}
