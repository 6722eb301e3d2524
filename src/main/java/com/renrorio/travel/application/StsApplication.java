/*
 * Holds app-wide state on the Application object: the mBMapMan map manager field, and a list of
 * open StsActivity instances that callers add through register and drop through unregister.
 * exitSystem finishes each activity still on that list.
 */
package com.renrorio.travel.application;

import android.app.Application;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.renrorio.travel.activity.StsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open activities, so that leaving the app finishes them all, and the one map manager.
 */
public class StsApplication extends Application {
	public BMapManager mBMapMan;
	/**
	 * Only register and unregister change this list; removing an activity that is not in the list
	 * does nothing.
	 */
	private final List<StsActivity> activities = new ArrayList<StsActivity>();

	public void register(StsActivity activity) {
		activities.add(activity);
	}

	public void unregister(StsActivity activity) {
		activities.remove(activity);
	}

	/**
	 * Finishes every open activity.
	 */
	public void exitSystem(StsActivity activity) {
		// Iterates a copy, so an unregister call made while an activity finishes cannot throw
		// ConcurrentModificationException. The activity argument is not read.
		for (StsActivity open : new ArrayList<StsActivity>(activities)) {
			open.finish();
		}
	}

	/**
	 * Listens to the map manager's start.
	 */
	public static class MyGeneralListener implements MKGeneralListener {
	}
}
