/*
 * Shows a grid of ManitoData options for publishing and publishes whichever option the adapter
 * reports back through operate. Request results reach despathMsg, which packs them into a
 * what-52101 message on mHandler. handleMsg then handles two replies: for the list request (2004)
 * it fills the grid and the diamond balance, and for the publish request (2005) it records the
 * published index and shows the server text. A one-time guide overlay stays visible until it is
 * tapped, and its dismissal is kept in the ManitoFirstUse object cached under key 516.
 */
package os.xiehou360.im.mei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.entity.ManitoRequest;
import com.cn.nortenex.andengine.model.ManitoData;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.recharge.RechargeMainActivity;
import os.xiehou360.im.mei.adapter.ManitoPublishGvAdapter;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.data.ManitoFirstUse;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.interfaces.OnAdapterListener;
import os.xiehou360.im.mei.utils.FileCacheUtil;
import os.xiehou360.im.mei.widget.MyGridView;

public class ManitoPublishActivity extends AlinBaseActivity implements
		OnAdapterListener {
	private List<ManitoData> mData;
	private MyGridView mGridView;
	private ManitoPublishGvAdapter mAdapter;
	private LinearLayout mMiddleLL;
	private LinearLayout mBottomLL;
	private TextView mDiamonTv;
	private TextView mRecharge;
	/**
	 * True when the activity is launched with SQUARE_TO_MANITO; it is handed to the adapter and
	 * makes the activity close itself after a publish reply.
	 */
	boolean squareToManito;
	private RelativeLayout firstRl;
	private ManitoFirstUse firstUse;
	private FileCacheUtil mFileCacheUtil;

	@Override
	protected void setContView() {
	    	setContentView(R.layout.activity_manito_publish);
	}

	@Override
	protected void initData() {
		squareToManito = getIntent().getBooleanExtra(
				"SQUARE_TO_MANITO", false);
		mData = new ArrayList<ManitoData>();
		mAdapter = new ManitoPublishGvAdapter(this, mData, screenWidth, this,
				squareToManito);

		mFileCacheUtil = XiehouApplication.getInstance().getFileCacheUtil();
		// Reads the guide state from cache slot 516, falling back to a fresh ManitoFirstUse;
		// clickHandle writes to the same slot, so both numbers must stay equal.
		firstUse = (ManitoFirstUse) mFileCacheUtil.readObjectFromFile(
				516, new ManitoFirstUse());
	}

	@Override
	protected void onDestroy() {
		// Drops queued messages so that a reply arriving after destroy never reaches handleMsg and
		// the views it touches.
		if(mHandler!=null)
			mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	@Override
	protected void initView() {
		title_left_tv.setText(R.string.back);
		title_tv.setText(R.string.publish);
		title_right_tv.setVisibility(View.GONE);

		mMiddleLL = (LinearLayout) findViewById(R.id.manito_ll_publish);
		mBottomLL = (LinearLayout) findViewById(R.id.manito_ll_bottom);
		// The price area and the balance bar stay hidden until the 2004 list reply arrives.
		mMiddleLL.setVisibility(View.GONE);
		mBottomLL.setVisibility(View.GONE);

		mDiamonTv = (TextView) findViewById(R.id.manito_money);
		mRecharge = (TextView) findViewById(R.id.manito_recharge);
		mRecharge.setOnClickListener(this);

		mGridView = (MyGridView) findViewById(R.id.manito_gv_publish);
		mGridView.setVisibility(View.VISIBLE);
		mGridView.setAdapter(mAdapter);
		
		firstRl = (RelativeLayout) findViewById(R.id.manito_rl);
		firstRl.setVisibility(View.GONE);
		firstRl.setOnClickListener(this);
	}


	/**
	 * 响应消息队列消息
	 */
	@Override
	protected void handleMsg(Message msg) {
		hideLoading();
		Bundle bundle = msg.getData();
		switch (msg.what) {
		case 52101: {
			// arg2 is the Integer passed as other to despathMsg, or 0 when none was.
			int diamond = msg.arg2;
			mDiamonTv.setText("钻石余额：" + diamond);
			// arg1 carries the request code: 2004 is the list load and 2005 is a publish.
			if (msg.arg1 == 2004) {
				if (msg.obj != null) {
					if (msg.obj instanceof List<?>) {
						List<ManitoData> info = (List<ManitoData>) msg.obj;
						mData.clear();
						mData.addAll(info);
						mAdapter.notifyDataSetChanged();
						mMiddleLL.setVisibility(View.VISIBLE);
						mBottomLL.setVisibility(View.VISIBLE);
						//界面第一次出现时加载图层
						if (!firstUse.publishPageUsed) {
							firstRl.setVisibility(View.VISIBLE);
						}else {
							firstRl.setVisibility(View.GONE);
						}
					}
				}
			} else if (msg.arg1 == 2005) {
				if(bundle!=null){
					int index = bundle.getInt("info");
					UserconfigShareprefence userconfigShareprefence = new UserconfigShareprefence(
							this);
					// Stores the published index one-based; for example, index 2 is saved as
					// great_icon 3.
					userconfigShareprefence.setValue_int("great_icon",index+1);
				}
				
				// The text in obj is shown for the publish reply before squareToManito decides
				// whether to close the screen.
				showToast((String) msg.obj);
				
				if (squareToManito) {
					finish();
				}
			}
			break;
		}
		case 52102: {
			if (bundle == null) {
				showToast("请求失败，请稍后再试...");
				return;
			}
			// Codes 600 and 601 open the account dialog instead of a toast.
			if (bundle.getInt("error_code") == 601
					|| bundle.getInt("error_code") == 600) {
				showAccountDialog(bundle.getInt("error_code"));
			} else {
				showToast(bundle.getString("error_msg"));
			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void clickHandle(View view) {
		if (view.getId() == R.id.manito_recharge) {
			Intent it = new Intent(this, RechargeMainActivity.class);
			startActivity(it);
		}else if (view.getId() == R.id.manito_rl) {
			firstRl.setVisibility(View.GONE);
			// Setting the flag and writing it back keeps the overlay hidden on later list loads,
			// including later sessions that read slot 516.
			firstUse.publishPageUsed=true;
			mFileCacheUtil.writeObjectToFile(firstUse, 516);
		}

	}

	private void sendPublishData(int goodCode, int index) {
		// urlType is set to 2005 before the request is built, and handleMsg treats 2005 as the
		// publish reply.
		urlType = 2005;
		ManitoRequest r = new ManitoRequest(this, this, urlType);
		r.requestPublish(selfUid, goodCode, selfPassword, index);
	}

	@Override
	protected void sendFirstData() {
		sendData();
		showLoading();
	}

	private void sendData() {
		urlType = 2004;
		ManitoRequest r = new ManitoRequest(this, this, urlType);
		r.requestType(selfUid);
	}

	@Override
	public void operate(Object obj, int type) {
		if (obj != null) {
			if (obj instanceof ManitoData) {
				ManitoData info = (ManitoData) obj;
				sendPublishData(info.getGodCode(), type);
				this.showLoading();
			}
		}
	}

	@Override
	protected void despathMsg(Object obj, Object other, Object first, int error, int reqType, int reType) {
		Message msg = new Message();
		msg.arg1 = error;
		msg.what = 52101;
		msg.obj = obj;
		if (other != null && other instanceof Integer) {
			msg.arg2 = (Integer) other;
		}
		if (error==2005) {
			Bundle bundle =new Bundle();
			bundle.putInt("info", reqType);
			msg.setData(bundle);
		}
		mHandler.sendMessage(msg);
	}

	@Override
	public void needNoChange(boolean needNoChange) {

	}

}
