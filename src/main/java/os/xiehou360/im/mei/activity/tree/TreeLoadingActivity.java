/*
 * Shows a looping loading animation while it asks a TreeHandler for tree data, then opens the
 * matching tree screen. The intent's "type" picks the request: 1 loads the signed-in user's own
 * tree with the stored Uid and loginCode, 2 loads another user's tree by the "uid" extra, and any
 * other value closes the screen at once. TreeHandler reports back through treeError and
 * treeOperation, which post messages to a Handler built in onCreate. That Handler reads the type
 * field, which can switch from 2 to 1 partway through.
 */
package os.xiehou360.im.mei.activity.tree;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.TreeHandler;
import com.cn.nortenex.andengine.factory.HttpMsg_Treeoperation;
import com.cn.nortenex.andengine.model.TreeInfo;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.utils.Commtool;

public class TreeLoadingActivity extends BaseActivity implements
		HttpMsg_Treeoperation {

	private ImageView tree_loading;

	/**
	 * Set from the intent, and changed to 1 when a requested tree turns out to be the user's own.
	 */
	private int type;
	private String uid;
	private Handler handler;

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tree_loading_dialog);
		tree_loading = (ImageView) findViewById(R.id.tree_loading);

		type = getIntent().getIntExtra("type", 0);
		uid = getIntent().getStringExtra("uid");

		try {
			// If the background is not an AnimationDrawable, the cast throws and the catch
			// swallows it, so setup still goes on to the request.
			AnimationDrawable animaition = (AnimationDrawable) tree_loading
					.getBackground();

			// Returning here also skips initHandler and the tree request below.
			if (animaition == null)
				return;

			animaition.setOneShot(false);

			if (animaition.isRunning())
				animaition.stop();

			animaition.start();

		} catch (Exception e) {

		}
		// Must run before either request, because the callbacks post to this handler.
		initHandler();
		if (type == 1) {
			TreeHandler treeHandler = new TreeHandler(this, this, 1);
			treeHandler.getTreeInfoSelf(
					SharedPreEditor.getUserInfo(this, "Uid"),
					SharedPreEditor.getUserInfo(this, "loginCode"));
		} else if (type == 2) {
			TreeHandler treeHandler = new TreeHandler(this, this, 2);
			treeHandler.getTreeInfoOther(
					SharedPreEditor.getUserInfo(this, "Uid"), uid);
		} else {
			finish();
		}
	}

	/**
	 * 初始化handler
	 */
	@SuppressLint("HandlerLeak")
	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Sent by treeError: shows the error text and closes this screen.
				case 1:
					Commtool.treeMessageBox(TreeLoadingActivity.this,
							String.valueOf(msg.obj));
					TreeLoadingActivity.this.finish();
					break;
				case 2:

					TreeInfo treeInfo = null;

					if (msg.obj != null && msg.obj instanceof TreeInfo) {
						treeInfo = (TreeInfo) msg.obj;
					}

					// When type is 1 the screen always finishes, whether or not data came back.
					if (type == 1) {
						if (treeInfo != null) {
							// These broadcasts go out before TreeMeActivity is opened, so any
							// screens listening for these actions can close first.
							Intent it = new Intent("com.xiehou.tree.finish");
							sendBroadcast(it);
							Intent intent = new Intent("com.xiehou.tree.list.finish");
							sendBroadcast(intent);
							UserconfigShareprefence userconfigShareprefence = new UserconfigShareprefence(
									TreeLoadingActivity.this);
							userconfigShareprefence.setIntConfig("tree_level",
									treeInfo.getTreeLevel());
							Intent in = new Intent(TreeLoadingActivity.this,
									TreeMeActivity.class);
							XiehouApplication.getInstance().setTreeId(treeInfo.getTreeId());
							in.putExtra("treeInfo", treeInfo);
							startActivity(in);
						} else {
							Commtool.treeMessageBox(TreeLoadingActivity.this,
									"返回数据为空");
						}

						finish();
					} else {
						if (treeInfo != null) {
							// A non-numeric uid in the reply is replaced with the requested uid,
							// so the comparison below has a value to test.
							if (!Commtool.isNumeric(treeInfo.getUid())) {
								treeInfo.setUid(uid);
							}
							// Matches when the tree belongs to the current user, either as its
							// owner uid or as its other uid.
							if (treeInfo.getUid().equals(
									SharedPreEditor.getUserInfo(
											TreeLoadingActivity.this, "Uid"))
									|| (Commtool.isNumeric(treeInfo
											.getOtherUid()) && treeInfo
											.getOtherUid()
											.equals(SharedPreEditor
													.getUserInfo(
															TreeLoadingActivity.this,
															"Uid")))) {
								// Re-requests the tree as the user's own and keeps this screen
								// open; the next type 2 message then takes the type 1 branch.
								type = 1;
								TreeHandler treeHandler = new TreeHandler(
										TreeLoadingActivity.this,
										TreeLoadingActivity.this, 1);
								treeHandler.getTreeInfoSelf(
										SharedPreEditor.getUserInfo(
												TreeLoadingActivity.this,
												"Uid"),
										SharedPreEditor.getUserInfo(
												TreeLoadingActivity.this,
												"loginCode"));
							} else {
								Intent intent = new Intent(
										TreeLoadingActivity.this,
										TreeOtherActivity.class);
								intent.putExtra("uid", uid);
								intent.putExtra("treeInfo", treeInfo);
								startActivity(intent);
								finish();
							}
						} else {
							Commtool.treeMessageBox(TreeLoadingActivity.this,
									"对方尚未种植爱情树");
							finish();
						}
					}

					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	public void treeError(String error, int type) {
		Message message = new Message();
		message.obj = error;
		message.what = 1;
		this.handler.sendMessage(message);
	}

	@Override
	public void treeOperation(Object object, Object object2, int type,
			int langType) {

		// Only the first object is forwarded; object2, type and langType are not used here.
		Message message = new Message();
		message.obj = object;
		message.what = 2;
		this.handler.sendMessage(message);
	}
}
