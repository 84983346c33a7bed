/*
 * Shows a paged, filterable list of nearby users with a rotating picture header, a ranking photo
 * strip and a daily sign-in award check. Loading starts with a location fix: getLongLat passes the
 * result to sendData, and each server reply comes back through despatch or handleErrorInfo as a
 * Message handled on the main thread by the Handler from initHandler. The fields noUids and
 * loading are shared by those paths: an empty noUids marks the next 1613 reply as a first page
 * that replaces the list, and loading blocks overlapping page requests. Filter choices come from
 * the popup or from broadcasts, are saved in UserconfigShareprefence, and are read back at startup
 * together with a cached first page.
 */
package os.xiehou360.im.mei.fragement;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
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
import com.cn.nortenex.andengine.model.CheckinInfo;
import com.cn.nortenex.andengine.model.LoginAwardInfo;
import com.cn.nortenex.andengine.model.PerdayPictureInfo;
import com.cn.nortenex.andengine.model.UserInfo;
import com.branevia.imageview.loader.ImageLoader;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.HydrangeaActivity;
import os.xiehou360.im.mei.activity.RankListMainActivityNew;
import os.xiehou360.im.mei.activity.XiehouSelectProvince;
import os.xiehou360.im.mei.activity.live.EnterLive;
import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoSelfActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.broadcast.BaseReceiver;
import os.xiehou360.im.mei.broadcast.FriendListReceiver;
import os.xiehou360.im.mei.broadcast.IBroadcastReceiveListener;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.domain.live.LiveInfo;
import os.xiehou360.im.mei.location.BLocation;
import os.xiehou360.im.mei.location.IBLocationListener;
import os.xiehou360.im.mei.model.FilterCriteria;
import os.xiehou360.im.mei.utils.ClickAnalysisConfigs;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.FileCacheUtil;
import os.xiehou360.im.mei.widget.EmptyView;
import os.xiehou360.im.mei.widget.GuidePopwindow;
import os.xiehou360.im.mei.widget.ScrollImage;
import os.xiehou360.im.mei.widget.UserNameTextView;
import os.xiehou360.im.mei.widget.XiehouFiterPop;
import os.xiehou360.im.mei.widget.PullToRefreshListViewHead;

/**
 * The fragment is its own click handler, HTTP callback, location listener and broadcast listener,
 * so every request and receiver here reports back to this single instance.
 */
public class XiehouFragment extends BaseFragment implements View.OnClickListener,
		HttpMsg, IBLocationListener ,IBroadcastReceiveListener{

	private EmptyView empty_view;
	private List<UserInfo> userInfos;
	private PullToRefreshListViewHead listview;
	private Handler handler;
	private LinearLayout pic_ll;
	private DiscoveryAdapter mAdapter;

	/**
	 * Set only by getLongLat; it chooses which getXiehou overload sendData calls.
	 */
	private boolean hasLoc;
	// 经度
	private double lon;
	// 纬度
	private double lat;
	private String selfUid;
	/**
	 * Server-supplied list of uids returned as "other_msg" in 1613 replies and sent back with the
	 * next page request; clearing it makes the next reply replace the list instead of appending.
	 */
	private ArrayList<Long> noUids;
	private ImageLoader imageLoader;
	/**
	 * Created in onCreateView and rebuilt in onClick if null; onReceive uses it without a null
	 * check.
	 */
	XiehouFiterPop xiehouFiterPop;
	/**
	 * Loaded from prefs with -1 meaning unset; checkFilterChange treats 0 as any gender and 1 as
	 * male, and every other value gets the female label.
	 */
	private int gender;
	/**
	 * Set only by the ACTION_NEAR_FILTER broadcast and then sent with every later request, because
	 * click() does not reset it.
	 */
	private FilterCriteria filter;
	private int cityCode, provinceCode;
	private String cityName, provinceName;
	/**
	 * Preference key under which click() saves the gender and from which getdataFromPersistence
	 * reads it back.
	 */
	private final String genderStr = "xiehougender";
	/**
	 * Free hydrangea count from the first-page reply (msg.arg2), copied into the age field of the
	 * pseudo row.
	 */
	private int mFreeBall = 0;
	private UserconfigShareprefence userconfigShareprefence;
	private BaseReceiver baseReceiver;

	/**
	 * Empty-state action that opens the province/city picker, seeded with the current city and
	 * province so the picker opens on the present choice.
	 */
	View.OnClickListener selectCityClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent it = new Intent(getActivity(), XiehouSelectProvince.class);
			it.putExtra("cityCode", cityCode);
			it.putExtra("provinceCode", provinceCode);
			it.putExtra("cityName", cityName);
			it.putExtra("provinceName", provinceName);

			getActivity().startActivity(it);
		}
	};
	
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Set-up order matters: userInfos must exist before getdataFromPersistence adds cached
		// rows to it, initWidget must run before it because checkFilterChange writes to
		// title_right_tv, and the handler must exist before getData, whose replies are posted to
		// it.
		view = inflater.inflate(R.layout.fragment_xiehou, container, false);
		// DisplayMetrics获取屏幕的参数
		DisplayMetrics dm = new DisplayMetrics();
		// Activity中可以直接调用getWindowManager()
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 像素宽
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		imageLoader = ImageLoader.getInstance(getActivity());

		
		userconfigShareprefence = new UserconfigShareprefence(getActivity());
		userInfos = new ArrayList<UserInfo>();
		selfUid = SharedPreEditor.getUserInfo(getActivity(), "Uid");
		noUids = new ArrayList<Long>();
		
		baseReceiver=new BaseReceiver(getActivity(), this);
		String[] fiter = { "com.xiehou.award_list" ,"com.xiehou.change_city","com.lianlian.send.free.hydrangea.success",FriendListReceiver.ACTION_NEAR_FILTER};
        // These four actions are dispatched in onReceive; the receiver is unregistered in
        // onDestroy.
        baseReceiver.register(fiter);
		initWidget();
		getdataFromPersistence();
		initHandler();
		// The adapter is built after the cache load, so the cached first page shows while the
		// location and network requests are still running.
		mAdapter=new DiscoveryAdapter(userInfos);
		listview.setAdapter(mAdapter);
		xiehouFiterPop = new XiehouFiterPop(getActivity());
		// Records when the list was last refreshed; onRefresh stamps it again.
		userconfigShareprefence.setConfig("discovery_time",
				"" + System.currentTimeMillis());
		// One-time guide: the flag is cleared at once, and message 1 shows the filter hint popup
		// 500 ms later from the handler.
		if (userconfigShareprefence.getIntConfig("regist_guide_xiehou", 0) == 1) {
			userconfigShareprefence.setIntConfig("regist_guide_xiehou", 0);

			handler.sendEmptyMessageDelayed(1, 500);
		}
		getData();
		// getReward is skipped while the application-level share_award flag is set.
		if(!XiehouApplication.getInstance().share_award)
		getReward();
		return view;
	}
	/**
	 * Asks for the login award (reply type 1204) only when neither "sign_close" nor "sign_date"
	 * holds today's date. The 1204 branch writes today into "sign_close", so after one handled
	 * reply the check is not repeated that day.
	 */
	private void getReward(){
		if(!Commtool.isToday(Commtool.getCurrentdate(),userconfigShareprefence.getConfig("sign_close",null))
				&&!Commtool.isToday(Commtool.getCurrentdate(),userconfigShareprefence.getConfig("sign_date",null)))
		{
			MainPageOperation mainPageOperation1=new MainPageOperation(getActivity(),this,1204);
			mainPageOperation1.LoginAwardOperation(SharedPreEditor.getUserInfo(getActivity(), "Uid"),SharedPreEditor.getUserInfo(getActivity(), "loginCode"));
			
		}
	}
	/**
	 * Builds the pull-to-refresh list, its footer and its header (picture carousel plus ranking
	 * strip). Both header parts start hidden until data arrives.
	 */
	private void initWidget() {
		findTitleView();
		empty_view = (EmptyView) view.findViewById(R.id.empty_view);

		title_right_tv.setOnClickListener(this);

		listview = (PullToRefreshListViewHead) view.findViewById(R.id.listview);
		listview.setonRefreshListener(new PullToRefreshListViewHead.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A refresh during a running load is ended at once. Otherwise a new location fix
				// starts a first-page reload through getLongLat, while the picture list and award
				// check run alongside.
				if (!loading) {
					userconfigShareprefence.setConfig("discovery_time",
							"" + System.currentTimeMillis());
					BaiduLocation();
					MainPageOperation mainPageOperation=new MainPageOperation(getActivity().getApplicationContext(), XiehouFragment.this, 1202);

					mainPageOperation.getPerdayPicture(1,true);
					getReward();
				} else {
					listview.onRefreshComplete();
				}
			}
		});

		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Endless paging: when scrolling stops with the last visible position at or past
				// the row count and more than 10 rows are loaded, the next page is requested.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
				{
					if (!loading
							&& listview.getLastVisiblePosition() >=userInfos
									.size()
							&& userInfos.size() > 10) {
						loading = true;
						int seconds = 0;
						try {

							// The paging cursor is the last row's online time in epoch seconds.
							// For example, a parsed time of 1,000,000,000,000 ms becomes
							// 1,000,000,000. If parsing fails, seconds stays 0.
							SimpleDateFormat sDateFormat = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							seconds = (int) (sDateFormat.parse(
									userInfos.get(userInfos.size() - 1)
											.getOnlineTime()).getTime() / 1000);
						} catch (Exception e) {
						}
						listview.setFootLoading();
						// noUids is not cleared here, so the reply is appended instead of
						// replacing the list.
						sendData(seconds);

					}

				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Passes the first visible item index to the pull-to-refresh list on every scroll.
				listview.setFistitemIndex(firstVisibleItem);
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getItemId returns the adapter position, so id indexes userInfos directly.
				// Negative ids are ignored.
				if (id >= 0) {

					int index = (int) id;
					UserInfo userInfo = userInfos.get(index);
					// Uid "0" marks the hydrangea pseudo row inserted by the 1613 branch; tapping
					// it opens HydrangeaActivity and records a click count.
					if (userInfo.getUid().equals("0")) {
						Intent it = new Intent(getActivity(),
								HydrangeaActivity.class);
						userconfigShareprefence.addOneClick(ClickAnalysisConfigs.MOBILE_BALL_FROM_XIEHOU,0);
						startActivity(it);
					} else {
						// A numeric temp value is used as a live room id, so such users open the
						// live room instead of a profile.
						if (Commtool.isNumeric(userInfo.getTemp())) {
							EnterLive enterLive=new EnterLive(getActivity());
							LiveInfo liveInfo=new LiveInfo();
							liveInfo.setId(Integer.valueOf(userInfo.getTemp()));
							liveInfo.setHead(userInfo.getHead());
							liveInfo.setUserName(userInfo.getName());
							enterLive.Enter(liveInfo);
						} else {
							// The viewer's own row opens the self profile. Any other user opens
							// the other-user profile with the full UserInfo and mainpage=1.
							if (userInfo.getUid().equals(
									SharedPreEditor.getUserInfo(getActivity(),
											"Uid"))) {
								Intent it = new Intent(getActivity(),
										UserInfoSelfActivity.class);
								startActivity(it);
							} else {
								Intent it = new Intent(getActivity(),
										UserInfoOtherActivity.class);
								it.putExtra("userInfo", userInfo);
								it.putExtra("mainpage", 1);
								startActivity(it);
							}
						}
						// 不是绣球
					}

				}

			}

		});
		// The footer starts in its loading state; the 1613 and error branches switch it off.
		listview.addFootView();
		listview.setFootLoading();
		View headView = LayoutInflater.from(getActivity()).inflate(
				R.layout.include_pulltofresh_discovery_head, null);
		scrollView=(ScrollImage) headView.findViewById(R.id.scrollimage);
		pic_ll = (LinearLayout) headView.findViewById(R.id.pic_ll);
		pic_ll.setVisibility(View.GONE);
		View devide_view = headView.findViewById(R.id.devide_view);
		
		scrollView.setWidth(screenWidth);
		// The carousel height is a quarter of the screen width, giving a 4:1 banner.
		scrollView.setHeight(screenWidth/4);
		scrollView.setVisibility(View.GONE);
		devide_view.setVisibility(View.GONE);
		listview.setHeadView(headView);
	}
	

	
	/**
	 * Fills the ranking strip. The first cell is the icon for the rank type and the rest are
	 * avatars from image[i-1]. With a null or empty list the strip is hidden.
	 */
	private void setImageContent(List<String> image, int type) {
		if (image != null && image.size() >= 1) {
			int w = 0;
			int size = 4;
			// 平均值 减去加号的宽度
			if (((screenWidth - Commtool.dip2px(getActivity(), 36)) / 4 - Commtool
					.dip2px(getActivity(), 70)) > 0) {
				// 大于70dp
				// （总宽-加减左右间隔-四张图片的按钮宽）/五张图片的宽
				w = (screenWidth - Commtool.dip2px(getActivity(), 40)) / 5;
				// Wide layout: one icon plus at most four avatars, so 2 images give 3 cells and 6
				// images give 5.
				if (image.size() >= 4) {
					size = 5;
				} else {
					size = image.size() + 1;
				}
			} else {
				w = (screenWidth - Commtool.dip2px(getActivity(), 36)) / 4;
				// Narrow layout: four cells, i.e. the icon plus three avatars, unless fewer than
				// three images arrived, in which case the strip shrinks to image.size()+1.
				if (image.size() < 3) {
					size = image.size() + 1;
				}
			}
			// Old cells are removed first so repeated first-page replies do not stack up strips.
			pic_ll.removeAllViews();
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					w, w);
			layoutParams.setMargins(Commtool.dip2px(getActivity(), 2), 0,
					Commtool.dip2px(getActivity(), 2), 0);
			View.OnClickListener onClickListener = getTypeClickListener(type);
			for (int i = 0; i < size; i++) {
				ImageView imageView = new ImageView(getActivity());
				imageView.setLayoutParams(layoutParams);
				if (i == 0) {
					imageView.setImageResource(Commtool.getRankType(type));
				} else {
					imageLoader.download(image.get(i - 1), imageView,
							R.drawable.commhead);
				}
				imageView.setOnClickListener(onClickListener);
				pic_ll.addView(imageView);
			}
			pic_ll.setVisibility(View.VISIBLE);

		} else {

			pic_ll.setVisibility(View.GONE);
		}

	}

	/**
	 * Each strip cell opens the ranking screen. Types below 4 are passed through as the tab id,
	 * and every larger type maps to id 5.
	 */
	private View.OnClickListener getTypeClickListener(final int type) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(getActivity(),
						RankListMainActivityNew.class);
				if (type < 4) {
					it.putExtra("id", type);
					startActivity(it);
				} else {
					it.putExtra("id", 5);
					startActivity(it);
				}

			}
		};
	}

	/**
	 * Shows the empty view when the list is null or empty and hides it when rows exist. The view
	 * is initialised once, with the city-picker action and its image.
	 */
	private void empty_view() {
		if (userInfos == null)
			if (!empty_view.isInit()) {
				empty_view.init();
				empty_view.setContent(21, selectCityClickListener);
				empty_view.setEmpty_img(14);

			}

		if (userInfos == null)
			empty_view.setVisibility(View.VISIBLE);
		else if (userInfos.size() > 0) {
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

private ScrollImage scrollView;
List<PerdayPictureInfo> photoList;
	@SuppressLint("HandlerLeak")
	private void initHandler() {
		// A Handler created with no Looper binds to the creating thread, which here is the main
		// thread in onCreateView. That lets despatch and handleErrorInfo post from any thread
		// while the views are touched only here.
		handler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Replies that arrive after the fragment is detached are dropped.
				if (getActivity() == null) {
					return;
				}
				if (msg.what == 1) {
					showPop();
				} else {
					// Every message other than the guide popup clears loading, including picture
					// and award replies.
					loading = false;
					switch (msg.what) {
					case 52101:
						int type = msg.arg1;
						switch (type) {
		
						case 1202:
							try {
								
							
								List<PerdayPictureInfo> perdayPictureInfos = (List<PerdayPictureInfo>) msg.obj;

								
								photoList=perdayPictureInfos;
								// An empty picture list hides the carousel; the break here leaves
								// the 1202 case early.
								if(photoList.size()==0)
								{
									scrollView.setVisibility(View.GONE);
									break;
								}
								else
								{
									scrollView.setVisibility(View.VISIBLE);
									// Auto-scrolling is started only the first time images are
									// set; later replies just swap in the new list.
									if(scrollView.getList()==null)
									{
									
									scrollView.setImageList(photoList,R.drawable.good_default);
				                    scrollView.start(2000);
									}
									else
									{
										scrollView.setImageList(photoList,R.drawable.good_default);
									}
								}
							}
							catch (Exception e) {
							}
							
							
							break;
						case 1613:{ 
							List<UserInfo> info = (List<UserInfo>) msg.getData()
									.getSerializable("info");
							// An empty noUids means a refresh: the list is cleared and the ranking
							// strip redrawn when a positive topType and a top list came with the
							// reply.
							if (noUids.size() == 0) {
								//清空 这个表示在刷新 
								userInfos.clear();
								int topType = msg.getData().getInt("topType", -1);
								if (topType > 0
										&&msg.getData().get("topList")!=null) {
									List<String> topList = (List<String>) msg.getData().getSerializable("topList");

									setImageContent(topList,topType);

								}
							}
							if (info != null) {
								userInfos.addAll(info);
								if (noUids.size() == 0) {
									mFreeBall = msg.arg2;
									UserInfo xiuqiu = new UserInfo();
									xiuqiu.setUid("0");
									xiuqiu.setName("绣球");
									xiuqiu.setAge(mFreeBall);
									// On the first page the hydrangea pseudo row goes at index
									// min(3, size). With 20 users it becomes the fourth row; with
									// 2 users it is appended third. Its age field carries the free
									// count that getView displays.
									userInfos.add(Math.min(3, userInfos.size()), xiuqiu);
								}
								mAdapter.setUserInfos(userInfos);
								mAdapter.notifyDataSetChanged();
								// The footer stays visible only when more than 15 users came back,
								// as a sign that another page may exist.
								if (info.size() > 15) {
									listview.setFootViewVisit(View.VISIBLE);
								} else {
									listview.setFootViewVisit(View.GONE);
								}

								if (noUids.size() == 0) {
									// Only first pages are cached, pseudo row included, under the
									// slot that getdataFromPersistence reads back at startup.
									persistenceData();
								}
							} else {
								// A null info still rebinds the adapter; after a refresh the list
								// was already cleared, so empty_view() then shows the empty state.
								mAdapter.setUserInfos(userInfos);
								mAdapter.notifyDataSetChanged();
								listview.setFootViewVisit(View.GONE);
							}
							// The new exclusion list replaces noUids, so the next scroll request
							// continues from this page.
							Object object = msg.getData().get("other_msg");
							if (object != null && (object instanceof List)) {
								noUids = (ArrayList<Long>) object;
							}
							listview.onRefreshComplete();

							listview.setFootUnLoading();
							empty_view();
						}break;
						case 1204:{
							// For 1204 the "other_msg" bundle entry holds a CheckinInfo and not a
							// uid list.
							List<LoginAwardInfo>  list = (List<LoginAwardInfo>) msg.obj;
							CheckinInfo ob = (CheckinInfo) msg.getData()
									.get("other_msg");
							userconfigShareprefence.setIntConfig("sign_count",
									ob.getDays());
							// Writing today into "sign_close" stops getReward from asking again
							// today.
							userconfigShareprefence.setConfig("sign_close",Commtool.getCurrentdate());
							if(list!=null)
							{
								// If the flag is set, the award list and check-in info are
								// broadcast for another screen to show; otherwise the day is
								// marked as signed.
								if(ob.isFlag()){
									Intent itIntent=new  Intent("com.xiehou.action.signin");
									itIntent.putExtra("loginAward",(Serializable)list);
									itIntent.putExtra("checkInfo", ob);
									getActivity().sendBroadcast(itIntent);
								}else
									userconfigShareprefence.setConfig("sign_date",Commtool.getCurrentdate());
							}
							
							break;
						}
						default:
							break;
						}
						break;
					// Request error: the refresh and footer spinners stop, the server message is
					// shown as a toast, and the empty state is re-evaluated.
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
			}
		};
	}
	@Override
	public void onDestroy() {
		if(baseReceiver!=null){
			// Pairs with the register call in onCreateView.
			getActivity().unregisterReceiver(baseReceiver);
		}
		super.onDestroy();
	}
	/**
	 * Applies the popup's gender and city, saves them under the same keys getdataFromPersistence
	 * reads, and reloads from the first page. Clearing noUids makes the reply replace the list.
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
		userconfigShareprefence
				.setConfig("xiehou_province_name", xiehouFiterPop.getProvinceName());
		userconfigShareprefence.setIntConfig("xiehou_province_code", provinceCode);
		noUids.clear();
		listview.fresh();
		checkFilterChange();

		sendData(0);
	}

	/**
	 * Passed to showPop as the confirm action, so confirming the popup runs click().
	 */
	View.OnClickListener onClickListener=new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			click();
		}
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.title_right_tv:
			if (userconfigShareprefence != null)
				userconfigShareprefence.addOneClick(ClickAnalysisConfigs.PAGE_XIEHOU01,0);

			if (xiehouFiterPop == null)
				xiehouFiterPop = new XiehouFiterPop(getActivity());

			// The popup is opened with the current filter values so it shows the active selection.
			xiehouFiterPop
					.showPop(title_right_tv,gender , onClickListener,cityCode,provinceName,cityName,provinceCode);
			break;
		}
	}

	/**
	 * Initial load: shows the refresh header, starts a location fix whose result triggers the
	 * first user request, and asks for the carousel pictures.
	 */
	private void getData() {

		listview.fresh();
		BaiduLocation();
		
		MainPageOperation mainPageOperation=new MainPageOperation(getActivity().getApplicationContext(), XiehouFragment.this, 1202);
		mainPageOperation.getPerdayPicture(1,true);
	}

	private void showPop() {
		GuidePopwindow.showPopAtTopRight(getActivity(), title_right_tv,
				screenHeight, "可以按性别、城市地区\n筛选，邂逅有缘人", R.drawable.ic_rocket,
				Commtool.dip2px(getActivity(), 8), screenHeight
						- Commtool.dip2px(getActivity(), 130));
	}

	private class ViewHolder {
		ImageView head_img;
		UserNameTextView username_tv;
		TextView lasttime_tv, age_tv;
		ImageView auth_img;
		ImageView ic_viptype;
		TextView talk_tv, title_tv;
		View line_view1, line_view2;
		ImageView img_head_decoration;
		TextView xiuqiu1,xiuqiu2,xiuqiu3,live_ing;
		ImageView vip_img;
		ImageView img_head_live;
	}


	/**
	 * Writes the whole current list to cache slot 508, which getdataFromPersistence reads on the
	 * next start.
	 */
	private void persistenceData() {
		FileCacheUtil fileCacheUtil = XiehouApplication.getInstance()
				.getFileCacheUtil();
		fileCacheUtil.writeObjectToFile(userInfos, 508);
	}

	@SuppressWarnings("unchecked")
	private void getdataFromPersistence() {
		FileCacheUtil fileCacheUtil = XiehouApplication.getInstance()
				.getFileCacheUtil();
		userconfigShareprefence = new UserconfigShareprefence(getActivity());

		// Missing prefs fall back to -1 for gender and province and -2 for the city, so
		// checkFilterChange shows a gender label instead of "已筛选".
		gender = userconfigShareprefence.getIntConfig(genderStr, -1);
		cityCode = userconfigShareprefence.getIntConfig("xiehou_city_code", -2);
		cityName = userconfigShareprefence.getConfig("xiehou_city_name", "");
		provinceName = userconfigShareprefence.getConfig("xiehou_province_name",
				"");
		provinceCode = userconfigShareprefence.getIntConfig(
				"xiehou_province_code", -1);
		// With no saved gender, the opposite of the user's own sex is chosen: sex 1 gives 2; any
		// other value gives 1.
		if (gender == -1) {
			int sex = userconfigShareprefence.getIntValue("sex", 0);

			if (sex == 1) {
				// 男生 选择女
				gender = 2;
			} else {
				gender = 1;
			}
		}
		List<UserInfo> rt = (List<UserInfo>) fileCacheUtil
				.readObjectFromFile(508);
		if (rt != null) {
			userInfos.addAll(rt);
		}
		checkFilterChange();
	}

	/**
	 * seconds is the paging cursor; 0 asks for the first page. The location overload is used only
	 * after a successful fix.
	 */
	private void sendData(int seconds) {
		loading = true;
		// Without an activity no request is made and only the refresh header is closed.
		if (getActivity() == null) {
			listview.onRefreshComplete();
			return;
		}
		XiehouRequest request = new XiehouRequest(getActivity(), this,
				1613);
		request.setFilter(filter);
		if (hasLoc)
			request.getXiehou(selfUid, lon, lat, gender, 0, noUids, seconds, 0,
					cityCode);
		else
			request.getXiehou(selfUid, gender, 0, noUids, seconds, 0, cityCode);
	}

	/**
	 * Repacks every success callback into message 52101 for the handler. arg1 becomes the request
	 * type, the callback's arg1 becomes msg.arg2 (the free hydrangea count for 1613), and the
	 * callback's arg2 becomes "topType".
	 */
	@Override
	public void despatch(Object object, Object object1, Object extra, int type,
			int arg1, int arg2) {
		Message message = new Message();
		message.what = 52101;
		Bundle bundle = new Bundle();
		bundle.putSerializable("info", (Serializable) object);
		bundle.putSerializable("other_msg", (Serializable) object1);
		bundle.putInt("topType", arg2);
		if(extra != null){
			bundle.putSerializable("topList", (Serializable)extra);
		}else{
			bundle.putSerializable("topList", null);
		}
		
		message.setData(bundle);
		message.arg1 = type;
		message.arg2 = arg1;
		message.obj = object;
		handler.sendMessage(message);
	}

	@Override
	public void handleErrorInfo(String err, int code, int type) {
		// Award (1204) failures are not forwarded, so they show no toast.
		if (type != 1204) {
			Message message = new Message();
			message.obj = err;
			message.what = 100000;
			handler.sendMessage(message);
		}
	}

	/**
	 * Starts a Baidu location request that reports back to getLongLat with position 0.
	 */
	private void BaiduLocation() {
		BLocation location = new BLocation(
				XiehouApplication.getInstance(), this, 0);
		location.bLocation();

	}

	@Override
	public void getLongLat(BDLocation location, int position) {
		if (getActivity() != null) {
			// A null location, or coordinates equal to Double.MIN_VALUE, count as no fix; the list
			// still loads without coordinates.
			if (location == null
					|| location.getLongitude() == Double.MIN_VALUE
					|| location.getLatitude() == Double.MIN_VALUE) {
				listview.onRefreshComplete();

				hasLoc = false;
				noUids.clear();
				sendData(0);
			} else {
				// A valid fix is saved to app prefs and used for this and later requests. Both
				// paths clear noUids to force a first page.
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
	}

	/**
	 * Sets the filter button label: any positive city code gives "已筛选"; otherwise the label
	 * reflects gender (0 any, 1 male, anything else female).
	 */
	private void checkFilterChange() {
		if (cityCode > 0) {
			title_right_tv.setText("已筛选");
		} else {
			if (gender == 0){
				title_right_tv.setText("筛选");
				
			}
			else if (gender == 1)
				title_right_tv.setText("筛选(男)");
			else
				title_right_tv.setText("筛选(女)");

		}
	}

	/**
	 * Binds users into recycled list_item_user rows and draws the hydrangea pseudo row (uid "0")
	 * with its own layout state. setUserInfos must be followed by notifyDataSetChanged to take
	 * effect.
	 */
	class DiscoveryAdapter extends BaseAdapter {
		LayoutInflater mLayoutInflater = LayoutInflater
				.from(getActivity());
		ImageLoader imageLoader = ImageLoader.getInstance(getActivity());
		Resources resources = getActivity().getResources();
		private List<UserInfo> userInfos;

		public DiscoveryAdapter(List<UserInfo> userInfos) {
			super();
			this.userInfos = userInfos;
		}

		@Override
		public int getCount() {
			return userInfos == null ? 0 : userInfos.size();
		}
		@Override
		public Object getItem(int position) {
			// Returns the position and not the UserInfo; item clicks read userInfos through the id
			// instead.
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder=null;
			// A new row caches its child views in a ViewHolder stored as the view tag; recycled
			// rows reuse it.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(
						R.layout.list_item_user, null);
				holder=new ViewHolder();
				holder.head_img = (ImageView) convertView
						.findViewById(R.id.head_img);
				holder.username_tv = (UserNameTextView) convertView
						.findViewById(R.id.username_tv);
				holder.lasttime_tv = (TextView) convertView
						.findViewById(R.id.lasttime_tv);
				holder.age_tv = (TextView) convertView
						.findViewById(R.id.age_tv);
				holder.auth_img = (ImageView) convertView
						.findViewById(R.id.auth_img);
				holder.ic_viptype = (ImageView) convertView
						.findViewById(R.id.ic_viptype);
				holder.title_tv = (TextView) convertView
						.findViewById(R.id.title_tv);
				holder.talk_tv = (TextView) convertView
						.findViewById(R.id.talk_tv);
				holder.line_view1 = convertView
						.findViewById(R.id.line_view1);
				holder.line_view2 = convertView
						.findViewById(R.id.line_view2);
				holder.line_view1
						.setBackgroundResource(R.drawable.bg_item_comm);

				holder.line_view2
						.setBackgroundColor(resources.getColor(R.color.line_color));
				holder.img_head_decoration = (ImageView) convertView
						.findViewById(R.id.img_head_decoration);
				holder.xiuqiu1 = (TextView) convertView
						.findViewById(R.id.tv_xiuqiu_1);
				holder.xiuqiu2 = (TextView) convertView
						.findViewById(R.id.tv_xiuqiu_2);
				holder.xiuqiu3 = (TextView) convertView
						.findViewById(R.id.tv_xiuqiu_3);
				holder.live_ing = (TextView) convertView
						.findViewById(R.id.live_ing);
				
				holder.img_head_live = (ImageView) convertView
						.findViewById(R.id.img_head_live);
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}
			

			// A bounds check keeps a stale position from indexing past the list; such rows are
			// returned unchanged.
			if (position<=userInfos.size()-1&&position >= 0) {
				UserInfo userInfo = userInfos.get(position);
				if (userInfo != null) {
					// Live markers are reset on each bind because recycled rows may have shown
					// them for an earlier user.
					holder.live_ing.setVisibility(View.GONE);
					holder.img_head_live.setVisibility(View.GONE);
					if (!userInfo.getUid().equals("0")) {// 不是绣球
						holder.xiuqiu1.setVisibility(View.GONE);
						holder.xiuqiu2.setVisibility(View.GONE);
						holder.xiuqiu3.setVisibility(View.GONE);
						holder.lasttime_tv.setVisibility(View.VISIBLE);

						// For live users (numeric temp) the online time and head frame are
						// replaced by the live markers.
						if (Commtool.isNumeric(userInfo.getTemp())) {
							holder.lasttime_tv.setText("");
							holder.img_head_decoration.setVisibility(View.GONE);
							holder.live_ing.setVisibility(View.VISIBLE);
							holder.img_head_live.setVisibility(View.VISIBLE);
							
						} else {
							
							Commtool.setChannelHeadFrame(userInfo.getAbox(), getActivity(), holder.img_head_decoration);
							
							
							if (Commtool.stringValid(userInfo.getOnlineTime()))
							{
								// An online time of "-1" means hidden status and is passed to
								// getDaysBetweenXiehou as "隐身".
								if (userInfo.getOnlineTime().equals("-1")){//隐身
									holder.lasttime_tv.setText(Commtool
											.getDaysBetweenXiehou("隐身"));
								}else {
									holder.lasttime_tv.setText(Commtool
											.getDaysBetweenXiehou(userInfo.getOnlineTime()));
								}
							}
							else
								holder.lasttime_tv.setText("");
						}
						Commtool.setTitleBg(holder.title_tv,
								userInfo.getTitle());
						imageLoader.download(userInfo.getHead(),
								holder.head_img, R.drawable.commhead);
						holder.username_tv.setText(userInfo.getName(), userInfo.getVipLevel(),userInfo.getUid());
						holder.age_tv.setVisibility(View.VISIBLE);
						holder.ic_viptype.setVisibility(View.VISIBLE);

						Commtool.setGenderAge(userInfo.getAge() ,userInfo.getGender()
								,holder.age_tv);
						holder.auth_img.setVisibility(userInfo.getIsAuth() == 1 ? View.VISIBLE : View.GONE);

						Commtool.setVipBg(userInfo.getVipLevel(),holder.ic_viptype);
						
						if (Commtool.stringValid(userInfo.getAbout()))
						{
							holder.talk_tv.setVisibility(View.VISIBLE);
							holder.talk_tv.setText(userInfo.getAbout());
						}
						else
							holder.talk_tv.setVisibility(View.GONE);
					}else {
						// The pseudo row hides the profile widgets and shows the three hydrangea
						// labels. The talk line shows the free count held in its age field, or a
						// prompt when the count is 0 or less.
						holder.head_img.setImageResource(R.drawable.icon_xiuqiu_free);
						holder.talk_tv.setVisibility(View.VISIBLE);
						if(userInfo.getAge()>0){
							
							holder.talk_tv.setText("今日剩余免费绣球个数:"+userInfo.getAge());
						}else{
							
							holder.talk_tv.setText("快速邂逅附近有缘人");
						}
						
						holder.lasttime_tv.setVisibility(View.GONE);
						holder.age_tv.setVisibility(View.GONE);
						holder.title_tv.setVisibility(View.GONE);
						holder.ic_viptype.setVisibility(View.GONE);
						holder.auth_img.setVisibility(View.GONE);
						holder.img_head_decoration.setVisibility(View.GONE);

						holder.xiuqiu1.setVisibility(View.VISIBLE);
						holder.xiuqiu2.setVisibility(View.VISIBLE);
						holder.xiuqiu3.setVisibility(View.VISIBLE);
						holder.username_tv.setText("绣球");
						holder.username_tv.setTextColor(getResources().getColor(
										R.color.username_color_red));
					}
					// The bound UserInfo is also stored under a keyed tag, separate from the
					// ViewHolder tag.
					convertView.setTag(R.string.app_name,userInfo);
				}
			}
			return convertView;
		}

		
		public List<UserInfo> getUserInfos() {
			return userInfos;
		}
		public void setUserInfos(List<UserInfo> userInfos) {
			this.userInfos = userInfos;
		}
	}


	@Override
	public void onReceive(Intent intent) {
		// Dispatches the four actions registered in onCreateView.
		if (intent.getAction().equals("com.xiehou.award_list")) {
			getReward();
		}else if(intent.getAction().equals("com.xiehou.change_city")){
			// The city change arrives from the picker; it is copied into the popup and click()
			// applies and saves it, then reloads.
			int cityCode = intent.getIntExtra("cityCode", -2);
			String cityName = intent.getStringExtra("cityName");
			String provinceName = intent.getStringExtra("provinceName");
			int provinceCode = intent.getIntExtra("provinceCode", -1);
			xiehouFiterPop.setProvinceCity(provinceName, cityName, cityCode, provinceCode);
			click();
		}else if(intent.getAction().equals(FriendListReceiver.ACTION_NEAR_FILTER)){
			// 筛选页(DiscoveryFilterActivity)确定后带回的条件：城市不变，按所选性别与其余条件重新加载
			xiehouFiterPop.setProvinceCity(provinceName, cityName, cityCode, provinceCode);
			// Assumes the "info" extra is present; its gender overrides the popup's before click()
			// reloads.
			filter = (FilterCriteria) intent.getSerializableExtra("info");
			xiehouFiterPop.setGender(filter.getGender());
			click();
		}else if(intent.getAction().equals("com.lianlian.send.free.hydrangea.success")){
			// Index 3 is where the first-page branch places the hydrangea row when at least three
			// users came back. Its age field, the remaining free count, is lowered by one and the
			// row redrawn.
			if(userInfos.size()>=4 && userInfos.get(3).getAge()>0){
				System.err.println("------------------");
				userInfos.get(3).setAge(userInfos.get(3).getAge()-1);
				mAdapter.notifyDataSetChanged();
			}
		}
	}
}
