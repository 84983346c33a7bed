/*
 * Shows one tab of a paged ranking. The first page's top three entries fill a podium header above
 * a ListView, and every later entry goes into the list adapter. onViewCreated builds the views,
 * reads the user id and tab type, and requests page 1; it then wires pull-to-refresh, scroll
 * paging and clicks. Results come back through the HttpMsg callbacks, which post Messages to
 * mHandler; it routes them to the success or error handler and then clears the loading state. The
 * page, loading and hasMore fields and the two lists are shared between the requests and their
 * responses.
 */
package os.xiehou360.im.mei.fragement.live;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cn.nortenex.andengine.entity.LeaderboardRequest;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.Leaderboard;
import com.cn.nortenex.andengine.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoSelfActivity;
import os.xiehou360.im.mei.adapter.live.LeaderboardAdapter;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.utils.CommLoadingDialog;
import os.xiehou360.im.mei.utils.live.CircleTransform;
import os.xiehou360.im.mei.widget.ptr.PtrClassicFrameLayout;
import os.xiehou360.im.mei.widget.ptr.PtrDefaultHandler;
import os.xiehou360.im.mei.widget.ptr.PtrFrameLayout;
import os.xiehou360.im.mei.widget.ptr.PtrHandler;
import os.xiehou360.im.mei.widget.ptr.header.CommonPtrHeader;

/**
 * 提取Tab的公共内容部分
 */

@SuppressLint("InflateParams")
public class LeaderboardTabFragment extends Fragment implements HttpMsg,View.OnClickListener {

	private CommonPtrHeader mHeader;				
	private PtrClassicFrameLayout mPtrFrame;
	private ListView mListView;
	/**
	 * Shown in place of the list when the first page is empty or a request fails.
	 */
	private TextView network_wrong_tv;
	
	/**
	 * Podium slots: center shows list index 0, left index 1 and right index 2, the same order
	 * showUI and onClick use.
	 */
	private ImageView leftHeader,centerHeader,rightHeader;
	private TextView left_nickname,center_nickname,right_nickname;
	private TextView left_age,center_age,right_age;
	private TextView left_diamond,center_diamond,right_diamond;
	
	private LeaderboardAdapter mAdapter;
	/**
	 * Added as list header, so it sits at position 0 and shifts every adapter row down by one in
	 * item clicks.
	 */
	private View headerView;

	private View mView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView= inflater.inflate(R.layout.fragment_leaderboard, null);
		return mView;
	}
	
	/**
	 * Looks up views under the root inflated in onCreateView, so it only works after mView is set.
	 */
	public View findViewById(int id){
		return mView.findViewById(id);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Order matters: initDatas uses views found in initViews, and it sends the first request
		// before initAction attaches the listeners.
		initViews();
		initDatas();
		initAction();
	}
	
	@SuppressLint("InflateParams") 
	private void initViews(){
		mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.ptrClassicFrameLayout);
		mListView = (ListView) findViewById(R.id.listview);
		network_wrong_tv = (TextView) findViewById(R.id.network_wrong_tv);
		
		headerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_leaderboard_top,null);
		leftHeader = (ImageView) headerView.findViewById(R.id.left_head);
		centerHeader = (ImageView) headerView.findViewById(R.id.center_head);
		rightHeader = (ImageView) headerView.findViewById(R.id.right_head);
		left_nickname = (TextView) headerView.findViewById(R.id.left_nickname);
		center_nickname = (TextView) headerView.findViewById(R.id.center_nickname);
		right_nickname = (TextView) headerView.findViewById(R.id.right_nickname);
		left_age = (TextView) headerView.findViewById(R.id.left_age);
		center_age = (TextView) headerView.findViewById(R.id.center_age);
		right_age = (TextView) headerView.findViewById(R.id.right_age);
		left_diamond = (TextView) headerView.findViewById(R.id.left_diamond);
		center_diamond = (TextView) headerView.findViewById(R.id.center_diamond);
		right_diamond = (TextView) headerView.findViewById(R.id.right_diamond);
		// Added here, before initDatas calls setAdapter, as older ListView versions require.
		mListView.addHeaderView(headerView);
	}
	
	private int tabType = 2;
	/**
	 * The current user's id, sent with each request and compared in toUserInfoActivity to open the
	 * self profile.
	 */
	private String uid = "";

	private void initDatas(){
		UserconfigShareprefence shareprefence = new UserconfigShareprefence(getActivity());
		uid = shareprefence.getUserinfo().getUid();
		Bundle bundle = getArguments();
		// If arguments exist but lack "tabType", Bundle.getInt returns 0, not 2.
		tabType = bundle != null ? bundle.getInt("tabType") : 2;
		
		mHeader = new CommonPtrHeader(getActivity());
		mPtrFrame.setHeaderView(mHeader);
		mPtrFrame.addPtrUIHandler(mHeader);
		// Pull feel: drag resistance 1.7, and a pull of 1.2 times the header height starts a
		// refresh; the header stays visible while refreshing.
		mPtrFrame.setResistance(1.7f);
		mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		mPtrFrame.setDurationToClose(200);
		mPtrFrame.setDurationToCloseHeader(1000);
		mPtrFrame.setPullToRefresh(false);
		mPtrFrame.setKeepHeaderWhenRefresh(true);
		mAdapter = new LeaderboardAdapter(getActivity());
		mListView.setAdapter(mAdapter);
		
		// The first load shows a blocking dialog; later loads only set the loading flag.
		requestData(1,true);
	}
	
	/**
	 * handlerReqestSuccess reads this field, not the response, to decide between replacing and
	 * appending, so it must already match the page being requested.
	 */
	private int page = 1;
	private boolean loading;
	private boolean hasMore;
	/**
	 * list holds the latest first page, which feeds the podium. mNewList holds the rows the
	 * adapter shows: ranks from index 3 on, plus later pages.
	 */
	private List<Leaderboard> list = new ArrayList<>();
	private List<Leaderboard> mNewList = new ArrayList<>();
	
	/**
	 * The page parameter shadows the field. Request code 10001 returns as Message.what through
	 * despatch.
	 */
	private void requestData(int page,boolean dialog){
		if (dialog) {
			setLoading(R.string.loading_data, null);
		} else {
			// The flag alone blocks scroll paging until mHandler clears it.
			loading = true;
		}
		HashMap<String, Object> map = new HashMap<>();
		map.put("uid", uid);
		map.put("type", tabType);
		map.put("pageIndex", page);
		LeaderboardRequest request = new LeaderboardRequest(getActivity(), this, "http://api.example/call.do?cmd=sg.top");
		request.requestActions(10001, map);
	}
	
	private void initAction(){
		
		mPtrFrame.setPtrHandler(new PtrHandler() {
			
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// After 1800 ms it resets to page 1 and clears mNewList so the new first page
				// rebuilds the adapter rows. refreshComplete runs right after the request is sent,
				// so the header closes without waiting for the response.
				frame.postDelayed(new Runnable() {
					@Override
					public void run() {
						mNewList.clear();
						page = 1;
						requestData(page, false);
						mPtrFrame.refreshComplete();
					}
				}, 1800);
			}
			
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// A pull may start only when the list, including its header, is scrolled to the
				// top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, mListView, headerView);
			}
		});
		
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				// The next page loads when scrolling stops, no request is in flight and hasMore is
				// set. The last visible position must also reach list.size() - 1: with a 15-row
				// first page, that is position 14 or later.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !loading && hasMore && list.size() > 0 
						&& mListView.getLastVisiblePosition() >= list.size() - 1 ) {
					// The pre-increment updates the field before sending, so the response sees
					// page > 1.
					requestData(++page, false);
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Position 0 is the podium header; row n maps to mNewList index n - 1.
				if (position != 0) {
					toUserInfoActivity(position -1,"adapter");
				}
			}

		});
	}
	
	/**
	 * A type of "adapter" reads from mNewList, any other type from list. The user's own entry
	 * opens the self profile with no extras.
	 */
	private void toUserInfoActivity(int position,String type){
		UserInfo userInfo = new UserInfo();
		Leaderboard leaderboard;
		if (type.equals("adapter")) {
			leaderboard = mNewList.get(position);
		}else {
			leaderboard = list.get(position);
		}
		if (leaderboard.getUid().equals(uid)) {//如果是自己
			Intent it = new Intent(getActivity(), UserInfoSelfActivity.class);
			startActivity(it);
		}else {
			userInfo.setUid(leaderboard.getUid());
			userInfo.setHead(leaderboard.getHead());
			userInfo.setName(leaderboard.getName());
			Intent it = new Intent(getActivity(), UserInfoOtherActivity.class);
			it.putExtra("userInfo", userInfo);
			startActivity(it);
		}
	}
	
	private void handlerReqestSuccess(Message msg){
		// A later page is appended below the header; page 1 replaces the list, so showUI and the
		// header clicks read from the first page.
		List<Leaderboard> result = (List<Leaderboard>) msg.obj;
		// Later pages are only appended. hasMore stays true only when more than 10 rows came back.
		if (page > 1) {
			hasMore = result.size() > 10 ? true : false;
			mNewList.addAll(result);
			mAdapter.setList(mNewList);
			return;
		}
		list = result;
		// An empty first page stops paging and swaps the list for the placeholder text.
		if (list.size() == 0) {
			hasMore = false;
			network_wrong_tv.setText("礼物刷起来，土豪消费榜虚位以待！");
			network_wrong_tv.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}else {
			hasMore = list.size() > 10 ? true : false;
			
			network_wrong_tv.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			
			// Empty podium slots get the placeholder image, hidden age and diamond views, and no
			// click listener.
			if (list.size() == 1) {
				centerHeader.setOnClickListener(this);
				leftHeader.setOnClickListener(null);
				rightHeader.setOnClickListener(null);
				ImageView[] mImageViewArray = new ImageView[]{centerHeader};
				TextView[] nickNames = new TextView[]{center_nickname};
				TextView[] ages = new TextView[]{center_age};
				TextView[] diamonds = new TextView[]{center_diamond};
				
				showUI(mImageViewArray,nickNames,ages,diamonds);
				
				leftHeader.setImageResource(R.drawable.icon_xuweiyidai);
				rightHeader.setImageResource(R.drawable.icon_xuweiyidai);
				left_age.setVisibility(View.GONE);
				left_diamond.setVisibility(View.GONE);
				right_age.setVisibility(View.GONE);
				right_diamond.setVisibility(View.GONE);
			}else if (list.size() == 2) {
				centerHeader.setOnClickListener(this);
				leftHeader.setOnClickListener(this);
				rightHeader.setOnClickListener(null);	
				ImageView[] mImageViewArray = new ImageView[]{centerHeader,leftHeader};
				TextView[] nickNames = new TextView[]{center_nickname,left_nickname};
				TextView[] ages = new TextView[]{center_age,left_age};
				TextView[] diamonds = new TextView[]{center_diamond,left_diamond};
				
				showUI(mImageViewArray,nickNames,ages,diamonds);
				
				rightHeader.setImageResource(R.drawable.icon_xuweiyidai);
				right_age.setVisibility(View.GONE);
				right_diamond.setVisibility(View.GONE);
			}else if (list.size() == 3) {
				centerHeader.setOnClickListener(this);
				leftHeader.setOnClickListener(this);
				rightHeader.setOnClickListener(this);
				ImageView[] mImageViewArray = new ImageView[]{centerHeader,leftHeader,rightHeader};
				TextView[] nickNames = new TextView[]{center_nickname,left_nickname,right_nickname};
				TextView[] ages = new TextView[]{center_age,left_age,right_age};
				TextView[] diamonds = new TextView[]{center_diamond,left_diamond,right_diamond};
				
				showUI(mImageViewArray,nickNames,ages,diamonds);
			}else if (list.size() >= 3) {
				centerHeader.setOnClickListener(this);
				leftHeader.setOnClickListener(this);
				rightHeader.setOnClickListener(this);
				ImageView[] mImageViewArray = new ImageView[]{centerHeader,leftHeader,rightHeader};
				TextView[] nickNames = new TextView[]{center_nickname,left_nickname,right_nickname};
				TextView[] ages = new TextView[]{center_age,left_age,right_age};
				TextView[] diamonds = new TextView[]{center_diamond,left_diamond,right_diamond};
				
				showUI(mImageViewArray,nickNames,ages,diamonds);
				
				for (int i = 3; i < list.size(); i++) {
					Leaderboard leaderboard = list.get(i);
					mNewList.add(leaderboard);
				}
				mAdapter.setList(mNewList);
			}
		}
	}
	
	/**
	 * The arrays line up by index with list, so element i of each shows list.get(i). Callers pass
	 * center, left, right to match ranks 0, 1, 2, and no array may be longer than list.
	 */
	private void showUI(ImageView[] imageViews,TextView[] nickNames,TextView[] ages,TextView[] diamonds){
		for (int i = 0; i < imageViews.length; i++) {
			// Loads through the application context with a circle crop and a placeholder, and
			// caches both source and result on disk.
			Glide.with(XiehouApplication.getInstance()).load(list.get(i).getHead())
				.transform(new CircleTransform(getActivity()))
				.placeholder(R.drawable.commhead_round)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.into(imageViews[i]);
		}
		for (int j = 0; j < nickNames.length; j++) {
			nickNames[j].setText(list.get(j).getName());
		}
		for (int k = 0; k < ages.length; k++) {
			setGender(list.get(k).getGender(),list.get(k).getAge(),ages[k]);
		}
		for (int l = 0; l < diamonds.length; l++) {
			diamonds[l].setText(list.get(l).getValue()+"");
		}
	}
	
	/**
	 * Gender 1 uses the male style and 2 the female style; any other value leaves the view as it
	 * was. setBounds is needed because setCompoundDrawables draws at the drawable's bounds.
	 */
	public void setGender(int gender,int age,TextView textView){
		if (gender == 1) {
			textView.setBackgroundResource(R.drawable.bg_leaderboard_man);
			Drawable drawable = XiehouApplication.getInstance().getResources().getDrawable(R.drawable.ic_boy);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
			textView.setCompoundDrawables(drawable, null, null, null);
			textView.setText(age+"");
		}else if (gender == 2) {
			textView.setBackgroundResource(R.drawable.bg_leaderboard_nv);
			Drawable drawable = XiehouApplication.getInstance().getResources().getDrawable(R.drawable.ic_girl);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
			textView.setCompoundDrawables(drawable, null, null, null);
			textView.setText(age+"");
		}
	}
	
	/**
	 * Hides the list, shows the placeholder view and toasts the error text.
	 */
	private void handlerReqestError(Message msg) {
		network_wrong_tv.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
		XiehouApplication.getInstance().showToast(""+msg.obj);
	}
	
	private void setLoading(int textId, String text){
		loading = true;
		CommLoadingDialog.showDialog(getActivity(), text, textId);
	}
	
	private void setUnloading() {
		loading = false;
		CommLoadingDialog.closeDialog();
	}

	@Override
	public void onClick(View v) {
		// Maps each podium view to its index in list, matching showUI's center, left, right order.
		switch (v.getId()) {
		case R.id.left_head:
			toUserInfoActivity(1,"button");
			break;
		case R.id.center_head:
			toUserInfoActivity(0,"button");
			break;
		case R.id.right_head:
			toUserInfoActivity(2,"button");
			break;
		}
	}

	@Override
	public void despatch(Object result1, Object result2, Object result3, int type, int page, int count) {
		// what carries the request code passed to requestActions; arg1 holds the page, but the
		// handler does not read it.
		Message message = Message.obtain();
		message.what = type;
		message.obj = result1;
		message.arg1 = page;
		mHandler.sendMessage(message);
	}
	
	@Override
	public void handleErrorInfo(String error_msg,int error_code,int tag) {
		// 100000 tags errors so handleMessage can tell them from request codes.
		mHandler.obtainMessage(100000, error_msg).sendToTarget();
	}
	
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10001:
				handlerReqestSuccess(msg);
				break;
			case 100000:
				handlerReqestError(msg);
			default:
				break;
			}
			// Runs after every message, success or error, closing the dialog and re-enabling
			// paging.
			setUnloading();
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops pending messages so no response updates views after the fragment is destroyed.
		mHandler.removeCallbacksAndMessages(null);
	}
}
