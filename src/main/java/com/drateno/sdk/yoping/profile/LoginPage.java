/*
 * A login screen that offers email-and-password sign-in plus social logins. The set of options is
 * chosen at construction from BuildType's build type and region and narrowed by
 * KryptaniumFeatureManager feature flags. The constructor inflates the matching ViewStubs and
 * looks up the views, where many may be absent and stay null, and attaches handlers only to those
 * found. Email login validates input locally and calls SnsAuthHelper.loginWithEmail, while social
 * buttons go through loginWithSns. Both paths toast the outcome, report a success to CommunityApi
 * and close the page. The page also registers with UserManager and closes when a logged-in state
 * is reported.
 */
package com.drateno.sdk.yoping.profile;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.share.android.resource.ResourceHelper;
import com.drateno.utils.ManifestReader;
import com.drateno.kryptanium.BuildType;
import com.drateno.kryptanium.Kryptanium;
import com.drateno.kryptanium.KryptaniumFeatureManager;
import com.drateno.network.http.HttpRequest;
import com.drateno.sdk.UIUtils;
import com.drateno.sdk.Yodo1RequestListener;
import com.drateno.sdk.Yodo1SDKResponse;
import com.drateno.sdk.yoping.CommunityConfigManage;
import com.drateno.sdk.yoping.ErrorCodeMap;
import com.drateno.sdk.yoping.api.CommunityApi;
import com.drateno.sdk.yoping.manager.LoginCallback;
import com.drateno.sdk.yoping.manager.PageChanges;
import com.drateno.sdk.yoping.manager.ResultCallback;
import com.drateno.sdk.yoping.manager.UserManager;
import com.drateno.sdk.yoping.detail.LoadingDialog;
import com.drateno.sdk.yoping.detail.SnsAuthHelper;
import com.drateno.sdk.yoping.detail.ToastHelper;
import com.drateno.sdk.yoping.tools.Tools;
import com.drateno.widget.StateImageView;
import com.drateno.widget.TouchEffectListener;

import java.util.HashMap;

public class LoginPage extends BasePage implements UserManager.PageDataListener {

    /**
     * Views are built here in the constructor, since onInitData does nothing. The page registers
     * with UserManager so onLoginStateChanged can reach it. Unlike the one-argument constructor,
     * this one also makes the back view INVISIBLE, which hides it but keeps its layout space.
     */
    public LoginPage() {
        super(true);

        initViews();
        UserManager.getInstance().addListener(this);

        getBackView().setVisibility(View.INVISIBLE);
    }

    /**
     * Same setup as the default constructor, with a caller-chosen sub-page flag and the back view
     * left as the layout defines it.
     */
    public LoginPage(boolean isSubPage) {
        super(isSubPage);

        initViews();
        UserManager.getInstance().addListener(this);
    }

    @Override
    protected View createContentView(ViewGroup container) {
        return inflateLayout("drateno_community_user_login_layout", container);
    }

    /**
     * findViews must run before bindListeners, which reads the fields findViews fills and skips
     * the ones left null.
     */
    protected void initViews() {
        findViews();
        bindListeners();
        setupExtras();
    }

    /**
     * Nothing to do here because all views and listeners are set up by initViews in the
     * constructor.
     */
    @Override
    protected void onInitData() {

    }

    @Override
    protected void onDestroyView() {
        // Every view field is cleared after the base teardown so the page stops holding references
        // to them.
        super.onDestroyView();

        sinaButton = null;
        qqButton = null;
        tencentButton = null;
        facebookButton = null;
        twitterButton = null;
        qihooLoginView = null;
        baiduButton = null;
        emailEdit = null;
        passwordEdit = null;
        registerButton = null;
        loginButton = null;
        snsLayout = null;
        emailLayout = null;
        slidingSwitcher = null;
        forgetPasswordText = null;
    }

    @Override
    public void onDisplayChanged(boolean isDisplay) {
        // Dismisses the keyboard tied to emailEdit on every display change, whether the page is
        // being shown or hidden. The base class's onDisplayChanged is not invoked here.
        UIUtils.hideKeyboard(emailEdit);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Replays any PageChanges that UserManager holds for this page through
        // onLoginStateChanged, so a login done elsewhere closes this page on resume. Null means
        // there is nothing to apply.
        PageChanges changes = UserManager.getInstance().getChanges(this);
        if (changes != null) {
            onLoginStateChanged(changes.isLogin);
        }
    }

    private void findViews() {
        // Exactly one of the three login containers is inflated, chosen by build type. Views that
        // live only in the other containers are then not in the hierarchy, their lookups return
        // null, and later code null-checks those fields. qihooLoginView and baiduButton are
        // assigned only in their own branch and otherwise keep their default null.
        Activity mActivity = BasePage.getCurrentActivity();
        ViewGroup container = getRootView();

        // build type 3: Qihoo 360 channel, 4: Baidu channel, otherwise SNS login
        if (BuildType.getBuildType() == BuildType.QIHOO360) {
            ViewStub viewStub = (ViewStub) container.findViewById(
                    ResourceHelper.getViewId(mActivity, "drateno_community_logincontainer_360"));
            viewStub.inflate();
            qihooLoginView = container.findViewById(
                    ResourceHelper.getViewId(mActivity, "drateno_community_360_login"));
        }  else if (BuildType.getBuildType() == BuildType.BAIDU) {
            ViewStub viewStub = (ViewStub) container.findViewById(
                    ResourceHelper.getViewId(mActivity, "drateno_community_logincontainer_baiduduoku"));
            viewStub.inflate();
            baiduButton = container.findViewById(
                    ResourceHelper.getViewId(mActivity, "drateno_community_baiduduoku_login"));
        } else {
            ViewStub viewStub = (ViewStub) container.findViewById(
                    ResourceHelper.getViewId(mActivity, "drateno_community_logincontainer_sns"));
            viewStub.inflate();
            // region 0: Chinese SNS icons, otherwise international ones
            if (BuildType.getRegion() == 0) {
                viewStub = (ViewStub) container.findViewById(
                        ResourceHelper.getViewId(mActivity, "drateno_community_user_login_snsicon_zh"));
                viewStub.inflate();
            } else {
                viewStub = (ViewStub) container.findViewById(
                        ResourceHelper.getViewId(mActivity, "drateno_community_user_login_snsicon_en"));
                viewStub.inflate();
            }
        }

        // These lookups run for every build type. When the inflated container lacks a view,
        // findViewById returns null, the cast of null still succeeds, and the field stays null.
        slidingSwitcher = (ViewSwitcher) container.findViewById(ResourceHelper.getViewId(mActivity, "drateno_kt_login_slidingdrawer"));
        snsLayout = (LinearLayout) container.findViewById(ResourceHelper.getViewId(mActivity, "drateno_kt_login_use_sns"));
        emailLayout = (LinearLayout) container.findViewById(ResourceHelper.getViewId(mActivity, "drateno_kt_login_use_email"));

        qqButton = (StateImageView) container.findViewById(
                ResourceHelper.getViewId(mActivity, "drateno_community_user_login_qq"));
        sinaButton = (StateImageView) container.findViewById(
                ResourceHelper.getViewId(mActivity, "drateno_community_user_login_sina"));
        tencentButton = (StateImageView) container.findViewById(
                ResourceHelper.getViewId(mActivity, "drateno_community_user_login_tencent"));
        facebookButton = container.findViewById(
                ResourceHelper.getViewId(mActivity, "drateno_community_user_login_facebook"));
        twitterButton = container.findViewById(
                ResourceHelper.getViewId(mActivity, "drateno_community_user_login_twitter"));
        emailEdit = (EditText) container.findViewById(
                ResourceHelper.getViewId(mActivity, "drateno_community_user_login_email"));
        passwordEdit = (EditText) container.findViewById(
                ResourceHelper.getViewId(mActivity, "drateno_community_user_login_password"));
        registerButton = container.findViewById(
                ResourceHelper.getViewId(mActivity, "drateno_community_user_login_register_button"));
        loginButton = container.findViewById(
                ResourceHelper.getViewId(mActivity, "drateno_community_user_login_login_button"));
        forgetPasswordText = (TextView) container.findViewById(
                ResourceHelper.getViewId(mActivity, "drateno_community_user_login_forget_password"));

        // Visibility is adjusted only after all lookups, because updateSnsVisibility reads each
        // button field and skips the null ones.
        updateSnsVisibility();
    }

    // hides the SNS buttons whose login feature flag is not enabled
    private void updateSnsVisibility() {
        // The region selects which buttons are considered: QQ, Tencent Weibo and Sina in region 0,
        // otherwise Facebook and Twitter. In region 0 the parent of each hidden button is hidden
        // too, while Facebook and Twitter hide only the button itself.
        if (BuildType.getRegion() == 0) {
            if (qqButton != null && !KryptaniumFeatureManager.hasFeature(Kryptanium.FEATURE_TENCENTQQ)) {
                qqButton.setVisibility(View.GONE);
                ((View) qqButton.getParent()).setVisibility(View.GONE); // the frame with its word
            }

            if (tencentButton != null && !KryptaniumFeatureManager.hasFeature(Kryptanium.FEATURE_TENCENTWEIBO)) {
                tencentButton.setVisibility(View.GONE);
                ((View) tencentButton.getParent()).setVisibility(View.GONE); // the frame with its word
            }

            if (sinaButton != null && !KryptaniumFeatureManager.hasFeature(Kryptanium.FEATURE_SINAWEIBO)) {
                sinaButton.setVisibility(View.GONE);
                ((View) sinaButton.getParent()).setVisibility(View.GONE); // the frame with its word
            }
        } else {
            if (facebookButton != null && !KryptaniumFeatureManager.hasFeature(Kryptanium.FEATURE_FACEBOOK)) {
                facebookButton.setVisibility(View.GONE);
            }

            if (twitterButton != null && !KryptaniumFeatureManager.hasFeature(Kryptanium.FEATURE_TWITTER)) {
                twitterButton.setVisibility(View.GONE);
            }
        }
    }

    private void bindListeners() {
        final Activity mActivity = BasePage.getCurrentActivity();

        // Both layouts call showNext, which moves the ViewSwitcher to its other child and wraps
        // around after the last one. They differ only in the animation pair set just before. The
        // animations must be set before showNext to apply to that switch.
        if (snsLayout != null) {
            snsLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    slidingSwitcher.setInAnimation(mActivity, ResourceHelper.getAnimId(mActivity,"slide_left_to_right"));
                    slidingSwitcher.setOutAnimation(mActivity, ResourceHelper.getAnimId(mActivity,"slide_left_to_right_hide"));
                    slidingSwitcher.showNext();
                }
            });
        }

        if (emailLayout != null) {
            emailLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    slidingSwitcher.setInAnimation(mActivity, ResourceHelper.getAnimId(mActivity,"slide_right_to_left_show"));
                    slidingSwitcher.setOutAnimation(mActivity,  ResourceHelper.getAnimId(mActivity,"slide_right_to_left"));
                    slidingSwitcher.showNext();
                }
            });
        }

        if (registerButton != null) {
            registerButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The keyboard is hidden only when some view in the activity has focus.
                    if (mActivity.getCurrentFocus() != null) {
                        UIUtils.hideKeyboard(emailEdit);
                    }

                    // On a successful registration the callback calls notifyResult and also closes
                    // this login page. A failed or cancelled registration leaves the login page
                    // open with no message from here.
                    RegisterPage page = new RegisterPage(true, new ResultCallback() {

                        @Override
                        public void onResult(boolean success, int errorCode, Object data) {
                            if (success) {
                                notifyResult();
                                close();
                            }
                        }
                    });

                    openPage(page);
                }
            });
            registerButton.setOnTouchListener(new TouchEffectListener());
        }

        if (loginButton != null) {
            loginButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (mActivity.getCurrentFocus() != null) {
                        UIUtils.hideKeyboard(emailEdit);
                    }

                    // The text is read as typed without trimming, so leading or trailing spaces
                    // count in the empty, pattern and length checks of checkLoginInput.
                    String account = emailEdit.getEditableText().toString();
                    String pwd = passwordEdit.getEditableText().toString();

                    if (checkLoginInput(account, pwd)) {
                        // The dialog is shown only after validation passes, and the callback
                        // dismisses it first on both success and failure.
                        final LoadingDialog dialog = new LoadingDialog();

                        dialog.show();
                        SnsAuthHelper.loginWithEmail(mActivity, account, pwd, new LoginCallback() {

                                    @Override
                                    public void onResult(boolean success, int errorCode) {
                                        dialog.dismiss();
                                        String msg = "";
                                        if (success) {
                                            msg = mActivity
                                                    .getString(ResourceHelper.getStringId(mActivity,"drateno_community_tip_login_success"));
                                            ToastHelper.show(mActivity, msg);

                                            // The empty listener ignores the outcome of the login
                                            // report. close() runs right after the report call
                                            // returns, whatever the report's result.
                                            CommunityApi.getInstance().reportLogin(ManifestReader.getAppKey(), ManifestReader.getAppKey(), CommunityConfigManage.getInstance().getGameId() + "",
                                                            UserManager.getInstance().getToken(), new Yodo1RequestListener()
                                                            {
                                                                @Override
                                                                public void onYodo1RequestComplete(Yodo1SDKResponse responseObject) {
                                                                }
                                                            });

                                            close();
                                        } else {
                                            // Failure text is picked in this order: connection
                                            // error, then code 150202 for the password-error text,
                                            // then 150201 for the account-not-exist text. After
                                            // that comes any message in ErrorCodeMap keyed by the
                                            // code as a decimal string, and last the generic
                                            // login-failed text.
                                            if (errorCode == HttpRequest.ERROR_CONNECTION) {
                                                msg = mActivity.getString(ResourceHelper.getStringId(mActivity,"drateno_yoping_net_error"));
                                            } else if (errorCode == 150202) {
                                                msg = mActivity
                                                        .getString(ResourceHelper.getStringId(mActivity,"drateno_community_tip_pwd_error"));
                                            } else if (errorCode == 150201) {
                                                msg = mActivity
                                                        .getString(ResourceHelper.getStringId(mActivity,"drateno_community_tip_account_not_exist"));
                                            } else {
                                                HashMap<String, String> codeMap = ErrorCodeMap.getErrorMessages();
                                                if (codeMap
                                                        .containsKey(errorCode + "")) {
                                                    msg = codeMap
                                                            .get(errorCode + "");
                                                } else {
                                                    msg = mActivity.getString(ResourceHelper.getStringId(mActivity,"drateno_community_tip_login_failed"));
                                                }
                                            }
                                            ToastHelper.show(mActivity, msg);
                                        }
                                    }
                        });
                    }
                }
            });
            loginButton.setOnTouchListener(new TouchEffectListener());
        }

        // Handlers follow the same region split as updateSnsVisibility. Each button passes a fixed
        // SNS type string to loginWithSns, and a hidden button keeps its listener but cannot be
        // tapped.
        if (BuildType.getRegion() == 0) {
            if (sinaButton != null) {
                sinaButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        loginWithSns("sina_weibo");
                    }
                });
            }

            if (tencentButton != null) {
                tencentButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        loginWithSns("tencent_weibo");
                    }
                });
            }

            if (qqButton != null) {
                qqButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        loginWithSns("tencent_qzone");
                    }
                });
            }
        } else {
            if (facebookButton != null) {
                facebookButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        loginWithSns("facebook");
                    }
                });
            }

            if (twitterButton != null) {
                twitterButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        loginWithSns("twitter");

                    }
                });
            }
        }

        // for qihoo360
        if (qihooLoginView != null) {
            // Only in the build type whose branch in findViews assigned this field is it non-null.
            // It also gets a touch effect, which the region SNS buttons do not.
            qihooLoginView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    loginWithSns("qihoo360");
                }
            });

            qihooLoginView.setOnTouchListener(new TouchEffectListener());
        }

        // for baidu
        if (baiduButton != null) {
            // Set only in the Baidu build branch of findViews. Like the Qihoo view, it gets both a
            // click handler and a touch effect.
            baiduButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    loginWithSns("baidu");
                }
            });

            baiduButton.setOnTouchListener(new TouchEffectListener());
        }

        if (forgetPasswordText != null) {
            forgetPasswordText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openPage(new ForgetPasswordPage(true));
                }
            });
        }
    }

    /**
     * Hides the keyboard when a view has focus, then hands this page, the activity and the SNS
     * type string to SnsAuthHelper. The callback returns early if the page was destroyed in the
     * meantime. On success it toasts, sends a login report whose result is ignored, calls
     * notifyResult and closes the page.
     */
    private void loginWithSns(String snsType) {
        Activity mActivity = BasePage.getCurrentActivity();

        if (mActivity.getCurrentFocus() != null) {
            UIUtils.hideKeyboard(emailEdit);
        }

        SnsAuthHelper.loginWithSns(this, mActivity, snsType, new LoginCallback() {

            @Override
            public void onResult(boolean success, int errorCode) {
                if (isDestroyed()) {
                    return;
                }


                String text = "";

                if (success) {
                    text = mActivity.getString(ResourceHelper.getStringId(mActivity,"drateno_community_tip_login_success"));
                    ToastHelper.show(mActivity, text);

                    CommunityApi.getInstance().reportLogin(ManifestReader.getAppKey(), ManifestReader.getAppKey(), CommunityConfigManage.getInstance().getGameId() + "", UserManager.getInstance().getToken(), new Yodo1RequestListener() {
                        @Override
                        public void onYodo1RequestComplete(Yodo1SDKResponse responseObject) {}
                    });

                    notifyResult();
                    close();
                } else {
                    // This mapping differs from email login: 150204 also gives the password-error
                    // text, and the connection check comes only after the two known codes. For
                    // example, errorCode 150204 shows the password-error text, and an unknown code
                    // absent from ErrorCodeMap shows the generic login-failed text.
                    if (errorCode == 150201) {
                        text = mActivity.getString(ResourceHelper.getStringId(mActivity,"drateno_community_tip_account_not_exist"));
                    } else if (errorCode == 150202 || errorCode == 150204) {
                        text = mActivity.getString(ResourceHelper.getStringId(mActivity,"drateno_community_tip_pwd_error"));
                    } else {
                        if (errorCode == HttpRequest.ERROR_CONNECTION) {
                            text = mActivity.getString(ResourceHelper.getStringId(mActivity,"drateno_yoping_net_error"));
                        } else {
                            HashMap<String, String> codeMap = ErrorCodeMap.getErrorMessages();
                            if (codeMap.containsKey(errorCode + "")) {
                                text = codeMap.get(errorCode + "");
                            } else {
                                text = mActivity.getString(ResourceHelper.getStringId(mActivity,"drateno_community_tip_login_failed"));
                            }
                        }
                    }

                    ToastHelper.show(mActivity, text);
                }
            }
        });
    }

    /**
     * The checks stop at the first failure and show exactly one toast. First an empty email or
     * password, then the email pattern, then the password length measured by Tools.getTextLength.
     * Returns true only when all three pass.
     */
    private boolean checkLoginInput(String email, String pwd) {
        boolean result = false;
        Activity mActivity = BasePage.getCurrentActivity();

        String msg = "";
        if (email == null || email.length() < 1 || pwd == null
                || pwd.length() < 1) {
            msg = mActivity.getString(ResourceHelper.getStringId(mActivity,
                    "drateno_community_input_emailandpassword_empty"));
            ToastHelper.show(mActivity, msg);
        } else {

            if (!email.matches("^([a-zA-Z0-9_.-])+@(([a-zA-Z0-9-])+\\.)+([a-zA-Z0-9]{2,4})+$")) {
                msg = mActivity.getString(ResourceHelper.getStringId(mActivity,
                        "drateno_community_input_email_illegal"));
                ToastHelper.show(mActivity, msg);
            } else {
                // password length must be within 6..18
                if (Tools.getTextLength(pwd) > 18
                        || Tools.getTextLength(pwd) < 6) {
                    // The message resource is used as a format string and receives the limits 6
                    // and 18 as its two arguments.
                    String format = mActivity.getString(ResourceHelper.getStringId(mActivity,
                            "drateno_community_input_password_illegal"));
                    msg = String.format(format, 6,
                            18);
                    ToastHelper.show(mActivity, msg);
                } else {
                    result = true;
                }
            }
        }
        return result;
    }

    private void setupExtras() {

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Closes the page once a logged-in state is reported, while a logged-out state leaves it open.
     * The method returns false in both cases.
     */
    @Override
    public boolean onLoginStateChanged(boolean isLogin) {
        if (isLogin) {
            close();
        }
        return false;
    }

    /**
     * Views found in findViews. Any of them may be null when absent from this build's layout, and
     * bindListeners checks each one before attaching a handler.
     */
    private StateImageView sinaButton, qqButton, tencentButton;
    private View facebookButton, twitterButton;
    private View qihooLoginView;
    private View baiduButton;
    /**
     * Unlike the buttons, the two text fields are used without null checks in the login handler
     * and onDisplayChanged.
     */
    private EditText emailEdit, passwordEdit;
    private View registerButton, loginButton;
    private LinearLayout snsLayout;
    private LinearLayout emailLayout;
    private ViewSwitcher slidingSwitcher;
    private TextView forgetPasswordText;
}
