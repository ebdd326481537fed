/*
 * Polls the server for game notifications. startQuery, when the feature is present and no poll is
 * running, sends queryNotification; its callback schedules queryGameInform on the main thread.
 * queryGameInform asks for messages after the last stored message id, stores the new id and hands
 * non-empty pages to MessageManager while setting hasChange. It then reschedules itself on a
 * main-looper handler after TimeoutConfig.timeoutMillis. stopQuery clears enabled and requesting
 * and removes the pending poll, which ends the loop. Everything except hasChange is static.
 */
package com.drateno.sdk.yoping;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.drateno.kryptanium.Kryptanium;
import com.drateno.kryptanium.KryptaniumFeatureManager;
import com.drateno.kryptanium.TimeoutConfig;
import com.drateno.sdk.MainThreadTask;
import com.drateno.sdk.YoSDKManage;
import com.drateno.sdk.Yodo1RequestListener;
import com.drateno.sdk.Yodo1SDKResponse;
import com.drateno.sdk.yoping.api.CommunityApi;
import com.drateno.sdk.yoping.data.struct.UserInfo;
import com.drateno.sdk.yoping.manager.MessageManager;
import com.drateno.sdk.yoping.manager.UserManager;
import com.drateno.sdk.yoping.profile.BasePage;
import com.drateno.sdk.yoping.responseparse.ResponsePagination;
import com.drateno.utils.ManifestReader;
import com.drateno.util.PrefsCache;
import com.drateno.util.Yodo1Logger;

public class NotificationManage {
	private static NotificationManage instance = null;

	public static NotificationManage getInstance() {
		if (instance == null)
			instance = new NotificationManage();
		return instance;
	}

	/**
	 * True while a poll loop is active. startQuery checks it so that it does not start a second
	 * chain.
	 */
	private static boolean requesting = false;
	public static boolean enabled = true;
	private static Handler handler = null;
	private boolean hasChange = false;

	private NotificationManage() {
		// The constructor runs only at the first getInstance, so it resets these statics just
		// once.
		enabled = true;
		requesting = false;
	}
	
	private static void queryGameInform() {
		Log.v("KryptaniumNotificationManager", "postGetGameInform");
		// When the manager is disabled or the feature is missing, the loop ends: requesting is
		// cleared and nothing is rescheduled.
		if (!enabled) {
			requesting = false;
			return;
		}

		if (!KryptaniumFeatureManager.hasFeature(Kryptanium.FEATURE_NOTIFICATION_AND_REWARD)) {
			requesting = false;
			return;
		}

		requesting = true;

		String userToken = null;
		UserInfo userModel = UserManager.getInstance().getUser();

		if (userModel != null) {
			userToken = userModel.getToken();
		}

		// "0" is sent when no message id has been stored yet.
		final String last_msg_id = PrefsCache.getString(BasePage.getCurrentActivity(),
				"rms_community_datacache_type",
				"rms_community_datacache_name_last_msg_id", "0");
		final int gameId = CommunityConfigManage.getInstance().getGameId();
		CommunityApi.getInstance().getGameInform(ManifestReader.getChannelCode(), ManifestReader.getChannelCode(),
				"" + gameId, last_msg_id, userToken,
				new Yodo1RequestListener() {

					@Override
					public void onYodo1RequestComplete(Yodo1SDKResponse responseObject) {
						if (responseObject.isSuccess()) {
							ResponsePagination pagination = (ResponsePagination) responseObject
									.getParseObj();
							PrefsCache.putString(BasePage.getCurrentActivity(),
									"rms_community_datacache_type",
									"rms_community_datacache_name_last_msg_id",
									pagination.getLastMsgId());
							if (pagination.getItems().size() > 0) {
								// Goes through the static instance. The flag stays true until a
								// reader calls setHasChange(false).
								instance.setHasChange(true);
								MessageManager.getInstance().addMessages(pagination);
							}
						} else {
							Yodo1Logger.warn("KryptaniumNotificationManager",
									"postGetGameInform failed, errorCode = "
											+ responseObject.getErrorCode());
						}
					}
				});

		if (handler == null) {
			// Created once and kept across stop and start because it is static.
			handler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					queryGameInform();
				}
			};
		}
		// Removing any pending message 0 first keeps at most one poll scheduled, even when
		// queryGameInform is entered both from the handler and from the startQuery callback.
		handler.removeMessages(0);
		// The next poll is scheduled as soon as the request is sent, not when it answers, so the
		// pace holds even if a response never arrives.
		handler.sendEmptyMessageDelayed(0, TimeoutConfig.timeoutMillis);
	}

	public void startQuery() {
		if (KryptaniumFeatureManager.hasFeature(Kryptanium.FEATURE_NOTIFICATION_AND_REWARD)) {
			// While a loop is running the call does nothing. stopQuery clears requesting, so a
			// later start can begin again.
			if (!requesting) {
				Yodo1Logger.info("KryptaniumNotification", "Notification query started!");
				// Start notification query.
				enabled = true;
				String userToken = null;
				UserInfo userModel = UserManager.getInstance().getUser();

				if (userModel != null) {
					userToken = userModel.getToken();
				}

				final int gameId = CommunityConfigManage.getInstance().getGameId();
				CommunityApi.getInstance().queryNotification(ManifestReader.getChannelCode(),
						ManifestReader.getChannelCode(), "" + gameId, userToken,
						new Yodo1RequestListener() {

							@Override
							public void onYodo1RequestComplete(
									Yodo1SDKResponse responseObject) {
								// Checked again in the callback, so a loop that started in the
								// meantime is not doubled. The first queryGameInform then sets
								// requesting.
								if (!requesting) {
									YoSDKManage.getInstance().runOnMainThread(new MainThreadTask() {
										@Override
										public void run(Message message) {
											queryGameInform();
										}
									});
								}
							}
						});
			}
		} else {
			// Notification feature is not available.
			enabled = false;
		}
	}

	public void stopQuery() {
		requesting = false;
		enabled = false;
		if (null != handler) {
			handler.removeMessages(0);
		}
		Yodo1Logger.info("KryptaniumNotification", "Notification query stopped!");
	}

	public boolean getHasChange() {
		return hasChange;
	}

	public void setHasChange(boolean isHasChange) {
		hasChange = isHasChange;
	}
}
