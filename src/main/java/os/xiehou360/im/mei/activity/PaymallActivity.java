/*
 * Shows the checkout screen for one purchase and offers Alipay or a prepaid phone card as the way
 * to pay. On create it reads the purchase details from the launching intent, shows a loading
 * dialog and asks AlipayEntity for order info. The answer comes back through callbackResult or
 * callbackError, which post to lvHandler so that the dialog is closed and either resultString or
 * an error toast is set on the UI thread. The Alipay row opens the Alipay screen only once
 * resultString holds that order info. The card row forwards total, name, index and count to
 * PayphoneActivity.
 */
package os.xiehou360.im.mei.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.IAlipayListener;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import os.android.alipay.Alipay;
import os.android.alipay.AlipayEntity;
import os.android.alipay.BaseHelper;
import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.utils.CommLoadingDialog;

public class PaymallActivity extends Activity implements View.OnClickListener,IAlipayListener {
	private TextView mHeadTitle;
	private TextView mTotalTitle;
	private TextView mNameTitle;
	private Button framebtn_next;
	private ImageButton framebtn_back;
	private RelativeLayout mAilipay;

	private String total;
	private String code;
	private String tradeKey;
	private String name;
	private int index;
	private ImageView moenyimage;
	private RelativeLayout mCard;
	private Handler lvHandler;
    private String resultString;
    private String count;
    private String channel;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 毋须标题
		setContentView(R.layout.pay_mode);
		// Any failure here, including an app with no meta-data bundle, is printed and leaves
		// channel null, and that null is then passed on to the order request.
		try {
			 ApplicationInfo appInfo = this.getPackageManager()
				    .getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
				   channel= appInfo.metaData.getString("UMENG_CHANNEL");
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		index = getIntent().getIntExtra("index", 0);
		MobclickAgent.updateOnlineConfig(this);
		count=getIntent().getStringExtra("count");
		// initView must run before requsetData, because it reads tradeKey and code from the intent
		// and creates lvHandler, and both the order request and its callbacks need them.
		initView();
		requsetData();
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
	 * Picks the coin image from the index extra: 0 to 2 show pay_money_1 to pay_money_3, 3 shows
	 * pay_money_5 and 4 shows pay_money_4, while any other value falls back to pay_money_1.
	 */
	public void setBeanImage() {
		switch (index) {
		case 0:
			moenyimage.setImageResource(R.drawable.pay_money_1);
			break;
		case 1:
			moenyimage.setImageResource(R.drawable.pay_money_2);
			break;
		case 2:
			moenyimage.setImageResource(R.drawable.pay_money_3);
			break;
		case 3:
			moenyimage.setImageResource(R.drawable.pay_money_5);
			break;
		case 4:
			moenyimage.setImageResource(R.drawable.pay_money_4);
			break;
		default:
			moenyimage.setImageResource(R.drawable.pay_money_1);
			break;
		}
	}

	private void initView() {
		moenyimage = (ImageView) findViewById(R.id.moenyimage);
		setBeanImage();
		mHeadTitle = (TextView) findViewById(R.id.title_text);
		mHeadTitle.setText("请选择支付方式");
		mTotalTitle = (TextView) findViewById(R.id.goodsum);
		mNameTitle = (TextView) findViewById(R.id.goodsname);
		total = getIntent().getStringExtra("total");
		code = getIntent().getStringExtra("code");
		tradeKey = getIntent().getStringExtra("tradeKey");
		name = getIntent().getStringExtra("name");
		mTotalTitle.setText(total);
		mNameTitle.setText(name+"("+count+")");

		lvHandler = getLvHandler();

		framebtn_next = (Button) findViewById(R.id.title_right_btn);
		framebtn_next.setVisibility(View.GONE);

		framebtn_back = (ImageButton) findViewById(R.id.title_left_imgbtn);
		framebtn_back.setVisibility(View.VISIBLE);
		framebtn_back.setOnClickListener(this);

		mAilipay = (RelativeLayout) findViewById(R.id.ailipayButton);
		mAilipay.setOnClickListener(this);

		mCard = (RelativeLayout) findViewById(R.id.cardbutton);
		mCard.setOnClickListener(this);
	}

	/**
	 * The uid and login code come from stored user info, and the loading dialog stays up until
	 * lvHandler receives one of the two callbacks.
	 */
	private void requsetData() {
		String uid = SharedPreEditor.getUserInfo(this, "Uid");
		String loginKey = SharedPreEditor.getUserInfo(this, "loginCode");

		CommLoadingDialog.showDialog(this, "正在处理,请稍候...", 0);

		AlipayEntity alipayEntity = new AlipayEntity(this, this);
		alipayEntity.alpay(loginKey, tradeKey, code, uid, channel);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_imgbtn:
			finish();
			break;
		case R.id.ailipayButton:
			Map<String,String> alipayType = new HashMap<String, String>();
			alipayType.put("type", "alipay");
			MobclickAgent.onEvent(this, "beans_type",alipayType);
			
			// Without order info the dialog is shown and the Alipay screen is not started.
			if (resultString == null || resultString.equals("")) {
                BaseHelper.showDialog(PaymallActivity.this, "提示", "网络连接失败,返回上层重新进入支付页面", R.drawable.infoicon);
                break;
            }
			Intent alipay = new Intent(PaymallActivity.this, Alipay.class);
            alipay.putExtra("info", resultString);// 将支付信息存入intenet对象中
            startActivity(alipay);
			break;
		case R.id.cardbutton:
			Map<String,String> cardType = new HashMap<String, String>();
			cardType.put("type", "card");
			MobclickAgent.onEvent(this, "beans_type",cardType);
			
			// Only total, name, index and count are forwarded; the Alipay order info is not passed
			// to the card screen.
			Intent phoneIntent = new Intent(this, PayphoneActivity.class);
			phoneIntent.putExtra("total", total);
			phoneIntent.putExtra("name", name);
			phoneIntent.putExtra("index", index);
			phoneIntent.putExtra("count", count);
			
			startActivity(phoneIntent);
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler getLvHandler() {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				CommLoadingDialog.closeDialog();
				if (msg.what == 1) {
                    resultString=msg.getData().getString("result");
				} else if (msg.what == -1) {
					Toast.makeText(PaymallActivity.this, msg.getData().getString("err"), Toast.LENGTH_SHORT).show();
				}

			}
		};
	}

	/**
	 * Posts the order info with code 1, and lvHandler stores it in resultString for the Alipay
	 * click.
	 */
	public void callbackResult(String result) {
		Message msg = new Message();
		msg.what = 1;
		msg.getData().putString("result", result);
		lvHandler.sendMessage(msg);
	}

	/**
	 * Posts the error text with code -1; lvHandler shows it as a short toast and resultString
	 * stays unset.
	 */
	public void callbackError(String err) {
		Message msg = new Message();
		msg.what = -1;
		msg.getData().putString("err", err);
		lvHandler.sendMessage(msg);
	}

	/**
	 * Turns a cancelled dialog into a back-key press on the given activity, passing a null key
	 * event.
	 */
	public static class AlixOnCancelListener implements DialogInterface.OnCancelListener {
		Activity mcontext;

		public AlixOnCancelListener(Activity context) {
			mcontext = context;
		}

		public void onCancel(DialogInterface dialog) {
			mcontext.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		}
	}

	/**
	 * Closes the loading dialog in case the screen is destroyed before a callback arrived to close
	 * it.
	 */
	protected void onDestroy() {
		CommLoadingDialog.closeDialog();
		super.onDestroy();
	}

}
