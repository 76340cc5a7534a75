/*
 * Holds process-wide state for the assistive-touch feature: init keeps the application context and
 * an app id, then touches the item manager singleton so it is created. getSettings builds a new
 * Settings over the same preferences name on each call, so init must run first.
 */
package com.jaltaro.assistanttouch.openapi;

import shareit.ad.loader.AdAppInfo;
import assistive.items.AssistiveItemManager;

import android.content.Context;
import android.text.TextUtils;

import com.talnero.common.appertizers.Settings;

public class AssistantTouch {
	public static final String NAME_SP = "sunit_at";
	public static Context applicationCtx;
	public static String appId;

	/**
	 * 初始化
	 * 
	 * @param applicationContext
	 *            ,上下文。内部只保留ApplicationContext，以避免占用Activity引用导致内存泄露
	 */
	public static void init(Context applicationContext) {
		applicationCtx = applicationContext.getApplicationContext();
		appId = AdAppInfo.getAppId(applicationCtx);
		AssistiveItemManager.getInstance();//触发初始化
	}
	
	public static Settings getSettings() {
		return new Settings(applicationCtx, NAME_SP);
	}

	public static synchronized String getAppId() {
		// If the id was empty when init ran, it is looked up again on each call until a non-empty
		// value is found and kept.
		if (TextUtils.isEmpty(appId)) {
			appId = AdAppInfo.getAppId(applicationCtx);
		}
		return appId;
	}
}
