package com.drateno.common.manage;

import static org.junit.Assert.assertEquals;
import static testsupport.Wait.waitFor;

import android.app.Activity;
import android.provider.Settings;

import com.drateno.common.oauth.OAuthConfigManager;
import com.drateno.kryptanium.Kryptanium;
import com.drateno.sdk.YoSDKManage;
import com.drateno.sdk.Yodo1SDK;
import com.drateno.util.PrefsCache;

import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StandInServer;
import testsupport.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class SdkInitReportsTest {

    @Rule
    public ServerRule server = new ServerRule();

    private Activity startActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A fixed ANDROID_ID lets the assertions match the device_id fields.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "android-1");
        return activity;
    }

    private void waitForInitRequests() {
        StandInServer s = server.get();
        // Both counts must equal exactly one, so a duplicate request that arrives before the check
        // keeps the wait from succeeding.
        waitFor("init report and log", () -> s.reports().size() == 1 && s.logs().size() == 1);
    }

    @Test
    public void startWithAppKeySendsTheInitReportTheLogAndLoadsTheThirdPartyConfigs() throws Exception {
        StandInServer s = server.get();
        s.oauthConfigs.put("data_analytic", Collections.singletonMap("app_key", "um-key"));
        // Clears any cached config manager so the configs are fetched afresh in this test.
        ReflectionHelpers.setStaticField(OAuthConfigManager.class, "instance", null);
        Activity activity = startActivity();
        Kryptanium.startWithAppKey(activity, "key", "secret");
        waitForInitRequests();

        Map<String, String> report = s.reports().get(0);
        // The four fields are joined into one string so that a failure shows all of them in a
        // single message.
        assertEquals("key android-1 14 analytics", report.get("app_key") + " " + report.get("device_id") + " "
                + report.get("type") + " " + report.get("content"));

        // The log body is JSON: a header with the app's credentials and identity, and a content
        // block naming the init event with app and SDK details.
        JSONObject log = new JSONObject(s.logs().get(0));
        JSONObject header = log.getJSONObject("header");
        assertEquals("key", header.getString("drateno_app_key"));
        assertEquals("secret", header.getString("drateno_app_secret"));
        assertEquals(activity.getPackageName(), header.getString("package_name"));
        assertEquals("android-1", header.getString("device_id"));
        JSONObject content = log.getJSONObject("content");
        assertEquals("init", content.getString("log"));
        assertEquals("1.0.0", content.getJSONObject("app_info").getJSONObject("app_version").getString("value"));
        assertEquals("key", content.getJSONObject("sdk_info").getJSONObject("drateno_app_key").getString("value"));

        // The configs are loaded apart from the two init requests, so they are polled for
        // separately.
        waitFor("the OAuth configs", () -> OAuthConfigManager.getInstance().getConfig("data_analytic") != null);
        assertEquals("um-key", OAuthConfigManager.getInstance().getConfig("data_analytic").getAppKey());
        // getThirdPartySdks lists the names of the configs that were loaded, here only
        // data_analytic.
        assertEquals("[\"data_analytic\"]", OAuthConfigManager.getThirdPartySdks().toString());
    }

    @Test
    public void aStoredConfigWinsOverTheGivenKeys() throws Exception {
        Activity activity = startActivity();
        // Keys stored under YoConfigManage's names before init are used instead of the arguments.
        // The SDK manager, the report and the log header all carry the stored key.
        PrefsCache.putString(activity, YoConfigManage.RMS_TYPE, YoConfigManage.RMS_NAME_APP_KEY, "stored-key");
        PrefsCache.putString(activity, YoConfigManage.RMS_TYPE, YoConfigManage.RMS_NAME_APP_SECRET, "stored-secret");
        Yodo1SDK.init(activity, "key", "secret");
        waitForInitRequests();

        assertEquals("stored-key", YoSDKManage.getInstance().getAppKey());
        assertEquals("stored-key", server.get().reports().get(0).get("app_key"));
        JSONObject header = new JSONObject(server.get().logs().get(0)).getJSONObject("header");
        assertEquals("stored-key stored-secret",
                header.getString("drateno_app_key") + " " + header.getString("drateno_app_secret"));
    }
}
