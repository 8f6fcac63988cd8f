/*
 * A singleton list of open activities, used to finish them all at once or to end the process. The
 * first activity added registers one lifecycle callback on the application. That callback removes
 * every copy of an activity once it is destroyed, so the list does not keep screens that are gone.
 * addActivity and addMicroMsg behave the same.
 */
package com.telreza.common.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.LinkedList;
import java.util.List;

/**
 * 记录打开的界面，用于统一关闭和退出程序
 */
public class ExitApplication {
	private static ExitApplication instance;
	private List<Activity> activityList = new LinkedList<Activity>();
	/**
	 * Makes sure the singleton registers only one lifecycle callback.
	 */
	private boolean callbacksRegistered;

	private ExitApplication() {
	}

	public static synchronized ExitApplication getInstance() {
		if (instance == null) {
			instance = new ExitApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		registerCallbacks(activity);
		activityList.add(activity);
	}

	private void registerCallbacks(Activity activity) {
		if (callbacksRegistered) {
			return;
		}
		callbacksRegistered = true;
		activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity a, Bundle savedInstanceState) {
			}

			public void onActivityStarted(Activity a) {
			}

			public void onActivityResumed(Activity a) {
			}

			public void onActivityPaused(Activity a) {
			}

			public void onActivityStopped(Activity a) {
			}

			public void onActivitySaveInstanceState(Activity a, Bundle outState) {
			}

			public void onActivityDestroyed(Activity a) {
				// Loops because the same activity may have been added more than once.
				while (activityList.remove(a)) {
				}
			}
		});
	}

	/** 记录聊天界面，退出时一并关闭 */
	public void addMicroMsg(Activity activity) {
		registerCallbacks(activity);
		activityList.add(activity);
	}

	/** 关闭记录的所有界面 */
	public void finishAll() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		// Cleared here because finish() destroys the activities later; their destroy callbacks
		// then find nothing left to remove.
		activityList.clear();
	}

	/** 关闭记录的所有界面并结束进程 */
	public void exit() {
		finishAll();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
