/*
 * Sends a log text to a given URL together with a snapshot of SDK, app and device facts. uploadLog
 * builds one JSON object with a flat header and a content part whose fields are wrapped by
 * buildValueJson. It turns that object into UTF-8 bytes, runs them through DataCodec.encode, and
 * posts them as the log parameter through sendRequest, inherited from NetRequestBase. The caller's
 * listener is handed to the request setup.
 */
package com.drateno.common.netlog;

import android.content.Context;

import com.share.codec.DataCodec;
import com.drateno.common.manage.AppInfoManager;
import com.drateno.common.oauth.OAuthConfigManager;
import com.drateno.network.http.HttpRequest;
import com.drateno.sdk.YoSDKManage;
import com.drateno.sdk.Yodo1RequestListener;
import com.drateno.util.Yodo1Logger;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 日志上传的类
 */
public class LogUploader extends NetRequestBase {

	public void uploadLog(String url, String strLog, Yodo1RequestListener listener) {
		LinkedHashMap<String, Object> postParams = new LinkedHashMap<String, Object>();

		// Assumes a YoSDKManage instance exists; the context is passed to the AppInfoManager
		// lookups without a null check.
		Context context = YoSDKManage.getInstance().getContext();
		AppInfoManager appInfo = AppInfoManager.getInstance();

		JSONObject paramJson = new JSONObject();
		try {

			// The header repeats key, secret, OS, app name, model, package and device ID as plain
			// values, while content carries the same facts as description/value pairs.
			JSONObject headerJson = new JSONObject();
			headerJson.put("drateno_app_key", appInfo.getAppKey());
			headerJson.put("drateno_app_secret", appInfo.getAppSecret());
			headerJson.put("os", appInfo.getOs());
			headerJson.put("app_name", appInfo.getAppName(context));
			headerJson.put("device_model", appInfo.getManufacturer() + " " + appInfo.getModel());
            headerJson.put("package_name", appInfo.getPackageName(context));
            headerJson.put("device_id", appInfo.getDeviceId());

			paramJson.put("header", headerJson);

			JSONObject contentJson = new JSONObject();

			// sdk info
			JSONObject sdkInfo = new JSONObject();
			sdkInfo.put("drateno_app_key", buildValueJson(appInfo.getAppKey(), "Drateno App Key"));
			sdkInfo.put("drateno_app_secret", buildValueJson(appInfo.getAppSecret(), "Drateno App Secret"));
			sdkInfo.put("sdk_version", buildValueJson(appInfo.getSdkVersion(), "SDK版本号"));
			sdkInfo.put("api_version", buildValueJson(appInfo.getApiVersion(), "API版本号"));
			sdkInfo.put("dev_portal_version", buildValueJson(appInfo.getDevPortalVersion(), "Developer Portal版本号"));

			contentJson.put("sdk_info", sdkInfo);

			// app info
			JSONObject appInfoJson = new JSONObject();
			appInfoJson.put("app_name", buildValueJson(appInfo.getAppName(context), "应用名称"));
			appInfoJson.put("app_version", buildValueJson(appInfo.getAppVersion(context), "应用版本号"));
			appInfoJson.put("package_name", buildValueJson(appInfo.getPackageName(context), "应用包名(Bundle ID)"));

			contentJson.put("app_info", appInfoJson);

			// device info
			JSONObject deviceInfo = new JSONObject();
			deviceInfo.put("os", buildValueJson(appInfo.getOs(), "操作系统"));
			deviceInfo.put("device_model", buildValueJson(appInfo.getManufacturer() + " " + appInfo.getModel(), "设备型号"));
			deviceInfo.put("os_version", buildValueJson(appInfo.getOsVersion(), "操作系统版本"));
			deviceInfo.put("device_id", buildValueJson(appInfo.getDeviceId(), "设备ID号(UDID)"));
			deviceInfo.put("network_type", buildValueJson(appInfo.getNetworkType(context), "网络类型"));
			deviceInfo.put("language", buildValueJson(appInfo.getLanguage(), "系统语言"));

			contentJson.put("device_info", deviceInfo);

			// Adds whatever OAuthConfigManager reports for third-party SDKs; the log text itself
			// goes into content under the name log.
			contentJson.put("third_party_sdks", OAuthConfigManager.getThirdPartySdks());

			contentJson.put("log", strLog);

			paramJson.put("content", contentJson);

		} catch (JSONException e) {
			// A JSON failure is only logged; fields put before it stay in paramJson and are still
			// sent.
			Yodo1Logger.error("NetRequestLog", "uploadLog failed", e);
		}

		try {
			// If UTF-8 encoding fails, postParams has no log entry, and the request below is still
			// sent.
			byte[] data = paramJson.toString().getBytes("utf-8");
			data = DataCodec.encode(data);
			postParams.put("log", data);
		} catch (UnsupportedEncodingException e) {
			Yodo1Logger.error("NetRequestLog", "uploadLog failed", e);
		}

		HttpRequest request = new HttpRequest(url);
		request.setPostParams(postParams);
		request.setup(9301, null,
				listener);
		sendRequest(request, false);
	}

	/**
	 * Returns a description/value pair; for example, buildValueJson("5.0", "API版本号") gives
	 * {"description":"API版本号","value":"5.0"}. With org.json, putting a null value removes the key,
	 * so a null value leaves only the description.
	 */
	private static JSONObject buildValueJson(String value, String description) {
		JSONObject valueJson = new JSONObject();
		try {
			valueJson.put("description", description);
			valueJson.put("value", value);
		} catch (JSONException e) {
			Yodo1Logger.error("NetRequestLog", "buildValueJson failed", e);
		}
		return valueJson;
	}

}
