/*
 * Runs an in-game community window over the current activity: a floating open button added to the
 * activity's decor view, a Dialog that holds a bottom-anchored frame with five tabs, and a popup
 * for incoming game informs. start() installs a handler on CommunityConfigManage; when a message
 * arrives while the feature is enabled and not yet started, initialize adds the open button,
 * starts notification and user-activity polling, and registers this singleton as the message
 * listener. A tap on the button or on an inform popup runs openDialog, which builds the frame view
 * on first use, shows the dialog, marks the window expanded and selects the home tab. Dismissing
 * the dialog collapses the state and clears the content caches. Static fields hold settings that
 * callers give before the window is built, plus the expanded flag that pause, resume and the
 * frame's touch handling read. destroy removes the views and releases the managers on the UI
 * thread.
 */
package com.drateno.sdk.yoping;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.share.android.resource.ResourceHelper;
import com.drateno.common.analytics.Yodo1Analytics;
import com.drateno.common.manage.IManage;
import com.drateno.image.load.ImageLoadCallback;
import com.drateno.kryptanium.Kryptanium;
import com.drateno.kryptanium.KryptaniumFeatureManager;
import com.drateno.kryptanium.KryptaniumRewardItem;
import com.drateno.sdk.YoSDKBase;
import com.drateno.sdk.YoSDKManage;
import com.drateno.sdk.yoping.manager.ConfigManager;
import com.drateno.sdk.yoping.manager.ContentManager;
import com.drateno.sdk.yoping.manager.ImageConfigManager;
import com.drateno.sdk.yoping.manager.LoginManager;
import com.drateno.sdk.yoping.manager.MessageManager;
import com.drateno.sdk.yoping.manager.SessionManager;
import com.drateno.sdk.yoping.manager.StatisticsManager;
import com.drateno.sdk.yoping.manager.UserManager;
import com.drateno.sdk.yoping.callback.ProfileTabCallback;
import com.drateno.sdk.yoping.data.struct.GameInform;
import com.drateno.sdk.yoping.profile.ContentCache;
import com.drateno.sdk.yoping.profile.ProfileContent;
import com.drateno.sdk.yoping.profile.TopicsContent;
import com.drateno.sdk.yoping.profile.UsersContent;
import com.drateno.sdk.yoping.profile.HomeContent;
import com.drateno.sdk.yoping.profile.BasePage;
import com.drateno.sdk.yoping.profile.ScreenshotsContent;
import com.drateno.sdk.yoping.tab.HotTabPage;
import com.drateno.sdk.yoping.tab.ProfileTabPage;
import com.drateno.sdk.yoping.tab.TabPage;
import com.drateno.sdk.yoping.tab.TabController;
import com.drateno.sdk.yoping.responseparse.ResponsePagination;
import com.drateno.sdk.yoping.tools.BitmapUtils;
import com.drateno.sdk.yoping.tools.ImageLoader;
import com.drateno.sdk.yoping.tools.OpenRelativeListener;
import com.drateno.sdk.yoping.tools.Tools;
import com.drateno.widget.TouchEffectListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 小部件管理－使用单例
 */
public class Yodo1Community implements IManage, YoSDKBase, MessageManager.MessageListener, TabController.TabListener {
    /**
     * Tab indexes, in the same order setupTabs adds the tabs to TabController; buildContentForTab
     * maps each index to its page, and refreshContent selects TAB_HOME on every open.
     */
    public final static  int TAB_HOME = 0;
    public final static  int TAB_TOPICS = 1;
    public final static int TAB_SCREENSHOTS = 2;
    public final static int TAB_USERS = 3;
    public final static int TAB_PROFILE = 4;

    /**
     * Compared with Configuration constants only in createFrameView. The default 0 equals
     * ORIENTATION_UNDEFINED and is treated like landscape, so the extra margin goes to the width.
     */
    public static int orientation = 0;


    /**
     * The one inform popup currently tracked; it is static so that the static onPause and onResume
     * can close it without the instance.
     */
    private static PopupWindow informPopup;

    private Yodo1CommunityListener communityListener;
    /**
     * Kept only so getTagOffsetInPercent can return it; the default is 0.5.
     */
    private static float tagOffsetPercent = 0.5f;
    /**
     * True while the dialog is open; the constructor resets it and setExpanded flips it. The root
     * view consumes touches only while it is true, informs pop up only while it is false, and
     * pause or resume end or begin the open analytics event only while it is true.
     */
    public static boolean sExpanded = false;
    public static String channelId;
    /**
     * Stays true until the first real state change in setExpanded, so the home-tab analytics event
     * is logged once per instance.
     */
    private boolean firstSwitch = true;
    /**
     * Set by the config handler after initialize, so a second handler message does not initialize
     * again; destroy tears down only while it is set and then clears it.
     */
    private boolean started;
    /**
     * Copies sExpanded after each change in setExpanded and is what isWindowOpened reports.
     */
    private boolean windowOpened;
    /**
     * Created by the first openDialog and reused by later opens; only destroy cancels it and sets
     * it back to null.
     */
    private Dialog dialog;

    /**
     * Set when the window is opened from an inform popup; refreshContent clears it and asks
     * TabController to open the inform, so it works once per tap.
     */
    private static boolean openInformOnShow;
    /**
     * Set by requestScreenshot and cleared either by update, which takes the screenshot, or by
     * queryScreenshotState, which reports it; whichever runs first consumes the request.
     */
    private boolean screenshotRequested;
    /**
     * Full-size layer added to the decor view to hold the open button; destroy detaches it and
     * drops the reference.
     */
    private FrameLayout openButtonLayer;

    /**
     * Read by showOpenButton as x and y margins, so setPoint must be called before the config
     * handler runs initialize.
     */
    private static Point openButtonPoint;

    private static Yodo1Community instance;
    private FrameLayout rootView;
    private ViewGroup frameLayout;
    private ViewGroup frameView;
    private RelativeLayout slidingDrawer;

    /**
     * Only getInstance calls this. Registering as MessageManager's listener here means inform
     * pages reach onMessagesStateChanged even before start.
     */
    private Yodo1Community() {
        sExpanded = false;
        firstSwitch = true;

        MessageManager.getInstance().setListener(this);
    }

    /**
     * Only raises the flag; the screenshot is taken on the next update call.
     */
    public void requestScreenshot() {
        screenshotRequested = true;
    }

    /**
     * Closes the window as its close button does, so the game shows again.
     */
    public void closeWindow() {
        // Dismissing runs the listener set in openDialog, which collapses the window and clears
        // the content. Before the first open the dialog is null and nothing happens.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Returns the pending request and clears it, so a request is reported once and update will
     * then no longer take the screenshot for it.
     */
    public static boolean queryScreenshotState() {
        boolean screenshot = getInstance().screenshotRequested;
        getInstance().screenshotRequested = false;
        return screenshot;
    }

    /**
     * Each call checks the flag and, when set, screenshots the SDK's current activity, then clears
     * the flag so one request yields one screenshot.
     */
    public void update() {
        if(screenshotRequested) {
            Tools.takeScreenshot((Activity)YoSDKManage.getInstance().getContext());
            screenshotRequested = false;
        }
    }

    /**
     * Read only when createFrameView sizes the frame, and that happens only while rootView is
     * null, so a change after the first open takes effect only after destroy.
     */
    public static void setOrientation(int orientation){
        Yodo1Community.orientation = orientation;

    }

    /**
     * 设置打开按钮的位置
     * @param point 位置
     */
    public static void setPoint(Point point){
        // Stores the reference as given; showOpenButton reads its x and y when the button is
        // built.
        openButtonPoint = point;
    }

    /**
     * Besides keeping the id in the static field, passes the same channel to analytics.
     */
    public static void setChannelId(String channelId) {
        Yodo1Community.channelId = channelId;
        Yodo1Analytics.setChannel(channelId);
    }

    public static void setTagOffsetInPercent(float offset) {
        tagOffsetPercent = offset;
    }

    public static float getTagOffsetInPercent() {
        return tagOffsetPercent;
    }

    /**
     * The first call creates the instance, turns on SnsConfig's community flag and registers the
     * instance with YoSDKManage under this class's name; later calls return the same object.
     */
    public static Yodo1Community getInstance() {
        if (instance == null) {
            instance = new Yodo1Community();
            com.drateno.sns.SnsConfig.communityEnabled = true;
            YoSDKManage.getInstance().addManage(Yodo1Community.class.getName(), instance);
        }

        return instance;
    }

    /**
     * The handler is created inside runOnUiThread, so the no-argument Handler binds to the UI
     * thread's Looper and handleMessage runs there. Nothing is shown until CommunityConfigManage
     * sends a message to it.
     */
    @SuppressLint("HandlerLeak")
    public void start() {
        ((Activity) YoSDKManage.getInstance().getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommunityConfigManage.getInstance().setHandler(new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // Both conditions are needed: a disabled feature never initializes, and
                        // started keeps repeated messages from adding a second open button or
                        // calling onStart and onShow again.
                        if (CommunityConfigManage.getInstance().isEnabled() && !started) {
                            initialize();
                            started = true;
                            if (communityListener != null) {
                                communityListener.onStart();
                                communityListener.onShow();
                            }
                        }
                    }
                  });
            }
        });

    }

    /**
     * Because this runnable is already on the UI thread, destroy's own runOnUiThread runs its
     * teardown at once, so the listener's onEnd comes after the views and managers are released.
     */
    public void end() {
        if ((Activity) YoSDKManage.getInstance().getContext() != null) {
            ((Activity) YoSDKManage.getInstance().getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    destroy();
                    if (communityListener != null) {
                        communityListener.onEnd();
                    }
                }
            });
        }
    }

    /**
     * Multiplies by the display density and adds 0.5 so the cast rounds to nearest: 11 dip at
     * density 1.5 gives 16.5 + 0.5 = 17 px.
     */
    public static int dip2px(Context context, float dipValue){
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * Divides by the density and rounds the same way: 25 px at density 1.5 gives 16.67 + 0.5,
     * which truncates to 17 dip.
     */
    public static int px2dip(Context context, float pxValue){  
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Runs once per start: the open button first, then notification and user-activity polling,
     * then re-registration as the message listener in case release dropped it.
     */
    private void initialize() {
        initOpenButton();

        NotificationManage.getInstance().startQuery();
        UserActivityManage.getInstance().start();

        onRestore();
    }

    /**
     * Null until openDialog has built the frame for the first time.
     */
    public ViewGroup getFrameView(){
        return frameView;
    }

    /**
     * Delegates to showOpenButton, so openButtonPoint must already be set.
     */
    private void initOpenButton() {

        showOpenButton();
    }

    /**
     * 构造窗口view
     *
     * @return view
     */
    private View createFrameView() {
        // Builds the window's view tree: sizes the frame, records the capture and share sizes,
        // creates the touch-aware root, inflates the frame into it, wires the close button and the
        // tabs, and follows login changes. openDialog calls it only while rootView is null.
        Activity activity = (Activity) YoSDKManage.getInstance().getContext();

        // This margin dimension is added to one side of the frame below.
        int actionBarHeight = ((Activity) YoSDKManage.getInstance().getContext()).getResources().getDimensionPixelSize(ResourceHelper.getDimenId((Activity) YoSDKManage.getInstance().getContext(), "drateno_login_margin_top"));

        int frameWidth;
        int frameHeight;
        // The base size comes from portrait or landscape dimension resources, chosen by the
        // activity's current configuration rather than by the static orientation field.
        if(((Activity) YoSDKManage.getInstance().getContext()).getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            frameWidth = ((Activity) YoSDKManage.getInstance().getContext()).getResources().getDimensionPixelSize(ResourceHelper.getDimenId((Activity) YoSDKManage.getInstance().getContext(), "drateno_community_frame_wh_port"));
            frameHeight = ((Activity) YoSDKManage.getInstance().getContext()).getResources().getDimensionPixelSize(ResourceHelper.getDimenId((Activity) YoSDKManage.getInstance().getContext(), "drateno_community_frame_th_port"));
        }else{
            frameWidth = ((Activity) YoSDKManage.getInstance().getContext()).getResources().getDimensionPixelSize(ResourceHelper.getDimenId((Activity) YoSDKManage.getInstance().getContext(), "drateno_community_frame_wh"));
            frameHeight = ((Activity) YoSDKManage.getInstance().getContext()).getResources().getDimensionPixelSize(ResourceHelper.getDimenId((Activity) YoSDKManage.getInstance().getContext(), "drateno_community_frame_th"));
        }

        // The extra margin follows the static orientation field instead: landscape or undefined
        // widen the frame, any other value makes it taller. Example: a 600 x 400 landscape frame
        // with a 48 px margin becomes 648 x 400.
        if(orientation == Configuration.ORIENTATION_LANDSCAPE){
            frameWidth += actionBarHeight;
        }else{
            if(orientation == Configuration.ORIENTATION_UNDEFINED){
                frameWidth += actionBarHeight;
            }else{
                frameHeight +=  actionBarHeight;
            }
        }

        // The capture size is the final frame size, margin included.
        CommunityConfigManage.getInstance().setCaptureSize(frameWidth,frameHeight);

        // The hot tab bitmap is decoded only for its width: the share area is the frame width
        // minus that width and 24 px, so a 648 px frame with a 72 px icon gives 552 px.
        int drawable_hot = ResourceHelper.getDrawableId((Activity) YoSDKManage.getInstance().getContext(), "drateno_yoping_tabindicator_button_hot");
        Bitmap bitmap = BitmapFactory.decodeResource(((Activity) YoSDKManage.getInstance().getContext()).getResources(), drawable_hot);
        CommunityConfigManage.getInstance().setShareSize(frameWidth - bitmap.getWidth() - 24, frameHeight);

        // The full-screen root returns sExpanded from onTouchEvent, so it consumes touches only
        // while the window is open and passes them on otherwise.
        if (rootView == null) {
            rootView = new FrameLayout(activity){

                @Override
                public boolean onTouchEvent(MotionEvent event) {
                    super.onTouchEvent(event);
                    return sExpanded;
                }
            };

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            rootView.setLayoutParams(params);
        }

        // Every build inflates a new frame and adds it to rootView; openDialog builds only when
        // rootView is null, so each root holds one frame.
        inflateFrame(activity, frameWidth, frameHeight);
        rootView.addView(frameLayout);
        frameView = (ViewGroup) frameLayout.findViewById(ResourceHelper.getViewId(activity, "drateno_yoping_frame_content"));
        ViewGroup tabIndicatorParent = (ViewGroup) frameView
                .findViewById(ResourceHelper.getViewId(activity, "drateno_yoping_tabpage_indicator_parentview"));
        ViewGroup contentParent = (ViewGroup) frameView
                .findViewById(ResourceHelper.getViewId(activity, "drateno_yoping_tabpage_content_parentview"));

        // Must follow inflateFrame, because the close button is looked up inside slidingDrawer,
        // which inflateFrame sets.
        setupCloseButton();
        // TabController needs the indicator and content parents before setupTabs adds tabs; this
        // instance becomes its tab listener so buildContentForTab supplies each tab's page.
        TabController.getInstance().init((Activity) YoSDKManage.getInstance().getContext(), tabIndicatorParent, contentParent);
        TabController.getInstance().setTabListener(this);

        setupTabs();
        // The tabs follow the login state (the profile tab's image and content).
        UserManager.getInstance().addListener(new UserManager.PageDataListener() {
            @Override
            public boolean onLoginStateChanged(boolean isLogin) {
                refreshTabs();
                return false;
            }
        });
        return rootView;
    }

	/**
	 * 显示打开按钮
	 */
	private void showOpenButton() {
        // openButtonPoint must be set; its x becomes the button's left margin and its y the top
        // margin inside the layer.
        final int mPointX = openButtonPoint.x;
        final int mPointY = openButtonPoint.y;

        // Adding to the decor view lets the button float above the activity's content without the
        // game's layout knowing of it.
        ViewGroup decorView = (ViewGroup) ((Activity) YoSDKManage.getInstance().getContext()).getWindow().getDecorView();

        openButtonLayer = new FrameLayout((Activity)YoSDKManage.getInstance().getContext());

        // The layout's root must be an OpenRelativeListener, since it is cast here and then told
        // the message and status states.
        final OpenRelativeListener openDialogLayout = (OpenRelativeListener) ((Activity) YoSDKManage.getInstance().getContext()).getLayoutInflater().inflate(
                ResourceHelper.getLayoutId((Activity) YoSDKManage.getInstance().getContext(), "drateno_community_show_sdk_dialog"), null);

        View openView = openDialogLayout.findViewById(ResourceHelper.getViewId((Activity) YoSDKManage.getInstance().getContext(), "drateno_yoping_handle_open"));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = mPointY;
        params.leftMargin = mPointX;
        openView.setLayoutParams(params);
        // A tap opens the window as an inform popup's tap does, but without the inform flag, so
        // the home tab shows.
        openView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openDialog();
            }
        });

        openView.setOnTouchListener(new TouchEffectListener());
        // A new button shows the status known so far: the informs' flag, or new user activity.
        openDialogLayout.onMessagesStateChanged(null);
        if (UserActivityManage.getInstance().getStatusManager().hasNewMessage()) {
            openDialogLayout.onStatusChanged(UserActivityManage.getInstance().getStatusManager());
        }

        // The layout goes into the layer and the layer into the decor view; destroy later removes
        // the layer as one piece.
        openButtonLayer.addView(openDialogLayout);

        decorView.addView(openButtonLayer);
	}
	
	@SuppressWarnings("deprecation")
	private void showGameInform(GameInform inform) {

        // Closes any popup still showing first, so at most one inform popup is tracked at a time.
        dismissInformPopup();

        Activity activity = (Activity) YoSDKManage.getInstance().getContext();

        final View contentView = activity.getLayoutInflater().inflate(ResourceHelper.getLayoutId((Activity) YoSDKManage.getInstance().getContext(), "drateno_community_frame_game_inform_layout"), null);

        // Wrap-content popup; kept in the static field so pause, resume, setExpanded and destroy
        // can close it.
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        informPopup = popupWindow;

        // A tap on the body or on details closes the popup, sets openInformOnShow and opens the
        // window; refreshContent then asks TabController to open the inform.
        contentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                openInformOnShow = true;
                openDialog();
            }
        });
        TextView title = (TextView) contentView.findViewById(ResourceHelper.getViewId((Activity) YoSDKManage.getInstance().getContext(), "drateno_community_frame_game_inform_title"));
        title.setText(inform.getTitle());

        TextView content = (TextView) contentView.findViewById(ResourceHelper.getViewId((Activity) YoSDKManage.getInstance().getContext(), "drateno_community_frame_game_inform_content"));
        content.setText(inform.getContent());

        TextView details = (TextView) contentView.findViewById(ResourceHelper.getViewId((Activity) YoSDKManage.getInstance().getContext(), "drateno_community_frame_game_inform_details"));
        details.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                openInformOnShow = true;
                openDialog();
            }
        });
        // The close image only dismisses the popup and leaves the window closed.
        ImageView close = (ImageView) contentView.findViewById(ResourceHelper.getViewId((Activity) YoSDKManage.getInstance().getContext(), "drateno_community_frame_game_inform_close"));
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        final ImageView icon = (ImageView) contentView.findViewById(ResourceHelper.getViewId((Activity) YoSDKManage.getInstance().getContext(), "drateno_community_frame_game_inform_icon"));

        // The icon is shown only for a non-empty URL; onFailure does nothing, so the icon then
        // shows whatever the layout gives it.
        if (inform.getIcon_url() != null && !"".equals(inform.getIcon_url())) {
            icon.setVisibility(View.VISIBLE);
            ImageConfigManager.getInstance();
            ImageConfigManager.getImageLoader().loadImage(ImageLoader.buildUrl(inform.getIcon_url()), new ImageLoadCallback(){

                @Override
                public void onFailure(){

                }

                @Override
                public void onLoaded(Bitmap bitmap){
                    if(bitmap!=null){
                        icon.setImageBitmap(bitmap);
                    }
                }
            });
        } else {
            icon.setVisibility(View.GONE);
        }

        // 控制点击informPopup之外的区域是否关闭它,必须设置背景才能响应外部触摸
        informPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Outside touches close the popup; this works because a background was set on the line
        // above.
        informPopup.setOutsideTouchable(true);
        informPopup.setTouchable(true);
        informPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

        informPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
        // Placed at the bottom centre of the decor view; with BOTTOM gravity the y offset of 100
        // raises it 100 px from the bottom edge.
        informPopup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 100);
		
	}

	/**
	 * 打开对话框
	 */
	private void openDialog() {
        // Builds the view tree on the first open or after destroy has dropped the root.
        if (getRootView() == null) {
            createFrameView();
        }

        // The dialog is made once and reused. It does not cancel on outside touches, so only the
        // close button or closeWindow dismisses it; its dismiss listener collapses the state and
        // clears the content.
        if (dialog == null) {
            dialog = new Dialog((Activity) YoSDKManage.getInstance().getContext(), ResourceHelper.getStyleId(((Activity) YoSDKManage.getInstance().getContext()), "drateno_community_dialog_style"));
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(rootView);
            dialog.show();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    setExpanded(false);

                    cleanupContent();
                }
            });
        } else {
            dialog.show();
        }
        // Marks the window open (analytics and listener callbacks) before refreshContent selects
        // the home tab, which refreshes only while expanded.
        setExpanded(true);

        refreshContent();
	}

    public View getRootView() {
        return rootView;
    }
	
	/**
	 * Called through the TabListener; each call returns a new page for the index, the profile page
	 * built with the user known at that moment, and null for any index outside 0 to 4.
	 */
	@Override
	public BasePage buildContentForTab(int index) {
		BasePage basePage = null;

		switch (index) {
            case TAB_HOME:
                basePage = new HomeContent();
                break;

            case TAB_TOPICS:
                basePage = new TopicsContent();
                break;

            case TAB_SCREENSHOTS:
                basePage = new ScreenshotsContent();
                break;

            case TAB_USERS:
                basePage = new UsersContent();
                break;

            case TAB_PROFILE:
                basePage = new ProfileContent(true, UserManager.getInstance().getUser());
                break;

            default:
                break;
		}

		return basePage;
	}

    /**
     * Inflates the frame layout, keeps its sliding drawer for the close button and menu
     * background, and sizes the frame to width by height anchored at the bottom of the root.
     */
    void inflateFrame(Activity activity, int width, int height) {
        frameLayout = (ViewGroup) activity.getLayoutInflater().inflate(
                ResourceHelper.getLayoutId(activity, "drateno_yoping_frame_layout"), null);

        slidingDrawer = (RelativeLayout) frameLayout.findViewById(ResourceHelper.getViewId(activity, "drateno_yoping_slidingdrawer"));
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(width, height, Gravity.BOTTOM);
        frameLayout.setLayoutParams(fl);
    }
    
    /**
     * The order of addTab calls gives the indexes that the TAB_ constants name; the home tab is a
     * HotTabPage and the profile tab a ProfileTabPage.
     */
    private void setupTabs() {
        int drawable_hot = ResourceHelper.getDrawableId((Activity) YoSDKManage.getInstance().getContext(), "drateno_yoping_tabindicator_button_hot");
        TabPage tabpage_hot = createHotTabPage(drawable_hot);
        setTabWord(tabpage_hot, "drateno_yoping_word_home");
        TabController.getInstance().addTab(tabpage_hot);

        int drawable_topic = ResourceHelper.getDrawableId((Activity) YoSDKManage.getInstance().getContext(), "drateno_yoping_tabindicator_button_topic");
        TabPage tabpage_topic = createTabPage(drawable_topic);
        setTabWord(tabpage_topic, "drateno_yoping_word_topics");
        TabController.getInstance().addTab(tabpage_topic);

        int drawable_image = ResourceHelper.getDrawableId((Activity) YoSDKManage.getInstance().getContext(), "drateno_yoping_tabindicator_button_image");
        TabPage tabpage_image = createTabPage(drawable_image);
        setTabWord(tabpage_image, "drateno_yoping_word_screenshots");
        TabController.getInstance().addTab(tabpage_image);
        // With FEATURE_SCREENSHOTALBUMS off the tab keeps its index but is not offered.
        if (!KryptaniumFeatureManager.hasFeature(Kryptanium.FEATURE_SCREENSHOTALBUMS)) {
            tabpage_image.getIndicator().setVisibility(View.GONE);
        }

        int drawable_users = ResourceHelper.getDrawableId((Activity) YoSDKManage.getInstance().getContext(), "drateno_yoping_tabindicator_button_users");
        TabPage tabpage_players = createTabPage(drawable_users);
        setTabWord(tabpage_players, "drateno_yoping_word_users");
        TabController.getInstance().addTab(tabpage_players);

        int drawable_profile;

        // The profile drawable chosen here is set again by showProfileImage inside
        // createProfileTabPage, using the same login test.
        if(UserManager.getInstance().getUser() != null){
            drawable_profile = ResourceHelper.getDrawableId((Activity) YoSDKManage.getInstance().getContext(), "drateno_yoping_tabindicator_button_profile_logout");
        }else{
            drawable_profile = ResourceHelper.getDrawableId((Activity) YoSDKManage.getInstance().getContext(), "drateno_yoping_tabindicator_button_profile_login");
        }

        TabPage tabpage_profile = createProfileTabPage(drawable_profile, true);
        setTabWord(tabpage_profile, "drateno_yoping_word_profile");
        TabController.getInstance().addTab(tabpage_profile);
    }

    /**
     * Shows the tab's word (a string resource name) under its indicator's picture, which alone
     * does not tell the tabs apart.
     */
    private void setTabWord(TabPage tabpage, String stringName) {
        Activity activity = (Activity) YoSDKManage.getInstance().getContext();
        TextView word = (TextView) tabpage.getIndicator().findViewById(
                ResourceHelper.getViewId(activity, "drateno_yoping_tabindicator_text"));
        word.setText(ResourceHelper.getStringId(activity, stringName));
    }

    /**
     * Plain tabs take this path with false, so they are ordinary TabPages without a profile
     * callback.
     */
    private TabPage createTabPage(final int drawableId) {
        return createTabPage(drawableId, false);
    }

    /**
     * 更新背景
     */
    private void updateMenuBackground(){

        if (slidingDrawer != null) {
            View v = slidingDrawer.findViewById(ResourceHelper
                    .getViewId((Activity) YoSDKManage.getInstance().getContext(),
                            "drateno_yoping_frame_content_body_detailedness"));
            if(v!=null){
                if(((Activity) YoSDKManage.getInstance().getContext()).getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                    v.setBackgroundDrawable(((Activity) YoSDKManage.getInstance().getContext()).getResources().getDrawable(ResourceHelper.getDrawableId((Activity) YoSDKManage.getInstance().getContext(), "drateno_community_frame_menu_port")));
                }else{
                    v.setBackgroundDrawable(((Activity) YoSDKManage.getInstance().getContext()).getResources().getDrawable(ResourceHelper.getDrawableId((Activity) YoSDKManage.getInstance().getContext(), "drateno_community_frame_menu_right")));
                }
            }
        }
    }

    /**
     * With true, the tab becomes a ProfileTabPage whose profile-change callback only redraws the
     * menu background; otherwise it is a plain TabPage.
     */
    private TabPage createTabPage(final int drawableId, boolean isProfileTabPage) {
        ViewGroup tabIndicator = (ViewGroup) ((Activity) YoSDKManage.getInstance().getContext()).getLayoutInflater().inflate(
                ResourceHelper.getLayoutId((Activity) YoSDKManage.getInstance().getContext(), "drateno_yoping_tabindicator"), null);
        ImageView imageview = (ImageView) tabIndicator.findViewById(ResourceHelper.getViewId((Activity) YoSDKManage.getInstance().getContext(),
                "drateno_yoping_tabindicator_image"));
        imageview.setImageResource(drawableId);

        TabPage tabpage;
        if (isProfileTabPage) {
            tabpage = new ProfileTabPage((Activity) YoSDKManage.getInstance().getContext(), tabIndicator, new ProfileTabCallback() {
                @Override
                public void onProfileChanged() {
                    updateMenuBackground();
                }
            });
        } else {
            tabpage = new TabPage((Activity) YoSDKManage.getInstance().getContext(), tabIndicator);
        }
        return tabpage;
    }

    /**
     * Same indicator as the plain tabs, wrapped in a HotTabPage.
     */
    private TabPage createHotTabPage(final int drawableId) {
        ViewGroup tabIndicator = (ViewGroup) ((Activity) YoSDKManage.getInstance().getContext()).getLayoutInflater().inflate(
                ResourceHelper.getLayoutId((Activity) YoSDKManage.getInstance().getContext(), "drateno_yoping_tabindicator"), null);
        ImageView imageview = (ImageView) tabIndicator.findViewById(ResourceHelper.getViewId((Activity) YoSDKManage.getInstance().getContext(),
                "drateno_yoping_tabindicator_image"));
        imageview.setImageResource(drawableId);

        return new HotTabPage((Activity) YoSDKManage.getInstance().getContext(), tabIndicator);
    }

    /**
     * Sets the given picture and then lets showProfileImage redraw it by login state before the
     * tab is built.
     */
    private TabPage createProfileTabPage(final int drawableId, boolean isProfileTabPage) {
        ViewGroup tabIndicator = (ViewGroup) ((Activity) YoSDKManage.getInstance().getContext()).getLayoutInflater().inflate(
                ResourceHelper.getLayoutId((Activity) YoSDKManage.getInstance().getContext(), "drateno_yoping_tabindicator"), null);
        final ImageView imageview = (ImageView) tabIndicator.findViewById(ResourceHelper.getViewId((Activity) YoSDKManage.getInstance().getContext(),
                "drateno_yoping_tabindicator_image"));
        imageview.setImageResource(drawableId);
        showProfileImage(imageview);
        return createProfileTab(tabIndicator, imageview, isProfileTabPage);
    }

    /**
     * The profile tab's image follows the login state: the login image when logged out, the
     * player's head when logged in.
     */
    private void showProfileImage(final ImageView imageview) {
        // Logged out: the login picture, fit-centred, with no background, and the method returns.
        if (UserManager.getInstance().getUser() == null) {
            imageview.setImageResource(ResourceHelper.getDrawableId((Activity) YoSDKManage.getInstance().getContext(), "drateno_yoping_tabindicator_button_profile_login"));
            imageview.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageview.setBackgroundDrawable(null);
            return;
        }

        // Logged in: the default head merged onto the tab background is shown at once, then
        // replaced by the avatar if one loads.
        if(UserManager.getInstance().getUser() != null){
            // 设置默认头像
            imageview.setImageResource(ResourceHelper.getDrawableId((Activity) YoSDKManage.getInstance().getContext(), "drateno_community_default_icon_head"));
            Drawable defaultdrawable = ((Activity) YoSDKManage.getInstance().getContext()).getResources().getDrawable(ResourceHelper.getDrawableId((Activity) YoSDKManage.getInstance().getContext(), "drateno_community_default_icon_head"));
            // This cast requires the default head resource to be a bitmap drawable.
            BitmapDrawable bd = (BitmapDrawable) defaultdrawable;
            Bitmap bm = bd.getBitmap();
            imageview.setImageBitmap(BitmapUtils.mergeWithBackground(bm,((Activity) YoSDKManage.getInstance().getContext()).getResources().getDrawable(ResourceHelper.getDrawableId((Activity) YoSDKManage.getInstance().getContext(), "drateno_yoping_tab_bg"))));
            imageview.setScaleType(ImageView.ScaleType.CENTER);
            Drawable bg = ((Activity) YoSDKManage.getInstance().getContext()).getResources().getDrawable(ResourceHelper.getDrawableId((Activity) YoSDKManage.getInstance().getContext(), "drateno_yoping_tab_transparent_bg"));
            imageview.setBackgroundDrawable(bg);

            if(UserManager.getInstance().getUser().getAvatarUrl() != null && !"".equals(UserManager.getInstance().getUser().getAvatarUrl())){
                ImageConfigManager.getInstance();
                // Asynchronous; when a bitmap arrives it replaces the default head, merged onto
                // the same tab background with the same scale and transparent background.
                ImageConfigManager.getImageLoader().loadImage(ImageLoader.buildUrl(UserManager.getInstance().getUser().getAvatarUrl()), new ImageLoadCallback(){

                    @Override
                    public void onFailure(){

                    }

                    @Override
                    public void onLoaded(Bitmap bitmap){
                        if(bitmap!=null){
                            imageview.setImageBitmap(BitmapUtils.mergeWithBackground(bitmap,((Activity) YoSDKManage.getInstance().getContext()).getResources().getDrawable(ResourceHelper.getDrawableId((Activity) YoSDKManage.getInstance().getContext(), "drateno_yoping_tab_bg"))));
                            imageview.setScaleType(ImageView.ScaleType.CENTER);
                            Drawable bg = ((Activity) YoSDKManage.getInstance().getContext()).getResources().getDrawable(ResourceHelper.getDrawableId((Activity) YoSDKManage.getInstance().getContext(), "drateno_yoping_tab_transparent_bg"));
                            imageview.setBackgroundDrawable(bg);
                        }
                    }
                });
            }
        }
    }

    /**
     * The profile-change callback redraws this tab's picture and the menu background, so both
     * follow changes made in the profile tab.
     */
    private TabPage createProfileTab(ViewGroup tabIndicator, final ImageView imageview, boolean isProfileTabPage) {
        TabPage tabpage;
        if (isProfileTabPage) {
            tabpage = new ProfileTabPage((Activity) YoSDKManage.getInstance().getContext(), tabIndicator, new ProfileTabCallback() {
                @Override
                public void onProfileChanged() {
                    showProfileImage(imageview);
                    updateMenuBackground();
                }
            });
        } else {
            tabpage = new TabPage((Activity) YoSDKManage.getInstance().getContext(), tabIndicator);
        }
        return tabpage;
    }

    @SuppressLint("NewApi")
    private void setupCloseButton() {
        View closeDialogView = slidingDrawer.findViewById(ResourceHelper.getViewId((Activity) YoSDKManage.getInstance().getContext(), "drateno_yoping_close_dialog"));
        closeDialogView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        closeDialogView.setOnTouchListener(new TouchEffectListener());
    }

    /**
     * Polling stops and the inform popup closes right away; the open analytics event is ended on
     * the UI thread only while expanded, pairing with the begin in onResume.
     */
    public static void onPause(final Context context) {
    	NotificationManage.getInstance().stopQuery();
        UserActivityManage.getInstance().stop();
        dismissInformPopup();

        if ((Activity) YoSDKManage.getInstance().getContext() != null) {
            ((Activity) YoSDKManage.getInstance().getContext()).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (Yodo1Community.sExpanded) {
                        Yodo1Analytics.endEvent(context, "sdk_comminity_open");
                    }
                }
            });
        }
    }

    /**
     * Polling restarts; while expanded, the open event is begun again and any popup closed. The
     * session resumes on every call, expanded or not.
     */
    public static void onResume(final Context context) {
    	NotificationManage.getInstance().startQuery();
        UserActivityManage.getInstance().start();
        if ((Activity) YoSDKManage.getInstance().getContext() != null) {

            ((Activity) YoSDKManage.getInstance().getContext()).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (Yodo1Community.sExpanded) {
                        Yodo1Analytics.beginEvent(context, "sdk_comminity_open");
                        Yodo1Community.dismissInformPopup();
                    }

                    SessionManager.getInstance().resume();
                }
            });
        }
    }
    
    /**
     * Does nothing when the state is unchanged. Opening begins the open event, calls Tools.onOpen
     * and onWindowOpened; closing dismisses the popup, ends the event and calls onWindowClosed.
     * The flag flips only after the callbacks, so they still see the old state.
     */
    private void setExpanded(boolean expand) {
        if (expand != sExpanded) {
            if (firstSwitch) {
                firstSwitch = false;
                //进入到“首页”Tab
                Yodo1Analytics.logEvent(YoSDKManage.getInstance().getContext(), "sdk_community_switchingtab_home");
            }
            
            Context context = YoSDKManage.getInstance().getContext();

            if (!sExpanded) {
                Yodo1Analytics.beginEvent(context, "sdk_comminity_open");
                Tools.onOpen((Activity) YoSDKManage.getInstance().getContext());
                if(communityListener!=null){
                    communityListener.onWindowOpened();
                }
            } else {
                dismissInformPopup();
                Yodo1Analytics.endEvent(context, "sdk_comminity_open");

                //关闭窗口
                if(communityListener!=null){
                    communityListener.onWindowClosed();
                }
            }

            sExpanded = !sExpanded;
            windowOpened = sExpanded;
        }
    }

    /**
     * Every open starts on the home tab. Only the current tab's page is refreshed, and only while
     * expanded; a pending inform is then opened once.
     */
    protected void refreshContent() {
        TabController.getInstance().selectTab(TAB_HOME);

        if (sExpanded) {
            TabPage tabPage = TabController.getInstance().getCurrentTab();
            if (tabPage != null) {
                BasePage page = tabPage.getContent();
                if (page != null) {
                	page.refresh();
                }
            }
        }
        
        if (openInformOnShow) {
            openInformOnShow = false;
            TabController.getInstance().openInform((Activity) YoSDKManage.getInstance().getContext());
        }
    }

    /**
     * Runs on each dismissal: clears the tabs, the image and content caches and the tool cache,
     * then releases ContentCache.
     */
    protected void cleanupContent() {
        TabController.getInstance().clear();
        ImageConfigManager.clearCache();
        ContentCache.reset();
        Tools.clearCache((Activity) YoSDKManage.getInstance().getContext());

        ContentCache.release();
    }

    public boolean isWindowOpened() {
        return windowOpened;
    }

    public void setCommunityListener(Yodo1CommunityListener communityListener) {
        this.communityListener = communityListener;
    }
    
	public Yodo1CommunityListener getCommunityListener() {
		return communityListener;
	}

	/**
	 * Rewards are forwarded only when a listener is set; with none they are dropped.
	 */
	public void onReward(ArrayList<KryptaniumRewardItem> items) {
		if(communityListener != null){
			communityListener.onReward(items);
		}
	}

    /**
     * Stored on CommunityConfigManage, not on this instance.
     */
    public void setCaptureScreenListener(Yodo1CommunityCaptureScreenListener captureScreenListener) {
        CommunityConfigManage.getInstance().setCaptureScreenListener(captureScreenListener);
    }

    @Override
    public void destroy() {

        if ((Activity) YoSDKManage.getInstance().getContext() != null) {
            ((Activity) YoSDKManage.getInstance().getContext()).runOnUiThread(new Thread() {

                @Override
                public void run() {
                    if (started) {
                        started = false;

                        if (rootView != null) {
                            ViewGroup parent = (ViewGroup) rootView.getParent();
                            if (parent != null) {
                                parent.removeView(rootView);
                            }
                            rootView = null;
                        }
                        
                        if (openButtonLayer != null) {
                            ViewGroup parent = (ViewGroup) openButtonLayer.getParent();
                            if (parent != null) {
                                parent.removeView(openButtonLayer);
                            }
                            openButtonLayer = null;
                        }
                        
                        dismissInformPopup();
                        
                        if (dialog != null) {
                            dialog.cancel();
                            dialog = null;
                        }

                        CommunityConfigManage.getInstance().release();
                        ConfigManager.getInstance().release();
                        ContentManager.getInstance().release();
                        SessionManager.getInstance().release();
                        LoginManager.getInstance().release();
                        StatisticsManager.getInstance().release();
                        UserManager.getInstance().release();
                        MessageManager.getInstance().release();
                        ContentCache.reset();
                        TabController.getInstance().destroy();
                        NotificationManage.getInstance().stopQuery();
                        UserActivityManage.getInstance().stop();
                    }
                }
            });
        }
    }

    /**
     * Re-registers as MessageManager's listener; initialize calls this after the polling starts.
     */
    public void onRestore() {
        MessageManager.getInstance().setListener(this);
    }

    /**
     * Closes and forgets the popup only while it is showing.
     */
    private static void dismissInformPopup() {
        if (informPopup != null && informPopup.isShowing()) {
            informPopup.dismiss();
            informPopup = null;
        }
    }

    /**
     * Rotation for screenshots, kept in the range 0 up to but not including 360 by
     * setScreenshotRotation.
     */
    private static float screenshotRotation = 0.0f;
    private static float pivotX = 0.0f;
    private static float pivotY = 0.0f;
    
    /**
     * Java's % keeps the sign of the dividend, so negatives need the added 360: -90 stays -90 and
     * becomes 270, and 450 becomes 90.
     */
    public static void setScreenshotRotation(float degree) {
        screenshotRotation = degree;
        screenshotRotation %= 360.0f;
        if (screenshotRotation < 0.0f) {
            screenshotRotation += 360.0f;
        }
    }
    
    public static float getScreenshotRotation() {
        return screenshotRotation;
    }

    /**
     * Run by the login listener registered in createFrameView, so the tabs and the menu background
     * follow login changes.
     */
    public void refreshTabs() {
        TabController.getInstance().refresh();
        updateMenuBackground();
    }

    @Override
    public boolean onMessagesStateChanged(ResponsePagination pagination) {
        Log.v(Yodo1Community.class.getSimpleName(), "onMessagesStateChanged");
        // The rewards an inform carries go to the game as the inform arrives.
        if (pagination != null) {
            List<GameInform> informs = pagination.getItems();
            for (GameInform inform : informs) {
                if (inform.getRewards().size() > 0) {
                    onReward(inform.getRewards());
                }
            }
        }
        // Only while the window is closed, the first inform with an alert level above 0 is shown
        // and the rest wait; parseInt throws NumberFormatException for a level that is not an
        // integer.
        if (!sExpanded && pagination != null) {
            List<GameInform> list = pagination.getItems();
            for (GameInform inform : list) {
                if (Integer.parseInt(inform.getAlert_level()) > 0) {
                    showGameInform(inform);
                    break;
                }
            }
        }
        
        return false;
    }
}
