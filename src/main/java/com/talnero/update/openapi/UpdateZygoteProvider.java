/*
 * Registered as a ContentProvider so that its onCreate runs at app start and hooks the Application
 * lifecycle callbacks. Those callbacks keep a list of activities that are created and not yet
 * destroyed, plus a weak reference to the last resumed one. SUnitUpdate reads getHostActivity to
 * place the update dialog, and finishAllActivity empties the list and finishes every activity it
 * held.
 */
package com.talnero.update.openapi;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.talnero.common.appertizers.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Starts the update module with the host app (a ContentProvider is created before
 * Application.onCreate): keeps the host's activities, so the update dialog has an activity to show
 * on and a failed forced update can finish them all.
 */
public class UpdateZygoteProvider extends ContentProvider {
	public static final String TAG = "Update.ZygoteProvider";
	/**
	 * The host's activity last resumed
	 */
	public static WeakReference<Activity> mWeakActivity;
	/**
	 * Synchronized, so each single add or remove locks the list itself, which is the same lock
	 * finishAllActivity takes for its copy-and-clear.
	 */
	public static List<Activity> mActivities = Collections.synchronizedList(new LinkedList<Activity>());

	@Override
	public boolean onCreate() {
		initActivityRecycleListener(getContext());
		Logger.d(TAG, "#onCreate");
		return true;
	}

	/**
	 * None of the data methods serves data: query, getType and insert return null, and delete and
	 * update report 0 rows.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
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
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	/**
	 * Follows the lifecycle of the host's activities
	 */
	public static void initActivityRecycleListener(Context context) {
		// Without an Application context no callbacks are registered, so getHostActivity stays
		// null and the list stays empty.
		if (!(context.getApplicationContext() instanceof Application)) {
			return;
		}
		((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				mActivities.add(activity);
			}

			public void onActivityStarted(Activity activity) {
			}

			public void onActivityResumed(Activity activity) {
				// A weak reference, so remembering the last resumed activity does not keep it from
				// being collected.
				mWeakActivity = new WeakReference<Activity>(activity);
			}

			public void onActivityPaused(Activity activity) {
			}

			public void onActivityStopped(Activity activity) {
			}

			public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
			}

			public void onActivityDestroyed(Activity activity) {
				mActivities.remove(activity);
				// Clearing only when the destroyed activity is the remembered one keeps a newer
				// resumed activity when an older one is destroyed.
				if (getHostActivity() == activity) {
					mWeakActivity = null;
				}
			}
		});
	}

	public static Activity getHostActivity() {
		WeakReference<Activity> ref = mWeakActivity;
		return ref == null ? null : ref.get();
	}

	/**
	 * Finishes all the host's activities
	 */
	public static void finishAllActivity() {
		List<Activity> activities;
		synchronized (mActivities) {
			// Copying and clearing under the list's lock lets finish() run outside the lock; the
			// later remove in onActivityDestroyed then finds nothing.
			activities = new ArrayList<Activity>(mActivities);
			mActivities.clear();
		}
		for (Activity activity : activities) {
			activity.finish();
		}
	}
}
