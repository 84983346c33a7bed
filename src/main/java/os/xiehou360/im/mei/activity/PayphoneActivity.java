/*
 * Pays for a purchase with a prepaid phone card: the user picks an operator and a face value,
 * types the card serial number and password, and submits. The shared step field tells despatch
 * what the current HttpMsg reply is: 2 while the face-value list requested in onCreate is pending,
 * and 1 after a card payment is sent. Replies and errors are posted to lvHandler, which closes the
 * loading dialog and then rebuilds the face-value labels, reports the payment result or shows the
 * error. Until the list arrives, the face-value dialog shows the built-in labels.
 */
package os.xiehou360.im.mei.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.PayMallCard;
import com.cn.nortenex.andengine.entity.PayMobileListCar;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.UserInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.utils.CommLoadingDialog;
import os.xiehou360.im.mei.utils.Commtool;

public class PayphoneActivity extends Activity implements View.OnClickListener, HttpMsg {
	private Button framebtn_phone;
	private TextView mHeadTitle;
	private Button framebtn_next;
	private ImageButton framebtn_back;
	private Button framebtn_operators;
	private Button framebtn_commit;
	private EditText mSerialNumber;
	private EditText mPassword;
	private Handler lvHandler;
	/**
	 * Dialog titles, with index 0 used by the operator dialog and index 1 by the face-value
	 * dialog.
	 */
	private String[] mDenomTitle = { "请选择充值类型", "请选择充值面额" };
	private String[] mOperators = { "中国移动", "中国联通", "中国电信" };
	/**
	 * Labels shown before the server list arrives; lvHandler replaces this array with one label
	 * per list entry.
	 */
	private String[] mDenomination_text = { "10元(可充1000魔豆)", "20元(可充2000魔豆)", "30元(可充3300魔豆)", "50元(可充5500魔豆)", "100元(可充12000魔豆)" };
	private List<UserInfo> merchandise;
	/**
	 * Holds 2 while the face-value list is loading and 1 once a payment is submitted, and despatch
	 * reads it to decide how to treat each reply.
	 */
	private int step;
	private int phoneType;
	/**
	 * Checked item of the operator dialog, kept so the dialog reopens on the last choice.
	 */
	private int type = 0;
	private int phoneDenomination;
	private String channel;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 毋须标题
		setContentView(R.layout.pay_phone);
		MobclickAgent.updateOnlineConfig(this);
		initView();
		CommLoadingDialog.showDialog(this, "正在加载数据..", R.string.about);
		// step must be 2 before the request starts so that despatch treats the reply as the
		// face-value list.
		step = 2;
		PayMobileListCar payMobileListCar = new PayMobileListCar(this, this);
		payMobileListCar.mobileBeanList(SharedPreEditor.getUserInfo(this, "Uid"));
		try {
			 ApplicationInfo appInfo = this.getPackageManager()
				    .getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
				   channel= appInfo.metaData.getString("UMENG_CHANNEL");
		} catch (Exception e) {
			System.out.println(e.getMessage());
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
	private void initView() {
		lvHandler = getLvHandler();

		framebtn_phone = (Button) findViewById(R.id.cardsum);
		framebtn_phone.setOnClickListener(this);

		mHeadTitle = (TextView) findViewById(R.id.title_text);
		mHeadTitle.setText("充值卡支付");

		framebtn_next = (Button) findViewById(R.id.title_right_btn);
		framebtn_next.setVisibility(View.GONE);

		framebtn_back = (ImageButton) findViewById(R.id.title_left_imgbtn);
		framebtn_back.setVisibility(View.VISIBLE);
		framebtn_back.setOnClickListener(this);

		framebtn_operators = (Button) findViewById(R.id.inputtype);
		framebtn_operators.setOnClickListener(this);

		framebtn_commit = (Button) findViewById(R.id.commitbutton);
		framebtn_commit.setOnClickListener(this);

		mSerialNumber = (EditText) findViewById(R.id.inputnumber);
		mSerialNumber.clearFocus();
		mSerialNumber.setOnClickListener(this);

		mPassword = (EditText) findViewById(R.id.inputpassword);
		mPassword.clearFocus();
		mPassword.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_imgbtn:
			finish();
			break;

		case R.id.inputtype:
			operators();
			break;

		case R.id.cardsum:
			denomination();
			break;
		case R.id.commitbutton:
			// If the face-value list never arrived, the submit button does nothing.
			if (merchandise != null) {
				String uid = SharedPreEditor.getUserInfo(this, "Uid");
				String bossType;
				// Maps the operator index to a type code: 0 and 1 are sent as "0" and "1", while 2
				// is sent as "3".
				if (phoneType == 2) {
					bossType = String.valueOf(phoneType + 1);
				} else {
					bossType = String.valueOf(phoneType);
				}

				// isValid returns true when either field is empty, so a missing serial number or
				// password shows the prompt and nothing is sent.
				if (isValid()) {
					Commtool.messageBox(this, "请输入充值卡序列号和密码.");
					
					break;
				}

				CommLoadingDialog.showDialog(this, "正在处理,请稍候...", 0);
				String loginKey = SharedPreEditor.getUserInfo(this, "loginCode");
				// Setting step to 1 makes despatch report the reply text as a payment result
				// rather than a list.
				step = 1;
				PayMallCard mall = new PayMallCard(this, this);
				// The chosen entry's unit price fills both amount arguments, and channel is the
				// value read from meta-data in onCreate, which may be null.
				mall.payMall(uid, loginKey, merchandise.get(phoneDenomination).getUnitPrice(), merchandise.get(phoneDenomination).getUnitPrice(),
						mSerialNumber.getText().toString(), mPassword.getText().toString(), bossType,channel);
			}
			break;
		}
	}

	/**
	 * Shows the three operators as a single-choice list, and the pick becomes the button text, the
	 * checked item and phoneType.
	 */
	private void operators() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_notification);
		builder.setTitle(this.mDenomTitle[0]);
		builder.setSingleChoiceItems(mOperators, type, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				framebtn_operators.setText(mOperators[which]);
				type = which;
				setPhoneType(which);
				dialog.dismiss();
			}
		});
		builder.show();
	}

	private void denomination() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_notification);
		builder.setTitle(this.mDenomTitle[1]);
		// which is used as an index into merchandise, so it picks the matching entry once
		// lvHandler has rebuilt the labels from that list.
		builder.setSingleChoiceItems(mDenomination_text, phoneDenomination, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// 面额列表未加载成功时不记录选择
				if (merchandise != null) {
					framebtn_phone.setText(merchandise.get(which).getUnitPrice()+"元");
					setPhoneDenomination(which);
				}
				dialog.dismiss();
			}
		});
		builder.show();
	}

	public int getPhoneType() {
		return phoneType;
	}

	public void setPhoneType(int phoneType) {
		this.phoneType = phoneType;
	}

	/**
	 * Returns true when the serial number field or the password field is empty.
	 */
	private boolean isValid() {
		return mSerialNumber.getText().toString().equals("") || mPassword.getText().toString().equals("");
	}

	public void setPhoneDenomination(int phoneDenomination) {
		this.phoneDenomination = phoneDenomination;
	}

	@SuppressLint("HandlerLeak")
	private Handler getLvHandler() {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				CommLoadingDialog.closeDialog();
				if (msg.what == 1) {
					// Shows the reply text and logs an event for a successful card payment.
					Commtool.messageBox(PayphoneActivity.this, msg.getData().getString("result"));
					Map<String,String> beans_ok = new HashMap<String, String>();
					beans_ok.put("recharge_beans", "充值卡支付成功");
					MobclickAgent.onEvent(PayphoneActivity.this, "beans",beans_ok);

				} else if (msg.what == 2) {
					// Builds one label per entry from the unit price, "元(可充", the count and "魔豆)";
					// for example, an entry priced 10 with count 1000 gives "10元(可充1000魔豆)".
					mDenomination_text = new String[merchandise.size()];
					for (int i = 0; i < merchandise.size(); i++) {
						StringBuffer stringBuffer = new StringBuffer();
						stringBuffer.append(merchandise.get(i).getUnitPrice());
						stringBuffer.append("元(可充");
						stringBuffer.append(merchandise.get(i).getCount());
						stringBuffer.append("魔豆)");
						mDenomination_text[i] = stringBuffer.toString();
					}
				} else if (msg.what == -1) {
					Commtool.messageBox(PayphoneActivity.this, msg.getData().getString("err"));
				}

			}
		};
	}

	@Override
	public void despatch(Object obj) {
		if (step == 2) {
			merchandise = (List<UserInfo>) obj;
			Message msg = new Message();
			msg.what = step;// 2
			lvHandler.sendMessage(msg);
		} else {
			Message msg = new Message();
			msg.what = 1;
			msg.getData().putString("result", obj.toString());
			lvHandler.sendMessage(msg);
		}
	}

	@Override
	public void handleErrorInfo(String err) {
		Message msg = new Message();
		msg.what = -1;
		msg.getData().putString("err", err);
		lvHandler.sendMessage(msg);
	}

	/**
	 * 关闭加载对话框
	 */
	protected void onDestroy() {
		CommLoadingDialog.closeDialog();
		super.onDestroy();
	}
}
