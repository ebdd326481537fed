/*
 * Gives tests a started community SDK on a plain Activity, plus the handles needed to drive it.
 * addButton and button need the Activity that start returned, because the button is looked up in
 * that Activity's decor view and is null until the SDK attaches it. reset undoes the static state
 * start leaves behind. Its SDK-bound steps run only when an instance exists, so it also works
 * after a test that never started the SDK.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;
import static testsupport.Wait.waitFor;

import android.app.Activity;
import android.graphics.Point;
import android.os.Looper;
import android.view.View;

import com.drateno.kryptanium.Kryptanium;
import com.drateno.kryptanium.KryptaniumFeatureManager;
import com.drateno.kryptanium.TimeoutConfig;
import com.drateno.sdk.YoSDKManage;
import com.drateno.sdk.yoping.Yodo1Community;
import com.share.android.resource.ResourceHelper;

import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.Robolectric;

/**
 * The community SDK as the game drives it. start(server) launches an Activity and runs
 * Kryptanium.startWithAppKey(activity, "key", "secret"), returning once the SDK's init requests
 * were answered; addButton(activity) adds the open button and returns it once it shows; poll()
 * lets one polling interval (TimeoutConfig.timeoutMillis) pass on the main looper. reset() (call it
 * in @After) pauses and removes the SDK and puts back the static state the SDK keeps between tests
 * of the same sandbox (region, sandbox, disabled features, window listener).
 */
public class Community {

    public static Activity start(ServerRule server) {
        // A bare Activity is taken through create to resume, and the SDK is started on it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Kryptanium.startWithAppKey(activity, "key", "secret");
        // One log upload plus the OAuth config request count as init done. Unlike
        // ServerRule.startSdk, it does not wait for a report.
        waitFor("SDK init requests", () -> server.get().logs().size() == 1
                && server.get().requests().toString().contains("/1/oauth/config"));
        return activity;
    }

    public static View button(Activity activity) {
        // The id is resolved by name at run time through ResourceHelper. The result is null until
        // the button is attached.
        return activity.getWindow().getDecorView().findViewById(
                ResourceHelper.getViewId(activity, "drateno_yoping_handle_open"));
    }

    public static View addButton(Activity activity) {
        Kryptanium.addKryptaniumButton(new Point(10, 10));
        // The button appears later than the call, so the helper waits before returning it.
        waitFor("open button", () -> button(activity) != null);
        return button(activity);
    }

    public static void poll() {
        // Advances the main looper's clock by one polling interval, running whatever the SDK
        // scheduled within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TimeoutConfig.timeoutMillis));
    }

    public static void reset() throws Exception {
        // Pauses the SDK, removes the button, runs that removal on the main looper, then drops the
        // window listener.
        if (YoSDKManage.getInstance() != null) {
            Kryptanium.onPause(YoSDKManage.getInstance().getContext());
            Kryptanium.removeKryptaniumButton();
            shadowOf(Looper.getMainLooper()).idle();
            Yodo1Community.getInstance().setCommunityListener(null);
        }
        Kryptanium.setSandbox(false);
        com.drateno.kryptanium.ApiConfig.setRegion(0);
        com.drateno.sdk.SdkConfig.setRegion(0);
        // The private static mask is zeroed by reflection, so no feature stays disabled from an
        // earlier test.
        Field disabled = KryptaniumFeatureManager.class.getDeclaredField("sDisabledFeatures");
        disabled.setAccessible(true);
        disabled.setLong(null, 0L);
    }
}
