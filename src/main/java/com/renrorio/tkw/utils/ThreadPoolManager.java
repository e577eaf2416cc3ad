/*
 * Lazily creates one shared fixed pool of five daemon threads, all named tkw-pool, and runs
 * submitted Runnables on it. getInstance is synchronized, so concurrent first calls still create a
 * single instance. Tasks submitted while five are running wait in the pool's queue.
 */
package com.renrorio.tkw.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/** 线程池管理：后台任务都放到这里执行 */
public class ThreadPoolManager {
	/** 线程数 */
	private static final int POOL_SIZE = 5;
	private static ThreadPoolManager instance;
	private ExecutorService pool;

	private ThreadPoolManager() {
		pool = Executors.newFixedThreadPool(POOL_SIZE, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "tkw-pool");
				// 后台线程不阻止进程退出
				t.setDaemon(true);
				return t;
			}
		});
	}

	/** 取得唯一实例 */
	public static synchronized ThreadPoolManager getInstance() {
		if (instance == null) {
			instance = new ThreadPoolManager();
		}
		return instance;
	}

	/**
	 * 添加一个后台任务
	 * @param task
	 */
	public void addTask(Runnable task) {
		pool.execute(task);
	}
}
