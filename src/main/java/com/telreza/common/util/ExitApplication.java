package com.telreza.common.util;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 记录打开的界面，用于统一关闭和退出程序
 */
public class ExitApplication {
	private static ExitApplication instance;
	private List<Activity> activityList = new LinkedList<Activity>();

	private ExitApplication() {
	}

	public static synchronized ExitApplication getInstance() {
		if (instance == null) {
			instance = new ExitApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/** 记录聊天界面，退出时一并关闭 */
	public void addMicroMsg(Activity activity) {
		activityList.add(activity);
	}

	/** 关闭记录的所有界面 */
	public void finishAll() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}

	/** 关闭记录的所有界面并结束进程 */
	public void exit() {
		finishAll();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
