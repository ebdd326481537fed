/*
 * Lazily created singleton that holds the community settings. setHandler stores an Activity
 * handler and starts loadConfig. loadConfig asks CommunityApi for the SDK config of the app key
 * held by YoSDKManage. On success it fills in the enabled flag, game id, app name and download
 * URL, then sends an empty message to the handler. Failures are logged; errors other than a
 * connection error are also shown to the user. The capture and share sizes and the capture
 * listener are only stored here.
 */
package com.drateno.sdk.yoping;

import android.app.Activity;
import android.os.Handler;
import android.widget.Toast;

import com.drateno.network.http.HttpRequest;
import com.drateno.sdk.YoSDKManage;
import com.drateno.sdk.Yodo1RequestListener;
import com.drateno.sdk.Yodo1SDKResponse;
import com.drateno.sdk.yoping.api.CommunityApi;
import com.drateno.sdk.yoping.detail.ErrorDialog;
import com.drateno.util.Yodo1Logger;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CommunityConfigManage {
	private static CommunityConfigManage instance;

	private int captureWidth;
	private int captureHeight;
	private int shareWidth;
	private int shareHeight;
	/**
	 * Holds -998 while no answer has arrived, 1 when the server said "on", and 0 otherwise.
	 */
	private int enabledState;
	private int gameId;
	private String appName;
	private String appDownloadUrl;
	private Handler handler;
	private Yodo1CommunityCaptureScreenListener captureScreenListener;

	public static CommunityConfigManage getInstance() {
		if (instance == null) {
			instance = new CommunityConfigManage();
		}
		return instance;
	}

	private CommunityConfigManage() {

	}

	void setHandler(Handler activityHandler) {
		// The handler must be set before the load starts, because a successful response sends to
		// it. Storing it is also what lets refresh() run.
		this.handler = activityHandler;
		loadConfig();
	}

	public int getCaptureWidth() {
		return captureWidth;
	}

	void setCaptureSize(int width, int height) {
		this.captureWidth = width;
		this.captureHeight = height;
	}

	void setShareSize(int width, int height) {
		this.shareWidth = width;
		this.shareHeight = height;
	}
	
	private void loadConfig() {
		// -998 marks "not loaded", which keeps isEnabled false until a successful answer arrives.
		enabledState = -998;
		gameId = -998;

		String version = "1.0";

		CommunityApi.getInstance().readSdkConfig(YoSDKManage.getInstance().getAppKey(), version,
				new Yodo1RequestListener() {
					@Override
					public void onYodo1RequestComplete(
							Yodo1SDKResponse responseObject) {
						if (responseObject.isSuccess()) {
							JSONObject jsonObject = responseObject
									.getResponse();
							String strEnabled = jsonObject.optString("enabled");
							// Any other value, including a missing key (optString then gives ""),
							// means disabled.
							if ("on".equals(strEnabled)) {
								enabledState = 1;
							} else {
								enabledState = 0;
							}
							try {
								// If app_info is missing, getJSONObject throws and gameId stays
								// -998. A missing game_id yields 0 from optInt. In both cases
								// isEnabled stays false.
								JSONObject appInfoObj = jsonObject.getJSONObject("app_info");
								gameId = appInfoObj.optInt("game_id");
								appName = appInfoObj.optString("app_name");
								appDownloadUrl = appInfoObj.optString("app_download_url");
								
							} catch (JSONException e) {
								Yodo1Logger.error("YpCommunity", "readSdkConfigParams failed", e);
							}
							// Sent even when app_info could not be parsed, so the handler hears
							// about every successful response.
							handler.sendMessage(handler.obtainMessage());
						} else {
							Yodo1Logger
									.warn("YpCommunity",
											"readSdkConfigParams failed, errorCode = "
													+ responseObject
															.getErrorCode());
							// Connection errors are only logged. Other codes reach the user: known
							// codes from ErrorCodeMap as a short toast, unknown ones as an
							// ErrorDialog. Both need the YoSDKManage context to be an Activity, or
							// the cast fails.
							if (responseObject.getErrorCode() != HttpRequest.ERROR_CONNECTION) {
								HashMap<String, String> errorCodeMap = ErrorCodeMap
										.getErrorMessages();
								String strKey = responseObject.getErrorCode()
										+ "";
								if (errorCodeMap.containsKey(strKey)) {
									Toast.makeText(
											(Activity)YoSDKManage.getInstance().getContext(),
											errorCodeMap.get(strKey),
											Toast.LENGTH_SHORT).show();
								} else {
									ErrorDialog.show((Activity)YoSDKManage.getInstance().getContext(), responseObject);
								}
							}
						}
					}
				});
	}

	/**
	 * Loads the config again once setHandler has loaded it; before that it does nothing. The
	 * values read before stay in use until a successful answer replaces them.
	 */
	public void refresh() {
		if (handler != null) {
			int loadedState = enabledState;
			int loadedGameId = gameId;
			loadConfig();
			enabledState = loadedState;
			gameId = loadedGameId;
		}
	}

	boolean isEnabled() {
		// Both conditions must hold. For example, "on" with a game_id of 0 still gives false.
		return enabledState == 1 && this.gameId > 0;
	}

	public int getGameId() {
		return gameId;
	}
	
	public String getAppName(){
		return appName;
	}
	
	public String getAppDownloadUrl(){
		return appDownloadUrl;
	}

	void release() {
		// The next getInstance builds a fresh object with default values; references already held
		// keep the old one.
		instance = null;
	}

	void setCaptureScreenListener(Yodo1CommunityCaptureScreenListener listener) {
		captureScreenListener = listener;
	}

	public Yodo1CommunityCaptureScreenListener getCaptureScreenListener() {
		return captureScreenListener;
	}
}
