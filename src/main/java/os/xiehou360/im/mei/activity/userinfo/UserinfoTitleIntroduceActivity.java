/*
 * Shows the user's labels in a pull-to-refresh list, each row with an icon, a name and a
 * description line. onCreate builds the views, sets up the adapter, creates the handler and then
 * requests data. The request reply comes in through despatch or handleErrorInfo and is posted to
 * the handler. The handler replaces lableInfos and refreshes the list, or shows an error toast.
 * The intent's boolean "type" picks request code 6079 or 1348, and the same code later decides
 * which description each row shows.
 */
package os.xiehou360.im.mei.activity.userinfo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.entity.UserinfoOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.UserinfoLableInfo;
import com.branevia.imageview.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.MyListview;
import os.xiehou360.im.mei.widget.PullToFreshScrollView;

// 用户标签  申请标签下面  有几条  标签 说明
public class UserinfoTitleIntroduceActivity extends BaseActivity implements
		HttpMsg {

	private PullToFreshScrollView pullToFreshScrollView;
	private View line_view1, line_view2;
	private MyListview my_listview;
	private View view;
	private Handler handler;
	/**
	 * Starts empty so getCount returns 0 before any reply arrives. The handler replaces the whole
	 * list instead of appending to it.
	 */
	private List<UserinfoLableInfo> lableInfos = new ArrayList<UserinfoLableInfo>();
	private LableListAdapter lableListAdapter;
	/**
	 * Set on every getData call and read by getView, so the rows always follow the most recent
	 * request.
	 */
	private int requestCode;

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_freshscrollview);
		findWidget();
		initWidget();
		// Must run before getData, because despatch sends straight to this handler.
		initHandler();
		getData(true);
	}

	private void findWidget() {
		findTitleView();
		pullToFreshScrollView = (PullToFreshScrollView) findViewById(R.id.fresh_scrollview);
		// A header view holding the list and two divider lines, added to the scroll view as child
		// 1.
		view = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.include_view_title_introduce, null);
		line_view1 = view.findViewById(R.id.line_view1);
		my_listview = (MyListview) view.findViewById(R.id.my_listview);
		line_view2 = view.findViewById(R.id.line_view2);

		pullToFreshScrollView.addChild(view, 1);
	}

	private void initHandler() {
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				// Every message, success or error, clears the loading dialog and ends any
				// pull-to-refresh in progress.
				setUnloading();
				pullToFreshScrollView.onRefreshComplete();
				switch (msg.what) {
				// Both request codes carry a List of UserinfoLableInfo, so they share one branch.
				case 6079:
				case 1348:
					lableInfos = (List<UserinfoLableInfo>) msg.obj;
					setContent();
					break;
				case 100000:
					XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
					break;
				}
			};
		};
	}

	private void setContent() {
		// The dividers around the list are hidden when there are no labels.
		if (lableInfos.size() > 0) {
			line_view1.setVisibility(View.VISIBLE);
			line_view2.setVisibility(View.VISIBLE);
		} else {
			line_view1.setVisibility(View.GONE);
			line_view2.setVisibility(View.GONE);
		}
		lableListAdapter.setChange(!lableListAdapter.isChange());
		lableListAdapter.notifyDataSetChanged();
	}

	private void initWidget() {
		title_left_tv.setText(R.string.back);
		title_left_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title_right_tv.setVisibility(View.GONE);
		title_tv.setText("标签");
		lableListAdapter = new LableListAdapter();
		my_listview.setAdapter(lableListAdapter);

		pullToFreshScrollView
				.setonRefreshListener(new PullToFreshScrollView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// A pull refresh reloads without the loading dialog, and the handler ends
						// the refresh when the reply arrives.
						getData(false);
					}
				});
		my_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getItemId returns the position, so id indexes lableInfos directly; tapping the
				// third row gives id 2 and opens lableInfos.get(2).
				if (id >= 0) {
					int index = (int) id;
					UserinfoLableInfo lableInfo = lableInfos.get(index);
					activityJump(lableInfo.getLabelTarget(), "", "", index);
				}
			}
		});
	}

	/**
	 * 联网获取标签列表
	 * 
	 * @param load
	 *            是否显示加载对话框
	 */
	private void getData(boolean load) {
		if (load) {
			setLoading(R.string.loading_data, null);
		}
		// A true "type" extra gives 6079, while false or absent gives 1348. A request built with
		// 6079 also turns on the red reminder text in getView.
		requestCode = getIntent().getBooleanExtra("type", false) ? 6079
				: 1348;
		UserinfoOperation userinfoOperation = new UserinfoOperation(this, this,
				requestCode);
		userinfoOperation.getLabelList(getMyUid(), getLoginKey());
	}

	class LableListAdapter extends BaseAdapter {

		LayoutInflater mLayoutInflater;
		private ImageLoader imageLoader;
		private boolean change;

		public boolean isChange() {
			return change;
		}

		public void setChange(boolean change) {
			this.change = change;
		}

		public LableListAdapter() {
			mLayoutInflater = LayoutInflater
					.from(getApplicationContext());
			imageLoader = ImageLoader
					.getInstance(UserinfoTitleIntroduceActivity.this);
		}

		@Override
		public int getCount() {
			return lableInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			// The item click listener relies on this id being equal to the position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(
						R.layout.list_item_lable, null);
				viewHolder = new ViewHolder();
				viewHolder.head_img = (ImageView) convertView
						.findViewById(R.id.head_img);
				viewHolder.name_tv = (TextView) convertView
						.findViewById(R.id.name_tv);
				viewHolder.dec_tv = (TextView) convertView
						.findViewById(R.id.dec_tv);
				viewHolder.devide_view = convertView
						.findViewById(R.id.devide_view);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			UserinfoLableInfo info = lableInfos.get(position);
			// The divider is hidden only under the last row; with 3 labels it is hidden at
			// position 2.
			if (position == lableInfos.size() - 1) {
				viewHolder.devide_view.setVisibility(View.GONE);
			} else {
				viewHolder.devide_view.setVisibility(View.VISIBLE);
			}

			// R.drawable.commhead is passed as the default image for the icon download.
			imageLoader.download(info.getLabelIcon(), viewHolder.head_img,
					R.drawable.commhead);
			viewHolder.name_tv.setText(info.getLabelName() == null ? "" : info
					.getLabelName());
			// The red HTML reminder is shown only for request code 6079 when Commtool.stringValid
			// accepts the reminder; in all other cases the plain notice text is shown.
			if (requestCode == 6079
					&& Commtool.stringValid(info.getLabelRemind())) {
				viewHolder.dec_tv.setText(Html.fromHtml("<font color='red'>"
						+ info.getLabelRemind() + "</font>"));
			} else {
				viewHolder.dec_tv.setText(info.getLabelNotice());
			}
			return convertView;
		}
	}

	final static class ViewHolder {
		View devide_view;
		ImageView head_img;
		TextView name_tv;
		TextView dec_tv;
	}

	@Override
	public void despatch(Object obj, Object reserve1, Object reserve2,
			int request_code, int type, int responseCode) {
		// The request code becomes msg.what, which routes the reply to the matching handler case;
		// reserve1, reserve2, type and responseCode are ignored.
		Message msg = new Message();
		msg.what = request_code;
		msg.obj = obj;
		handler.sendMessage(msg);
	}

	@Override
	public void handleErrorInfo(String errorInfo, int position, int request_code) {
		Message msg = new Message();
		// Code 100000 is kept apart from the request codes, so the handler sends errors to the
		// toast branch.
		msg.what = 100000;
		msg.obj = errorInfo;
		handler.sendMessage(msg);

	}

}
