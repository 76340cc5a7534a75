/*
 * A content provider whose query, insert, update, delete and getType return empty results; it is
 * used for onCreate, which the platform runs as the app process starts, to set up AssistantTouch,
 * register activity lifecycle callbacks and install a stats sink. The callbacks track one host
 * activity, named by manifest meta-data or else by the launcher activity, in a weak reference, and
 * show or release the float ball as it comes and goes. Every created activity is also kept in a
 * synchronized list until it is destroyed, so finishAllActivity can close them all.
 */
package com.jaltaro.assistanttouch.openapi;

import stats.report.AppUtils;
import app.assistant.floatball.FloatBallPopup;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;

import com.talnero.common.appertizers.Logger;
import com.talnero.common.utils.TaskHelper;
import com.talnero.openapi.BeylaEventUtil;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class AssistantZygoteProvider extends ContentProvider{
	public static final String KEY_META_DATA_HOST_CLASS = "com.jaltaro.mainActivity";
	public static final String TAG = AssistantZygoteProvider.class.getSimpleName();
	/**
	 * 宿主activity的弱引用
	 */
	public static WeakReference<Activity> mWeakActivity;
	/**
	 * Filled by onActivityCreated and emptied by onActivityDestroyed or finishAllActivity; holds
	 * strong references, so an activity stays here until destroyed.
	 */
	public static List<Activity> mActivities = Collections.synchronizedList(new LinkedList<Activity>());
	/**
	 * Cache for getLauncherActivityName; an empty value means not yet resolved, and once non-empty
	 * it is returned for the rest of the process.
	 */
	public static String hostActivityName = "";
	/**
	 * Cleared the first time setActivity gets a non-null activity; nothing shown here sets it back
	 * to true.
	 */
	public static boolean isHostActivityFirstWeakUp = true;
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		initSDK(getContext());
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
	
	/**
	 * AssistantTouch.init runs first so its application context and app id are in place before the
	 * lifecycle and stats setup.
	 */
	private void initSDK(Context context) {
		AssistantTouch.init(context);
		initActivityRecycleListener(context);
		initStats(context);
	}

	/**
	 * Outside the main process this returns before touching AppUtils.stats, so only the main
	 * process gets the sink that logs each event and forwards it to the matching BeylaEventUtil
	 * method.
	 */
	public static void initStats(Context context) {
		if (!isMainProcess(context)) {
			Log.w(TAG, "#initAdStats !isMainProcess");
			return;
		}
		IStats iStats = new IStats() {

			@Override
			public void onEvent(Context context, String eventId, HashMap<String, String> map) {
				Logger.d(TAG, "#onEvent eventId = " + eventId + " infoMap = " + map.toString());
				BeylaEventUtil.onEventWithFlurry(context, eventId, map);
			}

			@Override
			public void onHighRandomEvent(Context context, String eventId, HashMap<String, String> map) {
				Logger.d(TAG, "#onHighRandomEvent eventId = " + eventId + " infoMap = " + map.toString());
				BeylaEventUtil.onHighRandomEventWithFlurry(context, eventId, map);
			}

			@Override
			public void onRandomEvent(Context context, String eventId, HashMap<String, String> map) {
				Logger.d(TAG, "#onRandomEvent eventId = " + eventId + " infoMap = " + map.toString());
				BeylaEventUtil.onRandomEventWithFlurry(context, eventId, map);
			}

			@Override
			public void onSpecialEvent(Context context, String eventId, HashMap<String, String> infoMap, Class<?> cls) {
				Logger.d(TAG, "#onSpecialEvent eventId = " + eventId + " infoMap = " + infoMap.toString());
				BeylaEventUtil.onSpecialEventWithFlurry(context, eventId, infoMap, cls);
			}

		};
		Log.d("Update.StatsHelper", String.format("#init TIMESTAMP[%s]", Long.valueOf(System.currentTimeMillis())));
		AppUtils.stats = iStats;
	}
	
	/**
	 * Finds this pid among the running app processes and compares its name with the package name.
	 * Example: in package a.b, process a.b is main and a.b:remote is not; if the pid is not listed
	 * the name stays empty and the result is false.
	 */
	public static boolean isMainProcess(Context context) {
		int pid = android.os.Process.myPid();
		String processName = "";
		ActivityManager manager = (ActivityManager) context.getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
			if (process.pid == pid) {
				processName = process.processName;
			}
		}
		return context.getPackageName().equals(processName);
	}
	
	/**
	 * 监听宿主APP对应的activity的生命周期
	 */
	public static void initActivityRecycleListener(Context context) {
		if (context == null) {
			return;
		}
		// Without an Application to register on, no lifecycle tracking happens, so the host
		// activity is never set and the float ball is never shown.
		if(!(context.getApplicationContext() instanceof Application)) {
			return;
		}
		((Application)context.getApplicationContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

			// Only the host activity clears the reference on stop, so getHostActivity returns null
			// while it is in the background and tryToShowFloatBall stops early.
			public void onActivityStopped(Activity activity) {
				if(activity.getClass().getName().equals(getLauncherActivityName(activity))) {
					setActivity(null);
				}
			}

			public void onActivityStarted(Activity activity) {
			}
			
			public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
			}
			
			// Resume sets the host again and retries the ball, since a prior stop cleared the
			// reference.
			public void onActivityResumed(Activity activity) {
				if(activity.getClass().getName().equals(getLauncherActivityName(activity))) {
					setActivity(activity);
					tryToShowFloatBall();
				}
			}

			public void onActivityPaused(Activity activity) {
			}

			// Every activity leaves the list; for the host the popup is created if absent so
			// release always has an instance to act on.
			public void onActivityDestroyed(Activity activity) {
				popActivity(activity);
				if(activity.getClass().getName().equals(getLauncherActivityName(activity))) {
					if(FloatBallPopup.instance== null){
						FloatBallPopup.instance = new FloatBallPopup();
					}
					FloatBallPopup.instance.release();
				}

			}

			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				if(activity.getClass().getName().equals(getLauncherActivityName(activity))) {
					setActivity(activity);
					tryToShowFloatBall();
				}
				pushActivity(activity);
			}
		});
	}
	public static Activity getHostActivity() {
		if(mWeakActivity == null) {
			return null;
		}else {
			return mWeakActivity.get();
		}
	}
	/**
	 * A null argument empties the existing weak reference but keeps the object, so getHostActivity
	 * then returns null; a non-null one replaces the reference.
	 */
	public static void setActivity(Activity activity) {
		if(activity == null) {
			mWeakActivity.clear();
		}else {
			mWeakActivity = new WeakReference<Activity>(activity);
			if(isHostActivityFirstWeakUp) {
				isHostActivityFirstWeakUp = false;
			}
		}
	}
	/**
	 * activity入栈
	 */
	public static void pushActivity(Activity activity) {
		mActivities.add(activity);
	}

	/**
	 * activity出栈
	 */
	public static void popActivity(Activity activity) {
		mActivities.remove(activity);
	}
	/**
	 * 通过拦截宿主activity的生命周期来控制floatball的显示
	 */
	public static void tryToShowFloatBall() {
		TaskHelper.exec(new TaskHelper.UITask() {
			@Override
			public void callback(Exception e) {
				if (FloatBallPopup.instance == null) {
					FloatBallPopup.instance = new FloatBallPopup();
				}
				FloatBallPopup ball = FloatBallPopup.instance;
				if (ball.entranceItem == null) {
                    Logger.i("AT.FloatPopupView", "#show return, mEntranceItem = null");
                    return;
				}
				if (!ball.entranceItem.isShow) {
                    Logger.i("AT.FloatPopupView", "#show return, mEntranceItem.isShow() = " + ball.entranceItem.isShow);
                    return;
				}
                if (getHostActivity() == null) {
                    Logger.i("AT.FloatPopupView", "#show return, getTopActivity() = null");
                    return;
                }
                if(!FloatBallPopup.instance.isShowing()) {
					Logger.d("AT.FloatPopupView", "#show");
					FloatBallPopup.instance.showAtLocation(getHostActivity().getWindow().getDecorView(), Gravity.NO_GRAVITY, ball.posX, ball.posY);
					ball.entranceItem.reportShow(getHostActivity());
					ball.delayStage(2, ball.transparentDelay);
				}
			}
		}, 0, 1000);
	}
	/**
	 * Order: cached name, then the meta-data key on the application, then the first activity
	 * resolving the package's launch intent. Any exception from the meta-data lookup is dropped
	 * and the launch-intent path is tried. If neither gives a name the result can be empty or
	 * null; callers compare with equals, so it then matches no activity.
	 */
	public static String getLauncherActivityName(Context context) {
		if(!TextUtils.isEmpty(hostActivityName)) {
			return hostActivityName;
		}
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (appInfo != null && appInfo.metaData != null) {
				hostActivityName = appInfo.metaData.getString(KEY_META_DATA_HOST_CLASS);
			}
		} catch (Exception e) {
		}
		if (TextUtils.isEmpty(hostActivityName)) {
			PackageManager pckMan = context.getPackageManager();
			Intent launchIntent = pckMan.getLaunchIntentForPackage(context.getPackageName());
			List<ResolveInfo> resolveList = launchIntent == null ? null : pckMan.queryIntentActivities(launchIntent, 0);
			if(resolveList != null && !resolveList.isEmpty()) {
				ResolveInfo ri = resolveList.get(0);
				hostActivityName = ri.activityInfo.name;
			}
		}
		return hostActivityName;
	}	
	
	/**
	 * 结束宿主app对应的所有activity
	 */
	public static void finishAllActivity() {
		if (mActivities == null) {
			return;
		}
		for (Activity activity : mActivities) {
			activity.finish();
		}
		mActivities.clear();
	}
}
