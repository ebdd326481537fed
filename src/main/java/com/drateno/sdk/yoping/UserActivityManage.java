/*
 * Polls the server for changes to the logged-in user's activity. start() begins the loop when none
 * is running. queryUserActivity needs the manager enabled, a user and an SNS login; it sends
 * syncUserStatus with the last stored change time and schedules itself again after
 * TimeoutConfig.timeoutMillis. The response is handled on the UI thread of the Activity that was
 * current when the request was sent. There it stores the new change time, adds positive topic,
 * reply and like deltas to the stored UserInfo and sets matching flags on the shared
 * UserStatusManager. ContentManager is notified when anything changed while still logged in.
 * stop() disables the loop and removes the scheduled poll.
 */
package com.drateno.sdk.yoping;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drateno.kryptanium.TimeoutConfig;
import com.drateno.sdk.Yodo1RequestListener;
import com.drateno.sdk.Yodo1SDKResponse;
import com.drateno.sdk.yoping.api.CommunityApi;
import com.drateno.sdk.yoping.data.struct.UserActivityData;
import com.drateno.sdk.yoping.data.struct.UserInfo;
import com.drateno.sdk.yoping.manager.ContentManager;
import com.drateno.sdk.yoping.manager.SnsManager;
import com.drateno.sdk.yoping.manager.UserManager;
import com.drateno.sdk.yoping.profile.BasePage;
import com.drateno.util.PrefsCache;
import com.drateno.util.Yodo1Logger;

public class UserActivityManage {

	private boolean enabled = true;
	/**
	 * Keeps start() from launching a second chain. It is cleared when a precondition fails or
	 * stop() runs.
	 */
	private boolean requesting = false;

	private Handler handler;
	private UserStatusManager statusManager;

	private static UserActivityManage instance;

	public static UserActivityManage getInstance() {
		if (instance == null) {
			instance = new UserActivityManage();
		}
		return instance;
	}

	private UserActivityManage() {
		// Any message triggers a poll; only what 0 is ever sent or removed.
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				queryUserActivity();
			}
		};
		statusManager = new UserStatusManager();
	}

	public void start() {
		enabled = true;

		// When a chain is already running, start only sets enabled.
		if (!requesting) {
			Yodo1Logger.info("KryptaniumUserActivity", "User activity query started!");
			// Start user activity query
			queryUserActivity();
		}
	}

	public void stop() {
		enabled = false;
		requesting = false;

		if (null != handler) {
			handler.removeMessages(0);
		}
		Yodo1Logger.info("KryptaniumUserActivity", "User activity query stopped!");
	}

	private void queryUserActivity() {
		// Captured before the checks and used later for the preferences and runOnUiThread, so the
		// response is handled on the Activity that was current when the request was sent.
		final Activity mActivity = BasePage.getCurrentActivity();
		// When disabled, it returns without touching requesting or rescheduling, which ends the
		// loop.
		if (!enabled)
			return;
		
		// No user, or no SNS login, ends the loop with requesting cleared, so a later start() can
		// begin it again.
		if (UserManager.getInstance().getUser() == null) {
			requesting = false;
			return;
		}
		
		if(!SnsManager.getInstance().isLoggedIn()){
			requesting = false;
			return;
		}
		
		requesting = true;
		// "0" is sent when no change time has been stored yet.
		String changeTime = PrefsCache.getString(mActivity,
				"rms_community_datacache_type",
				"rms_community_datacache_name_change_time", "0");
		int gameId = CommunityConfigManage.getInstance().getGameId();
		CommunityApi.getInstance().syncUserStatus("" + gameId, changeTime,
				UserManager.getInstance().getUser().getToken(), new Yodo1RequestListener() {
					@Override
					public void onYodo1RequestComplete(
							final Yodo1SDKResponse responseObject) {
						mActivity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (responseObject.isSuccess()) {
									UserActivityData activityData = (UserActivityData) responseObject
											.getParseObj();
									if (activityData != null) {
										PrefsCache
												.putString(mActivity,
														"rms_community_datacache_type",
														"rms_community_datacache_name_change_time",
														activityData.getChangeTime());
										boolean hasChanged = false;
										int diff = 0;
										// Each count is a delta added onto the stored total. For
										// example, a stored topic count of 5 and a topicCount of 2
										// give 7, and the topic flag is set.
										diff = activityData.getTopicCount();
										if (diff > 0) {
											// The flags are cleared when the player sees the
											// profile.
											statusManager.setTopicChanged(true);
											hasChanged = true;

											UserInfo mUserModel = UserManager.getInstance().getUser();
											mUserModel.setTopicCount(mUserModel.getTopicCount() + diff);
											UserManager.getInstance().setUser(mUserModel);
										}
										diff = activityData.getReplyCount();
										if (diff > 0) {
											statusManager.setReplyChanged(true);
											hasChanged = true;

											UserInfo mUserModel = UserManager.getInstance().getUser();
											mUserModel.setReplyCount(mUserModel.getReplyCount() + diff);
											UserManager.getInstance().setUser(mUserModel);
										}
										// Three like counts are summed into one delta. For
										// example, 1 + 0 + 2 adds 3 to the like count.
										diff = activityData.getTopicLikeCount()
												+ activityData.getReplyLikeCount()
												+ activityData.getLikeCount();
										if (diff > 0) {
											statusManager.setLikeChanged(true);
											hasChanged = true;

											UserInfo mUserModel = UserManager.getInstance().getUser();
											mUserModel.setLikeCount(mUserModel.getLikeCount() + diff);
											UserManager.getInstance().setUser(mUserModel);
										}

										// Login is checked again because it may have ended while
										// the request was out.
										if (hasChanged && SnsManager.getInstance().isLoggedIn()) {
											ContentManager.getInstance().notifyUserStatus(statusManager);
										}
									}
								} else {
									Yodo1Logger
											.warn("KryptaniumUserStatusManager",
													"sync failed, errorCode = "
															+ responseObject
																	.getErrorCode());
									// These two codes clear the current user, so the next poll
									// ends the loop at the null-user check.
									if (responseObject.getErrorCode() == 150104
											|| responseObject.getErrorCode() == 150101) {
										UserManager.getInstance().setUser(null);
									}
								}
							}
						});
					}
				});

		// Scheduled right after sending, whatever the response, which keeps one poll per timeout
		// while the chain lasts.
		handler.sendEmptyMessageDelayed(0, TimeoutConfig.timeoutMillis);
	}
	
	/**
	 * The same object that is handed to ContentManager, so both see the same flags.
	 */
	public UserStatusManager getStatusManager(){
		return this.statusManager;
	}
	
	
}
