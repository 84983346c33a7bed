/*
 * Shows the full privilege introduction in three lists. onCreate takes vipInfo from the launching
 * intent and requests data with tag 1343. onResponse keeps the returned list of lists and posts
 * the tag to a VipAllHandler. bindListViews then fills each list view from one entry of that
 * result.
 */
package os.xiehou360.im.mei.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.cn.nortenex.andengine.entity.ResponseListener;
import com.cn.nortenex.andengine.model.VipInfo;
import com.cn.nortenex.andengine.entity.VipDataRequest;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.widget.VipListview;

/* VIP全部特权介绍Activity */
public class VipAllActivity extends BaseActivity implements View.OnClickListener,
		ResponseListener {

	private VipListview firstListView;
	private VipListview secondListView;
	private VipListview thirdListView;
	private Handler handler;
	private VipInfo vipInfo;// VIP等级信息

	/**
	 * Starts empty; after a response it is expected to hold one inner List per list view.
	 */
	private List privilegeLists = new ArrayList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vip_all);
		vipInfo = (VipInfo) getIntent().getExtras().get(
				"vipInfo");
		initHandler();
		initViews();
		// Loads once per creation, unlike the member screen, because onResume here does nothing
		// extra.
		loadData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (handler != null) {
			// Clears pending messages so the handler does not act on this activity after
			// destruction.
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	private void loadData() {
		showLoadingDialog(R.string.loading_data, "正在加载数据，请稍后...");
		// 获取VIP全部会员信息列表
		new VipDataRequest(getApplicationContext(), this, 1343).request(getUserId(),
				getUserToken());
	}

	private void initViews() {
		initTitleViews();
		firstListView = (VipListview) findViewById(R.id.vip_listview1);
		secondListView = (VipListview) findViewById(R.id.vip_listview2);
		thirdListView = (VipListview) findViewById(R.id.vip_listview3);
		titleLeftText.setText(R.string.back);// 设置返回按钮的文字
		titleCenterText.setText("全部特权介绍");// 设置标题的内容
		titleRightView.setVisibility(View.GONE);// 隐藏右边的按钮
		// 点击事件处理
		titleLeftText.setOnClickListener(this);// 返回按钮的监听
	}

	/**
	 * Needs privilegeLists to contain at least three Lists, in the order of the three views; with
	 * fewer entries, get throws IndexOutOfBoundsException.
	 */
	final void bindListViews() {
		firstListView.setData((List) privilegeLists.get(0),
				vipInfo);
		secondListView.setData((List) privilegeLists.get(1),
				vipInfo);
		thirdListView.setData((List) privilegeLists.get(2),
				vipInfo);
	}

	private void initHandler() {
		handler = new VipAllHandler(this);
	}

	@Override
	public void onResponse(Object obj, Object appverinfo, Object responseObj,
			int tag, int wh, int dex) {
		if (handler != null) {
			switch (tag) {
			case 1343:
				if (obj != null) {
					privilegeLists = (List) obj;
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
			// All errors share message 100000, with the error text in obj.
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
		}
	}

}
