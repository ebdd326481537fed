/*
 * Builds and wires the header of a screenshot topic's detail view. The constructor inflates a
 * layout and fills it from one Topic: creator, time, reply and like counts, text and thumbnails.
 * It then attaches click handlers and loads the avatar, in that order, because setListeners and
 * bindTopic use the views that bindViews looks up. Report, delete and like each call CommunityApi
 * with the game id, the topic id cast to int and the user token, then show a toast or an error on
 * the reply. The text is clamped to two lines after its first measure, and the expand control
 * switches it between two lines and the measured full line count.
 */
package com.drateno.sdk.yoping.detail;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.share.android.resource.ResourceHelper;
import com.share.util.DateUtils;
import com.drateno.util.Yodo1Logger;
import com.drateno.sdk.YoSDKManage;
import com.drateno.sdk.Yodo1RequestListener;
import com.drateno.sdk.Yodo1SDKResponse;
import com.drateno.sdk.yoping.CommunityConfigManage;
import com.drateno.sdk.yoping.ErrorCodeMap;
import com.drateno.sdk.yoping.api.CommunityApi;
import com.drateno.sdk.yoping.callback.ImageDeleteListener;
import com.drateno.sdk.yoping.data.struct.Topic;
import com.drateno.sdk.yoping.data.struct.UserInfo;
import com.drateno.sdk.yoping.listener.YpAuthCheckListener;
import com.drateno.sdk.yoping.manager.ImageConfigManager;
import com.drateno.sdk.yoping.manager.LoginManager;
import com.drateno.sdk.yoping.manager.StatisticsManager;
import com.drateno.sdk.yoping.manager.UserManager;
import com.drateno.sdk.yoping.profile.BasePage;
import com.drateno.sdk.yoping.profile.FullImagePage;
import com.drateno.sdk.yoping.profile.ProfilePage;
import com.drateno.sdk.yoping.tools.ImageLoader;
import com.drateno.sdk.yoping.tools.Tools;
import com.drateno.widget.TouchEffectListener;

import java.util.Date;
import java.util.HashMap;

public class ScreenshotDetailsHeader {

    /**
     * Opens the creator profile, runs the login checks before report, delete and like, and is
     * passed as the owner to YpAuthCheckListener.
     */
    private BasePage parentPage;

    /**
     * Asked for login when a login check fails, and handed to ProfilePage, whose navigation it
     * prepares before the profile opens.
     */
    private FullImagePage fullImagePage;

    /**
     * Set once in the constructor; every listener reads the id, creator and like count from this
     * field, even after bindTopic is called with another topic.
     */
    private Topic topic;

    /**
     * Static, so each new header overwrites the shared value with the string loaded from the
     * current SDK context.
     */
    private static String replyNumFormat;

    /**
     * Set on the first pre-draw pass, so the line count is read only once, while the text still
     * has no line limit.
     */
    private boolean layoutMeasured;

    /**
     * Lines the content takes with no limit; it stays 0 until the first pre-draw, so
     * updateExpandControl called before then hides the control.
     */
    private int fullLineCount;

    /**
     * Root of the inflated layout, returned by getHeaderView; it is assigned only after every
     * child view has been bound.
     */
    private View headerView;

    private ImageView creatorHeadView;

    private TextView contentView;

    /**
     * Its shown text, not a separate flag, records whether the content is collapsed; toggleContent
     * compares that text with the "more" string.
     */
    private TextView expandControl;

    /**
     * One view per topic image, in the order of topic.getImages(), and added to imageGroup in that
     * same order.
     */
    private ImageView[] thumbnailViews;

    /**
     * Called only after a successful delete, and only when it is not null.
     */
    private ImageDeleteListener listener;

    private Button reportButton;

    private ImageView deleteButton;

    private TextView likeCountView;

    /**
     * Avatar loader with a default head image; each bindTopic call reuses it.
     */
    ImageLoader headImageLoader;

    /**
     * thumbnailLoaders[i] loads image i into thumbnailViews[i]; the indexes match because both
     * arrays are built from the same length.
     */
    private ImageLoader[] thumbnailLoaders;

    private ViewGroup imageGroup;

    public ScreenshotDetailsHeader(BasePage parentPage, Topic topic, FullImagePage fullImagePage,
            ImageDeleteListener listener) {

        this.parentPage = parentPage;
        this.topic = topic;
        this.fullImagePage = fullImagePage;
        this.listener = listener;
        layoutMeasured = false;
        fullLineCount = 0;
        Context mContext = YoSDKManage.getInstance().getContext();
        replyNumFormat = mContext.getString(ResourceHelper.getStringId(mContext,
                "drateno_community_topicreply_num_show"));

        // Runs last, because bindViews reads topic and replyNumFormat, and the listeners capture
        // parentPage, fullImagePage and listener.
        setup();

    }

    private void setup() {

        bindViews();
        setListeners();
        // Fills the like count, the report or delete choice and the avatar from the constructor's
        // topic on first display.
        refreshTopic();

    }

    private void bindViews() {
        Context mContext = YoSDKManage.getInstance().getContext();
        // The SDK context is cast to Activity to get its layout inflater, so it must be an
        // Activity; with a null root the view has no parent when it is inflated.
        View header = ((Activity) mContext).getLayoutInflater().inflate(
                ResourceHelper.getLayoutId(mContext, "drateno_community_image_detail"), null);

        // bind views:
        // 1. creator
        creatorHeadView = (ImageView) header.findViewById(ResourceHelper.getViewId(mContext,
                "drateno_community_topic_detail_creator_head"));
        TextView creatorNameView = (TextView) header.findViewById(ResourceHelper.getViewId(mContext,
                "drateno_community_topic_detail_creator_name"));
        // The nickname is set only here; bindTopic does not refresh it.
        creatorNameView.setText(topic.getCreator().getNickname());
        // 2. post time
        TextView createTimeView = (TextView) header.findViewById(ResourceHelper.getViewId(mContext,
                "drateno_community_topic_detail_create_time"));
        // Prepending "" turns whatever formatTime returns into a String.
        createTimeView.setText("" + Tools.formatTime(mContext, topic.getCreateTime()));
        // 3. reply count
        TextView replyNumView = (TextView) header.findViewById(ResourceHelper.getViewId(mContext,
                "drateno_community_topic_detail_reply_num"));
        // Counts above 99 show as "99+": 150 gives "99+" and 42 gives 42. The format receives
        // either a String or an Integer, so its placeholder must accept both.
        replyNumView.setText(String.format(replyNumFormat, topic.getReplyCount() > 99 ? "99+"
                : topic.getReplyCount()));
        // 4. Content
        contentView = (TextView) header.findViewById(ResourceHelper.getViewId(mContext,
                "drateno_community_topic_detail_content"));
        contentView.setText(topic.getContent());
        // Pre-draw runs after layout, when getLineCount reflects the full text; the listener stays
        // registered, and the flag turns later passes into no-ops.
        ViewTreeObserver viewTreeObserver = contentView.getViewTreeObserver();
        viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {

                if (!layoutMeasured) {
                    // Read before setMaxLines(2): text that wraps to 5 lines stores 5, then only 2
                    // lines show.
                    fullLineCount = contentView.getLineCount();
                    contentView.setMaxLines(2);
                    layoutMeasured = true;
                }

                // Returning true lets the current frame draw; returning false would cancel it.
                return true;

            }

        });
        // 5. expanding
        expandControl = (TextView) header.findViewById(ResourceHelper.getViewId(mContext,
                "drateno_community_topic_detail_content_control"));
        // The int overload of setText loads the string resource with that id.
        expandControl.setText(ResourceHelper.getStringId(mContext,
                "drateno_community_topic_detail_more"));

        reportButton = (Button) header.findViewById(ResourceHelper.getViewId(mContext,
                "drateno_community_topic_detail_button_report"));
        deleteButton = (ImageView) header.findViewById(ResourceHelper.getViewId(mContext,
                "drateno_community_topic_detail_button_delete"));
        likeCountView = (TextView) header.findViewById(ResourceHelper.getViewId(mContext,
                "drateno_community_topic_detail_button_like"));

        imageGroup = (ViewGroup) header.findViewById(ResourceHelper.getViewId(mContext,
                "drateno_community_topic_detail_image_group"));

        int thumbnailDimenId = ResourceHelper.getDimenId(mContext, "drateno_community_thumbnailimage_wh");
        // Pixel size used for both the width and the height of every thumbnail.
        int thumbnailWH = mContext.getResources().getDimensionPixelSize(thumbnailDimenId);
        // dynamic create thumbnail views
        int length = topic.getImages().size();
        // Sized to the image count; an empty list gives no thumbnails and no loaders.
        thumbnailViews = new ImageView[length];

        for (int i = 0; i < length; i++) {
            LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(thumbnailWH, thumbnailWH);
            ImageView imageView = new ImageView(mContext);
            imageView.setBackgroundResource(ResourceHelper.getDrawableId(mContext,
                    "drateno_community_default_icon_image_small"));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Spacing is read again for each image and applied as the same margin on all four
            // sides.
            int spacingH = mContext.getResources().getDimensionPixelSize(
                    ResourceHelper.getDimenId(mContext,
                            "drateno_community_gallery_default_spacing"));
            imageLayoutParams.setMargins(spacingH, spacingH, spacingH, spacingH);
            imageView.setLayoutParams(imageLayoutParams);
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                }

            });
            imageGroup.addView(imageView);
            // Array slot i matches the i-th child added to imageGroup.
            thumbnailViews[i] = imageView;
        }
        // image loaders
        headImageLoader = new ImageLoader(creatorHeadView, ImageConfigManager.init()
                .getImageCache());
        headImageLoader.setDefaultImage(ResourceHelper.getDrawableId(mContext,
                "drateno_community_default_icon_head"));

        thumbnailLoaders = new ImageLoader[length];

        // Runs after every thumbnail view exists; each loader fetches image i through buildUrl
        // into its own view.
        for (int i = 0; i < length; i++) {
            thumbnailLoaders[i] = new ImageLoader(thumbnailViews[i], ImageConfigManager.init()
                    .getImageCache());
            thumbnailLoaders[i].loadImage(ImageLoader.buildUrl(topic.getImages().get(i)), thumbnailViews[i]);
        }

        headerView = header;

    }

    private void refreshTopic() {

        // Binds from the field, so the header starts with the topic it was built for.
        bindTopic(topic);

    }

    /**
     * Public. If fullLineCount is above 2, the content collapses back to 2 lines, the control
     * resets to "more" and shows unless disable is true. Otherwise the control hides, including
     * before measuring, when the count is 0. Example: fullLineCount 5 and disable false give 2
     * lines and a visible control.
     */
    public void updateExpandControl(boolean disable) {
        if (fullLineCount > 2) {
            setContentLines(2, "drateno_community_topic_detail_more");
            expandControl.setVisibility(disable ? View.GONE : View.VISIBLE);
        } else {
            expandControl.setVisibility(View.GONE);
        }

    }

    /**
     * Public. It refreshes only the like count, the report or delete choice and the avatar from
     * the given topic; the name, time, reply count, text and thumbnails keep their first values.
     */
    public void bindTopic(Topic topic) {

        // Same 99+ cap as the reply count; String.valueOf turns either "99+" or the int into text.
        likeCountView.setText(String.valueOf(topic.getLikeCount() > 99 ? "99+" : topic
                .getLikeCount()));
        UserInfo currentUser = UserManager.getInstance().getUser();
        // User ids are compared with equals; with no logged-in user the viewer does not count as
        // the creator, so the report button shows.
        boolean isSelf = (currentUser != null && currentUser.getUserId().equals(
                topic.getCreator().getUserId()));
        if (isSelf) {
            reportButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            reportButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.GONE);
        }
        // The layout puts the button's word over it in one frame: the frame follows the button.
        ((View) deleteButton.getParent()).setVisibility(deleteButton.getVisibility());
        // A null or empty avatar URL sets the default head image instead of starting a load.
        if (topic.getCreator().getAvatarUrl() != null
                && !"".equals(topic.getCreator().getAvatarUrl())) {
            headImageLoader.loadImage(
                    ImageLoader.buildUrl(topic.getCreator().getAvatarUrl()),
                    creatorHeadView);
        } else {
            Context mContext = YoSDKManage.getInstance().getContext();
            creatorHeadView.setImageResource(ResourceHelper.getDrawableId(mContext,
                    "drateno_community_default_icon_head"));
        }

    }

    /**
     * set up listeners
     */
    private void setListeners() {

        // Final so the anonymous listeners below can capture it.
        final Context mContext = YoSDKManage.getInstance().getContext();

        creatorHeadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfilePage profile = new ProfilePage(true, topic.getCreator(), fullImagePage);
                // fullImagePage prepares navigation before parentPage opens the profile, which is
                // given fullImagePage as well.
                fullImagePage.prepareNavigation();
                parentPage.openPage(profile);

            }
        });

        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = mContext.getString(ResourceHelper.getStringId(mContext,
                        "drateno_community_confirm_message_report_image"));
                // Report checks login before asking for confirmation; without login it only asks
                // fullImagePage for login.
                if (SnsAuthHelper.checkLogin(parentPage)) {
                    DialogHelper.showConfirm(mContext, msg, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Sent only after the user confirms, with action value 2 and the topic
                            // id cast to int.
                            CommunityApi.getInstance().postImageAction(
                                    CommunityConfigManage.getInstance().getGameId(),
                                    (int) topic.getId(), 2,
                                    UserManager.getInstance().getToken(),
                                    new Yodo1RequestListener() {

                                        @Override
                                        public void onYodo1RequestComplete(
                                                Yodo1SDKResponse responseObject) {
                                            if (responseObject.isSuccess()) {
                                                ErrorHelper.showError(mContext, responseObject);
                                            } else {
                                                Yodo1Logger.error("YpScreenshotDetailsHeader",
                                                        "setEvent.netReportBadInformation failed, errorCode = "
                                                                + responseObject.getErrorCode());
                                                String msg = "";
                                                int errorCode = responseObject.getErrorCode();
                                                // Error code 150105 builds a blacklist toast from
                                                // the message field; every other code goes to
                                                // ErrorHelper.showError.
                                                switch (errorCode) {
                                                    case 150105:
                                                        // A message of "0" picks the text with no time. Any
                                                        // other message is read as whole seconds and
                                                        // multiplied by 1000 for Date's milliseconds:
                                                        // "1700000000" becomes 1700000000000 ms, formatted
                                                        // by DateUtils into the second string.
                                                        if ("0".equals(responseObject.getMessage())) {
                                                            msg = mContext
                                                                    .getString(ResourceHelper
                                                                            .getStringId(
                                                                                    mContext,
                                                                                    "drateno_community_failed_with_blacklist"));
                                                        } else {
                                                            Date date = new Date(
                                                                    Long.parseLong(responseObject
                                                                            .getMessage()) * 1000);
                                                            msg = String
                                                                    .format(mContext
                                                                            .getString(ResourceHelper
                                                                                    .getStringId(
                                                                                            mContext,
                                                                                            "drateno_community_failed_with_blacklist_with_time")),
                                                                            DateUtils.format(date));
                                                        }
                                                        Toast.makeText(mContext, msg,
                                                                Toast.LENGTH_SHORT).show();
                                                        break;
                                                    default:
                                                        ErrorHelper.showError(mContext,
                                                                responseObject);
                                                        break;
                                                }

                                            }
                                        }

                                    });

                        }

                    }, true);

                } else {
                    fullImagePage.requireLogin();
                }

            }
        });
        // The touch effect is added alongside the click listener.
        reportButton.setOnTouchListener(new TouchEffectListener());

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = mContext.getString(ResourceHelper.getStringId(mContext,
                        "drateno_community_confirm_message_delete_image"));

                // Delete asks for confirmation first and checks login afterward, the reverse of
                // the report order.
                DialogHelper.showConfirm(mContext, msg, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (SnsAuthHelper.checkLogin(parentPage)) {
                            // Shown before the request, and dismissed both in the completion
                            // callback and in onAuthFailed, so either outcome closes it.
                            final LoadingDialog waitDialog = new LoadingDialog();
                            waitDialog.show();
                            // The result handler is wrapped in YpAuthCheckListener; the override
                            // below only closes the wait dialog when auth fails.
                            YpAuthCheckListener authCheckListener = new YpAuthCheckListener(
                                    parentPage, new Yodo1RequestListener() {
                                        @Override
                                        public void onYodo1RequestComplete(
                                                Yodo1SDKResponse responseObject) {
                                            waitDialog.dismiss();
                                            if (responseObject.isSuccess()) {
                                                ErrorHelper.showErrorWithDefault(mContext, responseObject,
                                                        "drateno_community_img_delete_success");
                                                UserInfo userInfo = UserManager.getInstance()
                                                        .getUser();
                                                // Lowers the cached user's image count by one and
                                                // stores the user back: 8 becomes 7.
                                                userInfo.setImageCount(userInfo.getImageCount() - 1);
                                                UserManager.getInstance()
                                                        .setUser(userInfo);
                                                StatisticsManager.getInstance().refresh();
                                                // The topic id goes to LoginManager as decimal text
                                                // once statistics refresh.
                                                LoginManager.getInstance().removeImage(
                                                        String.valueOf(topic.getId()));
                                                if (listener != null) {
                                                    listener.onImageDeleted();
                                                }
                                            } else {
                                                Yodo1Logger.error("YpScreenshotDetailsHeader",
                                                        "setEvent failed, errorCode = "
                                                                + responseObject.getErrorCode());
                                                int errorCode = responseObject.getErrorCode();
                                                String msg = "";
                                                switch (errorCode) {
                                                    case 150105:
                                                        // Same blacklist handling as the report path: "0"
                                                        // means no time, otherwise seconds times 1000.
                                                        if ("0".equals(responseObject.getMessage())) {
                                                            msg = mContext
                                                                    .getString(ResourceHelper
                                                                            .getStringId(
                                                                                    mContext,
                                                                                    "drateno_community_failed_with_blacklist"));
                                                        } else {
                                                            Date date = new Date(
                                                                    Long.parseLong(responseObject
                                                                            .getMessage()) * 1000);
                                                            msg = String
                                                                    .format(mContext
                                                                            .getString(ResourceHelper
                                                                                    .getStringId(
                                                                                            mContext,
                                                                                            "drateno_community_failed_with_blacklist_with_time")),
                                                                            DateUtils.format(date));
                                                        }
                                                        Toast.makeText(mContext, msg,
                                                                Toast.LENGTH_SHORT).show();
                                                        break;
                                                    default:
                                                        // Other codes look up ErrorCodeMap by their decimal
                                                        // text, so 12345 becomes "12345". A match shows the
                                                        // mapped text as a toast; otherwise ErrorHelper
                                                        // shows the response with the operation-failed
                                                        // default.
                                                        HashMap<String, String> msgMap = ErrorCodeMap
                                                                .getErrorMessages();
                                                        String key = errorCode + "";
                                                        if (msgMap.containsKey(key)) {
                                                            msg = msgMap.get(key);
                                                            Toast.makeText(mContext, msg,
                                                                    Toast.LENGTH_SHORT).show();
                                                        } else {
                                                            ErrorHelper
                                                                    .showErrorWithDefault(
                                                                            mContext,
                                                                            responseObject,
                                                                            "drateno_community_tip_operation_faild");
                                                        }
                                                        break;
                                                }
                                            }
                                        }
                                    }) {
                                @Override
                                public void onAuthFailed() {
                                    waitDialog.dismiss();
                                }
                            };
                            // authCheckListener is passed as the request's listener, so replies
                            // reach the result handler through it.
                            CommunityApi.getInstance().deleteImage(
                                    CommunityConfigManage.getInstance().getGameId(),
                                    (int) topic.getId(), UserManager.getInstance().getToken(),
                                    authCheckListener);

                        } else {
                            fullImagePage.requireLogin();
                        }
                    }

                }, true);

            }

        });
        deleteButton.setOnTouchListener(new TouchEffectListener());

        likeCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the clicked view, the like count, so the reply handler can set its text.
                postLike(v, 1);

            }
        });
        likeCountView.setOnTouchListener(new TouchEffectListener());

        expandControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps only act while the control is visible; see toggleContent.
                toggleContent();

            }
        });

    }

    /**
     * The direction comes from the control's text: "more" expands to fullLineCount and switches to
     * "retract", while any other text collapses to 2 lines and "more".
     */
    private void toggleContent() {
        Context mContext = YoSDKManage.getInstance().getContext();
        if (expandControl.getVisibility() == View.VISIBLE) {
            if (expandControl.getText()
                    .toString()
                    .equals(mContext.getString(ResourceHelper.getStringId(mContext,
                            "drateno_community_topic_detail_more")))) {
                setContentLines(fullLineCount, "drateno_community_topic_detail_retract");
            } else {
                setContentLines(2, "drateno_community_topic_detail_more");
            }
        }
    }

    private void setContentLines(int lines, String control) {
        // The line limit changes first, then the control text is loaded by resource name;
        // postInvalidate queues a redraw through the view's message loop.
        contentView.setMaxLines(lines);
        expandControl.setText(ResourceHelper.getStringId(YoSDKManage.getInstance().getContext(),
                control));
        contentView.postInvalidate();
    }

    private void postLike(final View view, final int isLike) {

        // Without login no request is sent, and fullImagePage is asked for login.
        if (SnsAuthHelper.checkLogin(parentPage)) {
            // Sends the like with the topic id cast to int and the value 1.
            CommunityApi.getInstance().postIsLikeImage(
                    CommunityConfigManage.getInstance().getGameId(), (int) topic.getId(), 1,
                    UserManager.getInstance().getToken(), new Yodo1RequestListener() {

                        @Override
                        public void onYodo1RequestComplete(Yodo1SDKResponse responseObject) {
                            final Context mContext = YoSDKManage.getInstance().getContext();
                            if (responseObject.isSuccess()) {
                                ToastHelper.show(mContext,ResourceHelper.getStringId(mContext,"drateno_community_like_image"));
                                // The new count is computed locally from the topic, not read from
                                // the reply: 41 shows "42", and 99 becomes 100 and shows "99+".
                                int likeNum = topic.getLikeCount();
                                likeNum += 1;
                                ((TextView) view).setText(likeNum > 99 ? "99+"
                                        : ("" + likeNum));
                                // Written back to the topic and to LoginManager, so both hold the
                                // raised count.
                                topic.setLikeCount(likeNum);
                                LoginManager.getInstance().updateTopic(topic);
                            } else {
                                Yodo1Logger.error("YpScreenshotDetailsHeader",
                                        "postIsLikeImage failed, errorCode = "
                                                + responseObject.getErrorCode());
                                int errorCode = responseObject.getErrorCode();
                                String msg = "";
                                // Same handling as delete, except the fallback for unmapped codes
                                // is ErrorHelper.showError with no default string.
                                switch (errorCode) {
                                    case 150105:
                                        if ("0".equals(responseObject.getMessage())) {
                                            msg = mContext
                                                    .getString(ResourceHelper
                                                            .getStringId(mContext,
                                                                    "drateno_community_failed_with_blacklist"));
                                        } else {
                                            Date date = new Date(Long.parseLong(responseObject
                                                    .getMessage()) * 1000);
                                            msg = String.format(mContext.getString(ResourceHelper
                                                    .getStringId(mContext,
                                                            "drateno_community_failed_with_blacklist_with_time")),
                                                    DateUtils.format(date));
                                        }
                                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                                        break;
                                    default:
                                        HashMap<String, String> msgMap = ErrorCodeMap.getErrorMessages();
                                        String key = errorCode + "";
                                        if (msgMap.containsKey(key)) {
                                            msg = msgMap.get(key);
                                            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT)
                                                    .show();
                                        } else {
                                            ErrorHelper.showError(mContext, responseObject);
                                        }
                                        break;
                                }
                            }

                        }

                    });
        } else {
            fullImagePage.requireLogin();
        }

    }

    /**
     * Non-null once the constructor returns, because the constructor runs bindViews through setup.
     */
    public View getHeaderView() {
        return headerView;

    }
}
