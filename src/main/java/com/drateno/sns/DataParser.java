/*
 * Lets an SNS adapter hand an already parsed result back through the request pipeline: the adapter
 * sets a user or an account, and getProcessedData returns it without reading the response.
 */
package com.drateno.sns;

import com.drateno.sdk.ResponseProcessor;
import com.drateno.sdk.Yodo1SDKResponse;

/**
 * The parse result of an SNS response: the user or the account the adapter set on it. Without
 * either, the caller reads the raw response and nothing is parsed.
 */
public class DataParser implements ResponseProcessor {
    private KRSNSUser user;
    private SNSAccount account;

    public void setUser(KRSNSUser user) {
        this.user = user;
    }

    public void setAccount(SNSAccount account) {
        this.account = account;
    }

    @Override
    public Object getProcessedData(Yodo1SDKResponse response) {
        // A set user takes priority over an account. With neither set, the result is null.
        if (user != null) {
            return user;
        }
        return account;
    }
}
