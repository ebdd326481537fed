/*
 * Acts as a static facade that picks one analytics adapter and forwards its analytics calls to it.
 * A lazily built singleton holds the adapter and the session state. Most public calls go through
 * getInstance, which builds and configures the instance once and then retries reading the config
 * app key on every call. Event calls are queued on a single worker thread, while configuration and
 * session calls run on the caller's thread. addAdapter can switch the facade to the aggregate
 * adapter at any time, and destroy drops the singleton so the next call rebuilds it from the
 * current static state.
 */
package com.drateno.common.analytics;

import android.content.Context;

import com.drateno.common.manage.IManage;
import com.drateno.common.oauth.OAuthConfig;
import com.drateno.common.oauth.OAuthConfigManager;
import com.drateno.sdk.YoSDKManage;
import com.drateno.sdk.Yodo1SDKStatusListener;
import com.drateno.utils.ManifestReader;

import java.util.Hashtable;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 数据统计SDK，适配友盟SDK等第三方SDK
 *
 */
public class Yodo1Analytics extends Yodo1SdkConfigObservable implements IManage, Observer {

    /**
     * API环境：生产环境
     */
    public static final int API_ENVIRONMENT_PRODUCTION = 0;
    /**
     * API环境：开发环境
     */
    public static final int API_ENVIRONMENT_DEV = 1;
    /**
     * API环境：测试环境
     */
    public static final int API_ENVIRONMENT_TEST = 2;

    /**
     * API区域：中国
     */
    public static final int API_REGION_CHINA = 0;
    /**
     * API区域：海外
     */
    public static final int API_REGION_INTERNATIONAL = 1;

    public static final int GENDER_UNKNOWN = 0;
    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;

    public static final int REPORT_POLICY_REALTIME = 0;
    public static final int REPORT_POLICY_ONLAUNCH = 1;
    public static final int REPORT_POLICY_DAILY = 2;
    public static final int REPORT_POLICY_WIFIONLY = 3;

    /**
     * These share the numbers 0 to 3 with the REPORT_POLICY_ constants above, so a policy value
     * alone does not show which set it came from.
     */
    public static final int REPORT_POLICY_DRATENO_REALTIME = 0;
    public static final int REPORT_POLICY_DRATENO_ONLAUNCH = 1;
    public static final int REPORT_POLICY_DRATENO_ONEXIT = 2;
    public static final int REPORT_POLICY_DRATENO_INTERVAL = 3;

    private static Yodo1Analytics instance;
    private static ExecutorService executor;
    /**
     * It is static, so it survives destroy; setDebugMode sets it, and isDebugOn reads it without
     * building the singleton.
     */
    private static boolean debugOn;
    /**
     * Names the config entry whose app key loadThirdPartyKey reads.
     */
    private static String analyticsKey = "data_analytic";
    public static String CHANNEL_DEFAULT = "drateno";
    /**
     * 数据统计SDK适配器：友盟适配器
     */
    public static final int ADAPTER_UMENG = 1;
    /**
     * 数据统计SDK适配器：自有适配器
     */
    public static final int ADAPTER_DRATENO = 2;
    /**
     * 数据统计SDK适配器：聚合适配器
     */
    public static final int ADAPTER_AGG = 3;
    /**
     * 数据统计SDK适配器类型
     */
    static int adapterType = ADAPTER_DRATENO;
    /**
     * Maps an adapter type to the key passed to startWithAppKey. Hashtable rejects null values, so
     * a null key there throws NullPointerException unless the adapter is the aggregate one.
     * Entries are static and survive both destroy and a switch to the aggregate adapter.
     */
    private static Hashtable<Integer, String> appKeys = new Hashtable<Integer, String>();
    private AnalyticsAdapter adapter;
    /**
     * Gates onStartSession and onEndSession; init sets it at creation, and loadThirdPartyKey sets
     * it again once a config key is found.
     */
    private boolean initialized;
    /**
     * Holds the key from the data_analytic config and is passed to the adapter's startSession; it
     * stays null until that config exists.
     */
    private String thirdPartyAppKey;
    /**
     * Set by onStartSession and never cleared in this class, so hasStartedSession stays true after
     * onEndSession.
     */
    private boolean sessionStarted;

    /**
     * 获取数据统计SDK适配器类型
     *
     * @return 适配器类型
     */
    public static final int getAdapterType() {
        return adapterType;
    }

    /**
     * Locks on the class, so construction and init run once even with concurrent callers. init
     * calls setChannel, which re-enters getInstance on the same thread; the monitor is reentrant
     * and instance is already assigned, so no second init happens.
     */
    private static synchronized Yodo1Analytics getInstance() {
        if (instance == null) {
            instance = new Yodo1Analytics();
            instance.init();
        }
        // Runs on every call, so a data_analytic config that appears later is still picked up;
        // once the key is found this is only a null check.
        instance.loadThirdPartyKey();
        return instance;
    }

    private Yodo1Analytics() {
    }

    /**
     * initialized is set before an adapter is chosen. For ADAPTER_AGG the aggregate adapter, with
     * the adapters added to it so far, is set again.
     */
    private void init() {
        initialized = true;
        // Here instance is this object, since init runs only right after construction in
        // getInstance. If adapterType holds none of the three constants, adapter stays null and
        // later forwarding calls throw NullPointerException.
        if (instance.adapter == null) {
            switch (adapterType) {
                case ADAPTER_AGG:
                    instance.adapter = Yodo1AnalyticsAdapterAgg.getInstance();
                    break;
                case ADAPTER_UMENG:
                    instance.adapter = Yodo1AnalyticsAdapterUmeng.getInstance();
                    break;
                case ADAPTER_DRATENO:
                    instance.adapter = Yodo1AnalyticsAdapterDrateno.getInstance();
                    break;
            }
        }

        // The manifest channel is applied only if it is non-empty; with no YoSDKManage instance
        // the channel is null and setChannel is skipped.
        String channel = this.getChannelFromConfig();
        if (null != channel && channel.length() > 0) {
            this.setChannel(channel);
        }
    }

    /**
     * One worker thread with an unbounded queue runs events one at a time in submission order.
     */
    private static synchronized ExecutorService getExecutor() {
        if (executor == null) {
            // Core and maximum size are both 1, so the 15-second keep-alive never retires the
            // worker. The unbounded queue means execute never rejects a task for lack of capacity.
            executor = new ThreadPoolExecutor(1, 1, 15, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>());
        }
        return executor;
    }

    /**
     * Does work only until the app key from the "data_analytic" config is read. A non-null key
     * marks the instance initialized.
     */
    private void loadThirdPartyKey() {
        // A missing config or a null key leaves the field null, so the lookup is tried again on
        // the next getInstance.
        if (thirdPartyAppKey == null) {
            OAuthConfig cfg = OAuthConfigManager.getInstance().getConfig(analyticsKey);
            if (cfg != null) {
                thirdPartyAppKey = cfg.getAppKey();
                if (instance.thirdPartyAppKey != null) {
                    instance.initialized = true;
                }
            }
        }
    }

    private String getChannelFromConfig() {
        String channel = null;
        // ManifestReader needs the SDK context, so with no YoSDKManage instance this returns null
        // and the caller sets no channel.
        if (YoSDKManage.getInstance() != null) {
            channel = ManifestReader.getChannel(YoSDKManage.getInstance().getContext());
        }
        return channel;
    }

    /**
     * 初始化数据统计SDK，于Application.onCreate()中调用。调用示例：<br>{@code Yodo1Analytics.startWithAppKey(this, "YOUR_APP_KEY", Yodo1Analytics.REPORT_POLICY_DAILY);}
     *
     * @param context 应用上下文
     * @param appKey  SDK AppKey
     * @param policy  数据统计SDK数据发送策略，可选的值：<br>{@link Yodo1Analytics#REPORT_POLICY_REALTIME} - 实时上传<br>{@link Yodo1Analytics#REPORT_POLICY_ONLAUNCH} - 每次启动时上传<br>{@link Yodo1Analytics#REPORT_POLICY_DAILY} - 每天上传<br>{@link Yodo1Analytics#REPORT_POLICY_WIFIONLY} - WIFI下上传
     */
    public final synchronized static void startWithAppKey(Context context, String appKey, int policy) {
        // The adapter is resolved now, on the caller's thread. With the aggregate adapter no key
        // is stored here, because getAppKeyByAdapterType then asks the aggregate adapter instead.
        int type = getInstance().adapter.getAdapterType();
        if (type != ADAPTER_AGG) {
            // With the default Drateno adapter, startWithAppKey(ctx, "K", p) stores appKeys[2] =
            // "K", and getAppKeyByAdapterType(2) later returns "K".
            appKeys.put(type, appKey);
        }

        getInstance().adapter.startWithAppKey(context, appKey, policy);
    }

    /**
     * 开始新会话时应调用此方法，建议于BaseGameActivity.onCreate()或Activity.onResume()中调用
     */
    public final synchronized static void onStartSession(final Context context) {
        // getInstance runs init on any new instance and init sets initialized, so this returns
        // early only when YoSDKManage has no instance.
        if (YoSDKManage.getInstance() == null || !getInstance().initialized) {
            return;
        }

        // Passes the key from the data_analytic config, not the key given to startWithAppKey, and
        // it may be null. sessionStarted is set even when the adapter ignores the call, as the
        // Drateno adapter does after disableLaunch.
        getInstance().adapter.startSession(context, getInstance().thirdPartyAppKey);
        getInstance().sessionStarted = true;
    }

    /**
     * 结束会话时应调用此方法。建议于Activity.onPause()中调用
     */
    public final synchronized static void onEndSession(final Context context) {
        if (YoSDKManage.getInstance() == null || !getInstance().initialized) {
            return;
        }

        getInstance().adapter.onEndSession(context);

    }

    /**
     * 增加SDK初始化的监听者
     *
     * @param l SDK初始化的监听者
     */
    public final static void addYodo1StatusListener(Yodo1SDKStatusListener l) {
        getInstance().addYodo1SdkConfigObserver(l);
    }

    /**
     * 是否打开调试模式，默认是关闭的，不支持所有的平台
     *
     * @param debug TRUE为打开调试模式下则会有相关打印输出
     */
    public final static void setDebugMode(boolean debug) {
        // The flag is stored before the adapter call, so isDebugOn reports it even for adapters
        // that ignore debug mode.
        debugOn = debug;
        getInstance().adapter.setDebugMode(debug);
    }


    /**
     * 是否开启了调试模式，建议其他工具使用，请先在应用启动的时候调用一下{@link Yodo1Analytics#setDebugMode(boolean debug)}，默认false
     *
     * @return 是否开启了调试模式
     */
    public final static boolean isDebugOn() {
        return debugOn;
    }

    public final synchronized static void logEvent(final Context context, final String eventId) {
        // The runnable calls getInstance when it runs, not when it is queued. An event queued
        // before addAdapter or destroy therefore goes to whatever adapter is current when the
        // worker reaches it.
        getExecutor().execute(new Runnable() {

            @Override
            public void run() {
                getInstance().adapter.logEvent(context, eventId);

            }
        });
    }

    public final synchronized static void logEvent(final Context context, final String eventId, final String label) {
        getExecutor().execute(new Runnable() {

            @Override
            public void run() {
                getInstance().adapter.logEvent(context, eventId, label);

            }
        });
    }

    /**
     * Maps to the adapter's logMultiTagsEvent2. The runnable captures the map reference, so
     * changing the map after this call can change what the worker sends.
     */
    public final synchronized static void logMultiTagsEvent(final Context context, final String event, final Map map) {
        getExecutor().execute(new Runnable() {

            @Override
            public void run() {
                getInstance().adapter.logMultiTagsEvent2(context, event, map);

            }
        });

    }

    /**
     * Unlike the logEvent calls, this method is not synchronized on the class, but getExecutor is.
     * The single worker still runs tasks in the order execute was called.
     */
    public final static void beginEvent(final Context context, final String eventId) {
        getExecutor().execute(new Runnable() {

            @Override
            public void run() {
                getInstance().adapter.beginEvent(context, eventId);
            }
        });
    }

    public final static void beginEvent(final Context context, final String eventId, final String label) {
        getExecutor().execute(new Runnable() {

            @Override
            public void run() {
                getInstance().adapter.beginEvent(context, eventId, label);
            }
        });
    }

    public final static void beginMultiTagsEvent(final Context context, final String eventId, final Map map,
                                                 final String label) {
        getExecutor().execute(new Runnable() {

            @Override
            public void run() {

                getInstance().adapter.beginMultiTagsEvent(context, eventId, map, label);
            }
        });
    }

    public final static void endEvent(final Context context, final String eventId) {
        getExecutor().execute(new Runnable() {

            @Override
            public void run() {
                getInstance().adapter.endEvent(context, eventId);

            }
        });
    }

    public final static void endEvent(final Context context, final String eventId, final String label) {
        getExecutor().execute(new Runnable() {

            @Override
            public void run() {
                getInstance().adapter.endEvent(context, eventId, label);
            }
        });
    }

    public final static void endMultiTagsEvent(final Context context, final String eventId, final String label) {
        getExecutor().execute(new Runnable() {

            @Override
            public void run() {
                getInstance().adapter.endMultiTagsEvent(context, eventId, label);
            }
        });
    }

    /**
     * Configuration setters run synchronously on the caller's thread, so they can take effect
     * before events still waiting in the worker queue.
     */
    public final static void setAPIEnvironment(int env) {
        getInstance().adapter.setAPIEnvironment(env);
    }

    public final static void setAPIRegion(int region) {
        getInstance().adapter.setAPIRegion(region);
    }

    public final static void setSessionContinueMillis(long milliSec) {
        getInstance().adapter.setSessionContinueMillis(milliSec);
    }

    public final static void setAge(Context context, int age) {
        getInstance().adapter.setAge(context, age);
    }

    public final static void setChannel(String channel) {
        getInstance().adapter.setChannel(channel);
    }

    /**
     * 是否已调用onStartSession()
     */
    public static boolean hasStartedSession() {
        return getInstance().sessionStarted;
    }

    @Override
    public void destroy() {
        synchronized (Yodo1Analytics.class) {
            // Only the reference is dropped. The executor, appKeys, adapterType and debugOn are
            // static and survive, and the Drateno adapter singleton keeps its disabled flag. The
            // next getInstance builds a new instance from these, choosing the aggregate adapter if
            // addAdapter was called earlier.
            instance = null;
        }
    }

    @Override
    public void update(Observable observable, Object data) {
    }

    public static void setProxy(String app) {
        getInstance().adapter.setProxy(app);

    }

    /**
     * Unlike startWithAppKey, this method is not synchronized. adapterType is set to ADAPTER_AGG
     * first, so a rebuild after destroy also starts from the aggregate adapter.
     */
    public static void addAdapter(int type, String appKey) {

        AnalyticsAdapter adapter = getInstance().adapter;

        adapterType = ADAPTER_AGG;
        if (adapter != null && adapter instanceof Yodo1AnalyticsAdapterAgg) {
            ((Yodo1AnalyticsAdapterAgg) adapter).addAdapter(type, appKey);
        } else {
            // The previous non-aggregate adapter is dropped from the facade. Keys it stored in
            // appKeys remain, but getAppKeyByAdapterType no longer reads them.
            getInstance().adapter = Yodo1AnalyticsAdapterAgg.getInstance();
            ((Yodo1AnalyticsAdapterAgg) getInstance().adapter).addAdapter(type, appKey);

        }
    }

    public static String getAppKeyByAdapterType(int type) {

        if (getInstance().adapter instanceof Yodo1AnalyticsAdapterAgg) {
            return ((Yodo1AnalyticsAdapterAgg) getInstance().adapter).getAppKey(type);
        } else {
            return appKeys.get(type);
        }

    }

    public static void disableLaunch(int adapterType) {
        getInstance().adapter.disableLaunch(adapterType);
    }
}
