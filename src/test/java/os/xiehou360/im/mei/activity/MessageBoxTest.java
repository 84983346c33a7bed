package os.xiehou360.im.mei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import cn.elderen.client.NotificationIQ;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import os.xiehou360.im.mei.JobTestSupport;
import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.MessageDao;
import os.xiehou360.im.mei.db.RemoteMessageDao;

/**
 * Job 9, the legacy message box: a system notice stored as the push client's Notifier stores it (the conversation
 * row and the message) shows in MessageActivity, and its row opens MessageDetailActivity with the notice.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageBoxTest {

	private static void storeSystemNotice(String id, String title) throws Exception {
		NotificationIQ iq = new NotificationIQ();
		iq.setId(id);
		iq.setM_id("m" + id);
		iq.setMsgType("9");
		iq.setFromUid("10000");
		iq.setFromUsername("恋恋");
		iq.setBody(new org.json.JSONObject().put("title", title).put("content", "内容").toString());
		iq.setUnreadCount(1);
		XiehouApplication app = XiehouApplication.getInstance();
		new RemoteMessageDao(app.getSqliteInstance(), app).checkInsertOrUpdate(iq);
		new MessageDao(app.getSqliteInstance()).insertMessage(iq, false);
	}

	@Test
	public void aStoredNoticeShowsInTheBoxAndOpensItsDetail() throws Exception {
		JobTestSupport.loggedInAs("10001", "k10001seed");
		storeSystemNotice("9001", "你的照片未通过审核");
		final MessageActivity box = Robolectric.buildActivity(MessageActivity.class).setup().get();
		assertTrue(JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return JobTestSupport.shows(box, "你的照片未通过审核");
			}
		}));
		ListView list = (ListView) box.findViewById(R.id.message_lv);
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent next = shadowOf(box).getNextStartedActivity();
		assertEquals(MessageDetailActivity.class.getName(), next.getComponent().getClassName());
		MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class, next).setup().get();
		assertTrue(JobTestSupport.shows(detail, "照片审核不通过"));
		assertTrue(JobTestSupport.shows(detail, "系统管理员"));
	}

	@Test
	public void anEmptyBoxRefusesDeleteModeAndDeleteAllEmptiesTheBox() throws Exception {
		JobTestSupport.loggedInAs("10002", "x");
		MessageActivity empty = Robolectric.buildActivity(MessageActivity.class).setup().get();
		empty.findViewById(R.id.title_left_btn).performClick();
		assertEquals("消息列表为空", ShadowToast.getTextOfLatestToast());
		assertFalse(empty.findViewById(R.id.clear_delete_ll).isShown());

		storeSystemNotice("9002", "资料待完善");
		MessageActivity box = Robolectric.buildActivity(MessageActivity.class).setup().get();
		box.findViewById(R.id.title_left_btn).performClick();
		assertTrue(box.findViewById(R.id.clear_delete_ll).isShown());
		box.findViewById(R.id.delete_message_tv).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.btn_dialog2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(JobTestSupport.shows(box, "资料待完善"));
		XiehouApplication app = XiehouApplication.getInstance();
		assertEquals(0, new RemoteMessageDao(app.getSqliteInstance(), app).getMessages().size());
		assertEquals(0, new MessageDao(app.getSqliteInstance()).getSystemMessageList().size());
	}
}
