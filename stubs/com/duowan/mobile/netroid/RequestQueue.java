/*
 * The Volley queue starts in the constructor, so this class has no start() of its own.
 */
package com.duowan.mobile.netroid;

import java.io.File;

import com.android.volley.Request;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

// Stand-in for the Netroid library's RequestQueue: a Volley queue with a disk cache
public class RequestQueue {

	private final com.android.volley.RequestQueue mQueue;

	public RequestQueue(File cacheDir, int maxCacheBytes) {
		mQueue = new com.android.volley.RequestQueue(new DiskBasedCache(cacheDir, maxCacheBytes),
				new BasicNetwork(new HurlStack()));
		mQueue.start();
	}

	public void add(Request<?> request) {
		mQueue.add(request);
	}

	// 图片加载器共用这个队列
	public com.android.volley.RequestQueue getVolleyQueue() {
		return mQueue;
	}
}
