/*
 * Tracks SNS state for the community. Login is judged from UserManager's current user, and the
 * chosen SNS type is kept in PrefsCache under a fixed store and key. Adapters are created lazily
 * for each SNS type string and cached in a map. getAdapter is synchronized, so two threads asking
 * for the same type at the same moment share one cached adapter. getInstance creates the single
 * instance lazily.
 */
package com.drateno.sdk.yoping.manager;

import com.drateno.sdk.YoSDKManage;
import com.drateno.sdk.yoping.data.struct.UserInfo;
import com.drateno.sns.SNSAdapter;
import com.drateno.sns.baidu.BaiduSNSAdapter;
import com.drateno.sns.qihoo360.Qihoo360SNSAdapter;
import com.drateno.sns.standin.StandInSNSAdapter;
import com.drateno.util.PrefsCache;

import java.util.HashMap;

/**
 * SNS state of the logged-in user: whether he is logged in, and the SNS type published
 * screenshots are shared to. It keeps the SNS adapters, one per SNS type.
 */
public class SnsManager {
    /**
     * The store name is the same one UserManager uses for the saved user; only the key differs.
     */
    private static final String RMS_TYPE = "rms_community_datacache_type";
    private static final String RMS_NAME_SNS_TYPE = "rms_community_datacache_name_sns_type";

    private static SnsManager instance;

    public static SnsManager getInstance() {
        if (instance == null) {
            instance = new SnsManager();
        }
        return instance;
    }

    private final HashMap<String, SNSAdapter> adapters = new HashMap<String, SNSAdapter>();

    private SnsManager() {
    }

    /**
     * The adapter of snsType, made on first use and kept: "baidu" and "qihoo360" have their own;
     * sina_weibo, tencent_weibo, tencent_qzone, facebook and twitter are served by the stand-in
     * adapter. Null for any other type.
     */
    public synchronized SNSAdapter getAdapter(String snsType) {
        SNSAdapter adapter = adapters.get(snsType);
        if (adapter == null) {
            if ("baidu".equals(snsType)) {
                adapter = BaiduSNSAdapter.getInstance();
            } else if ("qihoo360".equals(snsType)) {
                adapter = Qihoo360SNSAdapter.getInstance();
            } else if ("sina_weibo".equals(snsType) || "tencent_weibo".equals(snsType)
                    || "tencent_qzone".equals(snsType) || "facebook".equals(snsType)
                    || "twitter".equals(snsType)) {
                adapter = new StandInSNSAdapter(snsType);
            } else {
                // An unknown type is not cached, so every later call checks the type again and
                // again returns null.
                return null;
            }
            // The baidu and qihoo360 entries hold those classes' getInstance results; every other
            // recognised type gets its own new adapter, built with the type string.
            adapters.put(snsType, adapter);
        }
        return adapter;
    }

    /**
     * Logged in means a user with a token.
     */
    public boolean isLoggedIn() {
        UserInfo user = UserManager.getInstance().getUser();
        return user != null && user.getToken() != null && user.getToken().length() > 0;
    }

    /**
     * The SNS type stored by the SNS login; null when none was stored.
     */
    public String getSnsType() {
        return PrefsCache.getString(YoSDKManage.getInstance().getContext(), RMS_TYPE, RMS_NAME_SNS_TYPE);
    }

    public void setSnsType(String snsType) {
        // Overwrites the value that getSnsType reads back from the same store and key, so the
        // choice outlives a restart.
        PrefsCache.putString(YoSDKManage.getInstance().getContext(), RMS_TYPE, RMS_NAME_SNS_TYPE, snsType);
    }

    /**
     * Sharing is on; there is no setting to turn it off yet.
     */
    public boolean isShareEnabled() {
        return true;
    }
}
