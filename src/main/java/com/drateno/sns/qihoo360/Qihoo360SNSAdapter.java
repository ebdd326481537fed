/*
 * Logs a user in through the Matrix login container activity and stores the result as an
 * SNSAccount. authorize checks the app key and secret, launches the container on the UI thread and
 * reads an authorization code from the returned JSON. It then chains AccessTokenTask and
 * UserInfoTask: a missing value at any step ends in notifyFailure, and success saves the account
 * and sends it to the listener on the main thread. requestUserInfoForUser uses the account field
 * to fetch a profile. netAccessToken and fetchOpenId are a separate code-to-token-to-openid chain
 * for the tencent_qzone account type, whose client settings come from OAuthConfigManager.
 */
package com.drateno.sns.qihoo360;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoopay.insdk.activity.ContainerActivity;
import com.qihoopay.insdk.matrix.Matrix;
import com.drateno.common.oauth.OAuthConfig;
import com.drateno.common.oauth.OAuthConfigManager;
import com.drateno.network.http.HttpRequest;
import com.drateno.sdk.MainThreadTask;
import com.drateno.sdk.YoSDKManage;
import com.drateno.sdk.Yodo1RequestListener;
import com.drateno.sdk.Yodo1SDKResponse;
import com.drateno.sns.DataParser;
import com.drateno.sns.KRSNSUser;
import com.drateno.sns.SNSAccount;
import com.drateno.sns.SNSAdapter;
import com.drateno.util.Yodo1Logger;
import com.drateno.widget.ToastUtil;

import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Qihoo360SNSAdapter extends SNSAdapter {

	/**
	 * 360 认证方式，默认从Manifest读取
	 */
	private static ConfigSource configSource = ConfigSource.Manifest;

	private enum ConfigSource {
		Manifest, Online
	}

	/**
	 * Created by the first getInstance call and kept for the life of the process.
	 */
	static private Qihoo360SNSAdapter instance = null;

	/**
	 * A null key from Matrix makes authorize show a toast and report failure before any UI opens.
	 */
	public static String getAppKey() {
		Context context = YoSDKManage.getInstance().getContext();
		return Matrix.getAppKey(context);
	}

	/**
	 * Reads QHOPENSDK_APPSECRET from the application's meta-data. It returns null when the package
	 * lookup throws or the key is absent. authorize treats null the same way as a missing app key.
	 */
	public static String getAppSecret() {
		Context context = YoSDKManage.getInstance().getContext();
		String appSecret = null;
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			appSecret = (String) appInfo.metaData.get("QHOPENSDK_APPSECRET");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return appSecret;
	}

	private Qihoo360SNSAdapter() {
	}

	/**
	 * Returns data.code only when errno is 0. For example, {"errno":0,"data":{"code":"abc"}} gives
	 * "abc", while {"errno":1} gives null. Empty input, a missing data object and malformed JSON
	 * all end in null too: the last two throw and are caught.
	 */
	private String parseAuthorizationCode(String loginString) {
		String code = null;
		if (!TextUtils.isEmpty(loginString)) {
			JSONObject retObject = null;
			try {
				retObject = new JSONObject(loginString);
				int errNo = retObject.getInt("errno");
				if (errNo == 0) {
					JSONObject data = retObject.getJSONObject("data");
					if (data != null) {
						code = data.getString("code");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.d("KRSNSAdapterQihoo360", "parseAuthorizationCode=" + code);
		return code;
	}

	final static public Qihoo360SNSAdapter getInstance() {
		if (Qihoo360SNSAdapter.instance == null) {
			Qihoo360SNSAdapter.instance = new Qihoo360SNSAdapter();
		}
		return Qihoo360SNSAdapter.instance;
	}

	/**
	 * Sends a fresh response marked unsuccessful, with no data or body, through runOnMainThread.
	 * Callers on network callback threads therefore need no thread switch of their own.
	 */
	private void notifyFailure(final Yodo1RequestListener listener) {
		final Yodo1SDKResponse res = new Yodo1SDKResponse(0, true);
		res.setSuccess(false);

		YoSDKManage.getInstance().runOnMainThread(new MainThreadTask() {

			@Override
			public void run(Message msg) {
				listener.onYodo1RequestComplete(res);
			}
		});
	}

	private IDispatcherCallback loginCallback = new IDispatcherCallback() {
		@Override
		public void onFinished(String data) {
			if (data != null) {
				parseAuthorizationCode(data);
			}
		}
	};

	private IDispatcherCallback authorizeCallback = new IDispatcherCallback() {
		@Override
		public void onFinished(String data) {
			if (data != null) {
				parseAuthorizationCode(data);
			}
		}
	};

	/**
	 * Packs the orientation and background flags into a bundle, along with a response_type of
	 * "code" that parseAuthorizationCode relies on. The bundle travels as extras on an explicit
	 * Intent for ContainerActivity, built with the YoSDKManage context.
	 */
	private Intent buildLoginIntent(boolean isLandScape, boolean isBgTransparent) {
		Bundle bundle = new Bundle();
		// 360SDK界面方向，true为横屏，false为竖屏
		bundle.putBoolean("screen_orientation", isLandScape);
		// 是否透明底色
		bundle.putBoolean("login_bg_transparent", isBgTransparent);
		bundle.putString("response_type", "code");
		bundle.putInt("function_code", 1);

		Context context = YoSDKManage.getInstance().getContext();
		Intent intent = new Intent(context, ContainerActivity.class); // "com.qihoopay.insdk.activity.ContainerActivity"
		// 将参数bundle传递给登陆容器activity
		intent.putExtras(bundle);
		return intent;
	}

	@Override
	public void authorize(final Yodo1RequestListener listener) {
		Context context = YoSDKManage.getInstance().getContext();
		final String appKey = getAppKey();
		if (appKey == null) {
			ToastUtil.show(context, "360 AppKey Not Found", Toast.LENGTH_SHORT);
			notifyFailure(listener);
			return;
		}

		final String appSecret = getAppSecret();
		if (appSecret == null) {
			ToastUtil.show(context, "360 AppSecret Not Found", Toast.LENGTH_SHORT);
			notifyFailure(listener);
			return;
		}

		// Only ORIENTATION_LANDSCAPE sets true. Portrait and undefined orientations open the
		// container in portrait.
		boolean isLandScape = false;
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			isLandScape = true;
		}

		final Intent intent = buildLoginIntent(isLandScape, true);
		final Activity activity = (Activity) context;
		Yodo1Logger.debug("KRSNSAdapterQihoo360", "360-Authorize...");
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Matrix.invokeActivity is called on the UI thread, and its callback receives the
				// container's result string. That string is the one handed to
				// parseAuthorizationCode.
				Matrix.invokeActivity(activity, intent, new IDispatcherCallback() {
					@Override
					public void onFinished(String data) {
						String code = parseAuthorizationCode(data);

						// The chain runs code, then access token, then user info. The null checks
						// for the code, token info, access token and user info each end in
						// notifyFailure. So every path, success included, answers the listener
						// exactly once, provided each task calls back once.
						if (code != null) {
							AccessTokenTask.getInstance().requestAccessToken(context, code, appKey, appSecret, new AccessTokenCallback() {
								@Override
								public void onAccessTokenResult(AccessTokenInfo accessTokenInfo) {
									if (accessTokenInfo != null) {
										final String accessToken = accessTokenInfo.getAccessToken();
										if (accessToken != null) {
											UserInfoTask.getInstance().requestUserInfo(context, accessToken, appKey, new UserInfoCallback() {
												@Override
												public void onUserInfoResult(UserInfo userInfo) {
													if (userInfo != null) {
														System.out.println("===================" + userInfo);
														// Replaces the shared account field and saves it
														// under the qihoo360 type. Later
														// requestUserInfoForUser calls therefore use the new
														// token.
														account = new SNSAccount();
														account.setAccessToken(accessToken);
														account.setSnsType("qihoo360");
														account.setUserId(userInfo.getId());
														saveAccount(account, "qihoo360");

														final Yodo1SDKResponse res = new Yodo1SDKResponse(0, true);
														res.setSuccess(true);
														DataParser parse = new DataParser();
														parse.setAccount(account);
														res.setDataParse(parse);
														try {
															// A failed JSON conversion is only logged. The
															// response is still sent as a success, with the
															// account in its DataParser.
															res.setResponse(new JSONObject(account.toJsonString()));
														} catch (JSONException e) {
															Yodo1Logger.error("KRSNSAdapterQihoo360", "authorize failed", e);
														}

														YoSDKManage.getInstance().runOnMainThread(new MainThreadTask() {

															@Override
															public void run(Message msg) {
																listener.onYodo1RequestComplete(res);
															}
														});

													} else {
														notifyFailure(listener);
													}
												}
											});
										} else {
											notifyFailure(listener);
										}
									} else {
										notifyFailure(listener);
									}
								}
							});
						} else {
							notifyFailure(listener);
						}
					}
				});
			}
		});
	}

	@Override
	public void postStatus(String screenName, String text, byte[] imageData, Location location, Yodo1RequestListener listener) {

	}

	/**
	 * Seeded during construction by the inherited account lookup for "qihoo360", the same type key
	 * that saveAccount uses in authorize.
	 */
	private SNSAccount account = account("qihoo360");

	@Override
	public void requestUserInfoForUser(String screenName, final Yodo1RequestListener listener) {
		// With no stored account, the method returns without calling the listener.
		if (account != null) {
			Context context = YoSDKManage.getInstance().getContext();
			final String appKey = getAppKey();
			UserInfoTask.getInstance().requestUserInfo(context, account.getAccessToken(), appKey, new UserInfoCallback() {
				@Override
				public void onUserInfoResult(UserInfo userInfo) {
					if (userInfo != null) {
						// toKRSNSUser carries only the id, the nick and the type. The name,
						// avatar, sex and area do not reach the response.
						KRSNSUser user = userInfo.toKRSNSUser();
						final Yodo1SDKResponse res = new Yodo1SDKResponse(0, true);
						res.setSuccess(true);
						DataParser parse = new DataParser();
						parse.setUser(user);
						res.setDataParse(parse);
						try {
							res.setResponse(new JSONObject(user.JSONRepresentation()));
						} catch (JSONException e) {
							Yodo1Logger.error("KRSNSAdapterQihoo360", "requestUserInfoForUser failed", e);
						}

						YoSDKManage.getInstance().runOnMainThread(new MainThreadTask() {

							@Override
							public void run(Message msg) {
								listener.onYodo1RequestComplete(res);
							}
						});
					} else {
						// Same outcome as notifyFailure: a bare unsuccessful response, delivered
						// on the main thread.
						final Yodo1SDKResponse res = new Yodo1SDKResponse(0, true);
						res.setSuccess(false);
						YoSDKManage.getInstance().runOnMainThread(new MainThreadTask() {
							@Override
							public void run(Message msg) {
								listener.onYodo1RequestComplete(res);
							}
						});

					}
				}
			});
		}
	}

	@Override
	public void requestFriendsForUser(String screenName, int maxFriends, String sinceID, int requestAccountID, Yodo1RequestListener listener) {

	}

	@Override
	public void requestFriendsIdsForUser(String userId, int maxFriends, String sinceId, int friendsAccountID, Yodo1RequestListener listener) {

	}

	@Override
	public void requestMutualFriendsForUser(String screenName, int maxFriends, String sinceId, int requestAccountID, Yodo1RequestListener listener) {

	}

	@Override
	public void requestAllMutualFriendsForUser(String screenName, Yodo1RequestListener listener) {

	}

	@Override
	public void requestAllMutualFriendsIdsForUser(String screenName, Yodo1RequestListener listener) {

	}

	@Override
	public void requestFollowersForUser(String userId, int maxFollowers, String sinceId, int requestAccountID, Yodo1RequestListener listener) {

	}

	@Override
	public void requestFollowersIdsForUser(String userId, int maxFollowerIDs, String sinceId, int requestAccountID, Yodo1RequestListener listener) {

	}

	@Override
	public void requestMutualFriendsIdsForUser(String userId, int maxFollowerIDs, String sinceId, int requestAccountID, Yodo1RequestListener listener) {

	}

	@Override
	public void createFriendshipsWithUser(String userId, final String sinceId, Yodo1RequestListener listener) {

	}

	/**
	 * POSTs the token and scans the raw reply for an openid with a regex. For example, a body such
	 * as callback( {"client_id":"1","openid":"ABC"} ); yields "ABC". The pattern needs at least
	 * one character before "openid". The saved account gets empty refresh and expiry values. On
	 * success the listener is called directly from the request callback, not through
	 * runOnMainThread.
	 */
	private void fetchOpenId(final String token, final Yodo1RequestListener listener) {
		final LinkedHashMap<String, String> postParams = new LinkedHashMap<String, String>();
		postParams.put("access_token", token);
		HttpRequest request = new HttpRequest("https://graph.qq.com/oauth2.0/me");
		request.setup(17012, new DataParser(), new Yodo1RequestListener() {
			@Override
			public void onYodo1RequestComplete(Yodo1SDKResponse responseObject) {
				String regEx = ".+\"openid\":\"([^\"]*)";
				String body = responseObject.getMessage();
				Pattern pat = Pattern.compile(regEx);
				Matcher mat = pat.matcher(body);
				// An error body carries no openid: the listener is told of the failure.
				if (!mat.find()) {
					notifyFailure(listener);
					return;
				}
				SNSAccount account = new SNSAccount();
				account.setAccessToken(token);
				account.setSnsType("tencent_qzone");
				account.setUserId(mat.group(1));
				account.setRefreshToken("");
				account.setExpiresIn("");
				saveAccount(account, "tencent_qzone");

				Yodo1SDKResponse res = new Yodo1SDKResponse(10001, true);
				res.setDataParse(new DataParser());
				res.setSuccess(true);
				try {
					res.setResponse(new JSONObject(new Gson().toJson(account)));
				} catch (JSONException e) {
					Yodo1Logger.error("KRSNSAdapterQihoo360", "fetchOpenId failed", e);
				}

				listener.onYodo1RequestComplete(res);
			}
		});
		request.setPostParams(postParams);
		sendRequest(request, false);
	}

	@Override
	public void netAccessToken(Uri uri, final Yodo1RequestListener listener) {
		// A missing or empty code fails at once, and the listener is called on the caller's
		// thread.
		String code = uri.getQueryParameter("code");
		if (code == null || "".equals(code)) {
			final Yodo1SDKResponse res = new Yodo1SDKResponse(0, true);
			res.setSuccess(false);
			listener.onYodo1RequestComplete(res);
			return;
		}

		final LinkedHashMap<String, String> postParams = new LinkedHashMap<String, String>();
		postParams.put("code", code);
		// The client id, secret and redirect URI come from the tencent_qzone config. The code
		// comes from the redirect URI.
		OAuthConfig qqAuthConfig = OAuthConfigManager.getInstance().getConfig("tencent_qzone");
		postParams.put("client_id", qqAuthConfig.getClientId());
		postParams.put("client_secret", qqAuthConfig.getClientSecret());
		postParams.put("redirect_uri", qqAuthConfig.getRedirectUri());
		postParams.put("grant_type", "authorization_code");
		HttpRequest request = new HttpRequest("https://graph.z.qq.com/moc2/token");
		request.setup(17011, new DataParser(), new Yodo1RequestListener() {
			@Override
			public void onYodo1RequestComplete(Yodo1SDKResponse responseObject) {
				String body = responseObject.getMessage();
				// The reply is form-encoded. Prepending a URL ending in "?" lets Uri read its
				// fields as query parameters. For example, "access_token=T&expires_in=90" gives
				// "T".
				Uri uriBack = Uri.parse("http://api.sdk.example?" + body);
				// An error body carries no token: the listener is told of the failure.
				if (uriBack.getQueryParameter("access_token") == null) {
					notifyFailure(listener);
					return;
				}
				// The same listener travels on, so fetchOpenId's success or failure is the single
				// answer to netAccessToken.
				fetchOpenId(uriBack.getQueryParameter("access_token"), listener);
			}
		});
		request.setPostParams(postParams);
		sendRequest(request, false);
	}

}
