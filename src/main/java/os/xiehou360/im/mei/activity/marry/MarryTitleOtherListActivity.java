/*
 * Shows another user's titles as a three-column grid of images inside a pull-to-refresh scroll
 * view. onCreate reads a MarryInfo from the intent, builds the views and the handler, then
 * requests the list through MarryOperation with this activity as the HttpMsg callback. despatch
 * and handleErrorInfo wrap each callback in a Message for the handler. The handler ends the
 * refresh, clears loading, and then either swaps in the new list or shows a toast. Tapping a cell
 * shows that title in a TitleDialog.
 */
package os.xiehou360.im.mei.activity.marry;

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

import com.cn.nortenex.andengine.entity.MarryOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.MarryInfo;
import com.cn.nortenex.andengine.model.TitleInfo;
import com.branevia.imageview.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.MyGridView;
import os.xiehou360.im.mei.widget.TitleDialog;
import os.xiehou360.im.mei.widget.PullToFreshScrollView;

/**
 * 查看其他人的头衔
 * 
 */
public class MarryTitleOtherListActivity extends BaseActivity implements View.OnClickListener, HttpMsg {

	private Handler handler;
	private PullToFreshScrollView pullToFreshScrollView;
	private View view;
	private MyGridView gridview;
	private List<TitleInfo> titleInfos = new ArrayList<TitleInfo>();
	private TitleAdapter titleAdapter;
	private TitleDialog titleDialog;
	private MarryInfo marryInfo;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Drops queued messages so a late network callback cannot touch views after the activity
		// is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_freshscrollview);
		// The launching intent must carry a MarryInfo under "marryInfo", because getData reads
		// both uids from it on every request.
		marryInfo = (MarryInfo) getIntent().getExtras().get("marryInfo");
		initWidget();
		initHandler();
		pullToFreshScrollView.fresh();
		getData(true);
	}

	private void initWidget() {
		findTitleView();
		title_left_tv.setText(R.string.back);
		title_left_tv.setOnClickListener(this);
		title_right_tv.setVisibility(View.GONE);
		title_tv.setText(R.string.identify);
		pullToFreshScrollView = (PullToFreshScrollView) findViewById(R.id.fresh_scrollview);
		// The inflated grid layout is added as a child of the scroll view, so pulling to refresh
		// scrolls it together with the header.
		view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.include_gift_gridview, null);
		pullToFreshScrollView.addChild(view, 1);
		gridview = (MyGridView) view.findViewById(R.id.gridview);
		int six_dp = Commtool.dip2px(getApplicationContext(), 6);
		gridview.setNumColumns(3);
		gridview.setPadding(six_dp, Commtool.dip2px(getApplicationContext(), 16), six_dp, six_dp);
		pullToFreshScrollView.setonRefreshListener(new PullToFreshScrollView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getData(false);
			}
		});
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItemId returns the position, so a non-negative id indexes titleInfos
				// directly.
				if (id >= 0) {
					int _position = (int) id;
					TitleInfo titleInfo = titleInfos.get(_position);
					// The dialog is created on the first tap and reused for later taps, with only
					// its content replaced.
					if (titleDialog == null)
						titleDialog = new TitleDialog(MarryTitleOtherListActivity.this);
					titleDialog.setContent(titleInfo, MarryTitleOtherListActivity.this);
				}
			}
		});
		titleAdapter = new TitleAdapter();
		gridview.setAdapter(titleAdapter);
	}

	private void initHandler() {
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				pullToFreshScrollView.onRefreshComplete();
				setUnloading();
				switch (msg.what) {
				// 2252 is the request type given to MarryOperation in getData, echoed back through
				// despatch as msg.what.
				case 2252:
					// The field is replaced rather than refilled, so the adapter sees the new list
					// through its getCount and getView reads of titleInfos.
					titleInfos = (List<TitleInfo>) msg.obj;
					titleAdapter.notifyDataSetChanged();
					break;
				// 100000 marks errors routed through handleErrorInfo, whose message text is shown
				// as a toast.
				case 100000:
					XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
					break;
				}
			};
		};
	}

	private void getData(boolean progress) {
		// Stays set until the handler calls setUnloading, whichever way the reply arrives.
		loading = true;
		MarryOperation marryOperation = new MarryOperation(getApplicationContext(), this,
				2252);
		marryOperation.getMarrylistOther(3, marryInfo.getUid(), marryInfo.getUidOther(), 1, getLoginKey());
	}

	@Override
	public void despatch(Object result, Object info1, Object info2, int type, int messageIndex, int tips) {
		Message message = new Message();
		message.what = type;
		message.obj = result;
		message.arg2 = tips;
		handler.sendMessage(message);
	}

	@Override
	public void handleErrorInfo(String error, int type, int messageIndex) {
		Message message = new Message();
		message.what = 100000;
		message.obj = error;
		handler.sendMessage(message);
	}

	class TitleAdapter extends BaseAdapter {
		LayoutInflater mLayoutInflater;
		LinearLayout.LayoutParams params;
		ImageLoader imageLoader;

		public TitleAdapter() {
			mLayoutInflater = LayoutInflater.from(getApplicationContext());
			imageLoader = ImageLoader.getInstance(getApplicationContext());
			// The shorter screen side is used, so cells keep the same size in landscape.
			int width = screenWidth;
			if (screenWidth >= screenHeight) {
				width = screenHeight;
			}
			// Subtracts 24 dp and splits the rest three ways. If dip2px gives 72 px for 24 dp on a
			// 1080 px wide screen, each square cell is (1080 - 72) / 3 = 336 px.
			int item_width = (width - Commtool.dip2px(getApplicationContext(), 24)) / 3;
			params = new LinearLayout.LayoutParams(item_width, item_width);
		}

		@Override
		public int getCount() {
			return titleInfos.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the TitleInfo; callers look titles up in titleInfos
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
			// Views are inflated only when there is none to recycle. The state text and
			// notification icon are hidden once here and never shown again, so recycled views need
			// no reset.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.list_item_title, null);
				holder = new ViewHolder();
				holder.img_title = (ImageView) convertView.findViewById(R.id.img_title);
				holder.ic_notification = (ImageView) convertView.findViewById(R.id.ic_notification);
				holder.title_state_tv = (TextView) convertView.findViewById(R.id.title_state_tv);
				holder.title_framelayout = (FrameLayout) convertView.findViewById(R.id.title_framelayout);
				holder.title_framelayout.setLayoutParams(params);
				holder.title_state_tv.setVisibility(View.GONE);
				holder.ic_notification.setVisibility(View.GONE);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			TitleInfo titleInfo = titleInfos.get(position);
			imageLoader.loadWidthoutResource(titleInfo.getTitleImage(), holder.img_title);
			// Stores 3 under the R.string.app_name key, which is separate from the untagged
			// ViewHolder slot.
			convertView.setTag(R.string.app_name, 3);
			return convertView;
		}

	}

	/**
	 * Caches the child views of one grid cell so getView skips findViewById on recycled views.
	 */
	static final class ViewHolder {
		ImageView img_title, ic_notification;
		FrameLayout title_framelayout;
		TextView title_state_tv;
	}
}
