package os.android.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.cn.nortenex.andengine.model.PayInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import os.xiehou360.im.mei.JobTestSupport;
import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.recharge.RechargeModeActivity;
import os.xiehou360.im.mei.activity.recharge.RechargeTest;

/**
 * Recharging through Alipay: RechargeModeActivity's Alipay order (mobileTrade.charge) goes to the Alipay screen,
 * which hands it to the SDK's pay; the user leaves the payment (the SDK stand-in's 6001), so the screen answers
 * its callers cancel and not 1325 (paid). (RechargeTest's WebView shadow gives the screen its page background.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RechargeTest.WebViewWithBackground.class)
public class AlipayTest {

	@Test
	public void anAlipayRechargeTheUserLeavesStaysUnpaid() throws Exception {
		String[] me = JobTestSupport.freshUser("支付宝充值");
		JobTestSupport.loggedInAs(me[0], me[1]);
		PayInfo payInfo = new PayInfo();
		payInfo.setCode(1);
		final RechargeModeActivity screen = Robolectric.buildActivity(RechargeModeActivity.class,
				new Intent().putExtra("payInfo", payInfo)).setup().get();
		screen.findViewById(R.id.recharge_mode_alipay).performClick();
		final Intent[] order = new Intent[1];
		assertTrue(JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				order[0] = shadowOf(screen).getNextStartedActivity();
				return order[0] != null;
			}
		}));
		assertEquals(Alipay.class.getName(), order[0].getComponent().getClassName());
		assertTrue(order[0].getStringExtra("info").length() > 0);

		final Alipay pay = Robolectric.buildActivity(Alipay.class, order[0]).setup().get();
		assertTrue(JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return pay.isFinishing();
			}
		}));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());
		assertEquals("cancel", shadowOf(pay).getResultIntent().getStringExtra("pay_result"));
		assertEquals("6001", shadowOf(pay).getResultIntent().getStringExtra("resultStatus"));
		assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
	}
}
