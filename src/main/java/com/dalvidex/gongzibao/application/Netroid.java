/*
 * Holds process-wide static network state: init builds a Netroid request queue with a disk cache
 * under the app cache directory, plus a Volley ImageLoader backed by an in-memory LRU bitmap
 * cache. init must run before displayImage or any use of mRequestQueue, since both statics are
 * null until then. body turns alternating key and value strings into a JSON object for request
 * bodies.
 */
package com.dalvidex.gongzibao.application;

import java.io.File;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;

/**
 * 网络请求队列与图片加载（Netroid 库的类都写全名，以免和本类重名）
 */
public class Netroid {

	public static com.duowan.mobile.netroid.RequestQueue mRequestQueue;

	private static ImageLoader mImageLoader;

	/**
	 * Calling it again replaces both the queue and the loader; the disk cache is capped at 10 *
	 * 1024 * 1024 bytes, i.e. 10 MiB.
	 */
	public static void init(Context context) {
		// 带磁盘缓存的请求队列
		mRequestQueue = new com.duowan.mobile.netroid.RequestQueue(
				new File(context.getCacheDir(), "netroid"), 10 * 1024 * 1024);

		// 图片的内存缓存
		final LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// The LRU limit is counted in bytes because each entry weighs its bitmap's byte
				// count, so the 8 * 1024 * 1024 cap holds 8 MiB of pixels.
				return value.getByteCount();
			}
		};
		// Image requests run on the Volley queue inside the Netroid queue and are cached in memory
		// keyed by URL.
		mImageLoader = new ImageLoader(mRequestQueue.getVolleyQueue(), new ImageLoader.ImageCache() {
			@Override
			public Bitmap getBitmap(String url) {
				return bitmapCache.get(url);
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				bitmapCache.put(url, bitmap);
			}
		});
		// 图片结果立即回调，不合批延迟
		mImageLoader.setBatchedResponseDelay(0);
	}

	// 密码不放进 URL：作为请求体（键、值、键、值…）随 POST 发送
	public static org.json.JSONObject body(String... keysAndValues) {
		java.util.Map<String, String> map = new java.util.HashMap<String, String>();
		// Reads pairs two at a time; an odd trailing key is dropped and a repeated key keeps its
		// last value. Example: body("a","1","b") gives {"a":"1"}.
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
			map.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return new org.json.JSONObject(map);
	}

	public static void displayImage(String url, ImageView view) {
		// A NetworkImageView gets the URL and loader and loads itself; any other ImageView gets a
		// listener with 0 as default and error image, meaning neither is set.
		if (view instanceof com.duowan.mobile.netroid.image.NetworkImageView) {
			((com.duowan.mobile.netroid.image.NetworkImageView) view).setImageUrl(url, mImageLoader);
		} else {
			mImageLoader.get(url, ImageLoader.getImageListener(view, 0, 0));
		}
	}
}
