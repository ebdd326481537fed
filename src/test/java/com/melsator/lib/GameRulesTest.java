/*
 * Checks game-side rules in Yodo1Common and AndroidNativeInterface on a launched game, one rule
 * per test, each through its public entry point. Rewards go in through Yodo1Community.onReward and
 * are read back from Constants.RewardOnOff and the LANGUAGE log tag. Switches are set with
 * MobclickAgent.setConfigParams under version-suffixed keys. Products and restores use
 * loadXMLPrice, InAppPay purchases and captured stdout, and language ids come from the default
 * Locale. Static state the tests change (the switch array, config params, System.out, the default
 * Locale) is reset inside the test or in finally blocks.
 */
package com.melsator.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.marketbilling.InAppPay;
import com.drateno.kryptanium.KryptaniumRewardItem;
import com.drateno.sdk.yoping.Yodo1Community;
import com.redrocketgames.olympus.OpenGLView;
import com.umeng.analytics.MobclickAgent;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import testsupport.GameLaunch;
import testsupport.ServerRule;

/** The rules the Yodo1Common calls rest on, on the running game. */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {

    /**
     * The rule's server starts before launch() runs, so the requests the game makes while starting
     * are answered by a fresh server in every test.
     */
    @Rule
    public ServerRule server = new ServerRule();

    @Before
    public void launch() {
        // Launches the game and plays one frame on the test thread. The controller is dropped
        // because no test here moves the lifecycle afterwards.
        GameLaunch.start(1);
    }

    @Test
    public void eachRewardNameSetsItsOwnSwitchOthersGoToTheEngine() {
        // Sends each reward name in turn and clears the switch array first, so the check below
        // sees only what this one reward set. The value 40 + i differs for every call.
        for (int i = 0; i < Constants.RewardName.length; i++) {
            Arrays.fill(Constants.RewardOnOff, false);
            reward(Constants.RewardName[i], 40 + i);
            for (int j = 0; j < Constants.RewardOnOff.length; j++) {
                // Switch j must be true exactly when j is the index of the reward just sent:
                // RewardName[2] sets RewardOnOff[2] and nothing else. The loop runs to
                // RewardOnOff's length, so the two arrays must line up by index.
                assertEquals(Constants.RewardName[i] + " sets switch " + j, i == j, Constants.RewardOnOff[j]);
            }
        }
        // After every name has been sent, the souls value is still 40, the value sent with
        // RewardName[0]. The later names did not overwrite it.
        assertEquals(40, Yodo1Common.getKTSoulsValue());
        // Known names are handled on the Java side and never log handleKTRewords under LANGUAGE.
        assertFalse(ShadowLog.getLogsForTag("LANGUAGE").toString().contains("handleKTRewords"));
        Arrays.fill(Constants.RewardOnOff, false);
        // Sends a name outside RewardName. No switch changes, and the call is logged with its key
        // and value as the hand-off to the engine.
        reward("omgtd_hero", 2);
        assertFalse(Arrays.toString(Constants.RewardOnOff).contains("true"));
        assertTrue(ShadowLog.getLogsForTag("LANGUAGE").toString().contains("handleKTRewords() key=omgtd_hero value=2"));
    }

    @Test
    public void switchesReadOnNumberOrUnset() {
        // Config keys carry the version name with its dots turned into underscores: version 1.2.3
        // gives the suffix _1_2_3.
        String v = "_" + Yodo1Common.getVersionName().replace('.', '_');
        String[] onOff = {"charboost", "charboost_gmg", "vungle", "evaluate", "KT_other", "kontagent_purchase"};
        String[] numbers = {"FullScreenAdinterval", "vungleSoul"};
        try {
            // With nothing set, every switch reads 0 (false for the purchase switch), so an unset
            // key means off.
            assertEquals("[0, 0, 0, 0, 0, false, 0, 0]", switches());
            for (String key : onOff) {
                MobclickAgent.setConfigParams(key + v, "on");
            }
            for (String key : numbers) {
                MobclickAgent.setConfigParams(key + v, "30");
            }
            // "on" turns each on/off switch to 1 (true for the purchase switch), and the numeric
            // keys return their number, 30.
            assertEquals("[1, 1, 1, 1, 1, true, 30, 30]", switches());
            // Setting "off" afterwards brings vungle back to 0, so the switch follows the current
            // value on every call.
            MobclickAgent.setConfigParams("vungle" + v, "off");
            assertEquals(0, Yodo1Common.umengVungle());
        } finally {
            for (String key : onOff) {
                MobclickAgent.setConfigParams(key + v, "");
            }
            for (String key : numbers) {
                MobclickAgent.setConfigParams(key + v, "");
            }
        }
    }

    /**
     * Reads all eight switches in a fixed order into one string, so a single assert compares them.
     * The order must match the expected strings above.
     */
    private static String switches() {
        return Arrays.asList(Yodo1Common.umengCharboost(), Yodo1Common.umengCharboostGMG(), Yodo1Common.umengVungle(),
                Yodo1Common.umengEvaluate(), Yodo1Common.umengKT(), Yodo1Common.isKontagentPurchaseOpen(),
                Yodo1Common.umengCharboostTime(), Yodo1Common.umengVungleSoul()).toString();
    }

    @Test
    public void everyProductIsListedAndAMissingOneHasDefaults() {
        // Loads the price list before any look-up; every assertion below depends on it.
        Yodo1Common.loadXMLPrice();
        for (String name : Constants.googlePaymentNameStrings) {
            Product p = Yodo1Common.getProductByName(name);
            // Each name in Constants.googlePaymentNameStrings must resolve to a product whose id
            // maps back to that same name.
            assertEquals(name, Yodo1Common.getProductName(p.pId));
        }
        // An id with no product (12345) falls back to "--" for the price, USD for the currency,
        // null for product and name, and false for restore.
        assertEquals("--", Yodo1Common.getPrice(12345));
        assertEquals("USD", Yodo1Common.getCurrencyCode(12345));
        assertNull(Yodo1Common.getProduct(12345));
        assertNull(Yodo1Common.getProductName(12345));
        assertNull(Yodo1Common.getProductByName("souls_none"));
        assertFalse(Yodo1Common.isRestorePurchase(12345));
    }

    @Test
    public void onlyOwnedRestorableItemsAreRestored() {
        Yodo1Common.loadXMLPrice();
        // Records two products as owned in InAppPay before the look-ups run.
        InAppPay.setPurchase("heroes_clyde");
        InAppPay.setPurchase("souls_urn");
        OpenGLView.supportGoogleplay = true;
        // Billing not set up: the look-up asks for the set-up (message 4) and answers no.
        assertFalse(Yodo1Common.googleHasPurchase(Constants.PaymentHeroesClyde));
        // Runs the queued main-thread work, including the requested set-up. After it, the same
        // look-up answers yes.
        GameJobsTest.idle();
        assertTrue(Yodo1Common.googleHasPurchase(Constants.PaymentHeroesClyde));
        // Nina was never purchased, so the look-up stays false even with billing ready.
        assertFalse(Yodo1Common.googleHasPurchase(Constants.PaymentHeroesNina));
        // Owned but used up, not restorable.
        assertFalse(Yodo1Common.googleHasPurchase(Constants.PaymentSoulsUrn));

        // Captures stdout for the restore call only. The original stream is always put back, even
        // if the call throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            Yodo1Common.ReStorePurchase();
        } finally {
            System.setOut(out);
        }
        // Each restore prints its product name just before the engine call.
        assertTrue(printed.toString().contains("4=======heroes_clyde"));
        // None of the unowned products prints a marker line, so none of them is restored.
        assertFalse(printed.toString().matches("(?s).*=======(souls_lazboy|hat_just|heroes_talonted|heroes_nina).*"));
    }

    @Test
    public void languageIds() {
        // The default Locale is global to the JVM, so it is saved here and put back in finally.
        Locale saved = Locale.getDefault();
        // Each case is language, country and expected id. en_US, zh_CN and pt_BR all yield 1,
        // while zh_TW yields 3.
        String[][] cases = {{"en", "US", "1"}, {"zh", "CN", "1"}, {"zh", "TW", "3"}, {"fr", "FR", "4"},
                {"de", "DE", "5"}, {"it", "IT", "6"}, {"ja", "JP", "7"}, {"ko", "KR", "8"}, {"ru", "RU", "9"},
                {"es", "ES", "10"}, {"pt", "BR", "1"}};
        try {
            for (String[] c : cases) {
                Locale.setDefault(new Locale(c[0], c[1]));
                assertEquals(c[0] + "_" + c[1], Integer.parseInt(c[2]), AndroidNativeInterface.getLanguage());
            }
        } finally {
            Locale.setDefault(saved);
        }
    }

    /**
     * Delivers one reward item through the community's onReward, wrapped in a one-element list.
     */
    private static void reward(String name, double value) {
        Yodo1Community.getInstance().onReward(new ArrayList<KryptaniumRewardItem>(
                Arrays.asList(new KryptaniumRewardItem(name, value))));
    }
}
