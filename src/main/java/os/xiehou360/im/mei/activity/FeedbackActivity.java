/*
 * Lets the user type feedback text of up to 200 characters and submit it through UserIdea. The
 * confirm image button shows a loading dialog and calls sendOpinion, with this activity as the
 * HttpMsg callback. despatch or handleErrorInfo then close the dialog and pass a Message to
 * ideaHandler. The handler shows the outcome and finishes the activity on success.
 */
package os.xiehou360.im.mei.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cn.nortenex.andengine.entity.UserIdea;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.umeng.analytics.MobclickAgent;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.utils.CommLoadingDialog;
import os.xiehou360.im.mei.utils.Commtool;

@SuppressLint("HandlerLeak")
public class FeedbackActivity extends Activity implements HttpMsg {

	private ImageButton title_right_imgbtn;

	/**
	 * Both callbacks overwrite this field, and each call builds a fresh Message, so no Message is
	 * reused after it is sent.
	 */
	private Message msg;

	/**
	 * These message codes link the two HttpMsg callbacks to the cases in ideaHandler.
	 */
	private static final int IDEA_SUCCESS = 0;
	private static final int IDEA_ERROR = 1;

	private EditText editText;

	private ImageButton title_left_imgbtn;
	private Button title_right_btn;
	private TextView title_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.feedback);
		MobclickAgent.updateOnlineConfig(this);
		title_left_imgbtn = (ImageButton) findViewById(R.id.title_left_imgbtn);
		title_left_imgbtn.setVisibility(View.VISIBLE);
		title_right_btn = (Button) findViewById(R.id.title_right_btn);
		title_text = (TextView) findViewById(R.id.title_text);
		editText = (EditText) findViewById(R.id.feedback_et);

		title_right_imgbtn = (ImageButton) findViewById(R.id.title_right_imgbtn);
		title_right_imgbtn.setImageResource(R.drawable.ic_confirm);
		title_right_imgbtn.setVisibility(View.VISIBLE);
		title_left_imgbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		title_right_imgbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String idea = editText.getText().toString();
				// Text of 200 characters is sent, while 201 characters only shows a notice and
				// sends no request. The length is counted in UTF-16 chars.
				if (idea.length() > 200) {
					Commtool.messageBox(FeedbackActivity.this, "字数超过范围");
				} else {
					CommLoadingDialog.showDialog(FeedbackActivity.this,
							"正在提交数据", 0);
					// The activity is passed twice, once as the context and once as the HttpMsg
					// receiver of despatch or handleErrorInfo.
					UserIdea userIdea = new UserIdea(FeedbackActivity.this,
							FeedbackActivity.this);
					userIdea.sendOpinion(idea);
				}

			}
		});
		// The text button is hidden, and the confirm image button takes its place on the right of
		// the title bar.
		title_right_btn.setVisibility(View.GONE);
		title_text.setText(R.string.feedback);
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

	/**
	 * This handler is created with the activity instance on the main thread. Routing callback
	 * results through it makes the notice and finish run there.
	 */
	Handler ideaHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case IDEA_SUCCESS: {
				Commtool.messageBox(FeedbackActivity.this, "发送成功");
				finish();
				break;
			}
			case IDEA_ERROR: {
				// The error text given to handleErrorInfo is appended to the failure notice, and
				// the activity stays open so the user can resend.
				Commtool.messageBox(FeedbackActivity.this, "发送失败"
						+ msg.obj.toString());
				break;
			}
			}
		};
	};

	@Override
	public void despatch(Object result) {
		// The result object is ignored, so any call to despatch counts as success.
		CommLoadingDialog.closeDialog();
		msg = new Message();
		msg.what = IDEA_SUCCESS;
		ideaHandler.sendMessage(msg);
	}

	@Override
	public void handleErrorInfo(String err) {
		CommLoadingDialog.closeDialog();
		msg = new Message();
		msg.obj = err;
		msg.what = IDEA_ERROR;
		ideaHandler.sendMessage(msg);
	}

	@Override
	protected void onDestroy() {
		// This closes the dialog if the activity goes away while a request is still pending.
		CommLoadingDialog.closeDialog();
		super.onDestroy();
	}

}
