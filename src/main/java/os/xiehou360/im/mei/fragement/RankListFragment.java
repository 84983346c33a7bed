/*
 * Shows five ranking boards, picked by a row of text tabs, in a pull-to-refresh list headed by an
 * auto-scrolling picture strip. Three of the boards also open a popup to pick a sub-list. A tab
 * tap or popup pick resets the page counter and calls sendDataComm, which routes to one of three
 * request methods; each raises pageIndex and sets the loading flag. Answers come back through
 * despatch, which drops those for a list no longer chosen and posts the rest to mHandler, where
 * the data is cleared or appended and the adapter chosen. Scrolling near the end asks for the next
 * page while mNeedGetNext holds.
 */
package os.xiehou360.im.mei.fragement;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.MainPageOperation;
import com.cn.nortenex.andengine.entity.RankListRequest;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.PerdayPictureInfo;
import com.cn.nortenex.andengine.model.RankInfo;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.GeneralWebViewActivity;
import os.xiehou360.im.mei.activity.RankTypeSelect;
import os.xiehou360.im.mei.activity.RankTypeSelectPop;
import os.xiehou360.im.mei.adapter.RankFamousAdapter;
import os.xiehou360.im.mei.adapter.RankListNewLoveUAdapter;
import os.xiehou360.im.mei.adapter.RankListNewUAdapter;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.ScrollImage;
import os.xiehou360.im.mei.widget.PullToRefreshListViewHead2;

public class RankListFragment extends BaseFragment implements HttpMsg,View.OnClickListener,RankTypeSelect{
	/**
	 * Chosen board, 1 to 5: boards 1, 2 and 4 go through sendData with their own type, 3 is the
	 * famous list and 5 the gift list; setSctType gets it minus one as the tab index.
	 */
	private int mSelect = 2;
	/**
	 * Board chosen before the last tap; tapping the board already chosen opens the sub-list popup
	 * (boards 1, 2, 4) or does nothing (boards 3, 5) instead of reloading.
	 */
	private int mSelectTmp;
	/**
	 * Set from the size of each answer; while false, scrolling to the end asks for no more pages.
	 */
	private boolean mNeedGetNext = true;
	/**
	 * Last page asked for; reset to 0 for each new list and raised before each request, so the
	 * first request asks for page 1.
	 */
	private int pageIndex=0;
	private RankTypeSelectPop mRankTypeSelectPop;

	private PullToRefreshListViewHead2 mListView;
	/**
	 * Shared by the new and love adapters, so clearing or filling it changes both; the famous
	 * adapter keeps its own data.
	 */
	private List<RankInfo> mData;
	private RankListNewUAdapter mNewAdapter;
	private RankListNewLoveUAdapter mLoveAdapter;
	private RankFamousAdapter mFamousAdapter;
	/**
	 * Adapter that setAdaper picked for mSelect; the handler attaches it to the list when a first
	 * page arrives.
	 */
	private BaseAdapter mAdapter;
	private String selfUid;
	
	private View mHead;
	private ScrollImage mScrollImage; 
	private List<PerdayPictureInfo> mPictures;
	/**
	 * True once the picture strip was started, so onResume restarts it after onPause stopped it.
	 */
	private boolean picPlay = false;

	private LinearLayout mGroup;
	private TextView mRButton1,mRButton2,mRButton3,mRButton4,mRButton5;
	/**
	 * Tabs in mSelect order, so tab index is mSelect-1.
	 */
	private TextView[] rTvTypes;
	private Handler mHandler;
	
	/**
	 * Sub-list picked in the popup; the request code is mTab+2400 and the popup shows mTab-1 as
	 * selected. Reset to 1 whenever board 1, 2 or 4 is chosen.
	 */
	private	int mTab;

	@Override    
    public View onCreateView(LayoutInflater inflater, ViewGroup container,    
            Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_rank_list_top_new, container, false);
		
		selfUid = SharedPreEditor.getUserInfo(getActivity(),"Uid");
		
		// Screen width sizes the adapters and the picture strip, so it must be read before
		// initData and initView.
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		
		// Handler first, then adapters, then views: initView asks for pictures, whose answer goes
		// through mHandler, and picks an adapter from those initData made.
		initHandler();
		initData();
		initView();
		
		// Only arguments start a list request here; without them just the pictures are asked for.
		// Position 0 opens board 2, 1 board 1, 2 board 4 and 3 board 5.
		Bundle bundle = this.getArguments();
		if(bundle!=null){
			int position = bundle.getInt("position", 0);
			setFirstSelected(position);
		}
		
		return view;    
	}
	
	/**设置列表是哪一个***/
	private void setFirstSelected(int firstselected){
		// Each branch repeats the tab tap for its board from onClick; positions above 3 do
		// nothing.
		if(firstselected == 0){
			mSelect = 2;
			mSelectTmp=mSelect;
			setSctType(1);
			pageIndex = 0;
			mListView.fresh();
			mTab=1;
			mListView.setSelection(0);
			sendDataComm();
		}else if(firstselected == 1){
			mSelect = 1;
			mSelectTmp=mSelect;
			setSctType(0);
			pageIndex = 0;
			mListView.fresh();
			mTab=1;
			mListView.setSelection(0);
			sendDataComm();
		}else if(firstselected == 2){
			mSelect = 4;
			mSelectTmp=mSelect;
			setSctType(3);
			pageIndex = 0;
			mTab=1;
			mListView.fresh();
			mListView.setSelection(0);
			sendDataComm();
		}else if(firstselected == 3){
			mSelect = 5;
			mSelectTmp=mSelect;
			setSctType(4);
			pageIndex = 0;
			mListView.fresh();
			mListView.setSelection(0);
			sendDataComm();
		}
	}

	/**刷新列表*/
	private void sendFirstData(){
		// Used after a popup pick: refreshes the list view and asks for page 1 of the same board
		// with the new mTab.
		mListView.fresh();
		sendDataComm();
	}
	
	@SuppressLint("HandlerLeak")
	private void initHandler(){
		mHandler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Famous list answer. arg1 of 1 marks the first page: old entries go and the
				// adapter is reattached before appending.
				case 5309:
					loading = false;
					mListView.onRefreshComplete();
					mListView.setFootViewVisit(View.GONE);
					List<RankInfo> infos = (List<RankInfo>)msg.obj;
					if(msg.arg1 == 1){
						mFamousAdapter.clearData();
						setAdaper();
						mListView.setAdapter(mAdapter);
					}
					
					// Ten or more entries mean another page may follow; e.g. 7 entries hide the
					// footer and stop paging.
					if(infos.size()>=10){
						mListView.setFootViewVisit(View.VISIBLE);
						mNeedGetNext = true;
					}else{
						mListView.setFootViewVisit(View.GONE);
						mNeedGetNext = false;
					}

					if(!infos.isEmpty()){
						mFamousAdapter.addRankInfos(infos);
					}
					break;
				// Picture strip answer: hidden when empty; on the first filled list it starts
				// auto-scrolling, but only with two or more pictures, and later answers only swap
				// the images.
				case 1202:
					@SuppressWarnings("unchecked")
					List<PerdayPictureInfo> perdayPictureInfos=(List<PerdayPictureInfo>) msg.obj;
					mPictures=perdayPictureInfos;
					mScrollImage.setFromRank(true);
					if(mPictures.isEmpty()){
						mScrollImage.setVisibility(View.GONE);
					}else{
						mScrollImage.setVisibility(View.VISIBLE);
						if (mScrollImage.getList() == null) {
							mScrollImage.setImageList(mPictures, R.drawable.good_default);
							if(mPictures.size()>=2){
								mScrollImage.start(2000);
								picPlay=true;
							}
						} else{
							mScrollImage.setImageList(mPictures, R.drawable.good_default);
						}
					}
					break;
				// Answer for boards 1, 2, 4 and 5, which all fill mData.
				case 52101:
					mListView.onRefreshComplete();
					mListView.setFootViewVisit(View.GONE);
					loading = false;
					int page = msg.arg1;

					// Page 1 empties mData before adding and reattaches the chosen adapter, so a
					// board change shows that board's layout.
					if(page == 1){
						if(mData !=null && !mData.isEmpty()){
							mData.clear();
						}
						setAdaper();
						mListView.setAdapter(mAdapter);
					}
					Object object = msg.obj;
					if(object!=null && object instanceof List){
						@SuppressWarnings("unchecked")
						List<RankInfo> data = (List<RankInfo>)object;
						if(data != null){
							mData.addAll(data);
							// More than 15 entries keep paging on; e.g. a page of 12 hides the
							// footer and stops it.
							if(data.size()>15){
								mNeedGetNext = true;
								mListView.setFootViewVisit(View.VISIBLE);
							}else{
								mNeedGetNext = false;
								mListView.setFootViewVisit(View.GONE);
							}
						}
					}
					// Board 5 is drawn by mNewAdapter, as setAdaper chose it.
					if(mSelect < 3){
						mNewAdapter.notifyDataSetChanged();
					}else if(mSelect == 3){
						
					}else if(mSelect == 4){
						mLoveAdapter.notifyDataSetChanged();
					}else if(mSelect == 5){
						mNewAdapter.notifyDataSetChanged();
					}
					
					mHandler.sendEmptyMessageDelayed(52109, 100);
					break;
				// Error from handleErrorInfo: ends refresh and loading so the next scroll or pull
				// can ask again, then shows the text.
				case 52102:
					mListView.onRefreshComplete();
					mListView.setFootViewVisit(View.GONE);
					loading = false;
					
					String message = (String)msg.obj;
					showToast(message);
					
					mHandler.sendEmptyMessage(52109);
					break;
				case 52109:
					break;
				default:
					mListView.onRefreshComplete();
					mListView.setFootViewVisit(View.GONE);
					loading = false;
					break;
				}
			}
		};
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(picPlay){
			mScrollImage.start(2000);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if(mScrollImage != null){
			mScrollImage.stop();
		}
	}
	
	private void initData() {   
		mTab = 1;
		pageIndex = 0;
		mData = new ArrayList<RankInfo>();
		mPictures = new ArrayList<PerdayPictureInfo>();
		// Both list adapters get the same mData list.
		mNewAdapter = new RankListNewUAdapter(getActivity(), mData,screenWidth);
		mLoveAdapter = new RankListNewLoveUAdapter(getActivity(),mData,screenWidth);
		mFamousAdapter = new RankFamousAdapter(getActivity(),screenWidth);
	} 
	
	private void initView() {    
		findTitleView();
		title_left_tv.setVisibility(View.VISIBLE);
		title_right_tv.setVisibility(View.VISIBLE);
		title_right_tv.setText(R.string.rank_rule);
		title_right_tv.setOnClickListener(this);
		title_left_tv.setOnClickListener(this);
		title_tv.setText(R.string.hot_list);
		title_left_tv.setText(R.string.back);
		
		mGroup = (LinearLayout) view.findViewById(R.id.contacts_rg);
		mRButton1 = (TextView)view.findViewById(R.id.radiobutton_nvsheng);
		mRButton2 = (TextView)view.findViewById(R.id.radiobutton_caifu);
		mRButton3 = (TextView)view.findViewById(R.id.radiobutton_mingren);
		mRButton4 = (TextView)view.findViewById(R.id.radiobutton_enai);
		mRButton5 = (TextView)view.findViewById(R.id.radiobutton_haoli);
		
		rTvTypes = new TextView[]{mRButton1,mRButton2,mRButton3,mRButton4,mRButton5};
		
		mRButton1.setText("魅力");
		mRButton2.setText("财富");
		mRButton3.setText("名人");
		mRButton4.setText("恩爱");
		mRButton5.setText("豪礼");
		
		mRButton1.setOnClickListener(this);
		mRButton2.setOnClickListener(this);
		mRButton3.setOnClickListener(this);
		mRButton4.setOnClickListener(this);
		mRButton5.setOnClickListener(this);

		// Header with the picture strip, a quarter of the screen width tall, hidden until pictures
		// arrive.
		mHead = LayoutInflater.from(getActivity()).inflate(R.layout.include_rank_main_head, null);
		mScrollImage = (ScrollImage)mHead.findViewById(R.id.scrollimage);
		mScrollImage.setWidth(screenWidth);
		mScrollImage.setHeight(screenWidth/4);
		mScrollImage.setVisibility(View.GONE);
		
		mListView = (PullToRefreshListViewHead2)view.findViewById(R.id.pullToRefreshListView);
		mListView.setHeadView(mHead);
		mListView.addFootView();
		mListView.setFootLoading();
		
		// Pull to refresh reloads page 1 of the chosen list unless a request is in flight.
		mListView.setonRefreshListener(new PullToRefreshListViewHead2.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (!loading) {
					pageIndex = 0;
					sendDataComm();
				}
			}
		});
		
		
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {	
				// The next page is asked for only when scrolling stops, nothing loads, the list is
				// off its top and the last answer was full.
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					if(!loading && mListView.getFirstVisiblePosition()>0){
						if(mNeedGetNext){
							if(mSelect!=3){
								// (mData.size()+2)/3 rounds the item count divided by three up;
								// e.g. 30 items give 10, so the next page is asked once the last
								// visible position passes 8.
								if(mListView.getLastVisiblePosition()>(mData.size()+2)/3-2){
									if(mSelect < 3){
										sendData(false);
									}else if(mSelect == 3){
										
									}else if(mSelect == 4){
										sendData(false);
									}else if(mSelect == 5){
										sendGiftData();
									}
								}
							}
							if(mSelect == 3){
								// The famous list counts adapter items; with 20 items a last
								// visible position past 18 asks for the next page.
								if(mListView.getLastVisiblePosition()>mFamousAdapter.getCount()-2){
									sendFamousData();
								}
							}
						}
					}
				}
				
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				mListView.setFistitemIndex(firstVisibleItem);
			}
		});
		
		mListView.setAdapter(mAdapter);
		
		// setSctType also picks the adapter; setting mSelectTmp to mSelect makes a first tap on
		// the default board open its popup.
		setAdaper();
		
		setSctType(mSelect-1);
		mSelectTmp=mSelect;
		
		getPerdayPicture();
	}
	
	/**
	 * Highlights tab i in red at 16sp and greys the rest at 15sp; only tabs 0, 1 and 3, the boards
	 * with a popup, get the down arrow. Ends by picking the adapter for mSelect, so mSelect must
	 * be set first.
	 */
	private void setSctType(int i){
		for(int j=0;j<rTvTypes.length;j++){
			if(i==j){
				rTvTypes[j].setTextColor(Color.parseColor("#eb2312"));
				rTvTypes[j].setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
				if(j==0||j==1||j==3){
					rTvTypes[j].setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_rank_down,0,0,0);
				}
			}else{
				rTvTypes[j].setTextColor(Color.parseColor("#666666"));
				rTvTypes[j].setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
				rTvTypes[j].setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
			}
		}
		setAdaper();
	}
	
	private void getPerdayPicture(){
		// The answer returns on despatch with what 1202, which despatch lets through whatever list
		// is chosen.
		MainPageOperation mainHttp = new MainPageOperation(XiehouApplication.getInstance(), this, 1202);
		mainHttp.getPerdayPicture(1, false);
	}
	
	private void setAdaper(){
		// mSelect outside 1..5 keeps the old adapter. Boards 1 and 2 pass their own number as
		// type; board 5 reuses mNewAdapter with type 3.
		if(mSelect >=1 && mSelect <=5){
			if(mSelect<3){
				mNewAdapter.setType(mSelect);
				mAdapter = mNewAdapter;
			}else if(mSelect == 3){
				mFamousAdapter.setMyUid(selfUid);
				mAdapter = mFamousAdapter;
			}else if(mSelect == 4){
				mAdapter =  mLoveAdapter;
			}else if(mSelect == 5){
				mNewAdapter.setType(3);
				mAdapter = mNewAdapter;
			}
		}
	}
	
	private void sendDataComm(){
		// The list chosen now is asked for even while the last one loads; that one's answer is dropped.
		loading = false;
		// Boards 1, 2 and 4 go through sendData, 3 and 5 through their own senders; any other
		// value sends nothing.
		if(mSelect < 3){
			sendData(false);
		}
		if(mSelect == 3){
			sendFamousData();
		}else if(mSelect == 4){
			sendData(false);
		}else if(mSelect == 5){
			sendGiftData();
		}
	}
	
	private void sendData(boolean changeSelect){
		// Only one request may be in flight (but for a new choice's, which sendDataComm lets go); a
		// call while loading just closes the pull-to-refresh spinner.
		if(loading){
			mListView.onRefreshComplete();
			return;
		}
		// Type sent with the request, which despatch expects back in arg2: boards 1 and 2 send
		// their number, board 4 sends 3. The request code names the sub-list, e.g. mTab 2 gives
		// 2402.
		int sctTab=0;
		if(mSelect<3){
			sctTab=mSelect;
		}
		if(mSelect==4){
			sctTab=3;
		}
		loading = true;
		pageIndex++;
		RankListRequest request = new RankListRequest(this,XiehouApplication.getInstance(), mTab + 2400);
		request.requestData(pageIndex,selfUid,sctTab, changeSelect);
	}
	
	private void sendFamousData(){
		if(loading){
			mListView.onRefreshComplete();
			return;
		}
		
		loading = true;
		pageIndex++;
		
		// Code 5309 routes the answer to the handler's famous case; despatch expects arg2 0 for
		// it.
		RankListRequest request = new RankListRequest(this,XiehouApplication.getInstance(),5309);
		request.requestFamous(selfUid,pageIndex);
	}
	
	private void sendGiftData(){
		if(loading){
			mListView.onRefreshComplete();
			return;
		}
		
		loading = true;
		pageIndex++;
		
		// Fixed code 2401 and type 4 whatever mTab holds, so a popup pick never applies to the
		// gift list.
		RankListRequest request = new RankListRequest(this,XiehouApplication.getInstance(),2401);
		request.requestData(pageIndex, selfUid,4, false);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:
			getActivity().finish();
			break;
		case R.id.title_right_tv:
			// The rule page depends on mSelect; a value outside 1..5 adds no page address.
			Intent intent = new Intent(getActivity(), GeneralWebViewActivity.class);
			switch (mSelect) {
			case 1:
				intent.putExtra("url", "http://mob.rankapp.example/mobile/helper/rankingList/rankingList5.html");
				break;
			case 2:
				intent.putExtra("url", "http://mob.rankapp.example/mobile/helper/rankingList/rankingList4.html");
				break;
			case 3:
				intent.putExtra("url", "http://mob.rankapp.example/mobile/helper/rankingList/rankingList3.html");
				break;
			case 4:
				intent.putExtra("url", "http://mob.rankapp.example/mobile/helper/rankingList/rankingList2.html");
				break;
			case 5:
				intent.putExtra("url", "http://mob.rankapp.example/mobile/helper/rankingList/rankingList6.html");
				break;
			default:
				break;
			}
			intent.putExtra("name", "上榜规则");
			startActivity(intent);
			break;
		case R.id.radiobutton_caifu:
			// Tapping the chosen board again flips its arrow up and opens the popup rather than
			// reloading.
			mSelect = 2;
			if(mSelect==mSelectTmp){
				mRButton2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_rank_up,0,0,0);
				showPopWin(mRButton2);
				break;
			}
			// A new board: remember it, restyle tabs and adapter, and restart paging at sub-list 1
			// from the top.
			mSelectTmp=mSelect;
			setSctType(1);
			pageIndex = 0;
			mListView.fresh();
			mTab = 1;
			mListView.setSelection(0);
			sendDataComm();
			break;
		case R.id.radiobutton_nvsheng:
			mSelect = 1;
			if(mSelect==mSelectTmp){
				mRButton1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_rank_up,0,0,0);
				showPopWin(mRButton1);
				break;
			}
			mSelectTmp=mSelect;
			setSctType(0);
			pageIndex = 0;
			mListView.fresh();
			mTab = 1;
			mListView.setSelection(0);
			sendDataComm();
			break;
		case R.id.radiobutton_mingren:
			// Boards 3 and 5 have no popup, so a repeat tap does nothing; mTab is left as it is
			// since their requests ignore it.
			mSelect = 3;
			if(mSelect!=mSelectTmp){
				mSelectTmp=mSelect;
				setSctType(2);
				pageIndex = 0;
				mListView.fresh();
				mListView.setSelection(0);
				sendDataComm();
			}
			break;
			
		case R.id.radiobutton_enai:
			mSelect = 4;
			if(mSelect==mSelectTmp){
				mRButton4.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_rank_up,0,0,0);
				showPopWin(mRButton4);
				break;
			}
			mSelectTmp=mSelect;
			setSctType(3);
			pageIndex = 0;
			mTab = 1;
			mListView.fresh();
			mListView.setSelection(0);
			sendDataComm();
			break;
		case R.id.radiobutton_haoli:   
			mSelect = 5;
			if(mSelect!=mSelectTmp){
				mSelectTmp=mSelect;
				setSctType(4);
				pageIndex = 0;
				mListView.fresh();
				mListView.setSelection(0);
				sendDataComm();
			}
			break;
		default:
			break;
		}
		
	}
	
	@Override
	public void despatch(Object obj, Object extra1, Object extra2, int what,
			int arg1, int arg2) {
		// A list asked for before the tab or its type changed is dropped: what and arg2 name the list
		// as sendData, sendGiftData and sendFamousData ask for it, and the list chosen now has its own
		// request.
		if (what != 1202 && (what != (mSelect == 3 ? 5309 : mSelect == 5 ? 2401 : mTab + 2400)
				|| arg2 != (mSelect == 3 ? 0 : mSelect > 3 ? mSelect - 1 : mSelect))) {
			// E.g. with board 4 and mTab 2 only what 2402 with arg2 3 gets through; a late answer
			// for board 1, arg2 1, ends here.
			return;
		}
		Message message = new Message();
		message.obj = obj;
		// Famous answers keep 5309 and every other list goes to case 52101; pictures keep 1202
		// below.
		if(mSelect == 3){
			message.what = what;
		}else{
			message.what = 52101;
		}
		if(what==1202){
			System.out.println(what+"------");
			message.what =what;
		}
		message.arg1 = arg1;
		message.arg2 = arg2;
		mHandler.sendMessage(message);
	}
	
	private void showToast(String text) {
		XiehouApplication.getInstance().showToast(text);
	}
	
	@Override
	public void handleErrorInfo(String errorMsg, int errorCode, int subCode) {
		// Errors are not filtered the way despatch filters answers; each one ends the refresh and
		// loading state through case 52102 on the main thread.
		if (mHandler != null) {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("error_msg", errorMsg);
			bundle.putInt("error_code", errorCode);	
			msg.what = 52102;
			msg.obj = errorMsg;
			msg.arg1 = errorCode;
			msg.arg2 = subCode;
			msg.setData(bundle);		
			mHandler.sendMessage(msg);
		}
	}
	
	private void showPopWin(final TextView view){
		// Built once and reused; each opening sets the highlighted entry from mTab and the three
		// labels for the board.
		if(mRankTypeSelectPop == null){
			mRankTypeSelectPop = new RankTypeSelectPop(getActivity(),this);
		}
		
		mRankTypeSelectPop.setSelectType(mTab-1);
		if(mSelect==1){
			String[] nvsheng ={"今日","新秀","女神"};
			mRankTypeSelectPop.setSctTypeShow(nvsheng);
		}else if(mSelect==2){
			String[] caifu ={"今日","新贵","财神"};
			mRankTypeSelectPop.setSctTypeShow(caifu);
		}else if(mSelect==4){
			String[] enai ={"今日","新婚","爱神"};
			mRankTypeSelectPop.setSctTypeShow(enai);
		}
		
		// Closing the popup turns the tab's arrow back down.
		mRankTypeSelectPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_rank_down,0,0,0);
			}
		});
		// Drops the popup 2 dip below the tapped tab.
		mRankTypeSelectPop.showAsDropDown(view, 0, Commtool.dip2px(XiehouApplication.getInstance(), 2));
		mRankTypeSelectPop.update();
	}

	@Override
	public void callbackType(int type) {
		// type becomes mTab, which sendData adds to 2400 for the request code; the board stays and
		// page 1 is asked for again.
		mRankTypeSelectPop.dismiss();
		mTab = type;
		pageIndex=0;
		sendFirstData();
	}

}
