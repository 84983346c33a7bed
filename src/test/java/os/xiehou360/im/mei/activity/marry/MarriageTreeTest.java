package os.xiehou360.im.mei.activity.marry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.elderen.client.NotificationService;
import com.cn.nortenex.andengine.http.HttpConnect;
import os.xiehou360.im.mei.JobTestSupport;
import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.ChatActivity;
import os.xiehou360.im.mei.activity.channel.ChatMsgGreetOrMarryActivity;
import os.xiehou360.im.mei.activity.unlogin.LoginActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.MessageDao;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.image.CropAndSendImg;
import stubs.server.BackendServer;

/**
 * Marriage: A, single, logs in (登录) and proposes from ChatActivity's 求婚 with a ring (取消 and 求爱 under its
 * words); B, logging in later, gets it pushed and accepts it in the marriage messages (ChatMsgGreetOrMarryActivity), and
 * both read the engagement on MarryMainActivity. A third user blesses their wedding site; the add buttons of
 * MarryPrepareWeddingActivity open the choosers of the five wedding gifts, and its 举办婚礼 starts the wedding (B, her 筹备婚礼 open, is
 * told of the gifts and asked to 开始结婚, which opens the site), whose site lists the blessing and A deletes it; its 完成婚礼 marries them (B is told, 我们结婚了): both read
 * married (her own 完成婚礼 after his closes her site), a background sent from 更换背景 shows on both partners' pages again, the certificate of their wedding is
 * listed and taken, the diary opens and a diary A writes is told to B (查看 opens it; her comment is told to A), a memorial day added is listed (a tap on its words opens it) and lights the title it makes reachable;
 * B's marriage messages tell of the certificate, the day and the title. A third user's blessing on the couple's page is
 * pushed to B, whose 祝福 lists it. A marriage tree post sent from MarriageTreeAddActivity shows in MarriageTreeListActivity. At last A asks for a
 * divorce (更多 → 离婚), B agrees in the marriage messages, and both are single; A's marriage messages told him B accepted.
 */
@RunWith(RobolectricTestRunner.class)
public class MarriageTreeTest {

	private String[] a, b;

	private static String[] user(String name) throws Exception {
		String[] u = JobTestSupport.pushUser(name);
		BackendServer.state().table("accounts").put(new JSONObject().put("uid", u[0]).put("jewel", 100).put("bean", 1000));
		return u;
	}

	@After
	public void dropUsers() {
		JobTestSupport.dropPushUsers();
	}

	private static Intent next(final Activity from) throws Exception {
		assertTrue("a screen opens from " + from.getClass().getSimpleName(),
				JobTestSupport.await(() -> shadowOf(from).peekNextStartedActivity() != null));
		return shadowOf(from).getNextStartedActivity();
	}

	/** The user's marriage messages (ChatMsgGreetOrMarryActivity) once his push has brought a new one. */
	private static AdapterView<?> marryMessages(String[] u) throws Exception {
		JobTestSupport.loggedInAs(u[0], u[1]);
		final MessageDao dao = new MessageDao(XiehouApplication.getInstance().getSqliteInstance());
		final int known = dao.getMarryMessageList().size();
		ServiceController<NotificationService> push = Robolectric.buildService(NotificationService.class).create();
		boolean stored = JobTestSupport.await(() -> dao.getMarryMessageList().size() > known);
		push.destroy();
		assertTrue("the message came with the offline messages", stored);
		return (AdapterView<?>) Robolectric.buildActivity(ChatMsgGreetOrMarryActivity.class).setup().get()
				.findViewById(R.id.message_list);
	}

	/** The position of the row (as the adapter makes it) that shows the text, or -1. */
	private static int row(AdapterView<?> list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (JobTestSupport.find(list.getAdapter().getView(i, null, list), text) != null)
				return i;
		}
		return -1;
	}

	private static void clickItem(AdapterView<?> list, String text) {
		int i = row(list, text);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
	}

	/**
	 * Whether the app, its main looper idled, has no request under way at two looks in a row (a request handed to a
	 * waiting pool thread a moment ago is under way only at the second): what the screen asked for has come back.
	 */
	private static boolean loaded() throws Exception {
		Field f = HttpConnect.class.getDeclaredField("EXECUTOR");
		f.setAccessible(true);
		final ThreadPoolExecutor requests = (ThreadPoolExecutor) f.get(null);
		final int[] quiet = { 0 };
		return JobTestSupport.await(() -> (quiet[0] = requests.getActiveCount() == 0 ? quiet[0] + 1 : 0) == 2);
	}

	/** MarryMainActivity of the logged-in user once it shows the text. */
	private MarryMainActivity main(String[] who, final String text) throws Exception {
		JobTestSupport.loggedInAs(who[0], who[1]);
		final MarryMainActivity main = Robolectric.buildActivity(MarryMainActivity.class,
				new Intent().putExtra("self", true).putExtra("uid", who[0])).setup().get();
		assertTrue("shows " + text, JobTestSupport.await(() -> JobTestSupport.shows(main, text)));
		return main;
	}

	/** Picks the gift on the MarryChooseGiftActivity the intent opens and confirms it; the screen, closed. */
	private static Activity choose(Intent it, String gift) throws Exception {
		final MarryChooseGiftActivity screen = Robolectric.buildActivity(MarryChooseGiftActivity.class, it).setup().get();
		final AdapterView<?> grid = (AdapterView<?>) screen.findViewById(R.id.my_gridview);
		assertTrue(JobTestSupport.await(() -> row(grid, gift) >= 0));
		clickItem(grid, gift);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog2).performClick();
		assertTrue(JobTestSupport.await(() -> screen.isFinishing()));
		return screen;
	}

	/** Picks the wedding (4) or the invitation (5) from the list the intent opens and buys it on the detail screen. */
	private static Activity chooseWedding(Intent it, String gift) throws Exception {
		final MarryWeddingInvitationsListActivity list = Robolectric.buildActivity(MarryWeddingInvitationsListActivity.class,
				it).setup().get();
		final AdapterView<?> rows = (AdapterView<?>) list.findViewById(R.id.listview);
		assertTrue(JobTestSupport.await(() -> row(rows, gift) >= 0));
		clickItem(rows, gift);
		Intent bought = next(list);
		final MarryWeddingInvitationsDetailActivity detail = Robolectric.buildActivity(
				MarryWeddingInvitationsDetailActivity.class, bought).setup().get();
		// its large picture shows above 购买
		assertTrue(JobTestSupport.await(() -> JobTestSupport.seen(detail.findViewById(R.id.wedding_img))
				&& JobTestSupport.seen(detail.findViewById(R.id.buy_wedding_ll))));
		detail.findViewById(R.id.buy_wedding_ll).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog2).performClick();
		assertTrue(JobTestSupport.await(() -> detail.isFinishing()));
		shadowOf(list).receiveResult(bought, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		return list;
	}

	/** A finger's tap at the middle of the view. */
	private static void tap(Activity a, View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
					at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2, 0));
	}

	/** 更多 → 离婚 → 确定 on the couple's page asks the partner. */
	private static void askDivorce(MarryMainActivity married) throws Exception {
		assertTrue(JobTestSupport.seen(married.findViewById(R.id.title_right_imagebutton)));
		married.findViewById(R.id.title_right_imagebutton).performClick();
		final View menu = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertTrue(JobTestSupport.await(() -> JobTestSupport.find(menu, "离婚") != null));
		clickItem((AdapterView<?>) JobTestSupport.find(menu, "离婚").getParent(), "离婚");
		ShadowToast.reset();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog2).performClick();
		assertTrue(JobTestSupport.await(() -> "请求已发出， 等待对方回复".equals(ShadowToast.getTextOfLatestToast())));
	}

	/** A memorial day that repeats counts down to its next day by the real length of the month and of the year. */
	@Test
	public void aRepeatedMemorialDayCountsTheDaysLeft() throws Exception {
		BackendServer.start(); // dropUsers reads its users
		assertEquals("每月: 2027-02-20 to 03-05", "13天", os.xiehou360.im.mei.utils.MemorildayTip.getData(2, "2027-02-20", "2027-01-05"));
		assertEquals("每年: 2027-03-01 to 2028-01-10", "315天", os.xiehou360.im.mei.utils.MemorildayTip.getData(3, "2027-03-01", "2027-01-10"));
		assertEquals("每年: 2027-02-01 to 2028-01-15", "348天", os.xiehou360.im.mei.utils.MemorildayTip.getData(3, "2027-02-01", "2020-01-15"));
	}

	/** Pulled down, MarriageTreeListActivity reloads its first page in place: each post is listed once. */
	@Test
	public void aRefreshedMarriageTreeListShowsEachPostOnce() throws Exception {
		String[] u = JobTestSupport.freshUser("种树人");
		JobTestSupport.loggedInAs(u[0], u[1]);
		BackendServer.state().table("worlds_tree_posts").put(new JSONObject().put("pouchId", 1).put("uid", u[0])
				.put("name", "种树人").put("body", "愿有岁月可回首").put("type", 2).put("time", "2026-01-02 10:00:00"));
		final Activity posts = Robolectric.buildActivity(MarriageTreeListActivity.class).setup().get();
		assertTrue(JobTestSupport.await(() -> JobTestSupport.shows(posts, "愿有岁月可回首")));
		final ListView list = (ListView) posts.findViewById(R.id.listview);
		list.setSelection(0); // the user pulls the list down
		shadowOf(Looper.getMainLooper()).idle();
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 10; y <= 10 + list.getHeight(); y += 30)
			list.dispatchTouchEvent(MotionEvent.obtain(0, y, MotionEvent.ACTION_MOVE, 100, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 100, 10 + list.getHeight(), 0));
		assertTrue(loaded());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
	}

	/**
	 * A divorce refused ends the request: the partner's 同意 on it is refused and 更多 offers the asker 离婚 again. One
	 * asked for and not answered leaves only 强制离婚 under 更多; it costs 200 diamonds: refused (钻石余额不足) while
	 * the asker has 100, the couple stays married; with 300 it ends the marriage.
	 */
	@Test
	public void aForcedDivorceTakesItsDiamonds() throws Exception {
		a = user("强离甲");
		b = user("强离乙");
		BackendServer.state().table("worlds_marriages").put(new JSONObject().put("hid", a[0]).put("wid", b[0]).put("level", 1)
				.put("time", "2026-01-01 10:00:00").put("marryTime", "2026-02-01 10:00:00"));
		// 纪念日: 结婚纪念日 counts to the wedding's day (marryTime), not the engagement's
		MarryMainActivity page = main(a, "我们的小爱情");
		page.findViewById(R.id.marry_memoryday_ll).performClick();
		final View day = Robolectric.buildActivity(MarryMemorialdayMainActivity.class, next(page)).setup().get().findViewById(R.id.marry_memoryday_tv);
		final String left = os.xiehou360.im.mei.utils.MemorildayTip.getData(3, new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()), "2026-02-01");
		assertTrue(JobTestSupport.await(() -> JobTestSupport.shows(day, left)));
		askDivorce(main(a, "我们的小爱情"));
		final AdapterView<?> rows = marryMessages(b);
		assertTrue(JobTestSupport.await(() -> row(rows, "请求离婚") >= 0));
		View asked = rows.getAdapter().getView(row(rows, "请求离婚"), null, rows);
		JobTestSupport.find(asked, "拒绝").performClick();
		assertTrue(JobTestSupport.await(() -> JobTestSupport.shows(rows.getAdapter().getView(row(rows, "请求离婚"), null, rows), "已拒绝")));
		JobTestSupport.find(asked, "同意").performClick();
		assertTrue(JobTestSupport.await(() -> "请求已失效".equals(ShadowToast.getTextOfLatestToast())));
		askDivorce(main(a, "我们的小爱情"));
		for (int jewel : new int[] { 100, 300 }) {
			BackendServer.state().find("accounts", "uid", a[0]).put("jewel", jewel);
			final MarryMainActivity married = main(a, "我们的小爱情");
			assertTrue(JobTestSupport.seen(married.findViewById(R.id.title_right_imagebutton)));
			married.findViewById(R.id.title_right_imagebutton).performClick();
			final View menu = ShadowDialog.getLatestDialog().getWindow().getDecorView();
			assertTrue(JobTestSupport.await(() -> JobTestSupport.find(menu, "强制离婚") != null) && JobTestSupport.find(menu, "离婚") == null);
			clickItem((AdapterView<?>) JobTestSupport.find(menu, "强制离婚").getParent(), "强制离婚");
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog2).performClick();
			assertTrue(JobTestSupport.await(() -> jewel == 100 ? JobTestSupport.shows(ShadowDialog.getLatestDialog().getWindow()
					.getDecorView(), "钻石余额不足") : "成功离婚".equals(ShadowToast.getTextOfLatestToast())));
		}
		main(a, "单身贵族");
		assertEquals(100, BackendServer.state().find("accounts", "uid", a[0]).getInt("jewel"));
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void aProposalAcceptedAndAWeddingMakeBothMarried() throws Exception {
		a = user("求婚甲");
		b = user("应婚乙");
		JobTestSupport.loggedInAs(a[0], a[1]);
		// A logs in (登录): its answer's marryLevel (-1, single) lets him propose
		BackendServer.state().user(a[0]).put("number", "13900058003").put("pwd", "pw58");
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((android.widget.EditText) login.findViewById(R.id.account_edittext)).setText("13900058003");
		((android.widget.EditText) login.findViewById(R.id.password_edittext)).setText("pw58");
		login.findViewById(R.id.title_right_tv).performClick();
		next(login);
		final ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
				new Intent().putExtra("uid", b[0]).putExtra("name", "应婚乙")).setup().get();
		final AdapterView<?> operations = (AdapterView<?>) chat.findViewById(R.id.operation_gridview);
		chat.findViewById(R.id.img_chat_more).performClick();
		assertTrue(JobTestSupport.await(() -> operations.getAdapter().getCount() > 0));
		Intent rings = null;
		for (int tap = 0; tap < 2 && rings == null; tap++) {
			// the first tap may only fetch the black list relation, as ChatActivity does while it is unknown
			clickItem(operations, "求婚");
			if (JobTestSupport.await(() -> shadowOf(chat).peekNextStartedActivity() != null))
				rings = shadowOf(chat).getNextStartedActivity();
		}
		final MarryChooseGiftActivity ring = Robolectric.buildActivity(MarryChooseGiftActivity.class, rings).setup().get();
		clickItem((AdapterView<?>) ring.findViewById(R.id.my_gridview), "钻石戒指");
		assertTrue(JobTestSupport.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "魅力+100，魅点+10，亲密+20"));
		// its 取消 and 求爱 stand under its words
		final View cancel = ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog1);
		int[] button = new int[2], texts = new int[2];
		assertTrue(JobTestSupport.await(() -> JobTestSupport.seen(cancel)) && JobTestSupport.shows(cancel, "取消"));
		cancel.getLocationInWindow(button);
		ShadowDialog.getLatestDialog().findViewById(R.id.add_tv).getLocationInWindow(texts);
		assertTrue(button[1] > texts[1]);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog2).performClick();
		assertTrue(JobTestSupport.await(() -> "求婚已发出，等待对方确认".equals(ShadowToast.getTextOfLatestToast())));

		// B logs in later and gets the proposal pushed with his offline messages
		final AdapterView<?> list = marryMessages(b);
		assertTrue(JobTestSupport.await(() -> row(list, "查看") >= 0));
		JobTestSupport.find(list.getAdapter().getView(row(list, "查看"), null, list), "查看").performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// its 拒绝 and 同意 stand under its words too
		assertTrue(JobTestSupport.await(() -> JobTestSupport.seen(pop.getContentView().findViewById(R.id.btn_dialog2))));
		pop.getContentView().findViewById(R.id.btn_dialog2).getLocationInWindow(button);
		pop.getContentView().findViewById(R.id.add_tv).getLocationInWindow(texts);
		assertTrue(button[1] > texts[1]);
		pop.getContentView().findViewById(R.id.btn_dialog2).performClick();
		assertTrue(JobTestSupport.await(() -> row(list, "已同意") >= 0));

		main(b, "初定终身");
		main(a, "初定终身");
		// C blesses their wedding site (their page opens it for an engaged couple)
		final String[] c = user("祝福丙");
		JobTestSupport.loggedInAs(c[0], c[1]);
		ActivityController<MarryMainActivity> engaged = Robolectric.buildActivity(MarryMainActivity.class,
				new Intent().putExtra("self", false).putExtra("uid", a[0])).setup();
		final Activity site = Robolectric.buildActivity(MarryWeddingSiteActivity.class, next(engaged.get())).setup().get();
		engaged.destroy(); // it finished itself: it no longer reloads (and opens the site) on the couple's changes
		((android.widget.EditText) site.findViewById(R.id.message_et)).setText("早生贵子");
		assertTrue(JobTestSupport.seen(site.findViewById(R.id.btn_send_msg)));
		site.findViewById(R.id.btn_send_msg).performClick();
		assertTrue(JobTestSupport.await(() -> "祝福成功".equals(ShadowToast.getTextOfLatestToast())));
		// B has her 筹备婚礼 open, its slots empty, while A chooses
		JobTestSupport.loggedInAs(b[0], b[1]);
		final MarryPrepareWeddingActivity hers = Robolectric.buildActivity(MarryPrepareWeddingActivity.class,
				new Intent().putExtra("uidOther", a[0]).putExtra("nameOther", "求婚甲")).setup().get();
		assertTrue(loaded());
		JobTestSupport.loggedInAs(a[0], a[1]);

		// 筹备婚礼: each slot's add button opens its chooser, whose choice fills the slot; then 举办婚礼 begins it
		final MarryPrepareWeddingActivity prepare = Robolectric.buildActivity(MarryPrepareWeddingActivity.class,
				new Intent().putExtra("uidOther", b[0]).putExtra("nameOther", "应婚乙")).setup().get();
		assertTrue(loaded());
		int[] slots = { R.id.add_dowry_view1, R.id.add_dowry_view2, R.id.add_dowry_view3, R.id.add_dowry_view4, R.id.add_dowry_view5 };
		String[] gifts = { "聘礼", "对戒", "嫁妆", "海边婚礼", "红色喜帖" };
		for (int i = 0; i < 5; i++) {
			View add = prepare.findViewById(slots[i]).findViewById(R.id.add_img);
			assertTrue(gifts[i], JobTestSupport.seen(add));
			tap(prepare, add);
			Intent chooser = next(prepare);
			Activity chosen = i < 3 ? choose(chooser, gifts[i]) : chooseWedding(chooser, gifts[i]);
			shadowOf(prepare).receiveResult(chooser, shadowOf(chosen).getResultCode(), shadowOf(chosen).getResultIntent());
			assertTrue(!prepare.findViewById(slots[i]).isShown());
		}
		assertTrue(JobTestSupport.shows(prepare, "海边婚礼") && JobTestSupport.shows(prepare, "红色喜帖"));
		// the three gifts stand in one row
		assertEquals(prepare.findViewById(R.id.dowry_gift1).getTop(), prepare.findViewById(R.id.dowry_gift3).getTop());
		// B's phone connects and takes A's choices with her offline messages, then A's 举办婚礼 as it comes
		JobTestSupport.loggedInAs(b[0], b[1]);
		final MessageDao herMessages = new MessageDao(XiehouApplication.getInstance().getSqliteInstance());
		final int known = herMessages.getMarryMessageList().size();
		ServiceController<NotificationService> herPush = Robolectric.buildService(NotificationService.class).create();
		assertTrue(JobTestSupport.await(() -> herMessages.getMarryMessageList().size() == known + 5));
		JobTestSupport.loggedInAs(a[0], a[1]);
		tap(prepare, prepare.findViewById(R.id.begin_marry_ll));
		JobTestSupport.loggedInAs(b[0], b[1]);
		// (the one app of both phones opens the notice on A's 筹备婚礼 too, whose name is B's)
		final android.app.Dialog[] asked = new android.app.Dialog[1];
		assertTrue(JobTestSupport.await(() -> (asked[0] = ShadowDialog.getShownDialogs().stream().filter(d -> JobTestSupport.shows(
				d.getWindow().getDecorView(), "求婚甲已经开始了婚礼接受祝福，赶快开始结婚吧！")).findFirst().orElse(null)) != null));
		herPush.destroy();
		// their wedding site lists C's blessing; A deletes it (long press → 删除)
		Intent siteIntent = next(prepare);
		while (!MarryWeddingSiteActivity.class.getName().equals(siteIntent.getComponent().getClassName()))
			siteIntent = next(prepare); // past any screen a chooser's late answer opened
		// her 开始结婚 opens it for her too; her marriage messages tell of the gifts and the wedding
		asked[0].findViewById(R.id.btn_dialog2).performClick();
		final Intent herSite = next(hers);
		assertEquals(MarryWeddingSiteActivity.class.getName(), herSite.getComponent().getClassName());
		final AdapterView<?> told = (AdapterView<?>) Robolectric.buildActivity(ChatMsgGreetOrMarryActivity.class).setup().get()
				.findViewById(R.id.message_list);
		assertTrue(JobTestSupport.await(() -> row(told, "购买了聘礼") >= 0 && row(told, "布置了婚礼") >= 0
				&& row(told, "已经开始了婚礼接受祝福") >= 0));
		JobTestSupport.loggedInAs(a[0], a[1]);
		final Activity wedding = Robolectric.buildActivity(MarryWeddingSiteActivity.class, siteIntent).setup().get();
		final AdapterView<?> blessRows = (AdapterView<?>) wedding.findViewById(R.id.my_listview);
		assertTrue(JobTestSupport.await(() -> JobTestSupport.shows(wedding, "早生贵子")) && JobTestSupport.seen(blessRows.getChildAt(0)));
		blessRows.getOnItemLongClickListener().onItemLongClick(blessRows, blessRows.getChildAt(0), 0, 0);
		final View actions = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertTrue(JobTestSupport.await(() -> JobTestSupport.find(actions, "删除") != null));
		clickItem((AdapterView<?>) JobTestSupport.find(actions, "删除").getParent(), "删除");
		assertTrue(JobTestSupport.await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && !JobTestSupport.shows(wedding, "早生贵子")));
		// 完成婚礼 (under the site) marries them
		assertTrue(JobTestSupport.seen(wedding.findViewById(R.id.finish_marry_ll)));
		wedding.findViewById(R.id.finish_marry_ll).performClick();
		assertTrue(JobTestSupport.await(() -> wedding.isFinishing()));
		// B is told (我们结婚了), and her app takes her as married
		final AdapterView<?> wed = marryMessages(b);
		assertTrue(JobTestSupport.await(() -> row(wed, "我们结婚了") >= 0));
		assertEquals(1, new UserconfigShareprefence(RuntimeEnvironment.getApplication()).getIntValue("marryLevel", -1));

		main(b, "我们的小爱情");
		// B got the glamour of the ring (100) and of the five wedding gifts (50 + 50 + 50 + 100 + 10)
		assertEquals(360, BackendServer.state().find("accounts", "uid", b[0]).getInt("glamour"));
		MarryMainActivity married = main(a, "我们的小爱情");
		// 爱情树 stands on the wallpaper's shown part (a third of it lies above, for the pull): a finger opens the tree
		tap(married, married.findViewById(R.id.tree_img));
		assertEquals(os.xiehou360.im.mei.activity.tree.LoadingTreeActivity.class.getName(), next(married).getComponent().getClassName());
		assertTrue(JobTestSupport.seen(married.findViewById(R.id.title_right_imagebutton))); // 离婚, 更换背景
		// 更换背景 → 相册 → the crop screen's send: reopened, both partners' pages show the picture
		married.findViewById(R.id.title_right_imagebutton).performClick();
		final View menu = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertTrue(JobTestSupport.await(() -> JobTestSupport.find(menu, "更换背景") != null));
		clickItem((AdapterView<?>) JobTestSupport.find(menu, "更换背景").getParent(), "更换背景");
		assertTrue(JobTestSupport.await(() -> JobTestSupport.find(menu, "相册") != null));
		clickItem((AdapterView<?>) JobTestSupport.find(menu, "相册").getParent(), "相册");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File picture = File.createTempFile("background", ".jpg");
		ImageIO.write(new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB), "jpg", picture);
		shadowOf(married).receiveResult(next(married), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		Intent cropping = next(married);
		final Activity crop = Robolectric.buildActivity(CropAndSendImg.class, cropping).setup().get();
		crop.findViewById(R.id.cropimg_btn_send).performClick();
		assertTrue(JobTestSupport.await(() -> crop.isFinishing()));
		shadowOf(married).receiveResult(cropping, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		for (String[] partner : new String[][] { b, a }) {
			final View page = main(partner, "我们的小爱情").findViewById(R.id.wallpaper_rl);
			assertTrue(JobTestSupport.await(() -> page.getBackground() instanceof BitmapDrawable
					&& ((BitmapDrawable) page.getBackground()).getBitmap().getPixel(1, 1) == Color.BLACK));
		}
		// 结婚证 lists the couple's certificate, of the wedding they chose
		assertTrue(JobTestSupport.seen(married.findViewById(R.id.marry_certificate_ll)));
		married.findViewById(R.id.marry_certificate_ll).performClick();
		final Activity certificates = Robolectric.buildActivity(MarryCertificateListActivity.class, next(married)).setup().get();
		assertTrue(JobTestSupport.await(() -> JobTestSupport.shows(certificates, "海边婚礼")));
		clickItem((AdapterView<?>) certificates.findViewById(R.id.my_gridview), "海边婚礼");
		final Activity certificate = Robolectric.buildActivity(MarryCertificateDetailActivity.class, next(certificates)).setup().get();
		assertTrue(JobTestSupport.seen(certificate.findViewById(R.id.certificate_operation_tv)) && JobTestSupport.shows(certificate, "领取"));
		certificate.findViewById(R.id.certificate_operation_tv).performClick();
		assertTrue(JobTestSupport.await(() -> certificate.isFinishing()));
		married.findViewById(R.id.marry_diary_ll).performClick();
		final Activity diary = Robolectric.buildActivity(MarryDiaryListActivity.class, next(married)).setup().get();
		assertTrue(JobTestSupport.await(() -> JobTestSupport.shows(diary, diary.getString(R.string.write_love_diary))));
		// writing one: 相册/拍照 show once the photo button opens its panel
		final Activity write = Robolectric.buildActivity(MarryDiaryWriteActivity.class).setup().get();
		assertTrue(!JobTestSupport.shows(write, "相册") && JobTestSupport.seen(write.findViewById(R.id.img_add_photo)));
		write.findViewById(R.id.img_add_photo).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
		assertTrue(JobTestSupport.shows(write, "相册") && JobTestSupport.shows(write, "拍照"));
		// 发布 it: B is told (写了一篇新日记), and her 查看 opens it
		((android.widget.EditText) write.findViewById(R.id.name_et)).setText("今天领了证");
		write.findViewById(R.id.title_right_tv).performClick();
		assertTrue(JobTestSupport.await(() -> write.isFinishing()));
		final AdapterView<?> news = marryMessages(b);
		assertTrue(JobTestSupport.await(() -> row(news, "写了一篇新日记") >= 0 && row(news, "领取了新的结婚证") >= 0));
		JobTestSupport.find(news.getAdapter().getView(row(news, "写了一篇新日记"), null, news), "查看").performClick();
		Intent herDiary = next((Activity) news.getContext());
		assertEquals(MarryDiaryDetailActivity.class.getName(), herDiary.getComponent().getClassName());
		// she comments on it (A is told at the end)
		final Activity read = Robolectric.buildActivity(MarryDiaryDetailActivity.class, herDiary).setup().get();
		assertTrue(loaded());
		((android.widget.EditText) read.findViewById(R.id.message_et)).setText("真好");
		// 发送 lies on the screen (the diary has no pictures: their slots are hidden with their frames)
		assertTrue(JobTestSupport.seen(read.findViewById(R.id.btn_send_msg)));
		tap(read, read.findViewById(R.id.btn_send_msg));
		assertTrue(JobTestSupport.await(() -> JobTestSupport.shows(read, "1条评论")));
		// opened again from 婚姻消息, it counts the comments it lists
		final Activity reread = Robolectric.buildActivity(MarryDiaryDetailActivity.class, herDiary).setup().get();
		assertTrue(JobTestSupport.await(() -> JobTestSupport.shows(reread, "真好") && JobTestSupport.shows(reread, "1条评论")));
		// its comments scroll with the diary: 发送 stays on the screen as they grow
		for (int n = 2; n <= 4; n++) {
			((android.widget.EditText) reread.findViewById(R.id.message_et)).setText("真好" + n);
			tap(reread, reread.findViewById(R.id.btn_send_msg));
			final String count = n + "条评论";
			assertTrue(count, JobTestSupport.await(() -> JobTestSupport.shows(reread, count)));
		}
		JobTestSupport.loggedInAs(a[0], a[1]);
		// 纪念日 opens on the couple's days: the wedding's and both birthdays
		married.findViewById(R.id.marry_memoryday_ll).performClick();
		final Activity days = Robolectric.buildActivity(MarryMemorialdayMainActivity.class, next(married)).setup().get();
		assertTrue(JobTestSupport.await(() -> JobTestSupport.shows(days, "求婚甲") && JobTestSupport.shows(days, "应婚乙")));
		assertTrue(!days.isFinishing());
		// 添加 → 第一次旅行 → 完成 keeps it: the days reopened list it after the fixed three
		assertTrue(JobTestSupport.seen(days.findViewById(R.id.title_right_tv)));
		days.findViewById(R.id.title_right_tv).performClick();
		final MarryMemorialdayEditActivity add = Robolectric.buildActivity(MarryMemorialdayEditActivity.class, next(days)).setup().get();
		((android.widget.EditText) add.findViewById(R.id.memoryday_content_edittext)).setText("第一次旅行");
		assertTrue(JobTestSupport.seen(add.findViewById(R.id.title_right_tv)));
		add.findViewById(R.id.title_right_tv).performClick();
		assertTrue(JobTestSupport.await(() -> add.isFinishing()));
		final Activity daysAgain = Robolectric.buildActivity(MarryMemorialdayMainActivity.class).setup().get();
		assertTrue(JobTestSupport.await(() -> JobTestSupport.shows(daysAgain, "第一次旅行")));
		// a tap on its words opens it in the editor
		View words = daysAgain.findViewById(R.id.memorialday_name_tv);
		int[] at = new int[2];
		words.getLocationInWindow(at);
		assertTrue(JobTestSupport.seen(words));
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			daysAgain.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + 5, at[1] + 5, 0));
		assertEquals(MarryMemorialdayEditActivity.class.getName(), next(daysAgain).getComponent().getClassName());
		// 称号 (爱情の鉴定): the day reached 执子之手, which 点亮 lights
		assertTrue(JobTestSupport.seen(married.findViewById(R.id.marry_identify_ll)));
		married.findViewById(R.id.marry_identify_ll).performClick();
		final Activity titles = Robolectric.buildActivity(MarryTitleListActivity.class, next(married)).setup().get();
		final AdapterView<?> grid = (AdapterView<?>) titles.findViewById(R.id.gridview);
		assertTrue(JobTestSupport.shows(titles, "爱情の鉴定") && JobTestSupport.await(() -> row(grid, "点亮") == 0));
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		assertTrue(JobTestSupport.await(() -> JobTestSupport.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "执子之手")));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog1).performClick();
		assertTrue(JobTestSupport.await(() -> "点亮成功".equals(ShadowToast.getTextOfLatestToast()) && row(grid, "点亮") < 0));

		// C blesses them on their page (as from the marriage ranks); B gets it pushed, and her 祝福 lists it
		JobTestSupport.loggedInAs(c[0], c[1]);
		final MarryMainActivity theirs = Robolectric.buildActivity(MarryMainActivity.class,
				new Intent().putExtra("self", false).putExtra("uid", a[0])).setup().get();
		assertTrue(JobTestSupport.await(() -> JobTestSupport.shows(theirs, "已收到0条祝福")));
		assertTrue("the page has its blessings (mobileMarry.listOther)", loaded()); // else that answer, come late, drops the one sent
		((android.widget.EditText) theirs.findViewById(R.id.message_et)).setText("百年好合");
		assertTrue(JobTestSupport.seen(theirs.findViewById(R.id.btn_send_msg)));
		theirs.findViewById(R.id.btn_send_msg).performClick();
		assertTrue(JobTestSupport.await(() -> JobTestSupport.shows(theirs, "已收到1条祝福") && JobTestSupport.shows(theirs, "百年好合")));
		JobTestSupport.loggedInAs(b[0], b[1]);
		ServiceController<NotificationService> push = Robolectric.buildService(NotificationService.class).create();
		final UserconfigShareprefence config = new UserconfigShareprefence(RuntimeEnvironment.getApplication());
		// with the wedding site's: two unread
		boolean stored = JobTestSupport.await(() -> config.getIntConfig("bless_count", 0) == 2);
		push.destroy();
		assertTrue("the blessing came with the offline messages", stored);
		final MarryMainActivity blessed = main(b, "1祝福");
		assertTrue(JobTestSupport.seen(blessed.findViewById(R.id.marry_blessing_ll)));
		blessed.findViewById(R.id.marry_blessing_ll).performClick();
		final Activity blessings = Robolectric.buildActivity(MarryBlessListActivity.class, next(blessed)).setup().get();
		assertTrue(JobTestSupport.await(() -> JobTestSupport.shows(blessings, "百年好合")));
		// her wedding site's 完成婚礼, tapped after his (it clears her unread blessings), finds them married: it closes
		final Activity herWedding = Robolectric.buildActivity(MarryWeddingSiteActivity.class, herSite).setup().get();
		herWedding.findViewById(R.id.finish_marry_ll).performClick();
		assertTrue(JobTestSupport.await(() -> herWedding.isFinishing()));

		// a marriage tree post: 提交 closes the progress and the post screen, and the list shows the post
		final Activity tree = Robolectric.buildActivity(MarriageTreeListActivity.class).setup().get();
		assertTrue(JobTestSupport.await(() -> JobTestSupport.shows(tree, "没有姻缘")));
		// refused (a stale session): the progress closes, the screen stays and says why
		JobTestSupport.loggedInAs(a[0], "stale");
		final MarriageTreeAddActivity refused = Robolectric.buildActivity(MarriageTreeAddActivity.class).setup().get();
		refused.nameEdit.setText("愿得一心人");
		ShadowToast.reset();
		refused.findViewById(R.id.title_right_tv).performClick();
		assertTrue(JobTestSupport.await(() -> "非法用户请求".equals(ShadowToast.getTextOfLatestToast())
				&& !ShadowDialog.getLatestDialog().isShowing()));
		assertTrue(!refused.isFinishing());
		JobTestSupport.loggedInAs(a[0], a[1]);
		final MarriageTreeAddActivity post = Robolectric.buildActivity(MarriageTreeAddActivity.class).setup().get();
		post.nameEdit.setText("愿得一心人");
		JobTestSupport.find(post.getWindow().getDecorView(), "女生").performClick();
		post.findViewById(R.id.title_right_tv).performClick();
		assertTrue(JobTestSupport.await(() -> post.isFinishing() && ShadowDialog.getLatestDialog() != null
				&& !ShadowDialog.getLatestDialog().isShowing()));
		final Activity posts = Robolectric.buildActivity(MarriageTreeListActivity.class).setup().get();
		assertTrue(JobTestSupport.await(() -> JobTestSupport.shows(posts, "愿得一心人") && !JobTestSupport.shows(posts, "没有姻缘")));

		// 更多 → 离婚 → 确定 asks B; B agrees in the marriage messages, and both are single again
		askDivorce(married);
		final AdapterView<?> rows = marryMessages(b);
		assertTrue(JobTestSupport.await(() -> row(rows, "请求离婚") >= 0));
		assertTrue(JobTestSupport.await(() -> row(rows, "添加了新的纪念日") >= 0 && row(rows, "点亮了一个爱情の鉴") >= 0));
		JobTestSupport.find(rows.getAdapter().getView(row(rows, "请求离婚"), null, rows), "同意").performClick();
		assertTrue(JobTestSupport.await(() -> JobTestSupport.shows(rows.getAdapter().getView(row(rows, "请求离婚"), null, rows), "已同意")));
		main(b, "单身贵族");
		main(a, "单身贵族");
		// A's own marriage messages (his first push connection here) told him that B accepted and commented on his diary
		final AdapterView<?> his = marryMessages(a); // (the screen reads its rows on a thread of its own)
		assertTrue(JobTestSupport.await(() -> row(his, "答应了你的求婚，去准备婚礼吧") >= 0 && row(his, "对日记发表了评论") >= 0));
	}

	@Test
	public void aGreetingArrivingWhileTheMarriageMessagesAreOpenLeavesThemShown() throws Exception {
		String[] u = JobTestSupport.freshUser("婚姻消息丙");
		JobTestSupport.loggedInAs(u[0], u[1]);
		org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // a list reload runs at once
		ChatMsgGreetOrMarryActivity marriage = Robolectric.buildActivity(ChatMsgGreetOrMarryActivity.class).setup().get();
		cn.elderen.client.NotificationIQ greeting = new cn.elderen.client.NotificationIQ();
		greeting.setMsgType("51");
		marriage.sendBroadcast(new Intent("cn.elderen.client.NOTIFICATION_MSG").putExtra("notificationEntity", greeting));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(!marriage.isFinishing() && JobTestSupport.shows(marriage, "婚姻消息"));
	}
}
