package com.dalvidex.gongzibao;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalvidex.gongzibao.fragment.InvestList_Fragment;
import com.dalvidex.gongzibao.fragment.Pagination_List_Fragment;
import com.dalvidex.gongzibao.fragment.ReserveList_Fragment;
import com.dalvidex.gongzibao.fragment.TransferList_Fragment;
import com.dalvidex.gongzibao.tools.MD5;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowLog;

import backend.BackendServer;

/** A test with a backend replacement of its own, started before each test and stopped after it, so that no state leaks; the app starts as a fresh process. */
public abstract class BackendTest {

	protected BackendServer server;

	@Before
	public void startBackend() {
		server = TestSupport.startServer();
		// the app's static state as a fresh process has it: no list page made yet
		InvestList_Fragment.mPullListView = null;
		ReserveList_Fragment.mPullListView = null;
		TransferList_Fragment.mPullListView = null;
		Pagination_List_Fragment.indicator = null;
		Pagination_List_Fragment.viewPager_index = 0;
		MainTabActivity.Pagination_List_Fragment_flag = true;
		MainTabActivity.Pagination_List_Fragment_index = -1;
	}

	@After
	public void stopBackend() {
		server.stop();
	}

	/** The app sent its passwords in the request body: the server's access log holds none. */
	protected void assertNoPasswordInRequestLog() {
		assertFalse(server.requestLog(), server.requestLog().matches("(?s).*pass(word)?=.*"));
	}

	/** Nothing the app wrote to the system log, which other tools can read, holds the secret. */
	protected static void assertNotLogged(String secret) {
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			assertFalse(item.tag + ": " + item.msg, String.valueOf(item.msg).contains(secret));
		}
	}

	/** The body of a GET to the backend sent past the app, as another device would; auth is the Authorization header, "" for none. */
	protected String get(String query, String auth) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL(server.getBaseUrl() + query).openConnection();
		http.setRequestProperty("Authorization", auth);
		InputStream in = http.getInputStream();
		String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		in.close();
		return body;
	}

	protected JSONObject call(String query, String auth) throws Exception {
		return new JSONObject(get(query, auth));
	}

	/**
	 * A login on another device: the server hands out a new secret, so the app's session of that account no longer holds.
	 * Returns the Authorization of the new session.
	 */
	protected String loginElsewhere(String user, String password) throws Exception {
		JSONObject login = call("Login?username=" + user + "&password=" + password, "");
		assertTrue(login.getBoolean("result"));
		JSONObject data = login.getJSONObject("data");
		return MD5.GetMD5Code(data.getString("userid") + ":" + data.getString("secret"));
	}

	/** Buys past the app: orders money yuan of the product and pays for it from the balance. */
	protected void buyElsewhere(String auth, String userid, int listid, int money, String payPassword) throws Exception {
		String tradeid = call("Order?userid=" + userid + "&listid=" + listid + "&money=" + money, auth).getJSONObject("data").getString("tradeid");
		assertTrue(call("TradePay?userid=" + userid + "&tradeid=" + tradeid + "&paypass=" + payPassword, auth).getBoolean("result"));
	}
}
