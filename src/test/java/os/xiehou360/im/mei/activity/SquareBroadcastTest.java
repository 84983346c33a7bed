package os.xiehou360.im.mei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import os.xiehou360.im.mei.JobTestSupport;
import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import stubs.server.BackendServer;

/**
 * Job 16: a square broadcast typed in SquareActivity's bottom bar (broadcast.check, then broadcast.new); MainActivity's
 * 广场 tab (SquareFragment) opens with one bottom bar showing the price list and sends what is typed there.
 */
@RunWith(RobolectricTestRunner.class)
public class SquareBroadcastTest {

	@Before
	public void setUp() throws Exception {
		BackendServer.start();
		SharedPreEditor.saveChangeUserInfo_comm(RuntimeEnvironment.getApplication(), "Uid", "10001");
		SharedPreEditor.saveChangeUserInfo_comm(RuntimeEnvironment.getApplication(), "loginCode", "k10001seed");
	}

	@Test
	public void aTypedBroadcastIsSentAndAnEmptyOneRefused() throws Exception {
		Activity square = Robolectric.buildActivity(SquareActivity.class).setup().get();
		TextView price = (TextView) square.findViewById(R.id.price_tv);
		long wait = System.currentTimeMillis() + 10000;
		while (price.getText().length() == 0 && System.currentTimeMillis() < wait) {
			idle(20);
		}
		assertEquals("the price list of broadcast.check", "广播 : 100钻石/条", price.getText().toString());
		EditText text = (EditText) square.findViewById(R.id.broadcast_et);
		// the refusal is shown in the click itself: no idling, which would let other answers' toasts come after it
		square.findViewById(R.id.btn_send_msg).performClick();
		assertEquals("广播内容不能为空", ShadowToast.getTextOfLatestToast());

		text.setText("square-broadcast-test");
		square.findViewById(R.id.btn_send_msg).performClick();
		JSONObject row = null;
		long end = System.currentTimeMillis() + 15000;
		while (row == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
			synchronized (BackendServer.state()) {
				row = BackendServer.state().find("broadcasts", "body", "square-broadcast-test");
			}
		}
		assertNotNull("broadcast.new was not sent", row);
		assertEquals("10001", row.optString("uid"));
	}

	/**
	 * The 广场 tab (SquareFragment) sends what is typed in its bar: the broadcast shows in the tab's list and leaves
	 * its sending state once broadcast.new answers; with the diamonds spent, the next one is refused (600) with the
	 * recharge question and its row shows it failed.
	 */
	@Test
	public void aBroadcastTypedInTheSquareTabIsSentAndTooLittleMoneyIsAnswered() throws Exception {
		String[] me = JobTestSupport.freshUser("广场发言人");
		BackendServer.state().table("accounts").put(new JSONObject().put("uid", me[0]).put("jewel", 100).put("bean", 0));
		JobTestSupport.loggedInAs(me[0], me[1]);
		final UserconfigShareprefence config = new UserconfigShareprefence(RuntimeEnvironment.getApplication());
		config.setIntConfig("broadcast_free_count", 1);
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		JobTestSupport.find(main.getWindow().getDecorView(), "广场").performClick();
		final Activity shown = main;
		assertTrue("the square tab's price list", JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				TextView price = (TextView) shown.findViewById(R.id.price_tv);
				return price != null && "广播 : 100钻石/条".equals(price.getText().toString());
			}
		}));
		assertEquals(1, ((ViewGroup) main.findViewById(R.id.squarebottomview)).getChildCount());
		final String uid = me[0];
		assertTrue("the square's mode (broadcast.status) is not kept", JobTestSupport.await(() -> {
			synchronized (BackendServer.state()) {
				JSONObject status = BackendServer.state().find("square_status", "uid", uid);
				return status != null && status.optInt("mode") == 1;
			}
		}));

		final ListView list = (ListView) main.findViewById(R.id.chatting_lv);
		final String paid = "广场标签页-" + me[0];
		send(main, paid);
		assertTrue("the sent broadcast is listed and leaves its sending state", JobTestSupport.await(
				() -> row(list, paid) != null && row(list, paid).findViewById(R.id.broadcast_progress).getVisibility() == View.GONE));
		synchronized (BackendServer.state()) {
			assertEquals(uid, BackendServer.state().find("broadcasts", "body", paid).optString("uid"));
		}
		assertEquals("a sent plain broadcast uses up a free one", 0, config.getIntConfig("broadcast_free_count", -1));
		final String refused = "没钱了-" + me[0];
		send(main, refused);
		assertTrue("too little money asks for a recharge", JobTestSupport.await(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing()
				&& JobTestSupport.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "你的钻石余额不足，是否充值？")));
		assertTrue("the refused broadcast is listed as failed", JobTestSupport.await(
				() -> row(list, refused) != null && row(list, refused).findViewById(R.id.broadcast_state_img).getVisibility() == View.VISIBLE));

		// with diamonds again, the failed row's resend mark (asked first) sends it once more
		synchronized (BackendServer.state()) {
			BackendServer.state().find("accounts", "uid", uid).put("jewel", 100);
		}
		ShadowDialog.getLatestDialog().dismiss();
		list.setSelection(list.getAdapter().getCount() - 1); // the user scrolls down to the newest rows
		assertTrue("the failed row's resend mark is shown", JobTestSupport.await(
				() -> shownRow(list, refused) != null && JobTestSupport.seen(shownRow(list, refused).findViewById(R.id.broadcast_state_img))));
		shownRow(list, refused).findViewById(R.id.broadcast_state_img).performClick();
		View resend = ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog2);
		assertTrue("是否重新发送该广播 asks", JobTestSupport.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "是否重新发送该广播")
				&& JobTestSupport.seen(resend));
		resend.performClick();
		assertTrue("the resent broadcast is stored", JobTestSupport.await(() -> {
			synchronized (BackendServer.state()) {
				return BackendServer.state().find("broadcasts", "body", refused) != null;
			}
		}));
		assertTrue("and listed as sent", JobTestSupport.await(() -> row(list, refused).findViewById(R.id.broadcast_state_img).getVisibility() == View.GONE
				&& row(list, refused).findViewById(R.id.broadcast_progress).getVisibility() == View.GONE));
	}

	/** Types the text in the tab's bar and taps 发送, which shows once there is text. */
	private static void send(Activity main, String text) {
		((EditText) main.findViewById(R.id.broadcast_et)).setText(text);
		shadowOf(Looper.getMainLooper()).idle();
		View send = main.findViewById(R.id.btn_send_msg);
		assertTrue("发送 is shown", send.isShown() && send.getWidth() > 0);
		send.performClick();
	}

	/** The list's row on screen that shows the text, or null. */
	private static View shownRow(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (JobTestSupport.shows(list.getChildAt(i), text))
				return list.getChildAt(i);
		}
		return null;
	}

	/** The list's row that shows the text (the list shows its last rows once scrolled down). */
	private static View row(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (JobTestSupport.shows(row, text))
				return row;
		}
		return null;
	}

	/** Another user's broadcast (10001's, typed in SquareActivity) is listed in MainActivity's 广场 tab (broadcast.getNow). */
	@Test
	public void anotherUsersBroadcastShowsInTheSquareTab() throws Exception {
		final String body = "大家好 " + System.nanoTime();
		Activity square = Robolectric.buildActivity(SquareActivity.class).setup().get();
		final TextView price = (TextView) square.findViewById(R.id.price_tv);
		assertTrue(JobTestSupport.await(() -> price.getText().length() > 0));
		((EditText) square.findViewById(R.id.broadcast_et)).setText(body);
		square.findViewById(R.id.btn_send_msg).performClick();
		assertTrue("broadcast.new was not sent", JobTestSupport.await(() -> {
			synchronized (BackendServer.state()) {
				return BackendServer.state().find("broadcasts", "body", body) != null;
			}
		}));

		String[] viewer = JobTestSupport.freshUser("广场观众");
		JobTestSupport.loggedInAs(viewer[0], viewer[1]);
		final Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		JobTestSupport.find(main.getWindow().getDecorView(), "广场").performClick();
		assertTrue("the square tab lists the broadcast", JobTestSupport.await(() -> JobTestSupport.shows(main, body)));
	}

	static void idle(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
