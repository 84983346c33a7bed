/*
 * Shows the user's own birthday header and a paged list of gifts received for it. onCreate builds
 * the adapter and handler before the views, then asks the server for page 1 with a dialog. Replies
 * arrive through despatch or handleErrorInfo, which repost them to the handler. The handler's 5403
 * case replaces or extends giftInfos and refreshes the adapter. Pull-to-refresh reloads page 1.
 * Reaching the bottom or tapping the footer loads pageNum + 1, and the inherited loading flag
 * keeps two page requests from running at once.
 */
package os.xiehou360.im.mei.activity.birthday;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.BirthdayOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.GiftInfo;
import com.cn.nortenex.andengine.model.UserInfo;
import com.branevia.imageview.loader.ImageLoader;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoSelfActivity;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.FreshScrollView;
import os.xiehou360.im.mei.widget.MyListview;

/**
 * 我的生日
 */

public class MyBirthdayActivity extends BaseActivity implements
		View.OnClickListener, HttpMsg {
	private FreshScrollView fresh_scrollview;
	private LinearLayout title_ll;
	private Handler handler;
	public View view;
	private RelativeLayout wallpaper_rl;
	private ImageView head_img;
	private TextView name_tv;
	ViewPropertyAnimator viewPropertyAnimator;
	private ImageLoader imageLoader;
	private TextView birthday_tv;
	private TextView day_tv;
	private TextView count_tv;
	private MyListview my_listview;
	private BirthdayGiftAdapter birthdayGiftAdapter;
	private List<GiftInfo> giftInfos = new ArrayList<GiftInfo>();
	/**
	 * True when the last page returned more than 8 gifts; no further page is requested and the
	 * footer stays hidden while it is false.
	 */
	private boolean hasMore;
	/**
	 * The page number of the last reply (msg.arg1); the next load asks for this plus one.
	 */
	private int pageNum;

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_birthday_my);
		imageLoader = ImageLoader.getInstance(this);
		birthdayGiftAdapter = new BirthdayGiftAdapter();
		// The handler has to exist before iniWidget, which posts a delayed message to it.
		initHandler();
		findWidget();
		iniWidget();
		getData(1, true);
	}

	private void findWidget() {
		findTitleView();
		title_ll = (LinearLayout) findViewById(R.id.title_ll);
		fresh_scrollview = (FreshScrollView) findViewById(R.id.fresh_scrollview);
		// The header is inflated separately and added as the scroll view's first child, so its
		// widgets must be looked up on view, not on the activity layout.
		view = LayoutInflater.from(this).inflate(
				R.layout.include_view_birthday_my, null);
		fresh_scrollview.setMarginHieght(Commtool.dip2px(this, 32));
		fresh_scrollview.addChild(view, 0);
		wallpaper_rl = (RelativeLayout) view.findViewById(R.id.wallpaper_rl);
		head_img = (ImageView) view.findViewById(R.id.head_img);
		name_tv = (TextView) view.findViewById(R.id.name_tv);
		birthday_tv = (TextView) view.findViewById(R.id.birthday_tv);
		day_tv = (TextView) view.findViewById(R.id.day_tv);
		count_tv = (TextView) view.findViewById(R.id.count_tv);
		my_listview = (MyListview) view.findViewById(R.id.my_listview);
	}

	private void iniWidget() {
		my_listview.setAdapter(birthdayGiftAdapter);
		title_left_tv.setText(R.string.back);
		title_left_tv.setOnClickListener(this);

		title_tv.setText("我的生日");

		title_right_tv.setVisibility(View.GONE);

		// Makes the wallpaper a square as wide as the screen.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(screenWidth, screenWidth);
		wallpaper_rl.setLayoutParams(layoutParams);
		head_img.setOnClickListener(this);
		// The footer is added hidden and is shown only once a reply sets hasMore.
		my_listview.addFootView();
		my_listview.setFootClick(onClickListener);
		my_listview.setFootViewVisit(View.GONE);
		fresh_scrollview.setonRefreshListener(new FreshScrollView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				progress_title.setVisibility(View.VISIBLE);
				getData(1, false);
			}
		});

		fresh_scrollview
				.setOnScrollToBottomLintener(new FreshScrollView.OnScrollToBottomListener() {
					@Override
					public void onScrollBottomListener(boolean isBottom) {
						// All four checks must hold: bottom reached, no request in flight, more
						// pages expected, and at least one gift already loaded.
						if (isBottom && !loading && hasMore
								&& giftInfos.size() > 0) {
							loading = true;
							my_listview.setFootLoading();
							getData(pageNum + 1, false);
						}
					}
				});

		title_tv.setFocusable(true);
		title_tv.setFocusableInTouchMode(true);
		title_tv.requestFocus();
		// Fades the title bar to alpha 0 in 1 ms; message 20 then hands it and the wallpaper to
		// the scroll view after 500 ms.
		viewPropertyAnimator = ViewPropertyAnimator.animate(title_ll);
		viewPropertyAnimator.setDuration(1);
		viewPropertyAnimator.alpha(0);
		handler.sendEmptyMessageDelayed(20, 500);
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Uses the same guards as the scroll-to-bottom listener, so the footer and scrolling
			// cannot both start a load.
			if (!loading && hasMore && giftInfos.size() > 0) {
				loading = true;
				my_listview.setFootLoading();
				getData(pageNum + 1, false);
			}
		}
	};

	/**
	 * The first load shows a dialog, and later loads only set the loading flag; either way,
	 * setUnloading in the 5403 or 100000 handler case ends it. The request code 5403 is the what
	 * value the success reply comes back with.
	 */
	private void getData(int pageIndex, boolean showDialog) {
		if (showDialog) {
			this.setLoading(R.string.loading_data, null);
		} else {
			loading = true;
		}
		BirthdayOperation birthdayOperation = new BirthdayOperation(this, this,
				5403,
				"http://mob3.app.example/call.do?cmd=gift.myBirthday");
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("uid", getMyUid());
		hashMap.put("pageIndex", pageIndex);
		birthdayOperation.sendData(hashMap);
	}

	private void initHandler() {
		handler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Delayed message from iniWidget: shows the title bar and connects it, the
				// wallpaper and the animator to the scroll view.
				case 20:
					title_ll.setVisibility(View.VISIBLE);
					fresh_scrollview.setRelativeLayout(title_ll);
					fresh_scrollview.setOnScrollToTopListener(null);
					fresh_scrollview.setWallpaper_rl(wallpaper_rl,
							Commtool.getStatusBarHeight(),
							viewPropertyAnimator, screenWidth);
					break;
				// arg1 carries the page number and arg2 the total gift count. With 9 items hasMore
				// is true; with 8 or fewer it is false and the footer hides. Page 1 replaces the
				// list and updates the count; any other page is appended.
				case 5403:
					setUnloading();
					progress_title.setVisibility(View.GONE);
					fresh_scrollview.onRefreshComplete();
					List<GiftInfo> temp = (List<GiftInfo>) msg.obj;
					pageNum = msg.arg1;
					hasMore = (temp.size() > 8);
					if (pageNum == 1) {
						giftInfos = temp;
						setCount(msg.arg2);
					} else {
						giftInfos.addAll(temp);
					}
					my_listview.setFootViewVisit(hasMore ? View.VISIBLE
							: View.GONE);
					birthdayGiftAdapter.notifyDataSetChanged();
					break;
				case 100000:
					setUnloading();
					progress_title.setVisibility(View.GONE);
					fresh_scrollview.onRefreshComplete();
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the header picks up changes made on the profile page.
		setMyInfo();
	}

	private void setMyInfo() {
		imageLoader.download(SharedPreEditor.getUserInfo(this, "Head"),
				head_img);
		name_tv.setText(SharedPreEditor.getUserInfo(this, "username"));
		birthday_tv.setText("距离你生日 "
				+ formatDate1(SharedPreEditor.getUserInfo(this, "birthday")));
		day_tv.setText("还有"
				+ getDaysBirthday(SharedPreEditor.getUserInfo(this, "birthday"))
				+ "天");
	}

	/**
	 * Builds HTML with the count in red; a negative count is shown as 0.
	 */
	private void setCount(int count) {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("一共收到生日礼物");
		stringBuffer.append("<font color=\"red\">");
		stringBuffer.append(count < 0 ? 0 : count);
		stringBuffer.append("</font>个");
		count_tv.setText(Html.fromHtml(stringBuffer.toString()));
	}

	@Override
	public void despatch(Object obj, Object object1, Object extra, int what,
			int arg1, int arg2) {
		// Reposts the reply to the handler so the list and views change on its thread; object1 and
		// extra are dropped.
		Message message = new Message();
		message.what = what;
		message.obj = obj;
		message.arg1 = arg1;
		message.arg2 = arg2;
		handler.sendMessage(message);
	}

	@Override
	public void handleErrorInfo(String e, int tag, int resultCode) {
		Message message = new Message();
		// Errors are posted with what 100000; the handler clears the loading state and
		// indicators, and the list stays as it was.
		message.what = 100000;
		message.arg1 = tag;
		message.arg2 = resultCode;
		message.obj = e;
		handler.sendMessage(message);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:
			finish();
			break;
		case R.id.head_img:// 头像-》进入个人信息页面
			Intent it = new Intent(this, UserInfoSelfActivity.class);
			startActivity(it);
			break;
		default:
			break;
		}

	}

	/**
	 * Parses yyyy-MM-dd and reformats it as month and day, so "1990-03-05" gives "03月5日". An empty
	 * or unparsable value gives today's date in yyyy-MM-dd form.
	 */
	public String formatDate1(String string) {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String date = null;
		if (string == null || string.equals("")) {
			Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
			date = sDateFormat.format(curDate);
		} else {
			try {
				Date datetime = sDateFormat.parse(string);
				sDateFormat.applyPattern("MM月d日");
				date = sDateFormat.format(datetime);
			} catch (Exception e) {
				Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
				date = sDateFormat.format(curDate);
			}
		}
		return date;
	}

	/**
	 * Puts the current year in place of the birth year and takes the difference in whole days from
	 * today. A negative result means this year's birthday has passed, so 366 is added when next
	 * year is divisible by 4 and 365 otherwise: two days past gives -2 + 365 = 363. An invalid
	 * input, or a parse failure, returns 0.
	 */
	public static int getDaysBirthday(String date_other) {
		if (!Commtool.stringValid(date_other)) {
			return 0;
		}
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		int currentyear = 0;
		Long nd = 1000 * 24 * 60 * 60L;
		int days = 0;
		try {
			String date_current = Commtool.getCurrentdate_memorial();
			// String.replace swaps every occurrence of the first four characters, not only the
			// leading year.
			String other_birthday = date_other.replace(
					date_other.substring(0, 4),
					date_current.substring(0, 4));
			Long d2 = sDateFormat.parse(date_current).getTime();// 获取当前时间毫秒数
			Long d1 = sDateFormat.parse(other_birthday).getTime(); // 对方时间毫秒数
			days = (int) ((d1 - d2) / nd);// 忽略不是整天的误差
			// 负数说明今年生日已过，按下一年计算
			if ((d1 - d2) / nd < 0) {
				currentyear = Integer
						.parseInt(date_current.substring(0, 4)) + 1;
				if (currentyear % 4 == 0) {
					days = days + 366;
				} else {
					days = days + 365;
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return days;
	}

	/**
	 * Holds one row's views on the row itself, so a recycled row skips the findViewById lookups.
	 */
	static final class ViewHolder {
		ImageView head_img;
		TextView name_tv;
		TextView time_tv;
		TextView dec_tv;
		ImageView gift_img;
		View line_view1;
		View line_view2;

	}

	class BirthdayGiftAdapter extends BaseAdapter {
		LayoutInflater layoutInflater = LayoutInflater
				.from(MyBirthdayActivity.this);
		Resources resources = getResources();

		public BirthdayGiftAdapter() {
		}

		public int getCount() {
			return giftInfos.size();
		}

		/**
		 * Returns the position itself rather than the GiftInfo.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView when it is given. The last row gets the deep line colours and every
		 * other row the normal ones, so a recycled row must always have both colours set again.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.list_item_birthdaygift_receive, null);
				viewHolder = new ViewHolder();
				viewHolder.head_img = (ImageView) convertView
						.findViewById(R.id.head_img);
				viewHolder.name_tv = (TextView) convertView
						.findViewById(R.id.name_tv);
				viewHolder.time_tv = (TextView) convertView
						.findViewById(R.id.time_tv);
				viewHolder.dec_tv = (TextView) convertView
						.findViewById(R.id.dec_tv);
				viewHolder.gift_img = (ImageView) convertView
						.findViewById(R.id.gift_img);
				viewHolder.line_view1 = convertView
						.findViewById(R.id.line_view1);
				viewHolder.line_view2 = convertView
						.findViewById(R.id.line_view2);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final GiftInfo giftInfo = giftInfos.get(position);
			imageLoader.download(giftInfo.getHead(), viewHolder.head_img,
					R.drawable.commhead);
			imageLoader.download(giftInfo.getGiftImage(),
					viewHolder.gift_img, R.drawable.img_default);
			viewHolder.name_tv.setText(giftInfo.getFromUsername());
			viewHolder.dec_tv.setText("赠送了你：“"
					+ giftInfo.getGiftName() + "”");
			viewHolder.time_tv.setText(Commtool.getDaysBetween3(giftInfo
					.getSendTime()));
			if (position == giftInfos.size() - 1) {
				viewHolder.line_view1.setBackgroundColor(resources
						.getColor(R.color.line_color_deep));
				viewHolder.line_view2.setBackgroundColor(resources
						.getColor(R.color.line_color_deep));
			} else {
				viewHolder.line_view1.setBackgroundColor(resources
						.getColor(R.color.bg_listview_color));
				viewHolder.line_view2.setBackgroundColor(resources
						.getColor(R.color.line_color));
			}
			// If the sender is the current user, the tap opens the self profile; otherwise it
			// opens the other-user page with a UserInfo built from the gift's head, name and uid.
			viewHolder.head_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (giftInfo.getFromUid().equals(getMyUid())) {// 点击自己
						Intent it = new Intent(MyBirthdayActivity.this,
								UserInfoSelfActivity.class);
						startActivity(it);
					} else {
						Intent itIntent = new Intent(MyBirthdayActivity.this,
								UserInfoOtherActivity.class);
						UserInfo userInfo = new UserInfo();
						userInfo.setHead(giftInfo.getHead());
						userInfo.setName(giftInfo.getFromUsername());
						userInfo.setUid(giftInfo.getFromUid());
						itIntent.putExtra("userInfo", userInfo);
						startActivity(itIntent);
					}
				}
			});
			return convertView;
		}
	}

}
