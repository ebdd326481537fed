/*
 * Intercepts request results for pages that need a login. A rejected token clears the user in
 * UserManager and opens LoginPage over the page. Every other result, success or failure, goes to
 * the wrapped listener unchanged.
 */
package com.drateno.sdk.yoping.listener;

import com.drateno.sdk.Yodo1RequestListener;
import com.drateno.sdk.Yodo1SDKResponse;
import com.drateno.sdk.yoping.manager.UserManager;
import com.drateno.sdk.yoping.profile.BasePage;
import com.drateno.sdk.yoping.profile.LoginPage;

/**
 * Wraps a request listener of a request that needs the login token. When the server rejects the
 * token (150101, 150104) the user is dropped, onAuthFailed runs and the login page opens over the
 * page; any other result goes to the wrapped listener.
 */
public class YpAuthCheckListener implements Yodo1RequestListener {
    private BasePage page;
    private Yodo1RequestListener listener;

    public YpAuthCheckListener(BasePage page, Yodo1RequestListener listener) {
        this.page = page;
        this.listener = listener;
    }

    @Override
    public void onYodo1RequestComplete(Yodo1SDKResponse responseObject) {
        int errorCode = responseObject.getErrorCode();
        // Only a failed response is checked for the two codes, so a success never logs the user
        // out.
        if (!responseObject.isSuccess() && (errorCode == 150101 || errorCode == 150104)) {
            // The user is cleared before onAuthFailed runs, so an override already sees no
            // logged-in user.
            UserManager.getInstance().setUser(null);
            onAuthFailed();
            page.openPage(new LoginPage(true));
        } else {
            // On a rejected token this line is never reached, so the wrapped listener's own error
            // handling does not run.
            listener.onYodo1RequestComplete(responseObject);
        }
    }

    /**
     * Runs when the token was rejected, before the login page opens.
     */
    public void onAuthFailed() {
    }
}
