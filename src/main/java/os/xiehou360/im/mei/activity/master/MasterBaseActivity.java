/*
 * Base screen for master pages that lays a header over a pull-to-refresh scroll view and fills it
 * with either a master profile card or a set of labelled progress bars. A subclass first calls
 * initMasterView or initProgressView. Each inflates its header layout, inserts it into the scroll
 * view and binds the shared header widgets through bindHeaderViews, and the profile and progress
 * setters then read the views bound there. The progress setters pad the shorter "done/total"
 * strings with leading spaces so the counts line up across bars. The image loader is created in
 * onCreate and reused for head images.
 */
package os.xiehou360.im.mei.activity.master;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.model.UserInfo;
import com.branevia.imageview.loader.ImageLoader;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.util.StringUtils;
import os.xiehou360.im.mei.widget.CommListviewDialog;
import os.xiehou360.im.mei.widget.MyListview;
import os.xiehou360.im.mei.widget.MyProgressView;
import os.xiehou360.im.mei.widget.PullToFreshScrollView;
import os.xiehou360.im.mei.widget.UserNameTextView;

public class MasterBaseActivity extends BaseActivity {
	/** 进度条的名称 */
	private TextView progressName1, progressName2, progressName3;

	private MyProgressView progressView1, progressView2, progressView3;

	/** 我的师傅 */
	public LinearLayout myMasterLayout;
	private TextView masterNameText;
	private ImageView masterHeadImg;
	private UserNameTextView masterUsernameText;
	/** 最后在线 */
	private TextView lastTimeText;
	/** 年龄 */
	private TextView ageText;
	/** 等级 */
	private ImageView vipTypeImg;
	/** 认证 */
	private ImageView authImg;
	private TextView masterContentText;
	/** title */
	private TextView myTitleText;

	/** 头部view的容器 */
	public LinearLayout myMasterContentLayout;
	/** 头部view的内容 */
	public LinearLayout masterContentLayout;
	/** 头像 */
	public ImageView headImg;
	public UserNameTextView usernameText;
	/** 详情 */
	public TextView contentText;
	/** 统计数量 */
	public TextView countNameText;
	public TextView countText;
	public MyListview listView;
	/** 列表为空时的提示 */
	public TextView emptyTextView;
	/** 进度条的父布局 */
	public LinearLayout progressLayout;
	/** 分隔线 */
	public View lineView;
	public PullToFreshScrollView scrollView;
	public View headerView;
	/**
	 * Created in onCreate from the application context and used by showMasterInfo to load the
	 * master's head image.
	 */
	public ImageLoader imageLoader;
	public CommListviewDialog listDialog;
	public Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_freshscrollview);
		imageLoader = ImageLoader.getInstance(this.getApplicationContext());
	}

	/** 在字符串前填充空格 */
	private String padString(String str, int padNum) {

		// Adds padNum * 2 + 1 spaces before str, so a gap of one character gets three spaces and a
		// gap of two gets five. Callers only pass positive gaps; a gap of zero would still add one
		// space.
		StringBuffer spaceStr = new StringBuffer();
		for (int i = 0; i < padNum * 2 + 1; i++) {
			spaceStr.append(" ");
		}
		spaceStr.append(str);
		return spaceStr.toString();
	}

	// 获取头部View
	private void bindHeaderViews() {
		// Depends on headerView already being inflated; both init methods set it just before
		// calling here.
		initTitleBar();
		titleText.setFocusable(true);
		titleText.setFocusableInTouchMode(true);
		titleText.requestFocus(); // 使页面焦点不在某个文本框上
		headImg = (ImageView) headerView.findViewById(R.id.head_img);
		usernameText = (UserNameTextView) headerView
				.findViewById(R.id.username_tv);
		contentText = (TextView) headerView.findViewById(R.id.content_tv);
		countNameText = (TextView) headerView.findViewById(R.id.count_name_tv);
		countText = (TextView) headerView.findViewById(R.id.count_tv);

		listView = (MyListview) headerView.findViewById(R.id.my_listview);
		lineView = headerView.findViewById(R.id.line_view);
		emptyTextView = (TextView) headerView.findViewById(R.id.empty_tv);

	}

	/**
	 * 初始化师傅头部视图1
	 */
	public void initMasterView() {
		// headerView is inflated without a parent and inserted at position 1 of the scroll view's
		// inner content.
		scrollView = (PullToFreshScrollView) findViewById(R.id.fresh_scrollview);

		headerView = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.include_master_view1, null);
		scrollView.addInnerView(headerView, 1);
		bindHeaderViews();
		myMasterContentLayout = (LinearLayout) headerView
				.findViewById(R.id.my_master_content_ll);
		masterContentLayout = (LinearLayout) headerView
				.findViewById(R.id.master_content_ll);

		myMasterLayout = (LinearLayout) headerView
				.findViewById(R.id.my_master_ll);
		masterNameText = (TextView) headerView.findViewById(R.id.master_name_tv);
		masterHeadImg = (ImageView) headerView.findViewById(R.id.master_head_img);
		masterUsernameText = (UserNameTextView) headerView
				.findViewById(R.id.master_username_tv);
		lastTimeText = (TextView) headerView.findViewById(R.id.lasttime_tv);
		ageText = (TextView) headerView.findViewById(R.id.age_tv);
		// vipTypeImg is looked up from the activity rather than from headerView.
		vipTypeImg = (ImageView) findViewById(R.id.ic_viptype);

		authImg = (ImageView) headerView.findViewById(R.id.auth_img);
		myTitleText = (TextView) headerView.findViewById(R.id.my_title_tv);
		masterContentText = (TextView) headerView
				.findViewById(R.id.master_content_tv);
		// The master card stays hidden until showMasterInfo makes it visible.
		myMasterLayout.setVisibility(View.GONE);

	}

	/** 设置两个进度条 */
	public void setProgressPair(int success1, int total1, int success2,
			int total2) {

		// Only the first and third bars are used here, and the shorter text is padded to the
		// longer one's length. Example: success1 5 and total1 10 give "5/10" (4 characters), and
		// success2 12 and total2 100 give "12/100" (6 characters). So "5/10" gets a padString gap
		// of 2, which means five leading spaces.
		String total1Str = success1 + "/" + total1;
		String total2Str = success2 + "/" + total2;
		if (total1Str.length() > total2Str.length()) {
			total2Str = padString(total2Str, total1Str.length() - total2Str.length());
		} else if (total1Str.length() < total2Str.length()) {
			total1Str = padString(total1Str, total2Str.length() - total1Str.length());
		}

		// progressView1 and progressView3 are bound only by initProgressView; calling this earlier
		// throws NullPointerException.
		progressView1.setTextViewContent(total1Str);
		progressView3.setTextViewContent(total2Str);

		progressView1.setProgressValue(success1, total1, R.drawable.bg_progress_blue);
		progressView3.setProgressValue(success2, total2, R.drawable.bg_progress_gold);

	}

	public void setProgressTriple(int success1, int total1, int success2,
			int total2, int success3, int total3) {

		String total1Str = success1 + "/" + total1;
		String total2Str = success2 + "/" + total2;
		String total3Str = success3 + "/" + total3;

		// Every branch pads the shorter strings to the length of the longest of the three, passing
		// only positive gaps. Example: "1/2", "10/20" and "3/4" have lengths 3, 5 and 3. The
		// second is longest, so the first and third each get a gap of 2, which means five leading
		// spaces.
		if (total2Str.length() > total3Str.length()) {
			// 以第二位为基准
			if (total2Str.length() > total1Str.length()) {
				// 设置第一位 total1Str
				total1Str = padString(total1Str, total2Str.length()
						- total1Str.length());
				// 设置第三位置
				total3Str = padString(total3Str, total2Str.length()
						- total3Str.length());

			} else if (total2Str.length() < total1Str.length()) {

				// 设置第二位 以第一位为准
				total2Str = padString(total2Str, total1Str.length()
						- total2Str.length());
				// 设置第三位置
				total3Str = padString(total3Str, total1Str.length()
						- total3Str.length());
			} else {
				// 设置第三位置
				total3Str = padString(total3Str, total1Str.length()
						- total3Str.length());

			}

		} else if (total2Str.length() < total3Str.length()) {
			// The third string is longest here, since the second is shorter than it and not
			// shorter than the first.
			if (total2Str.length() >= total1Str.length()) {
				// 设置第一位、第二位
				total1Str = padString(total1Str, total3Str.length()
						- total1Str.length());
				total2Str = padString(total2Str, total3Str.length()
						- total2Str.length());

			} else {

				// The second string is shortest here, so the longer of the first and third sets
				// the width; when those two tie, only the second needs padding.
				if (total1Str.length() > total3Str.length()) {
					// 设置第二位
					total2Str = padString(total2Str, total1Str.length() - total2Str.length());
					// 设置第三位
					total3Str = padString(total3Str, total1Str.length() - total3Str.length());
				} else if (total1Str.length() < total3Str.length()) {
					// 设置第一位
					total1Str = padString(total1Str, total3Str.length() - total1Str.length());
					// 设置第二位
					total2Str = padString(total2Str, total3Str.length() - total2Str.length());

				} else {
					// 设置第二位
					total2Str = padString(total2Str, total1Str.length()
							- total2Str.length());

				}
			}

		} else {
			// 第二位和第三位相等情况

			if (total2Str.length() > total1Str.length()) {
				// 设置第一位 total1Str
				total1Str = padString(total1Str, total3Str.length()
						- total1Str.length());

			} else if (total2Str.length() < total1Str.length()) {

				// 设置第二位 以第一位为准
				total2Str = padString(total2Str, total1Str.length()
						- total2Str.length());

				// 设置第三位置
				total3Str = padString(total3Str, total1Str.length()
						- total3Str.length());

			}
		}

		progressView1.setTextViewContent(total1Str);
		progressView2.setTextViewContent(total2Str);
		progressView3.setTextViewContent(total3Str);

		// Each bar gets its own drawable: blue for the first, purple for the second and gold for
		// the third.
		progressView1.setProgressValue(success1, total1, R.drawable.bg_progress_blue);
		progressView2.setProgressValue(success2, total2, R.drawable.bg_progress_purple);
		progressView3.setProgressValue(success3, total3, R.drawable.bg_progress_gold);

	}

	/** 我的师傅具体信息 */
	public void showMasterInfo(UserInfo info) {
		// Requires initMasterView, which binds these views; the card is shown before its fields
		// are filled.
		myMasterLayout.setVisibility(View.VISIBLE);
		imageLoader.displayImage(info.getHeadUrl(), masterHeadImg,
				R.drawable.commhead);

		masterUsernameText.setUserName(info.getNickname(), info.getVipType(),
				info.getNameStyle());

		lastTimeText.setVisibility(View.VISIBLE);
		if (StringUtils.isNotEmpty(info.getLastTime())) {
			// A last-time of "-1" shows the invisible label; any other non-empty value is
			// formatted by StringUtils.formatLastTime, and an empty one clears the text.
			if (info.getLastTime().equals("-1")) {
				// 隐身
				lastTimeText.setText("隐身");
			} else {
				lastTimeText.setText(StringUtils.formatLastTime(info.getLastTime()));
			}
		} else {
			lastTimeText.setText("");
		}

		// Gender 1 gets the boy age tag, and any other value gets the girl one.
		ageText.setBackgroundResource(info.getGender() == 1 ? R.drawable.bg_tag_age_boy
				: R.drawable.bg_tag_age_girl);
		ageText.setText(info.getAge() + "");

		StringUtils.setVipIcon(info.getVipType(), vipTypeImg);
		// The auth icon shows only for an auth level above zero.
		authImg.setVisibility(info.getAuthLevel() > 0 ? View.VISIBLE : View.GONE);
		StringUtils.setTitleText(myTitleText, info.getTitle());
		masterNameText.setText(R.string.my_master);
		masterContentText
				.setText(info.getIntro() == null ? "" : info.getIntro());

	}

	/**
	 * 初始化进度view
	 */
	public void initProgressView() {
		// Uses the same scroll view and header slot as initMasterView, so headerView and the
		// shared header fields refer to whichever init ran last.
		scrollView = (PullToFreshScrollView) findViewById(R.id.fresh_scrollview);
		headerView = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.include_master_view2, null);
		scrollView.addInnerView(headerView, 1);
		bindHeaderViews();
		// progressLayout is looked up from the activity, not from headerView.
		progressLayout = (LinearLayout) findViewById(R.id.my_progress_ll2);

		progressName1 = (TextView) headerView
				.findViewById(R.id.progress_name1);
		progressName2 = (TextView) headerView
				.findViewById(R.id.progress_name2);
		progressName3 = (TextView) headerView
				.findViewById(R.id.progress_name3);

		progressView1 = (MyProgressView) headerView
				.findViewById(R.id.myprogressview1);
		progressView2 = (MyProgressView) headerView
				.findViewById(R.id.myprogressview2);
		progressView3 = (MyProgressView) headerView
				.findViewById(R.id.myprogressview3);
	}

	/** 隐藏进度条 */
	public void hideProgress() {
		// Hides the bar block and relabels bars one and three, the two that setProgressPair fills.
		progressLayout.setVisibility(View.GONE);
		progressName1.setText(R.string.be_master_count);
		progressName3.setText(R.string.master_value);
	}

	/** 显示进度条 */
	public void showProgress() {
		// Shows the block with labels for all three bars, matching setProgressTriple.
		progressLayout.setVisibility(View.VISIBLE);
		progressName1.setText(R.string.lianai_level);
		progressName2.setText(R.string.meili_level);
		progressName3.setText(R.string.master_task);
	}

	/** The login key sent with the master requests. */
	public String getToken() {
		// Returns whatever getLoginCode gives; MasterRankListActivity sends it with each rank page
		// request.
		return getLoginCode();
	}
}
