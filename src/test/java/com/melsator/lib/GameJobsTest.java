/*
 * Robolectric tests that call the Yodo1Common static entry points on a launched game and check the
 * results through log tags, toasts, dialogs, started intents and static fields. Each test launches
 * the game, and tearDown removes the community button. Calls that post UI work are followed by
 * idle(), since their effects only show once the main looper has run. Work for the GL thread goes
 * through GameLaunch.onGlThread, and awaitGlThread checks that the thread is still running.
 */
package com.melsator.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.android.marketbilling.InAppPay;
import com.drateno.kryptanium.KryptaniumRewardItem;
import com.drateno.sdk.yoping.Yodo1Community;
import com.google.example.games.basegameutils.GameHelper;
import com.redrocketgames.olympus.OpenGLView;
import com.vungle.sdk.VunglePub;
import com.welrivel.olympus.omggoogleplay.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import testsupport.Community;
import testsupport.GameLaunch;
import testsupport.ServerRule;
import testsupport.Wait;

/**
 * Each call the engine makes through Yodo1Common, on the running game
 * (GameLaunch). Where the engine stand-in's answer can't be seen from Java, the Java side's own
 * log or print next to the native call shows that it was reached; a failed native call throws.
 */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {

    /**
     * Serves the network calls some jobs make, such as the server-time request whose path
     * serverTime checks.
     */
    @Rule
    public ServerRule server = new ServerRule();

    private OpenGLView game;

    @Before
    public void launch() {
        // game is the game's activity and is used for resources, the telephony service, started
        // intents and back presses.
        game = GameLaunch.start(1).get();
    }

    @After
    public void tearDown() {
        // Runs even after a failed test, so no button is left over; the drain lets the posted
        // removal finish.
        Yodo1Common.removeKryptaniumButton();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Many Yodo1Common calls post to the main looper, so assertions on toasts, dialogs and flags
     * follow a call to this.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The list's toString puts every message of the tag in one string for contains checks; "[]"
     * means nothing was logged under it.
     */
    static String logs(String tag) {
        return ShadowLog.getLogsForTag(tag).toString();
    }

    @Test
    public void communityButton() throws Exception {
        Constants.RewardOnOff[5] = true;
        GameLaunch.onGlThread(Yodo1Common::addKryptaniumButton);
        // Adding the button clears the flag at index 5, which was set just before.
        assertFalse(Constants.RewardOnOff[5]);
        Wait.waitFor("open button", () -> Community.button(game) != null);
        View button = Community.button(game);
        // mdpi (160): a 60 px button, 3/4 down the surface (x is clamped to the SDK's button image).
        assertEquals(160, OpenGLView.densityDpi);
        RelativeLayout.LayoutParams at = (RelativeLayout.LayoutParams) button.getLayoutParams();
        // Integer maths: with a screenHeight of 480 this gives (480 - 60) * 3 / 4 - 60 = 315 - 60
        // = 255.
        assertEquals((Yodo1Common.screenHeight - 60) * 3 / 4 - 60, at.topMargin);
        GameLaunch.onGlThread(Yodo1Common::KryptaniumUpdate);

        // The community window listener alone drives IsKryptaniumShow, turning it on when the
        // window opens and off when it closes.
        Yodo1Community.getInstance().getCommunityListener().onWindowOpened();
        assertTrue(Yodo1Common.IsKryptaniumShow());
        Yodo1Community.getInstance().getCommunityListener().onWindowClosed();
        assertFalse(Yodo1Common.IsKryptaniumShow());

        GameLaunch.onGlThread(Yodo1Common::removeKryptaniumButton);
        // The removal is posted from the GL thread, so the looper must run before the button is
        // gone.
        idle();
        assertNull(Community.button(game));
    }

    @Test
    public void rewardsFromTheSdk() {
        Yodo1Community.getInstance().onReward(new ArrayList<KryptaniumRewardItem>(Arrays.asList(
                new KryptaniumRewardItem("omgtd_souls", 250), new KryptaniumRewardItem("heroes_nina", 1),
                new KryptaniumRewardItem("omgtd_2x", 3))));
        // Two of the three items switch on their reward flags; the souls amount is kept as a value
        // rather than a flag.
        assertTrue(Constants.RewardOnOff[0] && Constants.RewardOnOff[18]);
        assertEquals(250, Yodo1Common.getKTSoulsValue());
        assertTrue(logs("LANGUAGE").contains("handleKTRewords() key=omgtd_2x value=3"));
        // An empty UnsatisfiedLinkError tag shows that the native calls made while handling the
        // rewards were reached.
        assertEquals("[]", logs("UnsatisfiedLinkError"));

        assertEquals(1, Yodo1Common.getKeyId("omgtd_2x"));
        // Only reward keys have an id; "souls_urn" gives -1.
        assertEquals(-1, Yodo1Common.getKeyId("souls_urn"));
        Yodo1Common.setKTReward(18, false);
        assertFalse(Yodo1Common.getKTReward(18));
    }

    @Test
    public void ads() {
        Random saved = Yodo1Common.rnd;
        // Overriding nextInt() fixes the roll, so the two calls with 70 and 20 drive showNativeXAD
        // down both of its placements, which the loop below must find.
        Yodo1Common.rnd = new Random() {
            public int nextInt() {
                return 70;
            }
        };
        Yodo1Common.showNativeXAD();
        Yodo1Common.rnd = new Random() {
            public int nextInt() {
                return 20;
            }
        };
        Yodo1Common.showNativeXAD();
        // The real Random is put back so later tests are not pinned to a fixed roll.
        Yodo1Common.rnd = saved;
        Yodo1Common.showLevelCompletedAD();
        Yodo1Common.showLevelFailedAD();
        String shown = logs("MonetizationManager");
        for (String placement : new String[] {"Main_Menu_Screen", "Store_Open", "Level_Completed", "Level_Failed"}) {
            assertTrue(placement, shown.contains("showAd " + placement + ": shown"));
        }

        Yodo1Common.VunglePlay();
        idle();
        // Checked after the drain, because the value only changes once the posted play has run.
        assertEquals(2, Yodo1Common.getIsVungleEnd());
        VunglePub.setVideoAvailable(false);
        try {
            // Without a video the value changes at once, before the drain, and the drain then
            // shows the wait toast; finally turns videos back on even if an assertion fails.
            Yodo1Common.VunglePlay();
            assertEquals(3, Yodo1Common.getIsVungleEnd());
            idle();
            assertEquals(game.getString(R.string.vunglewait), ShadowToast.getTextOfLatestToast());
        } finally {
            VunglePub.setVideoAvailable(true);
        }

        Yodo1Common.isCharboostClose = false;
        Yodo1Common.cbShowInterstitial();
        // The close flag stays false until the posted interstitial has run.
        assertFalse(Yodo1Common.getIsCharboostClose());
        idle();
        assertTrue(Yodo1Common.getIsCharboostClose());
        Yodo1Common.cbShowMoreApps();
        idle();
        assertTrue(logs("Chartboost").contains("showMoreApps"));
        // An interstitial is not asked for while googleAd is set (readData).
        Yodo1Common.googleAd = true;
        Yodo1Common.cbShowInterstitial();
        idle();
        Yodo1Common.googleAd = false;
        // Of the two interstitial requests, only the one made with googleAd cleared reached the ad
        // library.
        assertEquals(1, ShadowLog.getLogsForTag("Chartboost").stream().filter(l -> l.msg.equals("showInterstitial")).count());
    }

    @Test
    public void pricesAndPurchase() {
        Yodo1Common.loadXMLPrice();
        // One purchase entry per payment name, and entries can be looked up by product id or by
        // name.
        assertEquals(Constants.googlePaymentNameStrings.length, Yodo1Common.vPurchaseInfo.size());
        assertEquals("$2.99", Yodo1Common.getPrice(Constants.PaymentSoulsLazboy));
        assertEquals("USD", Yodo1Common.getCurrencyCode(Constants.PaymentSoulsLazboy));
        assertEquals("lightning", Yodo1Common.getProductName(Constants.PaymentLightning));
        assertEquals(Constants.PaymentHeroesNina, Yodo1Common.getProductByName("heroes_nina").pId);
        Yodo1Common.printPurchase();

        // Billing not set up yet: message 4 sets it up.
        OpenGLView.supportGoogleplay = true;
        Yodo1Common.googlePayment();
        idle();
        assertFalse(OpenGLView.supportGoogleplay);
        // Set up: message 5 buys the engine's product (the stand-in engine names none), unpaid.
        assertEquals(InAppPay.RESULT_NONE, Yodo1Common.getPaymentResult());
        Yodo1Common.googlePayment();
        idle();
        assertEquals(InAppPay.RESULT_FAILED, Yodo1Common.getPaymentResult());
        assertEquals(game.getString(R.string.purchase_try_again), ShadowToast.getTextOfLatestToast());
        assertFalse(OpenGLView.googleplayClick);
        // The failed payment is reported back to the engine, and the GL thread must still be
        // running afterwards.
        awaitGlThread();
    }

    @Test
    public void gameServices() {
        assertFalse(Yodo1Common.IsGoogleConnect());
        // A cancelled sign-in gives the failed-sign-in toast and starts no activity; finally
        // clears the cancel even if the call throws.
        GameHelper.setCancelSignIn(true);
        try {
            Yodo1Common.GoogleCenter();
            idle();
        } finally {
            GameHelper.setCancelSignIn(false);
        }
        assertFalse(Yodo1Common.IsConnectGoogleCenter());
        assertEquals(game.getString(R.string.failed_sign_in), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivityForResult());

        Yodo1Common.loginGoogleServices();
        idle();
        // Once signed in, both connection checks report true and GoogleCenter opens the
        // achievements screen.
        assertTrue(Yodo1Common.IsConnectGoogleCenter() && Yodo1Common.IsGoogleConnect());
        Yodo1Common.GoogleCenter();
        idle();
        assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS",
                shadowOf(game).getNextStartedActivityForResult().intent.getAction());
        // The first id is a prefix of the second, yet each one must unlock its own achievement.
        Yodo1Common.googleCenter("achievement_00001");
        Yodo1Common.googleCenter("achievement_000010");
        assertTrue(logs("GamesClient").contains("unlockAchievement " + game.getString(R.string.achievement_godlike)));
        assertTrue(logs("GamesClient").contains("unlockAchievement " + game.getString(R.string.achievement_bloodlust)));
    }

    @Test
    public void events() {
        Yodo1Common.SendKontagentEvent("level_end", "Levels", "level_3", "", "1", "0");
        Yodo1Common.SendKontagentEvent("buy", "Purchases", "souls_urn", "", "1", "0.99");
        Yodo1Common.SendKontagentRevenueEvent(99);
        // The events are sent off the main thread, so the test waits for two entries on each tag
        // before checking what they say.
        Wait.waitFor("events", () -> ShadowLog.getLogsForTag("FuseAPI").size() == 2
                && ShadowLog.getLogsForTag("Kontagent").size() == 2);
        assertTrue(logs("FuseAPI").contains("registerEvent buy"));
        assertTrue(logs("Kontagent").contains("customEvent level_end"));
        // The "buy" event reaches the FuseAPI tag but is not sent as a custom event on the
        // Kontagent tag.
        assertFalse(logs("Kontagent").contains("customEvent buy"));
        assertTrue(logs("Kontagent").contains("revenueTracking 99"));
    }

    @Test
    public void savedData() throws Exception {
        Yodo1Common.googleAd = true;
        Yodo1Common.saveData(true);
        Yodo1Common.googleAd = false;
        // googleAd is cleared before reading, so the true value can only come back from the saved
        // data.
        Yodo1Common.readData();
        assertTrue(Yodo1Common.getCharboostShow() && Yodo1Common.googleAd);
        // The saved flag is cleared again so later reads in this test see false.
        Yodo1Common.saveData(false);
        Yodo1Common.googleAd = false;

        File dat = new File(game.getFilesDir(), "__u__.dat");
        // Zero, high-bit and newline bytes would not survive a text or charset round trip, so an
        // exact match shows the backup is copied byte for byte.
        byte[] data = {0, (byte) 0xff, 'a', (byte) 0x80, '\n'};
        Files.write(dat.toPath(), data);
        Yodo1Common.bakUserData();
        // Truncating the file to zero length is the case that checkAndRestoreUserData must restore
        // from the backup.
        new FileOutputStream(dat).close();
        Yodo1Common.checkAndRestoreUserData();
        assertArrayEquals(data, Files.readAllBytes(dat.toPath()));
    }

    @Test
    public void deviceAppAndSupport() {
        assertEquals(android.provider.Settings.Secure.getString(game.getContentResolver(), "android_id"),
                Yodo1Common.getAndroidID());
        // The device id is set on the telephony shadow so getDeviceID and the imei parameter can
        // be checked against a known value.
        shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        assertEquals("356938035643809", Yodo1Common.getDeviceID());
        assertEquals("1.0.0", Yodo1Common.getVersionName());
        // The four-byte version is just the bytes of the version name string.
        assertArrayEquals("1.0.0".getBytes(), Yodo1Common.getVersion4Byte());
        assertTrue(Yodo1Common.getParaStr(game).contains("&imei=356938035643809&"));

        // The support mails print nothing of the phone's identifiers.
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // stderr is captured only around the two mail calls and restored in finally, so the check
        // covers just what they print.
        System.setErr(new PrintStream(printed));
        try {
            Yodo1Common.sendEmail();
            Yodo1Common.sendBugReport();
        } finally {
            System.setErr(err);
        }
        assertFalse(printed.toString(), printed.toString().contains("356938035643809"));
        // The engine's user data (the stand-in's is empty) closes the report as it comes.
        assertTrue(shadowOf(game).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("please do not modify\n\n"));
        Intent mail = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@support.example", mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith(",Version Name:1.0.0\n"));
        Yodo1Common.openUrl();
        assertEquals("market://details?id=com.welrivel.olympus.omggoogleplay",
                shadowOf(game).getNextStartedActivity().getDataString());

        long now = System.currentTimeMillis() / 1000;
        // Seconds, not milliseconds; one second of slack allows for crossing a second boundary.
        assertTrue(Math.abs(Yodo1Common.getCurrentTime() - now) <= 1);
        for (int i = 0; i < 50; i++) {
            // The upper bound is exclusive: fifty draws from (5, 8) must all fall in 5 to 7.
            int r = Yodo1Common.getRandom(5, 8);
            assertTrue(r >= 5 && r < 8);
        }
    }

    @Test
    public void serverTime() {
        long before = System.currentTimeMillis() / 1000;
        Yodo1Common.getServerTime();
        Wait.waitFor("time", () -> logs("LANGUAGE").contains("onGetTimeSeccess()"));
        String line = ShadowLog.getLogsForTag("LANGUAGE").stream().filter(l -> l.msg.startsWith("onGetTimeSeccess()"))
                .findFirst().get().msg;
        // The log line ends with "time=" and the number, so the parse starts five characters after
        // that marker.
        long time = Long.parseLong(line.substring(line.indexOf("time=") + 5));
        // The server's time must fall between the moment before the call and now, both in seconds.
        assertTrue(time >= before && time <= System.currentTimeMillis() / 1000);
        assertTrue(server.get().requests().contains("GET time.server.example /timestamp.php"));
        assertEquals("[]", logs("UnsatisfiedLinkError"));
    }

    @Test
    public void weeklyNameBox() {
        Yodo1Common.showWeeklyEditBox();
        Dialog box = ShadowDialog.getLatestDialog();
        assertTrue(box.isShowing());
        ((EditText) box.findViewById(R.id.editText1)).setText("Zeus");
        // OK closes the box and keeps the entered text for getTextFieldText.
        box.findViewById(R.id.weeklyOK).performClick();
        assertFalse(box.isShowing());
        assertEquals("Zeus", Yodo1Common.getTextFieldText());
    }

    @Test
    public void debugKeysAndExit() throws Exception {
        assertFalse(Yodo1Common.isCheatEnable());
        game.onBackPressed();
        assertTrue(Yodo1Common.isBackPressed());
        // The back press is handed to the GL thread, and the test waits for that before releasing
        // the key.
        awaitGlThread();
        Yodo1Common.releaseBackKey();
        assertFalse(Yodo1Common.isBackPressed());

        // testDialog: yes restores the current reward through the engine and moves on; after the
        // last name it starts again.
        Constants.testIndex = Constants.RewardName.length - 2;
        for (int expected : new int[] {Constants.RewardName.length - 1, 0}) {
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            Yodo1Common.testDialog();
            // Each round waits for a new dialog, not the one already shown, because testDialog
            // shows it later.
            Wait.waitFor("test dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != before);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(game.getString(R.string.sure_to_exit), shadowOf(dialog).getMessage().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The index moves only after the restore has run, so the test waits for it instead of
            // reading it at once.
            Wait.waitFor("restore", () -> Constants.testIndex == expected);
        }

        Yodo1Common.exitGame();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the exit dialog finishes the activity once the looper has run.
        assertTrue(game.isFinishing());
    }

    /** Waits until the GL thread has run what was queued on it so far (a failed native call ends it). */
    private void awaitGlThread() {
        final CountDownLatch ran = new CountDownLatch(1);
        // queueEvent runs tasks in order, so the latch only fires after everything queued before
        // it; if the thread has died, the five-second wait fails the test instead of hanging it.
        GameLaunch.glView(game).queueEvent(new Runnable() {
            public void run() {
                ran.countDown();
            }
        });
        try {
            assertTrue(ran.await(5, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            // Wrapped because the callers do not declare InterruptedException.
            throw new RuntimeException(e);
        }
    }
}
