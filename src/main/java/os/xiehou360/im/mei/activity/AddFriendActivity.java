/*
 * Looks up another user by their numeric ID and opens the matching profile screen. The confirm
 * button checks the trimmed input, shows a loading dialog and starts an AddFriend search with the
 * application's stored latitude and longitude, with this activity as the HttpMsg callback. The
 * search reports back through despatch or handleErrorInfo. These wrap the outcome in a Message for
 * the handler built in initHandler, so it is handled on the main thread. On success the found
 * user's ID picks the own-profile screen or another user's profile; on error the reported text is
 * shown in a message box.
 */
package os.xiehou360.im.mei.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.AddFriend;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.UserInfo;
import com.umeng.analytics.MobclickAgent;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.utils.CommLoadingDialog;
import os.xiehou360.im.mei.utils.Commtool;

/**
 * 添加好友
 */
public class AddFriendActivity extends Activity implements HttpMsg {

	private EditText xiehou_number_et;
	private Button ok_btn, title_right_btn;
	private TextView title_text;
	private ImageButton title_left_imgbtn;
	private LinearLayout add_friend_ll;
	private final int ERROR = 2, SUCCESS = 1;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_friend);

		MobclickAgent.updateOnlineConfig(this);

		title_right_btn = (Button) findViewById(R.id.title_right_btn);
		title_text = (TextView) findViewById(R.id.title_text);
		title_right_btn.setVisibility(View.GONE);
		title_left_imgbtn = (ImageButton) findViewById(R.id.title_left_imgbtn);
		title_left_imgbtn.setVisibility(View.VISIBLE);
		title_text.setText("添加好友");

		xiehou_number_et = (EditText) findViewById(R.id.xiehou_number_et);
		ok_btn = (Button) findViewById(R.id.ok_btn);
		add_friend_ll = (LinearLayout) findViewById(R.id.add_friend_ll);
		// Tapping the background container hides the soft keyboard that onCreate opens for the ID
		// field.
		add_friend_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Commtool.closeKeybord(AddFriendActivity.this, xiehou_number_et);
			}
		});

		ok_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Whitespace-only input counts as empty because the text is trimmed first; the
				// trimmed value is also what gets checked and searched, so " 123 " is sent as
				// "123".
				if (xiehou_number_et.getText().toString().trim().equals("")) {
					Commtool.messageBox(AddFriendActivity.this, "魅ID不能为空");
				} else {
					if (Commtool.isNumeric(xiehou_number_et.getText()
							.toString().trim())) {
						CommLoadingDialog.showDialog(AddFriendActivity.this,
								"正在查找，请稍候...", R.string.app_name);
						AddFriend af = new AddFriend(AddFriendActivity.this,
								AddFriendActivity.this);
						System.out.println(String.valueOf(XiehouApplication._lat)
								+ XiehouApplication._lon);
						af.search_friend(XiehouApplication._lat,
								XiehouApplication._lon, xiehou_number_et
										.getText().toString().trim());
					} else {
						Commtool.messageBox(AddFriendActivity.this, "魅ID必须为纯数字");
					}
				}

			}
		});
		title_left_imgbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The handler must exist before a search can call despatch or handleErrorInfo; it is
		// created here, before the user can press the button.
		initHandler();
		Commtool.openKeybord(this, xiehou_number_et);
	}

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Every reply, success or error, ends the search, so the loading dialog is closed
				// before the message type is examined.
				CommLoadingDialog.closeDialog();
				switch (msg.what) {
				case SUCCESS:
					// A null result only closes the dialog and leaves the user on this screen.
					if (msg.obj != null) {
						UserInfo ui = (UserInfo) msg.obj;
						// When the found ID equals the value stored under "Uid" for the signed-in
						// user, the own profile screen opens instead of another user's profile.
						if (ui.getUid().equals(
								SharedPreEditor.getUserInfo(
										AddFriendActivity.this, "Uid"))) {
							Intent it = new Intent(AddFriendActivity.this,
									MyInformationActivity.class);
							AddFriendActivity.this.startActivity(it);
							finish();
						} else {
							Intent it = new Intent(AddFriendActivity.this,
									PersonalInfoActivity.class);
							it.putExtra("userVO", (UserInfo) msg.obj);
							it.putExtra("type", 1);
							AddFriendActivity.this.startActivity(it);
							finish();
						}
					}
					break;
				case ERROR:
					Commtool.messageBox(AddFriendActivity.this,
							String.valueOf(msg.obj));
					break;
				}
			}

		};

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		Commtool.closeKeybord(this, xiehou_number_et);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	}

	@Override
	public void despatch(Object obj) {
		// Wrapping the result in a Message moves its handling onto the handler's thread, whichever
		// thread the callback arrives on.
		Message msg = new Message();
		msg.what = SUCCESS;
		msg.obj = obj;
		handler.sendMessage(msg);
	}

	@Override
	public void handleErrorInfo(String msg_content) {
		Message msg = new Message();
		msg.what = ERROR;
		msg.obj = msg_content;
		handler.sendMessage(msg);
	}

	@Override
	protected void onDestroy() {
		// Dismisses a dialog left open by a search still running when the screen is destroyed.
		CommLoadingDialog.closeDialog();
		super.onDestroy();
	}

}
