package os.xiehou360.im.mei.activity.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.cn.nortenex.andengine.model.FaceInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import os.xiehou360.im.mei.JobTestSupport;
import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.recharge.RechargeMainActivity;
import stubs.server.BackendServer;

/**
 * Job 38: buying an emoticon package on FaceDetailActivity takes its price in beans once: the package
 * then reads 下载 (owned), and its download goes without a second charge (RechargeMainActivity shows the
 * beans). A package dearer than the balance is refused with the top-up dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceStoreTest {

	@Before
	public void freshUserWith60Beans() throws Exception {
		String[] user = JobTestSupport.freshUser("face");
		BackendServer.state().table("accounts").put(new JSONObject().put("uid", user[0]).put("jewel", 0).put("bean", 60));
		JobTestSupport.loggedInAs(user[0], user[1]);
	}

	/** The package's detail screen once its button reads 购买 or 下载. */
	private static Button operation(int packageId) throws Exception {
		FaceInfo info = new FaceInfo();
		info.setFacePackageId(packageId);
		FaceDetailActivity screen = Robolectric.buildActivity(FaceDetailActivity.class,
				new Intent().putExtra("faceInfo", info)).setup().get();
		final Button operation = (Button) screen.findViewById(R.id.operation_btn);
		assertTrue(JobTestSupport.await(() -> operation.getText().length() > 0));
		return operation;
	}

	/** Taps the button and waits until the loading dialog it opens is gone again; returns the dialog shown last. */
	private static Dialog tap(Button operation, boolean confirm) throws Exception {
		operation.performClick();
		if (confirm)
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog2).performClick();
		final Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(JobTestSupport.await(() -> ShadowDialog.getLatestDialog() != loading || !loading.isShowing()));
		return ShadowDialog.getLatestDialog();
	}

	private static String beansShown() throws Exception {
		RechargeMainActivity main = Robolectric.buildActivity(RechargeMainActivity.class).setup().get();
		final TextView beans = (TextView) main.findViewById(R.id.bean_tv);
		assertTrue(JobTestSupport.await(() -> !"0".equals(beans.getText().toString())));
		return beans.getText().toString();
	}

	@Test
	public void aPackageIsPaidForOnce() throws Exception {
		Button buy = operation(1);
		assertEquals("购买", buy.getText().toString());
		tap(buy, true);
		assertEquals("10", beansShown());

		Button download = operation(1);
		assertEquals("下载", download.getText().toString());
		tap(download, false);
		assertEquals("10", beansShown());
	}

	@Test
	public void aPackageDearerThanTheBalanceIsRefused() throws Exception {
		Dialog topUp = tap(operation(2), true);
		assertEquals("魔豆余额不足", ((TextView) topUp.findViewById(R.id.dialog_text)).getText().toString());
		assertEquals("购买", operation(2).getText().toString());
	}
}
