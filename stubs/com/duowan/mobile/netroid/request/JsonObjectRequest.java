package com.duowan.mobile.netroid.request;

// Stand-in for the Netroid library's JsonObjectRequest, run by Volley

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;

/**
 * Built on Volley's Request, so the listener only ever gets onNetworking, posted to the main
 * thread when Volley's network dispatcher takes the request, onUsedCache for a fresh cache hit,
 * onSuccess and onError.
 */
public class JsonObjectRequest extends Request<JSONObject> {

	private final Listener<JSONObject> mListener;
	private final Map<String, String> mHeaders = new HashMap<String, String>();
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private long mExpireMs;
	private Cache mCache;
	private volatile boolean mUsedCache;
	private final JSONObject mBody;

	// body 为 null 时 GET，否则把 body 作为 JSON 请求体 POST
	public JsonObjectRequest(String url, JSONObject body, Listener<JSONObject> listener) {
		super(body == null ? Method.GET : Method.POST, url, null);
		mListener = listener;
		mBody = body;
	}

	@Override
	public String getBodyContentType() {
		return "application/json; charset=utf-8";
	}

	@Override
	public byte[] getBody() {
		return mBody == null ? null : mBody.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
	}

	// true：不读缓存，直接走网络
	public void setForceUpdate(boolean forceUpdate) {
		setShouldCache(!forceUpdate);
	}

	// 响应在缓存中保存多久，0 为不缓存
	public void setCacheExpireTime(TimeUnit unit, int amount) {
		mExpireMs = unit.toMillis(amount);
	}

	public void addHeader(String name, String value) {
		mHeaders.put(name, value);
	}

	@Override
	public Map<String, String> getHeaders() {
		return mHeaders;
	}

	@Override
	public Request<?> setRequestQueue(RequestQueue requestQueue) {
		mCache = requestQueue.getCache();
		return super.setRequestQueue(requestQueue);
	}

	@Override
	public void addMarker(String tag) {
		super.addMarker(tag);
		if ("cache-hit".equals(tag)) {
			mUsedCache = true;
		} else if ("network-queue-take".equals(tag)) {
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					mListener.onNetworking();
				}
			});
		}
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			JSONObject result = new JSONObject(json);
			Cache.Entry entry = null;
			// With expiry 0 no entry is returned and nothing is cached; MINUTES, 5 sets ttl and
			// softTtl both to now plus 300000 ms, so an entry is never served stale while
			// refreshing.
			if (mExpireMs > 0) {
				entry = new Cache.Entry();
				entry.data = response.data;
				entry.responseHeaders = response.headers;
				entry.ttl = System.currentTimeMillis() + mExpireMs;
				entry.softTtl = entry.ttl;
				// 强制更新时 Volley 不写缓存，这里自己写
				if (!shouldCache()) {
					mCache.put(getCacheKey(), entry);
				}
			}
			return Response.success(result, entry);
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JSONException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		if (mUsedCache) {
			mListener.onUsedCache();
		}
		mListener.onSuccess(response);
	}

	@Override
	public void deliverError(VolleyError error) {
		mListener.onError(new NetroidError(error));
	}
}
