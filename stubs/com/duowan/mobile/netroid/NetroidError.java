package com.duowan.mobile.netroid;

// Stand-in for the Netroid library's NetroidError: wraps the Volley error
public class NetroidError extends Exception {

	public NetroidError(Throwable cause) {
		super(cause);
	}
}
