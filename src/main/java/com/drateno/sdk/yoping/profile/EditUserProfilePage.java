/*
 * Shows one of three profile forms on a single layout: change password, change nickname or bind an
 * email. The state passed to the constructor picks the form. When the page initialises, initMode
 * calls bindViews to find and hide every input, then one show*Mode method reveals its own fields,
 * sets hints and the title bar, and installs a save button. Save first validates locally with
 * checkPassword, checkNickname or checkEmail, which show their own toast on failure, and only then
 * calls CommunityApi. The response is handled on the UI thread: success updates the held user
 * where needed, toasts and closes; failure turns the error code into a toast text.
 */
package com.drateno.sdk.yoping.profile;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drateno.util.Yodo1Logger;
import com.drateno.sdk.UIUtils;
import com.drateno.sdk.Yodo1RequestListener;
import com.drateno.sdk.Yodo1SDKResponse;
import com.drateno.sdk.yoping.CommunityConfigManage;
import com.drateno.sdk.yoping.ErrorCodeMap;
import com.drateno.sdk.yoping.api.CommunityApi;
import com.drateno.sdk.yoping.data.struct.UserInfo;
import com.drateno.sdk.yoping.detail.ToastHelper;
import com.drateno.sdk.yoping.manager.UserManager;
import com.drateno.sdk.yoping.tools.Tools;
import com.share.android.resource.ResourceHelper;
import com.share.util.DateUtils;

import java.util.Date;
import java.util.HashMap;

public class EditUserProfilePage extends BasePage {
    /**
     * Selects the form in initMode: 0 password, 1 nickname, 2 email. Any other value leaves every
     * input hidden and sets no title bar or save button from this class.
     */
    private int state;
    /**
     * Explanatory text above the inputs, shown in nickname and email modes with a different string
     * resource in each.
     */
    private TextView emailDescribeText;
    /**
     * Holds the nickname, the old password or the email, depending on mode. It is also the view
     * passed to hideKeyboard in every mode.
     */
    private EditText firstEdit;
    /**
     * Holds the new password in password mode and the account password in email mode. It is never
     * shown in nickname mode.
     */
    private EditText secondEdit;
    /**
     * Found and hidden by bindViews but never made visible by any mode here.
     */
    private EditText thirdEdit;
    /**
     * Divider images. Only lineOne is shown, in password and email modes; lineTwo stays hidden.
     */
    private ImageView lineOne;
    private ImageView lineTwo;
    /**
     * Current user, read from UserManager once when the page is built. Its token goes with every
     * request, and successful nickname or email changes are written into it before
     * UserManager.save() is called.
     */
    private UserInfo userInfo;

    /**
     * The state is stored unchecked. Every mode reads userInfo, so getUser() must return a user
     * when the page is created.
     */
    public EditUserProfilePage(int state) {
        super(true);
        this.state = state;
        userInfo = UserManager.getInstance().getUser();
    }

    @Override
    protected View createContentView(ViewGroup container) {
        // Inflates the one layout that holds the inputs for all modes; the modes differ only in
        // which views they reveal and what the save button does.
        return inflateLayout(
                ResourceHelper.getLayoutId(getCurrentActivity(), "drateno_community_user_set_info_layout"), container);
    }

    @Override
    protected void onInitData() {
        // All views and the mode are set up here, so no mode is shown before onInitData runs.
        initMode();

    }

    @Override
    public void onDisplayChanged(boolean isDisplay) {

    }

    /**
     * Must run before any show*Mode, since those methods use the fields set here. Everything
     * starts GONE because the modes only ever switch views to VISIBLE and never hide any
     * themselves.
     */
    public void bindViews() {

        Activity mActivity = getCurrentActivity();

        firstEdit = (EditText) getRootView().findViewById(ResourceHelper.getViewId(mActivity, "drateno_community_user_change_edit_one"));
        secondEdit = (EditText) getRootView().findViewById(ResourceHelper.getViewId(mActivity, "drateno_community_user_change_edit_two"));
        thirdEdit = (EditText) getRootView().findViewById(ResourceHelper.getViewId(mActivity, "drateno_community_user_change_edit_three"));
        emailDescribeText = (TextView) getRootView().findViewById(ResourceHelper.getViewId(mActivity, "drateno_kt_build_email_describe_tv"));
        lineOne = (ImageView)getRootView().findViewById(ResourceHelper.getViewId(mActivity, "drateno_community_user_change_line_one"));
        lineTwo = (ImageView)getRootView().findViewById(ResourceHelper.getViewId(mActivity, "drateno_community_user_change_line_two"));

        lineOne.setVisibility(View.GONE);
        lineTwo.setVisibility(View.GONE);
        emailDescribeText.setVisibility(View.GONE);
        firstEdit.setVisibility(View.GONE);
        secondEdit.setVisibility(View.GONE);
        thirdEdit.setVisibility(View.GONE);
    }

    /**
     * Shows firstEdit and the description, prefilled with the current nickname. Installs a save
     * button that sends the edited nickname through updateUserInfo.
     */
    public void showNicknameMode() {

        final Activity mActivity = getCurrentActivity();

        firstEdit.setVisibility(View.VISIBLE);
        emailDescribeText.setVisibility(View.VISIBLE);
        emailDescribeText.setText(ResourceHelper.getStringId(mActivity,
                "drateno_kt_build_nickname_describe"));

        String nickHintFormat = mActivity.getString(ResourceHelper.getStringId(
                mActivity, "drateno_community_nickname_hint_register"));
        // The hint resource is a format string. 2 and 30 are the same bounds checkNickname
        // enforces, so changing one set means changing the other.
        String nickHint = String.format(nickHintFormat, 2, 30);

        firstEdit.setHint(nickHint);

        // Prefilled, so saving without edits resends the current nickname, which must still pass
        // checkNickname.
        firstEdit.setText(userInfo.getNickname());

        // The title bar info is changed in place here and only applied by setTitleBar at the end
        // of the method.
        TitleBarInfo titleBarInfo = getTitleBarInfo();

        titleBarInfo.title = mActivity.getString(ResourceHelper.getStringId(mActivity,
                "drateno_community_user_info_title_set_nickname"));

        // 右侧按钮
        setRightButton(ResourceHelper.getDrawableId(mActivity, "drateno_community_button_title_icon"),
                ResourceHelper.getDrawableId(mActivity, "drateno_colorbg_blue_btn_title"),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The keyboard is hidden without checking focus, unlike the password and
                        // email modes, which first check that some view has focus.
                        UIUtils.hideKeyboard(firstEdit);
                        // checkNickname shows its own toast and returns false, so an invalid name
                        // sends no request.
                        if (checkNickname(firstEdit.getText().toString())) {

                            // A new UserInfo carries the current id, email, token and avatar plus
                            // the edited nickname. The held userInfo is not changed until the
                            // server reports success.
                            UserInfo update = new UserInfo();
                            update.setUserId(userInfo.getUserId());
                            update.setEmail(userInfo.getEmail());
                            update.setToken(userInfo.getToken());

                            update.setNickname(firstEdit.getText().toString());
                            update.setAvatarUrl(userInfo.getAvatarUrl());


                            // The game id is turned into a string by concatenation, and the third
                            // argument is passed as null.
                            CommunityApi.getInstance().updateUserInfo(CommunityConfigManage.getInstance().getGameId()+"", update, null,
                                 new Yodo1RequestListener() {

                                     @Override
                                     public void onYodo1RequestComplete(final Yodo1SDKResponse responseObject) {
                                         // Checked on the callback's thread before posting. The
                                         // posted runnable does not check again.
                                         if (isDestroyed()) {
                                             return;
                                         }
                                         // 运行于主线程，将请求的结果回调到主线程处理
                                         mActivity.runOnUiThread(new Runnable() {

                                             @Override
                                             public void run() {
                                                 if (responseObject.isSuccess()) {
                                                     // Only the nickname from the parsed response is
                                                     // copied into the held user; its other fields keep
                                                     // their local values.
                                                     UserInfo user = (UserInfo) responseObject.getParseObj();
                                                     userInfo.setNickname(user.getNickname());
                                                     UserManager.getInstance().save();

                                                     String message = mActivity
                                                             .getString(ResourceHelper.getStringId(
                                                                     mActivity,
                                                                     "drateno_community_tip_setting_success"));
                                                     ToastHelper.show(mActivity, message);
                                                     close();
                                                 } else {
                                                     // 请求失败
                                                     Yodo1Logger.error("YpEditUserProfilePage","setValueAndEventNickName failed, errorCode = "
                                                                     + responseObject
                                                                     .getErrorCode());
                                                     // Starts from the server's own message. This chain
                                                     // has no else branch, so an unmatched code shows
                                                     // that text unless ErrorCodeMap has an entry for it.
                                                     String message = responseObject
                                                             .getMessage();
                                                     int errorCode = responseObject
                                                             .getErrorCode();

                                                     // Each matched code swaps in a fixed string
                                                     // resource. The same codes pick partly different
                                                     // resources in the password and email modes.
                                                     if (errorCode == 150202
                                                             || errorCode == 150204) {
                                                         message = mActivity
                                                                 .getString(ResourceHelper
                                                                         .getStringId(mActivity,
                                                                                 "drateno_community_tip_pwd_format_error"));
                                                     } else if (errorCode == 150211) {
                                                         message = mActivity
                                                                 .getString(ResourceHelper
                                                                         .getStringId(mActivity,
                                                                                 "drateno_community_tip_account_already_exist"));
                                                     } else if (errorCode == 150203) {
                                                         message = mActivity
                                                                 .getString(ResourceHelper
                                                                         .getStringId(mActivity,
                                                                                 "drateno_community_tip_email_format_error"));

                                                     } else if (errorCode == 150215) {
                                                         message = mActivity
                                                                 .getString(ResourceHelper
                                                                         .getStringId(mActivity,
                                                                                 "error_nickname_sensitive_word"));
                                                     } else if (errorCode == 150105) {
                                                         // For this code the message field is used as data:
                                                         // "0" selects the plain resource, and any other
                                                         // value is read as a time.
                                                         if ("0"
                                                                 .equals(responseObject
                                                                         .getMessage())) {
                                                             message = mActivity
                                                                     .getString(ResourceHelper
                                                                             .getStringId(mActivity,
                                                                                     "drateno_community_failed_with_blacklist"));
                                                         } else {
                                                             // The message is taken as seconds and multiplied by
                                                             // 1000 for Date's milliseconds, so "3600" becomes
                                                             // 3600000 ms. A message that is not a whole number
                                                             // makes Long.parseLong throw NumberFormatException
                                                             // inside this runnable.
                                                             Date date = new Date(
                                                                     Long.parseLong(responseObject.getMessage()) * 1000);
                                                             // DateUtils.format turns the time into text that
                                                             // fills the resource's format placeholder.
                                                             message = String
                                                                     .format(mActivity.getString(ResourceHelper.getStringId(
                                                                             mActivity,
                                                                                     "drateno_community_failed_with_blacklist_with_time")),
                                                                             DateUtils.format(date));
                                                         }
                                                     } else if (errorCode == 150208) {
                                                         message = mActivity
                                                                 .getString(ResourceHelper
                                                                         .getStringId(mActivity,
                                                                                 "drateno_community_tip_nickname_already_exist"));
                                                     }
                                                     // Applied last, so an ErrorCodeMap entry, keyed by
                                                     // the code as a decimal string, overrides both the
                                                     // server message and any resource chosen above. For
                                                     // example, code 150211 with an entry under "150211"
                                                     // shows the map text.
                                                     HashMap<String, String> map = ErrorCodeMap.getErrorMessages();
                                                     String key = ""
                                                             + responseObject.getErrorCode();
                                                     if (map.containsKey(key)) {
                                                         message = map.get(key);
                                                     }
                                                     ToastHelper.show(mActivity, message);
                                                 }
                                             }
                                         });
                                     }
                                 });
                        }
                    }
                });

        // Set after setRightButton. setTitleBar then applies the title and this button text
        // together.
        titleBarInfo.rightText = mActivity.getString(ResourceHelper.getStringId(mActivity, "drateno_yoping_word_save"));
        setTitleBar(titleBarInfo);

    }

    /**
     * Shows firstEdit for the old password and secondEdit for the new one, with a divider between
     * them. Installs a save button that calls changePassword with both and the user's token.
     */
    public void showPasswordMode() {

        final Activity mActivity = getCurrentActivity();

        firstEdit.setVisibility(View.VISIBLE);
        secondEdit.setVisibility(View.VISIBLE);
        lineOne.setVisibility(View.VISIBLE);

        firstEdit.setHint(mActivity.getString(ResourceHelper.getStringId(mActivity,
                "drateno_community_password_old")));
        secondEdit.setHint(mActivity.getString(ResourceHelper.getStringId(mActivity,
                "drateno_community_password_new")));

        TitleBarInfo titleBarInfo = getTitleBarInfo();

        titleBarInfo.title = mActivity.getString(ResourceHelper.getStringId(mActivity,
                "drateno_community_change_password"));

        // 右侧按钮
        setRightButton(ResourceHelper.getDrawableId(mActivity, "drateno_community_button_title_icon"),
                ResourceHelper.getDrawableId(mActivity, "drateno_colorbg_blue_btn_title"),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The keyboard is hidden only while some view in the activity has focus.
                        // firstEdit is passed whichever field holds the focus.
                        if (mActivity.getCurrentFocus() != null) {
                            UIUtils.hideKeyboard(firstEdit);
                        }
                        // Both fields go through the same rules, old password first. && stops at
                        // the first failure, so only one toast appears and no request is sent.
                        if (checkPassword(firstEdit.getText().toString())
                                && checkPassword(secondEdit.getText().toString())) {
                            // The arguments are game id, old password, new password, token and
                            // listener. The text is read again from the fields rather than reused
                            // from the checks.
                            CommunityApi.getInstance().changePassword(CommunityConfigManage.getInstance().getGameId()+"",
                                    firstEdit.getText().toString(),
                                    secondEdit.getText().toString(),userInfo.getToken(),
                                    new Yodo1RequestListener() {

                                        @Override
                                        public void onYodo1RequestComplete(final Yodo1SDKResponse responseObject) {
                                            if (isDestroyed()) {
                                                return;
                                            }
                                            // 运行于主线程，将请求的结果回调到主线程处理
                                            mActivity.runOnUiThread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    // A password change alters no field of the held
                                                    // user, so nothing is written back or saved here.
                                                    if (responseObject.isSuccess()) {
                                                    	String message = mActivity
                                                                .getString(ResourceHelper
                                                                        .getStringId(mActivity,
                                                                                "drateno_community_tip_setting_success"));
                                                        ToastHelper.show(mActivity, message);
                                                        close();
                                                    } else {
                                                        // 请求失败
                                                        Yodo1Logger
                                                        	.error("YpEditUserProfilePage","setValueAndEventPassword failed, errorCode = "
                                                                            + responseObject
                                                                            .getErrorCode());
                                                        // Declared without a value; every branch of the
                                                        // chain below assigns one, with a generic failure
                                                        // resource as the final else.
                                                        String message;

                                                        int errorCode = responseObject
                                                                .getErrorCode();

                                                        // Same codes as the nickname chain, except that
                                                        // 150202/150204 pick a resource about the old
                                                        // password and 150214 is also matched.
                                                        if (errorCode == 150202
                                                                || errorCode == 150204) {
                                                            message = mActivity
                                                                    .getString(ResourceHelper
                                                                            .getStringId(mActivity,
                                                                                    "drateno_community_tip_pwd_error_old"));
                                                        } else if (errorCode == 150211) {
                                                            message = mActivity
                                                                    .getString(ResourceHelper
                                                                            .getStringId(mActivity,
                                                                                    "drateno_community_tip_account_already_exist"));
                                                        } else if (errorCode == 150203) {
                                                            message = mActivity
                                                                    .getString(ResourceHelper
                                                                            .getStringId(mActivity,
                                                                                    "drateno_community_tip_email_format_error"));

                                                        } else if (errorCode == 150215) {
                                                            message = mActivity
                                                                    .getString(ResourceHelper
                                                                            .getStringId(mActivity,
                                                                                    "error_nickname_sensitive_word"));
                                                        } else if (errorCode == 150105) {
                                                            if ("0".equals(responseObject
                                                                    .getMessage())) {
                                                                message = mActivity
                                                                        .getString(ResourceHelper
                                                                                .getStringId(mActivity,
                                                                                        "drateno_community_failed_with_blacklist"));
                                                            } else {
                                                                // Same seconds-to-milliseconds conversion as in
                                                                // nickname mode, with the same NumberFormatException
                                                                // on a non-numeric message.
                                                                Date date = new Date(
                                                                        Long.parseLong(responseObject
                                                                                .getMessage()) * 1000);
                                                                message = String
                                                                        .format(mActivity
                                                                                        .getString(ResourceHelper
                                                                                .getStringId(mActivity,
                                                                                        "drateno_community_failed_with_blacklist_with_time")),
                                                                                DateUtils
                                                                                        .format(date));
                                                            }
                                                        } else if (errorCode == 150208) {
                                                            message = mActivity
                                                                    .getString(ResourceHelper
                                                                            .getStringId(mActivity,
                                                                                    "drateno_community_tip_nickname_already_exist"));
                                                        } else if (errorCode == 150214) {
                                                            message = mActivity
                                                                    .getString(ResourceHelper
                                                                            .getStringId(mActivity,
                                                                                    "drateno_community_tip_pwd_error_same"));
                                                        } else {
                                                            // Any code not matched above gets the generic
                                                            // setting-failed resource instead of the server's
                                                            // message.
                                                            message = mActivity
                                                                    .getString(ResourceHelper
                                                                            .getStringId(mActivity,
                                                                                    "drateno_community_tip_setting_failed"));
                                                        }
                                                        // ErrorCodeMap still has the last word over the
                                                        // branch chosen above, including the generic
                                                        // fallback.
                                                        HashMap<String, String> map = ErrorCodeMap.getErrorMessages();
                                                        String key = ""
                                                                + responseObject.getErrorCode();
                                                        if (map.containsKey(key)) {
                                                            message = map.get(key);
                                                        }
                                                        ToastHelper.show(mActivity, message);
                                                    }
                                                }
                                            });
                                        }
                                    });
                        }
                    }
                });

        titleBarInfo.rightText = mActivity.getString(ResourceHelper.getStringId(mActivity, "drateno_yoping_word_save"));
        setTitleBar(titleBarInfo);
    }

    /**
     * Shows an email field, a password field, the divider and the description. Installs a save
     * button that calls bindEmail with both and the user's token.
     */
    public void showEmailMode() {
        final Activity mActivity = getCurrentActivity();

        firstEdit.setVisibility(View.VISIBLE);
        secondEdit.setVisibility(View.VISIBLE);
        lineOne.setVisibility(View.VISIBLE);
        emailDescribeText.setVisibility(View.VISIBLE);
        emailDescribeText.setText(ResourceHelper.getStringId(mActivity, "drateno_kt_build_email_describe"));
        
        firstEdit.setHint(mActivity.getString(ResourceHelper.getStringId(mActivity,
                "drateno_community_email_pls")));

        String passHint = mActivity.getString(ResourceHelper.getStringId(
                mActivity, "drateno_community_password_hint_register"));

        // Unlike the nickname hint, this hint is used as loaded, with no format arguments.
        secondEdit.setHint(passHint);

        TitleBarInfo titleBarInfo = getTitleBarInfo();

        titleBarInfo.title = mActivity.getString(ResourceHelper.getStringId(mActivity,
                "drateno_community_user_info_title_set_bind_email"));

        // 右侧按钮
        setRightButton(ResourceHelper.getDrawableId(mActivity, "drateno_community_button_title_icon"),
                ResourceHelper.getDrawableId(mActivity, "drateno_colorbg_blue_btn_title"),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mActivity.getCurrentFocus() != null) {
                            UIUtils.hideKeyboard(firstEdit);
                        }
                        // The email is checked first. A bad address stops there with one toast,
                        // before the password is checked at all.
                        if (checkEmail(firstEdit.getText().toString())
                                && checkPassword(secondEdit.getText().toString())) {
                            // The arguments are game id, email, password, token and listener, each
                            // read fresh from the fields.
                            CommunityApi.getInstance().bindEmail(CommunityConfigManage.getInstance().getGameId()+"",
                                    firstEdit.getText().toString(),
                                    secondEdit.getText().toString(),userInfo.getToken(),
                                    new Yodo1RequestListener() {

                                        @Override
                                        public void onYodo1RequestComplete(final Yodo1SDKResponse responseObject) {
                                            if (isDestroyed()) {
                                                return;
                                            }
                                            // 运行于主线程，将请求的结果回调到主线程处理
                                            mActivity.runOnUiThread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    if (responseObject.isSuccess()) {
                                                    	// Only the email from the parsed response is copied
                                                    	// into the held user, then UserManager.save() is
                                                    	// called.
                                                    	UserInfo user = (UserInfo) responseObject.getParseObj();
                                                        userInfo.setEmail(user.getEmail());
                                                        UserManager.getInstance().save();
                                                    	 String message = mActivity
                                                                 .getString(ResourceHelper
                                                                         .getStringId(mActivity,
                                                                                 "drateno_community_tip_setting_success"));
                                                         ToastHelper.show(mActivity, message);
                                                        close();

                                                    } else {
                                                        // 请求失败
                                                        Yodo1Logger
                                                        	.error("YpEditUserProfilePage","setValueAndEventEmail failed, errorCode = "
                                                                            + responseObject
                                                                            .getErrorCode());
                                                        String message;

                                                        int errorCode = responseObject
                                                                .getErrorCode();

                                                        // For these codes this mode picks its own
                                                        // password-error resource, unlike the old-password
                                                        // resource used in password mode.
                                                        if (errorCode == 150202
                                                                || errorCode == 150204) {
                                                            message = mActivity
                                                                    .getString(ResourceHelper
                                                                            .getStringId(mActivity,
                                                                                    "drateno_community_tip_pwd_error"));
                                                        } else if (errorCode == 150211) {
                                                            message = mActivity
                                                                    .getString(ResourceHelper
                                                                            .getStringId(mActivity,
                                                                                    "drateno_community_tip_account_already_exist"));
                                                        } else if (errorCode == 150203) {
                                                            message = mActivity
                                                                    .getString(ResourceHelper
                                                                            .getStringId(mActivity,
                                                                                    "drateno_community_tip_email_format_error"));

                                                        } else if (errorCode == 150215) {
                                                            message = mActivity
                                                                    .getString(ResourceHelper
                                                                            .getStringId(mActivity,
                                                                                    "error_nickname_sensitive_word"));
                                                        } else if (errorCode == 150105) {
                                                            if ("0".equals(responseObject
                                                                    .getMessage())) {
                                                                message = mActivity
                                                                        .getString(ResourceHelper
                                                                                .getStringId(mActivity,
                                                                                        "drateno_community_failed_with_blacklist"));
                                                            } else {
                                                                // Seconds to milliseconds as in the other modes, so
                                                                // "60" becomes 60000 ms. A non-numeric message
                                                                // throws NumberFormatException.
                                                                Date date = new Date(
                                                                        Long.parseLong(responseObject
                                                                                .getMessage()) * 1000);
                                                                message = String
                                                                        .format(mActivity
                                                                                .getString(ResourceHelper
                                                                                        .getStringId(mActivity,
                                                                                                "drateno_community_failed_with_blacklist_with_time")),
                                                                                DateUtils
                                                                                        .format(date));
                                                            }
                                                        } else if (errorCode == 150208) {
                                                            message = mActivity
                                                                    .getString(ResourceHelper
                                                                            .getStringId(mActivity,
                                                                                    "drateno_community_tip_nickname_already_exist"));
                                                        } else if (errorCode == 150214) {
                                                            message = mActivity
                                                                    .getString(ResourceHelper
                                                                            .getStringId(mActivity,
                                                                                    "drateno_community_tip_pwd_error_same"));
                                                        } else {
                                                            // An unmatched code here falls back to the
                                                            // bind-failed resource rather than the
                                                            // setting-failed one used in password mode.
                                                            message = mActivity
                                                                    .getString(ResourceHelper
                                                                            .getStringId(mActivity,
                                                                                    "drateno_community_tip_bind_failed"));
                                                        }
                                                        // As in the other modes, a matching ErrorCodeMap
                                                        // entry replaces whatever message was chosen.
                                                        HashMap<String, String> map = ErrorCodeMap.getErrorMessages();
                                                        String key = ""
                                                                + responseObject.getErrorCode();
                                                        if (map.containsKey(key)) {
                                                            message = map.get(key);
                                                        }
                                                        ToastHelper.show(mActivity, message);
                                                    }
                                                }
                                            });

                                        }

                                    });
                        }
                    }

                });

        titleBarInfo.rightText = mActivity.getString(ResourceHelper.getStringId(mActivity, "drateno_yoping_word_save"));
        setTitleBar(titleBarInfo);
    }

    /**
     * Views are bound and hidden before a mode runs. The mode methods depend on this order because
     * they use the fields without null checks.
     */
    private void initMode() {
        bindViews();

        if (state == 0) {
            showPasswordMode();
        } else if (state == 1) {
            showNicknameMode();
        } else if (state == 2) {
            showEmailMode();
        }
    }

    /**
     * 检测用户邮箱
     */
    private boolean checkEmail(String email) {
        // Returns true only for a non-empty address that matches the pattern below. Each rejection
        // shows its own toast.
        boolean isEmailValid = false;
        Activity mActivity = getCurrentActivity();
        // Null and empty are both treated as missing input.
        if (email == null || email.length() < 1) {
            String message = mActivity.getString(ResourceHelper.getStringId(mActivity,
                    "drateno_community_input_email_empty"));
            ToastHelper.show(mActivity, message);
        } else if (!email.matches("^([a-zA-Z0-9_.-])+@(([a-zA-Z0-9-])+\\.)+([a-zA-Z0-9]{2,4})+$")) {
            String message = mActivity.getString(ResourceHelper.getStringId(mActivity,
                    "drateno_community_input_email_illegal"));
            ToastHelper.show(mActivity, message);
        } else {
            isEmailValid = true;
        }
        return isEmailValid;
    }

    /**
     * 检测用户昵称
     */
    private boolean checkNickname(String nickname) {
        // Starts valid and is cleared by either failure branch, so any input not caught below
        // passes.
        boolean isNicknameValid = true;
        Activity mActivity = getCurrentActivity();
        if (nickname == null || nickname.length() < 1) {
            String message = mActivity.getString(ResourceHelper.getStringId(mActivity,
                    "drateno_community_input_nickname_empty"));
            isNicknameValid = false;
            ToastHelper.show(mActivity, message);
        } else if (Tools.getTextLength(nickname) > 30 || Tools.getTextLength(nickname) < 2) {
            // Reached when Tools.getTextLength gives more than 30 or fewer than 2. A length of 1
            // or 31 fails, while 2 and 30 pass.
            String format = mActivity.getString(ResourceHelper.getStringId(mActivity,
                    "drateno_community_input_nickname_illegal"));
            // The same 2 and 30 fill the message's placeholders, matching the hint set in
            // showNicknameMode.
            String message = String.format(format, 2, 30);
            isNicknameValid = false;
            ToastHelper.show(mActivity, message);
        }
        return isNicknameValid;
    }

    /**
     * 检测用户密码
     */
    private boolean checkPassword(String password) {
        // Checks run in order: empty, then length, then characters. Only the first failure shows a
        // toast and the result stays false.
        boolean isPasswordValid = false;
        Activity mActivity = getCurrentActivity();
        if (password == null || password.length() < 1) {
            String message = mActivity.getString(ResourceHelper.getStringId(mActivity,
                    "drateno_community_input_password_empty"));
            ToastHelper.show(mActivity, message);
        } else if (Tools.getTextLength(password) > 18 || Tools.getTextLength(password) < 6) {
            // Reached when Tools.getTextLength gives under 6 or over 18, so 6 and 18 themselves
            // pass. Those bounds also fill the message's placeholders.
            String format = mActivity.getString(ResourceHelper.getStringId(mActivity,
                    "drateno_community_input_password_illegal"));
            String message = String.format(format, 6, 18);
            ToastHelper.show(mActivity, message);
        }
        else if(Tools.containsIllegalChar(password)){
            // Reached only for a password of valid length for which Tools.containsIllegalChar
            // returns true.
            String message = mActivity.getString(ResourceHelper.getStringId(mActivity,
                    "drateno_community_tip_pwd_format_error"));
            ToastHelper.show(mActivity, message);
        }
        else {
            isPasswordValid = true;
        }
        return isPasswordValid;
    }
    
    /**
     * Hides the keyboard before the base class closes the page, but only while some view has
     * focus. firstEdit is passed whichever field is focused.
     */
    @Override
    protected void onBeforeClose() {
        Activity mActivity = getCurrentActivity();
        if (mActivity.getCurrentFocus() != null) {
            UIUtils.hideKeyboard(firstEdit);
        }
        super.onBeforeClose();
    }
}
