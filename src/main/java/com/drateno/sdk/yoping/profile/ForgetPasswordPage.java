/*
 * A page with one email field and a send button that asks the server to send a new password. A
 * click hides the keyboard and checks the email locally; a failed check toasts and sends nothing.
 * Otherwise it shows a loading dialog and calls CommunityApi.forgetPassword with the configured
 * game id as a string. The answer dismisses the dialog, picks a toast text by error code and
 * closes the page only on success.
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
import com.drateno.sdk.yoping.detail.LoadingDialog;
import com.drateno.sdk.yoping.detail.ToastHelper;
import com.drateno.widget.TouchEffectListener;
import com.share.android.resource.ResourceHelper;

import java.util.HashMap;

/**
 * Asks the server to send a new password to the given email, opened from the login page. The
 * server's answer is toasted; on success the page closes.
 */
public class ForgetPasswordPage extends BasePage {
    private EditText emailEdit;

    /**
     * The email field and send button are looked up in the root view, which holds the layout from
     * createContentView.
     */
    public ForgetPasswordPage(boolean isSubPage) {
        super(isSubPage);

        Activity activity = getCurrentActivity();
        emailEdit = (EditText) getRootView().findViewById(ResourceHelper.getViewId(activity, "drateno_community_forget_password_email"));
        View sendButton = getRootView().findViewById(ResourceHelper.getViewId(activity, "drateno_community_forget_password_button"));
        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                send();
            }
        });
        sendButton.setOnTouchListener(new TouchEffectListener());

        getTitleBarInfo().title = activity.getString(ResourceHelper.getStringId(activity, "drateno_community_forget_password_title"));
        setTitleBar(getTitleBarInfo());
    }

    @Override
    protected View createContentView(ViewGroup container) {
        return inflateLayout("drateno_community_user_forgot_password_layout", container);
    }

    /**
     * Nothing to load: the page sends only when the button is clicked.
     */
    @Override
    protected void onInitData() {

    }

    private void send() {
        final Activity activity = getCurrentActivity();
        // The keyboard goes on every click, even when a check below then rejects the input.
        UIUtils.hideKeyboard(emailEdit);

        final String email = emailEdit.getText().toString();
        // An empty field gets its own text before the format check. No trimming is done, so an
        // address with a leading space fails the pattern.
        if (email.length() < 1) {
            ToastHelper.show(activity, ResourceHelper.getStringId(activity, "drateno_community_input_email_empty"));
            return;
        } else if (!email.matches("^([a-zA-Z0-9_.-])+@(([a-zA-Z0-9-])+\\.)+([a-zA-Z0-9]{2,4})+$")) {
            ToastHelper.show(activity, ResourceHelper.getStringId(activity, "drateno_community_input_email_illegal"));
            return;
        }

        // Shown before the request and dismissed first in the callback, ahead of the isDestroyed
        // check, so it does not stay up after the page goes.
        final LoadingDialog dialog = new LoadingDialog();
        dialog.show();
        CommunityApi.getInstance().forgetPassword(CommunityConfigManage.getInstance().getGameId() + "", email,
                new Yodo1RequestListener() {

                    @Override
                    public void onYodo1RequestComplete(Yodo1SDKResponse responseObject) {
                        dialog.dismiss();
                        // A page closed while the request ran gets no toast and no close; the
                        // dialog is already gone by this point.
                        if (isDestroyed()) {
                            return;
                        }
                        String message;
                        int errorCode = responseObject.getErrorCode();
                        if (responseObject.isSuccess()) {
                            // The sent text has the typed email formatted into it, so the player
                            // sees where the password went.
                            message = String.format(activity.getString(ResourceHelper.getStringId(activity,
                                    "drateno_community_forget_password_sent")), email);
                        } else if (errorCode == HttpRequest.ERROR_CONNECTION) {
                            // The connection error code gets the shared network-error text instead
                            // of any server message.
                            message = activity.getString(ResourceHelper.getStringId(activity, "drateno_yoping_net_error"));
                        } else if (errorCode == 150201) {
                            message = activity.getString(ResourceHelper.getStringId(activity, "drateno_community_tip_account_not_exist"));
                        } else if (errorCode == 150203) {
                            message = activity.getString(ResourceHelper.getStringId(activity, "drateno_community_tip_email_format_error"));
                        } else {
                            // An unmapped code shows the server's own text, if it sent one.
                            HashMap<String, String> codeMap = ErrorCodeMap.getErrorMessages();
                            message = responseObject.getMessage();
                            // The map is checked before the server text, so a mapped code replaces
                            // whatever message came back; the server text is kept only when the
                            // code is unmapped and the text is non-empty.
                            if (codeMap.containsKey(errorCode + "")) {
                                message = codeMap.get(errorCode + "");
                            } else if (message == null || message.length() < 1) {
                                message = activity.getString(ResourceHelper.getStringId(activity, "drateno_community_forget_password_failed"));
                            }
                        }
                        ToastHelper.show(activity, message);
                        // The toast is shown on the activity before close, so it stays visible
                        // after the page goes; a failure leaves the page open for another try.
                        if (responseObject.isSuccess()) {
                            close();
                        }
                    }
                });
    }
}
