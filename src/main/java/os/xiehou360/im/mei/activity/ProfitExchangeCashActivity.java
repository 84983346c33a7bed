/*
 * Lets the user withdraw profit to a linked WeChat account. On each resume it reloads ProfitInfo,
 * and setUIData shows one of three panels depending on the bind and follow flags. ProfitOperation
 * calls use request code 6060 to load, 6063 to bind and 6064 to withdraw. despatch and
 * handleErrorInfo post each result to mHandler, which acts on the code. Binding spans several
 * steps: wechatBind sends a SendAuth request, a broadcast carries the auth code to onReceive, and
 * a background thread exchanges the code for openid and unionid and sends the 6063 request, after
 * which the data is reloaded.
 */
package os.xiehou360.im.mei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.cn.nortenex.andengine.entity.ProfitOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.ProfitInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.unlogin.HttpGetFromWechat;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.broadcast.BaseReceiver;
import os.xiehou360.im.mei.broadcast.IBroadcastReceiveListener;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.CommDialog;
import os.xiehou360.im.mei.widget.MyEditText;
import os.xiehou360.im.mei.wxapi.WXEntryActivity;

public class ProfitExchangeCashActivity extends WXEntryActivity implements
								View.OnClickListener ,HttpMsg ,IBroadcastReceiveListener{
	private MyEditText mEtMoney;
	/**
	 * Seeded from the "info" extra and replaced by each 6060 response; the 6063 case calls
	 * setWcBind on it, so it must be non-null by then.
	 */
	private ProfitInfo mProfitInfo;
	private UserconfigShareprefence userconfigShareprefence;
	private Handler mHandler;
	private CommDialog mDialog;

	/**
	 * Registered in initData for the bind-success action and unregistered in onDestroy.
	 */
	private BaseReceiver mBaseReceiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profit_exchange_cash);
		initData();
		initUI();
	}

	@Override
	protected void onResume() {
		super.onResume();
		sendData();
	}

	private void sendData() {
		// Paired with setUnloading at the top of handleMessage, which runs for every result.
		setLoading(0, "数据加载中.....");
		ProfitOperation operation = new ProfitOperation(this, this, 6060);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", getMyUid());
		operation.requestActions(map);
	}

	private void initData() {
		// Null if the screen was started without the extra; the 6060 request sent from onResume
		// fills it in.
		mProfitInfo = (ProfitInfo) getIntent().getSerializableExtra("info");
		mBaseReceiver = new BaseReceiver(this, this);
		mBaseReceiver.register(new String[]{"com.lianlian.wechatbindsuccess"});
		userconfigShareprefence = new UserconfigShareprefence(this);
		
		// Created in onCreate, so results, including those of the request started on
		// getAccessToken's background thread, are handled on this activity's thread.
		mHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				setUnloading();
				switch (msg.what) {
				case 6060:
					mProfitInfo = (ProfitInfo) msg.obj;
					setUIData();
					break;
				// Marks the account as WeChat-bound locally, then reloads so the panels follow the
				// server's state.
				case 6063:
					mProfitInfo.setWcBind(true);
					sendData();
					break;
				// Withdrawal accepted: reload balances, clear the amount field and show a
				// confirmation dialog.
				case 6064:
					sendData();
					mEtMoney.setText("");
					showDialog("你的提现申请已收到，红包将于24小时内发放到你的微信账号中");
					break;
				case 100000:
					// handleErrorInfo stores its type argument in arg1; when that equals 6064 the
					// error comes as a dialog, otherwise as a toast.
					if (msg.arg1 == 6064) {
						showDialog((String)msg.obj);
					}else {
						XiehouApplication.getInstance().showToast((String)msg.obj);
					}
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mBaseReceiver != null) {
			unregisterReceiver(mBaseReceiver);
		}
	}

	private void showDialog(String text) {
		// One dialog is created lazily and reused for every later message.
		if (mDialog == null) {
			mDialog = new CommDialog(this);
		}
		mDialog.showOneButtonDialog(text, "确定", "", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
	}

	private void initUI() {
		findTitleView();
		title_left_tv.setText(R.string.back);
		title_left_tv.setOnClickListener(this);
		title_tv.setText("提现");
		title_right_tv.setText("提现记录");
		title_right_tv.setOnClickListener(this);
		findViewById(R.id.ll_content).setOnClickListener(this);
		
		mEtMoney = (MyEditText) findViewById(R.id.et_money);
		mEtMoney.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mEtMoney.requestFocus();
				Commtool.openKeybord(ProfitExchangeCashActivity.this,mEtMoney);
				// Returning false lets the edit text still handle the touch as usual after focus
				// and keyboard are forced.
				return false;
			}
		});
		
	}

	private void setUIData() {
		// ll_bind shows when isBoundFlag is set, ll_no_follow when WeChat is bound but not
		// followed, and ll_no_bind when WeChat is not bound; if WeChat is bound and followed
		// without isBoundFlag, no panel visibility is changed here.
		if (mProfitInfo.isBoundFlag()) {//已经绑定
			findViewById(R.id.ll_no_bind).setVisibility(View.GONE);
			findViewById(R.id.ll_no_follow).setVisibility(View.GONE);
			findViewById(R.id.ll_bind).setVisibility(View.VISIBLE);
			mEtMoney.requestFocus();
			Commtool.openKeybord(ProfitExchangeCashActivity.this,mEtMoney);
		} else {//没有绑定
			mEtMoney.clearFocus();
			Commtool.closeKeybord(ProfitExchangeCashActivity.this,mEtMoney);
			if (mProfitInfo.isWcBind()) {
				if (!mProfitInfo.isFollowFlag()) {//没有关注
					findViewById(R.id.ll_no_bind).setVisibility(View.GONE);
					findViewById(R.id.ll_no_follow).setVisibility(View.VISIBLE);
					findViewById(R.id.ll_bind).setVisibility(View.GONE);
					WebView webView = (WebView) findViewById(R.id.webview);
					webView.loadUrl(mProfitInfo.getFollowUrl());
				}
			}else {
				findViewById(R.id.ll_bind).setVisibility(View.GONE);
				findViewById(R.id.ll_no_follow).setVisibility(View.GONE);
				findViewById(R.id.ll_no_bind).setVisibility(View.VISIBLE);
			}
		}
		// Listeners are set again on every load; each call replaces the previous listener.
		findViewById(R.id.btn_bind_wechat).setOnClickListener(this);
		findViewById(R.id.btn_exchange_cash).setOnClickListener(this);
		
		TextView tv_charm_point = (TextView) findViewById(R.id.tv_charm_point);
		tv_charm_point.setText("魅点："+mProfitInfo.getRemainCoin());
		// Caches the coin count in shared preferences under "me_coin_data".
		userconfigShareprefence.setValue_int("me_coin_data", mProfitInfo.getRemainCoin());
		
		TextView tv_can_profit = (TextView) findViewById(R.id.tv_can_profit);
		tv_can_profit.setText("￥"+mProfitInfo.getRemainTotalAmt());
		
		TextView tv_can_profit_today = (TextView) findViewById(R.id.tv_can_profit_today);
		tv_can_profit_today.setText("￥"+mProfitInfo.getRemainTodayAmt());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:
			finish();
			break;
		case R.id.title_right_tv:{
			Intent it = new Intent(this, ProfitExchangeHistotyActivity.class);
			startActivity(it);
			}
			break;
		case R.id.ll_content:
			Commtool.closeKeybord(ProfitExchangeCashActivity.this,mEtMoney);
			break;
		case R.id.btn_bind_wechat:
			wechatBind();
			break;
		case R.id.btn_exchange_cash:
			final String money = mEtMoney.getText().toString();
			// Only numeric input sends a request; other text does nothing and shows no message.
			// Loading is set here because sendExchangeData does not set it.
			if (Commtool.isNumeric(money)) {
				setLoading(0, "数据加载中，请稍后...");
				sendExchangeData();
			} 
			break;

		default:
			break;
		}
	}

	private void sendExchangeData() {
		ProfitOperation operation = new ProfitOperation(this, this, 6064);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", getMyUid());
		map.put("loginKey", getLoginKey());
		// Reads the field again instead of using the checked money value; both hold the same text.
		map.put("withdrawAmt", mEtMoney.getText().toString());
		operation.requestActions(map);
	}

	private void wechatBind() {
		// WeChat must be installed, checked by its package name, before the auth request can be
		// sent.
		if (!Commtool.isPackageAvilible(this, "com.tencent.mm")) {
			XiehouApplication.getInstance().showToast("请先安装微信客户端");
			return;
		}
		XiehouApplication.wechatLogin = true;
		XiehouApplication.wechatBind = true;
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		// The state value is returned by WeChat together with the auth response.
		req.state = "lianlian_bindinfo";
		api.sendReq(req );			
	}

	@Override
	public void onReceive(Intent intent) {
		if ("com.lianlian.wechatbindsuccess".equals(intent.getAction())) {//绑定成功
			String code = intent.getStringExtra("code");
			// The auth code from the broadcast is exchanged for WeChat ids before the bind
			// request.
			getAccessToken(code);
		}
	}

	private void getAccessToken(final String code) {
		// The network call runs off the UI thread; results of the 6063 request still reach the UI
		// through mHandler.
		new Thread(){
			@Override
			public void run() {
				String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code="
						+code+"&grant_type=authorization_code";
				HttpGetFromWechat httpGetFromWechat = new HttpGetFromWechat();
				String result = httpGetFromWechat.sendData(url);
				
				// optString yields an empty string for a missing key; any exception, such as a
				// non-JSON result, is caught silently, so no bind request is sent.
				try {
					JSONObject jsonObject = new JSONObject(result);
					String openid = jsonObject.optString("openid", "");
					String unionId = jsonObject.optString("unionid", "");
					System.out.println("unionid ---- "+unionId);
					System.out.println("openid ---- "+openid);
					Map<String,Object> map = new HashMap<String, Object>();
					map.put("uid", getMyUid());
					map.put("loginKey", getLoginKey());
					map.put("openId", openid);
					map.put("unionId", unionId);
					
					ProfitOperation operation = new ProfitOperation(ProfitExchangeCashActivity.this, ProfitExchangeCashActivity.this, 6063);
					operation.requestActions(map);
					
				} catch (Exception e) {
				}
			}
		}.start();
	}

	@Override
	public void despatch(Object result, Object extra1,
			Object extra2, int what, int arg1, int arg2) {
		// arg2 is not copied because handleMessage reads only what, obj and arg1.
		Message message = new Message();
		message.what = what;
		message.obj = result;
		message.arg1 = arg1;
		mHandler.sendMessage(message);
	}

	@Override
	public void handleErrorInfo(String errorMsg, int code,
			int type) {
		Message message = new Message();
		message.what = 100000;
		message.obj = errorMsg;
		message.arg1 = type;
		mHandler.sendMessage(message);
	}
}
