/*
 * Shows how to become or upgrade a member by recharging diamonds. It first draws from the vipInfo
 * passed in the intent, then on each resume requests fresh data with tag 1342. onResponse stores
 * the reply and posts the tag to a VipBeHandler. onVipChanged closes the loading dialog, redraws
 * through updateView, saves the level under "vipLevel" and broadcasts the change_data intent with
 * type 5. The button opens RechargeMainActivity.
 */
package os.xiehou360.im.mei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cn.nortenex.andengine.entity.ResponseListener;
import com.cn.nortenex.andengine.model.VipInfo;
import com.cn.nortenex.andengine.entity.VipDataRequest;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.recharge.RechargeMainActivity;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.widget.MyListview;

/* 成为VIP的Activity */
public class VipBeActivity extends BaseActivity implements View.OnClickListener,
		ResponseListener {

	private TextView titleText;
	private Button becomeVipButton;
	private TextView becomeVipText;
	private TextView tipText;
	private MyListview listView;

	private UserconfigShareprefence vipStore;
	private Handler handler;

	private boolean firstLoad = true;// 是否第一次加载
	private VipInfo vipInfo;
	/**
	 * Replaced by each 1342 response whose obj field is non-null.
	 */
	List dataList = new ArrayList(); // 成为VIP数据列表
	private VipBeAdapter adapter;// 数据适配器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vip_be);
		vipInfo = (VipInfo) getIntent().getExtras()
				.get("vipInfo");
		vipStore = new UserconfigShareprefence(this);
		initHandler();
		initViews();
		// Draws the intent's vipInfo at once, so the texts are filled in before the network reply
		// arrives.
		updateView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadData();
	}

	@Override
	protected void onDestroy() {
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	private void loadData() {
		// The dialog appears only on the first resume; onVipChanged dismisses it.
		if (firstLoad) {
			firstLoad = false;
			showLoadingDialog(R.string.loading_data, "正在加载数据，请稍后...");
		}
		// 请求会员信息
		new VipDataRequest(getApplicationContext(), this, 1342).request(getUserId(),
				getUserToken());
	}

	private void initViews() {
		initTitleViews();
		titleText = (TextView) findViewById(R.id.vip_be_title_tv);
		becomeVipButton = (Button) findViewById(R.id.btn_become_vip);
		becomeVipText = (TextView) findViewById(R.id.become_vip_tv);
		tipText = (TextView) findViewById(R.id.vip_be_tip_tv);
		listView = (MyListview) findViewById(R.id.my_listview);
		titleLeftText.setText(R.string.back);// 设置返回按钮的文字
		titleCenterText.setText(R.string.vip_level);// 设置标题的内容
		titleRightView.setVisibility(View.GONE);// 隐藏右边的按钮
		// 点击事件处理
		titleLeftText.setOnClickListener(this);// 返回按钮的监听
		becomeVipButton.setOnClickListener(this);
	}

	/** 刷新页面视图 */
	final void onVipChanged() {
		dismissLoadingDialog();
		// 刷新界面
		updateView();
		vipStore.putInt("vipLevel", vipInfo.getLevel());// 更新数据
		// 广播通知资料变化
		Intent itent = new Intent("com.xiehou.action.me.change_data");
		itent.putExtra("type", 5);
		sendBroadcast(itent);
	}

	private void initHandler() {
		handler = new VipBeHandler(this);
	}

	private void updateView() {
		// The adapter is created and attached once; later calls only notify it that the data
		// changed.
		if (adapter == null) {
			adapter = new VipBeAdapter(this);
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}

		if (vipInfo != null) {
			if (vipInfo.getLevel() > 0) {
				titleCenterText.setText("升级会员");
				titleText.setText("充值可升级会员");
				// Levels above 39 show the top-level text; otherwise the text gives the diamond
				// gap and the next level, e.g. level 5 with 800 needed and 650 held reads 150 and
				// VIP6.
				becomeVipText.setText((vipInfo.getLevel() > 39) ? "已达到最高级"
						: ("充值" + (vipInfo.getNextLevelDiamonds() - vipInfo.getCurrentDiamonds())
								+ "钻石可升级到VIP" + (vipInfo.getLevel() + 1)));
				tipText.setText("收到会员卡道具可升级会员");
			} else {
				titleCenterText.setText("成为会员");
				titleText.setText("充值可成为会员");
				becomeVipText.setText("充值"
						+ (vipInfo.getNextLevelDiamonds() - vipInfo.getCurrentDiamonds())
						+ "钻石获得VIP1");
				tipText.setText("收到会员卡道具可成为会员");
			}
		}
	}

	@Override
	public void onResponse(Object obj, Object info, Object appverinfo,
			int tag, int wh, int dex) {
		// Null fields in the reply keep the previous values; views are updated only through the
		// handler.
		if (handler != null) {
			switch (tag) {
			case 1342:
				if (info != null) {
					vipInfo = (VipInfo) info;
				}
				if (obj != null) {
					dataList = (List) obj;
				}
				handler.sendEmptyMessage(tag);
				break;
			}
		}
	}

	@Override
	public void onError(String msg, int err, int tag) {
		if (handler != null) {
			Message message = new Message();
			// Every error becomes message 100000 with the error text in obj.
			message.what = 100000;
			message.obj = msg;
			handler.sendMessage(message);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回按钮事件
		case R.id.title_left_tv:
			finish();
			break;
		// 立即升级会员或成为会员
		case R.id.btn_become_vip:
			startActivity(new Intent(VipBeActivity.this,
					RechargeMainActivity.class));
			break;
		}
	}
}
