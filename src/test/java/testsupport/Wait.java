/*
 * Tests block on asynchronous SDK calls with these two helpers: call hands the request a listener
 * that fills a one-slot holder. waitFor then keeps running the main looper's queued tasks on the
 * test thread, where that listener is called, until the holder is filled or the deadline passes.
 */
package testsupport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.drateno.sdk.Yodo1RequestListener;
import com.drateno.sdk.Yodo1SDKResponse;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Waiting for work on background threads under Robolectric's paused main looper.
 * waitFor(what, condition) idles the main looper (running what background threads posted to it)
 * until condition holds, failing after 10 s. call(request) runs a request with a listener, e.g.
 * {@code call(l -> CommunityApi.getInstance().readSdkConfig("key", "1.0", l))}, and returns the
 * response the listener got on the main thread.
 */
public class Wait {

    public static void waitFor(String what, BooleanSupplier condition) {
        // The deadline is taken once, at the start, so a condition that already holds returns
        // after one idle and no sleep.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is tested only after a failed check, so the condition gets one last
            // look once it has passed; fail throws AssertionError, which ends the loop.
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                // The short pause gives background threads time to post work before the next idle.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static Yodo1SDKResponse call(Consumer<Yodo1RequestListener> request) {
        // A one-element array is used because the lambda can only capture effectively final
        // locals. Null means no answer yet, so a listener handed a null response keeps call
        // waiting until the timeout.
        final Yodo1SDKResponse[] res = new Yodo1SDKResponse[1];
        request.accept(response -> res[0] = response);
        waitFor("response", () -> res[0] != null);
        return res[0];
    }
}
