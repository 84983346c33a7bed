package os.xiehou360.im.mei.activity.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.webkit.WebView;
import android.widget.TextView;

import com.cn.nortenex.andengine.model.PayInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import os.xiehou360.im.mei.JobTestSupport;
import os.xiehou360.im.mei.R;
import stubs.server.BackendServer;

/**
 * Job 34: a UnionPay recharge on RechargeModeActivity orders through mobileTrade.charge; the UnionPay
 * stand-in answers cancel, so the screen says so. On RechargeMainActivity the exchange (兑换) turns 10 of the
 * diamonds shown into 100 beans shown.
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
		final String[] user = JobTestSupport.freshUser("pay");
		JobTestSupport.loggedInAs(user[0], user[1]);
		PayInfo payInfo = new PayInfo();
		payInfo.setCode(3);
		RechargeModeActivity screen = Robolectric.buildActivity(RechargeModeActivity.class,
				new Intent().putExtra("payInfo", payInfo)).setup().get();

		screen.findViewById(R.id.recharge_mode_unionpay).performClick();
		assertTrue(JobTestSupport.await(() -> "用户取消了支付".equals(ShadowToast.getTextOfLatestToast())));

		JSONObject order = null;
		JSONArray orders = BackendServer.state().table("money_orders");
		for (int i = 0; i < orders.length(); i++)
			if (orders.getJSONObject(i).optString("uid").equals(user[0]))
				order = orders.getJSONObject(i);
		assertTrue("no order", order != null);
		assertEquals(14, order.getInt("type"));
		assertEquals(3, order.getInt("code"));
	}

	@Test
	public void theExchangeMovesDiamondsToBeans() throws Exception {
		String[] user = JobTestSupport.freshUser("兑换");
		BackendServer.state().table("accounts").put(new JSONObject().put("uid", user[0]).put("jewel", 30).put("bean", 5));
		JobTestSupport.loggedInAs(user[0], user[1]);
		RechargeMainActivity main = Robolectric.buildActivity(RechargeMainActivity.class).setup().get();
		final TextView diamonds = (TextView) main.findViewById(R.id.diamond_tv);
		final TextView beans = (TextView) main.findViewById(R.id.bean_tv);
		assertTrue(JobTestSupport.await(() -> "30".equals(diamonds.getText().toString())));

		main.findViewById(R.id.exchange_btn).performClick();
		assertTrue(JobTestSupport.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& JobTestSupport.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "10钻石") != null));
		JobTestSupport.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "10钻石").performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog2).performClick();
		assertTrue(JobTestSupport.await(() -> "20".equals(diamonds.getText().toString())));
		assertEquals("105", beans.getText().toString());
		assertEquals("恭喜，兑换成功，消耗10钻石", ShadowToast.getTextOfLatestToast());
	}
}
