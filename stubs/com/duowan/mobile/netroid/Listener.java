package com.duowan.mobile.netroid;

// Stand-in for the Netroid library's Listener (callbacks arrive on the main thread)
public abstract class Listener<T> {

	public abstract void onSuccess(T response);

	public void onError(NetroidError error) {
	}

	// 请求走网络时
	public void onNetworking() {
	}

	// 响应来自缓存时（在 onSuccess 之前）
	public void onUsedCache() {
	}
}
