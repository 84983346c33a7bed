/*
 * Shows a paged, pull-to-refresh list of love-diary entries for the id passed as the "tid" extra,
 * with date headers and up to six thumbnails per entry. getData starts a MarryOperation request
 * with this activity as its HttpMsg callback. despatch and handleErrorInfo repackage each reply as
 * a Message, so the Handler merges pages into marryDiaryInfos inside handleMessage. buildList tags
 * the first entry of each day, and the adapter draws that tag as a header, so it runs after every
 * change to the list. Scrolling to the end or tapping the footer requests pageNum + 1, and the
 * write, detail and empty screens report back through onActivityResult with code 1314.
 */
package os.xiehou360.im.mei.activity.marry;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.entity.MarryOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.MarryDiaryInfo;
import com.cn.nortenex.andengine.model.UserInfo;
import com.branevia.imageview.loader.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoSelfActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.FaceUtil;
import os.xiehou360.im.mei.widget.EmptyView;
import os.xiehou360.im.mei.widget.TagTimeView;
import os.xiehou360.im.mei.widget.PullToRefreshListView;

/**
 * Acts as its own click, scroll and network-callback listener, so one instance handles title taps,
 * paging triggers and request results.
 */
public class MarryDiaryListActivity extends BaseActivity implements
		View.OnClickListener, HttpMsg, AbsListView.OnScrollListener {

	private PullToRefreshListView listview;
	private EmptyView empty_view;

	/**
	 * Read from the launching intent; it is sent with every list request and forwarded to the
	 * detail screen.
	 */
	private String tid;

	private Handler handler;
	/**
	 * True only when the last page received held more than 10 entries; a page of 10 or fewer is
	 * taken as the end.
	 */
	private boolean hasMore;
	/**
	 * Page number of the latest successful reply, taken from msg.arg1; the next request asks for
	 * pageNum + 1.
	 */
	private int pageNum;

	private MarryDiaryAdapter marryDiaryAdapter;

	/**
	 * Entries in display order. The handler replaces this reference on page 1 and appends to it on
	 * later pages, then hands it to the adapter again.
	 */
	private List<MarryDiaryInfo> marryDiaryInfos = new ArrayList<MarryDiaryInfo>();
	/**
	 * Scratch index from day string to the first entry of that day, rebuilt by buildList; only
	 * whether a key is present matters.
	 */
	private HashMap<String, MarryDiaryInfo> map = new HashMap<String, MarryDiaryInfo>();

	/**
	 * Footer tap uses the same guard as onScrollStateChanged: not loading, more pages expected,
	 * list not empty, and a visible position at or past the list size. For example, with 20
	 * entries the check passes once position 20 is visible, which is past the last entry at index
	 * 19.
	 */
	View.OnClickListener loadMoreClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!loading && hasMore && marryDiaryInfos.size() > 0
					&& listview.getLastVisiblePosition() >= marryDiaryInfos
							.size()) {
				listview.setFootLoading();
				getData(pageNum + 1, false);
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Drops pending result messages so a reply handled after destroy cannot touch the released
		// views.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comm_freshlistview);
		tid = getIntent().getStringExtra("tid");
		// The handler must exist before getData, because the callbacks post to it; initWidget must
		// also run first, since getData uses listview.
		initHandler();
		initWidget();
		// The first load passes true, which makes the list show its refresh state.
		getData(1, true);
	}

	private void initWidget() {
		findTitleView();
		listview = (PullToRefreshListView) findViewById(R.id.listview);
		listview.addFootView();
		listview.setFootClick(loadMoreClickListener);
		listview.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Pull-to-refresh reloads page 1, and the page-1 branch in the handler then
				// replaces the whole list.
				getData(1, false);
			}
		});
		empty_view = (EmptyView) findViewById(R.id.empty_view);
		title_left_tv.setText(R.string.back);
		title_right_tv.setVisibility(View.VISIBLE);
		title_right_tv.setText(R.string.write_love_diary);
		title_tv.setText(R.string.love_diary);
		title_right_tv.setOnClickListener(this);
		title_left_tv.setOnClickListener(this);
		// The adapter starts with the same list object. Because page 1 swaps the reference, the
		// handler passes the current list in again through setMarryDiaryInfos.
		marryDiaryAdapter = new MarryDiaryAdapter(marryDiaryInfos);
		listview.setAdapter(marryDiaryAdapter);
		listview.setOnScrollListener(this);
	}

	/**
	 * A count of 0 (or less) shows the placeholder, setting it up only once with content whose tap
	 * opens the write screen; any positive count hides it.
	 */
	private void isEmpty(int count) {
		if (count > 0) {
			empty_view.setVisibility(View.GONE);
		} else {
			if (!empty_view.isInit()) {
				empty_view.init();
				empty_view.setContent(16, onClickListener);
				empty_view.setEmpty_img(7);
			}
			empty_view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Opens the write screen with the same request code as the title button, so its result takes
	 * the same onActivityResult path.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent it = new Intent(MarryDiaryListActivity.this,
					MarryDiaryWriteActivity.class);
			startActivityForResult(it, 1314);
		}
	};

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Loading state, footer spinner and refresh indicator are reset before the switch,
				// so they clear for success, error and any other message type alike.
				setUnloading();
				listview.setFootUnLoading();
				listview.onRefreshComplete();
				switch (msg.what) {
				// Success reply for request type 2237; arg1 carries the page number that was
				// requested.
				case 2237:
					pageNum = msg.arg1;
					// Page 1 replaces everything. For example, 11 entries show the footer and set
					// hasMore, while 10 hide the footer and clear hasMore.
					if (pageNum == 1) {
						marryDiaryInfos = (List<MarryDiaryInfo>) msg.obj;
						buildList();
						marryDiaryAdapter
								.setMarryDiaryInfos(marryDiaryInfos);
						marryDiaryAdapter.notifyDataSetChanged();
						listview.setFootViewVisit(marryDiaryInfos.size() > 10 ? View.VISIBLE
								: View.GONE);
						hasMore = marryDiaryInfos.size() > 10 ? true : false;
					} else {
						// Later pages append; hasMore and the footer depend only on this page's
						// size, not on the running total.
						List<MarryDiaryInfo> morInfos = (List<MarryDiaryInfo>) msg.obj;
						marryDiaryInfos.addAll(morInfos);
						buildList();
						marryDiaryAdapter
								.setMarryDiaryInfos(marryDiaryInfos);
						marryDiaryAdapter.notifyDataSetChanged();
						hasMore = morInfos.size() > 10 ? true : false;
						listview.setFootViewVisit(morInfos.size() > 10 ? View.VISIBLE
								: View.GONE);
					}
					isEmpty(marryDiaryInfos.size());
					break;

				// Error path posted by handleErrorInfo: the toast shows the error text, and the
				// empty view is checked again against the data already held.
				case 100000:
					XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
					isEmpty(marryDiaryInfos.size());
					break;
				}
			}
		};
	}

	/**
	 * Does nothing while a request is in flight, so at most one runs at a time; loading is set
	 * here, and the handler calls setUnloading when the reply arrives.
	 */
	private void getData(int page, boolean dialog) {
		if (!loading) {
			if (dialog) {
				listview.fresh();
			}
			loading = true;
			MarryOperation marryOperation = new MarryOperation(
					getApplicationContext(), this, 2237);
			// Sends the user's uid, login key, tid and page. The reply comes back through despatch
			// with type 2237 or through handleErrorInfo.
			marryOperation.getMarrylist(7, getMyUid(), tid, page, getLoginKey());
		}
	}

	/**
	 * Walks the entries in order, tagging the first entry of each day (as formatted by
	 * Commtool.getDiaryDay) with that day string and clearing the tag on the rest. For example,
	 * times on days A, A, B give the tags A, null, B. Every pass overwrites old tags, so headers
	 * stay correct after inserts or removals.
	 */
	private void buildList() {
		map.clear();

		for (int i = 0; i < marryDiaryInfos.size(); i++) {
			MarryDiaryInfo marryDiaryInfo = marryDiaryInfos.get(i);
			String date = Commtool.getDiaryDay(marryDiaryInfo.getTime());
			if (map.get(date) == null) {
				marryDiaryInfos.get(i).setTag(date);
				map.put(date, marryDiaryInfo);
			} else {
				marryDiaryInfos.get(i).setTag(null);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Paging is checked only when scrolling comes to rest, not on every scroll frame.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (!loading && hasMore && marryDiaryInfos.size() > 0
					&& listview.getLastVisiblePosition() >= marryDiaryInfos
							.size()) {
				listview.setFootLoading();
				getData(pageNum + 1, false);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Passes the first visible row index to the pull-to-refresh list on every scroll event.
		listview.setFistitemIndex(firstVisibleItem);
	}

	@Override
	public void despatch(Object object, Object object1, Object extra, int type,
			int arg1, int arg2) {
		// Repackages the result as a Message carrying the type, the data list and the page in
		// arg1, so all list and view updates run inside handleMessage.
		Message message = new Message();
		message.what = type;
		message.obj = object;
		message.arg1 = arg1;
		message.arg2 = arg2;
		handler.sendMessage(message);
	}

	@Override
	public void handleErrorInfo(String err, int code, int type) {
		// The code and type are dropped; every error goes to the 100000 case carrying only its
		// message text.
		Message message = new Message();
		message.what = 100000;
		message.obj = err;
		handler.sendMessage(message);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:
			finish();
			break;
		case R.id.title_right_tv:
			Intent it = new Intent(MarryDiaryListActivity.this,
					MarryDiaryWriteActivity.class);
			startActivityForResult(it, 1314);
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1314 is the request code used to start child screens and also the result code they
		// return; only the result code is checked. The "type" extra chooses the action: 1 removes
		// the entry at "index", 2 reloads page 1, and 3 adds "count" to that entry's comment
		// count.
		if(resultCode == 1314){
			int type = data.getIntExtra("type", 0);
			if(type == 1){
				//删除
				int index = data.getIntExtra("index", -1);
				if(index >= 0){
					// Removal reruns buildList, so the date headers follow the remaining entries.
					marryDiaryInfos.remove(index);
					buildList();
					marryDiaryAdapter.setMarryDiaryInfos(marryDiaryInfos);
					marryDiaryAdapter.notifyDataSetChanged();
					isEmpty(marryDiaryInfos.size());
				}
			}else if(type == 2){
				//刷新列表
				getData(1, false);
			}else if(type ==3){
				//更新评论数量
				int index = data.getIntExtra("index", -1);
				int count = data.getIntExtra("count", 0);
				if(index >= 0){
					// count is a change, not a total: 5 existing comments plus a count of 2 gives
					// 7.
					marryDiaryInfos.get(index).setCommentCount(marryDiaryInfos.get(index).getCommentCount() + count);
					marryDiaryAdapter.setMarryDiaryInfos(marryDiaryInfos);
					marryDiaryAdapter.notifyDataSetChanged();
				}
			}
		}
		
	}

	/**
	 * Binds each entry to a recycled row through ViewHolder; the list it reads is replaced by the
	 * activity through setMarryDiaryInfos.
	 */
	class MarryDiaryAdapter extends BaseAdapter {

		private LayoutInflater layoutInflater;
		private List<MarryDiaryInfo> marryDiaryInfos;
		private ImageLoader imageLoader;
		private FaceUtil faceUtil;
		/**
		 * Shared across rows. getView refills both lists with the current row's six slots just
		 * before setImageContent reads them, so they only ever describe the row being bound.
		 */
		private List<FrameLayout> frameLayouts = new ArrayList<FrameLayout>();
		private List<ImageView> imageViews = new ArrayList<ImageView>();

		public MarryDiaryAdapter(List<MarryDiaryInfo> marryDiaryInfos) {
			layoutInflater = LayoutInflater
					.from(MarryDiaryListActivity.this.getApplicationContext());
			this.marryDiaryInfos = marryDiaryInfos;
			imageLoader = ImageLoader
					.getInstance(MarryDiaryListActivity.this
							.getApplicationContext());
			faceUtil = new FaceUtil(MarryDiaryListActivity.this
					.getApplicationContext());
		}

		@Override
		public int getCount() {
			return marryDiaryInfos.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the entry.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public List<MarryDiaryInfo> getMarryDiaryInfos() {
			return marryDiaryInfos;
		}

		public void setMarryDiaryInfos(List<MarryDiaryInfo> marryDiaryInfos) {
			this.marryDiaryInfos = marryDiaryInfos;
		}

		private View.OnClickListener getImageClickListener(final String imageBig,
				final String imageSmall, final int index) {

			return new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent it = new Intent(MarryDiaryListActivity.this,
							MarryDiaryImageActivity.class);
					it.putExtra("imageBig", imageBig);
					it.putExtra("imageSmall", imageSmall);
					it.putExtra("index", index);
					startActivity(it);
				}
			};
		}

		/**
		 * Does nothing unless both strings are valid. Otherwise it splits the small-image list on
		 * ';' and shows one slot per piece, in order. For example, "a;b" shows slots 1 and 2, and
		 * each opens the image viewer at its index with both full strings. Slots past the count
		 * stay hidden because getView hides all six first.
		 */
		private void setImageContent(String imageSmall, String imageBig) {
			if (Commtool.stringValid(imageSmall)
					&& Commtool.stringValid(imageBig)) {
				String[] imageStrings = imageSmall.split(";");
				for (int i = 0; i < imageStrings.length; i++) {
					frameLayouts.get(i).setVisibility(View.VISIBLE);
					imageLoader.download(imageStrings[i], imageViews.get(i),
							R.drawable.img_default);
					imageViews.get(i).setOnClickListener(
							getImageClickListener(imageBig, imageSmall, i));
				}
			}
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A recycled convertView brings its ViewHolder along, so findViewById runs only once
			// per inflated row.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.list_item_marriage_diary, null);
				holder = new ViewHolder();
				holder.view = convertView.findViewById(R.id.view);
				holder.tag_tv = (TagTimeView) convertView
						.findViewById(R.id.tag_tv);
				holder.diary_ll = (LinearLayout) convertView
						.findViewById(R.id.diary_ll);
				holder.head_img = (ImageView) convertView
						.findViewById(R.id.head_img);
				holder.name_tv = (TextView) convertView
						.findViewById(R.id.name_tv);
				holder.time_tv = (TextView) convertView
						.findViewById(R.id.time_tv);
				holder.content_tv = (TextView) convertView
						.findViewById(R.id.content_tv);
				holder.content_fl1 = (FrameLayout) convertView
						.findViewById(R.id.content_fl1);
				holder.content_img1 = (ImageView) convertView
						.findViewById(R.id.content_img1);
				holder.content_fl2 = (FrameLayout) convertView
						.findViewById(R.id.content_fl2);
				holder.content_img2 = (ImageView) convertView
						.findViewById(R.id.content_img2);
				holder.content_fl3 = (FrameLayout) convertView
						.findViewById(R.id.content_fl3);
				holder.content_img3 = (ImageView) convertView
						.findViewById(R.id.content_img3);
				holder.content_fl4 = (FrameLayout) convertView
						.findViewById(R.id.content_fl4);
				holder.content_img4 = (ImageView) convertView
						.findViewById(R.id.content_img4);
				holder.content_fl5 = (FrameLayout) convertView
						.findViewById(R.id.content_fl5);
				holder.content_img5 = (ImageView) convertView
						.findViewById(R.id.content_img5);
				holder.content_fl6 = (FrameLayout) convertView
						.findViewById(R.id.content_fl6);
				holder.content_img6 = (ImageView) convertView
						.findViewById(R.id.content_img6);
				holder.comment_tv = (TextView) convertView
						.findViewById(R.id.comment_tv);
				holder.age_tv = (TextView) convertView
						.findViewById(R.id.age_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final MarryDiaryInfo marryDiaryInfo = marryDiaryInfos.get(position);
			// The top spacer view shows only above the first row.
			if (position == 0) {
				holder.view.setVisibility(View.VISIBLE);
			} else {
				holder.view.setVisibility(View.GONE);
			}
			// A non-null tag, set by buildList, marks the first entry of a day and shows its date
			// header.
			if (marryDiaryInfo.getTag() != null) {
				holder.tag_tv.setVisibility(View.VISIBLE);
				holder.tag_tv.setContent(marryDiaryInfo.getTag());
			} else {
				holder.tag_tv.setVisibility(View.GONE);
			}
			holder.diary_ll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent it = new Intent(MarryDiaryListActivity.this,
							MarryDiaryDetailActivity.class);
					it.putExtra("marryDiaryInfo", marryDiaryInfo);
					it.putExtra("id", marryDiaryInfo.getId());
					// The position goes out as "index" so the detail screen can return it for the
					// delete or comment-count updates in onActivityResult.
					it.putExtra("index", position);
					it.putExtra("tid", tid);
					startActivityForResult(it, 1314);
				}
			});
			imageLoader.download(marryDiaryInfo.getHead(), holder.head_img,
					R.drawable.commhead);
			holder.name_tv.setText(marryDiaryInfo.getName());
			holder.time_tv.setText(Commtool.getDaysBetween3(marryDiaryInfo
					.getTime()));
			holder.content_tv.setText(faceUtil.addSmileySpans(marryDiaryInfo
					.getContent()));
			holder.comment_tv
					.setText(marryDiaryInfo.getCommentCount() + "条评论");

			// All six slots are hidden before any are shown, because a recycled row may still
			// display the previous entry's images.
			frameLayouts.clear();
			holder.content_fl1.setVisibility(View.GONE);
			holder.content_fl2.setVisibility(View.GONE);
			holder.content_fl3.setVisibility(View.GONE);
			holder.content_fl4.setVisibility(View.GONE);
			holder.content_fl5.setVisibility(View.GONE);
			holder.content_fl6.setVisibility(View.GONE);

			frameLayouts.add(holder.content_fl1);
			frameLayouts.add(holder.content_fl2);
			frameLayouts.add(holder.content_fl3);
			frameLayouts.add(holder.content_fl4);
			frameLayouts.add(holder.content_fl5);
			frameLayouts.add(holder.content_fl6);

			imageViews.clear();
			imageViews.add(holder.content_img1);
			imageViews.add(holder.content_img2);
			imageViews.add(holder.content_img3);
			imageViews.add(holder.content_img4);
			imageViews.add(holder.content_img5);
			imageViews.add(holder.content_img6);
			Commtool.setGenderAge(marryDiaryInfo.getAge(),
					marryDiaryInfo.getGender(), holder.age_tv);
			setImageContent(marryDiaryInfo.getImagesSmall(),
					marryDiaryInfo.getImagesBig());

			holder.head_img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Your own entries open the self profile; other users' entries open a profile
					// built from the entry's uid, name and head.
					if (marryDiaryInfo.getUid().equals(getMyUid())) {
						Intent itIntent = new Intent(
								MarryDiaryListActivity.this,
								UserInfoSelfActivity.class);
						startActivity(itIntent);
					} else {
						Intent itIntent = new Intent(
								MarryDiaryListActivity.this,
								UserInfoOtherActivity.class);
						UserInfo userInfo = new UserInfo();
						userInfo.setUid(marryDiaryInfo.getUid());
						userInfo.setName(marryDiaryInfo.getName());
						userInfo.setHead(marryDiaryInfo.getHead());
						itIntent.putExtra("userInfo", userInfo);
						startActivity(itIntent);
					}
				}
			});

			return convertView;
		}

	}

	/**
	 * Holds one row's view references; being static, it keeps no reference to the activity.
	 */
	final static class ViewHolder {
		View view;
		TagTimeView tag_tv;
		LinearLayout diary_ll;
		ImageView head_img;
		TextView name_tv;
		TextView time_tv;
		TextView content_tv;
		FrameLayout content_fl1;
		FrameLayout content_fl2;
		FrameLayout content_fl3;
		FrameLayout content_fl4;
		FrameLayout content_fl5;
		FrameLayout content_fl6;
		ImageView content_img1;
		ImageView content_img2;
		ImageView content_img3;
		ImageView content_img4;
		ImageView content_img5;
		ImageView content_img6;
		TextView comment_tv;
		TextView age_tv;
	}

}
