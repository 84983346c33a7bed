/*
 * Shows a popup with one PK photo and its score, and lets the user open the owner's profile,
 * delete the photo or share it. onCreate reads the id, type and picture URL from the Intent,
 * builds the views, then sends request 6047 for the photo's details. Both request callbacks wrap
 * their results in a Message and pass it to a PkMessageHandler, so replies are handled on its
 * thread rather than inside the callback. The buttons and showScores do nothing until pkInfo is
 * non-null. pkType decides what the two buttons mean: 1 for someone's photo (profile, vote), 2 for
 * one's own (delete, share).
 */
package os.xiehou360.im.mei.activity.pk;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.nortenex.andengine.model.UserInfo;
import com.cn.nortenex.andengine.entity.RequestCallback;

import java.util.HashMap;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.activity.CommShareActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoSelfActivity;
import os.xiehou360.im.mei.util.Constants;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.widget.CommDialog;

public class PKToastInfoActivity extends BaseActivity implements android.view.View.OnClickListener,
		RequestCallback {

	private ImageView picView;
	private TextView scoreView;
	private TextView noticeView;
	private com.branevia.imageview.loader.ImageLoader imageLoader;
	/**
	 * Package-visible and null until data arrives; every use here checks it first, except the
	 * share text and requestPraise, which are reached only after such a check.
	 */
	com.cn.nortenex.andengine.model.PkInfo pkInfo;
	private int pkType;
	private String picUrl = "";
	private String pkId;
	private Handler handler;
	private ShareMenu shareMenu;
	UserconfigShareprefence reporter;
	CommDialog commDialog;
	private int gender;

	private void requestPkInfo() {
		com.cn.nortenex.andengine.entity.PkRequest pk = new com.cn.nortenex.andengine.entity.PkRequest(this, this,
				6047);

		java.util.Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("id", pkId);
		pk.send(paramsMap);
	}

	private void share(int shareType) {
		shareMenu.dismiss();
		// gender comes from the "other_msg" extra, where 1 picks the first adjective; with gender
		// 1 and a beat percent of 80 the text ends in "击败了全国80%的人".
		String text = "长的" + (gender == 1 ? "帅" : "漂亮") + "的都来了，我的颜值击败了全国"
				+ pkInfo.getBeatPercent() + "%的人";
		String imageUrl = picUrl;
		String link = "http://mob.share-host.example/event/mobilefacescoreShare/index.html?id="
				+ pkId;

		Intent intent = new Intent(PKToastInfoActivity.this,
				CommShareActivity.class);
		// The ShareCallback items map to types 1–5; type 2 sends only the score text, types 1, 4
		// and 5 send a fixed line plus the score text as title, and type 3 adds the award flag and
		// appends a mention to the text.
		if (shareType == 2) {
			intent.putExtra("share_content", text);
		}
		if (shareType == 1) {
			intent.putExtra("share_content", "听说颜值高的人都在玩这个");
			intent.putExtra("share_title", text);
		}
		if (shareType == 3) {
			intent.putExtra("share_award", true);
			text += "@示例账号 ";
			intent.putExtra("share_content", text);
		}
		if (shareType == 4) {
			intent.putExtra("share_content", "听说颜值高的人都在玩这个");
			intent.putExtra("share_title", text);
		}
		if (shareType == 5) {
			intent.putExtra("share_content", "听说颜值高的人都在玩这个");
			intent.putExtra("share_title", text);
		}
		intent.putExtra("share_link", link);
		intent.putExtra("share_image", imageUrl);
		intent.putExtra("share_type", shareType);
		// Started for a result with code 1317; link, image and type are attached for every share
		// type.
		PKToastInfoActivity.this.startActivityForResult(intent,
				1317);
	}

	private void initViews() {
		picView = (ImageView) findViewById(R.id.iv_pic);
		scoreView = (TextView) findViewById(R.id.tv_pk_score);
		noticeView = (TextView) findViewById(R.id.tv_pk_notice);
		gender = getIntent().getIntExtra("other_msg", 0);
		findViewById(R.id.iv_close).setOnClickListener(this);
		Button btn1 = (Button) findViewById(R.id.btn_dialog1);
		Button btn2 = (Button) findViewById(R.id.btn_dialog2);
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		// Types other than 1 and 2 keep the button labels from the layout.
		if (pkType == 1) {
			btn1.setText("查看资料");
			if (gender == 1) {
				btn2.setText("为他拉票");
			} else {
				btn2.setText("为她拉票");
			}
		}
		if (pkType == 2) {
			btn1.setText("删除");
			btn2.setText("晒颜值");
		}
		imageLoader.display(picUrl, picView, R.drawable.img_default_for_pk);

		// 顶部区域在屏幕居中时的上下边界
		findViewById(R.id.rl_top).measure(0, 0);
		int topLine = (screenHeight - findViewById(R.id.rl_top)
				.getMeasuredHeight()) / 2;
		int bottomLine = (screenHeight + findViewById(R.id.rl_top)
				.getMeasuredHeight()) / 2;
		findViewById(R.id.rl_content).setOnTouchListener(
				new PkTouchListener(PKToastInfoActivity.this, topLine,
						bottomLine));

	}

	private void readIntent() {
		// picUrl may be null when the "info" extra is missing, which would also reach share as the
		// image URL.
		pkId = getIntent().getStringExtra("id");
		pkType = getIntent().getIntExtra("type", 0);
		picUrl = getIntent().getStringExtra("info");
		imageLoader = com.branevia.imageview.loader.ImageLoader.getInstance(PKToastInfoActivity.this);
	}

	final void showScores() {
		// 显示分数
		if (pkInfo != null) {
			String score = "颜值 <font color='#FFD849'>" + pkInfo.getScore()
					+ "</font>分";
			scoreView.setText(Html.fromHtml(score));
			String notice = "我的颜值击败了全国 <font color='#EF2423'>" + pkInfo.getBeatPercent()
					+ "%</font> 的人";
			noticeView.setText(Html.fromHtml(notice));
		}
	}

	final void requestPraise() {
		com.cn.nortenex.andengine.entity.PkRequest pk = new com.cn.nortenex.andengine.entity.PkRequest(this, this,
				6051);
		java.util.Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("id", pkInfo.getId());
		// Sends request 6051 keyed by the photo's id; this is the call the delete confirmation
		// makes.
		pk.sendWithId(paramsMap, pkInfo.getId());
	}

	final class DeleteCancelCallback implements OnClickListener {

		@Override
		public void onClick(View v) {
			commDialog.close();
		}
	}

	final class DeleteConfirmCallback implements OnClickListener {

		@Override
		public void onClick(View v) {
			requestPraise();
			commDialog.close();
		}
	}

	private void initHandler() {
		// Must run before requestPkInfo, since both callbacks post to this handler.
		handler = new PkMessageHandler(this);
	}

	private void showDeleteDialog() {
		// One dialog is created lazily and reused for later delete prompts.
		if (commDialog == null) {
			commDialog = new CommDialog(this);
		}
		commDialog.showConfirm(new DeleteConfirmCallback(), "确定要删除这张PK相片吗？",
				new DeleteCancelCallback(), "取消", "确定", "");
	}

	@Override
	public void onSuccess(Object requestBean, Object replyBean, Object obj, int type,
			int reqCode, int state) {
		Message message = new Message();
		message.what = type;
		message.arg1 = reqCode;
		message.arg2 = state;
		// obj carries the request bean, not the reply; type becomes what, so the handler
		// dispatches on it.
		message.obj = requestBean;
		handler.sendMessage(message);

	}

	@Override
	public void onFailure(String msg, int reqCode, int state) {
		Message message = new Message();
		// 100000 sets failures apart from the success types; obj holds the error text.
		message.what = 100000;
		message.arg1 = reqCode;
		message.arg2 = state;
		message.obj = msg;
		handler.sendMessage(message);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_dialog1:
			if (pkType == 1) {
				if (pkInfo != null) {
					// getUid is turned into a String so it can be compared with the uid stored in
					// pkInfo.
					if (!String.valueOf(getUid()).equals(pkInfo.getUid())) {
						// 跳转到对方资料页
						Intent intent = new Intent(PKToastInfoActivity.this,
								UserInfoOtherActivity.class);
						// The profile Intent carries a UserInfo holding only the uid.
						UserInfo bean = new UserInfo();
						bean.setUid(pkInfo.getUid());
						intent.putExtra("userInfo", bean);
						PKToastInfoActivity.this.startActivity(intent);
					} else {
						// 跳转到个人资料页
						Intent intent = new Intent(PKToastInfoActivity.this,
								UserInfoSelfActivity.class);
						PKToastInfoActivity.this.startActivity(intent);
					}
				}
				break;
			} else {
				// Any pkType other than 1 treats the first button as delete.
				if (pkInfo != null) {
					showDeleteDialog();
				}
			}
			break;
		case R.id.btn_dialog2:
			if (pkType == 1) {
				// The preference flag is cleared before the pkInfo check, so it resets even when
				// the data has not loaded yet.
				reporter.putInt(
						Constants.L_HAS_CLICK_PK_SHARE_N, 0);
			} else {
				reporter.putInt(
						Constants.L_MY_HAS_CLICK_PK_SHARE_N, 0);
			}

			if (pkInfo == null) {
				break;
			}
			// The share menu is built once; its listener is set again on every open.
			if (shareMenu == null) {
				shareMenu = new ShareMenu(PKToastInfoActivity.this, "分享至");
			}
			shareMenu.setOnItemClickListener(new ShareCallback());
			shareMenu.showAtLocation(picView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.iv_close:
			this.finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pk_toast_info);
		// Lets a touch outside the popup close it.
		setFinishOnTouchOutside(true);
		reporter = new UserconfigShareprefence(this);
		reporter.putInt(
				Constants.L_HAS_CLICK_PK_TOAST_INFO_N, 0);
		initHandler();
		// readIntent must come before initViews, which reads pkType, picUrl and imageLoader.
		readIntent();
		initViews();
		requestPkInfo();

	}

	final class ShareCallback implements OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Cancel only closes the menu; each other item calls share, which closes it too.
			if (id == R.id.tv_cancel) {
				shareMenu.dismiss();
			}
			if (id == R.id.tv_sina) {
				share(3);
			}
			if (id == R.id.tv_chat) {
				share(2);
			}
			if (id == R.id.tv_friends) {
				share(1);
			}
			if (id == R.id.tv_qqzone) {
				share(4);
			}
			if (id == R.id.tv_qq_friend) {
				share(5);
			}
		}
	}

}
