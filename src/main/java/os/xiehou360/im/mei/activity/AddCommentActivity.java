/*
 * Lets the user write a reply or a comment on a photo, using the target user, photo id, type and
 * xuid passed in the starting Intent. Confirming builds a UserPhotoReply from the text and the
 * saved login info and sends it through PhotoReply.addComment. The onAdd and onError callbacks
 * only post a Message to handler, which closes the loading dialog, shows the error or the charm
 * bonus, and on success returns the reply to the caller and finishes.
 */
package os.xiehou360.im.mei.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.PhotoReply;
import com.cn.nortenex.andengine.factory.PhotoReplyListener;
import com.cn.nortenex.andengine.model.UserPhotoReply;
import com.umeng.analytics.MobclickAgent;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.utils.CommLoadingDialog;
import os.xiehou360.im.mei.utils.Commtool;

public class AddCommentActivity extends Activity implements OnClickListener,PhotoReplyListener {
	/**
	 * Back button and confirm button in the title bar.
	 */
	private ImageButton title_left_imgbtn, title_right_imgbtn;/* 返回按钮 ,确定按钮 */
	private Button title_right_btn;
	private EditText me_want_et;/* 编辑text */
	private TextView title_text, me_want_text;/* 标题, */
	/**
	 * 1 when the Intent has no "type" extra; stored on the reply and passed to addComment.
	 */
	private int type;
	private String uid,username,picId;
	private String xuid;
	/**
	 * Message codes for handler: ERROR carries the error text in obj, SUCCESS the added value in
	 * the data bundle under "add".
	 */
	private final int ERROR=2;
	private final int SUCCESS=1;
	/**
	 * Built when the user confirms and kept until SUCCESS, so the handler can return the same
	 * object to the caller.
	 */
	UserPhotoReply userPhotoReply;
	private Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.me_want);
		MobclickAgent.updateOnlineConfig(this);
		type= getIntent().getIntExtra("type", 1);
		username=getIntent().getStringExtra("username");
		uid=getIntent().getStringExtra("uid");
		xuid=getIntent().getStringExtra("xuid");
		picId =getIntent().getStringExtra("picId");
		title_right_btn = (Button) findViewById(R.id.title_right_btn);
		title_right_btn.setVisibility(View.GONE);
		me_want_et = (EditText) findViewById(R.id.me_want_et);
		title_right_imgbtn = (ImageButton) findViewById(R.id.title_right_imgbtn);
		title_text = (TextView) findViewById(R.id.title_text);
		title_left_imgbtn = (ImageButton) findViewById(R.id.title_left_imgbtn);
		title_left_imgbtn.setVisibility(View.VISIBLE);
		me_want_text =(TextView) findViewById(R.id.me_want_text);
		me_want_text.setText("请勿发布恶意 ，色情评论 ，违规者永久禁用帐号。");
		title_left_imgbtn.setOnClickListener(this);
		title_right_imgbtn.setVisibility(View.VISIBLE);
		title_right_imgbtn.setImageResource(R.drawable.ic_confirm);
		title_right_imgbtn.setOnClickListener(this);
		// Created in onCreate, so results posted from the callbacks are handled on the main
		// thread.
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				CommLoadingDialog.closeDialog();
				switch (msg.what) {
				case ERROR:
					Commtool.messageBox(AddCommentActivity.this, String.valueOf(msg.obj));
					break;
				case SUCCESS:
					int add=msg.getData().getInt("add", 0);
					// A value of 0 means no bonus and shows no message; for example, onAdd(3)
					// shows the message ending in "+3" before the screen closes.
					if(add!=0){
						Commtool.messageBox(AddCommentActivity.this,"已评论，为TA魅力+"+add);
					}
					Intent itIntent=new Intent();
					itIntent.putExtra("reply", userPhotoReply);
					// The caller gets the new reply under "reply" with result code 4.
					setResult(4, itIntent);
					finish();
					break;
				}
			}
		};
		Commtool.openKeybord(this, me_want_et);
		// type 1 is a reply, anything else a comment
		if(type==1){
			title_text.setText("回复");
		}else{
			title_text.setText("评论");
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_imgbtn:
			finish();
			break;
		case R.id.title_right_imgbtn:/**点击确认得到编辑text里面的内容 */
			// Text that is empty after trimming is rejected and nothing is sent; the trimmed text
			// is what gets stored.
			if(me_want_et.getText().toString().trim().equals("")){
				Commtool.messageBox(AddCommentActivity.this, "内容不能为空");
				return;
			}
			userPhotoReply= new UserPhotoReply();
			userPhotoReply.setReplyContent(me_want_et.getText().toString().trim());
			userPhotoReply.setToUsername(username);
			userPhotoReply.setFromUsername(SharedPreEditor.getUserInfo(this, "username"));
			userPhotoReply.setToUid(uid);
			userPhotoReply.setFromUid(SharedPreEditor.getUserInfo(this, "Uid"));
			// The "picId" extra must be a decimal integer string; a missing or non-numeric value
			// makes parseInt throw NumberFormatException.
			userPhotoReply.setImageID(Integer.parseInt(picId));
			userPhotoReply.setType(type);
			// The reply time is set on the device to a fixed label, not taken from the server.
			userPhotoReply.setReplyTime("刚刚");
			CommLoadingDialog.showDialog(this, "正在执行操作", R.string.about);
			PhotoReply photoReply =new PhotoReply(this, this,1);
			photoReply.addComment(userPhotoReply, type,xuid);
			break;
		}
	}
	@Override
	public void onQuery(Object o, String imgId) {
	}
	@Override
	public void onError(String error) {
		Message msg=new Message();
		msg.what=ERROR;
		msg.obj=error;
		handler.sendMessage(msg);
	}
	@Override
	public void onDelete(int result) {
		
	}
	@Override
	public void onAdd(int result) {
		Message msg =new Message();
		msg.what=SUCCESS;
		msg.getData().putInt("add", result);
		handler.sendMessage(msg);
	}
	@Override
	protected void onDestroy() {
		CommLoadingDialog.closeDialog();
		super.onDestroy();
	}
}
