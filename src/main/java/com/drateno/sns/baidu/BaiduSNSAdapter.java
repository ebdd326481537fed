/*
 * Connects a login SDK, reached through a_2.a(), to the SNSAdapter interface. The private
 * constructor runs once through getInstance: it reads three manifest meta-data values and passes
 * them, with the screen orientation, to a_2.a(). authorize and requestUserInfoForUser both post
 * that SDK's login call to the UI thread. When the callback reports a network-login success, the
 * com.a.a.a.a user it returns goes to dispatchUserInfo, which is the one path that answers the
 * listener. It answers on the main thread.
 */
package com.drateno.sns.baidu;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.location.Location;
import android.net.Uri;
import android.os.Message;

import com.a.a.a_2;
import com.a.a.b;
import com.a.a.c;
import com.drateno.sdk.MainThreadTask;
import com.drateno.sdk.YoSDKManage;
import com.drateno.sdk.Yodo1RequestListener;
import com.drateno.sdk.Yodo1SDKResponse;
import com.drateno.sns.DataParser;
import com.drateno.sns.KRSNSUser;
import com.drateno.sns.SNSAdapter;
import com.drateno.utils.ManifestReader;
import com.drateno.util.Yodo1Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class BaiduSNSAdapter extends SNSAdapter {
	/**
	 * The setup runs only when getInstance first builds the instance. If the context is null at
	 * that moment, nothing is configured, and later calls do not repeat the setup.
	 */
	private BaiduSNSAdapter() {
		initAppInfo();
	}

	/**
	 * The three values are read in a fixed order: key, secret, then id. The first one missing logs
	 * a warning and returns. a_2.a().a(context, settings) and the orientation call are then
	 * skipped entirely. For example, if the key and secret are present but the id is missing,
	 * settings has already received b(key) and a(secret), but it never reaches a_2.
	 */
	private void initAppInfo() {
		Context context = YoSDKManage.getInstance().getContext();
		if (context != null) {
			b dkPlatformSettings = new b();

			String appKey = ManifestReader.getMetaData(context, "DUOKUSDK_APPKEY");
			if (appKey == null) {
				Yodo1Logger.warn("KRSNSAdapterBaidu",
						"The meta-data declaration for BAIDU_DUOKU_APPKEY not found in AndroidManifest.xml");
				return;
			}

			dkPlatformSettings.b(appKey);

			String appSecret = ManifestReader.getMetaData(context, "DUOKUSDK_APPSECRET");
			if (appSecret == null) {
				Yodo1Logger.warn("KRSNSAdapterBaidu",
						"The meta-data declaration for BAIDU_DUOKU_APPSECRET not found in AndroidManifest.xml");
				return;
			}

			dkPlatformSettings.a(appSecret);

			String appID = ManifestReader.getMetaData(context, "DUOKUSDK_APPID");
			if (appID == null) {
				Yodo1Logger.warn("KRSNSAdapterBaidu",
						"The meta-data declaration for BAIDU_DUOKU_APPID not found in AndroidManifest.xml");
				return;
			}

			dkPlatformSettings.c(appID);
			dkPlatformSettings.a(1);

			a_2.a().a(context, dkPlatformSettings);
			// Only ORIENTATION_LANDSCAPE passes 0. Portrait and undefined orientations both pass
			// 1.
			if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				a_2.a().a(0);
			} else {
				a_2.a().a(1);
			}
		}
	}

	/**
	 * Created by the first getInstance call and kept for the life of the process.
	 */
	static private BaiduSNSAdapter instance = null;

	final static public BaiduSNSAdapter getInstance() {
		if (BaiduSNSAdapter.instance == null) {
			BaiduSNSAdapter.instance = new BaiduSNSAdapter();
		}

		return BaiduSNSAdapter.instance;
	}

	@Override
	public void netAccessToken(Uri uri, Yodo1RequestListener listener) {

	}

	@Override
	public void authorize(final Yodo1RequestListener listener) {
		final Context context = YoSDKManage.getInstance().getContext();
		// The context must be an Activity for runOnUiThread. authorize returns at once, and the
		// listener is answered later from the login callback.
		final Activity activity = (Activity) context;
		Yodo1Logger.debug("KRSNSAdapterBaidu", "Baidu-Duoku-Authorize...");
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				a_2.a().a(activity, new c.a() {
					@Override
					public void onLoginFinished(boolean isSuccess, int resultCode, String resultContent, com.a.a.a.a dkUser) {
						// The listener is answered only when isSuccess is true and resultCode is
						// NET_LOGIN_SUCCESS. WEB_LOGIN_SUCCESS, any other code and any failed
						// login return without calling it.
						if (isSuccess) {
							switch (resultCode) {
								case c.WEB_LOGIN_SUCCESS: {
									break;
								}
								case c.NET_LOGIN_SUCCESS: {
									dispatchUserInfo(dkUser, listener);
									break;
								}
								default:
									break;
							}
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
	 * userId comes from a(). Both nickname and screen name come from b(). If either argument is
	 * null, user is left as constructed, so dispatchUserInfo then sends an empty user.
	 */
	private void fillUser(com.a.a.a.a dkUser, KRSNSUser user) {
		if (dkUser != null && user != null) {
			user.setUserId(dkUser.a());
			user.setNickname(dkUser.b());
			user.setScreenName(dkUser.b());
			user.setSnsType("baidu");
		}
	}

	/**
	 * The KRSNSUser is carried twice: in a DataParser and as the JSON response body. A JSON
	 * failure is only logged, so the success response is still delivered, just without a body.
	 * runOnMainThread moves delivery off whatever thread the login callback used.
	 */
	private void dispatchUserInfo(com.a.a.a.a dkUser, final Yodo1RequestListener listener) {
		KRSNSUser user = new KRSNSUser();
		fillUser(dkUser, user);

		final Yodo1SDKResponse res = new Yodo1SDKResponse(0, true);
		res.setSuccess(true);
		DataParser parse = new DataParser();
		parse.setUser(user);
		res.setDataParse(parse);
		try {
			res.setResponse(new JSONObject(user.JSONRepresentation()));
		} catch (JSONException e) {
			Yodo1Logger.error("KRSNSAdapterBaidu", "dispatchUserInfo failed", e);
		}

		YoSDKManage.getInstance().runOnMainThread(new MainThreadTask() {
			@Override
			public void run(Message msg) {
				listener.onYodo1RequestComplete(res);
			}
		});
	}

	@Override
	public void requestUserInfoForUser(String screenName, final Yodo1RequestListener listener) {
		final Context context = YoSDKManage.getInstance().getContext();
		final Activity activity = (Activity) context;
		// A non-null user from a_2.a().a(context) is dispatched at once, with no UI shown. A null
		// user falls back to the same login flow as authorize. screenName is not used.
		com.a.a.a.a dkUser = a_2.a().a(context);
		if (dkUser != null) {
			dispatchUserInfo(dkUser, listener);
		} else {
			Yodo1Logger.debug("KRSNSAdapterBaidu", "Baidu-Duoku-Authorize...");
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					a_2.a().a(activity, new c.a() {
						@Override
						public void onLoginFinished(boolean isSuccess, int resultCode, String resultContent, com.a.a.a.a dkUser) {
							if (isSuccess) {
								switch (resultCode) {
									case c.WEB_LOGIN_SUCCESS: {
										break;
									}
									case c.NET_LOGIN_SUCCESS: {
										dispatchUserInfo(dkUser, listener);
										break;
									}
									default:
										break;
								}
							}
						}
					});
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

	@Override
	public void logout() {
		final Context context = YoSDKManage.getInstance().getContext();
		final Activity activity = (Activity) context;
		// Passes the same context, cast to Activity, to a_2.a().a(activity).
		a_2.a().a(activity);
	}
}
