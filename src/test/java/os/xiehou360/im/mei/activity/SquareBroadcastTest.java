package os.xiehou360.im.mei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.BroadcastOperation;
import com.cn.nortenex.andengine.factory.HttpMsg_Broadcast;
import com.cn.nortenex.andengine.model.FriendDinamicInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import cn.elderen.client.NotificationService;
import os.xiehou360.im.mei.JobTestSupport;
import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.image.CompressImg;
import os.xiehou360.im.mei.widget.BroadcastRecordVoiceView2;
import stubs.server.BackendServer;

/**
 * A square broadcast typed in SquareActivity's bottom bar (broadcast.check, then broadcast.new); MainActivity's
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
		tap(JobTestSupport.find(square.getWindow().getDecorView(), "豪礼榜")); // the title's 豪礼榜 opens the big-gift list
		assertEquals(BigGiftListActivity.class.getName(), shadowOf(square).getNextStartedActivity().getComponent().getClassName());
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

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		tap(square.findViewById(R.id.img_broadcast_more)); // 更多 → 图片广播 → 拍照 opens the camera
		pick((GridView) square.findViewById(R.id.operation_gridview), 0);
		assertTrue(JobTestSupport.await(() -> JobTestSupport.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照")));
		pick((ListView) JobTestSupport.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照").getParent(), 1);
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(square).getNextStartedActivity().getAction());
	}

	/**
	 * The 广场 tab (SquareFragment) sends what is typed in its bar: the price label counts the free broadcasts; the voice
	 * toggle shows 按住说话 and the keyboard toggle; typed text and a face from the face panel go with the panel's 发送,
	 * list in the tab and leave their sending state once broadcast.new answers; a picture picked through 更多 → 图片广播
	 * (gallery, CompressImg) goes up with the next one; with the diamonds spent, the next one is refused (600) with the
	 * recharge question and its row shows it failed.
	 */
	@Test
	public void aBroadcastTypedInTheSquareTabIsSentAndTooLittleMoneyIsAnswered() throws Exception {
		String[] me = JobTestSupport.freshUser("广场发言人");
		BackendServer.state().table("accounts").put(new JSONObject().put("uid", me[0]).put("jewel", 200).put("bean", 0));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the picture's copies are on the card
		JobTestSupport.loggedInAs(me[0], me[1]);
		final UserconfigShareprefence config = new UserconfigShareprefence(RuntimeEnvironment.getApplication());
		config.setIntConfig("broadcast_free_count", 1);
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		JobTestSupport.find(main.getWindow().getDecorView(), "广场").performClick();
		final Activity shown = main;
		assertTrue("the square tab's price label counts its free broadcast", JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				TextView price = (TextView) shown.findViewById(R.id.price_tv);
				return price != null && "免费广播：剩余1条".equals(price.getText().toString());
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

		tap(main.findViewById(R.id.img_chat_voice)); // voice mode shows 按住说话 and the keyboard toggle back
		assertTrue("按住说话", JobTestSupport.seen(main.findViewById(R.id.btn_send_voice_msg)));
		tap(main.findViewById(R.id.img_chat_keyboard));

		final ListView list = (ListView) main.findViewById(R.id.chatting_lv);
		final String paid = "广场标签页-" + me[0];
		final EditText text = (EditText) main.findViewById(R.id.broadcast_et);
		text.setText(paid);
		text.setSelection(paid.length()); // typed: the cursor is at the end
		tap(main.findViewById(R.id.img_broadcast_face));
		final View faces = main.findViewById(R.id.scrollface_operation);
		assertTrue("the face panel opens", JobTestSupport.await(() -> faces.isShown()
				&& JobTestSupport.seen(faces.findViewById(R.id.message_facebar_gv_emotes))));
		GridView grid = (GridView) faces.findViewById(R.id.message_facebar_gv_emotes);
		android.graphics.Rect third = new android.graphics.Rect(); // the page's third row is on screen whole
		assertTrue(grid.getChildAt(14).getGlobalVisibleRect(third) && third.height() == grid.getChildAt(14).getHeight());
		pick(grid, 14);
		final String withFace = text.getText().toString();
		assertTrue("the face goes in after the text: " + withFace, withFace.length() > paid.length() && withFace.startsWith(paid));
		tap(faces.findViewById(R.id.sent_btn));
		assertTrue("the sent broadcast is listed and leaves its sending state", JobTestSupport.await(
				() -> row(list, paid) != null && row(list, paid).findViewById(R.id.broadcast_progress).getVisibility() == View.GONE));
		synchronized (BackendServer.state()) {
			assertEquals(uid, BackendServer.state().find("broadcasts", "body", withFace).optString("uid"));
		}
		assertEquals("a sent plain broadcast uses up a free one", 0, config.getIntConfig("broadcast_free_count", -1));
		assertEquals("广播 : 100钻石/条", ((TextView) main.findViewById(R.id.price_tv)).getText().toString());

		tap(main.findViewById(R.id.img_broadcast_more));
		final GridView more = (GridView) main.findViewById(R.id.operation_gridview);
		assertTrue("更多 shows 图片广播", JobTestSupport.await(() -> more.isShown() && JobTestSupport.shows(more.getChildAt(0), "图片广播")));
		pick(more, 0);
		assertTrue("图片广播 asks how", JobTestSupport.await(() -> JobTestSupport.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "相册")));
		pick((ListView) JobTestSupport.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照").getParent(), 0);
		assertTrue("the menu closes", !ShadowDialog.getLatestDialog().isShowing());
		File photo = File.createTempFile("square", ".png");
		ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "png", photo);
		Intent pick = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Intent compress = shadowOf(main).getNextStartedActivity();
		final Activity compressing = Robolectric.buildActivity(CompressImg.class, compress).setup().get();
		assertTrue(JobTestSupport.seen(compressing.findViewById(R.id.compress_img)));
		compressing.findViewById(R.id.compress_tv_submit).performClick();
		assertTrue(JobTestSupport.await(() -> compressing.isFinishing()));
		shadowOf(main).receiveResult(compress, shadowOf(compressing).getResultCode(), shadowOf(compressing).getResultIntent());
		assertTrue("the picked picture shows in the bar", JobTestSupport.await(() -> JobTestSupport.seen(main.findViewById(R.id.imageview))));
		assertTrue("with its delete mark", JobTestSupport.seen(main.findViewById(R.id.img_delete)));
		final String pictured = "有图-" + me[0];
		send(main, pictured);
		assertTrue("the picture broadcast goes up with its picture", JobTestSupport.await(() -> {
			synchronized (BackendServer.state()) {
				JSONObject row = BackendServer.state().find("broadcasts", "body", pictured);
				return row != null && row.optString("image").startsWith("http");
			}
		}));
		android.graphics.Bitmap picture = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) row(list, pictured)
				.findViewById(R.id.broacast_image)).getDrawable()).getBitmap();
		assertTrue("its row shows the picked picture, not img_default", shadowOf(picture).getCreatedFromResId() != R.drawable.img_default);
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

	/** Taps a control the user sees. */
	private static void tap(View v) {
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(v + " is shown", JobTestSupport.seen(v));
		v.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the panels open a moment later
	}

	/** Taps a row of a list or grid that the user sees. */
	private static void pick(android.widget.AbsListView list, int position) {
		assertTrue("row " + position + " is shown", JobTestSupport.seen(list.getChildAt(position)));
		list.performItemClick(list.getChildAt(position), position, position);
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

	/** A voice held on 按住说话 right after a too short one counts only its own seconds. */
	@Test
	public void aVoiceHeldRightAfterAShortOneCountsItsOwnSeconds() throws Exception {
		final SquareActivity square = Robolectric.buildActivity(SquareActivity.class).setup().get();
		final TextView price = (TextView) square.findViewById(R.id.price_tv);
		assertTrue(JobTestSupport.await(() -> price.getText().length() > 0));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		tap(square.findViewById(R.id.img_chat_voice));
		View hold = square.findViewById(R.id.btn_send_voice_msg);
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		Thread.sleep(300);
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		Thread.sleep(3200);
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		int seconds = ((BroadcastRecordVoiceView2) square.findViewById(R.id.chat_record_voice_view)).getTime();
		assertTrue("a hold of 3.2 s counted " + seconds, seconds <= 4);
	}

	/**
	 * Another user's broadcasts (10001's in SquareActivity: a voice held on 按住说话, then a typed one) are listed in
	 * MainActivity's 广场 tab (broadcast.getNow); the voice shows its seconds on both phones and plays on a tap.
	 */
	@Test
	public void anotherUsersBroadcastShowsInTheSquareTab() throws Exception {
		final String body = "大家好 " + System.nanoTime();
		String[] regular = JobTestSupport.freshUser("广场常客"); // his rows fill the list: the sender's own comes in below them
		for (int i = 0; i < 4; i++)
			BackendServer.state().table("broadcasts").put(new JSONObject().put("id", regular[0] + i).put("uid", regular[0])
					.put("code", 1610).put("body", "早上好 " + i).put("time", "2026-01-01 08:00:0" + i));
		final SquareActivity square = Robolectric.buildActivity(SquareActivity.class).setup().get();
		final TextView price = (TextView) square.findViewById(R.id.price_tv);
		assertTrue(JobTestSupport.await(() -> price.getText().length() > 0));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the recording is kept on the card
		tap(square.findViewById(R.id.img_chat_voice));
		View hold = square.findViewById(R.id.btn_send_voice_msg);
		assertTrue("按住说话", JobTestSupport.seen(hold));
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		Thread.sleep(3200);
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		final String seconds = ((BroadcastRecordVoiceView2) square.findViewById(R.id.chat_record_voice_view)).getTime() + "''";
		final ListView sent = (ListView) square.findViewById(R.id.chatting_lv);
		assertTrue("the sender's list follows it down and shows his voice, sent", JobTestSupport.await(() -> voice(sent, seconds) != null
				&& !((View) voice(sent, seconds).getParent()).findViewById(R.id.broadcast_voice_progress).isShown()));
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		voice(sent, seconds).performClick();
		assertTrue("his voice plays on a tap", JobTestSupport.await(() -> square.voiceBroadcastOperation.isPlaying()));
		((EditText) square.findViewById(R.id.broadcast_et)).setText(body);
		square.findViewById(R.id.btn_send_msg).performClick();
		assertTrue("broadcast.new was not sent", JobTestSupport.await(() -> {
			synchronized (BackendServer.state()) {
				return BackendServer.state().find("broadcasts", "body", body) != null;
			}
		}));

		String[] viewer = JobTestSupport.pushUser("广场观众"); // his push connection comes up below
		JobTestSupport.loggedInAs(viewer[0], viewer[1]);
		final Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		JobTestSupport.find(main.getWindow().getDecorView(), "广场").performClick();
		// the newest stand at the foot: with other broadcasts above them the viewer scrolls down to them
		assertTrue("the square tab lists the broadcast and its price", JobTestSupport.await(() -> {
			ListView tab = (ListView) main.findViewById(R.id.chatting_lv);
			if (tab != null)
				tab.setSelection(tab.getCount() - 1);
			return JobTestSupport.shows(main, body)
				&& ((TextView) main.findViewById(R.id.price_tv)).getText().length() > 0; // 发送 goes out once the prices came
		}));
		assertTrue("and the voice with its seconds", voice((ListView) main.findViewById(R.id.chatting_lv), seconds) != null);
		// a tap on the sender's head opens the broadcast's menu; 举报广播, confirmed, is answered (broadcast.report)
		tap(shownRow((ListView) main.findViewById(R.id.chatting_lv), body).findViewById(R.id.head_framelayout));
		pick((ListView) JobTestSupport.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "举报广播").getParent(), 3);
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog2));
		assertTrue("the report is answered", JobTestSupport.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("已举报")));

		// one sent in the tab lists at the bottom, and pulled down again (broadcast.getNow) the rows still run by time
		BackendServer.state().table("accounts").put(new JSONObject().put("uid", viewer[0]).put("jewel", 100));
		final ListView list = (ListView) main.findViewById(R.id.chatting_lv);
		final String mine = "我也来了 " + System.nanoTime();
		send(main, mine);
		assertTrue("the sent one is the last row", JobTestSupport.await(() -> at(list, mine) == list.getAdapter().getCount() - 1
				&& row(list, mine).findViewById(R.id.broadcast_progress).getVisibility() == View.GONE));
		list.setSelection(0); // the user scrolls to the top and pulls down
		shadowOf(Looper.getMainLooper()).idle();
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 10; y <= 10 + list.getHeight(); y += 30) // the finger moves down by steps
			list.dispatchTouchEvent(MotionEvent.obtain(0, y, MotionEvent.ACTION_MOVE, 100, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 100, 10 + list.getHeight(), 0));
		final View spinner = list.findViewById(R.id.pull_to_refresh_progress);
		assertTrue("pulled down, the list reloads", spinner.isShown());
		assertTrue("reloaded, the other one is above the sent one at the bottom", JobTestSupport.await(() -> !spinner.isShown()
				&& at(list, mine) == list.getAdapter().getCount() - 1 && at(list, body) == at(list, mine) - 1));

		// in his 广场 (SquareActivity) the other's voice plays on a tap: his phone fetches it from the upload
		for (File kept : new File(Environment.getExternalStorageDirectory(), "mediaFile_broadcast").listFiles())
			kept.delete();
		final SquareActivity heard = Robolectric.buildActivity(SquareActivity.class).setup().get();
		final ListView rows = (ListView) heard.findViewById(R.id.chatting_lv);
		assertTrue("the other's voice is listed", JobTestSupport.await(() -> voice(rows, seconds) != null));
		voice(rows, seconds).performClick();
		assertTrue("and plays on a tap", JobTestSupport.await(() -> heard.voiceBroadcastOperation.isPlaying()));

		// his phone's push connection up, one that the regular sends now comes into his open square (push 26)
		ServiceController<NotificationService> push = Robolectric.buildService(NotificationService.class).create();
		assertTrue(JobTestSupport.await(() -> NotificationService.getXmpp() != null && NotificationService.getXmpp().isConnected()));
		BackendServer.state().table("accounts").put(new JSONObject().put("uid", regular[0]).put("jewel", 100));
		FriendDinamicInfo now = new FriendDinamicInfo();
		now.setCode(1610);
		now.setBody("刚刚发的 " + System.nanoTime());
		class Sent extends JobTestSupport.Reply implements HttpMsg_Broadcast {
			public void sendErrorInfo(FriendDinamicInfo info, int code, String err, int position, int costJewel, int costBean) {
			}

			public void despatchCount(int count, int arg1, Object obj, Object obj1) {
			}
		}
		new BroadcastOperation(RuntimeEnvironment.getApplication(), new Sent(), 1702).publishBroadcast(regular[0], regular[1], now, 0, 100);
		boolean came = JobTestSupport.await(() -> row(rows, now.getBody()) != null);
		push.destroy();
		JobTestSupport.dropPushUsers();
		assertTrue("the other's new broadcast comes in while his square is open", came);
	}

	/** The voice box that the user sees in a row of the list beside those seconds, or null. */
	private static View voice(ListView list, String seconds) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View box = list.getChildAt(i).findViewById(R.id.broadcast_voice_box_ll);
			if (box != null && JobTestSupport.seen(box) && JobTestSupport.shows(box, seconds))
				return box;
		}
		return null;
	}

	/** The position of the list's row that shows the text, or -1. */
	private static int at(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (JobTestSupport.shows(list.getAdapter().getView(i, null, list), text))
				return i;
		}
		return -1;
	}

	static void idle(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
