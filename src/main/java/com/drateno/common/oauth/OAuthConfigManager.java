/*
 * Keeps the configs map behind the instance lock. The map is filled from preferences when the
 * singleton is first made and replaced whole by each successful refresh. refresh posts the app
 * key; on a success whose body has a configs object, it swaps in the new map, stores the JSON text
 * and calls Yodo1SdkConfigObservable.configChanged, all on the main thread where the listener
 * runs. A failed answer, or one without configs, leaves the old map in place.
 */
package com.drateno.common.oauth;

import android.content.Context;

import com.drateno.common.analytics.Yodo1SdkConfigObservable;
import com.drateno.common.netlog.NetRequestBase;
import com.drateno.network.http.HttpRequest;
import com.drateno.sdk.SdkConfig;
import com.drateno.sdk.YoSDKManage;
import com.drateno.sdk.Yodo1RequestListener;
import com.drateno.sdk.Yodo1SDKResponse;
import com.drateno.util.PrefsCache;
import com.drateno.util.Yodo1Logger;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The third-party SDK configs by name ("tencent_qzone", "data_analytic", ...). refresh() asks the
 * SDK server for them; its answer's "configs" object, e.g.
 * {"error_code":0,"configs":{"tencent_qzone":{"client_id":"1",...}}}, replaces the configs and
 * is stored, so the last configs are known from the start of the next run, and the SDK config's
 * observers are told (Yodo1SdkConfigObservable).
 */
public class OAuthConfigManager extends NetRequestBase {

    private static final String RMS_TYPE = "rms_sdk_type_oauth_config";
    private static final String RMS_NAME_CONFIGS = "rms_sdk_name_oauth_configs";

    private static OAuthConfigManager instance;

    /**
     * Never changed in place: setConfigs swaps in a newly built map, so readers holding the lock
     * see either the whole old set or the whole new one.
     */
    private HashMap<String, OAuthConfig> configs = new HashMap<String, OAuthConfig>();

    /**
     * synchronized so that concurrent first calls make and load only one instance; loadStored
     * finishes before the instance is returned.
     */
    public static synchronized OAuthConfigManager getInstance() {
        if (instance == null) {
            instance = new OAuthConfigManager();
            instance.loadStored();
        }
        return instance;
    }

    private OAuthConfigManager() {
    }

    /**
     * Null when no config has that name.
     */
    public synchronized OAuthConfig getConfig(String name) {
        return configs.get(name);
    }

    /**
     * The names of the configured third-party SDKs.
     */
    public static JSONArray getThirdPartySdks() {
        JSONArray arr = new JSONArray();
        OAuthConfigManager mgr = getInstance();
        // Reads the field under the same lock setConfigs uses to write it; the getInstance call
        // above may load the stored configs on its first use.
        synchronized (mgr) {
            for (String name : mgr.configs.keySet()) {
                arr.put(name);
            }
        }
        return arr;
    }

    public void refresh() {
        HashMap<String, String> postParams = new HashMap<String, String>();
        // The body carries only the app key.
        postParams.put("app_key", YoSDKManage.getInstance().getAppKey());

        HttpRequest req = new HttpRequest(SdkConfig.getBaseUrl() + "oauth/config");
        req.setPostParams(postParams);
        req.setup(9101, null, new Yodo1RequestListener() {
            @Override
            public void onYodo1RequestComplete(Yodo1SDKResponse response) {
                // A successful answer without a configs object changes nothing and logs nothing.
                if (response.isSuccess() && response.getResponse() != null) {
                    JSONObject configsJson = response.getResponse().optJSONObject("configs");
                    if (configsJson != null) {
                        // The map is replaced before the text is stored and the observers are
                        // told, so observers that read configs below see the new set.
                        setConfigs(configsJson);
                        YoSDKManage manage = YoSDKManage.getInstance();
                        // Without a YoSDKManage, the new configs are still used for this run but
                        // are not stored for the next.
                        if (manage != null) {
                            PrefsCache.putString(manage.getContext(), RMS_TYPE, RMS_NAME_CONFIGS,
                                    configsJson.toString());
                        }
                        Yodo1SdkConfigObservable.configChanged();
                    }
                } else {
                    Yodo1Logger.warn("OAuthConfigManager", "refresh failed, errorCode = " + response.getErrorCode());
                }
            }
        });
        // false sends the params as a POST body.
        sendRequest(req, false);
    }

    /**
     * Called only from getInstance. With no manager or no stored text the map stays empty;
     * unreadable text is logged and ignored.
     */
    private void loadStored() {
        YoSDKManage manage = YoSDKManage.getInstance();
        if (manage == null) {
            return;
        }
        Context context = manage.getContext();
        String stored = PrefsCache.getString(context, RMS_TYPE, RMS_NAME_CONFIGS);
        if (stored != null) {
            try {
                setConfigs(new JSONObject(stored));
            } catch (JSONException e) {
                Yodo1Logger.error("OAuthConfigManager", "stored configs unreadable", e);
            }
        }
    }

    private synchronized void setConfigs(JSONObject configsJson) {
        // Entries whose value is not a JSON object are dropped; for example,
        // {"a":{"app_key":"k"},"b":1} yields only "a".
        HashMap<String, OAuthConfig> map = new HashMap<String, OAuthConfig>();
        Iterator<String> keys = configsJson.keys();
        while (keys.hasNext()) {
            String name = keys.next();
            JSONObject obj = configsJson.optJSONObject(name);
            if (obj != null) {
                map.put(name, OAuthConfig.fromJson(obj));
            }
        }
        // Because the map is replaced rather than merged, names missing from the new answer
        // disappear.
        configs = map;
    }
}
