/*
 * Shows the paged bill list of one channel, whose id comes from the intent extra "id". getData
 * sends a ChannelRequest tagged 6069. Replies arrive through despatch or handleErrorInfo, which
 * wrap them in Messages for the handler. The handler replaces the list for page 0 and appends for
 * any other page. After each page the id of the last record becomes pageId, the cursor for the
 * next request, which is sent when the list goes idle at its end or when the footer is tapped.
 */
package os.xiehou360.im.mei.activity.channel;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.ChannelTradeInfo;
import com.branevia.imageview.loader.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.http.request.entity.ChannelRequest;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.PullToRefreshListView;

/*
 *  收支明细activity
 */
public class ChannelBillActivity extends BaseActivity implements HttpMsg,
		AbsListView.OnScrollListener, View.OnClickListener {

	private PullToRefreshListView pullToRefreshListView;
	private BillAdapter billAdapter;
	private Handler handler;
	private String mChannelId;
	private List<ChannelTradeInfo> list = new ArrayList<ChannelTradeInfo>();
	private int pageId;
	private boolean hasMore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comm_freshlistview);
		mChannelId = getIntent().getStringExtra("id");
		findWidget();
		initWidget();
		initHandler();
		getData(0, true);
	}

	@Override
	protected void onDestroy() {
		// Drops queued replies so none reaches the list views after the activity is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void findWidget() {
		findTitleView();
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		pullToRefreshListView.addFootView();
		pullToRefreshListView.setFootClick(loadMoreClickListener);
	}

	private void initWidget() {
		billAdapter = new BillAdapter();
		title_left_tv.setOnClickListener(this);
		title_right_tv.setVisibility(View.GONE);
		title_right_tv.setOnClickListener(this);

		title_left_tv.setText(R.string.back);
		pullToRefreshListView
				.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						getData(0, false);
					}
				});

		title_tv.setText(R.string.my_bill);
		pullToRefreshListView.setAdapter(billAdapter);

		pullToRefreshListView.setOnScrollListener(this);
	}

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// A reply that arrives while the activity is closing is ignored before any view is
				// touched.
				if (isFinishing()) {
					return;
				}
				// Every reply, data or error, first stops the pull spinner and footer loading, so
				// neither stays stuck after a failure.
				pullToRefreshListView.onRefreshComplete();
				pullToRefreshListView.setFootUnLoading();
				setUnloading();
				switch (msg.what) {
				case 6069:
					int pageNum = msg.arg1;
					if (pageNum == 0) {
						if (msg.obj != null) {

							list.clear();
							// The old list is emptied and then replaced by the received list;
							// BillAdapter reads this field on every call, so it sees the new
							// reference.
							list = (List<ChannelTradeInfo>) msg.obj;
							pullToRefreshListView
									.setFootViewVisit(list.size() > 10 ? View.VISIBLE
											: View.GONE);
							billAdapter.notifyDataSetChanged();
							// A page counts as full only above 10 items: 15 items sets hasMore and
							// shows the footer, while exactly 10 hides it and stops paging.
							hasMore = list.size() > 10 ? true : false;
							if (!list.isEmpty()) {
								// The last record's id is the cursor sent as pageId for the next
								// page.
								pageId = list.get(list.size() - 1).getId();
							}
						}
					} else {
						if (msg.obj != null) {
							List<ChannelTradeInfo> morInfos = (List<ChannelTradeInfo>) msg.obj;
							list.addAll(morInfos);
							billAdapter.notifyDataSetChanged();
							// On appended pages, hasMore depends on the size of this page alone,
							// not on the total list size.
							hasMore = morInfos.size() > 10 ? true : false;
							pullToRefreshListView
									.setFootViewVisit(morInfos.size() > 10 ? View.VISIBLE
											: View.GONE);
							if (!list.isEmpty()) {
								pageId = list.get(list.size() - 1).getId();
							}

						}
					}
					break;
				// 100000 is the flag that handleErrorInfo uses; the error text is shown as a
				// toast.
				case 100000:
					XiehouApplication.getInstance().showToast(
							String.valueOf(msg.obj));
					break;
				default:
					break;
				}

			}
		};

	}

	/**
	 * pageNum is 0 for a fresh load or the last record id for more; isRefresh only controls
	 * whether the pull header animates.
	 */
	private void getData(final int pageNum, boolean isRefresh) {
		if (isRefresh) {
			pullToRefreshListView.fresh();
		}
		loading = true;
		ChannelRequest request = new ChannelRequest(this, this,
				6069);
		Map<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("uid", getMyUid());
		requestMap.put("loginKey", getLoginKey());
		requestMap.put("channelId", mChannelId);
		requestMap.put("pageId", pageNum);
		// The value goes into the request as "pageId" and is also passed to sendRequest, and the
		// handler treats arg1 0 as the first page.
		System.out.println(pageNum);

		request.sendRequest(requestMap, pageNum, null);
	}

	View.OnClickListener loadMoreClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The end of the list must be on screen: with 20 records, the last visible position
			// must be at least 20. The loading flag blocks a second request while one is pending.
			if (!loading
					&& hasMore
					&& list.size() > 0
					&& pullToRefreshListView.getLastVisiblePosition() >= list
							.size()) {
				pullToRefreshListView.setFootLoading();
				getData(pageId, false);
			}
		}
	};

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// This applies the same guard as the footer tap but fires when scrolling stops, so
		// reaching the end loads the next page automatically.
		if (scrollState == SCROLL_STATE_IDLE && !loading && hasMore
				&& list.size() > 0
				&& pullToRefreshListView.getLastVisiblePosition() >= list.size()) {
			pullToRefreshListView.setFootLoading();
			getData(pageId, false);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The pull view is told the first visible index on every scroll.
		pullToRefreshListView.setFistitemIndex(firstVisibleItem);
	}

	@Override
	public void despatch(Object object, Object object1, Object object2,
			int flag, int arg1, int arg2) {
		// Only flag, arg1 and the first object are forwarded; object1, object2 and arg2 are
		// dropped.
		Message msg = new Message();
		msg.what = flag;
		msg.arg1 = arg1;
		msg.obj = object;
		handler.sendMessage(msg);
	}

	@Override
	public void handleErrorInfo(String object, int flag, int type) {
		Message msg = new Message();
		msg.what = 100000;
		msg.obj = object;
		handler.sendMessage(msg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * This inner adapter reads the activity's list field directly instead of holding its own copy.
	 */
	class BillAdapter extends BaseAdapter {

		LayoutInflater mLayoutInflater;
		ImageLoader imageLoader;
		Resources resources;

		public BillAdapter() {
			imageLoader = ImageLoader
					.getInstance(getApplicationContext());
			mLayoutInflater = LayoutInflater
					.from(getApplicationContext());
			resources = getResources();
		}

		@Override
		public int getCount() {
			return list.size();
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
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.list_item_bill,
						null);
				viewHolder = new ViewHolder();
				viewHolder.head_img = (ImageView) convertView
						.findViewById(R.id.head_img);
				viewHolder.tag_tv = (TextView) convertView
						.findViewById(R.id.tag_tv);
				viewHolder.bill_title_tv = (TextView) convertView
						.findViewById(R.id.bill_title_tv);
				viewHolder.time_tv = (TextView) convertView
						.findViewById(R.id.time_tv);
				viewHolder.bill_dec_tv = (TextView) convertView
						.findViewById(R.id.bill_dec_tv);
				viewHolder.line_view1 = convertView
						.findViewById(R.id.line_view1);
				viewHolder.line_view2 = convertView
						.findViewById(R.id.line_view2);
				viewHolder.tag_ll = (LinearLayout) convertView
						.findViewById(R.id.tag_ll);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			ChannelTradeInfo billInfo = list.get(position);
			// The tag row is hidden for every record, and tag_tv is never filled.
			viewHolder.tag_ll.setVisibility(View.GONE);
			// A null remark is shown as empty text.
			viewHolder.bill_dec_tv
					.setText(billInfo.getRemark() == null ? "" : billInfo
							.getRemark());
			viewHolder.time_tv.setText(Commtool.getDaysBetween7(billInfo.getTime()));
			viewHolder.bill_title_tv.setText(billInfo.getTypeName());
			Glide.with(XiehouApplication.getInstance()).load(billInfo.getIcon())
					.into(viewHolder.head_img);
			// The last row draws both divider lines in the deep line color; all other rows use the
			// list background and the normal line color.
			if (position == list.size() - 1) {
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
			return convertView;
		}

	}

	/**
	 * This holder caches the row's child views in the row tag so findViewById runs once per
	 * inflated row.
	 */
	static final class ViewHolder {
		ImageView head_img;
		TextView tag_tv;
		TextView bill_title_tv;
		TextView time_tv;
		TextView bill_dec_tv;
		View line_view1;
		View line_view2;
		LinearLayout tag_ll;
	}
}
