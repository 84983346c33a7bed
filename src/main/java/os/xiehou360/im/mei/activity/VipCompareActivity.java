/*
 * Compares privileges with the next five-level band in two lists. onCreate reads vipInfo from the
 * intent, uses its level for the title, then requests tag 1344. onResponse takes obj as the first
 * list and info as the second, then posts the tag to a VipCompareHandler. showLists reveals the
 * scroll view and shows each part only when its list is non-empty, and each list view's row clicks
 * go to its own listener class.
 */
package os.xiehou360.im.mei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.cn.nortenex.andengine.entity.ResponseListener;
import com.cn.nortenex.andengine.model.VipInfo;
import com.cn.nortenex.andengine.entity.VipDataRequest;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.recharge.RechargeMainActivity;
import os.xiehou360.im.mei.widget.MyListview;

/* 等级对比特权Activity */
public class VipCompareActivity extends BaseActivity implements View.OnClickListener,
		ResponseListener {

	private ScrollView scrollView;
	private LinearLayout part1Layout, part2Layout;
	private MyListview listView1, listView2;

	private VipCompareAdapter adapter1, adapter2;
	private Handler handler;

	VipInfo vipInfo;// VIP等级信息

	/** 第一个列表的数据 */
	List list1 = new ArrayList();
	/** 第二个列表的数据 */
	List list2 = new ArrayList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vip_compare);
		vipInfo = (VipInfo) getIntent().getExtras()
				.get("vipInfo");
		initHandler();
		// initViews must run after vipInfo is read, because the title is built from its level.
		initViews();
		loadData();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	private void loadData() {
		showLoadingDialog(R.string.loading_data, "正在加载数据，请稍后...");
		new VipDataRequest(getApplicationContext(), this, 1344).request(getUserId(),
				getUserToken());
	}

	private void initViews() {
		initTitleViews();
		scrollView = (ScrollView) findViewById(R.id.scrollView1);
		part1Layout = (LinearLayout) findViewById(R.id.part1_ll);
		listView1 = (MyListview) findViewById(R.id.my_listview);
		part2Layout = (LinearLayout) findViewById(R.id.part2_ll);
		listView2 = (MyListview) findViewById(R.id.my_listview2);
		titleLeftText.setText(R.string.back);// 设置返回按钮的文字
		titleCenterText.setText(getCompareTitle(vipInfo
				.getLevel()));// 设置标题的内容
		titleRightView.setVisibility(View.GONE);// 隐藏右边的按钮
		// 点击事件处理
		titleLeftText.setOnClickListener(this);// 返回按钮的监听
		listView1.setOnItemClickListener(new VipCompareFirstItemClick(this));
		listView2.setOnItemClickListener(new VipCompareSecondItemClick(this));
	}

	/**
	 * Builds a new adapter for each non-empty list every time it runs, passing 1 or 2 as the last
	 * argument for the first and second list.
	 */
	final void showLists() {
		scrollView.setVisibility(View.VISIBLE);
		if (list1.size() > 0) {
			part1Layout.setVisibility(View.VISIBLE);
			adapter1 = new VipCompareAdapter(VipCompareActivity.this,
					list1, 1);
			listView1.setAdapter(adapter1);
		} else {
			// An empty list hides its whole part layout.
			part1Layout.setVisibility(View.GONE);
		}
		if (list2.size() > 0) {
			part2Layout.setVisibility(View.VISIBLE);
			adapter2 = new VipCompareAdapter(VipCompareActivity.this,
					list2, 2);
			listView2.setAdapter(adapter2);
		} else {
			part2Layout.setVisibility(View.GONE);
		}
	}

	private void initHandler() {
		handler = new VipCompareHandler(this);
	}

	/**
	 * Chooses the band above the current level: level 12 fails the <6 and <11 tests but passes
	 * <16, giving VIP16-20; levels 31 and above all give VIP36-40.
	 */
	private String getCompareTitle(int level) {
		return level < 6 ? "VIP6-10特权提升对比"
				: level < 11 ? "VIP11-15特权提升对比"
						: level < 16 ? "VIP16-20特权提升对比"
								: level < 21 ? "VIP21-25特权提升对比"
										: level < 26 ? "VIP26-30特权提升对比"
												: level < 31 ? "VIP31-35特权提升对比"
														: "VIP36-40特权提升对比";
	}

	@Override
	public void onResponse(Object obj, Object info, Object appverinfo,
			int tag, int wh, int dex) {
		if (handler != null) {
			switch (tag) {
			// Each list is replaced only when its reply field is non-null, so a null keeps the
			// earlier list, which starts empty.
			case 1344:
				if (obj != null) {
					list1 = (List) obj;
				}
				if (info != null) {
					list2 = (List) info;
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
			startActivity(new Intent(VipCompareActivity.this,
					RechargeMainActivity.class));
			break;
		}
	}
}
