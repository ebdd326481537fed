/*
 * Public entry point of the SDK. init() replaces any earlier singleton, recreates YoSDKManage with
 * the given context and picks the app key and secret. It then refreshes the OAuth config, reports
 * an analytics event, uploads the log and posts a MainActivityChanged notification. getInstance()
 * only logs a hint when init has not run. createYodo1Splash is a separate static helper that
 * renders a full-screen bitmap: a radial gradient with the scaled logo centred on it.
 */
package com.drateno.sdk;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;

import com.share.android.resource.ResourceHelper;
import com.drateno.common.oauth.OAuthConfigManager;
import com.drateno.common.manage.AnalyticsReporter;
import com.drateno.common.manage.YoConfigManage;
import com.drateno.common.manage.YoLogManage;
import com.drateno.notification.NotificationCenter;
import com.drateno.notification.NotificationEvent;
import com.drateno.util.Yodo1Logger;

public class Yodo1SDK implements YoSDKBase {

    public static void init(Context context, String appKey, String appSecret) {
        // Releasing the earlier instance destroys its YoSDKManage before a new one is created.
        if (instance != null) {
            instance.release();
        }

        instance = new Yodo1SDK();

        YoSDKManage.create(context);
        instance.sdkManage = YoSDKManage.getInstance();
        // Logging is switched on at every init, whatever was set before.
        instance.sdkManage.setLogOn(true);

        YoConfigManage.YoConfigInfo cfgInfo = YoConfigManage.getInstance().getConfigInfo();
        // Values from YoConfigManage take precedence; the key and secret passed in are used only
        // when it has no config info.
        if (cfgInfo == null) {
            instance.sdkManage.setAppKey(appKey);
            instance.sdkManage.setAppSecret(appSecret);
        } else {
            instance.sdkManage.setAppKey(cfgInfo.getAppKey());
            instance.sdkManage.setAppSecret(cfgInfo.getAppSecret());
        }

        OAuthConfigManager.getInstance().refresh();

        // 上传初始化信息
        AnalyticsReporter reporter = new AnalyticsReporter();
        reporter.report("14", "analytics");

        YoLogManage.uploadLog();

        // The YoSDKManage constructor stores the context directly rather than through setContext,
        // so no MainActivityChanged event is posted there; it is posted here instead.
        NotificationEvent event = new NotificationEvent("com.drateno.notification.MainActivityChanged");
        NotificationCenter.post(event);
    }

    public static Yodo1SDK getInstance() {
        if (instance == null) {
            Yodo1Logger.info(Yodo1SDK.TAG, "Please Call the Yodo1SDK.init(?,?,?) Method");
        }
        // Still returns null after logging, so callers must check the result.
        return instance;
    }

    private Yodo1SDK() {
    }

    public void refresh() {

    }

    public void setOrientation(Yodo1Orientation orientation) {
        // Goes through the static instance, which is this object once init has run.
        instance.sdkManage.setOrientation(orientation);
    }

    private void release() {
        if (sdkManage != null) {
            sdkManage.destroy();
            sdkManage = null;
        }
        instance = null;

    }

    private static Yodo1SDK instance;
    private static String TAG = "Yodo1SDK";
    private YoSDKManage sdkManage;

    public static final Bitmap createYodo1Splash(Context context) {
        Resources res = context.getResources();
        // Throws ClassCastException unless "drateno_logo" resolves to a BitmapDrawable.
        Bitmap logo = ((BitmapDrawable) res.getDrawable(ResourceHelper.getDrawableId(context, "drateno_logo"))).getBitmap();

        int winWidth = res.getDisplayMetrics().widthPixels;
        int winHeight = res.getDisplayMetrics().heightPixels;
        boolean isLandscape = winWidth > winHeight;

        // In landscape the logo is two thirds of the screen width; in portrait it is the full
        // width minus 10 pixels. The height keeps the aspect ratio with integer maths. For
        // example, on 1080x1920 portrait a 500x200 logo becomes 1070 wide and 1070*200/500 = 428
        // high.
        int newLogoWidth = isLandscape ? winWidth * 2 / 3 : winWidth - 10;
        int logoWidth = logo.getWidth();
        logo = Bitmap.createScaledBitmap(logo, newLogoWidth, newLogoWidth * logo.getHeight() / logoWidth, true);

        Bitmap splash = Bitmap.createBitmap(winWidth, winHeight, Bitmap.Config.ARGB_8888);

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        GradientDrawable grad = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
            new int[]{0xFF345816, 0xFF20370E});
        grad.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        grad.setSize(winWidth, winHeight);
        grad.setGradientCenter(0.5f, 0.5f);
        // The radius is the shorter screen side, for example 1080 on a 1080x1920 screen.
        grad.setGradientRadius(Math.min(winWidth, winHeight));

        Canvas canvas = new Canvas(splash);
        grad.setBounds(0, 0, winWidth, winHeight);
        grad.draw(canvas);
        // The leftover space is halved to centre the logo. In the example above, x = (1080-1070)/2
        // = 5 and y = (1920-428)/2 = 746.
        canvas.drawBitmap(logo, (winWidth - logo.getWidth()) / 2, (winHeight - logo.getHeight()) / 2, paint);
        return splash;
    }
}
