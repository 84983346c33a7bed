/*
 * Shows the user's real name and ID number as stored on the server. onCreate builds the views and
 * the handler, then starts the 6039 request behind a loading indicator. Replies come through
 * despatch or handleErrorInfo as Messages to the handler, which fills the two text views from the
 * JSON reply or shows the error text.
 */
package os.xiehou360.im.mei.activity.userinfo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.cn.nortenex.andengine.entity.UserinfoOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;

import org.json.JSONObject;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.app.XiehouApplication;

public class UserIndentityInfoActivity extends BaseActivity implements
		HttpMsg, View.OnClickListener {
	private Handler handler;
	private TextView real_name_tv,indentity_num_tv; 
	
	@Override
	protected void onDestroy() { 
		super.onDestroy();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_indentity_info);
		initWidget();
		initHandler();
		setLoading(R.string.loading_data, null);
		// The handler is created before this request starts because despatch posts every reply to
		// it.
		UserinfoOperation userinfoOperation = new UserinfoOperation(this,this, 6039);
		userinfoOperation.indentityInfo(getLoginKey(), getMyUid());
	}

	
	private void initWidget() {

		findTitleView();
		
		real_name_tv = (TextView) findViewById(R.id.real_name_tv);
		indentity_num_tv = (TextView)findViewById(R.id.indentity_num_tv);
		
		title_left_tv.setText(R.string.back);
		title_left_tv.setOnClickListener(this);
		title_right_tv.setVisibility(View.GONE);
		title_tv.setText("实名认证");
		 
	}

	private void initHandler() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Every message clears the loading indicator, whether it carries data or an error.
				setUnloading();
				switch (msg.what) {
				case 6039:
					try {
						// msg.obj is read as JSON; missing name or idCard fields show as empty
						// text, and a reply that fails to parse leaves both views unchanged.
						JSONObject jsonObject = new JSONObject(String.valueOf(msg.obj));
						real_name_tv.setText(jsonObject.optString("name", ""));
						indentity_num_tv.setText(jsonObject.optString("idCard", ""));
					} catch (Exception e) { 
					}
					
					break;
				case 100000: 
					XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
					break;
				default:
					break;
				}

			}
		};
	}
	


	@Override
	public void onClick(View v) {
		switch (v.getId()) { 
		case R.id.title_left_tv:
			finish(); 
			break; 
		default:
			break;
		}
	}

	/**
	 * Wraps the reply in a Message so the handler updates the views rather than the calling
	 * thread.
	 */
	@Override
	public void despatch(Object obj, Object object1, Object extra, int type,
			int arg1, int arg2) {
		Message message = new Message();
		message.obj = obj;
		message.what = type;
		message.arg1 = arg1;
		message.arg2 = arg2;
		handler.sendMessage(message);

	}

	/**
	 * Only the error text is kept; it is shown as a toast under 100000.
	 */
	@Override
	public void handleErrorInfo(String errorInfo, int errorCode, int responseCode) {
		Message message = new Message();
		message.obj = errorInfo;
		message.what = 100000;
		handler.sendMessage(message);
	}

}
