package os.xiehou360.im.mei.activity.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.model.FaceInfo;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import os.xiehou360.im.mei.JobTestSupport;
import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.ChatActivity;
import os.xiehou360.im.mei.activity.recharge.RechargeMainActivity;
import stubs.server.BackendServer;

/**
 * Buying an emoticon package on FaceDetailActivity takes its price in beans once: the package
 * then reads 下载 (owned), and its download goes without a second charge (RechargeMainActivity shows the
 * beans). A package dearer than the balance is refused with the top-up dialog. A package bought shows in the
 * chat's face panel.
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
	private static FaceDetailActivity detail(int packageId) throws Exception {
		FaceInfo info = new FaceInfo();
		info.setFacePackageId(packageId);
		FaceDetailActivity screen = Robolectric.buildActivity(FaceDetailActivity.class,
				new Intent().putExtra("faceInfo", info)).setup().get();
		final Button operation = (Button) screen.findViewById(R.id.operation_btn);
		assertTrue(JobTestSupport.await(() -> operation.getText().length() > 0));
		return screen;
	}

	private static Button operation(int packageId) throws Exception {
		return (Button) detail(packageId).findViewById(R.id.operation_btn);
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
		FaceDetailActivity store = detail(1);
		assertTrue(JobTestSupport.shows(store, "作者：兔子工作室"));
		final View face = JobTestSupport.find(store.getWindow().getDecorView(), "开心"); // the package's face, its picture over its name
		assertTrue(JobTestSupport.await(() -> JobTestSupport.seen(((View) face.getParent()).findViewById(R.id.operation_img))));
		Button buy = (Button) store.findViewById(R.id.operation_btn);
		assertEquals("购买", buy.getText().toString());
		tap(buy, true);
		assertEquals("10", beansShown());
		final FaceListMainActivity store2 = Robolectric.buildActivity(FaceListMainActivity.class).setup().get();
		assertTrue(JobTestSupport.await(() -> store2.findViewById(R.id.download_btn) != null // the bought package's download
				&& JobTestSupport.seen(store2.findViewById(R.id.download_btn))));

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

	/**
	 * The package bought once is downloaded (the stand-in's zip, unpacked to the SD card) and shows in
	 * the chat's face panel: its icon beside the built-in tabs, and a tap on it pages its faces.
	 */
	@Test
	public void aBoughtPackageShowsInTheChatFacePanel() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final FaceDetailActivity store = detail(1);
		tap((Button) store.findViewById(R.id.operation_btn), true);
		assertTrue("downloaded", JobTestSupport.await(() -> JobTestSupport.shows(store, "已拥有")));
		assertTrue("no download to cancel", !store.findViewById(R.id.cancel_img).isShown());

		final ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
				new Intent().putExtra("uid", "10002").putExtra("name", "周文")).setup().get();
		chat.findViewById(R.id.img_chat_face).performClick();
		// the panel opens 100 ms after the tap (ChatActivity's message 1, once the keyboard has closed)
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue("the panel shows the package", JobTestSupport.await(() -> {
			LinearLayout packages = (LinearLayout) chat.findViewById(R.id.content_ll);
			return packages != null && packages.isShown() && packages.getChildCount() == 1
					&& Integer.valueOf(1).equals(packages.getChildAt(0).getTag(R.string.app_name));
		}));
		final View store2 = chat.findViewById(R.id.ic_face_add);
		assertTrue(JobTestSupport.await(() -> JobTestSupport.seen(store2)));
		store2.performClick();
		assertEquals(FaceListMainActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
		((LinearLayout) chat.findViewById(R.id.content_ll)).getChildAt(0).performClick();
		ViewPager pages = (ViewPager) chat.findViewById(R.id.myImageScrollView);
		GridView faces = (GridView) pages.getChildAt(0).findViewById(R.id.message_facebar_gv_emotes);
		assertEquals("萌萌兔 holds one face", 1, faces.getAdapter().getCount());
		// a tap sends it: the chat's row shows its picture
		faces.performItemClick(faces.getChildAt(0), 0, 0);
		final android.widget.ListView rows = (android.widget.ListView) chat.findViewById(R.id.chatting_lv);
		assertTrue(JobTestSupport.await(() -> JobTestSupport.seen(rows, R.id.img_face) != null));
	}
}
