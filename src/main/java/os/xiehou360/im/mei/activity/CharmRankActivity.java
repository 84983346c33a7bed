/*
 * Shows ranked users in three tabs (1 daily, 2 new, 3 total). Each tab has a male and a female
 * list, shown in a grid that sits as the first row of a pull-to-refresh list, with a picture
 * carousel above the grid. dataFresh either shows a list already cached in a field or asks
 * RankList for page 1, and loading_more asks for the next page of 21. RankList replies through
 * despatch into mHandler, which clears the loading flag, drops replies for a gender no longer
 * shown, and then replaces or appends the cached list. The fields current, which, gender and
 * loading are shared by all these steps, and showLoadingMore runs after each change to relabel the
 * tabs and decide whether the footer shows.
 */
package os.xiehou360.im.mei.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.PerdayPicture;
import com.cn.nortenex.andengine.entity.RankList;
import com.cn.nortenex.andengine.entity.UpdateLocation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.factory.HttpMsgForRank;
import com.cn.nortenex.andengine.factory.HttpMsg_Rank;
import com.cn.nortenex.andengine.factory.IHttpUrl;
import com.cn.nortenex.andengine.model.PerdayPictureInfo;
import com.cn.nortenex.andengine.model.RankInfo;
import com.cn.nortenex.andengine.model.UserInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.adapter.RankAdapter;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.location.BLocation;
import os.xiehou360.im.mei.location.IBLocationListener;
import os.xiehou360.im.mei.utils.CommLoadingDialog;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.MyGridView;
import os.xiehou360.im.mei.widget.PullToRefreshListView;
import os.xiehou360.im.mei.widget.PullToRefreshListView.OnRefreshListener;
import os.xiehou360.im.mei.widget.ScrollImage;

/**
 * 魅力值
 */
public class CharmRankActivity extends Activity implements OnClickListener,
		IHttpUrl, HttpMsg_Rank, OnScrollListener, HttpMsg,IBLocationListener, HttpMsgForRank {
	/*list*/
	private List<RankInfo> new_male_list;
	/**
	 * Each tab and gender has one cached list, null until its first reply. In dataFresh, a null
	 * list (or a refresh) makes a request for page 1; otherwise the cached list is shown again
	 * without a request.
	 */
	private List<RankInfo> new_female_list;
	private List<RankInfo> perday_male_list;
	private List<RankInfo> perday_female_list;
	private List<RankInfo> rich_male_list;
	private List<RankInfo> charm_female_list;
	
	/*int*/
	private final int ERROR = 1;
	/**
	 * Message codes for mHandler. despatch picks SUCCESS or MORE by the sign of the list type, and
	 * PICTURE comes from the single-argument despatch.
	 */
	private final int SUCCESS = 2;
	private final int MORE = 3;
	private final int PICTURE=6;
	/**
	 * List type (1 daily, 2 new, 3 total) of the latest rank reply, set by the handler from arg1.
	 * Both setButtonSelected methods choose the cached list by this field, not by current.
	 */
	private int which = 1;
	/**
	 * Tab the user has checked, with the same numbering. The radio group listener sets it, and
	 * showLoadingMore and loading_more read it.
	 */
	private int current = 1;
	/**
	 * Either 1 or 2. It starts at 2 and the title's left button flips it. Replies carry the gender
	 * they were asked for and are dropped when it differs from this.
	 */
	private int gender;
	/**
	 * Footer upper bound. With pages of 21, the footer hides once a list holds 210 entries, that
	 * is after the tenth page.
	 */
	private int MAX_SIZE = 210;
	
	/*boolean*/
	private boolean loading;
	/*RankAdapter*/
	private RankAdapter perdayAdapter;
	private RankAdapter rankAdapter;
	/*RankList*/
	RankList rankList;
	/*ScrollImage*/
	private ScrollImage scrollImage;
	/**
	 * Carousel pictures from the last picture reply. It stays null until one arrives, which lets a
	 * pull-to-refresh retry the picture request.
	 */
	List<PerdayPictureInfo> photoList;
	/*other*/
	UserconfigShareprefence userconfig;
	
	/**
	 * Feeds charm_lv its two fixed rows: the grid block and a placeholder.
	 */
	private SimpleDateAdapter simpleDateAdapter;
	View empty_view;
	View view_gridview;
	/*MyGridView&PullToRefresh*/
	private PullToRefreshListView charm_lv;
	private MyGridView charm_gridview;
	/*this is a footview*/
	private View foot;
	/**
	 * The progress bar and more_tv live in the footer and show the state of a page request; the
	 * handler resets both on any reply.
	 */
	private ProgressBar progressBar;
	private TextView more_tv;

	RotateAnimation rotateAnimation_down, rotateAnimation_up;

	private Button title_left_btn,title_right_btn;
	private TextView title_text;
	private RadioGroup contacts_rg;
	private RadioButton radiobutton_perday,radiobutton_new,radiobutton_total;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since window features cannot be requested after content
		// is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.charm_hot_list);
		MobclickAgent.updateOnlineConfig(CharmRankActivity.this);

		userconfig=new UserconfigShareprefence(this);
		this.gender = 2;
		Commtool.addActivity(CharmRankActivity.this);
		findWidget();
		initWidget();
		// The handler must exist before the first request below, because every reply is posted to
		// it.
		initHandler();

		// The first load is the daily list: loading blocks more requests.
		loading = true;
		charm_lv.setLastUpdatetime(Commtool.getCurrentdate());
		charm_lv.fresh();
		// Type 1 asks for the daily list, and the second argument of ranksInfoList is the page
		// number, 1 here. gender is 2 at this point, so the first list shown is the female daily
		// list.
		rankList = new RankList(this, this,"http://www.rankservice.example/call.do?cmd=mobile.perdayTopUser",gender,1);
		rankList.ranksInfoList(gender, 1);

		// The carousel is requested once here; its reply arrives through despatch(Object) as a
		// PICTURE message.
		PerdayPicture perdayPicture=new PerdayPicture(CharmRankActivity.this, CharmRankActivity.this);
		perdayPicture.getPerdayPicture();
		
		// A location is asked for only when Commtool.isLoadingAgain accepts the time stored under
		// location_time, with 60. getLongLat stores a new time after each successful fix.
		if (Commtool.isLoadingAgain(
				userconfig.getConfig("location_time",
						null), 60)) {
			BLocation location = new BLocation(XiehouApplication.getInstance(), this, 0);
			location.bLocation();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume (this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause (this);
	}
	
	/**
	 * The footer, grid block and placeholder are inflated without a parent, because they go to
	 * charm_lv as a footer and as adapter rows instead of into this layout. The footer starts
	 * hidden, and showLoadingMore decides when it appears.
	 */
	private void findWidget() {
		charm_lv = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);

		foot = ((LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.rank_listfoot, null, false);
		progressBar = (ProgressBar) foot.findViewById(R.id.progressbar);
		more_tv = (TextView) foot.findViewById(R.id.more_tv);
		RelativeLayout foot_ll = (RelativeLayout) foot
				.findViewById(R.id.load_more_btn);
		foot_ll.setOnClickListener(this);
		view_gridview = ((LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.charm_gridview, null, false);
		empty_view = ((LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.empty_view, null, false); 
		charm_gridview = (MyGridView) view_gridview
				.findViewById(R.id.charm_gridview);
		scrollImage=(ScrollImage) view_gridview.findViewById(R.id.charm_scrollimage);
		foot.setVisibility(View.GONE);
		// Added with isSelectable false, so tapping the footer row fires no item click; clicks
		// reach only load_more_btn.
		charm_lv.addFooterView(foot, null, false);
		
		title_left_btn = (Button) findViewById(R.id.title_left_btn);
		title_text = (TextView) findViewById(R.id.title_text);
		title_right_btn = (Button) findViewById(R.id.title_right_btn);
		contacts_rg = (RadioGroup) findViewById(R.id.contacts_rg);
		radiobutton_perday = (RadioButton) findViewById(R.id.radiobutton_perday);
		radiobutton_new = (RadioButton) findViewById(R.id.radiobutton_new);
		radiobutton_total = (RadioButton) findViewById(R.id.radiobutton_total);
	}

	private void initWidget() {
		// The carousel is as wide as the screen and half as tall, for example 720 by 360 pixels.
		scrollImage.setWidth(Commtool.getScreenWidth(this));
		scrollImage.setHeight(Commtool.getScreenWidth(this)/2);
		
		title_text.setText("每日热榜");
		title_left_btn.setOnClickListener(this);
		title_left_btn.setVisibility(View.VISIBLE);
		title_left_btn.setBackgroundResource(R.drawable.btn_title_right);
		title_left_btn.setText("筛选(女)");
		
		title_right_btn.setText("我的排名");
		title_right_btn.setOnClickListener(this);
		
		// Pull-to-refresh reloads the checked tab with isRefresh true. While loading is set it
		// starts nothing, and the handler closes the refresh header when the pending reply comes
		// in.
		charm_lv.setonRefreshListener(new OnRefreshListener() {
			public void onRefresh() {
				if (!loading) {
					whichIscheck(true);
				}
				// Retries the carousel only while no picture reply has arrived. An empty reply
				// still sets photoList, so it is not retried.
				if(photoList==null){
					PerdayPicture perdayPicture=new PerdayPicture(CharmRankActivity.this, CharmRankActivity.this);
					perdayPicture.getPerdayPicture();
				}
			}
		});
		charm_lv.setOnScrollListener(this);

		simpleDateAdapter = new SimpleDateAdapter();
		charm_lv.setAdapter(simpleDateAdapter);
		charm_lv.setVerticalScrollBarEnabled(false);
		charm_gridview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The RankInfo is read from the cell view's tag under R.string.near_user. Your own
				// uid opens your own profile; any other uid opens that user's page with the
				// UserInfo built here.
				RankInfo rankInfo = (RankInfo) view.getTag(R.string.near_user);
				UserInfo userInfo = new UserInfo();
				userInfo.setUid(rankInfo.getUid());
				userInfo.setUserName(rankInfo.getUserName());
				userInfo.setImageUrl(rankInfo.getImageUrl());
				if(rankInfo.getUid().equals(SharedPreEditor.getUserInfo(CharmRankActivity.this, "Uid"))){
					Intent intent=new Intent(CharmRankActivity.this, MyInformationActivity.class);
					startActivity(intent);
				}else{
					Intent intent=new Intent(CharmRankActivity.this, PersonalInfoActivity.class);
					intent.putExtra("userVO", userInfo);
					intent.putExtra("type", 1);
					startActivity(intent);
				}
			}
		});

		// Switching tabs only records current and calls dataFresh without refresh, so a cached
		// list returns without a request. Calls to setChecked elsewhere run this listener too
		// whenever the checked button changes.
		contacts_rg.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radiobutton_new:
					current = 2;
					dataFresh(current,false);
					break;
				case R.id.radiobutton_total:
					current = 3;
					dataFresh(current,false);
					break;
				case R.id.radiobutton_perday:
					current = 1;
					dataFresh(current,false);
					break;
				default:
					
					break;
				}

			}

		});

	}

	/**
	 * Reloads the tab in current. isRefresh true forces a new request even when the list is
	 * cached.
	 */
	private void whichIscheck(boolean isRefresh) {
		dataFresh(current,isRefresh);

	}

	private Handler mHandler;

	@SuppressLint("HandlerLeak")
	private void initHandler() {
		// Handles every reply on the main thread, where onCreate built it. Every message, ERROR
		// and PICTURE included, first closes the dialog, clears loading, ends the refresh header
		// and resets the footer text, so any reply allows the next request.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				CommLoadingDialog.closeDialog();
				loading = false;
				charm_lv.onRefreshComplete();
				progressBar.setVisibility(View.INVISIBLE);
				more_tv.setText("点击加载更多");
				// A list asked for the other gender (switched while it loaded) is not this gender's.
				if ((msg.what == SUCCESS || msg.what == MORE) && msg.arg2 != gender) {
					return;
				}
				switch (msg.what) {

				case ERROR:
					Commtool.messageBox(CharmRankActivity.this, String.valueOf(msg.obj));
					break;
				case SUCCESS:
					@SuppressWarnings("unchecked")
					List<RankInfo> rankInfos = (List<RankInfo>) msg.obj;
					which = msg.arg1;
					// showLoadingMore runs after the list is stored, so the footer reflects the
					// new list size.
					setButtonSelectedOnfresh(rankInfos);
					showLoadingMore();
					break;
				case MORE:
					@SuppressWarnings("unchecked")
					List<RankInfo> moreRankInfos = (List<RankInfo>) msg.obj;
					which = msg.arg1;
					// The target list is not null here: loading_more asks for a page only of a
					// non-empty list, and replies for the other gender stop above.
					setButtonSelectedOnloadingmore(moreRankInfos);
					showLoadingMore();
					break;
				case PICTURE:
					@SuppressWarnings("unchecked")
					List<PerdayPictureInfo> perdayPictureInfos = (List<PerdayPictureInfo>) msg.obj;
					photoList=perdayPictureInfos;
					// An empty picture list hides the carousel. Otherwise the carousel gets the
					// pictures, with R.drawable.good_default passed along, and is started with
					// 1500.
					if(photoList.size()==0){
						scrollImage.setVisibility(View.GONE);
					}else{
						scrollImage.setImageList(photoList, R.drawable.good_default);
						scrollImage.start(1500);
					}
				default:
					break;
				}
			}

		};
	}

	/**
	 * Shows the list for a tab (1 daily, 2 new, 3 total) and the current gender. A null list or
	 * isRefresh true sets loading and asks RankList for page 1, with the tab number as the list
	 * type; the reply later goes through setButtonSelectedOnfresh. Otherwise the cached list goes
	 * to its adapter at once. Either way the list scrolls to the top and showLoadingMore updates
	 * labels and footer. The parameter which shadows the field of that name.
	 */
	public void dataFresh(int which,boolean isRefresh) {

		switch (which) {

		case 1:
			charm_lv.setSelection(0);
			if (this.gender == 1) {
				if (perday_male_list == null || isRefresh) {
					loading = true;
					charm_lv.setLastUpdatetime(Commtool.getCurrentdate());
					charm_lv.fresh();
					
					rankList = new RankList(this, this,"http://www.rankservice.example/call.do?cmd=mobile.perdayTopUser",gender,1);
					rankList.ranksInfoList(gender, 1);
				} else {
					perdayAdapter.setRankInfos(perday_male_list);
					// Setting the adapter again, not only its data, swaps the grid to the daily
					// adapter when the user comes from another tab.
					charm_gridview.setAdapter(perdayAdapter);
				}

			} else {
				if (perday_female_list == null || isRefresh) {
					loading = true;
					charm_lv.setLastUpdatetime(Commtool.getCurrentdate());
					charm_lv.fresh();
					rankList = new RankList(this, this,"http://www.rankservice.example/call.do?cmd=mobile.perdayTopUser",gender,1);
					rankList.ranksInfoList(gender, 1);
				} else {
					perdayAdapter.setRankInfos(perday_female_list);
					charm_gridview.setAdapter(perdayAdapter);
					radiobutton_perday.setChecked(true);

					
				}
			}

			break;
		case 2:
			charm_lv.setSelection(0);
			if (this.gender == 1) {
				if (new_male_list == null || isRefresh) {
					loading = true;
					charm_lv.setLastUpdatetime(Commtool.getCurrentdate());
					charm_lv.fresh();
					rankList = new RankList(this, this,"http://www.rankservice.example/call.do?cmd=mobile.newTopUser",gender,2);
					rankList.ranksInfoList(gender, 1);

				} else {
					rankAdapter.setRankInfos(new_male_list);
					charm_gridview.setAdapter(rankAdapter);
				}
			} else {
				if (new_female_list == null || isRefresh) {
					loading = true;
					charm_lv.setLastUpdatetime(Commtool.getCurrentdate());
					charm_lv.fresh();

					rankList = new RankList(this, this,"http://www.rankservice.example/call.do?cmd=mobile.newTopUser",gender,2);
					rankList.ranksInfoList(gender, 1);
				} else {
					rankAdapter.setRankInfos(new_female_list);
					charm_gridview.setAdapter(rankAdapter);

				}
			}

			break;
		case 3:
			charm_lv.setSelection(0);
			if (this.gender == 1) {
				if (rich_male_list == null || isRefresh) {
					loading = true;
					charm_lv.setLastUpdatetime(Commtool.getCurrentdate());
					charm_lv.fresh();
					
					// The total tab uses a different command per gender and fixes the gender in
					// the constructor: 1 for the rich list and 2 for the glamour list.
					rankList = new RankList(this, this,"http://www.rankservice.example/call.do?cmd=mobile.topRichUser",1,3);
					rankList.ranksInfoList(gender, 1);
				} else {
					rankAdapter.setRankInfos(rich_male_list);
					charm_gridview.setAdapter(rankAdapter);
					radiobutton_total.setChecked(true);
				}
			} else {
				if (charm_female_list == null || isRefresh) {
					loading = true;
					charm_lv.setLastUpdatetime(Commtool.getCurrentdate());
					charm_lv.fresh();
					
					rankList = new RankList(this, this,"http://www.rankservice.example/call.do?cmd=mobile.topGlamourUser",2,3);
					rankList.ranksInfoList(gender, 1);
				} else {
					rankAdapter.setRankInfos(charm_female_list);
					charm_gridview.setAdapter(rankAdapter);
					radiobutton_total.setChecked(true);
				}
			}

			break;
		default:
			break;
		}
		showLoadingMore();

	}

	/**
	 * Appends a page to the cached list chosen by the field which and by gender, then points that
	 * kind's adapter at the list and redraws. setRankInfos comes before notifyDataSetChanged, so
	 * the adapter holds the grown list when it redraws.
	 */
	public void setButtonSelectedOnloadingmore(List<RankInfo> freshList) {

		switch (which) {
		case 1:
			if (gender == 1) {
				perday_male_list.addAll(freshList);
				perdayAdapter.setRankInfos(perday_male_list);
			} else {
				perday_female_list.addAll(freshList);
				perdayAdapter.setRankInfos(perday_female_list);
			}
			perdayAdapter.notifyDataSetChanged();
			
			break;

		case 2:

			if (gender == 1) {
				new_male_list.addAll(freshList);
				rankAdapter.setRankInfos(new_male_list);
			} else {
				new_female_list.addAll(freshList);
				rankAdapter.setRankInfos(new_female_list);
			}
			rankAdapter.notifyDataSetChanged();
			break;
		case 3:
			if (gender == 1) {
				rich_male_list.addAll(freshList);
				rankAdapter.setRankInfos(rich_male_list);
			} else {
				charm_female_list.addAll(freshList);
				rankAdapter.setRankInfos(charm_female_list);
			}
			rankAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	/**
	 * Sets the tab labels for the gender, then shows the footer only when the checked tab's list
	 * is non-empty, a whole number of 21-entry pages, and under MAX_SIZE. For example, 42 entries
	 * show the footer, while 40 entries, 210 entries or a null list hide it.
	 */
	private void showLoadingMore()
	{
		if(gender ==1){
			radiobutton_new.setText("新贵榜");	
			radiobutton_perday.setText("今日财男");
			radiobutton_total.setText("财神榜");
		}else{
			radiobutton_new.setText("新秀榜");	
			radiobutton_perday.setText("今日热榜");
			radiobutton_total.setText("女神榜");
		}
		
		switch (current) {
		case 1:
			if (gender == 1) {
				if (perday_male_list != null && perday_male_list.size() > 0
						&& (perday_male_list.size()) % 21 == 0
						&& (perday_male_list.size()) < MAX_SIZE) {
					foot.setVisibility(View.VISIBLE);
				} else {
					foot.setVisibility(View.GONE);
				}
			} else {
				if (perday_female_list != null
						&& perday_female_list.size() > 0
						&& (perday_female_list.size()) % 21 == 0
						&& (perday_female_list.size()) < MAX_SIZE) {
					foot.setVisibility(View.VISIBLE);
				} else {
					foot.setVisibility(View.GONE);
				}
			}
			break;

		case 2:
			if (gender == 1) {
				if (new_male_list != null && new_male_list.size() > 0
						&& (new_male_list.size()) % 21 == 0
						&& (new_male_list.size()) < +MAX_SIZE) {
					foot.setVisibility(View.VISIBLE);
				} else {
					foot.setVisibility(View.GONE);
				}
			} else {
				if (new_female_list != null
						&& new_female_list.size() > 0
						&& (new_female_list.size()) % 21 == 0
						&& (new_female_list.size()) < MAX_SIZE) {
					foot.setVisibility(View.VISIBLE);
				} else {
					foot.setVisibility(View.GONE);
				}
			}
			break;
		
		case 3:
			if (gender == 1) {
				if (rich_male_list != null && rich_male_list.size() > 0
						&& (rich_male_list.size()) % 21 == 0
						&& (rich_male_list.size()) < MAX_SIZE) {
					foot.setVisibility(View.VISIBLE);
				} else {
					foot.setVisibility(View.GONE);
				}
			} else {
				if (charm_female_list != null
						&& charm_female_list.size() > 0
						&& (charm_female_list.size()) % 21 == 0
						&& (charm_female_list.size()) < MAX_SIZE) {
					foot.setVisibility(View.VISIBLE);
				} else {
					foot.setVisibility(View.GONE);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 加载更多
	 */
	private void loading_more() {
		// The loading flag allows only one request at a time; the handler clears it on every
		// reply. A page is asked for with the list type negated, so that its reply is added to the
		// list even when a switch has asked for another list before it came in.
		if (!loading ) {
			// The next page number is size/21 + 1, so a list of 42 entries asks for page 3. There
			// is no MAX_SIZE check here; at 210 entries the footer holding load_more_btn is gone,
			// so this is not reached.
			if (current == 1) {
				if (gender == 1) {
					if (perday_male_list != null
							&& perday_male_list.size() > 0
							&& (perday_male_list.size())
									% 21 == 0) {
						progressBar.setVisibility(View.VISIBLE);
						loading = true;
						more_tv.setText("正在载入...");
						rankList = new RankList(this,this,"http://www.rankservice.example/call.do?cmd=mobile.perdayTopUser",gender,-1);
						rankList.ranksInfoList(gender, perday_male_list.size()/21+1);
						
					}
				} else {
					if (perday_female_list != null
							&& perday_female_list.size() > 0
							&& (perday_female_list.size())
									% 21 == 0) {
						progressBar.setVisibility(View.VISIBLE);
						loading = true;
						more_tv.setText("正在载入...");
						
						rankList = new RankList(this,this,"http://www.rankservice.example/call.do?cmd=mobile.perdayTopUser",gender,-1);
						rankList.ranksInfoList(gender, perday_female_list.size()/21+1);
					}
				}
			} else if (current == 2) {
				if (gender == 1) {
					if (new_male_list != null && new_male_list.size() > 0
							&& (new_male_list.size())
									% 21 == 0) {
						progressBar.setVisibility(View.VISIBLE);
						loading = true;
						more_tv.setText("正在载入...");
						
						rankList = new RankList(this,this,"http://www.rankservice.example/call.do?cmd=mobile.newTopUser",gender,-2);
						rankList.ranksInfoList(gender, new_male_list.size()/21+1);
					}
				} else {
					if (new_female_list != null
							&& new_female_list.size() > 0
							&& (new_female_list.size())
									% 21 == 0) {
						progressBar.setVisibility(View.VISIBLE);
						loading = true;
						more_tv.setText("正在载入...");
						
						rankList = new RankList(this,this,"http://www.rankservice.example/call.do?cmd=mobile.newTopUser",gender,-2);
						rankList.ranksInfoList(gender, new_female_list.size()/21+1);
					}
				}
			} else if (current == 3) {
				if (gender == 1) {
					if (rich_male_list != null && rich_male_list.size() > 0
							&& (rich_male_list.size())
									% 21 == 0) {
						progressBar.setVisibility(View.VISIBLE);
						loading = true;
						more_tv.setText("正在载入...");
						
						rankList = new RankList(this,this,"http://www.rankservice.example/call.do?cmd=mobile.topRichUser",1,-3);
						// Same commands and fixed genders as the total tab in dataFresh, with -3
						// marking a page.
						rankList.ranksInfoList(gender, rich_male_list.size()/21+1);
					}
				} else {
					if (charm_female_list != null
							&& charm_female_list.size() > 0
							&& (charm_female_list.size())
									% 21 == 0) {
						progressBar.setVisibility(View.VISIBLE);
						loading = true;
						more_tv.setText("正在载入...");
						
						rankList = new RankList(this,this,"http://www.rankservice.example/call.do?cmd=mobile.topGlamourUser",2,-3);
						rankList.ranksInfoList(gender, charm_female_list.size()/21+1);
					}
				}
			}
		}
	}

	/**
	 * Stores a first-page reply as the cached list chosen by the field which and by gender,
	 * replacing any earlier pages, and shows it in the grid. The tab's radio button is checked
	 * first. Each adapter kind is created on first use and reused after that; setAdapter runs in
	 * both branches so the grid switches between the daily adapter and the shared one.
	 */
	public void setButtonSelectedOnfresh(List<RankInfo> freshList) {
		switch (which) {
		case 1:
			radiobutton_perday.setChecked(true);
			if (gender == 1) {
				perday_male_list = freshList;
			} else {
				perday_female_list = freshList;
			}
			if(perdayAdapter == null)
			{
				perdayAdapter = new RankAdapter(this,freshList, true,Commtool.getScreenWidth(this));
				charm_gridview.setAdapter(perdayAdapter);

			}else{
				perdayAdapter.setRankInfos(freshList);
				perdayAdapter.notifyDataSetChanged();
			}
			charm_gridview.setAdapter(perdayAdapter);
			break;

		case 2:
			radiobutton_new.setChecked(true);
			if (gender == 1) {
				new_male_list = freshList;
			} else {
				new_female_list = freshList;
			}
			if (rankAdapter== null) {
				rankAdapter = new RankAdapter(this,freshList, false,Commtool.getScreenWidth(this));
				charm_gridview.setAdapter(rankAdapter);	
			}else{
				rankAdapter.setRankInfos(freshList);
				rankAdapter.notifyDataSetChanged();
			}
			charm_gridview.setAdapter(rankAdapter);	
			break;

		case 3:
			radiobutton_total.setChecked(true);
			if (gender == 1) {
				rich_male_list = freshList;
			} else {
				charm_female_list = freshList;
			}
			if (rankAdapter== null) {
				rankAdapter = new RankAdapter(this,freshList, false,Commtool.getScreenWidth(this));
				charm_gridview.setAdapter(rankAdapter);	
			}else{
				rankAdapter.setRankInfos(freshList);
				rankAdapter.notifyDataSetChanged();
			}
			charm_gridview.setAdapter(rankAdapter);	
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.title_right_btn:
			MobclickAgent.onEvent(this, "mytop");
			Intent it = new Intent(this, MyRankActivity.class);
			startActivity(it);
			
			
			break;
		case R.id.charm_ranking_rl:
			Intent intent = new Intent(
					this, // 当前Activity
					MyInformationActivity.class);
			startActivity(intent);
			break;
		// Flips gender and shows the checked tab again. A list cached for the new gender returns
		// without a request, and showLoadingMore relabels the tabs. A reply still pending for the
		// old gender is dropped by the handler.
		case R.id.title_left_btn:
			if(gender == 2){
				title_left_btn.setText("筛选(男)");
				gender = 1;
			}else{
				title_left_btn.setText("筛选(女)");
				gender = 2;
			}
			 whichIscheck(false);
			
			break;
		case R.id.load_more_btn:// 加载更多
			loading_more();
			break;

		}
	}

	@Override
	public void handleErrorInfo(String err) {
		// Passes the error text to the handler, which shows it in a message box. Errors carry no
		// gender, so they are shown whatever list is on screen.
		Message msg = new Message();
		msg.obj = err;
		msg.what = ERROR;
		mHandler.sendMessage(msg);
	}

	@Override
	public void despatch(Object o, Object follow_object, Object fans_object) {
		// The list type comes back in follow_object as the number given to RankList (1 daily, 2
		// new, 3 total) and travels with the message to the handler, which keeps it in the field
		// which, so the result is filed under the list it was requested for, not the tab that is
		// checked now. fans_object is the gender it was asked for, which the handler checks.
		Message msg = new Message();
		// Both objects go through String.valueOf and Integer.valueOf, so each must print as an
		// integer; otherwise NumberFormatException is thrown here.
		int listType = Integer.valueOf(String.valueOf(follow_object));
		// abs turns a page's -2 back into 2, so arg1 always names the list and the sign survives
		// only in msg.what.
		msg.arg1 = Math.abs(listType);
		msg.arg2 = Integer.valueOf(String.valueOf(fans_object));
		msg.obj = o;
		// The message code comes with the request too: a page (type negated by loading_more) is 3
		// (MORE) and is appended, any other reply is 2 (SUCCESS) and replaces the list.
		msg.what = listType < 0 ? MORE : SUCCESS;
		mHandler.sendMessage(msg);
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Reports the first visible row to charm_lv on every scroll.
		charm_lv.setFistitemIndex(firstVisibleItem);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		System.out.println("scrollState" + scrollState);
	}

	/**
	 * Gives charm_lv exactly two rows: row 0 is the grid block with the carousel, and row 1 is the
	 * empty placeholder view. The same two views are returned every time and convertView is
	 * ignored, so neither row is recycled into the other.
	 */
	class SimpleDateAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return 2;
		}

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
			if (position==0) {
				convertView=view_gridview;
			}else if(position==1){
				convertView=empty_view;//占位作用
			}
			return convertView;
		}

	}

	/**
	 * Personal-rank replies are not used on this screen, so the body is empty.
	 */
	@Override
	public void despatchMyrank(List<RankInfo> frontInfos,
			List<RankInfo> behindiInfos, RankInfo myrInfo) {

	}

	@Override
	public void despatch(Object o) {
		// The picture reply goes to the handler as PICTURE, so the carousel is changed on the main
		// thread.
		Message msg = new Message();
		msg.what = PICTURE;
		msg.obj = o;
		mHandler.sendMessage(msg);
	}
	
	@Override
	protected void onDestroy() {
		// Closes a loading dialog that may still be open, so it does not outlive the activity.
		CommLoadingDialog.closeDialog();
		super.onDestroy();
	}

	@Override
	public void getLongLat(BDLocation location, int position) {
		if(location!=null){
			UpdateLocation updateLocation= new UpdateLocation(this);
			updateLocation.updateLocation(SharedPreEditor.getUserInfo(this, "Uid"), location.getLongitude(), location.getLatitude());
			userconfig.setConfig("location_time",Commtool.getCurrentdate());
		}else{
			System.out.println("定位未成功");
		}
	}
}
