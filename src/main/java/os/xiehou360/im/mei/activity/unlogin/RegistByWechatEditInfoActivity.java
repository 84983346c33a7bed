/*
 * Collects the profile details for a registration that starts from third-party OAuth user data,
 * and submits them. onCreate reads the "openid", "srcType" and "info" extras, and initUI prefills
 * the avatar, name and gender from the "info" JSON. The sex and birthday dialogs fill mSex and
 * mBirthday. The finish button needs a birthday; it then sends a step notice and a register
 * request tagged 6034. Both network callbacks forward into mHandler. On 6034 the handler saves the
 * identity and profile, then jumps to IntroduceActivity; on 100000 it shows the error text.
 */
package os.xiehou360.im.mei.activity.unlogin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.LoginRegistOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.UserInfo;
import com.branevia.imageview.loader.ImageLoader;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.UserInfoDao;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.util.StringUtils;
import os.xiehou360.im.mei.widget.CommListviewDialog;
import os.xiehou360.im.mei.widget.DatePickDialog;
import os.xiehou360.im.mei.widget.MyEditText;

public class RegistByWechatEditInfoActivity extends BaseActivity implements HttpMsg, View.OnClickListener {

	/**
	 * Created in onCreate on the UI thread, so results and errors sent from despatch and
	 * handleErrorInfo are handled on that thread, where views can be touched.
	 */
	private Handler mHandler;
	private ImageView mIvWechatHead;
	private MyEditText mEtUserName;
	private Button mBtnFinish;
	private TextView mTvSex, mTvBirthday;
	private CommListviewDialog mCommDialog;
	private DatePickDialog mDatePickDialog;
	private String mBirthday;
	private String mHead;
	/**
	 * Taken from the "info" JSON and sent as "number". It stays at its initial value when no info
	 * extra is present.
	 */
	private String mOpenId = "";
	/**
	 * Holds 1 or 2 once set by initUI or the sex dialog; it remains 0 only if neither ran.
	 */
	private int mSex;
	private ImageLoader mImageLoader;
	private UserconfigShareprefence userconfigShareprefence;
	private RegistNoticeHelper registNoticeHelper;

	/**
	 * Raw intent extras, separate from mOpenId; they are stored only after registration succeeds.
	 */
	private String openid;
	private String srcType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist_wechat_editinfo);
		mImageLoader = ImageLoader.getInstance(this);
		userconfigShareprefence = new UserconfigShareprefence(this);
		registNoticeHelper = new RegistNoticeHelper(this);

		openid = getIntent().getStringExtra("openid");
		srcType = getIntent().getStringExtra("srcType");

		// The handler must exist before any request can call despatch or handleErrorInfo.
		initHandler();
		initUI();
	}

	private void initHandler() {
		mHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// The 6034 matches the what passed to LoginRegistOperation in sendRegister, so
				// msg.obj is the returned UserInfo.
				case 6034: // 微信注册成功
					SharedPreEditor.saveChangeUserInfo_comm(RegistByWechatEditInfoActivity.this, "OpenId", openid);
					SharedPreEditor.saveChangeUserInfo_comm(RegistByWechatEditInfoActivity.this, "srcType", srcType);
					UserInfo userInfo = (UserInfo) msg.obj;
					userconfigShareprefence.setValue_string("session_time", Commtool.getCurrentdate());
					saveCommInfo(userInfo);
					// 保存个人相册信息
					UserInfoDao userInfoDao = new UserInfoDao(XiehouApplication.getInstance().getSqliteInstance());
					// The photos are stored under the new uid before leaving the screen.
					userInfoDao.insertPictureList(userInfo.getUserPhotos(), userInfo.getUid());
					// Passing 0 stores bind_phone as 0 for a fresh account.
					jumpToMain(0);
					break;

				// Produced only by handleErrorInfo, whose obj is the error text.
				case 100000:
					XiehouApplication.getInstance().showToast((String) msg.obj);
					break;

				}
			};
		};
	}

	/**
	 * Writes the identity fields into both preference stores: uid to both, and head and loginCode
	 * to SharedPreEditor. It then saves the static and dynamic profile, titleType and phone.
	 * session_time is written a second time here.
	 */
	private void saveCommInfo(UserInfo userInfo) {
		userconfigShareprefence.setUid(userInfo.getUid());// 保存uid用于查询信息
		SharedPreEditor.saveChangeUserInfo_comm(this, "Uid", userInfo.getUid());// 保存uid用于查询信息
		SharedPreEditor.saveChangeUserInfo_comm(this, "Head", userInfo.getHead());// 保存头像
		SharedPreEditor.saveChangeUserInfo_comm(this, "loginCode", userInfo.getLoginCode());// 保存loginCode用于查询信息

		userconfigShareprefence.saveStaticUserInfo(userInfo);// 保存用户信息

		userconfigShareprefence.saveDymanicUserinof(userInfo);
		userconfigShareprefence.setValue_int("titleType", userInfo.getTitleType());

		userconfigShareprefence.setValue_string("session_time", Commtool.getCurrentdate());
		userconfigShareprefence.setValue_string("phone", userInfo.getPhone());
	}

	private void initUI() {
		findTitleView();
		title_left_tv.setText(R.string.back);
		title_tv.setText("完善资料");
		title_right_tv.setVisibility(View.GONE);
		title_left_tv.setOnClickListener(this);

		mIvWechatHead = (ImageView) findViewById(R.id.regist_img);
		mIvWechatHead.setImageResource(R.drawable.avatar);

		mEtUserName = (MyEditText) findViewById(R.id.nickname_edittext);
		mTvSex = (TextView) findViewById(R.id.sex_tv);
		mTvBirthday = (TextView) findViewById(R.id.birthday_tv);
		mBtnFinish = (Button) findViewById(R.id.regist_btn);

		mBtnFinish.setOnClickListener(this);
		mTvSex.setOnClickListener(this);
		mTvBirthday.setOnClickListener(this);

		mEtUserName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mEtUserName.setEditTextDrawable();
				} else {
					mEtUserName.setEditTextDrawableGone();
				}
			}
		});

		mEtUserName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				mEtUserName.setEditTextDrawable();
			}
		});

		// 微信基本信息json
		String userinfo = getIntent().getStringExtra("info");
		// Without an info extra nothing is prefilled: the default avatar stays, mHead stays null,
		// and mSex stays 0.
		boolean notEmpty = StringUtils.isNotEmpty(userinfo);
		try {
			if (notEmpty) {
				JSONObject getObj = new JSONObject(userinfo);
				JSONObject oauthUser = getObj.optJSONObject("oauthUser");
				mOpenId = oauthUser.optString("openId", "");
				mHead = oauthUser.optString("head", "");
				mImageLoader.download(mHead, mIvWechatHead);
				String username = oauthUser.optString("name", "");
				mEtUserName.setText(username);
				// Places the cursor from the name length; for example, a 20-character name puts it
				// at 11, and a 5-character name at 4. An empty name leaves it untouched.
				if (username.length() > 12) {
					mEtUserName.setSelection(11);
				} else if (username.length() > 0) {
					mEtUserName.setSelection(username.length() - 1);
				}

				// Only a gender of 1 maps to 1; any other value, including a missing field (0),
				// maps to 2.
				int sex = oauthUser.optInt("gender", 0);
				if (sex == 1) {
					mTvSex.setText("帅哥");
					mSex = 1;
				} else {
					mTvSex.setText("美女");
					mSex = 2;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			XiehouApplication.getInstance().showToast("数据出错");
			finish();
		}
	}

	/**
	 * 保存登录状态并跳转到介绍页
	 * 
	 * @param isBind
	 *            保存到bind_phone配置的值
	 */
	private void jumpToMain(int isBind) {
		// Copies the Uid that saveCommInfo stored in SharedPreEditor into the config store before
		// the flags are set.
		userconfigShareprefence.setUid(SharedPreEditor.getUserInfo(getApplicationContext(), "Uid"));
		userconfigShareprefence.setIntConfig("bind_phone", isBind);
		userconfigShareprefence.setBooleanConfig("needAutoRefreshContacts", true);

		Intent it = new Intent(this, IntroduceActivity.class);
		startActivity(it);
		// The intro screen is started before the activity stack is cleared, and the service starts
		// before this screen finishes.
		Commtool.clearActivity();
		XiehouApplication.getInstance().startService();
		finish();
	}

	/**
	 * 设置性别
	 */
	private void showSetSex() {
		if (mCommDialog == null) {
			mCommDialog = new CommListviewDialog(this);
		}
		mCommDialog.showDialogList(new String[] { "帅哥", "美女" }, R.string.choose_gender);

		// The listener is set again on every show. Position 0 matches the first array entry and
		// gives mSex 1; the other entry gives 2.
		mCommDialog.setOnitemClick(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == 0) {
					mTvSex.setText("帅哥");
					mSex = 1;
				} else {
					mTvSex.setText("美女");
					mSex = 2;
				}
			}
		});
	}

	/**
	 * 设置生日
	 */
	private void showSetBirthdat() {
		if (mDatePickDialog == null) {
			mDatePickDialog = new DatePickDialog(RegistByWechatEditInfoActivity.this);
		}
		mEtUserName.setEditTextDrawableGone();
		// The confirm callback built by getOnClickListener is what fills mBirthday.
		mDatePickDialog.showDialog(getOnClickListener(), "选择生日");
	}

	/**
	 * 获取日期选择框确认回调对象
	 * 
	 */
	private View.OnClickListener getOnClickListener() {
		return new View.OnClickListener() {
			public void onClick(View v) {
				// mBirthday is set only on confirm, so cancelling leaves the finish button
				// blocked.
				mBirthday = mDatePickDialog.getDate();
				mTvBirthday.setText(mBirthday);
				mDatePickDialog.dismiss();
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:
			finish();
			break;

		case R.id.regist_btn: // 完善資料

			// Only the birthday is checked here; the name and sex are sent as they are.
			if (StringUtils.isEmpty(mBirthday)) {
				XiehouApplication.getInstance().showToast("请填写生日");
			} else {
				// The step notice goes out before the register request, whatever the request's
				// outcome.
				registNoticeHelper.sendData(RegistNoticeHelper.STEP_PERFECTINFO);
				sendRegister();
			}

			break;

		case R.id.birthday_tv: // 選擇生日
			showSetBirthdat();
			break;

		case R.id.sex_tv: // 選擇性別
			showSetSex();
			break;

		default:
			break;
		}

	}

	/**
	 * 提交微信注册资料
	 */
	private void sendRegister() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The number comes from the JSON openId, not from the openid extra, and srcType is fixed
		// at 1 rather than the extra's value.
		map.put("number", mOpenId);
		map.put("srcType", 1);
		map.put("name", mEtUserName.getText().toString());
		map.put("head", mHead);
		map.put("gender", mSex);
		// Age and star sign are both derived from the same birthday string the dialog returned.
		map.put("age", Commtool.calcAge(mBirthday));
		map.put("starSign", Commtool.date2Constellation(mBirthday));
		map.put("birday", mBirthday);
		map.put("osType", 1);
		map.put("channel", Commtool.getChannel(this));

		// This activity acts as the HttpMsg callback, and 6034 comes back as the what in despatch.
		LoginRegistOperation operation = new LoginRegistOperation(this, this, 6034);
		operation.rquestData(map);
	}

	@Override
	public void despatch(Object data, Object first, Object second, int what, int arg1, int arg2) {
		// Only data, what, arg1 and arg2 are forwarded; first and second are dropped.
		Message message = mHandler.obtainMessage();
		message.what = what;
		message.arg1 = arg1;
		message.arg2 = arg2;
		message.obj = data;
		mHandler.sendMessage(message);
	}

	@Override
	public void handleErrorInfo(String msg, int code, int type) {
		// Errors reuse the handler path under what 100000, with code and type carried in arg1 and
		// arg2.
		Message message = mHandler.obtainMessage();
		message.what = 100000;
		message.arg1 = code;
		message.arg2 = type;
		message.obj = msg;
		mHandler.sendMessage(message);
	}

}
