/*
 * Keeps a lazily created singleton stack of activities. pushActivity appends, currentActivity
 * returns the one pushed most recently, and every removal goes through popActivity, which also
 * finishes the activity. Bulk removals either take the top of the stack each time or walk a copy,
 * so removing entries does not break the loop.
 */
package com.lorvalio.ui.manager;

import android.app.Activity;

import java.util.Stack;

/**
 * The stack of open activities: each BaseActivity pushes itself in onCreate and pops itself in
 * onDestroy, so the app can close all (or all but one) of them.
 */
public class StackManager {

	private static StackManager instance;
	private final Stack<Activity> activityStack = new Stack<Activity>();

	private StackManager() {
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized StackManager getStackManager() {
		if (instance == null) {
			instance = new StackManager();
		}
		return instance;
	}

	public void pushActivity(Activity activity) {
		activityStack.add(activity);
	}

	/** Removes the activity from the stack (and finishes it if still running). */
	public void popActivity(Activity activity) {
		if (activity != null) {
			// Removes the first matching entry. finish is skipped when the activity is already
			// finishing, so a pop from its own onDestroy does not finish it again.
			activityStack.remove(activity);
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	public Activity currentActivity() {
		// Null when nothing was pushed or everything has been popped.
		return activityStack.isEmpty() ? null : activityStack.lastElement();
	}

	/** Finishes every open activity. */
	public void popAllActivity() {
		// Each pass pops the current top, so the loop ends once the stack is empty.
		while (!activityStack.isEmpty()) {
			popActivity(activityStack.lastElement());
		}
	}

	/** Finishes every open activity except those of the given class (null: all of them). */
	public void popAllActivityExceptOne(Class<?> cls) {
		// Walks a copy because popActivity removes from activityStack; for example, with A, B, A
		// on the stack and cls A, only B is finished.
		for (Activity activity : new Stack<Activity>() {{ addAll(activityStack); }}) {
			// The class match is exact, so subclasses of cls are finished as well.
			if (cls == null || !activity.getClass().equals(cls)) {
				popActivity(activity);
			}
		}
	}

	/** Finishes every open activity of the given class. */
	public void finishActivity(Class<?> cls) {
		// Iterates a copy for the same reason, since popActivity changes activityStack.
		for (Activity activity : new Stack<Activity>() {{ addAll(activityStack); }}) {
			if (activity.getClass().equals(cls)) {
				popActivity(activity);
			}
		}
	}
}
