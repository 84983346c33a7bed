package os.xiehou360.im.mei.activity.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.cn.nortenex.andengine.model.FaceInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.widget.CommDialog;
import stubs.server.BackendServer;

/**
 * Job 38: buying an emoticon package on FaceDetailActivity takes its price in beans and records it; a
 * package dearer than the balance is refused (601, the top-up dialog) and leaves the balance.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceStoreTest {

	private String uid;

	@Before
	public void freshUserWith60Beans() throws Exception {
		BackendServer.start();
		JSONObject user = BackendServer.state().addUser(new JSONObject().put("static", new JSONObject().put("name", "face")));
		uid = user.getString("uid");
		BackendServer.state().table("accounts").put(new JSONObject().put("uid", uid).put("jewel", 0).put("bean", 60));
		RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
				.putString("Uid", uid).putString("loginCode", BackendServer.state().newLoginKey(uid)).commit();
	}

	interface Condition {
		boolean met() throws Exception;
	}

	static void await(Condition c) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!c.met() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue("timed out", c.met());
	}

	private int beans() throws Exception {
		return BackendServer.state().find("accounts", "uid", uid).getInt("bean");
	}

	/** Opens the package's detail screen, taps 购买 and confirms; returns the dialog shown after the answer. */
	private Dialog buy(int packageId) throws Exception {
		FaceInfo info = new FaceInfo();
		info.setFacePackageId(packageId);
		final FaceDetailActivity screen = Robolectric.buildActivity(FaceDetailActivity.class,
				new Intent().putExtra("faceInfo", info)).setup().get();
		final Button operation = (Button) screen.findViewById(R.id.operation_btn);
		await(new Condition() {
			public boolean met() {
				return "购买".equals(operation.getText().toString());
			}
		});
		operation.performClick();
		final Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.btn_dialog2).performClick();
		await(new Condition() {
			public boolean met() {
				Dialog shown = ShadowDialog.getLatestDialog();
				return shown != confirm && shown instanceof CommDialog && shown.isShowing()
						|| BackendServer.state().find("money_face_bought", "uid", uid) != null;
			}
		});
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void buyingAPackageTakesItsPrice() throws Exception {
		buy(1);
		assertEquals(10, beans());
		assertEquals("1", BackendServer.state().find("money_face_bought", "uid", uid).getString("facePackageId"));
	}

	@Test
	public void aPackageDearerThanTheBalanceIsRefused() throws Exception {
		Dialog topUp = buy(2);
		assertEquals("魔豆余额不足", ((TextView) topUp.findViewById(R.id.dialog_text)).getText().toString());
		assertEquals(60, beans());
		assertEquals(null, BackendServer.state().find("money_face_bought", "uid", uid));
	}
}
