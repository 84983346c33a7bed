package os.xiehou360.im.mei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static os.xiehou360.im.mei.JobTestSupport.await;
import static os.xiehou360.im.mei.JobTestSupport.shows;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import os.xiehou360.im.mei.JobTestSupport;
import os.xiehou360.im.mei.R;

/**
 * Nearby broadcasts (NearSquaresActivity): the screen locates the phone, shows its city and the broadcasts
 * sent near it (broadcast.nearby), and a broadcast typed and sent there (broadcast.new) leaves its sending state
 * and is in the list the next time the screen opens. Without a fix it asks to turn location on and refuses to send.
 */
@RunWith(RobolectricTestRunner.class)
public class NearSquaresTest {

	@After
	public void noPosition() {
		System.clearProperty("baidu.location");
		System.clearProperty("baidu.location.city");
	}

	private NearSquaresActivity open(boolean located) throws Exception {
		JobTestSupport.loggedInAs("10001", "k10001seed");
		if (located) {
			System.setProperty("baidu.location", "23.13,113.27");
			System.setProperty("baidu.location.city", "广州");
		}
		return Robolectric.buildActivity(NearSquaresActivity.class).setup().get();
	}

	/** The list's row that shows the text, or null. */
	private static View row(NearSquaresActivity screen, String text) {
		ListView list = (ListView) screen.findViewById(R.id.chatting_lv);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (row != null && shows(row, text))
				return row;
		}
		return null;
	}

	@Test
	public void nearbyBroadcastsShowAndANewOneIsSentThere() throws Exception {
		final NearSquaresActivity screen = open(true);
		assertTrue("nearby list not loaded", await(() -> row(screen, "天河这边的咖啡店推荐一下") != null));
		assertTrue(shows(screen.findViewById(R.id.city_tv), "广州"));

		((EditText) screen.findViewById(R.id.message_et)).setText("有人在附近打球吗");
		screen.findViewById(R.id.btn_send_msg).performClick();
		assertNotNull(row(screen, "有人在附近打球吗"));
		assertTrue("still sending", await(() -> row(screen, "有人在附近打球吗").findViewById(R.id.broadcast_progress)
				.getVisibility() == View.GONE));
		assertEquals(View.GONE, row(screen, "有人在附近打球吗").findViewById(R.id.broadcast_state_img).getVisibility());

		// the sent broadcast is there for the next one who opens the nearby list
		final NearSquaresActivity again = open(true);
		assertTrue(await(() -> row(again, "有人在附近打球吗") != null));
	}

	@Test
	public void withoutAFixItAsksForLocationAndSendsNothing() throws Exception {
		final NearSquaresActivity screen = open(false);
		assertTrue("no location dialog", await(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && shows(d.getWindow().getDecorView(), "定位服务未开启");
		}));
		((EditText) screen.findViewById(R.id.message_et)).setText("没有定位");
		screen.findViewById(R.id.btn_send_msg).performClick();
		assertEquals("请重新获取数据后再试", ShadowToast.getTextOfLatestToast());
		assertEquals(null, row(screen, "没有定位"));
	}
}
