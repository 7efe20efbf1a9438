/*
 * Process-wide holder created by Android before any activity. onCreate records the instance and
 * sets up the image loader with its default configuration, which has to happen before any
 * ImageLoader display call. The static getters all read that instance, so they work only after
 * onCreate has run.
 */
package com.zallevan.offcieautomation.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zallevan.offcieautomation.baidumap.LocManage;

import java.util.LinkedList;
import java.util.List;

/**
 * 应用: keeps the open activities, the preferences and the location manager.
 */
public class MyApplication extends Application {

	private static MyApplication instance;
	/**
	 * Created on the first request and then shared by every caller. It is built on the application
	 * context, so it holds no activity.
	 */
	private static LocManage locManage;
	/**
	 * Holds strong references until finishActivity, so an activity must remove itself when it is
	 * destroyed.
	 */
	private List<Activity> activityList = new LinkedList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public static MyApplication getInstance() {
		return instance;
	}

	public static Context getContext() {
		return instance.getApplicationContext();
	}

	public static SharedPreferences getPref() {
		return instance.getSharedPreferences("smartofficepreferences", MODE_PRIVATE);
	}

	public static LocManage getLocManage() {
		if (locManage == null) {
			locManage = new LocManage(getContext());
		}
		return locManage;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void finishActivity(Activity activity) {
		activityList.remove(activity);
	}
}
