/*
 * Drives the channel screens end to end under Robolectric. It logs in a fresh user, starts the app
 * service so a room can join MQTT, and checks the hot and all pages of MainActivity's 频道 tab. It
 * then taps a channel, catches the started room intent, builds NewChannelActivity from it and
 * follows the channel. Next it pulls the followed page down to refresh it, and last it searches a
 * channel by id. The helpers find views by their visible text and climb to RecyclerView rows,
 * while the static joined flag tells the @After method whether a broker connection must be
 * dropped.
 */
package os.xiehou360.im.mei.newincrease.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import os.xiehou360.im.mei.JobTestSupport;
import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.MainActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.newincrease.actvitity.NewChannelActivity;
import os.xiehou360.im.mei.newincrease.mqtt.managers.MqttManager;

/**
 * Browsing channels from MainActivity's 频道 tab: the hot page lists the stand-in's channels, the "all" page
 * opens a room on a tap, and a channel followed in its room (the room's subscribe button) shows on the "followed"
 * page when it is pulled down.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelHomeViewsTest {

	/**
	 * Clicks the tab labelled with the text, failing the test if no such view exists, and returns
	 * the decor view that every later lookup starts from.
	 */
	private static View page(MainActivity main, String text) throws Exception {
		View root = main.getWindow().getDecorView();
		View tab = JobTestSupport.find(root, text);
		assertNotNull("no " + text + " tab", tab);
		tab.performClick();
		return root;
	}

	/**
	 * Polls with JobTestSupport.await until a visible view has the text, then searches once more
	 * to return it; a timeout fails the assertion instead of returning null.
	 */
	private static View await(final View root, final String text) throws Exception {
		assertTrue(text + " shows", JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return shown(root, text) != null;
			}
		}));
		return shown(root, text);
	}

	/** The shown TextView below v whose text is this one (another page may hold a hidden one). */
	private static View shown(View v, String text) {
		if (v instanceof android.widget.TextView && v.isShown() && text.equals(((android.widget.TextView) v).getText().toString()))
			return v;
		// Depth-first over children in index order, so the first visible match wins.
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				View t = shown(((android.view.ViewGroup) v).getChildAt(i), text);
				if (t != null)
					return t;
			}
		return null;
	}

	/** The row (the RecyclerView's child) that holds the view. */
	private static View row(View item) {
		// The item must lie somewhere below a RecyclerView, since the loop only stops at a
		// RecyclerView's direct child.
		while (!(item.getParent() instanceof android.support.v7.widget.RecyclerView)) {
			item = (View) item.getParent();
		}
		return item;
	}

	@Test
	public void theChannelTabOpensARoomAndShowsTheChannelsFollowed() throws Exception {
		String[] me = JobTestSupport.freshUser("浏览测试");
		JobTestSupport.loggedInAs(me[0], me[1]);
		final Application app = RuntimeEnvironment.getApplication();
		XiehouApplication.getInstance().startService(); // the room joins MQTT as after the splash
		// Set right after startService so leaveBroker disconnects even when a later assertion
		// fails.
		joined = true;
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();

		View root = page(main, "频道");
		// A selected tab's background drawable shows a different current state than an unselected
		// one, so their constant states differ.
		assertTrue("the tab shown is marked", JobTestSupport.find(root, "频道").getBackground().getCurrent().getConstantState() != JobTestSupport.find(root, "直播").getBackground().getCurrent().getConstantState());
		assertTrue("its recommended badge", JobTestSupport.seen(row(await(root, "午夜电台")).findViewById(R.id.iv_recommend))); // the hot page
		page(main, "全部");
		assertTrue("the page shown is marked", JobTestSupport.find(root, "全部").getCurrentTextColor() != JobTestSupport.find(root, "热门").getCurrentTextColor());
		row(await(root, "交友大厅")).performClick();
		Intent room = null;
		// Up to 500 rounds, about 10 s of 20 ms sleeps: each round runs pending work with an
		// always-true condition and takes the next started intent; intents for other activities
		// are skipped until one names NewChannelActivity.
		for (int i = 0; i < 500 && (room == null || !NewChannelActivity.class.getName().equals(room.getComponent().getClassName())); i++) {
			JobTestSupport.await(new JobTestSupport.Condition() {
				public boolean holds() {
					return true;
				}
			});
			room = shadowOf(app).getNextStartedActivity();
			Thread.sleep(20);
		}
		assertNotNull("no room opened", room);
		// The 交友大厅 row is expected to open channel 800003, the id searched for below.
		assertEquals("800003", room.getStringExtra("channelId"));

		final NewChannelActivity a = Robolectric.buildActivity(NewChannelActivity.class, room).setup().get();
		// The hot label reading 热 marks the room as entered before the subscribe button is
		// pressed.
		assertTrue("entered", JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return JobTestSupport.shows(a.findViewById(R.id.tv_channel_hot), "热");
			}
		}));
		a.findViewById(R.id.ib_subscription).performClick();
		assertTrue("the room shows the channel followed", JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				android.widget.ImageButton b = (android.widget.ImageButton) a.findViewById(R.id.ib_subscription);
				return b.getDrawable() != null
						&& shadowOf(b.getDrawable()).getCreatedFromResId() == R.drawable.pindao_bth_yidingyue;
			}
		}));

		// The pull-to-refresh gesture asks again for the followed list.
		page(main, "关注"); // a finger pulls the page down: it asks again
		// Runs the tab switch's layout so the list's screen position is read after it is placed.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		int[] at = new int[2];
		main.findViewById(R.id.rv_channel_attention).getLocationOnScreen(at);
		// Each step is {action, dy}, with MotionEvent codes 0 down, 2 move, 1 up; for example the
		// second event moves to 100 px right and 60 px below the list's top-left corner.
		for (int[] step : new int[][] { { 0, 0 }, { 2, 40 }, { 2, 400 }, { 1, 400 } }) // down, moves, up
			root.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, step[0], at[0] + 100, at[1] + 20 + step[1], 0));
		await(root, "交友大厅");

		// search by id: a typed channel number lists its channel; the button beside the box closes the search
		final os.xiehou360.im.mei.search.ChannelSearchActivity search = Robolectric.buildActivity(
				os.xiehou360.im.mei.search.ChannelSearchActivity.class).setup().get();
		((android.widget.EditText) search.findViewById(R.id.contacts_et_search)).setText("800003");
		// Advances the main looper one second so work the typed text posts with a delay can run.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertTrue(JobTestSupport.seen(search.findViewById(R.id.contacts_search_delete)));
		await(search.getWindow().getDecorView(), "交友大厅");
		View close = JobTestSupport.find(search.getWindow().getDecorView(), "取消");
		assertTrue(close != null && JobTestSupport.seen(close));
		close.performClick();
		assertTrue(search.isFinishing());
	}

	private static boolean joined;

	@After
	public void leaveBroker() {
		if (joined)
			MqttManager.getInstance().disconnect();
		joined = false;
	}
}
