/*
 * Holds the process-wide SDK state. It keeps the app key and secret, the orientation, the current
 * Context and a registry of IManage modules keyed by name. create() builds the single instance and
 * destroys any previous one first. Work is moved to the main thread by wrapping a MainThreadTask
 * and its optional Message in a HandlerMessage, which the main-looper Handler unwraps and runs.
 * destroy() tears down every registered module, drops the registry and clears the static instance,
 * so getInstance() returns null until create() runs again.
 */
package com.drateno.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.drateno.common.manage.IManage;
import com.drateno.notification.NotificationCenter;
import com.drateno.notification.NotificationEvent;
import com.drateno.util.PrefsCache;
import com.drateno.util.Yodo1Logger;
import com.drateno.util.cache.SdCardCache;

import java.util.concurrent.ConcurrentHashMap;

public class YoSDKManage implements YoSDKBase {
	static void create(Context context) {
		// The old instance is destroyed before it is replaced, so its registered modules get their
		// destroy call.
		if (null != instance) {
			instance.destroy();
		}

		instance = new YoSDKManage(context);
	}

	public static YoSDKManage getInstance() {
		return instance;
	}

	private YoSDKManage(Context ctx) {
		this.context = ctx;
		manages = new ConcurrentHashMap<String, IManage>();

		// The Handler is bound to the main looper of the given context, so a task runs on the UI
		// thread whichever thread posted it.
		handler = new Handler(this.context.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				if (null != msg.obj) {
					// A message whose obj is not a HandlerMessage is ignored.
					if (null != msg.obj && msg.obj instanceof HandlerMessage) {
						HandlerMessage handlerMessage = (HandlerMessage) msg.obj;
						handlerMessage.listener.run(handlerMessage.message);
					}
				}
			}
		};
	}

	void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	void setAppSecret(String appSecret) {
		this.appSecret = appSecret;
	}

	public String getAppKey() {
		return appKey;
	}

	public String getAppSecret() {
		return appSecret;
	}

	void setOrientation(Yodo1Orientation orientation) {
		this.orientation = orientation;
	}

	void postMessage(Message msg, long delay, MainThreadTask listener) {
		// The caller's msg is never sent itself: it rides inside a fresh wrapper and reaches
		// listener.run unchanged, which is null for runOnMainThread. A delay of zero or less sends
		// at once.
		Message wrapper = new Message();
		HandlerMessage handlerMessage = new HandlerMessage(msg, listener);
		wrapper.obj = handlerMessage;

		if (delay > 0) {
			handler.sendMessageDelayed(wrapper, delay);
		} else {
			handler.sendMessage(wrapper);
		}
	}

	public void runOnMainThread(MainThreadTask listener) {
		postMessage(null, 0, listener);
	}

	public void runOnMainThread(long delay, MainThreadTask listener) {
		postMessage(null, delay, listener);
	}

	public void setLogOn(boolean on) {
		Yodo1Logger.setEnabled(on);
	}

	public void addManage(String name, IManage manage) {
		// Null arguments, or a registry already dropped by destroy, make this a silent no-op.
		// Adding an existing name replaces the old module.
		if (null == manages || null == name || null == manage) {
			return;
		}

		manages.put(name, manage);
	}

	public IManage getManage(String name) {
		// Returns null after destroy and for unknown names.
		if (null == manages || null == name) {
			return null;
		}

		return manages.get(name);
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		// The notification is posted only when the reference differs, so setting the same context
		// again posts nothing.
		boolean changed = (context != this.context);
		this.context = context;

		if (changed) {
			NotificationEvent event = new NotificationEvent("com.drateno.notification.MainActivityChanged");
			NotificationCenter.post(event);
		}
	}

	public Yodo1Orientation getOrientation() {
		return orientation;
	}

	/**
	 * 清理所有的Modules
	 */
	private void destroyManages() {
		if (null == manages)
			return;

		// The values are copied into an array first, so destroy calls run over a snapshot rather
		// than the live map. Null slots are skipped.
		int cnt = manages.size();
		IManage[] objs = new IManage[cnt];
		manages.values().toArray(objs);
		for (int i = 0; i < cnt; ++i) {
			IManage obj = objs[i];

			if (null != obj) {
				Yodo1Logger.debug("YoSDKManage", obj.toString() + " destroy");
				obj.destroy();
			}
		}

		manages.clear();
		// With the registry set to null, addManage and getManage do nothing from here on.
		manages = null;
	}

	public void destroy() {
		destroyManages();
		instance = null;
	}

	public void clearCache() {
		clearSharedPreferences();
		clearDataBaseCache();
		clearSdCardCache();
	}

	public void clearSharedPreferences() {
		PrefsCache.clear(getContext());
	}

	public void clearDataBaseCache() {
		SDKUtils.clearDataBase(getContext());
	}

	public void clearSdCardCache() {
		SdCardCache.clear(getContext());
	}

	private static YoSDKManage instance = null;

	private Handler handler;
	private ConcurrentHashMap<String, IManage> manages;
	private Context context;
	private String appKey;
	private String appSecret;
	private Yodo1Orientation orientation;

	/**
	 * Pairs the caller's optional Message with the task that receives it on the main thread.
	 */
	private class HandlerMessage {
		Message message;
		MainThreadTask listener;

		public HandlerMessage(Message msg, MainThreadTask lis) {
			message = msg;
			listener = lis;
		}
	}
}
