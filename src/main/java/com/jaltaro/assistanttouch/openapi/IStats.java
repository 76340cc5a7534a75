/*
 * Four callbacks that hand a stats event, named by eventId with its string parameters, to a
 * receiver; the special variant also carries a Class.
 */
package com.jaltaro.assistanttouch.openapi;

import android.content.Context;

import java.util.HashMap;

/**
 * 统计事件的接收者，由 AssistantZygoteProvider.initStats 设置到 AppUtils.stats
 */
public interface IStats {
	void onEvent(Context context, String eventId, HashMap<String, String> map);

	void onRandomEvent(Context context, String eventId, HashMap<String, String> map);

	void onHighRandomEvent(Context context, String eventId, HashMap<String, String> map);

	void onSpecialEvent(Context context, String eventId, HashMap<String, String> infoMap, Class<?> cls);
}
