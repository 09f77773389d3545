package com.dalvidex.gongzibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.dalvidex.gongzibao.application.MoneyApplication;
import com.dalvidex.gongzibao.application.Netroid;
import com.dalvidex.gongzibao.public_message.PublicMsg;
import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.request.JsonObjectRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The application starts with Netroid ready, and a request through its queue reaches the backend's Login. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationTest extends BackendTest {

	private JSONObject login(String password) throws Exception {
		final JSONObject[] reply = new JSONObject[1];
		final boolean[] onMain = new boolean[1];
		JsonObjectRequest request = new JsonObjectRequest(PublicMsg.BASEURL + "Login?username=" + TestSupport.USER
				+ "&password=" + password, null, new Listener<JSONObject>() {
			@Override
			public void onSuccess(JSONObject response) {
				onMain[0] = Looper.myLooper() == Looper.getMainLooper();
				reply[0] = response;
			}

			@Override
			public void onError(NetroidError error) {
				throw new AssertionError(error);
			}
		});
		request.setForceUpdate(true);
		Netroid.mRequestQueue.add(request);
		TestSupport.waitFor("the Login reply", () -> reply[0] != null);
		assertTrue(onMain[0]);
		return reply[0];
	}

	@Test
	public void loginThroughTheQueueAnswersOnTheMainThread() throws Exception {
		assertTrue(RuntimeEnvironment.getApplication() instanceof MoneyApplication);
		assertNotNull(MoneyApplication.getInstance().getLockPatternUtils());
		assertNotNull(Netroid.mRequestQueue);

		JSONObject right = login(TestSupport.PASSWORD);
		assertTrue(right.getBoolean("result"));
		assertTrue(right.getJSONObject("data").getString("userid").length() > 0);

		JSONObject wrong = login("654321");
		assertEquals(false, wrong.getBoolean("result"));
		assertTrue(wrong.getString("data").length() > 0);
	}
}
