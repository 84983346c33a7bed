/*
 * Shows the user's feedback entries in a pull-to-refresh list with paged loading. On create it
 * shows the list cached on disk, then requests page 1. Results and errors arrive through despatch
 * and handleErrorInfo, which post messages to a handler. The handler replaces or appends to
 * feedBackInfos, rewrites the cache for page 1, and updates the footer and empty view. Reaching
 * the end of the list or tapping the footer asks for the next page. The title button or empty view
 * opens a type picker leading to the add screen, and returning from it with result code 1305
 * reloads page 1.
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
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.FeedbackOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.FeedBackInfo;
import com.branevia.imageview.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.FileCacheUtil;
import os.xiehou360.im.mei.widget.CommListviewDialog;
import os.xiehou360.im.mei.widget.EmptyView;
import os.xiehou360.im.mei.widget.PullToRefreshListView;

/**
 * @des 反馈列表
 * 
 */
public class FeedbackListActivity extends BaseActivity implements
		View.OnClickListener, HttpMsg, AbsListView.OnScrollListener {
	/**
	 * Backing list shared by the adapter, the handler and the click listeners. It is replaced
	 * rather than filled on page 1 and on cache load, which works only because the adapter reads
	 * this field on every call.
	 */
	List<FeedBackInfo> feedBackInfos = new ArrayList<FeedBackInfo>();

	private PullToRefreshListView pullToRefreshListView;
	private Handler handler;
	private Resources resources;
	private FeedbackAdapter feedbackAdapter;
	/**
	 * Last page number delivered by a successful response, taken from msg.arg1; the next-page
	 * request asks for pageNum + 1.
	 */
	private int pageNum;
	private final int PAGESIZE = 20;
	private FileCacheUtil fileCacheUtil;
	private EmptyView empty_view;
	/**
	 * True when the last response held at least PAGESIZE entries; gates next-page requests.
	 */
	private boolean hasMore;
	/**
	 * Set when a request starts and cleared in handleMessage, so scrolling and footer taps cannot
	 * send a second next-page request meanwhile.
	 */
	private boolean loading;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1305: 新增反馈后返回
		if (resultCode == 1305) {
			// Reloads from the first page so the new entry appears and the cache is rewritten.
			getData(1);
		}
	}

	@Override
	protected void onDestroy() {
		// Drops queued result messages so handleMessage does not touch views after the activity is
		// destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comm_freshlistview);
		fileCacheUtil = XiehouApplication.getInstance().getFileCacheUtil();
		feedbackAdapter = new FeedbackAdapter();
		resources = getResources();
		findWidget();
		initWidget();
		// The handler must exist before getData runs, because despatch and handleErrorInfo post to
		// it.
		initHandler();
		// 3: 反馈列表的缓存文件
		Object object = fileCacheUtil.readObjectFromFile(3);
		// With no cache the list stays empty; otherwise cached entries are shown while the network
		// request runs.
		if (object != null) {
			feedBackInfos = (List<FeedBackInfo>) object;
			feedbackAdapter.notifyDataSetChanged();
		}
		pullToRefreshListView.fresh();
		isEmpty();
		getData(1);
	}

	/**
	 * @des 获取数据
	 * @param page
	 */
	private void getData(int page) {
		// Stays true until handleMessage receives either the result or an error.
		loading = true;
		// 1501: 获取反馈列表的请求类型
		FeedbackOperation feedbackOperation = new FeedbackOperation(
				getApplicationContext(), this, 1501);
		feedbackOperation.getFeedbackList(
				SharedPreEditor.getUserInfo(getApplicationContext(), "Uid"),
				page);
	}

	/**
	 * 判断是否空
	 * @des 是否空
	 */
	private void isEmpty() {
		// The title's feedback button is shown only when entries exist; when the list is empty,
		// the empty view offers the same type picker through onClickListener.
		if (feedBackInfos.size() > 0) {
			empty_view.setVisibility(View.GONE);
			title_right_tv.setVisibility(View.VISIBLE);
		} else {
			title_right_tv.setVisibility(View.GONE);
			// Initialised only once; later calls just refresh its content and visibility.
			if (!empty_view.isInit()) {
				empty_view.init();
			}
			// 9: 反馈列表为空
			empty_view.setContent(9,
					onClickListener);
			empty_view
					.setEmpty_img(9);
			empty_view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 
	 * @des 初始化handler
	 */
	private void initHandler() {
		handler = new Handler() {

			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Any message, success or error, ends the pull-refresh state and clears loading.
				pullToRefreshListView.onRefreshComplete();
				loading = false;
				switch (msg.what) {
				case 1501:

					// The page number is the one getData requested, echoed back through the page
					// argument of despatch.
					pageNum = msg.arg1;

					List<FeedBackInfo> morefBackInfos = (List<FeedBackInfo>) msg.obj;

					// Page 1 replaces the list and is the only page written to the cache, so the
					// cache holds just the newest first page.
					if (pageNum == 1) {
						feedBackInfos = morefBackInfos;
						fileCacheUtil.writeObjectToFile(feedBackInfos, 3);
					} else {
						feedBackInfos.addAll(morefBackInfos);
					}
					pullToRefreshListView.setFootUnLoading();
					// Example: 20 entries returned leaves the footer visible and hasMore true; 12
					// hides the footer and stops further paging.
					pullToRefreshListView
							.setFootViewVisit(morefBackInfos.size() >= PAGESIZE ? View.VISIBLE
									: View.GONE);
					feedbackAdapter.notifyDataSetChanged();
					hasMore = (morefBackInfos.size() >= PAGESIZE ? true : false);
					isEmpty();
					break;
				// 100000: 请求出错
				case 100000:
					XiehouApplication.getInstance().showToast(
							String.valueOf(msg.obj));
					isEmpty();
					// arg1 here is the "other" value from handleErrorInfo; the footer is reset
					// only for errors of the list request.
					if (msg.arg1 == 1501) {
						loading = false;
						pullToRefreshListView.setFootUnLoading();
					}
					break;
				default:
					break;
				}
			}

		};
	}

	/**
	 * @des 查找控件
	 */
	private void findWidget() {
		findTitleView();
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		empty_view = (EmptyView) findViewById(R.id.empty_view);
		// The footer is added here, before initWidget sets the adapter.
		pullToRefreshListView.addFootView();
	}

	/**
	 * @des 初始化控件
	 */
	private void initWidget() {

		title_tv.setText(R.string.my_feedback);
		title_left_tv.setOnClickListener(this);
		title_right_tv.setVisibility(View.GONE);
		title_right_tv.setOnClickListener(this);
		title_right_tv.setText("反馈");
		title_left_tv.setText(R.string.back);

		pullToRefreshListView.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				getData(1);
			}
		});
		pullToRefreshListView.setAdapter(feedbackAdapter);
		pullToRefreshListView.setOnScrollListener(this);
		pullToRefreshListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// ListView gives header and footer rows the id -1, so only data rows pass.
						// Because getItemId returns the position, id is then the index into
						// feedBackInfos.
						if (id >= 0) {

							int index = (int) id;

							// Opening an entry with status 2 sets it locally to 3, so its label
							// changes and its red colour goes back to the normal text colour.
							if (feedBackInfos.get(index).getStatus() == 2) {
								feedBackInfos.get(index).setStatus(3);
								feedbackAdapter.notifyDataSetChanged();
							}

							Intent it = new Intent(FeedbackListActivity.this,
									FeedbackDetailActivity.class);
							it.putExtra("id", feedBackInfos.get(index)
									.getFeedbackId());
							it.putExtra("feedback", feedBackInfos.get(index));
							startActivity(it);
						}
					}
				});
		pullToRefreshListView.setFootClick(loadMoreClickListener);
	}

	private CommListviewDialog commListviewDialog;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:
			finish();
			break;

		case R.id.title_right_tv:
			// The dialog is created lazily and then reused by both the title button and the empty
			// view.
			if (commListviewDialog == null) {
				commListviewDialog = new CommListviewDialog(this);
			}
			commListviewDialog.showDialogList(feedbackList,
					R.string.feedback_type);
			commListviewDialog.setOnitemClick(onItemClickListener);
			break;
		default:
			break;
		}
	}

	/**
	 * Same action as the title button branch of onClick, attached to the empty view.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (commListviewDialog == null) {
				commListviewDialog = new CommListviewDialog(
						FeedbackListActivity.this);
			}
			commListviewDialog.showDialogList(feedbackList,
					R.string.feedback_type);
			commListviewDialog.setOnitemClick(onItemClickListener);
		}
	};

	@Override
	public void despatch(Object dataObject1, Object dataObject2,
			Object dataObject3, int type, int page, int other) {

		// Only dataObject1 and page are forwarded; for type 1501 the handler casts obj to a
		// List<FeedBackInfo>.
		Message message = new Message();
		message.what = type;
		message.arg1 = page;
		message.obj = dataObject1;
		handler.sendMessage(message);
	}

	@Override
	public void handleErrorInfo(String result, int type, int other) {

		Message message = new Message();
		// Every error goes to one handler case; type is not passed on, and other travels in arg1.
		message.what = 100000;
		message.obj = result;
		message.arg1 = other;
		handler.sendMessage(message);
	}

	class FeedbackAdapter extends BaseAdapter {
		LayoutInflater mLayoutInflater;
		ImageLoader imageLoader;

		public FeedbackAdapter() {
			mLayoutInflater = LayoutInflater.from(FeedbackListActivity.this);
			this.imageLoader = ImageLoader
					.getInstance(getApplicationContext());

		}

		@Override
		public int getCount() {
			return feedBackInfos.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the entry; click handling indexes feedBackInfos by
			// position-based id instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Rows are recycled; the holder saves the child lookups so they run only when a row is
			// first inflated.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(
						R.layout.list_item_feedback, null);
				holder = new ViewHolder();

				holder.content_tv = (TextView) convertView
						.findViewById(R.id.content_tv);
				holder.lasttime_tv = (TextView) convertView
						.findViewById(R.id.lasttime_tv);
				holder.imageview = ((ImageView) convertView
						.findViewById(R.id.imageview));
				holder.username_tv = (TextView) convertView
						.findViewById(R.id.username_tv);
				holder.feedback_status_tv = (TextView) convertView
						.findViewById(R.id.feedback_status_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final FeedBackInfo feedBackInfo = feedBackInfos.get(position);
			holder.content_tv.setText(feedBackInfo.getContent());
			holder.lasttime_tv
					.setText(Commtool.formatDateFeedback(feedBackInfo.getTime()));

			// The thumbnail is shown only for a valid URL. Tapping it opens PhotoViewActivity with
			// the remote small and large image URLs.
			if (Commtool.stringValid(feedBackInfo.getImage())) {

				holder.imageview.setVisibility(View.VISIBLE);
				imageLoader.download(feedBackInfo.getImage(),
						holder.imageview, R.drawable.img_default);

				holder.imageview.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(FeedbackListActivity.this,
								PhotoViewActivity.class);

						intent.putExtra("local", false);
						intent.putExtra("save", false);
						intent.putExtra("image_big",
								feedBackInfo.getImage_large());
						intent.putExtra("image_small", feedBackInfo.getImage());
						startActivity(intent);

					}
				});
			} else {
				// Clears the listener kept by a recycled row, so a row without an image cannot
				// open a previous entry's photo.
				holder.imageview.setVisibility(View.GONE);

				holder.imageview
						.setOnClickListener(null);
			}
			// Types 1 to 7 select array element type − 1, and any other value selects element 0.
			// For example, type 5 gives element 4, and type 0 or 9 gives element 0.
			holder.username_tv.setText("反馈#" + feedBackInfo.getFeedbackId()
					+ " (" + resources.getStringArray(R.array.feedback_type)[feedBackInfo
								.getType() <= 7 && feedBackInfo.getType() >= 1 ? feedBackInfo
							.getType() - 1 : 0]+")");
			// Status 2 is shown in red, statuses 1 and 3 in the main text colour, and any other
			// value shows empty text.
			switch (feedBackInfo.getStatus()) {
			case 1:
				holder.feedback_status_tv.setText(R.string.feedback_status2);
				holder.feedback_status_tv.setTextColor(resources
						.getColor(R.color.main_text_color));
				break;
			case 2:
				holder.feedback_status_tv.setText(R.string.feedback_status1);
				holder.feedback_status_tv.setTextColor(resources
						.getColor(R.color.red_text_color));
				break;
			case 3:
				holder.feedback_status_tv.setText(R.string.feedback_status3);
				holder.feedback_status_tv.setTextColor(resources
						.getColor(R.color.main_text_color));
				break;
			default:
				holder.feedback_status_tv.setText("");
				break;
			}

			return convertView;
		}

	}

	static final class ViewHolder {

		TextView username_tv;
		TextView lasttime_tv;// 时间
		TextView content_tv;// 内容
		TextView feedback_status_tv;
		ImageView imageview;
	}

	/**
	 * Holds a single entry, so the picker can only report position 0.
	 */
	private String[] feedbackList = { "恋恋反馈" };

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (commListviewDialog != null)
				commListviewDialog.dismiss();
			if (id >= 0) {

				int index = (int) id;

				Intent it = new Intent(FeedbackListActivity.this,
						FeedbackAddActivity.class);
				// Position 0 of the one-entry list gives type 5. A result code of 1305 from the
				// add screen triggers the reload in onActivityResult.
				it.putExtra("type", index + 5);
				startActivityForResult(it, 1305);
			}
		}
	};

	View.OnClickListener loadMoreClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Loads the next page only when idle, when more pages exist and when the last visible
			// position is at least the entry count. For example, with 20 entries it must be 20 or
			// more, past the last entry at index 19.
			if (!loading && hasMore && feedBackInfos.size() > 0
					&& pullToRefreshListView.getLastVisiblePosition() >= (feedBackInfos
							.size())) {
				pullToRefreshListView.setFootLoading();
				getData(pageNum + 1);
			}
		}
	};

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Same condition as the footer tap, checked each time scrolling comes to rest.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& !loading
				&& hasMore
				&& feedBackInfos.size() > 0
				&& pullToRefreshListView.getLastVisiblePosition() >= (feedBackInfos
						.size())) {
			pullToRefreshListView.setFootLoading();
			getData(pageNum + 1);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Passes the first visible row to the list on every scroll event.
		pullToRefreshListView.setFistitemIndex(firstVisibleItem);

	}
}
