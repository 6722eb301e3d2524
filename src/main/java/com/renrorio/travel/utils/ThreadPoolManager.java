/*
 * Lazily creates one shared instance whose five fixed threads run every task handed to addTask;
 * further tasks wait in the queue until a thread is free.
 */
package com.renrorio.travel.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One pool for every background request of the app.
 */
public class ThreadPoolManager {
	private static ThreadPoolManager instance;
	private final ExecutorService service = Executors.newFixedThreadPool(5);

	private ThreadPoolManager() {
	}

	/**
	 * synchronized keeps two first calls from each creating a pool.
	 */
	public static synchronized ThreadPoolManager getInstance() {
		if (instance == null) {
			instance = new ThreadPoolManager();
		}
		return instance;
	}

	public void addTask(Runnable runnable) {
		service.execute(runnable);
	}
}
