package os.xiehou360.im.mei.activity.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.cn.nortenex.andengine.model.PayInfo;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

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

import os.android.alipay.Alipay;
import os.xiehou360.im.mei.JobTestSupport;
import os.xiehou360.im.mei.R;
import stubs.server.BackendServer;

/**
 * On RechargeModeActivity a UnionPay order the user leaves credits nothing; one paid under the UnionPay
 * stand-in's switch and one under Alipay's each bring their 60 diamonds to RechargeMainActivity, Alipay's second
 * notice of its order no more; WeChat's row opens its pay page. On RechargeMainActivity the exchange (兑换) turns
 * 10 of the diamonds shown into 100 beans shown, and the bill titles it 钻石兑换.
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

	/** Taps a control the user can see and reach. */
	static void tap(final View v) throws Exception {
		assertTrue(JobTestSupport.await(() -> v.isShown() && v.getWidth() > 0 && v.getHeight() > 0));
		v.performClick();
	}

	@Test
	public void aPaidRechargeCreditsItsDiamondsOnce() throws Exception {
		final String[] user = JobTestSupport.freshUser("pay");
		JobTestSupport.loggedInAs(user[0], user[1]);
		PayInfo payInfo = new PayInfo();
		payInfo.setCode(1); // 60 diamonds
		final RechargeModeActivity screen = Robolectric.buildActivity(RechargeModeActivity.class,
				new Intent().putExtra("payInfo", payInfo)).setup().get();

		tap(screen.findViewById(R.id.recharge_mode_unionpay));
		assertTrue(JobTestSupport.await(() -> "用户取消了支付".equals(ShadowToast.getTextOfLatestToast())));
		UPPayAssistEx.setPaidForTest(true);
		try {
			tap(screen.findViewById(R.id.recharge_mode_unionpay));
			assertTrue(JobTestSupport.await(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast())));
		} finally {
			UPPayAssistEx.setPaidForTest(false);
		}
		PayTask.setPaidForTest(true);
		try {
			tap(screen.findViewById(R.id.recharge_mode_alipay));
			final Intent[] order = new Intent[1];
			assertTrue(JobTestSupport.await(() -> (order[0] = shadowOf(screen).getNextStartedActivity()) != null));
			for (int i = 0; i < 2; i++) { // paid, then Alipay's notice of the same order once more
				final Activity pay = Robolectric.buildActivity(Alipay.class, order[0]).setup().get();
				assertTrue(JobTestSupport.await(() -> pay.isFinishing()));
			}
		} finally {
			PayTask.setPaidForTest(false);
		}
		RechargeMainActivity main = Robolectric.buildActivity(RechargeMainActivity.class).setup().get();
		final TextView diamonds = (TextView) main.findViewById(R.id.diamond_tv);
		assertTrue(JobTestSupport.await(() -> "120".equals(diamonds.getText().toString())));
		final Activity bill = Robolectric.buildActivity(MyBillActivity.class).setup().get();
		assertTrue(JobTestSupport.await(() -> JobTestSupport.shows(bill, "充值60钻石")));

		WXAPIFactory.setPaidForTest(true); // WeChat installed: its row opens WeChat's pay page for the order
		try {
			tap(screen.findViewById(R.id.recharge_mode_wechat));
			final WebView page = (WebView) screen.findViewById(R.id.wv_h5_pay);
			assertTrue(JobTestSupport.await(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).contains("prepay_id=order")));
		} finally {
			WXAPIFactory.setPaidForTest(false);
		}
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
		// the wallet names its beans 魔豆, as its exchange and the bill do
		assertTrue(JobTestSupport.shows(main, "魔豆"));

		main.findViewById(R.id.exchange_btn).performClick();
		assertTrue(JobTestSupport.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& JobTestSupport.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "10钻石") != null));
		JobTestSupport.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "10钻石").performClick();
		assertTrue(JobTestSupport.await(() -> JobTestSupport.seen(ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog2))));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog2).performClick();
		assertTrue(JobTestSupport.await(() -> "20".equals(diamonds.getText().toString())));
		assertEquals("105", beans.getText().toString());
		assertEquals("恭喜，兑换成功，消耗10钻石", ShadowToast.getTextOfLatestToast());
		final Activity bill = Robolectric.buildActivity(MyBillActivity.class).setup().get();
		assertTrue(JobTestSupport.await(() -> JobTestSupport.shows(bill, "钻石兑换") && JobTestSupport.shows(bill, "花费10钻石获得100魔豆")));
	}
}
