/*
 * Exercises a channel owner's actions and a listener's gift under Robolectric against
 * BackendServer. The first test calls ChannelRequest with the owner's credentials to make a
 * channel. It then walks ChannelDetailActivity through recommending to a friend, a paid broadcast
 * (refused, then accepted after the bean balance is raised) and a rename. It then logs in as the
 * friend to find the recommendation in his messages and the broadcast on the square. A separate
 * test feeds an EXIF-rotated JPEG to the crop screen. The last one sends a gift as a listener, has
 * him report the channel, and follows the owner's detail, profit and bill screens to the gift.
 * Users made by pushUser are dropped after each test.
 */
package os.xiehou360.im.mei.activity.channel;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.elderen.client.NotificationService;
import os.xiehou360.im.mei.JobTestSupport;
import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.ChatActivity;
import os.xiehou360.im.mei.activity.MainActivity;
import os.xiehou360.im.mei.activity.SquareActivity;
import os.xiehou360.im.mei.http.request.entity.ChannelRequest;
import stubs.server.BackendServer;

/**
 * The owner recommends his channel to his friends (推荐给好友: a friend away meanwhile finds it in his
 * messages), posts its broadcast (发广播, on the square for everybody) and renames it in ChannelCreateActivity (opened by ChannelDetailActivity's "编辑"),
 * channel.eidt stores it and ChannelDetailActivity reads the new name back (channel.getInfo); the gifts sent in
 * his channel show in its bill.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelManageTest {

	/** A channel made as ChannelCreateActivity makes it (channel.addInfo); answers the request's reply. */
	private static JobTestSupport.Reply create(String[] owner, String name) throws Exception {
		// answer() hands back the reply of the create request; its object1 holds the new channel's
		// id as a string.
		JobTestSupport.Reply r = new JobTestSupport.Reply();
		new ChannelRequest(RuntimeEnvironment.getApplication(), r, 6040).uploadCreateData(owner[0], owner[1], 1, name,
				"http://img.example/channel/cover.jpg");
		return r.answer();
	}

	@Test
	public void aRenamedChannelShowsItsNewNameInTheDetail() throws Exception {
		String[] me = JobTestSupport.freshUser("频道主丙");
		String channelId = (String) create(me, "丙的小屋").object1;
		String[] friend = JobTestSupport.pushUser("丙的好友"); // each follows the other; he is away meanwhile
		// Two follow rows, one in each direction, make the two users mutual friends.
		BackendServer.state().table("follows").put(new JSONObject().put("uid", me[0]).put("tid", friend[0]))
				.put(new JSONObject().put("uid", friend[0]).put("tid", me[0]));
		JobTestSupport.loggedInAs(me[0], me[1]);
		// The detail is opened by channel id through the "id" extra.
		final ChannelDetailActivity detail = Robolectric.buildActivity(ChannelDetailActivity.class,
				new Intent().putExtra("id", channelId)).setup().get();
		assertTrue("my channel with its edit button", JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return JobTestSupport.shows(detail, "丙的小屋") && JobTestSupport.shows(detail, "编辑");
			}
		}));
		// the page scrolls to its buttons below the list
		View push = detail.findViewById(R.id.btn_push_friend);
		// Asks the enclosing views to scroll the whole button into view; idling the looper then
		// applies it.
		push.requestRectangleOnScreen(new android.graphics.Rect(0, 0, push.getWidth(), push.getHeight()), true);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		android.graphics.Rect shown = new android.graphics.Rect();
		// The button is fully on screen: its visible rectangle is as tall as the view.
		assertTrue(JobTestSupport.seen(push) && push.getGlobalVisibleRect(shown) && shown.height() == push.getHeight());
		push.performClick(); // 推荐给好友
		// The success toast must equal the push_success resource text.
		assertTrue(JobTestSupport.await(() -> detail.getString(R.string.push_success).equals(ShadowToast.getTextOfLatestToast())));
		// 发广播 (100 beans, channel.invite): its pop-up opens once the prices are in; with 50 beans it asks me to top up
		// my 魔豆, with 100 the broadcast is posted
		JSONObject account = new JSONObject().put("uid", me[0]).put("jewel", 0).put("bean", 50);
		BackendServer.state().table("accounts").put(account);
		View send = detail.findViewById(R.id.btn_send);
		assertTrue(JobTestSupport.seen(send) && "发广播".equals(((TextView) send).getText().toString()));
		PopupWindow[] pop = new PopupWindow[1];
		assertTrue(JobTestSupport.await(() -> {
			// send is clicked only while no pop-up exists, so later polls do not click again once
			// it is open.
			if ((pop[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) == null)
				send.performClick();
			return pop[0] != null && pop[0].isShowing() && JobTestSupport.shows(pop[0].getContentView(), "100魔豆/条");
		}));
		// Screen positions of the panel, the text and the two buttons, compared by their y values
		// below.
		int[] panel = new int[2], text = new int[2], cancel = new int[2], sure = new int[2];
		pop[0].getContentView().findViewById(R.id.rl_layout).getLocationOnScreen(panel);
		pop[0].getContentView().findViewById(R.id.et_text).getLocationOnScreen(text);
		pop[0].getContentView().findViewById(R.id.btn_dialog1).getLocationOnScreen(cancel);
		pop[0].getContentView().findViewById(R.id.btn_dialog2).getLocationOnScreen(sure);
		// The text starts at or below the panel's top, 确定 is lower than the text, and both buttons
		// share one row.
		assertTrue("the text on the panel, 取消 and 确定 in a row under it", text[1] >= panel[1] && sure[1] > text[1] && sure[1] == cancel[1]);
		((EditText) pop[0].getContentView().findViewById(R.id.et_text)).setText("来丙的小屋坐坐");
		pop[0].getContentView().findViewById(R.id.btn_dialog2).performClick();
		assertTrue(JobTestSupport.await(() -> ShadowDialog.getLatestDialog() != null && JobTestSupport.shows(
				ShadowDialog.getLatestDialog().getWindow().getDecorView(), "你的魔豆余额不足，是否充值？")));
		// Closing the top-up prompt makes the next send start from a clean state.
		ShadowDialog.getLatestDialog().dismiss();
		// Raises the balance held in the account row added above to exactly the price.
		account.put("bean", 100);
		pop[0].getContentView().findViewById(R.id.btn_dialog2).performClick();
		// Success also closes the pop-up.
		assertTrue(JobTestSupport.await(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()) && !pop[0].isShowing()));
		detail.findViewById(R.id.title_right_tv).performClick();
		Intent edit = shadowOf(detail).getNextStartedActivity();
		assertNotNull(edit);
		final ChannelCreateActivity editor = Robolectric.buildActivity(ChannelCreateActivity.class, edit).setup().get();
		assertTrue("its change-cover button", JobTestSupport.seen(editor.findViewById(R.id.change_cover_img)));
		View cover = editor.findViewById(R.id.cover_iv); // the cover, at 32:19 across the page
		assertTrue(JobTestSupport.seen(cover) && cover.getWidth() > editor.getWindow().getDecorView().getWidth() / 2);
		((EditText) editor.findViewById(R.id.et_channel_name)).setText("丙的新家");
		// Saving sends the rename; the detail must then show the new name.
		editor.findViewById(R.id.title_right_tv).performClick();
		assertTrue("the detail reads the new name back", JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return editor.isFinishing() && JobTestSupport.shows(detail, "丙的新家");
			}
		}));

		// my friend logs in: the recommendation is in his messages (from 恋恋, the system), and its chat shows it
		JobTestSupport.loggedInAs(friend[0], friend[1]);
		// The friend's notification service is created after his log-in, so it runs as him.
		ServiceController<NotificationService> his = Robolectric.buildService(NotificationService.class).create();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Tapping the "消息" tab shows his message list.
		JobTestSupport.find(main.getWindow().getDecorView(), "消息").performClick();
		assertTrue(JobTestSupport.await(() -> JobTestSupport.find(main.getWindow().getDecorView(), "频道推荐") != null));
		View row = JobTestSupport.find(main.getWindow().getDecorView(), "频道推荐");
		assertTrue(JobTestSupport.seen(row));
		// Walks up until the view's parent is the list, so row is the item view that
		// performItemClick expects.
		while (!(row.getParent() instanceof AdapterView))
			row = (View) row.getParent();
		AdapterView<?> rows = (AdapterView<?>) row.getParent();
		rows.performItemClick(row, rows.getPositionForView(row), rows.getItemIdAtPosition(rows.getPositionForView(row)));
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// The chat line names the owner, the channel and its id.
		assertTrue(JobTestSupport.await(() -> JobTestSupport.shows(chat, "频道主丙向你推荐了频道「丙的小屋」（频道ID：" + channelId + "）")));
		// and the square shows him my channel's broadcast with its way in
		SquareActivity square = Robolectric.buildActivity(SquareActivity.class).setup().get();
		assertTrue(JobTestSupport.await(() -> JobTestSupport.shows(square, "来丙的小屋坐坐(来自：丙的小屋频道)立即进入")));
		// Destroys the service created for the friend.
		his.destroy();
	}

	/** A cover photo taken with the phone turned (EXIF: rotate 90) is shown upright in the crop screen. */
	@Test
	public void aTurnedCoverPhotoIsCroppedUpright() throws Exception {
		JobTestSupport.loggedInAs("10001", "k10001seed");
		// A 400x300 landscape JPEG is written to the cache directory.
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover-turned.jpg");
		Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3388cc);
		FileOutputStream out = new FileOutputStream(picture);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		ExifInterface exif = new ExifInterface(picture.getAbsolutePath());
		// ORIENTATION_ROTATE_90 marks the picture as taken with the phone turned.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		ChannelCropImgActivity crop = Robolectric.buildActivity(ChannelCropImgActivity.class,
				new Intent().putExtra("info", picture.getAbsolutePath())).setup().get();
		// The crop screen gets the file path in the "info" extra and shows the decoded picture.
		Drawable shown = ((ImageView) crop.findViewById(R.id.cr_view_layout)).getDrawable();
		assertNotNull(shown);
		// Turned upright, 400x300 becomes 300 wide and 400 high, so the height must exceed the
		// width.
		assertTrue("shown " + shown.getIntrinsicWidth() + "x" + shown.getIntrinsicHeight(),
				shown.getIntrinsicHeight() > shown.getIntrinsicWidth());
	}

	@After
	public void dropFriends() {
		// Runs after every test, so users made by pushUser do not carry over.
		JobTestSupport.dropPushUsers();
	}

	/**
	 * A listener's gift in my channel (sent by his app, ChannelScrollSendGiftView's channel_v3.sendGift) shows in my
	 * channel's bill: ChannelDetailActivity → 赏金任务 (ChannelProfitActivity, my diamonds) → 账单 (ChannelBillActivity). His
	 * 举报 of the channel from its detail is taken.
	 */
	@Test
	public void aGiftInMyChannelShowsInItsBill() throws Exception {
		String[] me = JobTestSupport.freshUser("频道主丁");
		String channelId = (String) create(me, "丁的小屋").object1;
		// Owner starts with 30 diamonds (jewel) and 7 beans.
		BackendServer.state().table("accounts").put(new JSONObject().put("uid", me[0]).put("jewel", 30).put("bean", 7));
		String[] fan = JobTestSupport.freshUser("送礼粉丝");
		// The fan has 10 diamonds and no beans to pay for the gift.
		BackendServer.state().table("accounts").put(new JSONObject().put("uid", fan[0]).put("jewel", 10).put("bean", 0));
		// Three of gift 101 from the fan to the owner in this channel. The same map serves both
		// requests below.
		Map<String, Object> gift = new HashMap<String, Object>();
		gift.put("uid", Long.valueOf(fan[0]));
		gift.put("loginKey", fan[1]);
		gift.put("channelId", Long.valueOf(channelId));
		gift.put("tid", Long.valueOf(me[0]));
		gift.put("giftCode", 101);
		gift.put("loopId", 0L);
		gift.put("giftNum", 3);
		JobTestSupport.Reply sent = new JobTestSupport.Reply(), in = new JobTestSupport.Reply();
		// The fan enters the room first; the later "1/5" task count relies on it.
		new ChannelRequest(RuntimeEnvironment.getApplication(), in, 6106).sendRequest(gift, 3, "0"); // he comes into the room
		assertNull(in.answer().error);
		// Then the same fan sends the gift.
		new ChannelRequest(RuntimeEnvironment.getApplication(), sent, 6047).sendRequest(gift, 3, "0");
		assertNull(sent.answer().error);
		JobTestSupport.loggedInAs(fan[0], fan[1]); // he reports the channel from its detail's 举报
		ChannelDetailActivity his = Robolectric.buildActivity(ChannelDetailActivity.class, new Intent().putExtra("id", channelId)).setup().get();
		assertTrue(JobTestSupport.await(() -> JobTestSupport.shows(his, "举报") && JobTestSupport.seen(his.findViewById(R.id.title_right_tv))));
		his.findViewById(R.id.title_right_tv).performClick();
		// The report asks for confirmation in a dialog; its "确定" button is found there.
		View sure = JobTestSupport.find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
		assertTrue(JobTestSupport.await(() -> JobTestSupport.seen(sure)));
		sure.performClick();
		assertTrue(JobTestSupport.await(() -> "举报成功，我们将尽快核实处理。".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));

		// Back as the owner to read the bill.
		JobTestSupport.loggedInAs(me[0], me[1]);
		final ChannelDetailActivity detail = Robolectric.buildActivity(ChannelDetailActivity.class,
				new Intent().putExtra("id", channelId)).setup().get();
		assertTrue("my channel's bounty row", JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return JobTestSupport.find(detail.getWindow().getDecorView(), "赏金任务") != null;
			}
		}));
		View row = JobTestSupport.find(detail.getWindow().getDecorView(), "赏金任务");
		// Same climb as above, from the label to the list's item view.
		while (!(row.getParent() instanceof AdapterView))
			row = (View) row.getParent();
		AdapterView<?> list = (AdapterView<?>) row.getParent();
		// The row shows its next arrow.
		assertTrue(JobTestSupport.seen(row.findViewById(R.id.ic_next)));
		list.performItemClick(row, list.getPositionForView(row), 0);
		final ChannelProfitActivity profit = Robolectric.buildActivity(ChannelProfitActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();
		assertTrue("my diamonds and beans", JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				// The balances shown must match the owner's seeded account, 30 and 7.
				return "30".equals(((TextView) profit.findViewById(R.id.jewel_tv)).getText().toString())
						&& "7".equals(((TextView) profit.findViewById(R.id.bean_tv)).getText().toString());
			}
		}));
		assertTrue(JobTestSupport.shows(profit, "今日任务完成可得 +15经验")); // its head, and 规则 opens the rules page
		assertTrue(JobTestSupport.shows(profit, "1/5") && JobTestSupport.shows(profit, "0/30")); // the fan came in; no mic time yet
		profit.findViewById(R.id.title_right_tv).performClick();
		// 规则 opens a page whose "url" extra ends in /channel/reward.html.
		assertTrue(shadowOf(profit).getNextStartedActivity().getStringExtra("url").endsWith("/channel/reward.html"));
		profit.findViewById(R.id.bill_btn).performClick();
		final ChannelBillActivity bill = Robolectric.buildActivity(ChannelBillActivity.class,
				shadowOf(profit).getNextStartedActivity()).setup().get();
		assertTrue("the gift is in the bill", JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				// The bill line joins sender, receiver, gift name and count; code 101 shows as 玫瑰
				// with ×3.
				return JobTestSupport.shows(bill, "送礼粉丝送给频道主丁玫瑰×3");
			}
		}));
	}
}
