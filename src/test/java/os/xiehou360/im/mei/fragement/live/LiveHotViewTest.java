package os.xiehou360.im.mei.fragement.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import os.xiehou360.im.mei.JobTestSupport;
import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.GeneralWebViewActivity;
import os.xiehou360.im.mei.activity.MainActivity;
import os.xiehou360.im.mei.activity.live.SearchActivity;

/**
 * Live video: MainActivity's 直播 tab (LiveFragment, its hot page LiveHotView, live.liveList type 1)
 * shows the live on air from the stand-in and not the ended one; its 关注 page suggests anchors to follow.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveHotViewTest {

	@Test
	public void theLiveTabShowsTheLiveOnAir() throws Exception {
		String[] me = JobTestSupport.freshUser("看直播");
		JobTestSupport.loggedInAs(me[0], me[1]);
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View tab = JobTestSupport.find(main.getWindow().getDecorView(), "直播");
		assertNotNull("no 直播 tab", tab);
		tab.performClick();
		assertTrue("the hot page shows the live on air", JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return JobTestSupport.shows(main, "周末聊聊篮球");
			}
		}));
		assertNull(JobTestSupport.find(main.getWindow().getDecorView(), "私密直播"));

		// 关注: following nobody, the page suggests the anchors; 关注 on one follows him (the live log-in answered after
		// the page was made) and only his row's button goes
		main.findViewById(R.id.attention_tv).performClick();
		assertTrue(JobTestSupport.await(() -> JobTestSupport.shows(main, "还没有关注的主播，去热门看看") && JobTestSupport.shows(main, "林小雨")
				&& !"".equals(os.xiehou360.im.mei.utils.live.SPUtils.get(main, os.xiehou360.im.mei.domain.live.SGUserInfo.uid, "")))); // a finger comes after the live log-in
		followOf(main, "周文").performClick();
		assertTrue(JobTestSupport.await(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(JobTestSupport.await(() -> JobTestSupport.shows(main, "周文") && !JobTestSupport.seen(followOf(main, "周文"))
				&& JobTestSupport.seen(followOf(main, "林小雨"))));

		// 恋恋红人 opens its page; the search (its button reads 搜索) says when it finds nobody
		main.findViewById(R.id.bottomBtn).performClick();
		assertEquals("恋恋红人", started(GeneralWebViewActivity.class).getStringExtra("name"));
		((View) main.findViewById(R.id.new_tv).getParent().getParent()).findViewById(R.id.title_right_tv).performClick(); // the tab's own title
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, started(SearchActivity.class)).setup().get();
		android.widget.TextView go = search.findViewById(R.id.contacts_search);
		assertEquals("搜索", go.getText().toString());
		((android.widget.EditText) search.findViewById(R.id.contacts_et_search)).setText("无此人");
		go.performClick();
		assertTrue(JobTestSupport.await(() -> JobTestSupport.seen(search.findViewById(R.id.search_empty))));
	}

	/**
	 * The 最新 page (LiveNewView, live.newList, 20 a page) lists the next page at each scroll to its end, also when
	 * the user scrolled to the end twice while a page was on the way.
	 */
	@Test
	public void theNewPageListsAFurtherPageAtEachScrollToItsEnd() throws Exception {
		String[] me = JobTestSupport.freshUser("看最新");
		JobTestSupport.loggedInAs(me[0], me[1]);
		org.json.JSONArray lives = stubs.server.BackendServer.state().table("live_list");
		int seeded = lives.length();
		for (int i = 0; i < 45; i++)
			lives.put(new org.json.JSONObject().put("id", 910000 + i).put("uid", me[0]).put("title", "新开播" + i)
					.put("status", 1).put("type", 1));
		try {
			final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			JobTestSupport.find(main.getWindow().getDecorView(), "直播").performClick();
			assertTrue(JobTestSupport.await(() -> main.findViewById(R.id.new_tv) != null));
			main.findViewById(R.id.new_tv).performClick();
			final android.widget.GridView grid = (android.widget.GridView) newPage(main.getWindow().getDecorView())
					.findViewById(R.id.id_stickynavlayout_innerscrollview);
			assertTrue(JobTestSupport.await(() -> grid.getCount() == 20));
			scrollToTheEnd(grid, 2); // the second while the next page is on the way
			assertTrue(JobTestSupport.await(() -> grid.getCount() == 40));
			scrollToTheEnd(grid, 1);
			assertTrue(JobTestSupport.await(() -> grid.getCount() > 40));
		} finally {
			while (lives.length() > seeded)
				lives.remove(lives.length() - 1);
		}
	}

	private static View newPage(View v) {
		if (v instanceof LiveNewView)
			return v;
		for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
			View found = newPage(((android.view.ViewGroup) v).getChildAt(i));
			if (found != null)
				return found;
		}
		return null;
	}

	private static void scrollToTheEnd(final android.widget.GridView grid, int times) throws Exception {
		assertTrue(JobTestSupport.await(() -> {
			grid.setSelection(grid.getCount() - 1);
			return grid.getLastVisiblePosition() == grid.getCount() - 1;
		}));
		android.widget.AbsListView.OnScrollListener listener = org.robolectric.util.ReflectionHelpers.getField(grid, "mOnScrollListener");
		for (int i = 0; i < times; i++)
			listener.onScrollStateChanged(grid, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static android.content.Intent started(Class<?> screen) {
		android.content.Intent next;
		while ((next = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
				&& !screen.getName().equals(next.getComponent().getClassName()))
			;
		assertNotNull(screen.getSimpleName() + " opened", next);
		return next;
	}

	/** The 关注 button in the row of the suggested anchor shown with this name. */
	private static View followOf(MainActivity main, String name) {
		java.util.ArrayList<View> found = new java.util.ArrayList<View>();
		main.getWindow().getDecorView().findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
		for (View row : found)
			if (row.isShown()) {
				while (row.findViewById(R.id.attention_img) == null)
					row = (View) row.getParent();
				return row.findViewById(R.id.attention_img);
			}
		throw new AssertionError(name + " not shown");
	}
}
