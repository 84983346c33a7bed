/*
 * Runs the captcha check before a password-protected binding change. onCreate takes "pwd" from the
 * Intent and requests a captcha through checkPassword with type 4 and null code and password. The
 * reply 1016 carries the image URL, which is downloaded on a background thread; tapping the image
 * fetches a new one. Tapping the finish button sends checkPassword again with the typed code and
 * pwd. Reply 1015 sets result 1318 and closes the screen, and errors arrive as message 100000.
 */
package os.xiehou360.im.mei.activity.unlogin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.cn.nortenex.andengine.entity.LoginRegistOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.widget.MyEditText;
import os.xiehou360.im.mei.widget.MyTextWatcher;

/** 绑定验证码界面 */
public class VertifyBindActivity extends BaseActivity implements
		View.OnClickListener, HttpMsg{

	private MyEditText vertify_edittext;
	private ImageView vertify_image;
	/**
	 * Password from the Intent; it is sent with the typed code in login.
	 */
	private String pwd;
	private Bitmap bitmap;
	private Handler handler;
	/**
	 * Keeps captcha requests from overlapping; it is cleared by image message 1, by an error, or
	 * by a null URL.
	 */
	boolean my_loading;
	
	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_vertify);
		pwd = getIntent().getStringExtra("pwd");
		initWidget();
		initHandler();
		getVertifyCode();
	}
	
	private void getVertifyCode(){
		if(my_loading){
			XiehouApplication.getInstance().showToast("正在加载验证码");
		}else{
			my_loading = true;
			setLoading(R.string.about, "正在加载验证码,请稍后...");
			LoginRegistOperation loginRegistOperation = new LoginRegistOperation(
					getApplicationContext(), this, 1016);
			// Null code and password make this a request for the captcha image, which is answered
			// as message 1016.
			loginRegistOperation.checkPassword(getMyUid(), 4, null, null);
		}
	}
	
	private void initWidget() {
		findTitleView();
		vertify_edittext = (MyEditText) findViewById(R.id.vertify_edittext);
		vertify_image = (ImageView) findViewById(R.id.vertify_image);
		
		title_left_tv.setOnClickListener(this);
		title_right_tv.setOnClickListener(this);
		vertify_image.setOnClickListener(this);
		
		title_left_tv.setText(R.string.back);
		title_right_tv.setText(R.string.finish);
		title_tv.setText("输入验证码");
		

		setTitleState();

		MyTextWatcher myTextWatcher = new MyTextWatcher(vertify_edittext, null,
				title_right_tv);
		vertify_edittext.addTextChangedListener(myTextWatcher.textWatcher);

	}
	
	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// 验证码图片下载结束
				case 1:
					if(bitmap != null){
						vertify_image.setImageBitmap(bitmap);
					}else{
						XiehouApplication.getInstance().showToast("图片下载失败");
					}
					setUnloading();
					my_loading = false;
					break;
				case 100000:
					setUnloading();
					my_loading = false;
					String toast = String.valueOf(msg.obj);
					XiehouApplication.getInstance().showToast(toast);
					// Only error code 715 closes the screen; other errors leave it open so the
					// user can retry.
					if(msg.arg1 == 715){
						finish();
					}
					break;
				case 1016:
					if(msg.obj != null){
						loadImage(String.valueOf(msg.obj));
					}else{
						setUnloading();
						my_loading = false;
					}
					break;
				case 1015:
					setUnloading();
					
					// 1318 is the result code the calling activity receives when the check
					// succeeds.
					setResult(1318);
					finish();
					break;
				}
			}
		};
	}

	private void login(String loginCode) {
		if(!loading){
			setLoading(R.string.about, "正在操作,请稍后...");
			LoginRegistOperation loginRegistOperation = new LoginRegistOperation(
					getApplicationContext(), this, 1015);
			// The same call as getVertifyCode, now with the typed code and pwd, answered as
			// message 1015.
			loginRegistOperation.checkPassword(getMyUid(), 4, vertify_edittext.getText().toString().trim(), this.pwd);
		}
	}
	
	/**
	 * A null bitmap after an exception or OutOfMemoryError still leads to message 1, which shows a
	 * failure toast and clears loading.
	 */
	private void loadImage(final String image_url) {
		new Thread() {
			public void run() {
				super.run();
				try {
					bitmap = null;
					URL url = new URL(image_url);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setConnectTimeout(5000);
					conn.setRequestMethod("GET");
					InputStream inStream = conn.getInputStream();
					bitmap = BitmapFactory.decodeStream(inStream);
					
				} catch (Exception e) {
				}catch (OutOfMemoryError e) {
				}
				handler.sendEmptyMessage(1);
			}

		}.start();
	}
	
	
	/**
	 * 输入为空时禁用完成按钮
	 * */
	private void setTitleState() {
		if (vertify_edittext.getText().length() == 0) {
			title_right_tv.setEnabled(false);

		} else {
			title_right_tv.setEnabled(true);
		}
	}
	
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:
			finish();
			break;
		case R.id.title_right_tv:
			login(vertify_edittext.getText().toString().trim());
			break;
		case R.id.vertify_image:
			getVertifyCode();
			break;
		}
	}

	@Override
	public void despatch(Object data, Object extra1, Object extra2, int what, int code, int flag) {
		Message message = new Message();
		message.what = what;
		message.obj = data;
		message.arg1 = code;
		handler.sendMessage(message);
	}
	@Override
	public void handleErrorInfo(String errorMessage, int errorCode, int type) {
		Message message = new Message();
		message.what = 100000;
		message.obj = errorMessage;
		message.arg1 = errorCode;
		handler.sendMessage(message);
	}

}
