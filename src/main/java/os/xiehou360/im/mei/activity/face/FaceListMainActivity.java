/*
 * Shows a pageable list of face packages, and lets the user buy, claim and download them. The
 * methods despatch and handleErrorInfo receive network replies from FaceOperation. The
 * LoadListener methods receive download progress from LoadFaceUtil. All of these only wrap their
 * arguments in a Message, and the handler from initHandler then updates faceInfos and redraws the
 * adapter on the thread that created it. A shared map on XiehouApplication, keyed by package id,
 * marks packages whose download has started. FaceAdapter reads that map together with the files on
 * disk to choose each row's controls, and two broadcast actions make the list reload or redraw.
 */
package os.xiehou360.im.mei.activity.face;

import android.annotation.SuppressLint;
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.nortenex.andengine.entity.FaceOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.FaceInfo;
import com.branevia.imageview.loader.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.broadcast.BaseReceiver;
import os.xiehou360.im.mei.broadcast.IBroadcastReceiveListener;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.FaceFileUtil;
import os.xiehou360.im.mei.widget.CommDialog;
import os.xiehou360.im.mei.widget.ProgressViewDownLoad;
import os.xiehou360.im.mei.widget.ScrollImage;
import os.xiehou360.im.mei.widget.PullToRefreshListViewHead;

/**
 * @ClassName: FaceListMainActivity
 * @Description: 表情列表主界面
 */
public class FaceListMainActivity extends BaseActivity implements
		OnClickListener, HttpMsg, OnScrollListener, LoadListener, IBroadcastReceiveListener {

	/**
	 * Built in initHandler. It must exist before any request or download callback posts to it.
	 */
	private Handler handler;
	/**
	 * True only when the last page received held more than 15 entries. It gates the load-more
	 * requests from both scrolling and the footer click.
	 */
	private boolean hasMore;
	private String tip = "—— 更多萌贱表情正在上架中，敬请期待 ——";
	/**
	 * Number of the page most recently received, copied from msg.arg1 of a list reply. The next
	 * request asks for pageNum+1.
	 */
	private int pageNum = 1;
	/**
	 * Message codes for the download callbacks. They stay distinct from the request codes 2400,
	 * 2401 and 100000 that the same handler also switches on.
	 */
	private final int LOAD_ERROR = 1, LOAD_ING = 2, LOAD_SUCCESS = 3;
	private PullToRefreshListViewHead pullToRefreshListViewHead;
	private FaceAdapter faceAdapter;
	private List<FaceInfo> faceInfos = new ArrayList<FaceInfo>();
	/**
	 * Banner entry taken from the extra payload of a first page. When a later reply carries none,
	 * the previous value is kept.
	 */
	private FaceInfo faceInfo;
	private ScrollImage scrollImage;
	private ImageLoader imageLoader;
	private CommDialog commDialog;
	private FaceFileUtil faceFileUtil;
	private BaseReceiver baseReceiver;
	/**
	 * Item and position of the purchase last confirmed in the buy dialog. They are kept so the
	 * listener from getOnClickListener can retry that purchase with a jewel cost.
	 */
	private FaceInfo currentFaceInfo;
	private int currentPosition;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in onCreate, so broadcasts stop reaching a destroyed
		// activity.
		if (baseReceiver != null) {
			unregisterReceiver(baseReceiver);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_top_list);
		imageLoader = ImageLoader.getInstance(this);
		faceFileUtil = new FaceFileUtil(getMyUid());
		baseReceiver = new BaseReceiver(this, this);
		// face_change is also sent by this class itself after a finished download; onReceive
		// ignores that type.
		String[] fiter = new String[]{"com.xiehou.face_change", "com.xiehou.face_load"};
		baseReceiver.register(fiter);
		// Order matters here: the handler and the list views must both exist before the first
		// request, because its reply touches both.
		initHandler();
		initWidget();
		setLoading(R.string.loading_data, null);
		getData(1);
	}
	
	private void initWidget() {
		findTitleView();
		title_left_tv.setOnClickListener(this);
		title_right_tv.setVisibility(View.VISIBLE);
		title_right_tv.setOnClickListener(this);
		title_right_tv.setText(R.string.set);
		title_left_tv.setText(R.string.back);
		title_tv.setText("表情");
		pullToRefreshListViewHead = (PullToRefreshListViewHead)findViewById(R.id.rank_lv_all);
		View view = LayoutInflater.from(this).inflate(R.layout.include_pulltofresh_discovery_head, null);
		scrollImage = (ScrollImage)view.findViewById(R.id.scrollimage);
		View devide_view = view.findViewById(R.id.devide_view);
		scrollImage.setWidth(screenWidth);
		// Keeps the banner at 8:3. For example, a 1080 px wide screen gives a 405 px tall banner.
		// The banner stays hidden until a first page brings a cover image.
		scrollImage.setHeight(screenWidth*3/8);
		scrollImage.setVisibility(View.GONE);
		devide_view.setVisibility(View.GONE);
		pullToRefreshListViewHead.setHeadView(view);
		pullToRefreshListViewHead.addFootView();
		pullToRefreshListViewHead.setFootViewVisit(View.GONE);
		pullToRefreshListViewHead.setOnScrollListener(this);
		faceAdapter = new FaceAdapter();
		pullToRefreshListViewHead.setAdapter(faceAdapter);
		pullToRefreshListViewHead.setFootClick(onClickListener);
		pullToRefreshListViewHead.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows outside the adapter, such as the header, give a negative id and are
				// skipped. FaceAdapter returns the data position as its id, so id indexes
				// faceInfos directly with no header offset.
				if (id >= 0) {
					int index = (int) id;
					Intent itIntent = new Intent(FaceListMainActivity.this, FaceDetailActivity.class);
					itIntent.putExtra("faceInfo", (Serializable)faceInfos.get(index));
					startActivity(itIntent);
				}
			}
		});
		pullToRefreshListViewHead
				.setonRefreshListener(new PullToRefreshListViewHead.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Pull-to-refresh always restarts from page 1, and the handler replaces
						// the whole list on page 1.
						getData(1);
					}
				});
		title_tv.setFocusable(true);
		title_tv.setFocusableInTouchMode(true);
		title_tv.requestFocus();
	}
	
	private void getData(int page) {
		// The load-more and broadcast paths skip new requests while this flag is true.
		loading = true;
		// Code 2400 tags this request, so its reply reaches the list case of the handler.
		FaceOperation faceOperation = new FaceOperation(this, this, 2400);
		faceOperation.getMainList(getMyUid(), page, getLoginKey());
	}
	
	@SuppressLint("HandlerLeak")
	private void initHandler() {
		handler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 2400://表情列表
					setUnloading();
					pullToRefreshListViewHead.onRefreshComplete();
					pullToRefreshListViewHead.setFootUnLoading();
					pageNum = msg.arg1;
					// Page 1 replaces the list and refreshes the banner; later pages are appended.
					// For example, a first page of 16 items sets hasMore and the footer offers
					// more, while a page of 10 shows the tip text.
					if (pageNum == 1) {
						if (msg.getData().getSerializable("other_msg") != null) {
							faceInfo = (FaceInfo) msg.getData().getSerializable("other_msg");
						}
						faceInfos = (List<FaceInfo>) msg.obj;
						faceAdapter.notifyDataSetChanged();
						hasMore = faceInfos.size() > 15;
						pullToRefreshListViewHead.setFootText(hasMore ? "点击加载更多" : tip);
						if (faceInfo != null && Commtool.stringValid(faceInfo.getFrontCover())) {
							scrollImage.setVisibility(View.VISIBLE);
							scrollImage.setFaceContent(faceInfo, imageLoader);
						} else {
							scrollImage.setVisibility(View.GONE);
						}
					} else {
						List<FaceInfo> moreInfos = (List<FaceInfo>) msg.obj;
						faceInfos.addAll(moreInfos);
						faceAdapter.notifyDataSetChanged();
						hasMore = moreInfos.size() > 15;
						pullToRefreshListViewHead.setFootText(hasMore ? "点击加载更多" : tip);
					}
					break;
				case 2401://购买或领用表情
					setUnloading();
					pullToRefreshListViewHead.onRefreshComplete();
					pullToRefreshListViewHead.setFootUnLoading();
					// arg2 is read as the list position of the item being bought or claimed.
					int position = msg.arg2;
					faceInfos.get(position).setFacePackageUrl(String.valueOf(msg.obj));
					// Marking the item bought and putting it in the shared map makes getView show
					// a progress bar instead of buttons. Progress is reset to 0 so the bar starts
					// empty.
					faceInfos.get(position).setState(2);
					XiehouApplication.getInstance().map.put(faceInfos.get(position).getFacePackageId(), faceInfos.get(position));
					faceInfos.get(position).setLoadProgress(0);
					faceAdapter.notifyDataSetChanged();
					// The download reports back through loadProgress, loadSuccess and loadError
					// using this same position.
					LoadFaceUtil faceUtil = new LoadFaceUtil(FaceListMainActivity.this, FaceListMainActivity.this);
					faceUtil.load(faceInfos.get(position), position);//加载表情
					break;
				case 100000://请求出错
					setUnloading();
					pullToRefreshListViewHead.onRefreshComplete();
					pullToRefreshListViewHead.setFootUnLoading();
					// Code 601 goes to the JSON-reading showBeanDialog, and 600 goes to the
					// account dialog. Any other code shows the message text as a toast.
					if (msg.arg1 == 601) {
						showBeanDialog(String.valueOf(msg.obj));
					} else if (msg.arg1 == 600) {
						showAccountDialog(msg.arg1);
					} else {
						XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
					}
					break;
				case LOAD_ERROR:
					// Dropping the map entry returns the row to its buy, claim or download
					// control.
					faceInfos.get(msg.arg1).setLoadProgress(0);
					XiehouApplication.getInstance().map.remove(faceInfos.get(msg.arg1).getFacePackageId());
					XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
					faceAdapter.notifyDataSetChanged();
					break;
				case LOAD_ING:
					faceInfos.get(msg.arg1).setLoadProgress(msg.arg2);
					// After page 1 is reloaded, the map entry may be a different object from the
					// list entry, so both receive the progress value.
					if (XiehouApplication.getInstance().map.get(faceInfos.get(msg.arg1).getFacePackageId()) != null) {
						XiehouApplication.getInstance().map.get(faceInfos.get(msg.arg1).getFacePackageId()).setLoadProgress(msg.arg2);
					}
					faceAdapter.notifyDataSetChanged();
					break;
				case LOAD_SUCCESS:
					// Once the entry is out of the map, getView shows the tick as soon as the
					// package file exists.
					XiehouApplication.getInstance().map.remove(faceInfos.get(msg.arg1).getFacePackageId());
					faceInfos.get(msg.arg1).setLoadProgress(100);
					faceAdapter.notifyDataSetChanged();
					Intent it = new Intent("com.xiehou.face_change");
					// Type 0 is ignored by this class's onReceive, so sending this does not make
					// the list reload itself.
					it.putExtra("type", 0);
					sendBroadcast(it);
					break;
				}
			}

		};
	}
	
	private void showBeanDialog(String mesage) {
		// Both costs stay -1 if the message is not JSON or lacks the keys. A missing costJewel
		// falls back to the account dialog with code 601. For example,
		// {"costJewel":5,"costBean":20} shows the bean dialog, whose confirm buys with costJewel
		// 5.
		int costJewel = -1;
		int costBean = -1;
		try {
			JSONObject object = new JSONObject(mesage);
			costJewel = object.optInt("costJewel", -1);
			costBean = object.optInt("costBean", -1);
		} catch (Exception e) {
		}
		if (costJewel < 0) {
			showAccountDialog(601);
		} else {
			showBeanDialog(costJewel, costBean, getOnClickListener(costJewel));
		}
	}
	
	private View.OnClickListener getOnClickListener(final int costJewel) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (beanDialog != null) {
					beanDialog.dismiss();
				}
				// Depends on currentFaceInfo and currentPosition, which getBuyClick set for the
				// purchase that just failed.
				buy(currentFaceInfo, currentPosition, costJewel);
			}
		};
	}
	
	@Override
	public void despatch(Object data, Object otherMsg, Object extra,
			int what, int arg1, int arg2) {
		Message message = new Message();
		message.what = what;
		message.obj = data;
		message.arg1 = arg1;
		message.arg2 = arg2;
		// Only list replies carry the extra banner object, stored under "other_msg" for the page-1
		// branch of the handler.
		if (what == 2400 && otherMsg != null) {
			message.getData().putSerializable("other_msg", (Serializable)otherMsg);
		}
		handler.sendMessage(message);
	}

	@Override
	public void handleErrorInfo(String info, int code, int extra) {
		Message message = new Message();
		message.obj = info;
		message.arg1 = code;
		message.arg2 = extra;
		// Every request error shares the code 100000, with the error code in arg1 and the extra
		// value in arg2.
		message.what = 100000;
		handler.sendMessage(message);
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_left_tv) {
			finish();
		} else if (v.getId() == R.id.title_right_tv) {//设置
			Intent intent = new Intent(this, FaceSetActivity.class);
			startActivity(intent);
		}
	}
	
	OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!loading) {
				// Asks for the next page only when no request is running, another page is
				// expected, and the last visible list position has reached the item count.
				if (hasMore && faceInfos.size() > 0 && pullToRefreshListViewHead.getLastVisiblePosition() >= faceInfos.size()) {
					pullToRefreshListViewHead.setFootLoading();
					getData(pageNum+1);
				}
			}
		}
	};

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			if (!loading) {
				// Same test as the footer click, run each time scrolling stops.
				if (hasMore && faceInfos.size() > 0 && pullToRefreshListViewHead.getLastVisiblePosition() >= faceInfos.size()) {
					pullToRefreshListViewHead.setFootLoading();
					getData(pageNum+1);
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Passes the first visible row to the list on every scroll.
		pullToRefreshListViewHead.setFistitemIndex(firstVisibleItem);
	}
	
	class FaceAdapter extends BaseAdapter {
		LayoutInflater layoutInflater;
		Resources resources;
		int item_width;
		int height;
		
		public FaceAdapter() {
			layoutInflater = LayoutInflater.from(FaceListMainActivity.this);
			resources = getResources();
			// Progress bar size for each row, 60 dp by 7 dp, converted to pixels once.
			item_width = Commtool.dip2px(FaceListMainActivity.this, 60);
			height = Commtool.dip2px(FaceListMainActivity.this, 7);
		}

		@Override
		public int getCount() {
			return faceInfos.size();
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
			ViewHolder holder;
			// Fixed setup runs once per inflated row. Recycled rows reuse the holder, and the code
			// below resets every visibility and text.
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.list_item_face,
						null);

				holder = new ViewHolder();
				holder.head_img = (ImageView) convertView.findViewById(R.id.head_img);
				holder.btn_operation = (Button) convertView.findViewById(R.id.btn_operation);
				holder.operation_img = (ImageView) convertView.findViewById(R.id.operation_img);
				holder.load_progress = (ProgressViewDownLoad)convertView.findViewById(R.id.load_progress);
				holder.face_name_tv = (TextView) convertView.findViewById(R.id.face_name_tv);
				holder.face_price_tv = (TextView) convertView.findViewById(R.id.face_price_tv);
				holder.line_view1 = convertView.findViewById(R.id.line_view1);
				holder.line_view2 = convertView.findViewById(R.id.line_view2);
				holder.download_btn = (ImageButton)convertView.findViewById(R.id.download_btn);
				holder.face_price_tv.setVisibility(View.VISIBLE);
				holder.btn_operation.setBackgroundResource(R.drawable.btn_green);
				holder.operation_img.setImageResource(R.drawable.ic_tick_grey);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			FaceInfo faceInfo = faceInfos.get(position);
			imageLoader.download(faceInfo.getFacePackageIcon(), holder.head_img, R.drawable.img_default);
			holder.face_name_tv.setText(faceInfo.getFacePackageName());
			holder.face_price_tv.setText(faceInfo.getFacePackageDec());
			if (XiehouApplication.getInstance().map.get(faceInfo.getFacePackageId()) != null) {//如果缓存的数据中包含当前数据，则表示下载ing或者下载完成
				// A package file on disk means the download has finished. In that case the tick is
				// shown and the map entry is dropped here, so drawing a row also clears finished
				// downloads.
				if (faceFileUtil.isFacePackageExist(faceInfo.getFacePackageId()+"")) {
					holder.operation_img.setVisibility(View.VISIBLE);
					holder.load_progress.setVisibility(View.GONE);
					holder.btn_operation.setVisibility(View.GONE);
					holder.download_btn.setVisibility(View.GONE);
					XiehouApplication.getInstance().map.remove(faceInfo.getFacePackageId());
				} else {
					holder.btn_operation.setVisibility(View.GONE);
					holder.operation_img.setVisibility(View.GONE);
					holder.download_btn.setVisibility(View.GONE);
					holder.load_progress.setVisibility(View.VISIBLE);
					holder.load_progress.setContent(faceInfo.getLoadProgress(), item_width, height);
				}
			} else {
				if (faceInfo.getPrice() > 0) {//收费
					if (faceInfo.getState() == 2) {//已经购买
						if (faceFileUtil.isFacePackageExist(faceInfo.getFacePackageId()+"")) {//已经下载
							holder.operation_img.setVisibility(View.VISIBLE);
							holder.load_progress.setVisibility(View.GONE);
							holder.btn_operation.setVisibility(View.GONE);
							holder.download_btn.setVisibility(View.GONE);
							
						} else {
							holder.operation_img.setVisibility(View.GONE);
							holder.load_progress.setVisibility(View.GONE);
							holder.btn_operation.setVisibility(View.GONE);
							holder.download_btn.setVisibility(View.VISIBLE);
							// A bought package without its file gets a download button. Type 2
							// sends buyFace directly, with no confirmation dialog.
							holder.download_btn.setOnClickListener(getOperationClickListener(faceInfo, 2, position));
						}
					} else {//未购买
						holder.operation_img.setVisibility(View.GONE);
						holder.load_progress.setVisibility(View.GONE);
						holder.download_btn.setVisibility(View.GONE);
						holder.btn_operation.setVisibility(View.VISIBLE);
						// The price label uses one of two currency words, chosen by whether
						// costType is 2.
						holder.btn_operation.setText(faceInfo.getPrice() + (faceInfo.getCostType() == 2 ? "钻石" : "魔豆"));
						holder.btn_operation.setOnClickListener(getOperationClickListener(faceInfo, 1, position));
					}
				} else {
					if (faceFileUtil.isFacePackageExist(faceInfo.getFacePackageId()+"")) {
						holder.operation_img.setVisibility(View.VISIBLE);
						holder.load_progress.setVisibility(View.GONE);
						holder.btn_operation.setVisibility(View.GONE);
						holder.download_btn.setVisibility(View.GONE);
					} else {
						holder.operation_img.setVisibility(View.GONE);
						holder.load_progress.setVisibility(View.GONE);
						holder.download_btn.setVisibility(View.GONE);
						holder.btn_operation.setVisibility(View.VISIBLE);
						holder.btn_operation.setText("免费领用");
						holder.btn_operation.setOnClickListener(getOperationClickListener(faceInfo, 2, position));
					}
				}
			}
			// The last row draws both lines in the deep colour. Other rows reset line1's
			// background, because a recycled view may have been the last row before.
			if (position == faceInfos.size() - 1) {
				holder.line_view1.setBackgroundColor(resources.getColor(R.color.line_color_deep));
				holder.line_view2.setBackgroundColor(resources.getColor(R.color.line_color_deep));
			} else {
				holder.line_view2.setBackgroundColor(resources.getColor(R.color.line_color));
				holder.line_view1.setBackgroundResource(R.drawable.bg_item_comm);
			}
			
			return convertView;
		}
		
	}
	
	static final class ViewHolder {
		ImageView head_img;
		Button btn_operation;
		ImageView operation_img;
		TextView face_name_tv;
		TextView face_price_tv;
		View line_view1;
		View line_view2;
		ProgressViewDownLoad load_progress;
		ImageButton download_btn;
	}
	
	private View.OnClickListener getOperationClickListener(final FaceInfo faceInfo, final int type, final int position) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Type 1 asks for confirmation before buying. Type 2 sends buyFace at once with
				// costJewel -1.
				if (type == 1) {
					// The dialog is created once and reused. buy dismisses it, so buy needs it to
					// exist.
					if (commDialog == null) {
						commDialog = new CommDialog(FaceListMainActivity.this);
					}
					StringBuffer content = new StringBuffer();
					content.append("确认花费");
					content.append(faceInfo.getPrice());
					content.append(faceInfo.getCostType() == 2 ? "钻石" : "魔豆");
					content.append("购买该表情吗？");
					commDialog.showDialogComm(getBuyClick(faceInfo, type, position), "确认购买", content.toString(), "确定", null, null);
				} else if (type == 2) {
					setLoading(R.string.operation_ing, null);
					FaceOperation faceOperation = new FaceOperation(FaceListMainActivity.this, FaceListMainActivity.this, 2401);
					faceOperation.buyFace(getMyUid(), faceInfo.getFacePackageId(), getLoginKey(), position, -1);
				}
			}
		};
	}
	
	private View.OnClickListener getBuyClick(final FaceInfo faceInfo, final int type, final int position) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Kept so a bean dialog raised by a 601 error can retry this purchase.
				currentFaceInfo = faceInfo;
				currentPosition = position;
				buy(faceInfo, position, -1);
			}
		};
	}
	
	private void buy(FaceInfo faceInfo, int position, int costJewel) {
		// Requires commDialog to be non-null. It is created by the first type-1 click, which is
		// the only path into getBuyClick and, after a 601 error, into getOnClickListener.
		commDialog.dismiss();
		setLoading(R.string.operation_ing, null);
		FaceOperation faceOperation = new FaceOperation(this, this, 2401);
		faceOperation.buyFace(getMyUid(), faceInfo.getFacePackageId(), getLoginKey(), position, costJewel);
	}
	 
	@Override
	public void loadProgress(int progress, int position) {
		// Download callbacks only post messages, and the handler makes the list and adapter
		// changes.
		Message message = new Message();
		message.what = LOAD_ING;
		message.arg1 = position;
		message.arg2 = progress;
		handler.sendMessage(message);
	}

	@Override
	public void loadSuccess(int position) {
		Message message = new Message();
		message.what = LOAD_SUCCESS;
		message.arg1 = position;
		handler.sendMessage(message);
	}

	@Override
	public void loadError(int position, String error) {
		Message message = new Message();
		message.what = LOAD_ERROR;
		message.arg1 = position;
		message.obj = error;
		handler.sendMessage(message);
	}

	@Override
	public void onReceive(Intent intent) {
		// A face_change broadcast with type 1 or 2 reloads page 1 unless a request is running.
		// Type 0, which LOAD_SUCCESS sends, and a missing type both read as 0 and are ignored.
		if (intent.getAction().equals("com.xiehou.face_change")) {
			int type = intent.getIntExtra("type", 0);
			if ((type == 1 || type == 2)) {
				if (!loading) {
					getData(1);
				}
			}
		} else if (intent.getAction().equals("com.xiehou.face_load")) {
			int type = intent.getIntExtra("type", 0);
			// face_load with type 1 only redraws the rows, which picks up changes to the map and
			// to the files on disk.
			if (type == 1) {
				if (faceAdapter != null) {
					faceAdapter.notifyDataSetChanged();
				}
			} 
		}
	}
}
