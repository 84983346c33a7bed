/*
 * Runs the contact-invite screens under Robolectric against a fake contacts provider and the
 * shared BackendServer state. The provider is registered under the ContactsContract authority, so
 * AddContactsByMaillist reads these three people. The tests then check account matching, section
 * headings, picking and the SMS intent built for the picked number, and open the search screen
 * from the maillist's search bar. Other tests register an invitee with an inviter's code for
 * AddContactsSelfActivity, load AddContactsTopListActivity, and pull both lists down to reload
 * them. Tests that change the follows or invite_top tables undo the change in a finally block, so
 * the seeded accounts look the same to every later test.
 */
package os.xiehou360.im.mei.activity.addcontacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.cn.nortenex.andengine.entity.LoginRegistOperation;
import com.cn.nortenex.andengine.model.ContactInfo;
import com.cn.nortenex.andengine.model.UserInfo;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import os.xiehou360.im.mei.JobTestSupport;
import stubs.server.BackendServer;
import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.search.MaillistSearchActivity;
import os.xiehou360.im.mei.widget.PullToRefreshListView;

/**
 * Invite from the phone contacts (AddContactsByMaillist: the numbers that are accounts are "added", the
 * others can be picked and invited by SMS; its search bar opens MaillistSearchActivity over the same contacts) and
 * the invite top list (AddContactsTopListActivity) and the accounts one invited (AddContactsSelfActivity, 我邀请的).
 */
@RunWith(RobolectricTestRunner.class)
public class AddContactsTest {

	/** The phone's contacts: 1 老周 (the number of account 10002, 周文), 2 李四 (no account), 3 王五 (no number). */
	public static class PhoneBook extends ContentProvider {
		/**
		 * Columns are contact id, display name, has-phone flag (as a string) and number. 王五 has
		 * flag "0" and a null number, so he gets no phone row and never reaches the list.
		 */
		private static final Object[][] PEOPLE = { { 1L, "老周", "1", "13800000002" },
				{ 2L, "李四", "1", "13900000009" }, { 3L, "王五", "0", null } };

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Only two URIs are answered. The contact list returns every person with the first
			// three columns.
			if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
				MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.Contacts._ID,
						ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER });
				for (Object[] p : PEOPLE)
					c.addRow(new Object[] { p[0], p[1], p[2] });
				return c;
			}
			// The phone lookup keeps a number only when the selection ends with "= " plus that
			// contact's id. For example, a selection ending in "= 2" yields the single row
			// "13900000009", and one ending in "= 3" yields an empty cursor.
			if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
				MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER });
				for (Object[] p : PEOPLE)
					if (p[3] != null && selection.endsWith("= " + p[0]))
						c.addRow(new Object[] { p[3] });
				return c;
			}
			// Any other URI gets no cursor.
			return null;
		}

		@Override
		public boolean onCreate() {
			// Returning true tells the framework the provider loaded.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		/**
		 * Writes are not served: insert gives no Uri, and delete and update report zero rows
		 * changed.
		 */
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Logs in as 10001 with the phone bound (or not) and reading the contacts agreed to. */
	private AddContactsByMaillist openMaillist(boolean phoneBound) throws Exception {
		// Seeded account 10001 with its login key; the activity is built only after this.
		JobTestSupport.loggedInAs("10001", "k10001seed");
		// Registering under ContactsContract.AUTHORITY routes the screen's contact queries to
		// PhoneBook.
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		UserconfigShareprefence config = new UserconfigShareprefence(RuntimeEnvironment.getApplication());
		// The bind_phone flag is written before the activity is built, since it decides whether
		// contacts are read at all (see the test with false).
		config.setIntConfig("bind_phone", phoneBound ? 1 : 0);
		config.save(false, 515);
		// setup() takes the activity through create, start and resume, so its loading begins here.
		return Robolectric.buildActivity(AddContactsByMaillist.class).setup().get();
	}

	/**
	 * Positions are adapter positions, header views included, so the result can go straight to
	 * getItemAtPosition or performItemClick.
	 */
	private static int indexOf(ListView list, String name) {
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			// Heading strings and other non-ContactInfo items are skipped; the first contact with
			// an equal name wins.
			if (item instanceof ContactInfo && name.equals(((ContactInfo) item).name))
				return i;
		}
		// -1 means the name is not listed, which is what the 王五 check relies on.
		return -1;
	}

	/** Pulls the list down from its top far enough to release into a refresh. */
	private static void pullDown(ListView list) {
		// x stays at 10 and the times rise 0, 10, 20, 30 ms. The touch goes down at y 10, nudges
		// to 12, jumps to 1500 and is released there.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 12, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 10, 1500, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 10, 1500, 0));
	}

	@Test
	public void contactsMatchedToAccountsAndTheOthersInvitedBySms() throws Exception {
		final AddContactsByMaillist screen = openMaillist(true);
		final ListView list = screen.contactList;
		// The rows appear only after loading, so the test waits for a contact that is listed only
		// once the phone book has been read.
		assertTrue("contacts not listed", JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return indexOf(list, "李四") >= 0;
			}
		}));
		// 老周's number is account 10002's: listed as added, under the "added" heading after the invite list
		ContactInfo zhou = (ContactInfo) list.getItemAtPosition(indexOf(list, "老周"));
		ContactInfo li = (ContactInfo) list.getItemAtPosition(indexOf(list, "李四"));
		assertTrue(zhou.added);
		// The match gives the contact the account's uid.
		assertEquals("10002", zhou.getUid());
		assertFalse(li.added);
		// No number, no row.
		assertEquals(-1, indexOf(list, "王五"));
		// Each section's heading sits at the position just above its first contact.
		assertEquals("还没有添加恋人", list.getItemAtPosition(indexOf(list, "李四") - 1));
		assertEquals("已添加恋人", list.getItemAtPosition(indexOf(list, "老周") - 1));
		// The row view is built through the adapter to read the label it shows.
		View row = list.getAdapter().getView(indexOf(list, "老周"), null, list);
		assertTrue(JobTestSupport.shows(row, "已添加"));

		// an added contact can't be picked; 李四 can, and "邀请" sends the SMS to the picked number
		list.performItemClick(null, indexOf(list, "老周"), 0);
		// Picking an added contact leaves the invite button disabled.
		assertFalse(screen.titleRight.isEnabled());
		list.performItemClick(null, indexOf(list, "李四"), 0);
		// Picking 李四 enables it.
		assertTrue(screen.titleRight.isEnabled());
		screen.titleRight.performClick();
		// The application shadow records activities started from the screen; the next one is the
		// SMS intent.
		Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The picked number, followed by ";", forms the smsto data.
		assertEquals("smsto:13900000009;", sms.getData().toString());
		// The message carries the inviter's account number.
		assertTrue(sms.getStringExtra("sms_body").contains("10001"));
	}

	/** Opens the maillist and, once its contacts are listed and matched again, the search over them. */
	private MaillistSearchActivity openSearch() throws Exception {
		final AddContactsByMaillist screen = openMaillist(true);
		assertTrue("contacts not listed", JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				// Waiting for loading to be false as well means the matching is finished before
				// the search is opened.
				return indexOf(screen.contactList, "李四") >= 0 && !screen.loading;
			}
		}));
		// the search bar slides the list up, then opens the search over the contacts
		screen.findViewById(R.id.contracts_et_search).performClick();
		// Advancing the main looper by one second lets the slide-up run, so the search start can
		// follow it; only then is the started intent there.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(MaillistSearchActivity.class.getName(), next.getComponent().getClassName());
		// Building the search from the started intent hands it the same extras the maillist sent.
		return Robolectric.buildActivity(MaillistSearchActivity.class, next).setup().get();
	}

	@Test
	public void aContactIsFoundByNameInTheSearchAndFollowed() throws Exception {
		final MaillistSearchActivity search = openSearch();
		((EditText) search.findViewById(R.id.contacts_et_search)).setText("李四");
		assertTrue("李四 not found", JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return JobTestSupport.shows(search, "13900000009");
			}
		}));
		// The other contact's number is missing, so the results are filtered by the text.
		assertFalse(JobTestSupport.shows(search, "13800000002"));

		// 老周 is the account 周文 (his name and follow state come from the answer); 关注 follows him
		((EditText) search.findViewById(R.id.contacts_et_search)).setText("老周");
		assertTrue("老周 not found", JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				// Both the account's name and the phone-book name must show for the matched
				// contact.
				return JobTestSupport.shows(search, "周文") && JobTestSupport.shows(search, "老周");
			}
		}));
		// Not yet followed, so a later "已关注" can only come from the click.
		assertFalse(JobTestSupport.shows(search, "已关注"));
		JobTestSupport.find(search.getWindow().getDecorView(), "关注").performClick();
		try {
			assertTrue("not followed", JobTestSupport.await(new JobTestSupport.Condition() {
				public boolean holds() {
					return JobTestSupport.shows(search, "已关注");
				}
			}));
			// the follow is kept: searched again, 老周 is 已关注 at once
			final MaillistSearchActivity again = openSearch();
			((EditText) again.findViewById(R.id.contacts_et_search)).setText("老周");
			assertTrue("the follow was not kept", JobTestSupport.await(new JobTestSupport.Condition() {
				public boolean holds() {
					return JobTestSupport.shows(again, "已关注");
				}
			}));
		} finally {
			// the seeded 10001 and 10002 stay unrelated for the other tests
			org.json.JSONArray follows = BackendServer.state().table("follows");
			// The loop walks backwards, so removing row i does not shift the rows still to be
			// checked.
			for (int i = follows.length() - 1; i >= 0; i--) {
				// Every follow made by 10001 is dropped, including any other test's, so both
				// seeded users end up unrelated.
				if ("10001".equals(follows.getJSONObject(i).optString("uid"))) {
					follows.remove(i);
				}
			}
		}
	}

	@Test
	public void noBoundPhoneOrNoPickReadsOrSendsNothing() throws Exception {
		// No bound phone.
		AddContactsByMaillist screen = openMaillist(false);
		// Runs the work posted to the main looper, so the screen has settled before it is checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.maillist_ev).getVisibility());
		// Header and footer views are subtracted, which leaves the number of contact rows; here it
		// is zero, so nothing was read.
		assertEquals(0, screen.contactList.getAdapter().getCount() - screen.contactList.getHeaderViewsCount()
				- screen.contactList.getFooterViewsCount());
		// "邀请" with nobody picked sends no SMS
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		screen.titleRight.performClick();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals("未选择用户", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anAccountRegisteredWithMyInviteCodeIsListedAsMyInvitee() throws Exception {
		// freshUser gives the account number at [0] and its login key at [1]. The number also
		// serves as the invite code passed to regist.
		String[] inviter = JobTestSupport.freshUser("邀请人");
		UserInfo form = new UserInfo();
		form.setPhone("13900001201");
		form.setCountryCode("86");
		form.setPassWord("pw1201");
		form.setName("被邀请的人");
		new LoginRegistOperation(RuntimeEnvironment.getApplication(), new JobTestSupport.Reply(), 1010)
				.regist(form, "test", null, inviter[0]);
		// Registration answers asynchronously; the test waits until the server holds the new
		// number.
		assertTrue(JobTestSupport.await(() -> BackendServer.state().userByNumber("13900001201") != null));
		// Log in as the inviter only after the invitee exists, so the list contains them.
		JobTestSupport.loggedInAs(inviter[0], inviter[1]);
		final AddContactsSelfActivity mine = Robolectric.buildActivity(AddContactsSelfActivity.class).setup().get();
		assertTrue("invitee not listed", JobTestSupport.await(() -> JobTestSupport.shows(mine, "被邀请的人")));
		// The invitee has just registered.
		assertTrue(JobTestSupport.shows(mine, "刚刚加入"));
	}

	@Test
	public void inviteTopListShowsTheRankedInvitersAndOwnRow() throws Exception {
		JobTestSupport.loggedInAs("10001", "k10001seed");
		final AddContactsTopListActivity screen = Robolectric.buildActivity(AddContactsTopListActivity.class)
				.setup().get();
		assertTrue("top list not shown", JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				// The seeded table holds three inviters.
				return screen.rankList.size() == 3;
			}
		}));
		assertTrue(JobTestSupport.shows(screen, "邀请达人甲"));
		assertTrue(JobTestSupport.shows(screen, "邀请达人丙"));
		// The user's own row shows the reward earned so far.
		assertTrue(JobTestSupport.shows(screen, "已获得0钻石奖励"));
		// All three rows came on the first page.
		assertFalse(screen.hasMore);
	}

	@Test
	public void pullingMyInviteesDownListsEachOnce() throws Exception {
		String[] inviter = JobTestSupport.freshUser("邀请人二");
		UserInfo form = new UserInfo();
		form.setPhone("13900001202");
		form.setCountryCode("86");
		form.setPassWord("pw1202");
		form.setName("又一个被邀请的人");
		new LoginRegistOperation(RuntimeEnvironment.getApplication(), new JobTestSupport.Reply(), 1010)
				.regist(form, "test", null, inviter[0]);
		assertTrue(JobTestSupport.await(() -> BackendServer.state().userByNumber("13900001202") != null));
		JobTestSupport.loggedInAs(inviter[0], inviter[1]);
		final AddContactsSelfActivity mine = Robolectric.buildActivity(AddContactsSelfActivity.class).setup().get();
		// The first page must show the invitee before the pull, so the count below compares like
		// with like.
		assertTrue("invitee not listed", JobTestSupport.await(() -> JobTestSupport.shows(mine, "又一个被邀请的人")));
		final PullToRefreshListView list = (PullToRefreshListView) mine.findViewById(R.id.listview);
		pullDown(list);
		// The release must put the list into state 2 at once.
		assertEquals("refresh not started", 2, list.getState()); // REFRESHING
		// Any state other than 2 means the answer was handled.
		assertTrue("refresh not answered", JobTestSupport.await(() -> list.getState() != 2));
		// page 1 again replaces the list instead of being added to it
		assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
	}

	@Test
	public void pullingTheInviteTopListDownReloadsItsFirstPage() throws Exception {
		JobTestSupport.loggedInAs("10001", "k10001seed");
		final AddContactsTopListActivity screen = Robolectric.buildActivity(AddContactsTopListActivity.class)
				.setup().get();
		assertTrue("top list not shown", JobTestSupport.await(() -> screen.rankList.size() == 3));
		// The row is appended to the live table, so the reloaded first page returns four rows.
		JSONArray rows = BackendServer.state().table("invite_top");
		rows.put(new JSONObject().put("uid", "30004").put("name", "邀请达人丁").put("head", "http://img.example/head/30004.jpg").put("gender", 0));
		try {
			pullDown(screen.rankListView);
			assertTrue("the new first page not shown", JobTestSupport.await(() -> screen.rankList.size() == 4));
			assertTrue(JobTestSupport.shows(screen, "邀请达人丁"));
		} finally {
			// Dropping the last row restores the three-row table the other top-list test expects,
			// even when an assertion fails.
			rows.remove(rows.length() - 1);
		}
	}
}
