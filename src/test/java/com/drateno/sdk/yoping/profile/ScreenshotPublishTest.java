package com.drateno.sdk.yoping.profile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Pages.host;
import static testsupport.Pages.string;
import static testsupport.Pages.toastAfter;
import static testsupport.Pages.type;
import static testsupport.Pages.view;
import static testsupport.Wait.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drateno.kryptanium.Kryptanium;
import com.drateno.kryptanium.KryptaniumInternal;
import com.drateno.sdk.yoping.ErrorCodeMap;
import com.drateno.sdk.yoping.Yodo1Community;
import com.drateno.sdk.yoping.api.CommunityApi;
import com.drateno.sdk.yoping.data.struct.UserInfo;
import com.drateno.sdk.yoping.detail.SnsAuthHelper;
import com.drateno.sdk.yoping.manager.UserManager;
import com.drateno.sns.standin.StandInSNSAdapter;
import com.drateno.widget.YoMoveImage;
import com.melsator.lib.Yodo1Common;
import com.share.util.DateUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StandInServer;
import testsupport.Community;
import testsupport.GameLaunch;
import testsupport.ServerRule;
import testsupport.Tabs;
import testsupport.Wait;

/**
 * A screenshot taken from the Screenshots tab, the publish page, the image preview and the
 * share to a bound SNS account, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenshotPublishTest {

    @Rule
    public ServerRule server = new ServerRule();

    @After
    public void tearDown() throws Exception {
        // Rotation, screenshot directory and capture listener are static settings changed by
        // several tests; without this reset a later test would capture with a leftover rotation or
        // listener.
        Kryptanium.setScreenshotRotation(0);
        KryptaniumInternal.setScreenshotDir(null);
        Yodo1Community.getInstance().setCaptureScreenListener(null);
        Community.reset();
    }

    private StandInServer.User login() {
        StandInServer.User ann = server.get().addUser("ann@x.example", "secret1", "Ann");
        UserManager.getInstance().setUser((UserInfo) Wait.call(
                l -> CommunityApi.getInstance().loginWithEmail("1", "ann@x.example", "secret1", l)).getParseObj());
        return ann;
    }

    /**
     * Encodes a blank ARGB_8888 bitmap at quality 90; only its size and format matter to the
     * scaling and re-encoding rules tested below.
     */
    private static byte[] image(int width, int height, Bitmap.CompressFormat format) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(format, 90, out);
        return out.toByteArray();
    }

    /**
     * Writes into the current activity's cache directory and returns the path. Calling it again
     * with the same name overwrites the file, which lets one page read different contents from one
     * path.
     */
    private static String file(String name, byte[] data) throws Exception {
        File file = new File(BasePage.getCurrentActivity().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        return file.getPath();
    }

    /**
     * Decodes the whole image into {width, height}; bytes that do not decode give a null bitmap
     * and this throws.
     */
    private static int[] size(byte[] data) {
        Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
        return new int[] {bmp.getWidth(), bmp.getHeight()};
    }

    private static View publishButton(BasePage page) {
        return view(page.getRootView(), "drateno_yoping_titlebar_right");
    }

    /**
     * Counts every recorded request whose text contains the publish path, so a refused check or an
     * ignored tap can be shown to have sent nothing.
     */
    private static long publishRequests(StandInServer server) {
        return server.requests().stream().filter(r -> r.contains("/2/image/publish")).count();
    }

    @Test
    public void screenshotTakenFromTheScreenshotsTabIsPublishedWithItsComment() throws Exception {
        ViewGroup contents = Tabs.open(server, Yodo1Community.TAB_SCREENSHOTS);
        StandInServer.User ann = login();
        // -270 normalises to 90 under the modulo rule tested below, so the capture is turned a
        // quarter turn.
        Kryptanium.setScreenshotRotation(-270);

        // The tap collapses the window and only requests a capture; the capture and the publish
        // dialog wait for the engine's next update.
        view(contents, "drateno_yoping_image_button_add").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Yodo1Community.sExpanded);
        // The engine's next frame, on its GL thread.
        GameLaunch.onGlThread(Yodo1Common::KryptaniumUpdate);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog publishDialog = ShadowDialog.getLatestDialog();
        assertTrue(publishDialog.isShowing());
        View page = publishDialog.getWindow().getDecorView();

        // The preview opens full screen; a single tap on the image closes it.
        ImageView preview = view(page, "drateno_community_addimage_preview");
        assertNotNull(preview.getDrawable());
        preview.performClick();
        Dialog previewDialog = ShadowDialog.getLatestDialog();
        YoMoveImage full = view(previewDialog.getWindow().getDecorView(), "drateno_community_fullscreen_image");
        Bitmap shown = ((BitmapDrawable) full.getDrawable()).getBitmap();
        // Turned by 90 degrees: the screen's width is the image's height.
        View screen = BasePage.getCurrentActivity().getWindow().getDecorView();
        assertEquals(screen.getWidth() + "x" + screen.getHeight(), shown.getHeight() + "x" + shown.getWidth());
        // A down and an up 10 ms apart form a tap; idling past the double-tap timeout lets it be
        // confirmed as a single tap, which is what closes the preview.
        long now = SystemClock.uptimeMillis();
        full.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        full.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 10));
        assertFalse(previewDialog.isShowing());

        type(page, "drateno_community_addimage_comment", "My best throw");
        assertEquals(string("drateno_community_tip_publish_image_success"),
                toastAfter(view(page, "drateno_yoping_titlebar_right")));
        List<StandInServer.Topic> shots = server.get().screenshots();
        assertEquals("My best throw", shots.get(0).content);
        assertEquals(ann, shots.get(0).owner);
        // The stored image has the preview's turned size, so the rotation is applied to the
        // uploaded bytes and not only on screen.
        assertEquals(shown.getWidth() + "x" + shown.getHeight(), size(shots.get(0).image)[0] + "x" + size(shots.get(0).image)[1]);
        // The image count is 1 after the publish and still 1 when read again after release().
        assertEquals(1, UserManager.getInstance().getUser().getImageCount());
        UserManager.getInstance().release();
        assertEquals(1, UserManager.getInstance().getUser().getImageCount());
        assertFalse(publishDialog.isShowing());
    }

    @Test
    public void disabledScreenshotFeaturesHideTheScreenshotButtonAndTheAlbumTab() {
        // Both feature flags are OR-ed together and turned off before the window opens.
        Kryptanium.disableFeatures(Kryptanium.FEATURE_SCREENSHOT | Kryptanium.FEATURE_SCREENSHOTALBUMS);
        ViewGroup contents = Tabs.open(server, Yodo1Community.TAB_SCREENSHOTS);

        ViewGroup tabs = view(Yodo1Community.getInstance().getRootView(), "drateno_yoping_tabpage_indicator_parentview");
        // Only the Screenshots indicator is hidden; the Users indicator beside it stays visible,
        // and the add button is gone.
        assertEquals(View.GONE, tabs.getChildAt(Yodo1Community.TAB_SCREENSHOTS).getVisibility());
        assertEquals(View.VISIBLE, tabs.getChildAt(Yodo1Community.TAB_USERS).getVisibility());
        assertEquals(View.GONE, view(contents, "drateno_yoping_image_button_add").getVisibility());
    }

    @Test
    public void publishedScreenshotIsSharedToTheBoundSnsAccount() throws Exception {
        // The window's config gives the app's name and download URL.
        Activity activity = Community.start(server);
        Community.addButton(activity);
        final boolean[] loggedIn = new boolean[1];
        // The SNS login answers asynchronously, so its result is written into an array and polled.
        SnsAuthHelper.loginWithSns(null, activity, "tencent_qzone", (ok, code) -> loggedIn[0] = ok);
        waitFor("SNS login", () -> loggedIn[0]);
        // There is no email login here: the SNS login is the only sign-in before this publish.
        PublishScreenshotPage page = host(new PublishScreenshotPage(file("s.png", image(40, 30, Bitmap.CompressFormat.PNG))));

        String comment = "x".repeat(100);
        type(page.getRootView(), "drateno_community_addimage_comment", comment);
        // With an account bound, the toast after a publish is the share's success, and the page
        // still closes.
        assertEquals(string("share_snstype_qzone_success"), toastAfter(publishButton(page)));
        assertTrue(page.isDestroyed());
        // Over 80 characters with or without the download URL: cut to 77 and "...".
        String text = ("Olympus: " + comment).substring(0, 77) + "...";
        List<String> posts = StandInSNSAdapter.posts();
        // The adapter's last post must carry the same byte count as the screenshot the server
        // stored.
        assertEquals("tencent_qzone tencent_qzone-user: " + text + " ("
                + server.get().screenshots().get(0).image.length + " image bytes)", posts.get(posts.size() - 1));
    }

    @Test
    public void captureIsTurnedByTheNormalisedRotationAndAskedOfTheGamesListener() throws Exception {
        server.startSdk();
        // Rotation is reduced into [0, 360): -90 gives 270, 725 gives 725 - 720 = 5, and 360 gives
        // 0.
        Kryptanium.setScreenshotRotation(-90);
        assertEquals(270f, Yodo1Community.getScreenshotRotation(), 0f);
        Kryptanium.setScreenshotRotation(725);
        assertEquals(5f, Yodo1Community.getScreenshotRotation(), 0f);
        Kryptanium.setScreenshotRotation(360);
        assertEquals(0f, Yodo1Community.getScreenshotRotation(), 0f);

        // An engine that captures by itself reads and clears the request; update then takes none.
        Yodo1Community.getInstance().requestScreenshot();
        // The first query returns true and clears the request; the second returns false.
        assertTrue(KryptaniumInternal.queryScreenshotState());
        assertFalse(KryptaniumInternal.queryScreenshotState());
        Kryptanium.update();
        // Nothing was captured, so no publish dialog was ever shown.
        assertEquals(null, ShadowDialog.getLatestDialog());

        File dir = new File(BasePage.getCurrentActivity().getFilesDir(), "shots");
        // With a directory and a listener returning a 40x30 bitmap, captures come from the
        // listener and are saved as files.
        KryptaniumInternal.setScreenshotDir(dir.getPath());
        Yodo1Community.getInstance().setCaptureScreenListener(
                () -> Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        Kryptanium.setScreenshotRotation(90);
        Yodo1Community.getInstance().requestScreenshot();
        Kryptanium.update();
        // Two updates still leave one file: the request is taken once and the second update finds
        // none.
        Kryptanium.update();
        File[] shots = dir.listFiles();
        assertEquals(1, shots.length);
        // Decoding bounds only reads the saved size without the pixels; 40x30 turned by 90 degrees
        // is saved as 30x40.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(shots[0].getPath(), opts);
        assertEquals("30x40", opts.outWidth + "x" + opts.outHeight);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void screenshotBytesAreScaledReencodedOrSentAsTheyAre() throws Exception {
        server.startSdk();
        login();
        // A side of 1024: scaled to fit 1024x1024 and sent as JPEG.
        publish(file("big.png", image(1024, 2048, Bitmap.CompressFormat.PNG)), "big");
        byte[] big = server.get().screenshots().get(0).image;
        // PNG data starts with 0x89 and JPEG data with 0xFF, so this byte shows the PNG source was
        // re-encoded.
        assertEquals((byte) 0xFF, big[0]);
        assertArrayEquals(new int[] {512, 1024}, size(big));

        // Small with a rotation tag: turned upright at its own size and sent as JPEG.
        String rotated = file("rotated.jpg", image(300, 200, Bitmap.CompressFormat.JPEG));
        ExifInterface exif = new ExifInterface(rotated);
        // Tagging a 300x200 JPEG with a 90-degree turn makes the upload 200x300.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
        exif.saveAttributes();
        publish(rotated, "rotated");
        assertArrayEquals(new int[] {200, 300}, size(server.get().screenshots().get(0).image));

        // Small and upright: the file's own bytes.
        byte[] png = image(300, 200, Bitmap.CompressFormat.PNG);
        publish(file("small.png", png), "small");
        // Neither scaling nor rotation applies, so the file's bytes arrive unchanged.
        assertArrayEquals(png, server.get().screenshots().get(0).image);
        assertEquals(3, UserManager.getInstance().getUser().getImageCount());
    }

    /**
     * A successful publish shows the success tip and destroys the page; each call hosts a new
     * page.
     */
    private void publish(String path, String comment) {
        PublishScreenshotPage page = host(new PublishScreenshotPage(path));
        type(page.getRootView(), "drateno_community_addimage_comment", comment);
        assertEquals(string("drateno_community_tip_publish_image_success"), toastAfter(publishButton(page)));
        assertTrue(page.isDestroyed());
    }

    @Test
    public void aPublishDropsTheTopicListsTheTabsKept() throws Exception {
        Tabs.open(server, Yodo1Community.TAB_SCREENSHOTS);
        login();
        // Waiting for the cached list first means its absence afterwards can only come from the
        // publish dropping it.
        waitFor("the tab's list", () -> ContentCache.get(ContentCache.SCREENSHOTS) != null);
        publish(file("s.png", image(40, 30, Bitmap.CompressFormat.PNG)), "New");
        assertNull(ContentCache.get(ContentCache.SCREENSHOTS));
    }

    @Test
    public void commentIsCountedAndCheckedBeforeSending() throws Exception {
        server.startSdk();
        login();
        PublishScreenshotPage page = host(new PublishScreenshotPage(file("s.png", image(40, 30, Bitmap.CompressFormat.PNG))));
        TextView counter = view(page.getRootView(), "drateno_community_input_surplus_characters");
        // The counter starts at the 200-unit limit.
        assertEquals(string("drateno_community_input_surplus", 200), counter.getText().toString());
        type(page.getRootView(), "drateno_community_addimage_comment", "x".repeat(199));
        // Each ASCII letter uses one unit, so 199 leaves 1.
        assertEquals(string("drateno_community_input_surplus", 1), counter.getText().toString());
        // Other characters count twice.
        type(page.getRootView(), "drateno_community_addimage_comment", "图".repeat(101));
        // 101 such characters use 202 units, 2 over the limit, shown with the surpass text.
        assertEquals(string("drateno_community_input_surpass", "2"), counter.getText().toString());

        // Over the limit the tap is refused with the allowed range 1 to 200.
        assertEquals(string("drateno_community_input_image_content_illegal", 1, 200), toastAfter(publishButton(page)));
        type(page.getRootView(), "drateno_community_addimage_comment", "");
        assertEquals(string("drateno_community_input_image_content_empty"), toastAfter(publishButton(page)));
        // Spaces and a line break alone count as empty.
        type(page.getRootView(), "drateno_community_addimage_comment", "  \n ");
        assertEquals(string("drateno_community_input_image_content_empty"), toastAfter(publishButton(page)));
        assertEquals(0, publishRequests(server.get()));

        // 100 double-counted characters use exactly 200 units, so they are accepted and stored as
        // typed.
        type(page.getRootView(), "drateno_community_addimage_comment", "图".repeat(100));
        assertEquals(string("drateno_community_tip_publish_image_success"), toastAfter(publishButton(page)));
        assertEquals("图".repeat(100), server.get().screenshots().get(0).content);
    }

    @Test
    public void publishErrorsAreShownOneRequestAtATimeAndALogoutClosesThePage() throws Exception {
        server.startSdk();
        StandInServer.User ann = login();
        byte[] png = image(40, 30, Bitmap.CompressFormat.PNG);
        // The path is built before any file exists there, so the first publish has nothing to
        // read.
        String path = new File(BasePage.getCurrentActivity().getCacheDir(), "s.png").getPath();
        PublishScreenshotPage page = host(new PublishScreenshotPage(path));
        type(page.getRootView(), "drateno_community_addimage_comment", "Same");

        // No file to read: the failure shows, nothing is sent, and the button works again.
        assertEquals(string("drateno_community_tip_publish_image_faild"), toastAfter(publishButton(page)));
        assertEquals(0, publishRequests(server.get()));
        file("s.png", "not an image".getBytes());

        // A second tap while the first request runs sends nothing.
        publishButton(page).performClick();
        assertEquals(string("drateno_community_tip_image_format_error"), toastAfter(publishButton(page)));
        assertEquals(1, publishRequests(server.get()));

        file("s.png", png);
        // A blocked value of "0" gives the blacklist message without an end time.
        ann.blocked = "0";
        assertEquals(string("drateno_community_failed_with_blacklist"), toastAfter(publishButton(page)));
        // The blocked time is in seconds; the message shows it as a date, so the expected date is
        // the same number times 1000 milliseconds.
        ann.blocked = "1700000000";
        assertEquals(string("drateno_community_failed_with_blacklist_with_time", DateUtils.format(new Date(1700000000000L))),
                toastAfter(publishButton(page)));
        ann.blocked = null;
        server.get().bannedWords.add("Same");
        assertEquals(string("drateno_community_tip_image_content_not_allow"), toastAfter(publishButton(page)));
        server.get().bannedWords.clear();
        // A topic with this comment and image now exists, so the next publish counts as a repeat.
        server.get().addTopic(ann, "", "Same", png);
        assertEquals(string("error_send_repeat"), toastAfter(publishButton(page)));
        UserManager.getInstance().getUser().setToken("old");
        assertEquals(ErrorCodeMap.getErrorMessages().get("150101"), toastAfter(publishButton(page)));
        server.get().stop();
        assertEquals(string("drateno_community_tip_publish_image_faild"), toastAfter(publishButton(page)));
        // Only the directly added topic is stored; every publish above failed, and the page stays
        // open for another try.
        assertEquals(1, server.get().screenshots().size());
        assertFalse(page.isDestroyed());

        // Clearing the user logs out, and the page closes once the main looper runs.
        UserManager.getInstance().setUser(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isDestroyed());
    }
}
