/*
 * Shows the user's profit summary and links to the exchange, history and help screens. Each time
 * the screen resumes it asks ProfitOperation for the current uid's profit data. The answer comes
 * back through the HttpMsg callbacks despatch or handleErrorInfo, which wrap their arguments in a
 * Message and post it to mHandler. handleMessage then clears the loading state and either shows
 * the returned ProfitInfo or toasts the error text. The stored ProfitInfo is passed on to the
 * exchange screens from onClick.
 */
package os.xiehou360.im.mei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.cn.nortenex.andengine.entity.ProfitOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.ProfitInfo;

import java.util.HashMap;
import java.util.Map;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.app.XiehouApplication;

public class ProfitActivity extends BaseActivity implements HttpMsg ,View.OnClickListener{

	/**
	 * Created in onCreate with no Looper argument, so it runs on the thread that created it; both
	 * HttpMsg callbacks post to it.
	 */
	private Handler mHandler;
     /**
      * Null until the first 6060 response arrives, which is why both exchange buttons check it
      * before starting a screen.
      */
     private ProfitInfo mProfitInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profit);
		
		initUI();
		initHandler();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Sending from onResume refreshes the figures every time the user returns, for example
		// after an exchange screen finishes.
		sendData();
	}
	
	private void initHandler() {
		mHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				// Runs for every message, success or error, so the loading state set in sendData
				// always ends.
				setUnloading();
				switch (msg.what) {
				// 6060 is the request code given to ProfitOperation in sendData, delivered back as
				// what by despatch.
				case 6060:
					mProfitInfo = (ProfitInfo) msg.obj;
					setUIData();
					break;
				// 100000 is the what value set by handleErrorInfo, so obj here is the error
				// message string.
				case 100000:
					XiehouApplication.getInstance().showToast((String) msg.obj);
					break;

				default:
					break;
				}
			}
		};
		
	}

	private void setUIData() {
		findViewById(R.id.ll_content).setVisibility(View.VISIBLE);
		TextView tv_charm_point = (TextView) findViewById(R.id.tv_charm_point);
		tv_charm_point.setText("魅点："+mProfitInfo.getRemainCoin());
		
		TextView tv_can_profit = (TextView) findViewById(R.id.tv_can_profit);
		tv_can_profit.setText("￥"+mProfitInfo.getRemainTotalAmt());
		
		TextView tv_can_profit_today = (TextView) findViewById(R.id.tv_can_profit_today);
		tv_can_profit_today.setText("￥"+mProfitInfo.getRemainTodayAmt());
		
	}

	private void sendData() {
		
		setLoading();
		// The third argument comes back as what in despatch, which routes the result to the 6060
		// case.
		ProfitOperation operation = new ProfitOperation(this, this, 6060);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", getMyUid());
		operation.requestActions(map);
	}

	private void initUI() {
		findTitleView();
		title_left_tv.setText(R.string.back);
		title_tv.setText("收益");
		title_right_tv.setVisibility(View.VISIBLE);
		title_right_tv.setText("提现记录");
		
		title_right_tv.setOnClickListener(this);
		title_left_tv.setOnClickListener(this);
		
		TextView notice = (TextView) findViewById(R.id.tv_exchange_notice);
		notice.setText("提现说明>");
		
		findViewById(R.id.btn_exchange_stone).setOnClickListener(this);
		findViewById(R.id.btn_exchange_wechat).setOnClickListener(this);
		notice.setOnClickListener(this);
	}

	@Override
	public void despatch(Object result, Object extra1,
			Object extra2, int what, int arg1, int arg2) {
		Message message = new Message();
		message.what = what;
		message.arg1 = arg1;
		message.arg2 = arg2;
		message.obj = result;
		mHandler.sendMessage(message);
	}

	@Override
	public void handleErrorInfo(String errorMsg, int code,
			int type) {
		Message message = new Message();
		message.what = 100000;
		message.arg1 = code;
		message.arg2 = type;
		message.obj = errorMsg;
		mHandler.sendMessage(message);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.title_left_tv: finish(); break;
		case R.id.title_right_tv: {
			Intent it = new Intent(this,ProfitExchangeHistotyActivity.class);
			startActivity(it); 
			} break;
		case R.id.btn_exchange_stone:
			if (mProfitInfo != null) {
				Intent it = new Intent(this,ProfitExchangeStoneActivity.class);
				// The stone screen receives only the coin count, while the cash screen receives
				// the whole ProfitInfo and reads it back with getSerializableExtra.
				it.putExtra("info", mProfitInfo.getRemainCoin());
				startActivity(it);
			}
			break;
		case R.id.btn_exchange_wechat:
			if (mProfitInfo != null) {
				Intent it = new Intent(this,ProfitExchangeCashActivity.class);
				it.putExtra("info", mProfitInfo);
				startActivity(it);
			}
			break;
		case R.id.tv_exchange_notice:
			// Opens the help page in the generic web view, passing its title and address as
			// extras.
			Intent it = new Intent(this,GeneralWebViewActivity.class);
			it.putExtra("name", "提现说明");
			it.putExtra("url", "http://mob.app-host.example/mobile/helper/account/acount8.html");
			startActivity(it);
			break;
		}
	}

}
