/*
 * Receives the result of AccessTokenTask's exchange of a code for a token.
 */
package com.drateno.sns.qihoo360;

public interface AccessTokenCallback {
    /**
     * accessTokenInfo is null when the exchange failed.
     */
    void onAccessTokenResult(AccessTokenInfo accessTokenInfo);
}
