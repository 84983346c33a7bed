/*
 * Shows a user's titles as a three-column grid of square tiles, loaded through TitleOperation, and
 * opens a TitleDialog with a title's detail list when a tile is tapped. The self extra chooses
 * between the user's own titles and another user's: it picks the uid source, the request codes and
 * whether state badges are drawn. Every network reply comes in through despatch or
 * handleErrorInfo, which wrap it in a Message for the shared handler. The handler then switches on
 * the request code: 1328/1329 for the list, 1330/1331 for details, 1332 for a status change and
 * 100000 for errors. titleInfos is shared by the handler, the adapter and the click listener, and
 * a detail reply carries the tapped position back in arg2.
 */
package os.xiehou360.im.mei.activity.userinfo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.TitleOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.TitleInfo;
import com.branevia.imageview.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.MyGridView;
import os.xiehou360.im.mei.widget.TitleDialog;
import os.xiehou360.im.mei.widget.PullToFreshScrollView;

public class UserTitleListActivity extends BaseActivity implements
		View.OnClickListener, HttpMsg {

	private PullToFreshScrollView pullToFreshScrollView;

	private View view;

	private MyGridView gridview;

	private List<TitleInfo> titleInfos = new ArrayList<TitleInfo>();

	@SuppressLint("UseSparseArrays")
	private TitleAdapter titleAdapter;

	private TitleDialog titleDialog;

	// 是否查看自己的勋章
	private boolean self;

	private int gender;

	private String uid;

	// 公用的Handler
	private Handler handler;

	private UserconfigShareprefence userconfigShareprefence;

	@Override
	protected void onDestroy() {
		// despatch and handleErrorInfo check for a null handler, so clearing it here makes replies
		// that arrive after destruction get dropped instead of touching dead views.
		handler.removeCallbacksAndMessages(null);
		handler = null;
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_freshscrollview);
		// A missing gender extra defaults to 1, which selects the male heading in initWidget.
		gender = getIntent().getIntExtra("gender", 1);
		self = getIntent().getBooleanExtra("self", false);
		if (self) {
			// For the user's own titles the uid comes from the saved login info, and any uid extra
			// is ignored.
			uid = SharedPreEditor.getUserInfo(getApplicationContext(), "Uid");
		} else {
			uid = getIntent().getStringExtra("uid");
		}
		userconfigShareprefence = new UserconfigShareprefence(
				getApplicationContext());
		initWidget();
		initHandler();

		getData(true);
	}

	/**
	 * 切换勋章状态（启用/停用/点亮/升级）
	 */
	public void titleOperation(int operation, TitleInfo titleInfo, int titleType) {
		// This is called from the TitleDialog, which showDia creates, so titleDialog is already
		// non-null here.
		titleDialog.dismiss();
		this.titleInfo = titleInfo;
		setLoading(R.string.loading_data, "正在加载数据，请稍后...");
		// Request code 1332 comes back as msg.what, and the operation type comes back in msg.arg1,
		// which picks the toast text and the count update.
		TitleOperation titleOperation = new TitleOperation(
				getApplicationContext(), this,
				1332);
		titleOperation.changeTitleStatus(uid, titleInfo.getTitleCode(),
				operation);
	}

	TitleInfo titleInfo;

	/**
	 * 初始化界面
	 */
	private void initWidget() {
		findTitleView();
		title_left_tv.setText(R.string.back);
		title_left_tv.setOnClickListener(this);

		title_right_tv.setVisibility(View.GONE);
		// The "self" heading wins over gender; otherwise gender 1 gives the "his" heading and any
		// other value gives the "her" heading.
		title_tv.setText(self?"勋章设置":(gender == 1 ? "他的勋章" : "她的勋章"));

		pullToFreshScrollView = (PullToFreshScrollView) findViewById(R.id.fresh_scrollview);
		view = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.include_gift_gridview, null);
		pullToFreshScrollView.addChild(view, 1);

		gridview = (MyGridView) view.findViewById(R.id.gridview);
		// The grid gets 6dp padding on the left, right and bottom and 16dp on top; the adapter
		// subtracts 24dp from the width when it sizes tiles.
		int six_dp = Commtool.dip2px(getApplicationContext(), 6.0F);
		gridview.setNumColumns(3);
		gridview.setPadding(
				six_dp,
				Commtool.dip2px(getApplicationContext(),
						16.0F), six_dp, six_dp);

		pullToFreshScrollView
				.setonRefreshListener(new PullToFreshScrollView.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// false reloads the list without calling fresh() again, because the pull
						// gesture is already showing the refresh state.
						getData(false);
					}
				});

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getItemId returns the position, so id indexes titleInfos directly.
				if (id >= 0) {
					int int_position = (int) id;
					TitleInfo titleInfo = titleInfos.get(int_position);
					// Taps are ignored while loading is true; getData sets it before each list
					// request.
					if (!loading) {
						if (self) {
							TitleOperation titleOperation = new TitleOperation(
									getApplicationContext(),
									UserTitleListActivity.this,
									1330);
							// int_position travels as pagebean and returns as msg.arg2, so showDia
							// can find the tapped title.
							titleOperation.getTitleDetailList(uid,
									titleInfo.getTitleType(), int_position);
						} else {
							TitleOperation titleOperation = new TitleOperation(
									getApplicationContext(),
									UserTitleListActivity.this,
									1331);
							titleOperation.getTitleDetailListOther(uid,
									titleInfo.getTitleType(), int_position,titleInfo.getTitleCode());
						}
					}
				}
			}

		});
		titleAdapter = new TitleAdapter();
		gridview.setAdapter(titleAdapter);
	}

	/**
	 * 初始化handler
	 */
	private void initHandler() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Every reply, errors included, ends the pull refresh and the loading state before
				// the switch runs.
				pullToFreshScrollView.onRefreshComplete();
				setUnloading();
				switch (msg.what) {
				case 1328:
				case 1329:
					if (msg.obj != null) {
						// A null result keeps the previous list but still refreshes the grid.
						titleInfos = (List<TitleInfo>) msg.obj;
					}
					titleAdapter.notifyDataSetChanged();
					break;
				case 1330:
				case 1331:
					showDia(msg);
					break;
				case 1332:
					// Only operation 3 raises the stored title_count (default 0) by one and
					// broadcasts a change of type 7.
					if (msg.arg1 == 3) {// 点亮 的话，需要给我的勋章数+1
						userconfigShareprefence.setValue_int("title_count",
								userconfigShareprefence.getIntValue(
										"title_count", 0) + 1);
						Intent it = new Intent(
								"com.xiehou.action.me.change_data");
						it.putExtra("type", 7);
						sendBroadcast(it);
					}
					// The list is reloaded so the tiles show the new state.
					getData(false);
					XiehouApplication.getInstance().showToast(
							getOperationTip(msg.arg1));
					break;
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

	private String getOperationTip(int operation) {
		// Operations 1 to 4 map to the enable, disable, light-up and upgrade toasts; any other
		// value gets the generic success text.
		return operation == 1 ? "启用成功" : operation == 2 ? "停用成功"
				: operation == 3 ? "点亮成功"
						: operation == 4 ? "升级成功" : "操作成功";
	}

	/**
	 * 显示详细勋章信息的dialog
	 */
	private void showDia(Message msg) {
		// No dialog is created or updated once the activity is finishing.
		if (!isFinishing()) {
			List<TitleInfo> titleDetailInfo = (List<TitleInfo>) msg.obj;
			// One dialog is created lazily and reused for later taps.
			if (titleDialog == null) {
				titleDialog = new TitleDialog(UserTitleListActivity.this);
			}
			// msg.arg2 is the tapped position sent with the detail request, and it is used here to
			// look up that title's type.
			titleDialog.setContent(titleDetailInfo, self,
					UserTitleListActivity.this,
					titleInfos.get(msg.arg2).getTitleType());
		}

	}

	/**
	 * 获取勋章List
	 */
	private void getData(boolean showPullToFresh) {
		if (showPullToFresh) {
			pullToFreshScrollView.fresh();
		}
		loading = true;
		TitleOperation titleOperation = new TitleOperation(
				getApplicationContext(), this,
				self ? 1328
						: 1329);
		// The login key is sent only when requesting the user's own titles.
		titleOperation.getTitleList(uid,self?getLoginKey():null);

	}

	@Override
	public void despatch(Object obj, Object watchObject, Object extra, int what,
			int opertion_type, int pagebean) {
		if (handler != null) {
			Message msg = new Message();
			msg.obj = obj;
			msg.what = what;
			// The operation type goes into arg1 and pagebean into arg2, which the 1332 and detail
			// branches read back.
			msg.arg1 = opertion_type;
			msg.arg2 = pagebean;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void handleErrorInfo(String errorInfo, int errorcode,
			int errorWatchingObject) {
		if (handler != null) {
			Message msg = new Message();
			msg.obj = errorInfo;
			// Errors share code 100000, so the handler only toasts the error text.
			msg.what = 100000;
			handler.sendMessage(msg);
		}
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

	class TitleAdapter extends BaseAdapter {
		private ImageLoader imageLoader;
		private LinearLayout.LayoutParams params;

		LayoutInflater mLayoutInflater;

		public TitleAdapter() {
			imageLoader = ImageLoader.getInstance(getApplicationContext());
			mLayoutInflater = LayoutInflater
					.from(getApplicationContext());
			// The shorter screen side is used so the tiles keep the same size in landscape. For
			// example, on a 720x1280 screen where 24dp is 48px, each tile is (720-48)/3 = 224px
			// square.
			int width = screenWidth;
			if (screenWidth >= screenHeight) {
				width = screenHeight;
			}
			int item_width = (width - Commtool.dip2px(
					getApplicationContext(),
					24.0F)) / 3;
			params = new LinearLayout.LayoutParams(item_width, item_width);

		}

		@Override
		public int getCount() {

			return titleInfos.size();
		}

		@Override
		public Object getItem(int position) {
			// The position is returned instead of the TitleInfo; callers read titleInfos
			// themselves.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(
						R.layout.list_item_title, null);
				holder = new ViewHolder();
				holder.img_title = (ImageView) convertView
						.findViewById(R.id.img_title);
				holder.ic_notification = (ImageView) convertView
						.findViewById(R.id.ic_notification);
				holder.title_state_tv = (TextView) convertView
						.findViewById(R.id.title_state_tv);
				holder.title_framelayout = (FrameLayout) convertView
						.findViewById(R.id.title_framelayout);
				holder.title_framelayout.setLayoutParams(params);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Recycled views may hold an old row's state, so the notification icon is reset on
			// every bind.
			holder.ic_notification.setVisibility(View.GONE);
			TitleInfo titleInfo = titleInfos.get(position);
			imageLoader.download(titleInfo.getTitleImage(), holder.img_title,
					R.drawable.ic_title_default);
			if (self) {
				// State badges are shown only for the user's own titles: green for a title in use,
				// yellow for one that can be lit up or upgraded, and none for other states.
				if (titleInfo.getTitleState() == titleInfo.STATE_USEING) {
					holder.title_state_tv.setText("启用");
					holder.title_state_tv.setVisibility(View.VISIBLE);
					holder.title_state_tv
							.setBackgroundResource(R.drawable.bg_title_text_green);
				} else if (titleInfo.getTitleState() == titleInfo.STATE_ENABLE) {
					holder.title_state_tv.setText("点亮");
					holder.title_state_tv.setVisibility(View.VISIBLE);
					holder.title_state_tv
							.setBackgroundResource(R.drawable.bg_title_text_yellow);
				} else if (titleInfo.getTitleState() == titleInfo.STATE_UPGRADE) {
					holder.title_state_tv.setText("升级");
					holder.title_state_tv.setVisibility(View.VISIBLE);
					holder.title_state_tv
							.setBackgroundResource(R.drawable.bg_title_text_yellow);
				} else {
					holder.title_state_tv.setVisibility(View.GONE);
					holder.ic_notification.setVisibility(View.GONE);
				}
			} else {
				holder.title_state_tv.setVisibility(View.GONE);
				holder.ic_notification.setVisibility(View.GONE);
			}
			return convertView;
		}

	}

	/**
	 * Holds the child views of a recycled tile so getView does not look them up again.
	 */
	static final class ViewHolder {
		ImageView img_title;
		TextView title_state_tv;
		ImageView ic_notification;
		FrameLayout title_framelayout;
	}
}
