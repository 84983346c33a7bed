/*
 * Lets the user write a comment on a post and choose whether it appears under their real name or
 * an anonymous identity, then hands the result back to the launching screen. Launch extras supply
 * the post id, the commenter's display info, an earlier anonymity choice and optionally a comment
 * being replied to. Server results arrive through despatch and handleErrorInfo, which only post
 * messages to mHandler, so every UI change happens in handleMessage on the main thread. Send
 * returns RESULT_OK with the comment info; the back key or a tap on the background returns
 * RESULT_CANCELED with the user info and the current anonymity flag.
 */
package os.xiehou360.im.mei.activity.talk;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.TalkOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.AnonymousInfo;
import com.cn.nortenex.andengine.model.TalkNoNameInfo;
import com.branevia.imageview.loader.ImageLoader;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.activity.talk.img.bean.TalkCommentInfo;
import os.xiehou360.im.mei.activity.talk.img.bean.TalkReplayInfo;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.util.StringUtils;

public class TalkCommentActivity extends BaseActivity implements
		HttpMsg, View.OnClickListener {
	private Handler mHandler;
	private UserconfigShareprefence mShareprefence;
	private String mTalkId = "";
	private AnonymousInfo mAnonymousInfo;
	private TalkReplayInfo mReplayInfo;
	private EditText mEtComment;
	private TalkCommentInfo mCommentInfo;
	private boolean mCanSelect = true;
	private boolean mHasReply = false;
	private boolean mMusuNoNameReply = false;

	private boolean mIsKeyBoardShow = false;

	private TalkNoNameInfo mUserInfo;
	private boolean mShowNoName;
	private boolean mNeedShowNoName = false;
	private ImageLoader mImageLoader;
	private ImageView mIvHead;

	/**
	 * Asks the server for this user's anonymous identity on the post under action 5052. The answer
	 * comes back through despatch, which always posts it as message 5052.
	 */
	private void getAnonyousData() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", getMyUid());
		map.put("loginKey", getLoginKey());
		map.put("dtId", mTalkId);
		new TalkOperation(this, this, "http://api.talkserver.example/call.do?cmd=dongtai45.getplanonymous")
				.requestNewActions(5052, map);
	}
 
	private void initHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// 52102 is the code handleErrorInfo uses, so any request failure only shows the
				// server's error text.
				if (msg.what == 52102) {
					showToast((String) msg.obj);
				}
				// A non-null otherMsg means msg.obj holds an AnonymousInfo and the identity picker
				// opens. A null otherMsg forces anonymous mode and locks it, so a later head tap
				// only shows a toast because mAnonymousInfo is still null.
				if (msg.what == 5052) {
					if (msg.getData().getSerializable("other_msg") != null) {
						mAnonymousInfo = (AnonymousInfo) msg.obj;
						mCanSelect = true;
						showSelect();
					} else {
						mCommentInfo.setAnonymoused(true);
						mCanSelect = false;
						mMusuNoNameReply = true;
					}
				}
			}

		};
	}

	private void showToast(String msg) {
		XiehouApplication.getInstance().showToast(msg);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_talk_comment);
		mShareprefence = new UserconfigShareprefence(this);
		// getStringExtra returns null when the extra is absent, which replaces the "" default.
		mTalkId = getIntent().getStringExtra("talk_id");
		initHandler();
		mUserInfo = (TalkNoNameInfo) getIntent().getSerializableExtra("info");
		mShowNoName = getIntent().getBooleanExtra("need_noname", false); // 前面一层的选择结果
		mNeedShowNoName = getIntent().getBooleanExtra("show_need_noname", false); // 需要显示选择的一层

		// The picker layer is fetched up front only when the caller asks for it; otherwise it is
		// fetched when the head is tapped.
		if (mNeedShowNoName) {
			getAnonyousData();
		}

		// This is created after the request is sent, and that order still works. The reply is
		// queued on mHandler, which was built on this thread, so handleMessage cannot run until
		// onCreate returns.
		mCommentInfo = new TalkCommentInfo();
		mCommentInfo.setAnonymoused(mShowNoName);// 默认是否匿名评论取决于传入的选择结果

		mImageLoader = ImageLoader.getInstance(this);
		mIvHead = (ImageView) findViewById(R.id.iv_comment_head);
		// mUserInfo comes from the "info" extra and is dereferenced here, so callers must always
		// supply it.
		mImageLoader.download(mUserInfo.getImgurl(), mIvHead,
				R.drawable.commhead);
		mEtComment = (EditText) findViewById(R.id.talk_et);
		// Returning false lets the EditText keep its normal touch handling, such as cursor
		// placement and the keyboard, after focus is requested.
		mEtComment.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mEtComment.requestFocus();
				return false;
			}
		});

		findViewById(R.id.talk_tv_send).setOnClickListener(this);
		findViewById(R.id.rl_layout).setOnClickListener(this);
		findViewById(R.id.head_framelayout).setOnClickListener(this);
		findViewById(R.id.talk_ll_replay_true).setOnClickListener(this);
		findViewById(R.id.talk_ll_replay_noname).setOnClickListener(this);

		// In reply mode the quoted text and reference ids are copied into mCommentInfo, so they
		// travel back with the result on send.
		mHasReply = getIntent().hasExtra("talk_reply_info");
		if (mHasReply) {
			findViewById(R.id.ll_select_reply).setVisibility(View.GONE);
			findViewById(R.id.talk_ll_replay).setVisibility(View.VISIBLE);
			mReplayInfo = (TalkReplayInfo) getIntent().getSerializableExtra(
					"talk_reply_info");
			ImageView replyIv = (ImageView) findViewById(R.id.iv_comment_head_reply);
			TextView tvReplyTxt = (TextView) findViewById(R.id.tv_talk_replay_msg);
			mCommentInfo.setRefContext(mReplayInfo.getDycContent());
			mCommentInfo.setRefAtMsg(mReplayInfo.getRefAtMsg());
			mCommentInfo.setRefId(mReplayInfo.getRefId());
			mImageLoader.download(mReplayInfo.getHead(), replyIv,
					R.drawable.commhead);
			tvReplyTxt.setText(mReplayInfo.getDycContent());
		} else {
			// Both branches hide the picker; only showSelect makes it visible.
			findViewById(R.id.ll_select_reply).setVisibility(View.GONE);
			findViewById(R.id.talk_ll_replay).setVisibility(View.GONE);
		}

		final View rootView = findViewById(R.id.rl_layout);
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// The root view is the whole window and rl_layout shrinks when the
						// keyboard resizes it. For example, 1920 - 1150 = 770 is more than 100, so
						// the keyboard is treated as shown, while 1920 - 1860 = 60 is not.
						int heightDiff = rootView.getRootView().getHeight()
								- rootView.getHeight();
						if (heightDiff > 100) { // if more than 100 pixels,
												// its probably a keyboard...
							mIsKeyBoardShow = true;
						} else {
							mIsKeyBoardShow = false;

						}
					}
				});

	}

	@Override
	public void despatch(Object result, Object otherMsg, Object otherMsg2,
			int apiResultCode, int cmdCode, int action) {
		// Every success is tagged 5052 whatever cmdCode is, and handleMessage uses only whether
		// otherMsg is null to tell the two outcomes apart.
		Message msg = new Message();
		msg.what = 5052;
		msg.arg1 = apiResultCode;
		msg.arg2 = cmdCode;
		msg.obj = result;
		Bundle bundle = new Bundle();
		bundle.putSerializable("other_msg", (Serializable) otherMsg);
		bundle.putSerializable("other2_msg", (Serializable) otherMsg2);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	@Override
	public void handleErrorInfo(String errorInfo, int apiResultCode, int action) {
		Message msg = new Message();
		msg.what = 52102;
		msg.arg1 = apiResultCode;
		msg.arg2 = action;
		msg.obj = errorInfo;
		mHandler.sendMessage(msg);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The cancel result still carries the identity and anonymity flag, so the caller can keep
		// the user's choice. super.onKeyDown still runs after finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("talk_replay_comment_info_userinfo", mUserInfo);
			intent.putExtra("talk_replay_noname", mCommentInfo.isAnonymoused());
			setResult(RESULT_CANCELED, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * This needs mAnonymousInfo to be non-null; both callers set or check it first. The reply
	 * preview is hidden while the picker covers it.
	 */
	private void showSelect() {
		findViewById(R.id.ll_select_reply).setVisibility(View.VISIBLE);
		findViewById(R.id.talk_ll_replay).setVisibility(View.GONE);
		((TextView) findViewById(R.id.tv_talk_replay_usrname_true))
				.setText("实名:" + mShareprefence.getValue("username", ""));
		((TextView) findViewById(R.id.tv_talk_replay_username_noname))
				.setText("匿名:" + mAnonymousInfo.getName());

		ImageView ivNoName = (ImageView) findViewById(R.id.iv_comment_head_reply_noname);
		ImageView ivTrueName = (ImageView) findViewById(R.id.iv_comment_head_reply_true);
		mImageLoader.download(mAnonymousInfo.getImgurl(), ivNoName);
		mImageLoader.download(SharedPreEditor.getUserInfo(this, "Head"),
				ivTrueName, R.drawable.commhead);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.talk_tv_send://完成
			if(StringUtils.isEmpty(mEtComment.getText().toString().trim())){
				XiehouApplication.getInstance().showToast("评论不得为空");
				return ;
			}
			
			Intent intent = new Intent();
			mCommentInfo.setReplayContext(mEtComment.getText().toString());
			intent.putExtra("talk_replay_comment_info", mCommentInfo);
			intent.putExtra("talk_replay_comment_info_userinfo", mUserInfo);
			setResult(RESULT_OK, intent);
			finish();
			break;
		// The keyboard is closed only when the layout listener flagged it as shown; the screen
		// then cancels the same way as the back key.
		case R.id.rl_layout:
			if (mIsKeyBoardShow) {
				Commtool.closeKeybord(this, mEtComment);
			}

			Intent intent1 = new Intent();
			intent1.putExtra("talk_replay_comment_info_userinfo", mUserInfo);
			intent1.putExtra("talk_replay_noname", mCommentInfo.isAnonymoused());
			setResult(RESULT_CANCELED, intent1);
			finish();

			break;
		// The first tap with no identity starts a fetch, and the picker opens later from
		// handleMessage. After that, taps reopen it only while mCanSelect is true.
		case R.id.head_framelayout:
			if (mAnonymousInfo == null) {
				if (mMusuNoNameReply) {
					showToast("你已经选择匿名，不能更改评论身份");
					return;
				}
				getAnonyousData();
				return;
			} else if (mCanSelect) {
				showSelect();
			}
			break;
		// Real name: mUserInfo is rebuilt from the stored uid, username and head image, and the
		// real-name badge replaces the anonymous one.
		case R.id.talk_ll_replay_true:
			mCommentInfo.setAnonymoused(false);
			findViewById(R.id.ll_select_reply).setVisibility(View.GONE);
			if (mHasReply) {
				findViewById(R.id.talk_ll_replay).setVisibility(View.VISIBLE);
			}
			findViewById(R.id.iv_comment_true_name).setVisibility(View.VISIBLE);
			findViewById(R.id.iv_comment_no_name).setVisibility(View.GONE);

			mUserInfo.setId(getMyUid());
			mUserInfo.setName(mShareprefence.getValue("username", ""));
			mUserInfo.setImgurl(SharedPreEditor.getUserInfo(TalkCommentActivity.this, "Head"));
			mImageLoader.download(
					SharedPreEditor.getUserInfo(TalkCommentActivity.this, "Head"),
					mIvHead, R.drawable.commhead);
			break;
		// Anonymous: the id becomes "0" and the name and avatar come from mAnonymousInfo. This row
		// is reachable only from the picker, which showSelect opens only after that info exists.
		case R.id.talk_ll_replay_noname:
			mCommentInfo.setAnonymoused(true);

			findViewById(R.id.ll_select_reply).setVisibility(View.GONE);
			if (mHasReply) {
				findViewById(R.id.talk_ll_replay).setVisibility(View.VISIBLE);
			}
			findViewById(R.id.iv_comment_no_name).setVisibility(View.VISIBLE);
			findViewById(R.id.iv_comment_true_name).setVisibility(View.GONE);

			mUserInfo.setId("0");
			mUserInfo.setName(mAnonymousInfo.getName());
			mUserInfo.setImgurl(mAnonymousInfo.getImgurl());
			mImageLoader.download(mAnonymousInfo.getImgurl(), mIvHead,
					R.drawable.commhead);
			break;
		default:
			break;
		}
	}
}
