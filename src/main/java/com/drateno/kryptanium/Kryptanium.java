/*
 * Public entry point that starts the SDK, passes on activity lifecycle calls, and shows or removes
 * a floating community button. startWithAppKey must run first: it loads the build type, picks the
 * channel and language, sets the API and analytics regions, and registers an observer for
 * main-activity changes. onResume and onPause bracket analytics sessions and keep the SDK
 * manager's context current. The button's position and visibility live in static fields, so the
 * observer can rebuild the button after the activity changes.
 */
package com.drateno.kryptanium;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Environment;
import android.text.TextUtils;

import com.drateno.common.analytics.Yodo1Analytics;
import com.drateno.common.oauth.OAuthConfigManager;
import com.drateno.notification.Notification;
import com.drateno.notification.NotificationCenter;
import com.share.android.resource.ResourceHelper;
import com.drateno.sdk.YoSDKManage;
import com.drateno.sdk.Yodo1SDK;
import com.drateno.sdk.yoping.Yodo1Community;
import com.drateno.sdk.yoping.Yodo1CommunityListener;
import com.drateno.sdk.yoping.manager.ConfigManager;
import com.drateno.sdk.yoping.profile.ImagePreviewPage;
import com.drateno.utils.ManifestReader;
import com.drateno.util.PrefsCache;
import com.drateno.util.Yodo1Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

public class Kryptanium {
    private static Point buttonPosition;
    /**
     * True between addKryptaniumButton and removeKryptaniumButton; the activity-change observer
     * acts only while it is set.
     */
    private static boolean buttonVisible;

    /**
     * Each flag is a single bit, so several can be OR-ed into one value for disableFeatures.
     */
    public final static long FEATURE_SINAWEIBO = 2L;
    public final static long FEATURE_TENCENTQQ = 8L;
    public final static long FEATURE_TENCENTWEIBO = 4L;
    public final static long FEATURE_FACEBOOK = 16L;
    public final static long FEATURE_TWITTER = 32L;
    public final static long FEATURE_SCREENSHOT = 2048;
    public final static long FEATURE_SCREENSHOTALBUMS = 4096;
    public final static long FEATURE_NOTIFICATION_AND_REWARD = 8192;

    /**
     *
     * SetSandbox
     * @param isSandbox
     *
     */
    public static void setSandbox(boolean isSandbox) {
        ApiConfig.setSandbox(isSandbox);
    }

    /**
     *
     * Start with the app key and app secret
     * @param activity
     * @param appKey
     * @param appSecret
     *
     */
    public static void startWithAppKey(Activity activity, String appKey, String appSecret) {
        // Loading from the activity here means the type is always set, INTER at worst, before
        // setLanguage and the analytics region choice read it, even if the SDK manager has no
        // context yet.
        BuildType.loadBuildType(activity);

        // getChannelId
        String channelId = ManifestReader.getValue(activity, "KRYPTANIUM_CHANNELID");
        // With no channel entry in the manifest, the channel defaults to "GP".
        if (channelId == null) {
            channelId = "GP";
        }

        // getLanguage
        String language = PrefsCache.getString(activity, RMS_TYPE_YODO1INIT_INFO, RMS_NAME_YODO1INIT_INFO_LANGUAGE);
        // A language already saved is reused; only when none is stored is the device's default
        // locale saved and used.
        if (null == language) {
            language = Locale.getDefault().toString();
            PrefsCache.putString(activity, RMS_TYPE_YODO1INIT_INFO, RMS_NAME_YODO1INIT_INFO_LANGUAGE,
                    language);
        }
        ApiConfig.setLanguage(language);
        Yodo1SDK.init(activity, appKey, appSecret);
        KryptaniumAdapter.setOwnerActivity(activity);

        int buildType = BuildType.getBuildType();
        if (buildType == BuildType.CHINA || buildType == BuildType.QIHOO360 || buildType == BuildType.BAIDU) {
            Yodo1Analytics.setAPIRegion(Yodo1Analytics.API_REGION_CHINA);
        } else if (buildType == BuildType.INTER) {
            Yodo1Analytics.setAPIRegion(Yodo1Analytics.API_REGION_INTERNATIONAL);
        } else if (buildType == BuildType.UNIVERSAL) {
            Locale locale = Locale.getDefault();
            if (Locale.CHINA.equals(locale)) {
                Yodo1Analytics.setAPIRegion(Yodo1Analytics.API_REGION_CHINA);
            } else {
                Yodo1Analytics.setAPIRegion(Yodo1Analytics.API_REGION_INTERNATIONAL);
            }
        }
        Yodo1Analytics.addAdapter(Yodo1Analytics.ADAPTER_DRATENO, appKey);
        Yodo1Analytics.setAPIEnvironment(Yodo1Analytics.API_ENVIRONMENT_PRODUCTION);
        Yodo1Community.setChannelId(channelId);

        // Any proxy from the file is set before analytics starts.
        if (BuildType.proxyEnabled) {
            applyAnalyticsProxyFile();
        }

        Yodo1Analytics.startWithAppKey(activity, appKey, 3);

        NotificationCenter.addObserver(new Observer() {

            @Override
            public void update(final Observable observable, final Object data) {
                // Re-add the button when the main activity changes
                if ("com.drateno.notification.MainActivityChanged".equals(((Notification) data).name)) {
                    // The button is rebuilt from the stored position, which is clamped again for
                    // the new activity's screen.
                    if (buttonVisible) {
                        removeKryptaniumButton();
                        addKryptaniumButton(buttonPosition);
                    }
                }
            }
        }, "com.drateno.notification.MainActivityChanged");
    }

    /**
     * Reads a file at the root of external storage as the proxy address. The buffer is sized by
     * available() and filled by a single read, and the text is used as it stands, including any
     * trailing newline, in the platform's default charset. Any exception is logged and leaves the
     * proxy unset.
     */
    private static void applyAnalyticsProxyFile() {
        if (BuildType.proxyEnabled) {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                String fileName = "kryptanium_analytics_proxy.txt";
                File file = new File(Environment.getExternalStorageDirectory() + "/" + fileName);
                if (file.exists()) {
                    try {
                        InputStream is = new FileInputStream(file);
                        int size = is.available();
                        byte[] buffer = new byte[size];
                        is.read(buffer);
                        is.close();
                        String proxy = new String(buffer);
                        if (!TextUtils.isEmpty(proxy)) {
                            Yodo1Analytics.setProxy(proxy);
                        }
                    } catch (Exception e) {
                        Yodo1Logger.error("Kryptanium", "checkAndSetAnalyticsProxy failed", e);
                    }
                }
            }
        }
    }

    /**
     *
     * onResume
     * @param context
     *
     */
    public static void onResume(Context context) {
        // Opens the analytics session that onPause closes, then refreshes the community and OAuth
        // configs.
        Yodo1Logger.info("Kryptanium", "onResume");
        Yodo1Analytics.onStartSession(context);
        ConfigManager.getInstance().refresh();
        Yodo1Community.onResume(context);

        // Compares references: a different activity replaces the stored context, which
        // addKryptaniumButton later casts to Activity for screen size and resources.
        if (context != null && YoSDKManage.getInstance().getContext() != context) {
            YoSDKManage.getInstance().setContext(context);
            Yodo1Logger.info("Kryptanium", "Activity Changed,isAddToView=" + buttonVisible);
        }

        OAuthConfigManager.getInstance().refresh();
    }

    /**
     *
     * onPause
     * @param context
     *
     */
    public static void onPause(Context context) {
        Yodo1Logger.info("Kryptanium", "onPause");
        // Pauses the community first, then ends the session started in onResume.
        Yodo1Community.onPause(context);
        Yodo1Analytics.onEndSession(context);
    }

    /**
     *
     * onUpdate
     */
    public static void update() {
        Yodo1Community.getInstance().update();
    }

    /**
     *
     * showKryptaniumButton
     * @param point
     *
     */
    public static void addKryptaniumButton(final Point point) {
        Yodo1Logger.debug("Kryptanium", "@@@enter addKryptaniumButton");

        // Stores the caller's Point itself, so the clamping below also changes the object the
        // caller passed in.
        buttonPosition = point;
        buttonVisible = true;

        // Orientation is always forced to portrait, whatever the device is doing.
        Yodo1Community.setOrientation(Configuration.ORIENTATION_PORTRAIT);

        /*
         * Keep the button image inside the screen
         */
        int screenWidth = ImagePreviewPage.getInstance((Activity) YoSDKManage.getInstance().getContext()).getWidth();
        int screenHeight = ImagePreviewPage.getInstance((Activity) YoSDKManage.getInstance().getContext()).getHeight();
        Bitmap bitmap = BitmapFactory.decodeResource(((Activity) YoSDKManage.getInstance()
                .getContext()).getResources(), ResourceHelper.getDrawableId((Activity) YoSDKManage.getInstance()
                .getContext(), "drateno_community_show_dialog_img"));
        // The button is treated as square: its width bounds both x and y.
        int buttonWidth = bitmap.getWidth();

        // Example: screen width 1080 and bitmap width 120 clamp x=1000 to 960, and x=-5 to 0; y is
        // clamped the same way against the screen height.
        if (buttonPosition.x > screenWidth - buttonWidth) {
            buttonPosition.x = screenWidth - buttonWidth;
        } else if (buttonPosition.x < 0) {
            buttonPosition.x = 0;
        }

        if (buttonPosition.y > screenHeight - buttonWidth) {
            buttonPosition.y = screenHeight - buttonWidth;
        } else if (buttonPosition.y < 0) {
            buttonPosition.y = 0;
        }

        Yodo1Community.setPoint(buttonPosition);
        Yodo1Community.getInstance().start();

        Yodo1Logger.info("Kryptanium", "Added Kryptanium Button");
    }

    /**
     * Only window open, window close and reward events reach this interface; the other community
     * callbacks are ignored.
     */
    public static interface Listener {
        public void kryptaniumDidDispatchReward(ArrayList<KryptaniumRewardItem> list);

        public void kryptaniumDidAppear();

        public void kryptaniumDidDisappear();
    }

    public static void setCallback(final Listener listener) {
        // A null listener is ignored, so this cannot be used to clear callbacks.
        if (listener != null) {
            Yodo1Community.getInstance().setCommunityListener(new Yodo1CommunityListener() {

                @Override
                public void onStart() {
                }

                @Override
                public void onEnd() {
                }

                @Override
                public void onWindowOpened() {
                    // 打开界面后调用
                    listener.kryptaniumDidAppear();
                }

                @Override
                public void onWindowClosed() {
                    // 关闭界面后调用
                    listener.kryptaniumDidDisappear();

                }

                @Override
                public void onHide() {
                }

                @Override
                public void onShow() {
                }

                @Override
                public void onReward(ArrayList<KryptaniumRewardItem> rewards) {
                    listener.kryptaniumDidDispatchReward(rewards);
                }
            });
        }
    }

    /**
     *
     * removeKryptaniumButton
     *
     */
    public static void removeKryptaniumButton() {
        Yodo1Logger.debug("Kryptanium", "@@@enter removeKryptaniumButton");

        // Clearing the flag stops the activity-change observer from re-adding the button; the last
        // position is kept.
        Yodo1Community.getInstance().destroy();
        buttonVisible = false;

        Yodo1Logger.info("Kryptanium", "Removed Kryptanium Button");
    }

    public static void setScreenshotRotation(float r) {
        Yodo1Community.setScreenshotRotation(r);
    }

    /**
     *
     * disableFeatures
     * @param featureId
     *
     */
    public static void disableFeatures(long featureId) {
        // Bits only accumulate; nothing here re-enables a feature.
        KryptaniumFeatureManager.disableFeatures(featureId);
    }

    /**
     * Preference store and key for the saved language, shared with BuildType.getRegion.
     */
    public final static String RMS_TYPE_YODO1INIT_INFO = "rms_community_type_yodo1init_info";
    public final static String RMS_NAME_YODO1INIT_INFO_LANGUAGE = "rms_community_type_yodo1init_info_language"; // 使用的语言
}
