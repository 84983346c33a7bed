package os.xiehou360.im.mei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.cn.nortenex.andengine.model.BroadcastEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import os.xiehou360.im.mei.JobTestSupport;
import os.xiehou360.im.mei.R;

/**
 * Job 16, nearby broadcasts (NearSquaresActivity): the screen locates the phone, lists the broadcasts sent near it
 * with their distance (not the far ones) and sends a new one there.
 */
@RunWith(RobolectricTestRunner.class)
public class NearSquaresTest {

	@After
	public void noPosition() {
		System.clearProperty("baidu.location");
		System.clearProperty("baidu.location.city");
	}

	private NearSquaresActivity open(String uid, String loginKey, boolean located) throws Exception {
		JobTestSupport.loggedInAs(uid, loginKey);
		if (located) {
			System.setProperty("baidu.location", "23.13,113.27");
			System.setProperty("baidu.location.city", "广州");
		}
		return Robolectric.buildActivity(NearSquaresActivity.class).setup().get();
	}

	private static boolean lists(NearSquaresActivity screen, String content) {
		for (Object o : screen.messages)
			if (content.equals(((BroadcastEntity) o).getContent()))
				return true;
		return false;
	}

	private static BroadcastEntity send(final NearSquaresActivity screen, String text) throws Exception {
		((EditText) screen.findViewById(R.id.message_et)).setText(text);
		screen.findViewById(R.id.btn_send_msg).performClick();
		final BroadcastEntity draft = (BroadcastEntity) screen.messages.get(screen.messages.size() - 1);
		assertEquals(text, draft.getContent());
		JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return draft.getSendState() != 1;
			}
		});
		return draft;
	}

	@Test
	public void nearbyBroadcastsListedWithDistanceAndANewOneSentThere() throws Exception {
		final NearSquaresActivity screen = open("10001", "k10001seed", true);
		assertTrue("nearby list not loaded", JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return lists(screen, "天河这边的咖啡店推荐一下");
			}
		}));
		assertTrue(lists(screen, "珠江边有人一起夜跑吗"));
		assertTrue("a broadcast 2000 km away is listed", !lists(screen, "北京今天下雪了"));
		assertTrue(((BroadcastEntity) screen.messages.get(0)).getDistance().endsWith("km"));
		assertTrue(JobTestSupport.shows(screen, "广州"));

		assertEquals(0, send(screen, "有人在附近打球吗").getSendState());
		// the sent broadcast is there for the next one who opens the nearby list
		final NearSquaresActivity again = open("10001", "k10001seed", true);
		assertTrue(JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return lists(again, "有人在附近打球吗");
			}
		}));
	}

	@Test
	public void noPositionOrNoSessionSendsNothing() throws Exception {
		// no location fix: nothing is loaded and sending is refused until the list has loaded
		final NearSquaresActivity screen = open("10001", "k10001seed", false);
		assertTrue("no location dialog", JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return screen.locationDialog != null;
			}
		}));
		assertEquals(0, screen.messages.size());
		((EditText) screen.findViewById(R.id.message_et)).setText("没有定位");
		screen.findViewById(R.id.btn_send_msg).performClick();
		assertEquals("请重新获取数据后再试", ShadowToast.getTextOfLatestToast());
		assertEquals(0, screen.messages.size());

		// a stale log-in: the list loads, but the stand-in refuses the broadcast, which shows as failed
		final NearSquaresActivity stale = open("10001", "stale-key", true);
		assertTrue(JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return stale.broadcastId != null;
			}
		}));
		assertEquals(2, send(stale, "过期登录发的广播").getSendState());
	}
}
