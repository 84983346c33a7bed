/*
 * Shows the member-centre screen. On every resume it requests the user's VIP data with tag 1341.
 * onResponse stores the returned VipInfo and privilege list, then posts that tag to a
 * VipLevelHandler. onVipChanged redraws the views from those fields, saves the level under
 * "vipLevel" and broadcasts a change_data intent with type 5. The views switch between a
 * non-member layout and a member layout by level, and each clickable row opens another VIP screen
 * carrying the current vipInfo.
 */
package os.xiehou360.im.mei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.entity.ResponseListener;
import com.cn.nortenex.andengine.model.VipInfo;
import com.cn.nortenex.andengine.entity.VipDataRequest;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.util.StringUtils;
import os.xiehou360.im.mei.widget.MyProgressView;
import os.xiehou360.im.mei.widget.VipListview;

/* VIP等级Activity */
public class VipActivity extends BaseActivity implements View.OnClickListener, ResponseListener {

	private LinearLayout becomeVipLayout, isVipLayout;// 非VIP和VIP布局
	private Button becomeVipButton;
	private TextView becomeVipText;
	private LinearLayout vipLevelLayout;
	private TextView vipLevelText;
	private VipListview vipListView;
	private TextView levelUpgradeTip;
	private MyProgressView progressView;
	private TextView vipIntervalText;

	private LinearLayout allPrivilegeLayout;
	private TextView allPrivilegeText;

	private LinearLayout vipContrastLayout;
	private TextView vipContrastText;

	private LinearLayout upgradeVipLayout;
	private ImageView vipImage;
	private TextView vipTypeText;

	private UserconfigShareprefence vipStore;
	private Handler handler;

	/**
	 * Makes the loading dialog appear only on the first onResume; later resumes refetch without
	 * it.
	 */
	private boolean firstLoad = true;// 是否第一次加载
	private VipInfo vipInfo;
	Intent intent;
	/**
	 * Raw list of privilege entries from the last 1341 response, handed to vipListView together
	 * with vipInfo.
	 */
	List privilegeList = new ArrayList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_viplevel);
		vipStore = new UserconfigShareprefence(this);
		// The handler is created in onCreate, before onResume sends the first request, so
		// onResponse and onError find it set once loading begins.
		initHandler();
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadData();
	}

	@Override
	protected void onDestroy() {
		if (handler != null) {
			// Drops every pending message so none is delivered to this activity after it is
			// destroyed.
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	/**
	 * Runs on every resume, so coming back from another screen refetches the level and diamond
	 * counts; the reply arrives through onResponse with tag 1341.
	 */
	private void loadData() {
		if (firstLoad) {
			firstLoad = false;
			showLoadingDialog(R.string.loading_data, "正在加载数据，请稍后...");
		}
		// 获取VIP会员等级等信息
		new VipDataRequest(getApplicationContext(), this, 1341).request(getUserId(),
				getUserToken());
	}

	private void initViews() {
		initTitleViews();
		becomeVipLayout = (LinearLayout) findViewById(R.id.become_vip_ll);
		becomeVipButton = (Button) findViewById(R.id.btn_become_vip);
		becomeVipText = (TextView) findViewById(R.id.become_vip_tv);
		isVipLayout = (LinearLayout) findViewById(R.id.is_vip_ll);
		vipLevelLayout = (LinearLayout) findViewById(R.id.viplevel_ll);
		vipLevelText = (TextView) findViewById(R.id.viplevel_tv);
		levelUpgradeTip = (TextView) findViewById(R.id.my_level_upgrade_tip);
		progressView = (MyProgressView) findViewById(R.id.myprogressview);
		vipIntervalText = (TextView) findViewById(R.id.vip_interval);
		vipListView = (VipListview) findViewById(R.id.vip_listview1);
		allPrivilegeLayout = (LinearLayout) findViewById(R.id.all_vip_privilege_ll);
		allPrivilegeText = (TextView) findViewById(R.id.all_vip_privilege_tv);
		vipContrastLayout = (LinearLayout) findViewById(R.id.vip_contrast_ll);
		vipContrastText = (TextView) findViewById(R.id.vip_contrast_tv);
		upgradeVipLayout = (LinearLayout) findViewById(R.id.upgrade_vip_ll);
		vipImage = (ImageView) findViewById(R.id.vip_img);
		vipTypeText = (TextView) findViewById(R.id.vip_type_tv);
		titleLeftText.setText(R.string.back);// 设置返回按钮的文字
		titleCenterText.setText("会员中心");// 设置标题的内容
		titleRightView.setVisibility(View.GONE);// 隐藏右边的按钮
		// 点击事件处理
		titleLeftText.setOnClickListener(this);// 返回按钮的监听
		becomeVipButton.setOnClickListener(this);
		upgradeVipLayout.setOnClickListener(this);
		levelUpgradeTip.setOnClickListener(this);
		allPrivilegeLayout.setOnClickListener(this);
		vipContrastLayout.setOnClickListener(this);
	}

	/** 刷新页面视图 */
	final void onVipChanged() {
		// 刷新界面
		refreshVipView();
		// Reads vipInfo without a null check, so vipInfo must already be set; refreshVipView
		// itself skips all work when it is null.
		vipStore.putInt("vipLevel", vipInfo.getLevel());// 更新数据
		// 广播通知资料变化
		Intent itent = new Intent("com.xiehou.action.me.change_data");
		itent.putExtra("type", 5);
		sendBroadcast(itent);
	}

	private void initHandler() {
		handler = new VipLevelHandler(this);
	}

	/**
	 * Picks the next five-level band to compare against: for example, level 7 is not below 6 but
	 * is below 11, so the tip names levels 11-15, and any level from 31 upward names 36-40.
	 */
	private String getUpgradeTip(int level) {
		return level < 6 ? "升级到6-10级会员特权提升对比"
				: level < 11 ? "升级到11-15级会员特权提升对比"
						: level < 16 ? "升级到16-20级会员特权提升对比"
								: level < 21 ? "升级到21-25级会员特权提升对比"
										: level < 26 ? "升级到26-30级会员特权提升对比"
												: level < 31 ? "升级到31-35级会员特权提升对比"
														: "升级到36-40级会员特权提升对比";
	}

	/**
	 * Names the five-level band that holds the current level, with 0 or below mapped to the
	 * generic title; level 7 fails the <6 test and passes <11, giving the 6-10 band.
	 */
	private String getLevelTitle(int level) {
		return level < 1 ? "会员热门特权"
				: level < 6 ? "1-5级会员热门特权"
						: level < 11 ? "6-10级会员热门特权"
								: level < 16 ? "11-15级会员热门特权"
										: level < 21 ? "16-20级会员热门特权"
												: level < 26 ? "21-25级会员热门特权"
														: level < 31 ? "26-30级会员热门特权"
																: level < 36 ? "31-35级会员热门特权"
																		: "36-40级会员热门特权";
	}

	private void refreshVipView() {
		if (vipInfo != null) {
			// The list is rebound for members and non-members alike, so the privilege rows follow
			// each response.
			vipListView.setData(privilegeList, vipInfo);
			if (vipInfo.getLevel() > 0) {
				becomeVipLayout.setVisibility(View.GONE);
				isVipLayout.setVisibility(View.VISIBLE);
				StringUtils.showVipLevel(vipInfo.getLevel(), vipLevelLayout,
						vipLevelText);// 显示VIP等级图标
				// At level 40 or above the tip becomes plain text and stops reacting to clicks.
				if (vipInfo.getLevel() >= 40) {
					levelUpgradeTip.setText("已达到最高级");
					levelUpgradeTip.setClickable(false);
				} else {
					levelUpgradeTip.setClickable(true);
					// The remaining amount is next-level diamonds minus current diamonds; with
					// level 3, 500 needed and 320 held, this reads V4 and 180.
					levelUpgradeTip.setText("升级到V"
							+ (vipInfo.getLevel() + 1)
							+ "还需"
							+ (vipInfo.getNextLevelDiamonds() - vipInfo.getCurrentDiamonds())
							+ "钻石数");
				}
				// A zero threshold is drawn as a full bar, which also keeps the division below
				// from dividing by zero.
				if (vipInfo.getNextLevelDiamonds() == 0) {
					progressView.showProgress(100, vipInfo.getCurrentDiamonds() + "/"
							+ vipInfo.getNextLevelDiamonds(), R.drawable.bg_progress_green);
				} else {
					// Integer percentage, multiplied before dividing so it is not truncated to 0:
					// 150 of 300 diamonds gives 15000 / 300 = 50.
					progressView.showProgress((vipInfo.getCurrentDiamonds() * 100)
							/ vipInfo.getNextLevelDiamonds(), vipInfo.getCurrentDiamonds() + "/"
							+ vipInfo.getNextLevelDiamonds(), R.drawable.bg_progress_green);
				}

				vipIntervalText.setText(getLevelTitle(vipInfo.getLevel()));
				allPrivilegeLayout.setVisibility(View.VISIBLE);
				allPrivilegeText.setText("全部" + vipInfo.getLevel() + "级会员特权");
				// Levels 36 and up have no higher band to compare, so the comparison row is
				// hidden.
				if (vipInfo.getLevel() > 35) {
					vipContrastLayout.setVisibility(View.GONE);
				} else {
					vipContrastLayout.setVisibility(View.VISIBLE);
					vipContrastText.setText(getUpgradeTip(vipInfo
							.getLevel()));
				}
				vipImage.setImageResource(R.drawable.ic_vip_rise_white);
				vipTypeText.setText("升级会员");
			} else {
				// Level 0 or below: show the join prompt with the privilege count, and hide the
				// member block and the comparison row.
				becomeVipLayout.setVisibility(View.VISIBLE);
				becomeVipText.setText("升级为会员，尊享"
						+ vipInfo.getPrivilegeCount() + "大特权");
				isVipLayout.setVisibility(View.GONE);
				vipIntervalText.setText(getLevelTitle(0));
				vipContrastLayout.setVisibility(View.GONE);
				allPrivilegeLayout.setVisibility(View.VISIBLE);
				allPrivilegeText.setText("全部"
						+ vipInfo.getPrivilegeCount() + "项会员特权介绍");
				vipImage.setImageResource(R.drawable.ic_vip_white);
				vipTypeText.setText("成为会员");
			}
		}
	}

	@Override
	public void onResponse(Object obj, Object info, Object appverinfo,
			int tag, int wh, int dex) {
		// Stores the reply fields, keeping the earlier values when either one is null, and leaves
		// all view work to the handler.
		if (handler != null) {
			switch (tag) {
			case 1341:
				if (info != null) {
					vipInfo = (VipInfo) info;
				}
				if (obj != null) {
					privilegeList = (List) obj;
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
			// Every error, whatever its tag, is forwarded as message 100000 with the error text in
			// obj.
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
		// 成为会员
		case R.id.btn_become_vip:
			intent = new Intent(VipActivity.this,
					VipBeActivity.class);
			intent.putExtra("vipInfo", vipInfo);
			startActivity(intent);
			break;
		// 升级会员
		case R.id.upgrade_vip_ll:
			// This row opens the upgrade screen only once vipInfo has been loaded.
			if (vipInfo != null) {
				intent = new Intent(
						VipActivity.this, VipBeActivity.class);
				intent.putExtra("vipInfo", vipInfo);
				startActivity(intent);
			}
			break;
		// 升级VIP
		case R.id.my_level_upgrade_tip:
			intent = new Intent(VipActivity.this,
					VipBeActivity.class);
			intent.putExtra("vipInfo", vipInfo);
			startActivity(intent);
			break;
		// 全部特权介绍
		case R.id.all_vip_privilege_ll:
			intent = new Intent(VipActivity.this,
					VipAllActivity.class);
			intent.putExtra("vipInfo", vipInfo);
			startActivity(intent);
			break;
		// 等级对比
		case R.id.vip_contrast_ll:
			intent = new Intent(VipActivity.this,
					VipCompareActivity.class);
			intent.putExtra("vipInfo", vipInfo);
			startActivity(intent);
			break;
		}
	}

}
