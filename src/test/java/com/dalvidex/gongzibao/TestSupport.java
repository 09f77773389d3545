package com.dalvidex.gongzibao;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalvidex.gongzibao.public_message.PublicMsg;

import java.util.concurrent.Callable;

import backend.BackendServer;

/** Test helpers: a fresh backend replacement per test, and waiting on the main looper for its replies. */
public final class TestSupport {

	public static final String USER = "13800138000";
	public static final String PASSWORD = "123456";

	private TestSupport() {
	}

	/** Starts the backend replacement on a free port and points the app at it, logged out. */
	public static BackendServer startServer() {
		BackendServer server = BackendServer.start(0);
		PublicMsg.BASEURL = server.getBaseUrl();
		PublicMsg.userid = "";
		PublicMsg.User_CanUseMoney = "0";
		return server;
	}

	/** Idles the main looper until the condition holds: network replies are posted to it. */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
