package os.xiehou360.im.mei.activity.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import os.xiehou360.im.mei.JobTestSupport;
import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.GiftReceiveActivity;
import os.xiehou360.im.mei.activity.GiftSendActivity;
import os.xiehou360.im.mei.activity.recharge.MyBillActivity;
import os.xiehou360.im.mei.activity.recharge.RechargeBuyPropActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoSelfActivity;
import os.xiehou360.im.mei.wxapi.WXPayEntryActivity;
import stubs.server.BackendServer;

/**
 * A car bought in the prop market (PropMarketActivity → PropDetailActivity) is listed in My Props under 可用道具,
 * and once expired its 续费 opens the car's packages; a points good exchanged from IntegralMarketActivity (detail,
 * delivery address) spends the points, so the same good then reads 积分不足, and 兑换钻石 turns points into diamonds,
 * a row of the bill; a prop bought with money for someone reaches them once paid.
 */
@RunWith(RobolectricTestRunner.class)
public class IntegralMarketTest {

	private static String loggedInWith(String key, int amount) throws Exception {
		String[] user = JobTestSupport.freshUser("mall");
		BackendServer.state().table("accounts").put(new JSONObject().put("uid", user[0]).put("jewel", 0).put("bean", 0)
				.put(key, amount));
		JobTestSupport.loggedInAs(user[0], user[1]);
		return user[0];
	}

	private static Intent next(final Activity from) throws Exception {
		assertTrue(JobTestSupport.await(() -> shadowOf(from).peekNextStartedActivity() != null));
		return shadowOf(from).getNextStartedActivity();
	}

	/** The row (as the list's adapter makes it) that shows the text, or null. */
	private static View row(AdapterView<?> list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (JobTestSupport.find(row, text) != null)
				return row;
		}
		return null;
	}

	private static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void aCarBoughtShowsInMyProps() throws Exception {
		String uid = loggedInWith("jewel", 50);
		final View none = Robolectric.buildActivity(MyPropActivity.class).setup().get().findViewById(R.id.myprop_ev);
		// none yet: the note stands under the title bar, not at the foot of the screen
		assertTrue(JobTestSupport.await(() -> JobTestSupport.seen(none)) && none.getTop() < none.getRootView().getHeight() / 3);
		final PropMarketActivity market = Robolectric.buildActivity(PropMarketActivity.class).setup().get();
		final AdapterView<?> cars = (AdapterView<?>) market.findViewById(R.id.listview);
		assertTrue(JobTestSupport.await(() -> row(cars, "红色跑车") != null));
		TextView name = JobTestSupport.find(row(cars, "红色跑车"), "红色跑车");
		((View) name.getParent()).findViewById(name.getId() == R.id.gift_name1 ? R.id.gift_ll1
				: name.getId() == R.id.gift_name2 ? R.id.gift_ll2 : R.id.gift_ll3).performClick();

		final Intent opened = next(market);
		final Activity detail = Robolectric.buildActivity(PropDetailActivity.class, opened).setup().get();
		final AdapterView<?> packages = (AdapterView<?>) detail.findViewById(R.id.prop_detail_lv);
		assertTrue(JobTestSupport.await(() -> JobTestSupport.shows(packages, "7天服务期")));
		// the 购买 that the package's row on the screen shows
		for (int i = 0; i < packages.getChildCount(); i++)
			if (JobTestSupport.find(packages.getChildAt(i), "7天服务期") != null) {
				TextView buy = JobTestSupport.find(packages.getChildAt(i), "购买");
				assertTrue(buy.isShown());
				buy.performClick();
			}
		latestDialog().findViewById(R.id.btn_dialog2).performClick();
		assertTrue(JobTestSupport.await(() -> "购买成功".equals(ShadowToast.getTextOfLatestToast())));
		// 返回: the market's head shows the diamonds left (50 - 30)
		detail.findViewById(R.id.title_left_tv).performClick();
		shadowOf(market).receiveResult(opened, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		assertTrue(JobTestSupport.await(() -> JobTestSupport.shows(market.findViewById(R.id.prop_diamond_tv), "20")));
		// in use, the car stands on the buyer's profile
		final View car = Robolectric.buildActivity(UserInfoSelfActivity.class).setup().get().findViewById(R.id.car_animation);
		assertTrue(JobTestSupport.await(() -> JobTestSupport.seen(car)));
		final View carImg = car.findViewById(R.id.car_img); // a tap on it drives it across (its row car_rl moves)
		tap(carImg);
		assertTrue(JobTestSupport.await(() -> {
			for (View v = carImg; v != car; v = (View) v.getParent())
				if (v.getAnimation() != null)
					return true;
			return false;
		}));

		market.findViewById(R.id.title_right_tv).performClick();
		final Activity mine = Robolectric.buildActivity(MyPropActivity.class, next(market)).setup().get();
		assertTrue(JobTestSupport.await(() -> JobTestSupport.shows(mine, "红色跑车")));
		assertTrue(JobTestSupport.shows(mine, "7天后过期"));
		int[] head = new int[2], row = new int[2]; // 可用道具 heads the car's list
		JobTestSupport.find(mine.getWindow().getDecorView(), "可用道具").getLocationOnScreen(head);
		JobTestSupport.find(mine.getWindow().getDecorView(), "红色跑车").getLocationOnScreen(row);
		assertTrue(JobTestSupport.shows(mine, "可用道具") && head[1] < row[1]);
		View carRow = JobTestSupport.find(mine.getWindow().getDecorView(), "红色跑车");
		while (!carRow.isClickable()) // the car's row offers what can be done with it
			carRow = (View) carRow.getParent();
		tap(carRow);
		assertTrue(JobTestSupport.await(() -> JobTestSupport.shows(latestDialog().getWindow().getDecorView(), "停用")));
		// expired, its 续费 opens the car's packages
		BackendServer.state().find("money_props", "key", uid + "/car/901").put("expire", 0);
		final Activity expired = Robolectric.buildActivity(MyPropActivity.class).setup().get();
		assertTrue(JobTestSupport.await(() -> JobTestSupport.shows(expired, "续费")));
		tap(JobTestSupport.find(expired.getWindow().getDecorView(), "续费"));
		final Activity renew = Robolectric.buildActivity(PropDetailActivity.class, next(expired)).setup().get();
		assertTrue(JobTestSupport.await(() -> JobTestSupport.shows(renew.findViewById(R.id.prop_detail_lv), "7天服务期")));
	}

	/** Taps a control the user can see and reach. */
	private static void tap(final View v) throws Exception {
		assertTrue(JobTestSupport.await(() -> v.isShown() && v.getWidth() > 0 && v.getHeight() > 0));
		v.performClick();
	}

	/**
	 * A prop bought with money for someone: GiftSendActivity's props tab offers 告白气球 (￥6), its 赠送 opens
	 * RechargeBuyPropActivity; UnionPay left unpaid gives nothing, WeChat paid under its stand-in's switch closes
	 * the screen and the receiver's gifts list the prop.
	 */
	@Test
	public void aPropPaidForSomeoneReachesThem() throws Exception {
		String to = JobTestSupport.freshUser("气球收礼人")[0];
		loggedInWith("jewel", 0);
		final Activity send = Robolectric.buildActivity(GiftSendActivity.class,
				new Intent().putExtra("uid", to).putExtra("name", "气球收礼人")).setup().get();
		tap(send.findViewById(R.id.contacts_rb_3));
		assertTrue(JobTestSupport.await(() -> JobTestSupport.find(send.getWindow().getDecorView(), "告白气球") != null));
		View cell = JobTestSupport.find(send.getWindow().getDecorView(), "告白气球");
		while (cell.getId() != R.id.gift_ll1 && cell.getId() != R.id.gift_ll2 && cell.getId() != R.id.gift_ll3)
			cell = (View) cell.getParent();
		tap(cell);
		assertTrue(JobTestSupport.shows(latestDialog().getWindow().getDecorView(), "花费6元购买赠送"));
		tap(latestDialog().findViewById(R.id.btn_dialog2));

		final Activity buy = Robolectric.buildActivity(RechargeBuyPropActivity.class, next(send)).setup().get();
		tap(buy.findViewById(R.id.recharge_mode_unionpay));
		assertTrue(JobTestSupport.await(() -> "用户取消了支付".equals(ShadowToast.getTextOfLatestToast())));
		WXAPIFactory.setPaidForTest(true);
		try {
			tap(buy.findViewById(R.id.recharge_mode_wechat));
			final Intent[] paid = new Intent[1];
			assertTrue(JobTestSupport.await(() -> {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // the screen's short delay before WeChat
				return (paid[0] = shadowOf(buy).getNextStartedActivity()) != null;
			}));
			Robolectric.buildActivity(WXPayEntryActivity.class, paid[0]).setup();
		} finally {
			WXAPIFactory.setPaidForTest(false);
		}
		assertTrue(JobTestSupport.await(() -> buy.isFinishing()));
		final Activity received = Robolectric.buildActivity(GiftReceiveActivity.class, new Intent().putExtra("uid", to))
				.setup().get();
		assertTrue(JobTestSupport.await(() -> JobTestSupport.shows(received, "告白气球")));
	}

	/** Taps the good's row in the points mall: the screen it opens. */
	private static Intent goodTapped(final String good) throws Exception {
		final IntegralMarketActivity mall = Robolectric.buildActivity(IntegralMarketActivity.class).setup().get();
		final AdapterView<?> goods = (AdapterView<?>) mall.findViewById(R.id.listview);
		assertTrue(JobTestSupport.await(() -> row(goods, good) != null));
		for (int i = 0; i < goods.getAdapter().getCount(); i++)
			if (JobTestSupport.find(goods.getAdapter().getView(i, null, goods), good) != null)
				goods.performItemClick(row(goods, good), i, goods.getAdapter().getItemId(i));
		return next(mall);
	}

	/** Opens 定制抱枕 (500 points) from the points mall and taps 兑换 on its detail screen. */
	private static Activity exchangeTapped() throws Exception {
		final Activity detail = Robolectric.buildActivity(IntegralPropDetailActivity.class, goodTapped("定制抱枕  500积分"))
				.setup().get();
		assertTrue(JobTestSupport.await(() -> JobTestSupport.shows(detail, "500积分")));
		assertTrue(JobTestSupport.await(() -> JobTestSupport.seen(detail.findViewById(R.id.viewimg_iv))));
		detail.findViewById(R.id.integraldetail_btn).performClick();
		return detail;
	}

	@Test
	public void pointsAreSpentOnAGood() throws Exception {
		String uid = loggedInWith("score", 600);
		final Activity address = Robolectric.buildActivity(UserAddressActivity.class, next(exchangeTapped())).setup().get();
		assertTrue(JobTestSupport.await(() -> address.findViewById(R.id.address_sv).getVisibility() == View.VISIBLE));
		((TextView) address.findViewById(R.id.address_recipient)).setText("收货人");
		((TextView) address.findViewById(R.id.address_phonenum)).setText("13800000000");
		((TextView) address.findViewById(R.id.address_detail)).setText("文一路1号");
		((TextView) address.findViewById(R.id.address_deliverynum)).setText("310000");
		tap(address.findViewById(R.id.icon_down1));
		assertTrue(JobTestSupport.await(() -> latestDialog().isShowing()));
		TextView beijing = JobTestSupport.find(latestDialog().getWindow().getDecorView(), "北京");
		android.widget.ListView provinces = (android.widget.ListView) beijing.getParent();
		provinces.performItemClick(beijing, provinces.indexOfChild(beijing), 0);
		assertTrue(JobTestSupport.seen(address.findViewById(R.id.address_provience)));
		assertTrue(JobTestSupport.shows(address, "东城区"));
		address.findViewById(R.id.title_right_tv).performClick();
		latestDialog().findViewById(R.id.btn_dialog2).performClick();
		assertTrue(JobTestSupport.await(() -> address.isFinishing()));
		assertEquals("兑换成功，可在我的订单查看订单状态", ShadowToast.getTextOfLatestToast());
		final Activity orders = Robolectric.buildActivity(OrderFormActivity.class).setup().get();
		assertTrue(JobTestSupport.await(() -> JobTestSupport.shows(orders, "定制抱枕")));
		// 我的订单's 地址 shows the address given, and 保存 keeps a change of it
		orders.findViewById(R.id.title_right_tv).performClick();
		final Activity edit = Robolectric.buildActivity(UserAddressActivity.class, next(orders)).setup().get();
		assertTrue(JobTestSupport.await(() -> JobTestSupport.shows(edit, "文一路1号")));
		((TextView) edit.findViewById(R.id.address_recipient)).setText("新收货人");
		edit.findViewById(R.id.title_right_tv).performClick();
		assertTrue(JobTestSupport.await(() -> edit.isFinishing()));
		assertEquals("新收货人", BackendServer.state().find("money_goods_addresses", "uid", uid).getString("consignee"));

		exchangeTapped();
		assertTrue(JobTestSupport.shows(latestDialog().getWindow().getDecorView(), "积分不足，无法兑换"));

		// 兑换钻石 (a 魔豆 good): its 100积分 takes the points left for 10 diamonds at once
		final Activity modou = Robolectric.buildActivity(PropModouDetailActivity.class, goodTapped("兑换钻石  10积分"))
				.setup().get();
		// the phone's screen shows the good's name, its description and each amount's button
		for (View v : new View[] { modou.findViewById(R.id.modou_name), modou.findViewById(R.id.modou_des),
				JobTestSupport.find(modou.getWindow().getDecorView(), "50000积分") })
			assertTrue(JobTestSupport.seen(v) && v.getGlobalVisibleRect(new android.graphics.Rect()));
		tap(JobTestSupport.find(modou.getWindow().getDecorView(), "100积分"));
		assertTrue(JobTestSupport.shows(latestDialog().getWindow().getDecorView(), "确定花费100积分兑换10钻石吗？"));
		latestDialog().findViewById(R.id.btn_dialog2).performClick();
		assertTrue(JobTestSupport.await(() -> "兑换成功，获得10钻石".equals(ShadowToast.getTextOfLatestToast())));
		JSONObject account = BackendServer.state().find("accounts", "uid", uid);
		assertEquals(0, account.getInt("score"));
		assertEquals(10, account.getInt("jewel"));
		final Activity bill = Robolectric.buildActivity(MyBillActivity.class).setup().get();
		assertTrue(JobTestSupport.await(() -> JobTestSupport.shows(bill, "钻石兑换") && JobTestSupport.shows(bill, "获得10钻石")));
		// its order is 已完成 and offers 晒单, the good sent by post stays 待发货
		final Activity done = Robolectric.buildActivity(OrderFormActivity.class).setup().get();
		assertTrue(JobTestSupport.await(() -> JobTestSupport.shows(orderRow(done, "兑换钻石"), "已完成")));
		assertTrue(JobTestSupport.shows(orderRow(done, "定制抱枕"), "待发货"));
		tap(orderRow(done, "兑换钻石").findViewById(R.id.item_orderform_show));
		final Activity review = Robolectric.buildActivity(PropEvaluationActivity.class, next(done)).setup().get();
		((TextView) review.findViewById(R.id.integralevaluation_et)).setText("钻石秒到");
		review.findViewById(R.id.title_right_tv).performClick();
		assertTrue(JobTestSupport.await(() -> review.isFinishing()));
		assertEquals("晒单成功", ShadowToast.getTextOfLatestToast());
		final Activity reviewed = Robolectric.buildActivity(OrderFormActivity.class).setup().get();
		assertTrue(JobTestSupport.await(() -> JobTestSupport.shows(orderRow(reviewed, "兑换钻石"), "已晒单")));
		assertFalse(orderRow(reviewed, "兑换钻石").findViewById(R.id.item_orderform_show).isEnabled());
	}

	/** The row of the order list that shows the good's name (an empty view while there is none). */
	private static View orderRow(Activity orders, String good) {
		View v = JobTestSupport.find(orders.getWindow().getDecorView(), good);
		while (v != null && !(v.getParent() instanceof android.widget.ListView))
			v = (View) v.getParent();
		return v == null ? new View(orders) : v;
	}
}
