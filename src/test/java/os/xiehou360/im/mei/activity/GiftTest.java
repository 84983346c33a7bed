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
 * Job 16 (gifts): on GiftSendActivity the sender sees the diamonds, sends 钻戒 (100 diamonds) from its cell
 * and sees the balance drop; the receiver's GiftReceiveActivity lists it. A second 钻戒 with 50 diamonds
 * left opens the top-up dialog for diamonds.
 */
@RunWith(RobolectricTestRunner.class)
public class GiftTest {

	private static String account(String name, int jewel) throws Exception {
		String uid = JobTestSupport.freshUser(name)[0];
		BackendServer.state().table("accounts").put(new JSONObject().put("uid", uid).put("jewel", jewel).put("bean", 0));
		return uid;
	}

	/** Taps the cell (gift_ll1..3) that holds the gift's name on the send screen and returns the send dialog it opens. */
	private static Dialog tapGift(Activity screen, String gift) throws Exception {
		View cell = JobTestSupport.find(screen.getWindow().getDecorView(), gift);
		while (cell.getId() != R.id.gift_ll1 && cell.getId() != R.id.gift_ll2 && cell.getId() != R.id.gift_ll3) {
			cell = (View) cell.getParent();
		}
		cell.performClick();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void aGiftSentLowersTheBalanceAndShowsInTheReceiversList() throws Exception {
		String to = account("收礼人", 0);
		String[] from = JobTestSupport.freshUser("送礼人");
		BackendServer.state().table("accounts").put(new JSONObject().put("uid", from[0]).put("jewel", 150).put("bean", 0));
		JobTestSupport.loggedInAs(from[0], from[1]);

		final Activity send = Robolectric.buildActivity(GiftSendActivity.class,
				new Intent().putExtra("uid", to).putExtra("name", "收礼人")).setup().get();
		final TextView diamonds = (TextView) send.findViewById(R.id.diamond_tv);
		assertTrue(JobTestSupport.await(() -> "150".equals(diamonds.getText().toString())
				&& JobTestSupport.find(send.getWindow().getDecorView(), "钻戒") != null));

		Dialog dialog = tapGift(send, "钻戒");
		assertTrue(JobTestSupport.shows(dialog.getWindow().getDecorView(), "魅力+100"));
		dialog.findViewById(R.id.btn_dialog2).performClick();
		assertTrue(JobTestSupport.await(() -> "50".equals(diamonds.getText().toString())));
		assertEquals("赠送成功", ShadowToast.getTextOfLatestToast());

		final Activity received = Robolectric.buildActivity(GiftReceiveActivity.class, new Intent().putExtra("uid", to))
				.setup().get();
		assertTrue(JobTestSupport.await(() -> JobTestSupport.shows(received, "钻戒")));

		tapGift(send, "钻戒").findViewById(R.id.btn_dialog2).performClick();
		assertTrue(JobTestSupport.await(() -> {
			Dialog shown = ShadowDialog.getLatestDialog();
			return shown.isShowing() && shown.findViewById(R.id.dialog_text) != null
					&& "钻石余额不足".equals(((TextView) shown.findViewById(R.id.dialog_text)).getText().toString());
		}));
		assertEquals("50", diamonds.getText().toString());
	}
}
