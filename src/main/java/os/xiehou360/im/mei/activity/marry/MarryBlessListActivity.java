/*
 * Shows the blessings list for the marriage given by the tid extra, loads it page by page through
 * MarryOperation and deletes an entry after a long press. Network callbacks reach despatch or
 * handleErrorInfo, are wrapped in Messages and handled on the main thread by the Handler. The
 * Handler keeps blessInfos, pageNum and hasMore in step and hands the list to BlessAdapter. When
 * the count extra is positive, the first request fetches new blessings using the stored bless_time
 * value; otherwise paging starts at page 1. Later pages come from a footer click or from the list
 * coming to rest at its end.
 */
package os.xiehou360.im.mei.activity.marry;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.MarryOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.UserInfo;
import com.cn.nortenex.andengine.model.UserPhotoReply;
import com.branevia.imageview.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoSelfActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.FaceUtil;
import os.xiehou360.im.mei.widget.CommListviewDialog;
import os.xiehou360.im.mei.widget.UserNameTextView;
import os.xiehou360.im.mei.widget.PullToRefreshListView;

public class MarryBlessListActivity extends BaseActivity implements
		HttpMsg ,OnClickListener, OnScrollListener {

	private Handler handler;
	private PullToRefreshListView listview;
	/**
	 * Read from the count extra. A value above zero makes onCreate start with the new-blessings
	 * request (code 2234) instead of page 1 (code 2250).
	 */
	private int count;
	private List<UserPhotoReply> blessInfos = new ArrayList<UserPhotoReply>();
	private BlessAdapter blessAdapter;
	/**
	 * Last page received; each load-more asks for pageNum + 1. The 2234 result sets it to 0, so
	 * the next load-more requests page 1.
	 */
	private int pageNum = 1;
	/**
	 * Read from the blessCount extra and used only in the title text.
	 */
	private int blessCount;
	private String tid;
	private UserconfigShareprefence userconfigShareprefence;
	/**
	 * Set from the size of the last page; both load-more paths require it before asking for
	 * another page.
	 */
	private boolean hasMore;
	private CommListviewDialog commListviewDialog;
	/**
	 * One-entry menu shown on long press; choosing its item sends the delete request.
	 */
	private String[] operation = { "删除" };

	@Override
	protected void onDestroy() {
		// Drops queued messages so a late network result does not reach the views of a destroyed
		// activity.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_comm_freshlistview);
		count = getIntent().getIntExtra("count", 0);
		tid = getIntent().getStringExtra("tid");
		blessCount = getIntent().getIntExtra("blessCount", 0);
		userconfigShareprefence = new UserconfigShareprefence(
				getApplicationContext());
		initWidget();
		initHandler();
		// The stored unread counter is cleared as soon as the list opens; each successful load
		// clears it again.
		userconfigShareprefence.setIntConfig("bless_count", 0);
		listview.fresh();
		if (count > 0) {
			MarryOperation marryOperation = new MarryOperation(
					getApplicationContext(), this, 2234);
			marryOperation.getBlessList(4, getLoginKey(), getMyUid(), tid,
					userconfigShareprefence.getConfig("bless_time", null),
					pageNum);
		} else {
			// Scroll paging is attached here only on the plain path. On the count path the 2234
			// handler attaches it after the first result, so scrolling cannot start paging
			// earlier.
			listview.setOnScrollListener(this);
			getData(1, true);
		}
	}

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Each message, success or error, first ends the loading dialog and the footer
				// spinner.
				setUnloading();
				listview.setFootUnLoading2();
				switch (msg.what) {
				case 2234:
					// The adapter holds its own list reference, so it is handed the new list
					// before it is notified.
					blessInfos = (List<UserPhotoReply>) msg.obj;
					blessAdapter.setBlessInfos(blessInfos);
					blessAdapter.notifyDataSetChanged();
					listview.setOnScrollListener(MarryBlessListActivity.this);
					userconfigShareprefence.setIntConfig("bless_count", 0);
					// Sent after the counter is reset so other screens can refresh their blessing
					// badge.
					Intent it = new Intent("com.xiehou.marry.bless_count");
					sendBroadcast(it);
					// A non-empty result saves the first item's time as bless_time for the next
					// new-blessings request and turns paging on. An empty result falls back to an
					// ordinary page-1 load through getData.
					if (blessInfos.size() > 0) {
						listview.onRefreshComplete();
						userconfigShareprefence.setConfig("bless_time",
								blessInfos.get(0).getTime());
						hasMore = true;
						pageNum = 0;
						listview.setFootViewVisit(View.VISIBLE);
					} else {
						getData(1, false);
						hasMore = false;
						listview.setFootViewVisit(View.GONE);
					}
					break;
				case 2250:
					listview.onRefreshComplete();
					// arg1 carries the page number of this response. Page 1 replaces the list and
					// saves its first item's time in bless_time; later pages are appended.
					pageNum = msg.arg1;
					userconfigShareprefence.setIntConfig("bless_count", 0);
					List<UserPhotoReply> moreinfoList = (List<UserPhotoReply>) msg.obj;
					if (pageNum == 1) {
						blessInfos = moreinfoList;
						if (blessInfos.size() > 0)
							userconfigShareprefence.setConfig("bless_time",
									blessInfos.get(0).getTime());
					} else {
						blessInfos.addAll(moreinfoList);
					}
					// More than ten items counts as a full page. With 11 items the footer shows
					// and paging stays on; with 10 or fewer both are turned off.
					hasMore = moreinfoList.size() > 10;
					listview.setFootViewVisit(moreinfoList.size() > 10 ? View.VISIBLE
							: View.GONE);
					blessAdapter.setBlessInfos(blessInfos);
					blessAdapter.notifyDataSetChanged();
					break;
				case 2265:
					XiehouApplication.getInstance().showToast("删除成功");
					// arg2 is read as the list position to remove, using remove(int). It matches
					// the index the long press passed to blessDelete.
					blessInfos.remove(msg.arg2);
					blessAdapter.setBlessInfos(blessInfos);
					blessAdapter.notifyDataSetChanged();
					break;
				// The error path from handleErrorInfo ends any pull refresh and shows the error
				// text as a toast.
				case 100000:
					listview.onRefreshComplete();
					XiehouApplication.getInstance().showToast(
							String.valueOf(msg.obj));
					break;
				}
			}
		};
	}

	private void getData(int page, boolean dialog) {
		// Setting loading makes both load-more guards and the delete listener wait while this
		// request is out.
		loading = true;
		MarryOperation marryOperation = new MarryOperation(
				getApplicationContext(), this, 2250);
		marryOperation.getMarrylistOther(1, getMyUid(), tid, page,
				getLoginKey());
	}

	private void initWidget() {
		findTitleView();
		listview = (PullToRefreshListView) findViewById(R.id.listview);
		listview.addFootView();
		listview.setFootClick(loadMoreClickListener);
		listview.setFootText("查看更早前祝福...");
		// Pull to refresh always reloads page 1, which replaces the list in the 2250 case.
		listview.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				getData(1, false);
			}
		});
		listview.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// id is the adapter position from getItemId, so it indexes blessInfos directly;
				// negative ids are ignored.
				if (id >= 0) {
					final int index = (int) id;
					final UserPhotoReply blessInfo = blessInfos.get(index);
					if (commListviewDialog == null) {
						commListviewDialog = new CommListviewDialog(
								MarryBlessListActivity.this);
					}
					commListviewDialog.showDialogList(operation,
							R.string.operation);
					// The listener keeps this blessInfo and index, so the delete acts on the row
					// that was long pressed.
					commListviewDialog
							.setOnitemClick(getOnItemClickListener(blessInfo,
									index));
				}
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
		title_left_tv.setText(R.string.back);
		title_right_tv.setVisibility(View.GONE);
		title_tv.setText("祝福(" + blessCount + ")");
		title_left_tv.setOnClickListener(this);
		blessAdapter = new BlessAdapter(blessInfos);
		listview.setAdapter(blessAdapter);

	}

	private OnItemClickListener getOnItemClickListener(
			final UserPhotoReply blessInfo, final int index) {
		return new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				commListviewDialog.dismiss();
				// The dialog closes either way, but no delete starts while another request is
				// loading.
				if (!loading) {
					setLoading(R.string.operation_ing, "正在操作,请稍后...");
					MarryOperation marryOperation = new MarryOperation(
							getApplicationContext(),
							MarryBlessListActivity.this,
							2265);
					// The delete is keyed by the blessing's uid. The index goes with it so the
					// 2265 case can remove that row through arg2.
					marryOperation.blessDelete(6, getLoginKey(), getMyUid(),
							blessInfo.getUid(), index);
				}

			}
		};
	}

	OnClickListener loadMoreClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Same guard as onScrollStateChanged: nothing loading, more pages expected, a
			// non-empty list, and the last visible position at or past blessInfos.size().
			if (!loading && hasMore && blessInfos.size() > 0
					&& listview.getLastVisiblePosition() >= blessInfos.size()) {
				listview.setFootLoading();
				getData(pageNum + 1, false);
			}
		}
	};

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

	@Override
	public void despatch(Object obj, Object object1, Object extra, int type,
			int flag, int arg2) {
		// Only the payload and the two ints are forwarded. object1 and extra are dropped.
		Message message = new Message();
		message.what = type;
		message.obj = obj;
		message.arg1 = flag;
		message.arg2 = arg2;
		handler.sendMessage(message);
	}

	@Override
	public void handleErrorInfo(String err, int code, int type) {
		Message message = new Message();
		message.what = 100000;
		message.obj = err;
		handler.sendMessage(message);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && !loading
				&& hasMore && blessInfos.size() > 0
				&& listview.getLastVisiblePosition() >= blessInfos.size()) {
			listview.setFootLoading();
			getData(pageNum + 1, false);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Passes the first visible row index to the list view on every scroll.
		listview.setFistitemIndex(firstVisibleItem);
	}

	/**
	 * Holds its own list reference, so each change to the activity's blessInfos is followed by
	 * setBlessInfos and notifyDataSetChanged.
	 */
	class BlessAdapter extends BaseAdapter {
		LayoutInflater mLayoutInflater;
		List<UserPhotoReply> blessInfos;
		Resources resources;
		FaceUtil faceUtil;
		ImageLoader imageLoader;

		public BlessAdapter(List<UserPhotoReply> blessInfos) {
			this.blessInfos = blessInfos;
			this.mLayoutInflater = LayoutInflater
					.from(getApplicationContext());
			this.resources = getResources();
			this.faceUtil = new FaceUtil(MarryBlessListActivity.this
					.getApplicationContext());
			this.imageLoader = ImageLoader.getInstance(getApplicationContext());
		}

		@Override
		public int getCount() {
			return blessInfos.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the UserPhotoReply.
			return position;
		}

		public List<UserPhotoReply> getBlessInfos() {
			return blessInfos;
		}

		public void setBlessInfos(List<UserPhotoReply> blessInfos) {
			this.blessInfos = blessInfos;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(
						R.layout.list_item_photo_comment, null);
				holder = new ViewHolder();
				holder.head_img = (ImageView) convertView
						.findViewById(R.id.head_img);
				holder.username_tv = (UserNameTextView) convertView
						.findViewById(R.id.username_tv);
				holder.lasttime_tv = (TextView) convertView
						.findViewById(R.id.lasttime_tv);
				holder.content_tv = (TextView) convertView
						.findViewById(R.id.content_tv);
				holder.line_view1 = convertView.findViewById(R.id.line_view1);
				holder.line_view2 = convertView.findViewById(R.id.line_view2);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Both branches set both dividers because a recycled row keeps the colours of its
			// previous position. The last row gets the deep colour on both dividers.
			if (position == blessInfos.size() - 1) {
				holder.line_view1.setBackgroundColor(resources
						.getColor(R.color.line_color_deep));
				holder.line_view2.setBackgroundColor(resources
						.getColor(R.color.line_color_deep));
			} else {
				holder.line_view2.setBackgroundColor(resources
						.getColor(R.color.line_color));
				holder.line_view1
						.setBackgroundResource(R.drawable.bg_item_comm);
			}
			final UserPhotoReply userPhotoReply = blessInfos.get(position);
			holder.username_tv.setText(userPhotoReply.getName());
			holder.lasttime_tv.setText(Commtool.getDaysBetween3(userPhotoReply
					.getTime()));
			imageLoader.download(userPhotoReply.getHead(), holder.head_img,
					R.drawable.commhead);
			holder.content_tv.setText(faceUtil.addSmileySpans(userPhotoReply
					.getContent()));
			holder.head_img.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Compares the stored login Uid with the author. Your own head opens your
					// profile; anyone else opens UserInfoOtherActivity with a UserInfo built from
					// the reply's uid, name and head.
					if (SharedPreEditor.getUserInfo(getApplicationContext(),
							"Uid").equals(userPhotoReply.getUid())) {
						Intent it = new Intent(MarryBlessListActivity.this,
								UserInfoSelfActivity.class);
						MarryBlessListActivity.this.startActivity(it);
					} else {
						Intent it = new Intent(MarryBlessListActivity.this,
								UserInfoOtherActivity.class);
						UserInfo userInfo = new UserInfo();
						userInfo.setUid(userPhotoReply.getUid());
						userInfo.setName(userPhotoReply.getName());
						userInfo.setHead(userPhotoReply.getHead());
						it.putExtra("userInfo", userInfo);
						MarryBlessListActivity.this.startActivity(it);
					}
				}
			});
			return convertView;
		}
	}

	static final class ViewHolder {
		ImageView head_img;
		UserNameTextView username_tv;
		TextView lasttime_tv, content_tv;
		View line_view1, line_view2;
	}

}
