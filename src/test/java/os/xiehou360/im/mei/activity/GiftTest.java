/*
 * Runs the gift screens end to end under Robolectric against an in-process BackendServer. Each
 * test seeds the stub's tables (accounts, follows, gift records), logs a user in through
 * JobTestSupport, builds the activities and taps their views. It then polls with
 * JobTestSupport.await until a screen, toast or dialog reflects the stub's answer. The diamond
 * balance the send dialog checks is the "jewel" field of an accounts row, and tapGift opens the
 * send dialog in every test but the birthday one, which picks from a grid. Tests that need pushes
 * log the receiver in, create the notification service, destroy it once the awaited result
 * arrives, and drop their push users in a finally block.
 */
package os.xiehou360.im.mei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import os.xiehou360.im.mei.JobTestSupport;
import os.xiehou360.im.mei.R;
import stubs.server.BackendServer;

/**
 * Gifts: on GiftSendActivity the sender sees the diamonds, sends 钻戒 (100 diamonds) from its cell
 * and sees the balance drop; the receiver's GiftReceiveActivity lists it. A second 钻戒 with 50 diamonds
 * left opens the top-up dialog for diamonds. A friend's birthday notice fills the birthday grid. A big gift plays on the receiver's phone,
 * and a gift sent from the chat shows in the receiver's chat.
 */
@RunWith(RobolectricTestRunner.class)
public class GiftTest {

	/**
	 * Creates a fresh user with an accounts row holding the given diamonds and zero beans; only
	 * the uid comes back, so it serves users who never log in (receivers and the charm-list
	 * senders).
	 */
	private static String account(String name, int jewel) throws Exception {
		String uid = JobTestSupport.freshUser(name)[0];
		BackendServer.state().table("accounts").put(new JSONObject().put("uid", uid).put("jewel", jewel).put("bean", 0));
		return uid;
	}

	/** Taps the cell (gift_ll1..3) that holds the gift's name on the send screen and returns the send dialog it opens. */
	private static Dialog tapGift(Activity screen, String gift) throws Exception {
		// The name's text view is not the clickable cell, so the loop climbs parents until it
		// reaches gift_ll1, gift_ll2 or gift_ll3; the name must lie inside one of those three
		// cells, or the climb runs past the root.
		View cell = JobTestSupport.find(screen.getWindow().getDecorView(), gift);
		while (cell.getId() != R.id.gift_ll1 && cell.getId() != R.id.gift_ll2 && cell.getId() != R.id.gift_ll3) {
			cell = (View) cell.getParent();
		}
		cell.performClick();
		// Robolectric records the dialog synchronously on the click, so the latest dialog is the
		// send dialog; a dialog shown later, such as the low-balance one, must be fetched again.
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Two friends' birthday: when the user's push starts (mobileMsg.server) the birthday notice comes with his offline
	 * messages, and BirthdayMainActivity, opened as its message row opens it, shows both friends side by side; the
	 * second one picked goes on to the gift screen.
	 */
	@Test
	public void aFriendsBirthdayNoticeFillsTheBirthdayGrid() throws Exception {
		String[] me = JobTestSupport.pushUser("寿星好友");
		String[] friend = JobTestSupport.pushUser("今天寿星");
		String[] other = JobTestSupport.pushUser("也是寿星");
		try {
			// Only month and day come from today and a fixed past year is prefixed, so both
			// friends' stored birthdays fall on the current date whenever the test runs.
			String today = new java.text.SimpleDateFormat("MM-dd").format(new java.util.Date());
			for (String[] f : new String[][] { friend, other }) {
				BackendServer.state().user(f[0]).getJSONObject("static").put("birday", "2000-" + today);
				// Follows are stored both ways, so each friend and me follow one another.
				BackendServer.state().table("follows").put(new JSONObject().put("uid", me[0]).put("tid", f[0]))
						.put(new JSONObject().put("uid", f[0]).put("tid", me[0]));
			}
			// Logging in before the service is created makes the push connect as me, the one who
			// should get the notice.
			JobTestSupport.loggedInAs(me[0], me[1]);
			os.xiehou360.im.mei.app.XiehouApplication.getInstance().startService();
			org.robolectric.android.controller.ServiceController<cn.elderen.client.NotificationService> push = Robolectric
					.buildService(cn.elderen.client.NotificationService.class).create();
			// Polls the birthday_data file named with my uid; it passes once the friend's uid is
			// in it, and the grid check below is what waits for both names.
			boolean noticed = JobTestSupport.await(() -> String.valueOf(os.xiehou360.im.mei.utils.FileUtil
					.readFileData("birthday_data" + me[0], org.robolectric.RuntimeEnvironment.getApplication())).contains(friend[0]));
			// The service is destroyed before the assert so it does not keep running when the
			// notice never came.
			push.destroy();
			assertTrue("the birthday notice came", noticed);

			final Activity grid = Robolectric.buildActivity(os.xiehou360.im.mei.activity.birthday.BirthdayMainActivity.class,
					new Intent().putExtra("time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()))).setup().get();
			assertTrue(JobTestSupport.await(() -> JobTestSupport.shows(grid, "今天寿星") && JobTestSupport.shows(grid, "也是寿星")));
			// The name's parent is the friend's cell; the next check needs it to have a visible
			// rect and a nonzero size, so it is really on screen.
			View second = (View) JobTestSupport.find(grid.getWindow().getDecorView(), "也是寿星").getParent();
			assertTrue("the second friend is on screen", second.getGlobalVisibleRect(new android.graphics.Rect())
					&& second.getWidth() > 0 && second.getHeight() > 0);
			second.performClick();
			grid.findViewById(R.id.btn_send_birthday).performClick();
			Intent wishes = org.robolectric.Shadows.shadowOf(grid).getNextStartedActivity();
			// The started intent must carry exactly the second friend's uid in "uids", the one
			// clicked before btn_send_birthday.
			assertEquals(other[0], wishes.getStringExtra("uids"));
			// the blessing's card stands above the gifts, each gift's picture in the frame that marks it chosen; the one chosen is sent
			BackendServer.state().table("accounts").put(new JSONObject().put("uid", me[0]).put("jewel", 100).put("bean", 0));
			final Activity bless = Robolectric.buildActivity(os.xiehou360.im.mei.activity.birthday.SendBirthdayGiftActivity.class, wishes).setup().get();
			final android.widget.GridView gifts = (android.widget.GridView) bless.findViewById(R.id.sendgift_gv);
			assertTrue(JobTestSupport.await(() -> gifts.getChildCount() > 0 && JobTestSupport.seen(gifts.getChildAt(0))));
			int[] card = new int[2], cell = new int[2];
			bless.findViewById(R.id.content_et).getLocationInWindow(card);
			gifts.getChildAt(0).getLocationInWindow(cell);
			// Compares window y values: content_et's top plus its height must not pass the first
			// cell's top, and the gift picture must sit directly in that cell's fm frame.
			assertTrue(card[1] + bless.findViewById(R.id.content_et).getHeight() <= cell[1] && gifts.getChildAt(0)
					.findViewById(R.id.iv_talk_sendgift).getParent() == gifts.getChildAt(0).findViewById(R.id.fm));
			// Picks position 0, the first gift; btn_dialog2 then confirms it, and title_right_tv
			// sends the blessing.
			gifts.performItemClick(gifts.getChildAt(0), 0, 0);
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog2).performClick();
			bless.findViewById(R.id.title_right_tv).performClick();
			assertTrue(JobTestSupport.await(() -> bless.isFinishing() && "赠送成功".equals(ShadowToast.getTextOfLatestToast())));
		} finally {
			// In finally so the three push users are dropped even when an assert fails.
			JobTestSupport.dropPushUsers();
		}
	}

	/**
	 * Worked case: 150 diamonds and a 100-diamond 钻戒, so the first send leaves 50 and the second
	 * is refused with 50 still shown.
	 */
	@Test
	public void aGiftSentLowersTheBalanceAndShowsInTheReceiversList() throws Exception {
		String to = account("收礼人", 0);
		String[] from = JobTestSupport.freshUser("送礼人");
		// Set before logging in so the send screen's first balance load already reads 150.
		BackendServer.state().table("accounts").put(new JSONObject().put("uid", from[0]).put("jewel", 150).put("bean", 0));
		JobTestSupport.loggedInAs(from[0], from[1]);

		final Activity send = Robolectric.buildActivity(GiftSendActivity.class,
				new Intent().putExtra("uid", to).putExtra("name", "收礼人")).setup().get();
		final TextView diamonds = (TextView) send.findViewById(R.id.diamond_tv);
		// Waits for both the balance and the ring's cell, since the dialog below needs the cell
		// and the drop to 50 needs a known start.
		assertTrue(JobTestSupport.await(() -> "150".equals(diamonds.getText().toString())
				&& JobTestSupport.find(send.getWindow().getDecorView(), "钻戒") != null));
		// the gift's picture shows above its name
		final View ring = (View) JobTestSupport.find(send.getWindow().getDecorView(), "钻戒").getParent();
		assertTrue(JobTestSupport.await(() -> JobTestSupport.seen(ring.findViewById(R.id.imageView2))));

		Dialog dialog = tapGift(send, "钻戒");
		assertTrue(JobTestSupport.shows(dialog.getWindow().getDecorView(), "魅力+100,魅点+10")
				&& JobTestSupport.shows(dialog.getWindow().getDecorView(), "100钻石")
				&& JobTestSupport.shows(dialog.getWindow().getDecorView(), "会员用户最高可优惠10钻石"));
		dialog.findViewById(R.id.btn_dialog2).performClick();
		// the answer's balance and its 赠送成功 reach the screen as two messages: both are awaited
		assertTrue(JobTestSupport.await(() -> "50".equals(diamonds.getText().toString()) && "赠送成功".equals(ShadowToast.getTextOfLatestToast())));
		// the receiver's profile counts it in its 礼物 row
		com.cn.nortenex.andengine.model.UserInfo who = new com.cn.nortenex.andengine.model.UserInfo();
		who.setUid(to);
		final Activity profile = Robolectric.buildActivity(os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity.class,
				new Intent().putExtra("userInfo", who)).setup().get();
		assertTrue(JobTestSupport.await(() -> "1".equals(((TextView) profile.findViewById(R.id.me_gift_tv)).getText().toString())));

		final Activity received = Robolectric.buildActivity(GiftReceiveActivity.class, new Intent().putExtra("uid", to))
				.setup().get();
		assertTrue(JobTestSupport.await(() -> JobTestSupport.shows(received, "钻戒") && JobTestSupport.shows(received, "刚刚")
				&& JobTestSupport.shows(received, "100钻石")));
		// its 排行 ranks the sender with the glamour his gifts gave
		received.findViewById(R.id.contacts_rb_3).performClick();
		assertTrue(JobTestSupport.await(() -> JobTestSupport.shows(received, "魅力+100，")));
		// the receiver's 魅点贡献榜 lists the sender
		final Activity points = Robolectric.buildActivity(CharmPointListActivity.class, new Intent().putExtra("tid", to))
				.setup().get();
		assertTrue(JobTestSupport.await(() -> JobTestSupport.shows(points, "送礼人") && JobTestSupport.shows(points, "贡献10点魅点")));

		// Second send with 50 left against a price of 100; the refusal arrives after the answer,
		// so the dialog is awaited rather than taken at the click.
		tapGift(send, "钻戒").findViewById(R.id.btn_dialog2).performClick();
		assertTrue(JobTestSupport.await(() -> {
			// The latest dialog is read again on each poll because the one present right after the
			// click is still the send dialog.
			Dialog shown = ShadowDialog.getLatestDialog();
			// The null check keeps the poll going while the latest dialog has no dialog_text view.
			return shown.isShowing() && shown.findViewById(R.id.dialog_text) != null
					&& "钻石余额不足".equals(((TextView) shown.findViewById(R.id.dialog_text)).getText().toString());
		}));
		// The refused send must leave the balance at 50.
		assertEquals("50", diamonds.getText().toString());
	}

	/** A next page of the 魅点贡献榜 that fails (no network) comes with the next scroll to the bottom. */
	@Test
	public void aFailedCharmPointPageComesWithTheNextScroll() throws Exception {
		String[] to = JobTestSupport.freshUser("魅点多");
		org.json.JSONArray sent = BackendServer.state().table("worlds_gifts_sent");
		// num falls from 100 for 送魅点0 to 70 for 送魅点30, and the test expects 送魅点30 alone on the
		// second page.
		for (int i = 0; i < 31; i++) // 30 senders a page
			sent.put(new JSONObject().put("fromUid", account("送魅点" + i, 0)).put("toUid", to[0]).put("giftCode", 301).put("num", 100 - i));
		JobTestSupport.loggedInAs(to[0], to[1]);
		final CharmPointListActivity points = Robolectric.buildActivity(CharmPointListActivity.class,
				new Intent().putExtra("tid", to[0])).setup().get();
		final android.widget.ListView list = (android.widget.ListView) points.findViewById(R.id.listview);
		// Counts only data rows: the adapter's count minus the list's header and footer views,
		// which must equal one full page of 30.
		assertTrue(JobTestSupport.await(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 30));
		String[] proxy = { System.getProperty("http.proxyPort"), System.getProperty("https.proxyPort") };
		// Pointing both proxy ports at port 1 is how the test cuts the network for the next-page
		// request; the toast below confirms that request failed.
		System.setProperty("http.proxyPort", "1");
		System.setProperty("https.proxyPort", "1");
		try {
			scrollToTheBottom(points, list);
			assertTrue(JobTestSupport.await(() -> "网络连接失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast())));
		} finally {
			// Restored in finally so the retry below and later tests use the original ports.
			System.setProperty("http.proxyPort", proxy[0]);
			System.setProperty("https.proxyPort", proxy[1]);
		}
		// A second scroll must ask for the same page again; 送魅点30 showing proves the failed page
		// was not skipped.
		scrollToTheBottom(points, list);
		assertTrue(JobTestSupport.await(() -> JobTestSupport.shows(points, "送魅点30")));
	}

	private static void scrollToTheBottom(CharmPointListActivity screen, android.widget.ListView list) throws Exception {
		assertTrue(JobTestSupport.await(() -> {
			// getCount includes the footer, so count minus 1 is the footer and count minus 2 the
			// last data row; the poll repeats until the footer is the last visible position.
			list.setSelection(list.getCount() - 2); // the last row (the footer cannot be selected)
			return list.getLastVisiblePosition() == list.getCount() - 1;
		}));
		// Calls the screen's onScrollStateChanged directly with the idle state once the footer
		// shows, which is what makes it ask for the next page here.
		screen.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** A VIP is shown 钻戒 (100, discount 90) at 90 钻石 and pays the 90 shown. */
	@Test
	public void aVipPaysThePriceTheDialogShows() throws Exception {
		String to = account("会员收礼人", 0);
		String[] from = JobTestSupport.freshUser("会员送礼人");
		// vipLevel 1 under "dynamic" makes the sender a VIP, so the dialog shows the discounted
		// price.
		BackendServer.state().user(from[0]).put("dynamic", new JSONObject().put("vipLevel", 1));
		BackendServer.state().table("accounts").put(new JSONObject().put("uid", from[0]).put("jewel", 150).put("bean", 0));
		JobTestSupport.loggedInAs(from[0], from[1]);
		final Activity send = Robolectric.buildActivity(GiftSendActivity.class,
				new Intent().putExtra("uid", to).putExtra("name", "会员收礼人")).setup().get();
		final TextView diamonds = (TextView) send.findViewById(R.id.diamond_tv);
		assertTrue(JobTestSupport.await(() -> JobTestSupport.find(send.getWindow().getDecorView(), "钻戒") != null));
		Dialog dialog = tapGift(send, "钻戒");
		assertEquals("90钻石", ((TextView) dialog.findViewById(R.id.price_tv)).getText().toString());
		dialog.findViewById(R.id.btn_dialog2).performClick();
		// 150 minus the 90 shown leaves 60; a charge of the list price of 100 would leave 50
		// instead.
		assertTrue(JobTestSupport.await(() -> "60".equals(diamonds.getText().toString())));
	}

	/** A gift sent from the chat's 礼物 to one who is away comes at his log-in, and his chat with the sender shows its row. */
	@Test
	public void aGiftFromTheChatShowsInTheReceiversChat() throws Exception {
		String[] to = JobTestSupport.pushUser("聊天收礼人");
		String[] from = JobTestSupport.freshUser("聊天送礼人");
		// Ten diamonds are enough for the 红玫瑰 send to finish, which the isFinishing wait below
		// relies on.
		BackendServer.state().table("accounts").put(new JSONObject().put("uid", from[0]).put("jewel", 10).put("bean", 0));
		try {
			JobTestSupport.loggedInAs(from[0], from[1]);
			ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("uid", to[0])).setup().get();
			chat.findViewById(R.id.iv_sendgift).performClick();
			// The intent that ChatActivity's iv_sendgift started is reused, so the gift screen
			// gets whatever the chat passed to it.
			final Activity send = Robolectric.buildActivity(GiftSendActivity.class, org.robolectric.Shadows.shadowOf(chat).getNextStartedActivity()).setup().get();
			assertTrue(JobTestSupport.await(() -> JobTestSupport.find(send.getWindow().getDecorView(), "红玫瑰") != null));
			tapGift(send, "红玫瑰").findViewById(R.id.btn_dialog2).performClick();
			assertTrue(JobTestSupport.await(send::isFinishing));
			// The receiver logs in only after the send, so the gift reaches him as an offline
			// message when his push starts.
			JobTestSupport.loggedInAs(to[0], to[1]);
			org.robolectric.android.controller.ServiceController<cn.elderen.client.NotificationService> push = Robolectric
					.buildService(cn.elderen.client.NotificationService.class).create();
			// Polls the local message table for the first page of messages with the sender; a
			// non-empty page means the push stored the gift.
			boolean came = JobTestSupport.await(() -> !new os.xiehou360.im.mei.db.MessageDao(os.xiehou360.im.mei.app.XiehouApplication
					.getInstance().getSqliteInstance()).getMessagePageByUid(from[0], 0).isEmpty());
			push.destroy();
			android.widget.ListView rows = (android.widget.ListView) Robolectric.buildActivity(ChatActivity.class,
					new Intent().putExtra("uid", from[0])).setup().get().findViewById(R.id.chatting_lv);
			// JobTestSupport.seen finds the visible row holding msg_gift_ll or returns null, so
			// the null check keeps the poll going until the row renders.
			assertTrue(came && JobTestSupport.await(() -> JobTestSupport.seen(rows, R.id.msg_gift_ll) != null
					&& JobTestSupport.shows(JobTestSupport.seen(rows, R.id.msg_gift_ll), "魅力+10,魅点+1")));
		} finally {
			JobTestSupport.dropPushUsers();
		}
	}

	/** 钻戒 is a big gift (gifType 2): the receiver's push plays it full-screen (AnimationActivity) with the sender's name. */
	@Test
	public void aBigGiftPlaysFullScreenOnTheReceiversPhone() throws Exception {
		String[] to = JobTestSupport.pushUser("大礼收礼人");
		String[] from = JobTestSupport.freshUser("大礼送礼人");
		try {
			// The sender's 100 diamonds cover exactly one 钻戒.
			BackendServer.state().table("accounts").put(new JSONObject().put("uid", to[0]).put("jewel", 0).put("bean", 0))
					.put(new JSONObject().put("uid", from[0]).put("jewel", 100).put("bean", 0));
			JobTestSupport.loggedInAs(to[0], to[1]);
			org.robolectric.android.controller.ServiceController<cn.elderen.client.NotificationService> push = Robolectric
					.buildService(cn.elderen.client.NotificationService.class).create();
			// Waits for the receiver's XMPP connection before the send, so the gift comes live
			// rather than as an offline message.
			assertTrue(JobTestSupport.await(() -> cn.elderen.client.NotificationService.getXmpp() != null
					&& cn.elderen.client.NotificationService.getXmpp().isConnected()));
			// The sender logs in while the receiver's service stays connected, so both act in the
			// same process.
			JobTestSupport.loggedInAs(from[0], from[1]);
			final Activity send = Robolectric.buildActivity(GiftSendActivity.class, new Intent().putExtra("uid", to[0])).setup().get();
			assertTrue(JobTestSupport.await(() -> JobTestSupport.find(send.getWindow().getDecorView(), "钻戒") != null));
			tapGift(send, "钻戒").findViewById(R.id.btn_dialog2).performClick();
			// A one-slot array lets the lambda keep the intent it found for use after the wait.
			final Intent[] started = new Intent[1];
			// getNextStartedActivity removes each intent it returns, so the poll goes on until one
			// aimed at AnimationActivity comes out of the application's queue.
			assertTrue(JobTestSupport.await(() -> (started[0] = org.robolectric.Shadows.shadowOf(send.getApplication())
					.getNextStartedActivity()) != null && AnimationActivity.class.getName().equals(started[0].getComponent().getClassName())));
			push.destroy();
			// Builds AnimationActivity with the intent the push started, which must name the
			// sender and show 送给.
			Activity screen = Robolectric.buildActivity(AnimationActivity.class, started[0]).setup().get();
			assertTrue(JobTestSupport.await(() -> JobTestSupport.shows(screen, "大礼送礼人") && JobTestSupport.shows(screen, "送给")));
		} finally {
			JobTestSupport.dropPushUsers();
		}
	}
}
