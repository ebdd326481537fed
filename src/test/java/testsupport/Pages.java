/*
 * Hosts community pages directly in the Activity BasePage reports as current, then reads and
 * drives their views by resource name. host replaces the whole content view with a fresh
 * container, so only the last hosted page shows. view, type and string resolve ids through
 * ResourceHelper at run time. toastAfter counts the toasts before the click, so an older toast is
 * never taken for the new one.
 */
package testsupport;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.drateno.sdk.yoping.profile.BasePage;
import com.share.android.resource.ResourceHelper;

import org.robolectric.shadows.ShadowToast;

/**
 * Community pages under test, in the SDK's activity (ServerRule.startSdk): host(page) shows a page
 * as a tab shows its content (in a container filling the activity), view(root, name) finds a view
 * by its resource name, string(name, args) formats a string resource, and toastAfter(view) clicks
 * the view and returns the text of the toast that follows (at once or after a request).
 */
public class Pages {

    public static <T extends BasePage> T host(T page) {
        Activity activity = BasePage.getCurrentActivity();
        FrameLayout container = new FrameLayout(activity);
        // Setting a new content view drops any page hosted earlier.
        activity.setContentView(container);
        container.addView(page.getRootView());
        page.show();
        return page;
    }

    @SuppressWarnings("unchecked")
    public static <V extends View> V view(View root, String name) {
        // The cast is unchecked, so a wrong expected type fails at the caller's assignment, not
        // here.
        return (V) root.findViewById(ResourceHelper.getViewId(root.getContext(), name));
    }

    public static void type(View root, String name, String text) {
        ((TextView) view(root, name)).setText(text);
    }

    public static String string(String name, Object... args) {
        Activity activity = BasePage.getCurrentActivity();
        // The resource text is a format string: "%1$d items" with the argument 3 gives "3 items".
        return String.format(activity.getString(ResourceHelper.getStringId(activity, name)), args);
    }

    public static String toastAfter(View view) {
        // Counts the toasts shown so far. Waiting for the count to rise catches a toast that
        // appears at once or after a server reply.
        final int shown = ShadowToast.shownToastCount();
        view.performClick();
        Wait.waitFor("a toast", () -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }
}
