/*
 * Registers a user by email. A click hides the keyboard and runs checkInput; only with no error
 * does it show a loading dialog and call CommunityApi.register with the game id as a string, the
 * email, password and nickname. On success, in this order: the parsed UserInfo becomes
 * UserManager's user, a success toast shows, notifyResult reports to the ResultCallback given at
 * construction, and the page closes. A failure toasts the text from getErrorText and leaves the
 * page open with the input kept.
 */
package com.drateno.sdk.yoping.profile;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.drateno.network.http.HttpRequest;
import com.drateno.sdk.UIUtils;
import com.drateno.sdk.Yodo1RequestListener;
import com.drateno.sdk.Yodo1SDKResponse;
import com.drateno.sdk.yoping.CommunityConfigManage;
import com.drateno.sdk.yoping.ErrorCodeMap;
import com.drateno.sdk.yoping.api.CommunityApi;
import com.drateno.sdk.yoping.data.struct.UserInfo;
import com.drateno.sdk.yoping.detail.LoadingDialog;
import com.drateno.sdk.yoping.detail.ToastHelper;
import com.drateno.sdk.yoping.manager.ResultCallback;
import com.drateno.sdk.yoping.manager.UserManager;
import com.drateno.sdk.yoping.tools.Tools;
import com.drateno.widget.TouchEffectListener;
import com.share.android.resource.ResourceHelper;

import java.util.HashMap;

/**
 * Email registration, opened from the login page. A successful registration logs the new user in
 * and is reported to the callback (notifyResult) before the page closes.
 */
public class RegisterPage extends BasePage {
    private EditText emailEdit;
    private EditText passwordEdit;
    private EditText nicknameEdit;

    public RegisterPage(boolean isSubPage, ResultCallback callback) {
        super(isSubPage);
        // Set in the constructor, so the callback is in place before register can run.
        setResultCallback(callback);

        Activity activity = getCurrentActivity();
        emailEdit = (EditText) getRootView().findViewById(ResourceHelper.getViewId(activity, "drateno_community_register_email"));
        passwordEdit = (EditText) getRootView().findViewById(ResourceHelper.getViewId(activity, "drateno_community_register_password"));
        nicknameEdit = (EditText) getRootView().findViewById(ResourceHelper.getViewId(activity, "drateno_community_register_nickname"));
        // The same bounds as the check below.
        nicknameEdit.setHint(String.format(activity.getString(ResourceHelper.getStringId(activity,
                "drateno_community_nickname_hint_register")), 2, 30));

        View registerButton = getRootView().findViewById(ResourceHelper.getViewId(activity, "drateno_community_register_button"));
        registerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                register();
            }
        });
        registerButton.setOnTouchListener(new TouchEffectListener());

        getTitleBarInfo().title = activity.getString(ResourceHelper.getStringId(activity, "drateno_community_register"));
        setTitleBar(getTitleBarInfo());
    }

    @Override
    protected View createContentView(ViewGroup container) {
        return inflateLayout("drateno_community_user_register_layout", container);
    }

    @Override
    protected void onInitData() {

    }

    private void register() {
        final Activity activity = getCurrentActivity();
        // The keyboard goes on every click, even when checkInput then rejects the input.
        UIUtils.hideKeyboard(emailEdit);

        String email = emailEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        String nickname = nicknameEdit.getText().toString();
        // Checks run in a fixed order and only the first failure is shown: an empty email together
        // with a short password reports only the email.
        String error = checkInput(activity, email, password, nickname);
        if (error != null) {
            ToastHelper.show(activity, error);
            return;
        }

        final LoadingDialog dialog = new LoadingDialog();
        dialog.show();
        CommunityApi.getInstance().register(CommunityConfigManage.getInstance().getGameId() + "", email, password,
                nickname, new Yodo1RequestListener() {

                    @Override
                    public void onYodo1RequestComplete(Yodo1SDKResponse responseObject) {
                        // Dismissed before the isDestroyed check, so the dialog goes even if the
                        // page has already closed.
                        dialog.dismiss();
                        if (isDestroyed()) {
                            return;
                        }
                        if (responseObject.isSuccess()) {
                            // Set before notifyResult, so the callback finds the new user already
                            // logged in.
                            UserManager.getInstance().setUser((UserInfo) responseObject.getParseObj());
                            ToastHelper.show(activity, ResourceHelper.getStringId(activity, "drateno_community_register_success"));
                            notifyResult();
                            // Closed last, after the callback has run.
                            close();
                        } else {
                            // The fields keep what was typed, so the player can correct one value
                            // and send again.
                            ToastHelper.show(activity, getErrorText(activity, responseObject.getErrorCode()));
                        }
                    }
                });
    }

    /**
     * The text of the first broken rule, or null when the input passes: email as on the login
     * page, password 6..18 without illegal characters, nickname 2..30, lengths by
     * Tools.getTextLength.
     */
    private static String checkInput(Activity activity, String email, String password, String nickname) {
        // An empty field gets its own text before the length check; emptiness uses length() while
        // the ranges use Tools.getTextLength.
        if (email.length() < 1) {
            return activity.getString(ResourceHelper.getStringId(activity, "drateno_community_input_email_empty"));
        } else if (!email.matches("^([a-zA-Z0-9_.-])+@(([a-zA-Z0-9-])+\\.)+([a-zA-Z0-9]{2,4})+$")) {
            return activity.getString(ResourceHelper.getStringId(activity, "drateno_community_input_email_illegal"));
        } else if (password.length() < 1) {
            return activity.getString(ResourceHelper.getStringId(activity, "drateno_community_input_password_empty"));
        } else if (Tools.getTextLength(password) > 18 || Tools.getTextLength(password) < 6) {
            // The bounds are inclusive: a length of 6 or 18 passes, 5 or 19 fails. The same
            // numbers are formatted into the message.
            return String.format(activity.getString(ResourceHelper.getStringId(activity,
                    "drateno_community_input_password_illegal")), 6, 18);
        } else if (Tools.containsIllegalChar(password)) {
            // Only checked once the length is in range.
            return activity.getString(ResourceHelper.getStringId(activity, "drateno_community_tip_pwd_format_error"));
        } else if (nickname.length() < 1) {
            return activity.getString(ResourceHelper.getStringId(activity, "drateno_community_input_nickname_empty"));
        } else if (Tools.getTextLength(nickname) > 30 || Tools.getTextLength(nickname) < 2) {
            // Bounds 2 to 30 inclusive, the same numbers as in the hint set in the constructor.
            return String.format(activity.getString(ResourceHelper.getStringId(activity,
                    "drateno_community_input_nickname_illegal")), 2, 30);
        }
        return null;
    }

    /**
     * Maps known codes to string resource names and calls getString once at the end. An unknown
     * code uses ErrorCodeMap's text as it is, or the register-failed text when the map lacks the
     * code. The server's own message is never shown here, unlike in ForgetPasswordPage.
     */
    private static String getErrorText(Activity activity, int errorCode) {
        String name;
        if (errorCode == HttpRequest.ERROR_CONNECTION) {
            name = "drateno_yoping_net_error";
        } else if (errorCode == 150211) {
            name = "drateno_community_tip_account_already_exist";
        } else if (errorCode == 150208) {
            name = "drateno_community_tip_nickname_already_exist";
        } else if (errorCode == 150203) {
            name = "drateno_community_tip_email_format_error";
        } else if (errorCode == 150215) {
            name = "error_nickname_sensitive_word";
        } else {
            HashMap<String, String> codeMap = ErrorCodeMap.getErrorMessages();
            if (codeMap.containsKey(errorCode + "")) {
                // Returned directly: the mapped value is already the final text, not a resource
                // name.
                return codeMap.get(errorCode + "");
            }
            name = "drateno_community_register_failed";
        }
        return activity.getString(ResourceHelper.getStringId(activity, name));
    }
}
