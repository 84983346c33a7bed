package os.xiehou360.im.mei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cn.nortenex.andengine.entity.GiftPropOperation;
import com.cn.nortenex.andengine.factory.HttpMsg_Gift_Trade;
import com.cn.nortenex.andengine.model.GiftInfo;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import os.xiehou360.im.mei.JobTestSupport.Reply;
import stubs.server.BackendServer;
import stubs.server.BackendState;

/**
 * Gifts through GiftPropOperation against the stand-in: gift.sendGift (1604) moves the sender's jewel to the
 * receiver, whose gift.getRecvGiftList (1606) then shows it; a jewel too small is refused with 601.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GiftTest {

	static class Result extends Reply implements HttpMsg_Gift_Trade {
		volatile int diamond = -1;
		volatile int costJewel;

		@Override
		public void despatch(int diamond, int bean, int arg1, int arg2) {
			this.diamond = diamond;
		}

		@Override
		public void handlerTradeError(Object obj, int code, int type, int costJewel, int costBean) {
			this.code = code;
			this.costJewel = costJewel;
			done = true;
		}
	}

	@Before
	public void startServer() throws Exception {
		BackendServer.start();
	}

	/** A fresh account with that much jewel; returns its uid. */
	private static String account(String name, int jewel) throws Exception {
		BackendState s = BackendServer.state();
		String uid = s.addUser(new JSONObject().put("static", new JSONObject().put("name", name))).optString("uid");
		s.table("accounts").put(new JSONObject().put("uid", uid).put("jewel", jewel).put("bean", 0).put("glamour", 0));
		return uid;
	}

	private static Result send(String from, String key, String to, int giftCode) throws Exception {
		Result r = new Result();
		new GiftPropOperation(RuntimeEnvironment.getApplication(), r, 1604).sendGift(from, to, giftCode, key, false, 0,
				-1, new GiftInfo(), null, false);
		r.answer();
		return r;
	}

	@Test
	public void aGiftSentMovesTheJewelAndShowsInTheReceiversList() throws Exception {
		String from = account("送礼甲", 150);
		String to = account("收礼乙", 0);
		String key = BackendServer.state().newLoginKey(from);

		Result sent = send(from, key, to, 302);
		assertNull(sent.error);
		assertEquals("赠送成功", sent.object);
		assertEquals(50, sent.diamond);
		assertEquals(50, BackendServer.state().find("accounts", "uid", from).optInt("jewel"));
		assertEquals(100, BackendServer.state().find("accounts", "uid", to).optInt("glamour"));

		Result list = new Result();
		new GiftPropOperation(RuntimeEnvironment.getApplication(), list, 1606).getGiftReceive(to);
		list.answer();
		@SuppressWarnings("unchecked")
		List<GiftInfo> gifts = (List<GiftInfo>) list.object;
		assertEquals(1, gifts.size());
		assertEquals(302, gifts.get(0).getGiftCode());
		assertEquals("钻戒", gifts.get(0).getGiftName());
	}

	@Test
	public void tooLittleJewelOrNoSessionIsRefused() throws Exception {
		String from = account("穷甲", 15);
		String to = account("收礼丙", 0);
		String key = BackendServer.state().newLoginKey(from);

		Result poor = send(from, key, to, 302);
		assertEquals(601, poor.code);
		assertEquals(100, poor.costJewel);
		assertEquals(15, BackendServer.state().find("accounts", "uid", from).optInt("jewel"));

		Result noSession = send(from, "not-a-key", to, 301);
		assertTrue(noSession.code != 0 && noSession.code != 601);
		assertEquals(15, BackendServer.state().find("accounts", "uid", from).optInt("jewel"));
		assertEquals(0, BackendServer.state().find("accounts", "uid", to).optInt("glamour"));
	}
}
