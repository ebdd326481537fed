package com.drateno.common.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Wait.waitFor;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.drateno.common.oauth.OAuthConfigManager;
import com.drateno.kryptanium.Kryptanium;
import com.drateno.sdk.YoSDKManage;
import com.drateno.sdk.Yodo1SDKStatusListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import testsupport.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class Yodo1AnalyticsTest {

    @Rule
    public ServerRule server = new ServerRule();

    private final List<Object> told = new ArrayList<Object>();
    /**
     * Keeps only the first argument of each status callback. The first test waits on this list to
     * know that the SDK has answered.
     */
    private final Yodo1SDKStatusListener listener = (o, data) -> told.add(o);

    /** The facade and its adapters are static: each test starts from a new instance and adapters. */
    @Before
    @After
    public void reset() {
        // The instance field is private, so it is read by reflection and destroyed before the
        // static fields are cleared.
        Yodo1Analytics analytics = ReflectionHelpers.getStaticField(Yodo1Analytics.class, "instance");
        if (analytics != null) {
            analytics.destroy();
        }
        // Puts the facade back on the single native adapter; addAdapter in a test switches it to
        // ADAPTER_AGG, as the fourth test checks.
        Yodo1Analytics.adapterType = Yodo1Analytics.ADAPTER_DRATENO;
        ReflectionHelpers.setStaticField(Yodo1Analytics.class, "debugOn", false);
        ReflectionHelpers.setStaticField(Yodo1AnalyticsAdapterAgg.class, "instance", null);
        ReflectionHelpers.setStaticField(Yodo1AnalyticsAdapterUmeng.class, "instance", null);
        ReflectionHelpers.setStaticField(Yodo1AnalyticsAdapterDrateno.class, "instance", null);
        ReflectionHelpers.setStaticField(OAuthConfigManager.class, "instance", null);
        // Drains calls left by a previous test so that assertions see only this test's calls.
        MobclickAgent.takeCalls();
    }

    /**
     * Collects across polls because each takeCalls drains the record. It waits for at least count
     * calls, so more may be returned.
     */
    private static List<String> umengCalls(int count) {
        List<String> calls = new ArrayList<String>();
        waitFor(count + " Umeng calls", () -> {
            calls.addAll(MobclickAgent.takeCalls());
            return calls.size() >= count;
        });
        return calls;
    }

    @Test
    public void startWithAppKeyStartsASessionAndPassesEventsInOrderToEachAdapter() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Kryptanium.startWithAppKey(activity, "key", "secret");
        Yodo1Analytics.addYodo1StatusListener(listener);
        Yodo1Analytics.addAdapter(Yodo1Analytics.ADAPTER_UMENG, "um");
        // Waits for the first status callback before driving sessions and events.
        waitFor("the SDK config", () -> !told.isEmpty());

        Yodo1Analytics.setDebugMode(true);
        assertTrue(Yodo1Analytics.isDebugOn());
        Kryptanium.onResume(activity);
        assertTrue(Yodo1Analytics.hasStartedSession());
        Map<String, String> tags = new LinkedHashMap<String, String>();
        tags.put("level", "3");
        Yodo1Analytics.logEvent(activity, "a");
        Yodo1Analytics.beginEvent(activity, "b", "x");
        Yodo1Analytics.logMultiTagsEvent(activity, "c", tags);
        Yodo1Analytics.endEvent(activity, "b", "x");
        // The native adapter comes first in the aggregate: had a call to it failed, Umeng would
        // not have heard of that event.
        assertEquals(Arrays.asList("setDebugMode true", "onResume", "onEvent a",
                "onEventBegin b x", "onEvent c {level=3}", "onEventEnd b x"), umengCalls(6));
        Kryptanium.onPause(activity);
        // Asserted without waiting, so the pause must have reached MobclickAgent by the time
        // onPause returns.
        assertEquals(Arrays.asList("onPause"), MobclickAgent.takeCalls());

        // Each adapter type reports its own key: the native one gets the key from startWithAppKey,
        // the other gets it from addAdapter.
        assertEquals("key", Yodo1Analytics.getAppKeyByAdapterType(Yodo1Analytics.ADAPTER_DRATENO));
        assertEquals("um", Yodo1Analytics.getAppKeyByAdapterType(Yodo1Analytics.ADAPTER_UMENG));
    }

    @Test
    public void sessionsWaitForTheSdkAndDisableLaunchStopsOnlyItsOwnType() {
        // No SDK yet.
        if (YoSDKManage.getInstance() != null) {
            // With any earlier SDK destroyed, the session start below finds no SDK.
            YoSDKManage.getInstance().destroy();
        }
        Activity early = Robolectric.buildActivity(Activity.class).setup().get();
        Yodo1Analytics.addAdapter(Yodo1Analytics.ADAPTER_UMENG, "um");
        Yodo1Analytics.onStartSession(early);
        // Without an SDK, onStartSession neither marks a session nor calls the adapter.
        assertFalse(Yodo1Analytics.hasStartedSession());
        assertEquals(Collections.emptyList(), MobclickAgent.takeCalls());

        // The SDK runs: sessions start, with no analytics key.
        Activity activity = server.startSdk();
        // Disabling the native type leaves the other adapter's session start in place, so its
        // onResume is the only call.
        Yodo1Analytics.disableLaunch(Yodo1Analytics.ADAPTER_DRATENO);
        Yodo1Analytics.onStartSession(activity);
        assertTrue(Yodo1Analytics.hasStartedSession());
        assertEquals(Arrays.asList("onResume"), MobclickAgent.takeCalls());

        // Once that type is disabled too, a new start produces no call, while onEndSession still
        // reaches MobclickAgent as onPause.
        Yodo1Analytics.disableLaunch(Yodo1Analytics.ADAPTER_UMENG);
        Yodo1Analytics.onStartSession(activity);
        Yodo1Analytics.onEndSession(activity);
        assertEquals(Arrays.asList("onPause"), MobclickAgent.takeCalls());
    }

    @Test
    public void sessionsCarryTheConfigsKeyAndARebuiltInstanceKeepsItsAdaptersThroughABurst() {
        server.get().oauthConfigs.put("data_analytic", Collections.singletonMap("app_key", "ana"));
        Activity activity = server.startSdk();
        waitFor("the analytics config", () -> OAuthConfigManager.getInstance().getConfig("data_analytic") != null);
        Yodo1Analytics.addAdapter(Yodo1Analytics.ADAPTER_UMENG, "um");
        Yodo1Analytics.onStartSession(activity);
        assertEquals(Arrays.asList("onResume ana drateno"), MobclickAgent.takeCalls());

        // Destroying the instance, as reset does, ends the session, so the next call must go
        // through a rebuilt facade.
        ReflectionHelpers.<Yodo1Analytics>getStaticField(Yodo1Analytics.class, "instance").destroy();
        assertFalse(Yodo1Analytics.hasStartedSession());
        // 150 events while the worker waits for the facade: each reaches Umeng, in order.
        synchronized (Yodo1Analytics.class) {
            for (int i = 0; i < 150; i++) {
                Yodo1Analytics.logEvent(activity, "e" + i);
            }
        }
        List<String> calls = umengCalls(150);
        // Only the ends are compared; umengCalls has already waited for all 150.
        assertEquals(Arrays.asList("onEvent e0", "onEvent e149"), Arrays.asList(calls.get(0), calls.get(149)));
    }

    @Test
    public void theAggregateAdapterReplacesTheSingleOneAndMultiTagEventsFallBackOrDrop() {
        Activity activity = server.startSdk();
        // startWithAppKey alone leaves the single native adapter, which holds this key.
        Yodo1Analytics.startWithAppKey(activity, "single", Yodo1Analytics.REPORT_POLICY_DAILY);
        assertEquals("single", Yodo1Analytics.getAppKeyByAdapterType(Yodo1Analytics.ADAPTER_DRATENO));

        Yodo1Analytics.addAdapter(Yodo1Analytics.ADAPTER_UMENG, "um");
        // Adding a second adapter switches to the aggregate type. The native key is then reported
        // as null.
        assertEquals(Yodo1Analytics.ADAPTER_AGG, Yodo1Analytics.getAdapterType());
        assertEquals("um", Yodo1Analytics.getAppKeyByAdapterType(Yodo1Analytics.ADAPTER_UMENG));
        assertNull(Yodo1Analytics.getAppKeyByAdapterType(Yodo1Analytics.ADAPTER_DRATENO));

        // A tagged event with a null name is dropped, and an event with an empty tag map falls
        // back to a plain onEvent.
        Yodo1Analytics.logMultiTagsEvent(activity, null, Collections.singletonMap("k", "v"));
        Yodo1Analytics.logMultiTagsEvent(activity, "plain", new HashMap<String, String>());
        Yodo1Analytics.logEvent(activity, "last");
        // Any call for the null-named event would come before these two and break the list.
        assertEquals(Arrays.asList("onEvent plain", "onEvent last"), umengCalls(2));
    }

    @Test
    public void platformFactsAndAnalyticsDataFiles() throws Exception {
        Activity activity = server.startSdk();
        // ANDROID_ID backs getDeviceId, and the telephony device id set through the Robolectric
        // shadow backs getMobileDeviceId.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "android-1");
        shadowOf(activity.getSystemService(TelephonyManager.class)).setDeviceId("imei-1");
        assertEquals("android-1", Yodo1AnalyticsPlatform.getDeviceId());
        assertEquals("imei-1", Yodo1AnalyticsPlatform.getMobileDeviceId());
        assertEquals(activity.getPackageName(), Yodo1AnalyticsPlatform.getPackageName());
        assertEquals("1.0.0", Yodo1AnalyticsPlatform.getAppVersion());
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, true);
        // getAccess reports this type name, so it is set by reflection on the fake network.
        ReflectionHelpers.setField(network, "mTypeName", "WIFI");
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(network);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("0a:1b:2c:3d:4e:5f");
        shadowOf(activity.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        assertEquals("WIFI 0a:1b:2c:3d:4e:5f", Yodo1AnalyticsPlatform.getAccess() + " " + Yodo1AnalyticsPlatform.getMac());
        // Once the network is marked unavailable, getAccess returns null.
        shadowOf(network).setAvailableStatus(false);
        assertNull(Yodo1AnalyticsPlatform.getAccess());
        List<String> asked = Arrays.asList(activity.getPackageManager().getPackageInfo(activity.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        assertTrue(asked.toString(), asked.containsAll(Arrays.asList(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE)));

        // With debug off, log writes nothing. Only the message after setDebugMode(true) appears
        // under the class's tag.
        Yodo1AnalyticsPlatform.log("quiet");
        Yodo1Analytics.setDebugMode(true);
        Yodo1AnalyticsPlatform.log("loud");
        assertEquals(1, ShadowLog.getLogsForTag("Yodo1AnalyticsPlatform").size());
        assertEquals("loud", ShadowLog.getLogsForTag("Yodo1AnalyticsPlatform").get(0).msg);

        assertTrue(Yodo1AnalyticsPlatform.saveAnalyticsData("events.dat", "first"));
        // The second save replaces the first content rather than appending to it, since the load
        // returns only "second".
        assertTrue(Yodo1AnalyticsPlatform.saveAnalyticsData("events.dat", "second"));
        // Data files are kept under drateno/analytics in the app's internal files folder.
        assertTrue(new File(activity.getFilesDir(), "drateno/analytics/events.dat").exists());
        assertEquals("second", Yodo1AnalyticsPlatform.loadAnalyticsData("events.dat"));
        assertTrue(Yodo1AnalyticsPlatform.removeAnalyticsData("events.dat"));
        assertNull(Yodo1AnalyticsPlatform.loadAnalyticsData("events.dat"));
        // Removing a file that is already gone still returns true.
        assertTrue(Yodo1AnalyticsPlatform.removeAnalyticsData("events.dat"));
    }
}
