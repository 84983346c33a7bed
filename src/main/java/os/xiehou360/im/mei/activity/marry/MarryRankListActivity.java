/*
 * Shows a paged "intimacy" ranking of pairs in a pull-to-refresh list and lets the user open
 * either partner's profile or, for married pairs, the marriage page. getData starts a request with
 * code 1903, and the result comes back through despatch, which wraps it in a Message for the
 * handler. The handler writes the page number into pageNum and calls setContent, which replaces or
 * extends rankInfos and decides whether more pages exist. Scrolling to the end or tapping the
 * footer asks for pageNum + 1, guarded by the shared loading and hasMore flags. RankLoveAdapter
 * renders each RankInfo as two avatars around a score, with a rank badge for the first 99 rows.
 */
package os.xiehou360.im.mei.activity.marry;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.RankListNew;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.RankInfo;
import com.cn.nortenex.andengine.model.UserInfo;
import com.branevia.imageview.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoSelfActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.PullToRefreshListView;
import os.xiehou360.im.mei.widget.PullToRefreshListView.OnRefreshListener;

public class MarryRankListActivity extends BaseActivity implements OnClickListener, HttpMsg {
	/**
	 * Created in initHandler before initWidget, so it exists before the first request in onCreate
	 * can answer.
	 */
	private Handler handler;
	private PullToRefreshListView mListView;
	private RankLoveAdapter rankLoveAdapter;
	private int pageNum;
	private List<RankInfo> rankInfos = new ArrayList<RankInfo>();
	private boolean hasMore;
	@SuppressLint("HandlerLeak")
	@Override
	protected void onDestroy() {
		// Drops queued result messages so handleMessage cannot touch the list after the activity
		// is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comm_freshlistview);
		initHandler();
		initWidget();
		// First load shows the list's refresh indicator; later pull-to-refresh and paging calls
		// pass false.
		getData(1, true);

	}
	
	private void initWidget() {
		findTitleView();
		mListView = (PullToRefreshListView) this
				.findViewById(R.id.listview);
		title_split.setVisibility(View.GONE);
		title_tv.setText("亲密榜");
		title_left_tv.setText(R.string.back);
		title_right_tv.setVisibility(View.GONE);
		title_left_tv.setOnClickListener(this);
		rankLoveAdapter = new RankLoveAdapter(rankInfos, screenWidth);
		mListView.setAdapter(rankLoveAdapter);
		mListView.setVerticalScrollBarEnabled(false);
		mListView.addFootView();
		mListView.setonRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				// While a request is running, the pull only ends its animation (when the footer is
				// shown) and does not start a second request.
				if (loading) {
					if (mListView.isFootVisit())
						mListView.onRefreshComplete();
					return;
				}
				getData(1, false);
			}

		});
		mListView.setFootClick(loadMoreClickListener);
		mListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {// 空闲状态
					// Paging needs an idle list, no request in flight, a non-empty list and a last
					// page that suggested more data.
					if (!loading && hasMore && rankInfos.size() > 0) {
						// Holds only when the last visible position reaches the count of loaded
						// rows, that is, when the end of the data is on screen.
						if (mListView.getLastVisiblePosition() >= rankInfos.size()) {
							mListView.setFootLoading();
							getData(pageNum + 1, false);
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Passes the first visible row to the widget on every scroll.
				mListView.setFistitemIndex(firstVisibleItem);
			}
		});		
	}
	
	/**
	 * Every call uses request code 1903, so the handler's first case handles both refreshes and
	 * extra pages.
	 */
	private void getData(int page, boolean dialog) {
		if(dialog){
			mListView.fresh();
		}
		// Set before the request so the scroll and footer guards reject overlapping page requests.
		loading = true;
		RankListNew rankListNew = new RankListNew(this, this.getApplication(), 1903);
		rankListNew.requestData(page);
	}

	private void initHandler() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Each message, including errors, ends the refresh and footer loading states
				// before the switch runs.
				mListView.onRefreshComplete();
				mListView.setFootUnLoading();
				setUnloading();
				switch (msg.what) {
				case 1903:
					// arg1 is the page that despatch copied from the response, so setContent sees
					// the new page number.
					pageNum = msg.arg1;
					if(msg.obj!=null){
						setContent((List<RankInfo>)msg.obj,1);
					}else{
						// A null result counts as an empty page: on page 1 the list is cleared,
						// and hasMore becomes false.
						setContent(new ArrayList<RankInfo>(),1);
					}
					
					break;
				case 2231:
					pageNum = msg.arg1;
					setContent((List<RankInfo>)msg.obj,2);
					break;
				case 2232:
					pageNum = msg.arg1;
					setContent((List<RankInfo>)msg.obj,3);
					break;
				
				case 100000:
					// Error text from handleErrorInfo is shown as a toast, and the list is left
					// unchanged.
					XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
					break;
				default:
					break;

				}
			}

		};
	}

	/**
	 * myWhich is passed by every case but is not read here. Page 1 swaps in the new list, and
	 * later pages append to the current one.
	 */
	private void setContent(List<RankInfo> moreInfos,int myWhich) {

		if (pageNum == 1) {
			rankInfos = moreInfos;
		} else {
			rankInfos.addAll(moreInfos);
		}
		// Needed after a page-1 swap, because the adapter holds its own reference to the list.
		rankLoveAdapter.setRankInfos(rankInfos);
		rankLoveAdapter.notifyDataSetChanged();
		// More pages are assumed only when this page had more than 10 items. For example, 11 rows
		// sets hasMore true and shows the footer, while 10 rows sets it false and hides the
		// footer.
		hasMore = moreInfos.size() > 10 ? true : false;
		mListView.setFootViewVisit(moreInfos.size() <= 10 ? View.GONE
				: View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:
			finish();
			break;
		}
	}

	/**
	 * Footer tap uses the same guards as the idle-scroll check, so a tap and a scroll cannot both
	 * request the next page while one is loading.
	 */
	OnClickListener loadMoreClickListener = new OnClickListener() {
		public void onClick(View v) {
			if (!loading && hasMore && rankInfos.size() > 0)
				if (mListView.getLastVisiblePosition() >= rankInfos.size()) {
					mListView.setFootLoading();
					getData(pageNum + 1, false);
				}
		}
	};

	@Override
	public void despatch(Object data, Object errorInfo, Object extra,
			int requestCode, int page, int errorCode) {
		// The page from the request becomes arg1 and is read as the page number in handleMessage.
		Message message = new Message();
		message.what = requestCode;
		message.arg1 = page;
		message.obj = data;
		handler.sendMessage(message);
	}

	@Override
	public void handleErrorInfo(String info, int code, int extra) {
		Message message = new Message();
		message.what = 100000;
		message.obj = info;
		handler.sendMessage(message);
	}

	/**
	 * Renders one pair per row: the left avatar is the user (uid/imageUrl), the right is the
	 * partner (tid/tHead), and the middle shows the score.
	 */
	class RankLoveAdapter extends BaseAdapter {
		private List<RankInfo> rankInfos;
		String uid;
		LayoutInflater mLayoutInflater;
		ImageLoader imageLoader;
		private int six_dp, four_dp;
		LinearLayout.LayoutParams params,params2;

		public RankLoveAdapter(List<RankInfo> rankInfos, int width) {
			this.rankInfos = rankInfos;
			// The saved own uid is read once here and compared with each row's uid and tid to
			// choose the self or the other-user profile screen.
			uid = SharedPreEditor.getUserInfo(getApplicationContext(),
					"Uid");
			mLayoutInflater = LayoutInflater
					.from(getApplicationContext());
			imageLoader = ImageLoader
					.getInstance(getApplicationContext());
			six_dp = Commtool.dip2px(getApplicationContext(), 6);

			four_dp = Commtool.dip2px(getApplicationContext(), 4);
			// Square cells sized (width - 20dp) / 3, so three fit side by side. params adds a 4dp
			// left margin for the middle and right cells, and params2 for the first cell has none.
			params = new LinearLayout.LayoutParams(
					(width - Commtool.dip2px(getApplicationContext(), 20)) / 3,
					(width - Commtool.dip2px(getApplicationContext(), 20)) / 3);
			params.setMargins(four_dp, 0, 0, 0);
			params2 = new LinearLayout.LayoutParams(
					(width - Commtool.dip2px(getApplicationContext(), 20)) / 3,
					(width - Commtool.dip2px(getApplicationContext(), 20)) / 3);
		}

		public List<RankInfo> getRankInfos() {
			return rankInfos;
		}

		public void setRankInfos(List<RankInfo> rankInfos) {
			this.rankInfos = rankInfos;
		}

		@Override
		public int getCount() {
			return rankInfos.size();
		}

		@Override
		public Object getItem(final int position) {
			// Returns the position itself, not the RankInfo.
			return position;
		}

		@Override
		public long getItemId(final int position) {
			return position;
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			// Ignores null observers and passes others to BaseAdapter.
			if (observer != null) {
				super.unregisterDataSetObserver(observer);
			}
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(
						R.layout.listitem_rank_love, null);
				holder = new ViewHolder();
				holder.framelayout_one = (FrameLayout) convertView
						.findViewById(R.id.framelayout_one);
				holder.head_icon1 = (ImageView) convertView
						.findViewById(R.id.head_icon1);
				holder.relativeLayout_second = (RelativeLayout) convertView
						.findViewById(R.id.relativelayout_second);
				holder.sweet_value = (TextView) convertView
						.findViewById(R.id.sweet_value);
				holder.framelayout_third = (FrameLayout) convertView
						.findViewById(R.id.framelayout_third);
				holder.head_icon2 = (ImageView) convertView
						.findViewById(R.id.head_icon2);
				holder.rankLevel = (TextView) convertView
						.findViewById(R.id.sweet_ranking);
				holder.love_iv_bg = (ImageView) convertView
						.findViewById(R.id.love_iv_bg);
				holder.charm_vip_text = (ImageView) convertView
						.findViewById(R.id.sweet_bg);
				holder.parent_ll = (LinearLayout) convertView
						.findViewById(R.id.parent_ll);
				holder.rank_rl = (RelativeLayout) convertView
						.findViewById(R.id.rank_rl);
				holder.framelayout_one.setLayoutParams(params2);
				holder.relativeLayout_second.setLayoutParams(params);
				holder.framelayout_third.setLayoutParams(params);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Binds data only when the position exists in the current list.
			if (rankInfos.size() >= position+1) {
				final RankInfo rankInfo = rankInfos.get(position);
				// Rows past the 99th hide the badge. Otherwise the badge shows position + 1:
				// position 0 gets a red background and "1", position 5 a small black one and "6",
				// and position 50 a wider black one and "51".
				if(position >98){
					holder.rank_rl.setVisibility(View.GONE);
				}else{
					holder.rank_rl.setVisibility(View.VISIBLE);
					if (position < 3) {
						holder.charm_vip_text
								.setBackgroundResource(R.drawable.bg_rank_red_32);
					}else if (position < 9) {
						holder.charm_vip_text
								.setBackgroundResource(R.drawable.bg_rank_black_32);
					}else if (position < 99) {
						holder.charm_vip_text
								.setBackgroundResource(R.drawable.bg_rank_black_44);
					} else {
						holder.charm_vip_text
								.setBackgroundResource(R.drawable.bg_rank_black_56);
					}
					holder.rankLevel.setText(position + 1 + "");
				}

				if (rankInfo.isMarrayed()) {
					holder.love_iv_bg
							.setImageResource(R.drawable.icon_married_200);
				} else {
					holder.love_iv_bg
							.setImageResource(R.drawable.icon_unmarried_200);
				}

				// Only the first row gets top padding, so the gaps between rows come from each
				// row's bottom padding alone.
				if (position == 0) {
					holder.parent_ll.setPadding(six_dp, six_dp, six_dp,
							six_dp);
				} else {
					holder.parent_ll.setPadding(six_dp, 0, six_dp,
							six_dp);
				}

				imageLoader.download(rankInfo.getImageUrl(),
						holder.head_icon1, R.drawable.commhead);

				imageLoader.download(rankInfo.gettHead(),
						holder.head_icon2, R.drawable.commhead);
				// Listeners are set again on each bind so a recycled row opens the profile of the
				// pair it now shows.
				holder.head_icon1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (rankInfo.getUid().equals(uid)) {
							Intent itIntent = new Intent(
									MarryRankListActivity.this,
									UserInfoSelfActivity.class);
							startActivity(itIntent);
						} else {
							Intent itIntent = new Intent(
									MarryRankListActivity.this,
									UserInfoOtherActivity.class);
							UserInfo info = new UserInfo();
							info.setUid(rankInfo.getUid());
							info.setHead(rankInfo
									.getImageUrl());
							itIntent.putExtra("userInfo", info);
							startActivity(itIntent);
						}
					}
				});
				holder.head_icon2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (rankInfo.getTid().equals(uid)) {
							Intent itIntent = new Intent(
									MarryRankListActivity.this,
									UserInfoSelfActivity.class);
							startActivity(itIntent);
						} else {
							Intent itIntent = new Intent(
									MarryRankListActivity.this,
									UserInfoOtherActivity.class);
							UserInfo info = new UserInfo();
							info.setUid(rankInfo.getTid());
							info.setHead(rankInfo.gettHead());
							itIntent.putExtra("userInfo", info);
							startActivity(itIntent);
						}
					}
				});
				
				holder.relativeLayout_second.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Only married pairs react. If the current user is either partner, the
						// marriage page opens in self mode with the own uid; otherwise it opens
						// with the left partner's uid.
						if(rankInfo.isMarrayed()){
							Intent it = new Intent(MarryRankListActivity.this,MarryMainActivity.class);
							if(rankInfo.getUid().equals(getMyUid())||rankInfo.getTid().equals(getMyUid())){
								it.putExtra("self", true);
								it.putExtra("uid", getMyUid());
							}else{
								it.putExtra("self", false);
								it.putExtra("uid", rankInfo.getUid());
							}
							startActivity(it);
						}
					}
				});
				holder.sweet_value.setText(String.valueOf(rankInfo.getValue()));
			}

			return convertView;
		}

		final class ViewHolder {
			FrameLayout framelayout_one;
			ImageView head_icon1;
			RelativeLayout relativeLayout_second;
			TextView sweet_value;
			FrameLayout framelayout_third;
			ImageView head_icon2;
			TextView rankLevel;
			ImageView love_iv_bg;
			ImageView charm_vip_text;
			LinearLayout parent_ll;
			RelativeLayout rank_rl;
		}
	}
}
