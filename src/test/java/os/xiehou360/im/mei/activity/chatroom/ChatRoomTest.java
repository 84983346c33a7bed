package os.xiehou360.im.mei.activity.chatroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static os.xiehou360.im.mei.JobTestSupport.await;
import static os.xiehou360.im.mei.JobTestSupport.shows;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import os.xiehou360.im.mei.JobTestSupport;
import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.widget.ChatRoomSeatView;
import stubs.server.BackendServer;

/**
 * Job 10 (nearby chat room): ChatRoomMainActivity asks mobileChance.handler (type 3) for its room; the
 * seats (ChatRoomSeatView) and the room's messages come from the stand-in, and a text typed and sent
 * shows at the end of the room's list. Rules: an unknown room is refused with its message, and leaving
 * (type 10) takes the user out of the room and closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomTest {

	private static ChatRoomMainActivity enter(String name, String roomId) throws Exception {
		String[] u = JobTestSupport.freshUser(name);
		JobTestSupport.loggedInAs(u[0], u[1]);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatRoomMainActivity.class);
		intent.putExtra("roomId", roomId);
		return Robolectric.buildActivity(ChatRoomMainActivity.class, intent).setup().get();
	}

	/** Whether the room's message list shows the text in one of its rows. */
	private static boolean listShows(ChatRoomMainActivity a, String text) {
		ListView list = (ListView) a.findViewById(R.id.chatting_lv);
		for (int i = 0; i < a.chatAdapter.getCount(); i++) {
			if (shows(a.chatAdapter.getView(i, null, list), text))
				return true;
		}
		return false;
	}

	private static boolean inRoom(String uid) throws Exception {
		JSONArray users = BackendServer.state().table("chatroom_users");
		for (int i = 0; i < users.length(); i++)
			if (uid.equals(users.getJSONObject(i).optString("uid")))
				return true;
		return false;
	}

	@Test
	public void enteringShowsTheSeatsAndASentMessageShowsInTheRoom() throws Exception {
		final ChatRoomMainActivity a = enter("聊吧来客", "301");
		final ChatRoomSeatView seats = (ChatRoomSeatView) a.findViewById(R.id.chatroom_seat_view);
		assertTrue(await(new JobTestSupport.Condition() {
			public boolean holds() {
				return seats.getSeatPosition("10002") != null && listShows(a, "欢迎来到聊吧");
			}
		}));
		assertNotNull(seats.getSeatPosition("20011"));
		assertTrue(inRoom(String.valueOf(a.getUid())));

		((EditText) a.findViewById(R.id.message_et)).setText("大家好");
		a.findViewById(R.id.btn_send_msg).performClick();
		assertTrue(await(new JobTestSupport.Condition() {
			public boolean holds() {
				return listShows(a, "大家好");
			}
		}));
		assertEquals("", ((EditText) a.findViewById(R.id.message_et)).getText().toString());
	}

	@Test
	public void anUnknownRoomIsRefusedAndLeavingTakesTheUserOut() throws Exception {
		ChatRoomMainActivity unknown = enter("无门客", "999");
		final ChatRoomSeatView none = (ChatRoomSeatView) unknown.findViewById(R.id.chatroom_seat_view);
		assertTrue(await(new JobTestSupport.Condition() {
			public boolean holds() {
				return "聊吧不存在".equals(ShadowToast.getTextOfLatestToast());
			}
		}));
		assertTrue(none.getSeatPosition("10002") == null);

		final ChatRoomMainActivity a = enter("过客", "302");
		final String uid = String.valueOf(a.getUid());
		assertTrue(await(new JobTestSupport.Condition() {
			public boolean holds() throws Exception {
				return inRoom(uid);
			}
		}));
		a.findViewById(R.id.title_left_tv).performClick();
		assertTrue(await(new JobTestSupport.Condition() {
			public boolean holds() throws Exception {
				return a.isFinishing() && !inRoom(uid);
			}
		}));
	}
}
