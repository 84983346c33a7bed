/*
 * Lets the user pay for the gift passed in the intent through one of three payment channels, then
 * return that gift as the activity result. A tap sets the loading state and asks
 * RechargeBuyOperation for an order under the request code 1908, 1909 or 1920. The order comes
 * back through despatch, which posts it to the handler under that same code, and the handler
 * clears the loading state and starts the matching payment. Success arrives by one of three
 * routes: a result code of 1325, a "success" pay_result extra, or the wechat_success broadcast.
 * Each route calls buySuccess.
 */
package os.xiehou360.im.mei.activity.recharge;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.RechargeBuyOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.GiftInfo;
import com.branevia.imageview.loader.ImageLoader;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import org.json.JSONException;
import org.json.JSONObject;

import os.android.alipay.Alipay;
import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.broadcast.BaseReceiver;
import os.xiehou360.im.mei.broadcast.IBroadcastReceiveListener;
import os.xiehou360.im.mei.utils.Commtool;

public class RechargeBuyPropActivity extends BaseActivity implements View.OnClickListener, HttpMsg,
		IBroadcastReceiveListener {

	private LinearLayout recharge_mode_alipay, recharge_mode_unionpay, recharge_mode_wechat;
	private TextView recharge__name_tv;
	private TextView price_tv;
	private GiftInfo giftInfo;
	private ImageView head_img;
	private ImageLoader imageLoader;
	private IWXAPI api;
	private String uid;

	/**
	 * 微信支付
	 */
	private String entity;

	private String partnerId;

	private String sign;

	private String nonceStr;

	private String timeStamp;

	private Handler handler;
	
	private String prepayId;
	
	private BaseReceiver baseReceiver;

	@Override
	protected void onDestroy() {
		// Drops pending messages, including the delayed 10110, so they cannot start a payment
		// after the activity is gone.
		handler.removeCallbacksAndMessages(null);
		if(baseReceiver != null) unregisterReceiver(baseReceiver);
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge_buyprop);
		// getIntentData must run before initWidget, which reads giftInfo straight away.
		getIntentData();
		initApi();
		imageLoader = ImageLoader.getInstance(getApplicationContext());
		// The handler has to exist before any request can answer through despatch or
		// handleErrorInfo.
		initHandler();
		initWidget();
	}

	private void getIntentData() {
		Bundle bundle = getIntent().getExtras();
		giftInfo = (GiftInfo) bundle.get("giftInfo");
		uid = getIntent().getStringExtra("uid");
	}

	private void initApi() {
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		api.registerApp("YOUR_WECHAT_APP_ID");
		
		// Registers for the WeChat success broadcast for the whole life of the activity, and
		// onDestroy unregisters it.
		baseReceiver = new BaseReceiver(this, this);
		String[] fiter = {"com.xiehou.buyprop.wechat_success"};
		baseReceiver.register(fiter);
	}

	private void initWidget() {
		findTitleView();
		recharge__name_tv = (TextView) findViewById(R.id.recharge__name_tv);
		price_tv = (TextView) findViewById(R.id.price_tv);
		recharge_mode_alipay = (LinearLayout) findViewById(R.id.recharge_mode_alipay);
		recharge_mode_unionpay = (LinearLayout) findViewById(R.id.recharge_mode_unionpay);
		recharge_mode_wechat = (LinearLayout) findViewById(R.id.recharge_mode_wechat);
		head_img = (ImageView) findViewById(R.id.head_img);
		title_left_tv.setOnClickListener(this);
		recharge_mode_alipay.setOnClickListener(this);
		recharge_mode_unionpay.setOnClickListener(this);
		recharge_mode_wechat.setOnClickListener(this);
		title_right_tv.setVisibility(View.GONE);
		title_tv.setText(R.string.recharge_mode);
		title_left_tv.setText(R.string.back);
		recharge__name_tv.setText(giftInfo.getGiftName());
		price_tv.setText("￥" + giftInfo.getGiftPrice());
		imageLoader.download(giftInfo.getGiftImage(), head_img, R.drawable.ic_diamond);
	}

	private void initHandler() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Every message ends the loading state, so an error (100000) also lets the user
				// tap another payment mode.
				setUnloading();
				switch (msg.what) {
				case 1908:// 支付宝
					if (msg.obj != null) {
						Intent intent = new Intent(RechargeBuyPropActivity.this, Alipay.class);
						intent.putExtra("info", String.valueOf(msg.obj));
						intent.putExtra("buyProp", true);
						// Request code 1325 matches the result code that onActivityResult treats
						// as a finished purchase.
						startActivityForResult(intent, 1325);
					}
					break;
				case 1909:// 银联
					if (msg.obj != null) {
						String tn = (String) msg.obj;
						pay(tn);
					}
					break;
				case 1920:// 微信支付时，开始向微信发送支付请求
					String info = (String) msg.obj;
					// Compares the installed WeChat's supported API level against a fixed minimum
					// before sending at once.
					boolean isPaySupported = api.getWXAppSupportAPI() >= 0x22000001;
					if(isPaySupported) {
						Message message = handler.obtainMessage();
						message.obj = info;
						message.what = 10110;
						// Either way the request goes through message 10110, so parsing and
						// sending stay in one place; the 200 ms delay on the fallback path gives
						// the launched app time to start.
						handler.sendMessageDelayed(message, 10);
					} else {
						if(Commtool.openGame(RechargeBuyPropActivity.this, "com.tencent.mm")){
							Message message = handler.obtainMessage();
							message.obj = info;
							message.what = 10110;
							handler.sendMessageDelayed(message, 200);
						}
					}
					break;
				case 10110:
					String s = (String) msg.obj;
					paraseWechatInfo(s);
					break;
				case 100000:// 返回的错误消息
					XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
					break;
				}
			}

		};
	}
	
	private void paraseWechatInfo(String info){
		try {
			JSONObject jsonObject = new JSONObject(info);
			// optString lets "package" be absent, but getString throws for any other missing key.
			// The catch then drops the payment silently, and the loading state was already
			// cleared.
			entity = jsonObject.optString("package");
			partnerId = jsonObject.getString("partnerId");
			sign = jsonObject.getString("sign");
			nonceStr = jsonObject.getString("nonceStr");
			timeStamp = jsonObject.getString("timeStamp");
			prepayId = jsonObject.getString("prepayId");
			// sendPayReq reads the fields set just above, so it must run after all of them are
			// filled.
			sendPayReq();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void sendPayReq() {
		PayReq req = new PayReq();
		req.appId = "YOUR_WECHAT_APP_ID";
		req.partnerId = partnerId;
		req.prepayId= prepayId;
		req.nonceStr= nonceStr;
		req.timeStamp= timeStamp;
		req.packageValue = entity;
		req.sign = sign;
		api.sendReq(req);
	}

	private void pay(String tn) {
		// Hands the transaction number from the order to the UnionPay plugin, which reports back
		// through onActivityResult with a pay_result extra.
		UPPayAssistEx.startPay(this, null, null, tn, "00");
	}

	/**
	 * 结果
	 */
	@Override
	public void despatch(Object result, Object extra1, Object extra2, int what, int code1, int code2) {
		// The what code that came with the request is reused as the message code, so the result
		// lands in the matching handler case.
		Message message = new Message();
		message.what = what;
		message.obj = result;
		handler.sendMessage(message);

	}

	@Override
	public void handleErrorInfo(String error, int code, int code2) {
		// Errors go through the handler under 100000, so the toast and setUnloading run on the
		// handler's thread.
		Message message = new Message();
		message.what = 100000;
		message.obj = error;
		handler.sendMessage(message);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:
			finish();
			break;
		case R.id.recharge_mode_alipay:
			// The loading flag blocks a second order while one is still pending.
			if (!loading) {
				setLoading(R.string.loading_data, "正在加载数据，请稍后...");
				RechargeBuyOperation operation = new RechargeBuyOperation(getApplicationContext(), this,
						1908);
				operation.getAlipayOrder(SharedPreEditor.getUserInfo(getApplicationContext(), "loginCode"),
						giftInfo.getGiftCode(), SharedPreEditor.getUserInfo(getApplicationContext(), "Uid"),
						Commtool.getChannel(this), uid);
			}
			break;
		case R.id.recharge_mode_unionpay:
			if (!loading) {
				setLoading(R.string.loading_data, "正在加载数据，请稍后...");
				RechargeBuyOperation operation = new RechargeBuyOperation(getApplicationContext(), this,
						1909);
				operation.getUnionpayOrder(SharedPreEditor.getUserInfo(getApplicationContext(), "loginCode"),
						giftInfo.getGiftCode(), SharedPreEditor.getUserInfo(getApplicationContext(), "Uid"),
						Commtool.getChannel(this), uid);
			}
			break;
		case R.id.recharge_mode_wechat:
			// Checks for an installed WeChat before entering the loading state, so a missing
			// client gives only a toast.
			if (!api.isWXAppInstalled()) {
				XiehouApplication.getInstance().showToast("请先安装微信客户端");
				return;
			}
			if (!this.loading){
				sendGetZXWPay();
			} 
			break;
		}
	}

	private void sendGetZXWPay() {
		setLoading(R.string.loading_data, "正在加载数据，请稍后...");
		RechargeBuyOperation operation2 = new RechargeBuyOperation(getApplicationContext(), this, 1920);
		operation2.getWechatByZWX(SharedPreEditor.getUserInfo(getApplicationContext(), "Uid"),
				SharedPreEditor.getUserInfo(getApplicationContext(), "loginCode"), giftInfo.getGiftCode(),
				Commtool.getChannel(this), uid);
	}

	
	
	/**
	 * 购买成功
	 */
	private void buySuccess() {
		Intent itIntent = new Intent();
		itIntent.putExtra("giftInfo", giftInfo);
		// Sends the gift back under result code 1325, the same code this activity treats as
		// success from the Alipay screen.
		setResult(1325, itIntent);
		finish();
	}
	
	@Override
	protected void onActivityResult(int reqcode, int resultcode, Intent data) {
		// A 1325 result from the Alipay screen is a completed purchase. Any other result is read
		// as the UnionPay reply, whose pay_result extra is compared without regard to case. Values
		// other than the three listed produce no action.
		if (resultcode == 1325) {
			buySuccess();
		} else if (data != null) {
			/*
			 * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
			 */
			String str = data.getExtras().getString("pay_result");
			if (str.equalsIgnoreCase("success")) {
				XiehouApplication.getInstance().showToast("支付成功");
				buySuccess();
			} else if (str.equalsIgnoreCase("fail")) {
				XiehouApplication.getInstance().showToast("支付失败");
			} else if (str.equalsIgnoreCase("cancel")) {
				XiehouApplication.getInstance().showToast("用户取消了支付");
			}
		}
	}

	/*
	 * 支付对话框取消时按返回键处理
	 */
	public static class AlixOnCancelListener implements DialogInterface.OnCancelListener {
		/**
		 * Activity whose onKeyDown receives a simulated back press when the dialog is cancelled. A
		 * null KeyEvent is passed, so the receiving onKeyDown must not read it.
		 */
		Activity mcontext;

		public AlixOnCancelListener(Activity context) {
			mcontext = context;
		}

		public void onCancel(DialogInterface dialog) {
			mcontext.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		}
	}

	@Override
	public void onReceive(Intent intent) {
		// Only the action registered in initApi counts as a finished WeChat payment.
		if(intent.getAction().equals("com.xiehou.buyprop.wechat_success")){
			buySuccess();
		}
	}
}
