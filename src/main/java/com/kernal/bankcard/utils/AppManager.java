/*
 * Holds every registered Activity in one process-wide static stack so a single call can finish
 * them all; the stack is then emptied, so finished activities are not kept.
 */
package com.kernal.bankcard.utils;

import android.app.Activity;

import java.util.Stack;

/**
 * 识别界面的 Activity 栈，用于一次结束全部识别界面
 */
public class AppManager {
	private static final Stack<Activity> activityStack = new Stack<Activity>();
	private static final AppManager instance = new AppManager();

	public static AppManager getAppManager() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void finishAllActivity() {
		for (Activity activity : activityStack) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityStack.clear();
	}
}
