package com.drateno.sdk.yoping.manager;

import com.drateno.sdk.YoSDKManage;
import com.drateno.sdk.yoping.data.struct.UserInfo;
import com.drateno.util.PrefsCache;

/**
 * SNS state of the logged-in user: whether he is logged in, and the SNS type published
 * screenshots are shared to.
 */
public class SnsManager {
    private static final String RMS_TYPE = "rms_community_datacache_type";
    private static final String RMS_NAME_SNS_TYPE = "rms_community_datacache_name_sns_type";

    private static SnsManager instance;

    public static SnsManager getInstance() {
        if (instance == null) {
            instance = new SnsManager();
        }
        return instance;
    }

    private SnsManager() {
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

    /**
     * Sharing is on; there is no setting to turn it off yet.
     */
    public boolean isShareEnabled() {
        return true;
    }
}
