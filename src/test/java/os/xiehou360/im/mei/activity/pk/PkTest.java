package os.xiehou360.im.mei.activity.pk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static os.xiehou360.im.mei.JobTestSupport.await;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.cn.nortenex.andengine.entity.RequestTask;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;

import cn.elderen.client.NotificationIQ;
import cn.elderen.client.NotificationService;
import cn.elderen.client.XmppManager;

import os.xiehou360.im.mei.JobTestSupport;
import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.data.PkMessageDb;
import stubs.server.BackendServer;

/**
 * Face-score PK: PKBroadFragment (hosted in a bare FragmentActivity, the program has no host for it)
 * shows the seeded ranking of facescore.getFacescoreRank per gender tab; a photo cropped and submitted in
 * PKCropImageActivity (Qiniu upload, facescore.addFacescore) comes back in PKMineFragment's list
 * (facescore.getOwnFacescore) and in the ranking; its PKToastInfoActivity shows its score and deletes it
 * (facescore.deletePKPic), after which my PKs no longer show it. A PK reminder pushed to the user (type 82,
 * handed on by Notifier) is listed in PKMessageActivity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class PkTest {

	private static FragmentActivity host(Fragment fragment) {
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		return a;
	}

	/** The "field" of each row the list shows once it has at least one row. */
	private static String rows(ListView list, String field) throws Exception {
		final Adapter adapter = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			out.append(out.length() > 0 ? "," : "").append(((JSONObject) adapter.getItem(i)).optString(field));
		}
		return out.toString();
	}

	private static String awaitRows(final ListView list, final String field, final String expected) throws Exception {
		await(new JobTestSupport.Condition() {
			public boolean holds() throws Exception {
				return rows(list, field).equals(expected);
			}
		});
		return rows(list, field);
	}

	private static String awaitRowsContaining(final ListView list, final String field, final String part)
			throws Exception {
		await(new JobTestSupport.Condition() {
			public boolean holds() throws Exception {
				return rows(list, field).contains(part);
			}
		});
		return rows(list, field);
	}

	@Test
	public void rankingShowsTheSeededPhotosAndASubmittedPhotoComesBackInMine() throws Exception {
		String[] me = JobTestSupport.freshUser("颜值新人");
		JobTestSupport.loggedInAs(me[0], me[1]);

		PKBroadFragment broad = new PKBroadFragment();
		host(broad);
		// no stored sex: the boys' ranking, best score first
		assertEquals("周文,陈默,许阳", awaitRows(broad.listView, "nick", "周文,陈默,许阳"));
		broad.getView().findViewById(R.id.radiobutton_girl).performClick();
		assertEquals("林小雨,苏晴,王可", awaitRows(broad.listView, "nick", "林小雨,苏晴,王可"));

		final PKMineFragment mine = new PKMineFragment();
		host(mine);
		assertTrue(await(new JobTestSupport.Condition() {
			public boolean holds() {
				return !mine.listView.isFootVisit();
			}
		}));
		assertEquals("", rows(mine.listView, "id"));

		// crop a picture and submit it
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pk-me.jpg");
		Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xffcc8844);
		FileOutputStream out = new FileOutputStream(picture);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		final PKCropImageActivity crop = Robolectric.buildActivity(PKCropImageActivity.class,
				new Intent().putExtra("info", picture.getAbsolutePath())).setup().get();
		assertTrue(JobTestSupport.seen(crop.findViewById(R.id.title_right_tv)) && JobTestSupport.shows(crop, "完成"));
		crop.findViewById(R.id.title_right_tv).performClick();
		assertTrue("the crop screen closes once the photo is in the PK", await(new JobTestSupport.Condition() {
			public boolean holds() {
				return crop.isFinishing();
			}
		}));

		// my PKs reload on pk_publish_success and show the photo with the score the server gave it
		String pics = awaitRowsContaining(mine.listView, "pic", "http://img.example/");
		assertTrue(pics, pics.startsWith("http://img.example/") && !pics.contains(","));
		final String id = rows(mine.listView, "id");
		String score = rows(mine.listView, "score");
		// the new photo is a girl's (the profile has no gender) and shows in today's girls' ranking
		broad.getView().findViewById(R.id.radiobutton_boy).performClick();
		awaitRows(broad.listView, "nick", "周文,陈默,许阳");
		broad.getView().findViewById(R.id.radiobutton_girl).performClick();
		assertTrue(awaitRowsContaining(broad.listView, "nick", "颜值新人").contains("颜值新人"));

		// its info popup shows the score
		final PKToastInfoActivity info = Robolectric.buildActivity(PKToastInfoActivity.class,
				new Intent().putExtra("id", id).putExtra("type", 2).putExtra("info", pics)).setup().get();
		assertTrue(await(new JobTestSupport.Condition() {
			public boolean holds() {
				return info.pkInfo != null;
			}
		}));
		assertTrue(JobTestSupport.shows(info, "颜值 " + score + "分"));
		assertTrue("the photo is large, 关闭 and 删除 are shown", info.findViewById(R.id.iv_pic).getWidth() > info.getWindow().getDecorView().getWidth() / 2
				&& JobTestSupport.seen(info.findViewById(R.id.iv_close)) && JobTestSupport.seen(info.findViewById(R.id.btn_dialog1)));

		// it is my own photo: 删除 and the confirmation delete it, and my PKs no longer show it
		info.findViewById(R.id.btn_dialog1).performClick();
		JobTestSupport.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
		assertTrue(await(new JobTestSupport.Condition() {
			public boolean holds() {
				return info.isFinishing();
			}
		}));
		assertEquals("", rows(mine.listView, "id"));
		final PKMineFragment reopened = new PKMineFragment();
		host(reopened);
		assertTrue(await(new JobTestSupport.Condition() {
			public boolean holds() {
				return !reopened.listView.isFootVisit();
			}
		}));
		assertEquals("", rows(reopened.listView, "id"));
	}

	/** A photo no longer in the PK: its info popup gets no info back, and 分享 opens no menu whose targets need it. */
	@Test
	public void sharingAPhotoWhoseInfoDidNotComeOpensNoMenu() throws Exception {
		String[] me = JobTestSupport.freshUser("颜值旧人");
		JobTestSupport.loggedInAs(me[0], me[1]);
		final PKToastInfoActivity info = Robolectric.buildActivity(PKToastInfoActivity.class, new Intent()
				.putExtra("id", "gone-" + me[0]).putExtra("type", 2).putExtra("info", "http://img.example/gone.jpg")).setup().get();
		assertTrue(await(new JobTestSupport.Condition() {
			public boolean holds() {
				return ShadowToast.getLatestToast() != null;
			}
		}));
		info.findViewById(R.id.btn_dialog2).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue("a share menu opened without the PK info", menu == null || !menu.isShowing());
	}

	@Test
	public void aPkReminderPushedToTheUserIsListed() throws Exception {
		// a uid of this run only: the XMPP server keeps the accounts of earlier runs
		String[] me = { String.valueOf(300000000L + System.nanoTime() % 100000000L) };
		BackendServer.start();
		JobTestSupport.loggedInAs(me[0], BackendServer.state().newLoginKey(me[0]));
		ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class).create();
		assertTrue(await(new JobTestSupport.Condition() {
			public boolean holds() {
				return NotificationService.getXmpp() != null && NotificationService.getXmpp().isConnected();
			}
		}));
		// the server's push, sent from another XMPP session to the user's resource
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222, "localhost");
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection peer = new XMPPConnection(config);
		peer.connect();
		String peerUid = "pk" + System.nanoTime();
		peer.getAccountManager().createAccount(peerUid, "pw");
		peer.login(peerUid, "pw", "test");
		NotificationIQ push = new NotificationIQ();
		push.setId("pk-" + me[0]);
		push.setMsgType("82");
		push.setFromUid("10000");
		push.setToUid(me[0]);
		push.setBody("有人喜欢了你的PK照片 " + me[0]);
		push.setM_id("pk-m-" + me[0]);
		push.setTo(me[0] + "@localhost/" + XmppManager.RESOURCE);
		peer.sendPacket(push);
		try {
			assertTrue("the reminder was not stored", await(new JobTestSupport.Condition() {
				public boolean holds() {
					return !new PkMessageDb(XiehouApplication.getInstance().getDatabase()).queryAll().isEmpty();
				}
			}));
		} finally {
			peer.disconnect();
			service.destroy();
		}
		final PKMessageActivity messages = Robolectric.buildActivity(PKMessageActivity.class).setup().get();
		assertTrue("the screen lists the reminder", await(new JobTestSupport.Condition() {
			public boolean holds() {
				return JobTestSupport.shows(messages, "有人喜欢了你的PK照片 " + me[0]);
			}
		}));
		assertTrue("no loading footer under the loaded list", !JobTestSupport.shows(messages, "正在加载更多"));
		android.view.View text = JobTestSupport.find(messages.getWindow().getDecorView(), "有人喜欢了你的PK照片 " + me[0]);
		assertTrue("the reminder starts at the row's left, no blank rank and photo before it",
				text.getLeft() < messages.getWindow().getDecorView().getWidth() / 4);
	}

	@Test
	public void refusedSubmissionsKeepTheCropScreenOpen() throws Exception {
		JobTestSupport.loggedInAs("10001", "k10001seed");
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pk-refused.jpg");
		Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(picture);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		final PKCropImageActivity crop = Robolectric.buildActivity(PKCropImageActivity.class,
				new Intent().putExtra("info", picture.getAbsolutePath())).setup().get();
		// no picture address: refused, the screen stays for another try
		crop.uploadCrop("");
		assertTrue(await(new JobTestSupport.Condition() {
			public boolean holds() {
				return org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null;
			}
		}));
		assertTrue(!crop.isFinishing());
		// an account the server does not know
		final JobTestSupport.Reply reply = new JobTestSupport.Reply();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", "999999");
		params.put("pic", "http://img.example/x.jpg");
		new RequestTask(RuntimeEnvironment.getApplication(), reply, 6048).sendPkRequest(params);
		assertEquals(401, reply.answer().code);
	}
}
