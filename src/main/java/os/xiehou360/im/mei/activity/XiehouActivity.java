/*
 * Shows a pull-to-refresh list of users fetched by a request of type 1613, narrowed by gender,
 * city and an optional FilterCriteria, and paged by the last row's online time. On create it
 * restores the saved filter values and a cached list, then starts a location lookup; the location
 * callback always triggers the first-page request, with or without coordinates. Network replies
 * arrive on despatch or handleErrorInfo, which post Messages to the handler so that list changes
 * run in handleMessage. Filter changes from the popup or from broadcasts all go through click(),
 * which saves them, resets paging and reloads from the first page.
 */
package os.xiehou360.im.mei.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.MainPageOperation;
import com.cn.nortenex.andengine.entity.XiehouRequest;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.PerdayPictureInfo;
import com.cn.nortenex.andengine.model.UserInfo;
import com.branevia.imageview.loader.ImageLoader;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoSelfActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.broadcast.BaseReceiver;
import os.xiehou360.im.mei.broadcast.FriendListReceiver;
import os.xiehou360.im.mei.broadcast.IBroadcastReceiveListener;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.location.BLocation;
import os.xiehou360.im.mei.location.IBLocationListener;
import os.xiehou360.im.mei.model.FilterCriteria;
import os.xiehou360.im.mei.utils.ClickAnalysisConfigs;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.FileCacheUtil;
import os.xiehou360.im.mei.widget.EmptyView;
import os.xiehou360.im.mei.widget.UserNameTextView;
import os.xiehou360.im.mei.widget.XiehouFiterPop;
import os.xiehou360.im.mei.widget.PullToRefreshListViewHead;

/**
 * Serves as its own HttpMsg for request replies, IBLocationListener for location fixes and
 * IBroadcastReceiveListener for the two actions registered in onCreate.
 */
public class XiehouActivity extends BaseActivity implements View.OnClickListener,
		HttpMsg, IBLocationListener, IBroadcastReceiveListener {

	private PullToRefreshListViewHead listview;
	private DiscoveryAdapter mAdapter;

	/**
	 * A value of -1 means nothing was saved, and getdataFromPersistence replaces it; 0 gives the
	 * plain filter label, 1 the "(男)" label and any other value the "(女)" label in
	 * checkFilterChange.
	 */
	private int gender;
	private FilterCriteria filter;
	/**
	 * Defaults to -2 when nothing is saved; only a value above 0 counts as an active city filter
	 * in checkFilterChange.
	 */
	private int cityCode;
	private String cityName;

	private UserconfigShareprefence userconfigShareprefence;
	private List<UserInfo> userInfos;
	/**
	 * Set by getLongLat and read by sendData to choose between the getXiehou overload with
	 * coordinates and the one without.
	 */
	private boolean hasLoc;
	private Handler handler;
	private String selfUid;

	/**
	 * An empty list marks a first-page request: the handler then replaces userInfos and writes the
	 * cache. After each 1613 reply it is replaced by the list the server returns in "other_msg",
	 * which the next page request sends back.
	 */
	private ArrayList<Long> noUids;
	private EmptyView empty_view;

	private BaseReceiver baseReceiver;

	private int provinceCode;

	private String provinceName;

	private LinearLayout pic_ll;
	private double lon;
	private double lat;

	XiehouFiterPop xiehouFiterPop;

	private final String genderStr = "xiehougender";

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (baseReceiver != null) {
			unregisterReceiver(baseReceiver);
		}
	}

	/**
	 * initWidget must run before getdataFromPersistence, because checkFilterChange writes to
	 * title_right_tv. initHandler must run before getData, because the location and network
	 * callbacks post to the handler. The adapter is attached after the cached rows are loaded, so
	 * the first layout already shows them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_xiehou);
		userconfigShareprefence = new UserconfigShareprefence(this);
		userInfos = new ArrayList<UserInfo>();

		xiehouFiterPop = new XiehouFiterPop(this);

		selfUid = SharedPreEditor.getUserInfo(this, "Uid");
		noUids = new ArrayList<Long>();
		baseReceiver = new BaseReceiver(this, this);
		// Both actions are handled in onReceive and both end in click().
		String[] fiter = new String[] { "com.xiehou.change_city", FriendListReceiver.ACTION_NEAR_FILTER };
		baseReceiver.register(fiter);
		initWidget();
		initHandler();
		getdataFromPersistence();
		mAdapter = new DiscoveryAdapter();
		listview.setAdapter(mAdapter);
		getData();
	}

	/**
	 * Passes this activity as the listener with position 0; the result comes back in getLongLat,
	 * which sends the list request.
	 */
	private void BaiduLocation() {
		BLocation location = new BLocation(
				XiehouApplication.getInstance(), this, 0);
		location.bLocation();
	}

	/**
	 * Shows the refresh header first; the list request itself starts only once a location result
	 * or failure arrives.
	 */
	private void getData() {
		listview.fresh();
		BaiduLocation();
	}

	private void initWidget() {

		findTitleView();
		empty_view = (EmptyView) findViewById(R.id.empty_view);
		title_tv.setText("同城交友");
		title_left_tv.setVisibility(View.VISIBLE);
		title_left_tv.setText(R.string.back);
		title_left_tv.setOnClickListener(this);
		title_right_tv
				.setTextColor(getResources().getColorStateList(
						R.color.title_text_color));
		title_right_tv.setText(R.string.filter);
		title_right_tv.setOnClickListener(this);

		listview = (PullToRefreshListViewHead) findViewById(R.id.listview);
		listview.setonRefreshListener(new PullToRefreshListViewHead.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// While a request is pending, the pull ends at once instead of starting a second
				// request. Otherwise it saves the refresh time, locates again (which leads to
				// sendData(0)) and asks for the per-day picture with type 1202.
				if (!loading) {

					userconfigShareprefence.setConfig("discovery_time",
							System.currentTimeMillis() + "");
					BaiduLocation();
					MainPageOperation mainPageOperation = new MainPageOperation(
							getApplicationContext(), XiehouActivity.this,
							1202);
					mainPageOperation.getPerdayPicture(1, true);
				} else {
					listview.onRefreshComplete();
				}
			}
		});
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads the next page when scrolling stops, nothing is loading and the last
				// visible position has reached userInfos.size(); with 10 rows or fewer nothing
				// more is requested.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !loading
						&& listview.getLastVisiblePosition() >= userInfos.size()) {
					if (userInfos.size() > 10) {
						// Set before the request so another idle scroll event cannot send a
						// duplicate page request.
						loading = true;
						int seconds = 0;
						try {
							SimpleDateFormat sDateFormat = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							// The cursor is the last row's online time in epoch seconds, parsed in
							// the default time zone. If parsing fails, for example for "-1" or a
							// null value, seconds stays 0, the same value the first page uses.
							seconds = (int) (sDateFormat.parse(
									userInfos.get(userInfos.size() - 1)
											.getOnlineTime()).getTime() / 1000);
						} catch (Exception e) {
						}
						listview.setFootLoading();
						sendData(seconds);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				listview.setFistitemIndex(firstVisibleItem);
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows reporting a negative id, such as ListView header or footer rows, are
				// ignored; for data rows the id is the adapter position, which indexes userInfos
				// directly.
				if (id >= 0) {
					int index = (int) id;
					UserInfo userInfo = userInfos.get(index);
					// Rows whose Uid is "0" open nothing; the user's own row opens the self page
					// without extras, and any other row passes its UserInfo as the "userInfo"
					// extra.
					if (!userInfo.getUid().equals("0")) {
						if (userInfo.getUid()
								.equals(SharedPreEditor
										.getUserInfo(getApplicationContext(),
												"Uid"))) {
							Intent it = new Intent(XiehouActivity.this,
									UserInfoSelfActivity.class);
							startActivity(it);
						} else {
							Intent it = new Intent(XiehouActivity.this,
									UserInfoOtherActivity.class);
							it.putExtra("userInfo", userInfo);
							startActivity(it);
						}
					}

				}
			}
		});
		// The footer starts in its loading state until the first 1613 reply calls
		// setFootUnLoading.
		listview.addFootView();
		listview.setFootLoading();
		View headView = LayoutInflater.from(this).inflate(
				R.layout.include_pulltofresh_discovery_head, null);
		pic_ll = (LinearLayout) headView.findViewById(R.id.pic_ll);
		pic_ll.setVisibility(View.GONE);
		listview.setHeadView(headView);

	}

	/**
	 * A null or empty list shows the empty view and a non-empty list hides it. The view is
	 * initialised only once, with the city picker as its click action.
	 */
	private void empty_view() {
		if (userInfos == null) {
			if (!empty_view.isInit()) {
				empty_view.init();
				empty_view.setContent(21, selectCityClickListener);
				empty_view.setEmpty_img(14);
			}
			empty_view.setVisibility(View.VISIBLE);
		} else if (userInfos.size() > 0) {
			empty_view.setVisibility(View.GONE);
		} else {
			if (!empty_view.isInit()) {
				empty_view.init();
				empty_view.setContent(21, selectCityClickListener);
				empty_view.setEmpty_img(14);
			}
			empty_view.setVisibility(View.VISIBLE);
		}
	}

	View.OnClickListener selectCityClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Hands the current city and province codes and names to the picker so it can start
			// from the active selection.
			Intent it = new Intent(XiehouActivity.this,
					XiehouSelectProvince.class);
			it.putExtra("cityCode", cityCode);
			it.putExtra("provinceCode", provinceCode);
			it.putExtra("cityName", cityName);
			it.putExtra("provinceName", provinceName);
			startActivity(it);

		}
	};

	/**
	 * Holds a row's child views so getView looks each one up only once per inflated row.
	 */
	static final class ViewHolder {
		ImageView head_img;
		UserNameTextView username_tv;
		TextView lasttime_tv;
		ImageView img_head_decoration;
		ImageView auth_img;
		TextView age_tv;
		TextView title_tv;
		TextView talk_tv;
		View line_view1;
		View line_view2;
		ImageView ic_viptype;
		ImageView vip_img;
		TextView xiuqiu1;
		TextView xiuqiu2;
		TextView xiuqiu3;
		TextView live_ing;
		ImageView img_head_live;
	}

	/**
	 * Reads userInfos directly, so notifyDataSetChanged must follow every change to that list.
	 */
	class DiscoveryAdapter extends BaseAdapter {
		LayoutInflater mLayoutInflater;
		ImageLoader imageLoader;
		Resources resources;

		public DiscoveryAdapter() {
			mLayoutInflater = LayoutInflater.from(XiehouActivity.this);
			imageLoader = ImageLoader
					.getInstance(getApplicationContext());
			resources = getResources();
		}

		@Override
		public int getCount() {
			return userInfos == null ? 0 : userInfos.size();
		}

		/**
		 * Returns the position, not the UserInfo; the click handler gets the user from userInfos
		 * by id instead.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row reuses its holder from the tag; only a newly inflated row runs the
			// lookups and sets the divider backgrounds.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(
						R.layout.list_item_user, null);
				holder = new ViewHolder();
				holder.head_img = (ImageView) convertView
						.findViewById(R.id.head_img);
				holder.username_tv = (UserNameTextView) convertView
						.findViewById(R.id.username_tv);
				holder.lasttime_tv = (TextView) convertView
						.findViewById(R.id.lasttime_tv);
				holder.img_head_decoration = (ImageView) convertView
						.findViewById(R.id.img_head_decoration);
				holder.age_tv = (TextView) convertView.findViewById(R.id.age_tv);
				holder.auth_img = (ImageView) convertView
						.findViewById(R.id.auth_img);
				holder.ic_viptype = (ImageView) convertView
						.findViewById(R.id.ic_viptype);
				holder.title_tv = (TextView) convertView
						.findViewById(R.id.title_tv);
				holder.talk_tv = (TextView) convertView
						.findViewById(R.id.talk_tv);
				holder.line_view1 = convertView.findViewById(R.id.line_view1);
				holder.line_view2 = convertView.findViewById(R.id.line_view2);
				holder.line_view1.setBackgroundResource(R.drawable.bg_item_comm);
				holder.line_view2.setBackgroundColor(resources
						.getColor(R.color.line_color));
				holder.xiuqiu1 = (TextView) convertView
						.findViewById(R.id.tv_xiuqiu_1);
				holder.xiuqiu2 = (TextView) convertView
						.findViewById(R.id.tv_xiuqiu_2);
				holder.xiuqiu3 = (TextView) convertView
						.findViewById(R.id.tv_xiuqiu_3);
				holder.live_ing = (TextView) convertView.findViewById(R.id.live_ing);
				holder.img_head_live = (ImageView) convertView.findViewById(R.id.img_head_live);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Guards against positions outside userInfos, for example while the list is being
			// replaced.
			if (position <= userInfos.size() - 1 && position >= 0) {
				UserInfo userInfo = userInfos.get(position);

				if (userInfo != null) {
					if (!userInfo.getUid().equals("0")) {
						// Resets the parts a recycled row may still show from its earlier user
						// before binding this one.
						holder.xiuqiu1.setVisibility(View.GONE);
						holder.xiuqiu2.setVisibility(View.GONE);
						holder.xiuqiu3.setVisibility(View.GONE);
						holder.lasttime_tv.setVisibility(View.VISIBLE);
						holder.live_ing.setVisibility(View.GONE);
						holder.img_head_live.setVisibility(View.GONE);

						Commtool.setChannelHeadFrame(userInfo.getAbox(),
								XiehouActivity.this, holder.img_head_decoration);
						// An empty online time leaves the label blank, "-1" shows the
						// hidden-status text, and any other value is formatted by
						// getDaysBetweenXiehou.
						if (!Commtool.stringValid(userInfo.getOnlineTime())) {
							holder.lasttime_tv.setText("");
						} else {
							if (userInfo.getOnlineTime().equals("-1")) {
								holder.lasttime_tv.setText(Commtool
										.getDaysBetweenXiehou("隐身"));
							} else {
								holder.lasttime_tv.setText(Commtool
										.getDaysBetweenXiehou(userInfo
												.getOnlineTime()));
							}
						}
						Commtool.setTitleBg(holder.title_tv, userInfo.getTitle());
						imageLoader.download(userInfo.getHead(),
								holder.head_img, R.drawable.commhead);
						holder.username_tv.setText(userInfo.getName(),
								userInfo.getVipLevel(), userInfo.getUid());
						holder.age_tv.setVisibility(View.VISIBLE);
						holder.ic_viptype.setVisibility(View.VISIBLE);
						Commtool.setGenderAge(userInfo.getAge(), userInfo.getGender(),
								holder.age_tv);
						holder.auth_img
								.setVisibility(userInfo.getIsAuth() == 1 ? View.VISIBLE
										: View.GONE);
						Commtool.setVipBg(userInfo.getVipLevel(), holder.ic_viptype);
						if (Commtool.stringValid(userInfo.getAbout())) {
							holder.talk_tv.setVisibility(View.VISIBLE);
							holder.talk_tv.setText(userInfo.getAbout());
						} else {
							holder.talk_tv.setVisibility(View.GONE);
						}
					}

					// Stores the bound UserInfo on the row under a separate key, so the holder tag
					// stays in place.
					convertView.setTag(R.string.app_name, userInfo);
				}
			}
			return convertView;
		}
	}

	@SuppressWarnings("unchecked")
	private void getdataFromPersistence() {
		FileCacheUtil fileCacheUtil = XiehouApplication.getInstance()
				.getFileCacheUtil();
		// Defaults used when nothing is saved: gender -1, city code -2, province code -1, empty
		// names.
		gender = userconfigShareprefence.getIntConfig(genderStr, -1);
		cityCode = userconfigShareprefence.getIntConfig("xiehou_city_code", -2);
		cityName = userconfigShareprefence.getConfig("xiehou_city_name", "");
		provinceName = userconfigShareprefence.getConfig("xiehou_province_name", "");
		provinceCode = userconfigShareprefence.getIntConfig("xiehou_province_code", -1);

		// Reads the list under key 508, the same key persistenceData writes, so the last first
		// page shows before the network answers.
		List<UserInfo> rt = (List<UserInfo>) fileCacheUtil
				.readObjectFromFile(508);

		// 新手的性别的默认值
		if (gender == -1) {

			// Example: a saved sex of 1 gives gender 2 (the "(女)" label); 0 or any other value
			// gives gender 1 (the "(男)" label).
			int sex = userconfigShareprefence.getIntValue("sex", 0);
			if (sex == 1) {
				gender = 2;
			} else {
				gender = 1;
			}
		}
		if (rt != null) {
			userInfos.addAll(rt);
		}
		checkFilterChange();
	}

	/**
	 * A city filter takes priority over gender in the label: with cityCode 5 it shows "已筛选"
	 * whatever the gender is.
	 */
	private void checkFilterChange() {
		if (cityCode > 0) {
			title_right_tv.setText("已筛选");
		} else {
			if (gender == 0) {
				title_right_tv.setText("筛选");
			} else if (gender == 1) {
				title_right_tv.setText("筛选(男)");
			} else {
				title_right_tv.setText("筛选(女)");
			}
		}
	}

	@Override
	public void getLongLat(BDLocation location, int position) {
		if (location == null || location.getLongitude() == Double.MIN_VALUE
				|| location.getLatitude() == Double.MIN_VALUE) {
			listview.onRefreshComplete();
			hasLoc = false;
			noUids.clear();
			sendData(0);

		} else {
			// Saves the coordinates as strings in the app info before the request uses the numeric
			// copies.
			userconfigShareprefence.setAppInfo_String("latitude",
					String.valueOf(location.getLatitude()));
			userconfigShareprefence.setAppInfo_String("longitude",
					String.valueOf(location.getLongitude()));
			hasLoc = true;
			lon = location.getLongitude();
			lat = location.getLatitude();
			noUids.clear();
			sendData(0);
		}
	}

	/**
	 * seconds is 0 for the first page and the last row's online time for later pages. filter stays
	 * null until a near-filter broadcast sets it.
	 */
	private void sendData(int seconds) {
		loading = true;
		XiehouRequest request = new XiehouRequest(this, this, 1613);
		request.setFilter(filter);
		if (hasLoc) {
			request.getXiehou(selfUid, lon, lat, gender, 0, noUids, seconds, 0,
					cityCode);
		} else {
			request.getXiehou(selfUid, gender, 0, noUids, seconds, 0, cityCode);
		}
	}

	@Override
	public void despatch(Object object, Object object1, Object topList, int type,
			int arg1, int topType) {
		// Network callbacks are moved onto the UI thread through the handler; type carries the
		// request type, such as 1613, that handleMessage switches on.
		Message message = new Message();
		// 52101 marks a success reply in handleMessage. object and object1 must be Serializable or
		// null, or the casts throw ClassCastException.
		message.what = 52101;
		Bundle bundle = new Bundle();
		bundle.putSerializable("info", (Serializable) object);
		bundle.putSerializable("other_msg", (Serializable) object1);
		bundle.putInt("topType", topType);
		if (topList != null) {
			bundle.putSerializable("topList", (Serializable) topList);
		} else {
			bundle.putSerializable("topList", null);
		}
		message.setData(bundle);
		message.arg1 = type;
		message.obj = object;
		handler.sendMessage(message);

	}

	List<PerdayPictureInfo> photoList;

	@Override
	public void handleErrorInfo(String err, int code, int type) {
		Message message = new Message();
		message.obj = err;
		message.what = 100000;
		handler.sendMessage(message);
	}

	@SuppressWarnings("unchecked")
	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				loading = false;
				super.handleMessage(msg);
				switch (msg.what) {
				case 52101:

					int type = msg.arg1;
					switch (type) {
					case 1613:
						listview.onRefreshComplete();
						listview.setFootUnLoading();
						List<UserInfo> info = (List<UserInfo>) msg.getData()
								.getSerializable("info");
						// An empty noUids means this reply is a first page, so it replaces the
						// rows instead of adding to them.
						if (noUids.size() == 0) {
							userInfos.clear();
						}
						if (info != null) {
							userInfos.addAll(info);
							// The load-more footer stays visible only for pages with more than 15
							// users: 16 keeps it, 15 or a null list hides it.
							if (info.size() > 15) {
								listview.setFootViewVisit(View.VISIBLE);
							} else {
								listview.setFootViewVisit(View.GONE);
							}
							// Only a first page is cached, so the cache never holds appended
							// pages.
							if (noUids.size() == 0) {
								persistenceData();
							}
						} else {
							listview.setFootViewVisit(View.GONE);
						}

						/**
						 * 处理得到的其他信息对象
						 */
						Object object = msg.getData().get("other_msg");

						// noUids is replaced before the adapter refresh; the next page request
						// sends this list back to the server.
						if (object != null && object instanceof List) {
							noUids = (ArrayList<Long>) object;
						}
						mAdapter.notifyDataSetChanged();
						empty_view();

						break;

					default:
						break;
					}

					break;
				case 100000:
					listview.onRefreshComplete();
					listview.setFootUnLoading();
					XiehouApplication.getInstance().showToast(
							String.valueOf(msg.obj));
					empty_view();
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:
			this.finish();
			break;
		case R.id.title_right_tv:
			userconfigShareprefence.addOneClick(
					ClickAnalysisConfigs.PAGE_XIEHOU01, 0);
			if (xiehouFiterPop == null) {
				xiehouFiterPop = new XiehouFiterPop(this);
			}
			xiehouFiterPop.showPop(title_right_tv, gender, onClickListener,
					cityCode, provinceName, cityName, provinceCode);

			break;

		default:
			break;
		}
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			click();
		}
	};

	/**
	 * Treats the popup as the source of truth: it copies the popup's values, saves them under the
	 * keys getdataFromPersistence reads, clears noUids so the reply replaces the list, updates the
	 * label and requests page one.
	 */
	private void click() {
		xiehouFiterPop.dissmiss();
		gender = xiehouFiterPop.getGender();
		cityCode = xiehouFiterPop.getCityCode();
		cityName = xiehouFiterPop.getCityName();
		provinceName = xiehouFiterPop.getProvinceName();
		provinceCode = xiehouFiterPop.getProvinceCode();
		userconfigShareprefence.setIntConfig(genderStr, gender);
		userconfigShareprefence.setIntConfig("xiehou_city_code", cityCode);
		userconfigShareprefence.setConfig("xiehou_city_name",
				xiehouFiterPop.getCityName());
		userconfigShareprefence.setConfig("xiehou_province_name",
				xiehouFiterPop.getProvinceName());
		userconfigShareprefence.setIntConfig("xiehou_province_code",
				provinceCode);
		noUids.clear();
		listview.fresh();
		checkFilterChange();
		sendData(0);
	}

	/**
	 * Writes the whole current list under key 508, which getdataFromPersistence reads in the next
	 * onCreate.
	 */
	private void persistenceData() {
		FileCacheUtil fileCacheUtil = XiehouApplication.getInstance()
				.getFileCacheUtil();
		fileCacheUtil.writeObjectToFile(userInfos, 508);
	}

	@Override
	public void onReceive(Intent intent) {
		// The new city is pushed into the popup first, because click() reads every filter value
		// back from the popup.
		if (intent.getAction().equals("com.xiehou.change_city")) {
			int cityCode = intent.getIntExtra("cityCode", -2);
			String cityName = intent.getStringExtra("cityName");
			String provinceName = intent.getStringExtra("provinceName");
			int provinceCode = intent.getIntExtra("provinceCode", -1);
			xiehouFiterPop.setProvinceCity(provinceName, cityName, cityCode,
					provinceCode);
			click();

		} else if (intent.getAction().equals(FriendListReceiver.ACTION_NEAR_FILTER)) {
			// 筛选页(DiscoveryFilterActivity)确定后带回的条件：城市不变，按所选性别与其余条件重新加载
			xiehouFiterPop.setProvinceCity(provinceName, cityName, cityCode, provinceCode);
			// The criteria object is kept for sendData to attach to later requests, and its gender
			// goes into the popup so click() picks it up.
			filter = (FilterCriteria) intent.getSerializableExtra("info");
			xiehouFiterPop.setGender(filter.getGender());
			click();
		}
	}
}
