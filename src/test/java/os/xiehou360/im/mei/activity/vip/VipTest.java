package os.xiehou360.im.mei.activity.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import os.xiehou360.im.mei.JobTestSupport;
import os.xiehou360.im.mei.R;
import stubs.server.BackendServer;

/**
 * VipMainActivity → VipBuyActivity buys a package with diamonds; the price leaves the balance
 * and, back on VipMainActivity, the user's card shows the tier with its end date; the bill shows it as 道具. Too few diamonds:
 * the top-up dialog, balance and VIP state unchanged. An owned tier not in use is put in use. The shop's
 * tier tabs (白银/黄金/钻石会员) each list their own packages.
 */
@RunWith(RobolectricTestRunner.class)
public class VipTest {

	private String uid;

	private void userWithDiamonds(int jewel) throws Exception {
		String[] user = JobTestSupport.freshUser("vip");
		uid = user[0];
		BackendServer.state().table("accounts").put(new JSONObject().put("uid", uid).put("jewel", jewel).put("bean", 0));
		JobTestSupport.loggedInAs(uid, user[1]);
	}

	private int diamonds() throws Exception {
		return BackendServer.state().find("accounts", "uid", uid).getInt("jewel");
	}

	/** The first visible TextView (or Button) under v showing exactly the text, or null. */
	public static TextView find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE)
			return null;
		if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText())))
			return (TextView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	public static TextView await(final Activity a, final String text) throws Exception {
		assertTrue("shows " + text, JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return find(a.getWindow().getDecorView(), text) != null;
			}
		}));
		return find(a.getWindow().getDecorView(), text);
	}

	/** Opens the shop from the VIP centre's button and confirms the first silver package (30 diamonds). */
	private VipBuyActivity buyFirstSilver(VipMainActivity main) throws Exception {
		main.findViewById(R.id.btn_vip).performClick();
		Intent shop = shadowOf(main).getNextStartedActivityForResult().intent;
		VipBuyActivity buy = Robolectric.buildActivity(VipBuyActivity.class, shop).setup().get();
		await(buy, "购买").performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog2).performClick();
		return buy;
	}

	@Test
	public void buyingAPackageMakesTheUserAMember() throws Exception {
		userWithDiamonds(100);
		VipMainActivity main = Robolectric.buildActivity(VipMainActivity.class).setup().get();
		await(main, "开通会员");
		final VipBuyActivity buy = buyFirstSilver(main);
		assertTrue(JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return buy.isFinishing();
			}
		}));
		assertEquals(1320, shadowOf(buy).getResultCode());
		assertEquals(70, diamonds());
		final Activity bill = Robolectric.buildActivity(os.xiehou360.im.mei.activity.recharge.MyBillActivity.class).setup().get();
		assertTrue(JobTestSupport.await(() -> JobTestSupport.shows(bill, "道具") && JobTestSupport.shows(bill, "花费30钻石")));

		shadowOf(main).receiveResult(buy.getIntent(), 1320, null);
		await(main, "续期或开通其他会员");
		assertTrue(JobTestSupport.shows(main, "到期时间："));
		assertEquals(14037, new os.xiehou360.im.mei.db.UserconfigShareprefence(main).getUserinfo().getVipLevel());

		// the member's scene (白银会员 opens it) in the prop market names its tier on its detail
		final Activity market = tapMembersScene();
		await(Robolectric.buildActivity(os.xiehou360.im.mei.activity.mall.PropDetailActivity.class,
				shadowOf(market).getNextStartedActivity()).setup().get(), "开通VIP");

		// the member is offered 钻戒 (100, discount 90) at the VIP price, and another user sees the VIP mark on his profile
		Activity send = Robolectric.buildActivity(os.xiehou360.im.mei.activity.GiftSendActivity.class,
				new Intent().putExtra("uid", "10002").putExtra("name", "周文")).setup().get();
		View ring = await(send, "钻戒");
		while (ring.getId() != R.id.gift_ll1 && ring.getId() != R.id.gift_ll2 && ring.getId() != R.id.gift_ll3)
			ring = (View) ring.getParent();
		ring.performClick();
		assertEquals("90钻石", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.price_tv)).getText().toString());
		String[] other = JobTestSupport.freshUser("看会员");
		JobTestSupport.loggedInAs(other[0], other[1]);
		com.cn.nortenex.andengine.model.UserInfo member = new com.cn.nortenex.andengine.model.UserInfo();
		member.setUid(uid);
		final Activity profile = Robolectric.buildActivity(os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity.class,
				new Intent().putExtra("userInfo", member)).setup().get();
		assertTrue(JobTestSupport.await(() -> JobTestSupport.seen(profile.findViewById(R.id.vip_img))));
	}

	@Test
	public void tooFewDiamondsAreRefusedAndAnOwnedTierIsPutInUse() throws Exception {
		userWithDiamonds(20);
		VipMainActivity main = Robolectric.buildActivity(VipMainActivity.class).setup().get();
		await(main, "开通会员");
		final Dialog confirm = ShadowDialog.getLatestDialog();
		buyFirstSilver(main);
		assertTrue(JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != confirm && d.isShowing() && d.findViewById(R.id.dialog_text) != null
						&& "钻石余额不足".equals(((TextView) d.findViewById(R.id.dialog_text)).getText().toString());
			}
		}));
		assertEquals(20, diamonds());
		assertNull(BackendServer.state().find("money_vips", "uid", uid));

		// a gold tier bought earlier but not in use: 启用 on its row puts it in use
		BackendServer.state().table("money_vips").put(new JSONObject().put("uid", uid).put("sceneCode", 14041)
				.put("expire", System.currentTimeMillis() + 86400000L).put("status", 2));
		main = Robolectric.buildActivity(VipMainActivity.class).setup().get();
		await(main, "启用").performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog2).performClick();
		final VipMainActivity shown = main;
		assertTrue(JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return find(shown.getWindow().getDecorView(), "续期") != null;
			}
		}));
		assertEquals(1, BackendServer.state().find("money_vips", "uid", uid).getInt("status"));
	}

	@Test
	public void theShopsTierTabsListTheirPackages() throws Exception {
		userWithDiamonds(0);
		VipBuyActivity buy = Robolectric.buildActivity(VipBuyActivity.class).setup().get();
		await(buy, "白银会员");
		assertTrue(JobTestSupport.await(() -> JobTestSupport.shows(buy, "节省10钻石")));
		buy.findViewById(R.id.contacts_rb_3).performClick();
		assertTrue(JobTestSupport.await(() -> JobTestSupport.shows(buy, "节省40钻石")));
		assertTrue(!JobTestSupport.shows(buy, "节省10钻石"));
	}

	/** A member's scene in the prop market, tapped by a user who is none, offers 开通会员; 取消 only closes the offer. */
	@Test
	public void cancellingTheMembersSceneOfferOpensNothing() throws Exception {
		userWithDiamonds(0);
		final Activity market = tapMembersScene();
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals("开通会员", ((TextView) offer.findViewById(R.id.btn_dialog2)).getText().toString());
		offer.findViewById(R.id.btn_dialog1).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(!offer.isShowing());
		assertNull(shadowOf(market).getNextStartedActivity());
	}

	/** Opens the prop market's scenes and taps the member's scene 星空聊天背景. */
	private static Activity tapMembersScene() throws Exception {
		Activity market = Robolectric.buildActivity(os.xiehou360.im.mei.activity.mall.PropMarketActivity.class).setup().get();
		market.findViewById(R.id.contacts_rb_2).performClick();
		View scene = await(market, "星空聊天背景");
		while (!scene.isClickable())
			scene = (View) scene.getParent();
		scene.performClick();
		return market;
	}
}
