/*
 * Gives each test its own server for the length of that test, plus an SDK start that blocks on
 * that server's recorded requests.
 */
package testsupport;

import android.app.Activity;

import com.drateno.sdk.Yodo1SDK;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

import stubserver.StandInServer;

/**
 * Runs the server stand-in around each test: {@code @Rule public ServerRule server = new ServerRule();}
 * starts a fresh StandInServer on 127.0.0.1 before the test (the JVM's HTTP proxy points at it, so
 * the app's URLs stay as written) and stops it after. get() is the server, to put state in and read
 * it (get().config().enabled = false, addUser, addInform, user(email), screenshots(), logs(), ...).
 * startSdk() creates an Activity and runs Yodo1SDK.init(activity, "key", "secret") as the game
 * does, and returns once the SDK's init requests (OAuth configs, report, log upload) were answered.
 */
public class ServerRule extends ExternalResource {

    /**
     * Null until before() runs, and replaced on every test.
     */
    private StandInServer server;

    @Override
    protected void before() throws Throwable {
        server = StandInServer.start();
    }

    @Override
    protected void after() {
        try {
            // after() declares no checked exception, so a failure to stop is rethrown unchecked
            // and fails the test.
            server.stop();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public StandInServer get() {
        return server;
    }

    public Activity startSdk() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Yodo1SDK.init(activity, "key", "secret");
        // Waits for three conditions on the rule's own server: one log upload, one report and an
        // OAuth config request.
        Wait.waitFor("SDK init requests", () -> server.logs().size() == 1 && server.reports().size() == 1
                && server.requests().toString().contains("/1/oauth/config"));
        return activity;
    }
}
