/*
 * Lists, page by page, the users who visited the entry identified by the info extra, with
 * pull-to-refresh and load-more on scroll. sendData builds a ManitoRequest for the next page,
 * using the last loaded uid as a cursor. despathMsg wraps the reply into a what-52101 message.
 * handleMsg then replaces or appends the rows, puts the visitor count in the title and resets the
 * refresh and footer views. The inner adapter draws each row and opens the self or other profile
 * screen when a name or avatar is tapped.
 */
package os.xiehou360.im.mei.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.nortenex.andengine.entity.ManitoRequest;
import com.cn.nortenex.andengine.model.ManitoData;
import com.cn.nortenex.andengine.model.UserInfo;
import com.branevia.imageview.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoSelfActivity;
import os.xiehou360.im.mei.widget.PullToRefreshListView;

public class ManitoVisitActivity extends AlinBaseActivity {
	private PullToRefreshListView mListView;
	private List<ManitoData> mData;
	private ListAdapter mAdapter;

	/**
	 * The id comes from the info extra; -1 means the extra was absent, in which case setContView
	 * closes the screen instead of setting the layout.
	 */
	private int inId;
	@Override
	protected void onDestroy() {
		if(mHandler!=null)
			mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	@Override
	protected void setContView() {
		inId = getIntent().getIntExtra("info", -1);
		if (inId == -1) {
			showToast("数据格式错误");
			finish();
		} else {
			setContentView(R.layout.activity_comm_freshlistview);
		}
	}

	@Override
	protected void initData() {
		urlType = 2003;

		mData = new ArrayList<ManitoData>();
		mAdapter = new ListAdapter(this, mData);
	}

	@Override
	protected void initView() {
		title_left_tv.setText(R.string.back);
		title_tv.setText("参拜");
		title_right_tv.setVisibility(View.GONE);

		mListView = (PullToRefreshListView) findViewById(R.id.listview);
		mListView.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// While a request is running, a pull only ends the refresh animation; otherwise
				// pageIndex 0 makes sendData request the first page afresh.
				if (loading) {
					mListView.onRefreshComplete();
				} else {
					pageIndex = 0;
					sendData();
				}
			}
		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads more only when scrolling stops on the last row, the list is not at its top
				// and no request is running; for example, with 20 rows a last visible position of
				// 19 is past 18 and triggers it.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& mListView.getLastVisiblePosition() > (mData.size() - 2)
						&& mListView.getFirstVisiblePosition() > 0 && !loading) {
					mListView.addFootView();
					mListView.setFootViewVisit(View.VISIBLE);
					mListView.setFootLoading();
					sendData();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mListView.setFistitemIndex(firstVisibleItem);
			}
		});
		mListView.setAdapter(mAdapter);
		mListView.addFootView();
		mListView.setFootLoading();
	}

	@Override
	protected void clickHandle(View view) {

	}

	/**
	 * 响应消息队列消息
	 */
	@Override
	protected void handleMsg(Message msg) {
		// Footer and refresh state are reset for every reply, success or failure, before the
		// message is examined.
		hideLoading();
		mListView.setFootViewVisit(View.GONE);
		mListView.onRefreshComplete();
		mListView.removeFootView();
		Bundle bundle = msg.getData();
		switch (msg.what) {
		case 52101: {
			int receiveNum = msg.arg2;
			if (receiveNum > 0) {
				title_tv.setText(receiveNum + "人参拜");
			}
			List<ManitoData> info = null;
			if (msg.obj != null) {
				if (msg.obj instanceof List<?>) {
					info = (List<ManitoData>) msg.obj;
				}
			}
			if (info != null) {
				// arg1 holds the reType from despathMsg: 1 replaces the list, and any other value
				// appends to it.
				if (msg.arg1 == 1) {
					mData.clear();
				}
				mData.addAll(info);
				mAdapter.notifyDataSetChanged();
				// A page of more than 15 rows shows the footer again.
				if (info.size() > 15) {
					mListView.setFootViewVisit(View.VISIBLE);
				}
			}
			break;
		}
		case 52102: {
			// Undoes the increment made in sendData so that the same page is asked for next time.
			pageIndex--;
			if (bundle == null) {
				showToast("请求失败，请稍后再试...");
				return;
			}
			showToast(bundle.getString("error_msg"));

			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void sendFirstData() {
		sendData();
		mListView.fresh();
	}

	@Override
	protected void despathMsg(Object obj,Object other, Object first, int error, int reType, int reci) {
		Message msg = new Message();
		msg.arg1 = reType;
		msg.what = 52101;
		// When other is an Integer, it is the visitor count that handleMsg shows in the title.
		if (other != null && other instanceof Integer) {
			msg.arg2 = (Integer) other;
		}
		msg.obj = obj;
		mHandler.sendMessage(msg);
	}

	private void sendData() {
		// Only one request runs at a time; a call made while loading just logs and returns.
		if (loading) {
			this.showLog(1);
			return;
		}
		String lid = "-1";
		// The cursor is the uid of the last row, but "-1" for an empty list or after a refresh has
		// reset pageIndex to 0; for example, a refresh sends pageIndex 1 with lid "-1".
		if (mData.size() > 0) {
			lid = mData.get(mData.size() - 1).getUid();
		}
		if (pageIndex == 0) {
			lid = "-1";
		}
		loading = true;
		// pageIndex is raised before sending, so it names the page being requested.
		pageIndex++;
		ManitoRequest r = new ManitoRequest(this,this,urlType);
		r.requestVisitList(inId, pageIndex, lid);
	}

	class ListAdapter extends BaseAdapter {
		class ViewHolder {
			ImageView img;
			TextView name;
			TextView info;
		}

		private Context mContext;
		private ImageLoader mImageLoader;
		private List<ManitoData> datas;
		private LayoutInflater mInflater;

		public ListAdapter(Context mContext, List<ManitoData> datas) {
			super();
			this.datas = datas;
			this.mContext = mContext;
			mImageLoader = ImageLoader.getInstance(mContext);
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return datas == null ? 0 : datas.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the row's data.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.listitem_manito_visit, null);
				holder = new ViewHolder();
				holder.img = (ImageView) convertView
						.findViewById(R.id.item_iv_visit);
				holder.name = (TextView) convertView
						.findViewById(R.id.item_tv_visit);
				holder.info = (TextView) convertView
						.findViewById(R.id.item_tv_info);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Rows are filled only for positions inside datas; any other view is returned as
			// inflated or recycled.
			if (position <= datas.size() - 1) {
				final ManitoData info = datas.get(position);
				mImageLoader.download(info.getIcon(), holder.img,
						R.drawable.commhead);
				holder.name.setText(info.getName());
				holder.info.setText(info.getRewardName());

				// Name and avatar get a listener built on every bind, so a recycled view always
				// points to the row it currently shows.
				holder.name.setOnClickListener(getListener(info));
				holder.img.setOnClickListener(getListener(info));
			}
			return convertView;
		}

		private View.OnClickListener getListener(final ManitoData info) {
			return new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Own entries open the self profile; other entries open the other-user screen
					// with a UserInfo holding only the uid, plus greet_from 6.
					if(info.getUid().equals(selfUid)){
						Intent it =new Intent(mContext, UserInfoSelfActivity.class);
						mContext.startActivity(it);
					}else{
						UserInfo userInfo=new UserInfo();
						userInfo.setUid(info.getUid());
						Intent it =new Intent(mContext, UserInfoOtherActivity.class);
						it.putExtra("userInfo", userInfo);
						it.putExtra("greet_from", 6);
						mContext.startActivity(it);
					}
				}
			};
		}
	}
}
