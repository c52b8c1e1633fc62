/*
 * Keeps one process-wide list of open Activity instances, in the order they were added, so any
 * code can look one up by its exact class, finish one or all of them, or ask which class was added
 * last. Callers add entries with saveActivity and take them out with removeActivity. The finishing
 * methods only call finish and leave the list as it is, so an entry stays until removeActivity
 * drops it.
 */
package com.selnetor.logistics.service;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityManager {

    public static ActivityManager instance = null;

    private List<Activity> mActivities;

    private ActivityManager() {
        mActivities = new ArrayList<Activity>();
    }

    /**
     * Created on first call; every later call returns the same object and list.
     */
    public static ActivityManager getInstance() {
        if (instance == null) {
            synchronized (ActivityManager.class) {
                if (instance == null) {
                    instance = new ActivityManager();
                }
            }
        }
        return instance;
    }

    public void saveActivity(Activity act) {
        // Adding an activity that is already listed does nothing, so each instance appears at most
        // once.
        if (!mActivities.contains(act)) {
            mActivities.add(act);
        }
    }

    public void removeActivity(Activity activity) {
        if (mActivities.contains(activity)) {
            mActivities.remove(activity);
        }
    }

    public void finishActivity(Class<?> clazz) {
        for (Activity activity : mActivities) {
            // Matches the exact runtime class only, so a subclass of clazz is not found, and only
            // the first match in list order is finished.
            if(activity.getClass().equals(clazz)) {
                activity.finish();
                break;
            }
        }
    }

    public Activity getActivity(Class<?> clazz) {
        for (Activity activity : mActivities) {
            if(activity.getClass().equals(clazz)) {
                return activity;
            }
        }
        return null;
    }

    public void finishAll() {
        for (Activity act : mActivities) {
            if (act != null && !act.isFinishing()) {
                act.finish();
            }
        }
    }

    public void finishAll(Activity currentActivity) {
        for (Activity activity : mActivities) {
            if (activity != null && !activity.isFinishing()
                    && currentActivity != activity) {
                activity.finish();
            }
        }
    }

    public boolean isFront(Class<?> clazz) {
        if(mActivities.size() > 0) {
            // The most recently added entry is taken as the front one; an empty list gives false.
            Activity currentActivity = mActivities.get(mActivities.size() - 1);
            return currentActivity.getClass().equals(clazz);
        } else {
            return false;
        }
    }
}
