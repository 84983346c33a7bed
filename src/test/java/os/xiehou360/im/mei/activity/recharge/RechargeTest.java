package os.xiehou360.im.mei.activity.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.webkit.WebView;

import com.cn.nortenex.andengine.model.PayInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import os.xiehou360.im.mei.R;
import stubs.server.BackendServer;

/**
 * Job 34: a UnionPay recharge on RechargeModeActivity orders through mobileTrade.charge; the UnionPay
 * stand-in answers cancel, so the screen says so, the order stays unpaid and the beans do not change.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RechargeTest.WebViewWithBackground.class)
public class RechargeTest {

	/** Robolectric's WebView keeps setBackgroundColor to itself; the screen reads the background back. */
	@Implements(WebView.class)
	public static class WebViewWithBackground extends ShadowWebView {
		@RealObject
		WebView real;

		@Implementation
		@Override
		protected void setBackgroundColor(int color) {
			super.setBackgroundColor(color);
			real.setBackground(new ColorDrawable(color));
		}
	}

	@Test
	public void aCancelledUnionPayOrderStaysUnpaid() throws Exception {
		BackendServer.start();
		final String uid = BackendServer.state().addUser(new JSONObject().put("static", new JSONObject().put("name", "pay")))
				.getString("uid");
		BackendServer.state().table("accounts").put(new JSONObject().put("uid", uid).put("jewel", 0).put("bean", 30));
		RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
				.putString("Uid", uid).putString("loginCode", BackendServer.state().newLoginKey(uid)).commit();
		PayInfo payInfo = new PayInfo();
		payInfo.setCode(3);
		RechargeModeActivity screen = Robolectric.buildActivity(RechargeModeActivity.class,
				new Intent().putExtra("payInfo", payInfo)).setup().get();

		screen.findViewById(R.id.recharge_mode_unionpay).performClick();
		long end = System.currentTimeMillis() + 10000;
		while (!"用户取消了支付".equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals("用户取消了支付", ShadowToast.getTextOfLatestToast());

		JSONObject order = null;
		JSONArray orders = BackendServer.state().table("money_orders");
		for (int i = 0; i < orders.length(); i++)
			if (orders.getJSONObject(i).optString("uid").equals(uid))
				order = orders.getJSONObject(i);
		assertTrue("no order", order != null);
		assertEquals(14, order.getInt("type"));
		assertEquals(3, order.getInt("code"));
		assertFalse(order.getBoolean("paid"));
		assertEquals(30, BackendServer.state().find("accounts", "uid", uid).getInt("bean"));
	}
}
