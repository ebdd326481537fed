/*
 * Collects device, network and app facts as plain strings and keeps small analytics text files
 * under the app's files directory in drateno/analytics. Most helpers take the Context from the
 * YoSDKManage singleton and skip their work when it has no context, but they do not check that the
 * singleton itself exists. The save, load and remove helpers share getAnalyticsDir, so all three
 * address the same folder by file name. log writes only while Yodo1Analytics debug mode is on.
 */
package com.drateno.common.analytics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.drateno.sdk.YoSDKManage;
import com.drateno.utils.ManifestReader;
import com.drateno.util.Yodo1Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.TimeZone;

public class Yodo1AnalyticsPlatform {

	public static String getTimeZone() {
		return TimeZone.getDefault().getID();
	}

	public static String getCountry() {
		return Locale.getDefault().getCountry();
	}

	public static String getAccess() {
		Context context = YoSDKManage.getInstance().getContext();
		String access = null;
		if (null != context) {
			// Reports the active network's type name, such as WIFI or MOBILE. It gives null when
			// there is no active network or that network is not available.
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null && info.isAvailable()) {
				access = info.getTypeName();
			}
		}

		return access;
	}


	public static String getChannel() {
		return null;
	}

	public static String getOS() {
		return "android";
	}

	public static String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getDeviceModel() {
		// Joins maker and model with one space; for example, maker Acme and model X1 give "Acme
		// X1".
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	public static String getMac() {
		String mac = null;
		Context context = YoSDKManage.getInstance().getContext();
		if (context != null) {
			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			// Null connection info gives null; otherwise the MAC string the platform reports is
			// returned unchanged.
			WifiInfo info = wifiManager.getConnectionInfo();
			if (info != null) {
				mac = info.getMacAddress();
			}
		}

		return mac;
	}

	public static String getDeviceId() {
		return ManifestReader.getDeviceId();
	}

	public static String getMobileDeviceId() {
		Context context = YoSDKManage.getInstance().getContext();
		String imei = null;
		if (context != null) {
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(android.content.Context.TELEPHONY_SERVICE);
			imei = telephonyManager.getDeviceId();
		}

		return imei;
	}

	public static String getPackageName() {
		Context context = YoSDKManage.getInstance().getContext();
		if (context != null) {
			return context.getPackageName();
		}

		return null;
	}

	public static String getAppVersion() {
		Context context = YoSDKManage.getInstance().getContext();
		if (context != null) {
			try {
				// Reads versionName from the installed package; a missing package is logged and
				// null is returned.
				PackageInfo pInfo = context
						.getPackageManager()
						.getPackageInfo(context.getPackageName(), 0);
				return pInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				Yodo1Logger.error("Yodo1AnalyticsPlatform", "getAppVersion failed", e);
			}
		}

		return null;
	}

	public static String getSDKType() {
		return "android";
	}

	private static String getAnalyticsDir(Context context) {

		// Builds filesDir plus /drateno/analytics as a string and creates any missing folders. A
		// null result means mkdirs failed, and the callers then skip the file step.
		String path = "" + context.getFilesDir() + "/drateno/analytics";
		File dir = new File(path);
		if (!dir.exists()){
			if (!dir.mkdirs()){
				path = null;
			}
		}

		return path;
	}

	public static boolean saveAnalyticsData(String filename, String data) {

		if (filename == null || data == null) {
			return false;
		}

		Context context = YoSDKManage.getInstance().getContext();
		if (context != null) {

			String path = getAnalyticsDir(context);
			if (path != null) {
				try {
					// The file is opened without append, so each save replaces all earlier
					// content. Any exception is logged and the method returns false.
					File file = new File(path + "/" + filename);
					OutputStream out = new FileOutputStream(file);
					out.write(data.getBytes("utf-8"));
					out.flush();
					out.close();

					return true;
				} catch (Exception e) {
					Yodo1Logger.error("Yodo1AnalyticsPlatform", "saveAnalyticsData failed", e);
				}
			}
		}

		return false;
	}

	public static String loadAnalyticsData(String filename) {
		if (filename != null) {
			Context context = YoSDKManage.getInstance().getContext();
			if (context != null) {
				String path = getAnalyticsDir(context);
				if (path != null) {
					try {
						File file = new File(path + "/" + filename);
                        // A missing file gives null without logging, the same result as a read
                        // failure.
                        if (!file.exists()) {
                            return null;
                        }
						InputStream in = new FileInputStream(file);
						if (in != null) {
							// Sizes the buffer from available(), which for a local file is its
							// remaining length, and decodes the bytes as UTF-8 to match
							// saveAnalyticsData.
							byte[] data = new byte[in.available()];
							in.read(data);
							String ret = new String(data, "utf-8");
							in.close();

							return ret;
						}
					} catch (Exception e) {
						Yodo1Logger.error("Yodo1AnalyticsPlatform", "loadAnalyticsData failed", e);
					}
				}
			}
		}

		return null;
	}

	public static boolean removeAnalyticsData(String filename) {
		if (filename != null) {
			Context context = YoSDKManage.getInstance().getContext();
			if (context != null) {
				String path = getAnalyticsDir(context);
				if (path != null) {
					path += "/" + filename;
					File file = new File(path);
					if (file.exists()) {
						return file.delete();
					}
				}
			}
		}

		// This line is reached for a null name, no context, no folder or no file, so true means
		// the file is absent; only a failed delete on an existing file returns false.
		return true;
	}

	public static void yodo1AnalyticsDidInitilize() {
		
	}
	
	public static void yodo1AnalyticsWillEnd() {
		
	}
	
	public static void log(String str) {
		// Reads the static flag set by Yodo1Analytics.setDebugMode, so logging follows that switch
		// without building the analytics singleton.
		if (Yodo1Analytics.isDebugOn()) {
			Yodo1Logger.debug("Yodo1AnalyticsPlatform", str);
		}
	}
}
