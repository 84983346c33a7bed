/*
 * Shows the honour titles tied to a given "tid" (from the launching intent) in a three-column grid
 * inside a pull-to-refresh scroll view. getData requests the list with code 2236, and despatch
 * forwards the result to the handler, which replaces titleInfos and refreshes TitleAdapter.
 * Tapping a cell opens a TitleDialog for that title and index. titleOperation sends a lighting
 * request (code 2212), and on success the list is fetched again. Every handler message first ends
 * the refresh indicator and the loading state.
 */
package os.xiehou360.im.mei.activity.marry;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.entity.MarryOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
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

@SuppressLint("HandlerLeak")
public class MarryTitleListActivity extends BaseActivity implements OnClickListener,HttpMsg {
	private Handler handler;
	private PullToFreshScrollView pullToFreshScrollView;
	private MyGridView gridview;
	private TitleAdapter titleAdapter;
	private List<TitleInfo> titleInfos = new ArrayList<TitleInfo>();
	private View view;
	private TitleDialog titleDialog;
	private String tid;
	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_freshscrollview);
		// The tid from the intent is sent with both the list request and the lighting request.
		tid = getIntent().getStringExtra("tid");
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
		
		pullToFreshScrollView = (PullToFreshScrollView)findViewById(R.id.fresh_scrollview);
		view = (LinearLayout) LayoutInflater.from(MarryTitleListActivity.this).inflate(R.layout.include_gift_gridview, null);
		// The inflated grid becomes the scroll view's content at child index 1.
		pullToFreshScrollView.addChild(view, 1);
		
		gridview = (MyGridView)view.findViewById(R.id.gridview);
		int six_dp = Commtool.dip2px(getApplicationContext(), 6);
		gridview.setNumColumns(3);
		gridview.setPadding(six_dp,Commtool.dip2px(getApplicationContext(), 16), six_dp, six_dp);
		pullToFreshScrollView.setonRefreshListener(new os.xiehou360.im.mei.widget.PullToFreshScrollView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				getData(false);
			}
		});
		gridview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The id is the position (see getItemId), so it indexes titleInfos directly.
				if (id >= 0) {
					int index = (int) id;
					TitleInfo titleInfo = titleInfos.get(index);
					// One dialog is created lazily and reused for every tapped title.
					if(titleDialog ==null){
						titleDialog = new TitleDialog(MarryTitleListActivity.this);
					}
					titleDialog.setContent(titleInfo, true, MarryTitleListActivity.this,index);
				}
			}
		});
		titleAdapter = new TitleAdapter();
		gridview.setAdapter(titleAdapter);
	}
	/**
	 * Assumes titleDialog already exists, since it is only created by a grid tap. The loading
	 * check stops a second operation while a request is still running.
	 */
	public void titleOperation(TitleInfo titleInfo,int index){
		titleDialog.dismiss();
		if(!loading){
			setLoading(R.string.loading_data, "正在操作,请稍后...");
			MarryOperation marryOperation = new MarryOperation(getApplicationContext(), this, 2212);
			// Sends action type 10 with the title's code and its grid index, reported back under
			// request code 2212.
			marryOperation.marryAction(getMyUid(), tid, 10, getLoginKey(), titleInfo.getTitleCode(), index, null, -1);
		}
		
	}

	private void initHandler() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				pullToFreshScrollView.onRefreshComplete();
				setUnloading();
				switch (msg.what) {
				case 2236:
					// The new list replaces the field, and the adapter reads titleInfos directly,
					// so notifying is enough to show it.
					titleInfos = (List<TitleInfo>)msg.obj;
					titleAdapter.notifyDataSetChanged();
					break;
				case 2212:
					XiehouApplication.getInstance().showToast("点亮成功");
					// After a title is lit, the whole list is requested again so the grid shows
					// the new state.
					getData(true);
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
	
	/**
	 * The progress flag is not read; each call requests the title list for tid with code 2236.
	 */
	private void getData(boolean progress){
		loading = true;
		MarryOperation marryOperation = new MarryOperation(getApplicationContext(), this, 2236);
		marryOperation.getMarrylist(6, getMyUid(), tid, 1, getLoginKey());
	}

	@Override
	public void despatch(Object data, Object errorInfo, Object extra,
			int requestCode, int arg1, int errorCode) {
		Message message = new Message();
		message.what = requestCode;
		message.obj = data;
		message.arg2 = errorCode;
		handler.sendMessage(message);

	}

	@Override
	public void handleErrorInfo(String info, int code, int extra) {
		Message message = new Message();
		message.what = 100000;
		message.obj = info;
		handler.sendMessage(message);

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
	static final class ViewHolder{
		ImageView img_title,ic_notification;
		TextView title_state_tv;
		FrameLayout title_framelayout;
	}
	class TitleAdapter extends BaseAdapter{
		ImageLoader imageLoader;
		LayoutInflater mLayoutInflater;
		LinearLayout.LayoutParams params;
		public TitleAdapter() {
			imageLoader =ImageLoader.getInstance(getApplicationContext());
			mLayoutInflater = LayoutInflater.from(getApplicationContext());
			// Uses the shorter screen side so cells keep the same size in either orientation. For
			// example, a 720px short side at 2x density gives (720 - 48) / 3 = 224px square cells.
			int width = screenWidth >= screenHeight?screenHeight:screenWidth;
			int item_width=(width- Commtool.dip2px(getApplicationContext(), 24))/3;
			params = new LinearLayout.LayoutParams(item_width, item_width);
			
		}
		@Override
		public int getCount() {
			return titleInfos.size();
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
			if(convertView == null){
				convertView =mLayoutInflater.inflate(R.layout.list_item_title, null);
				holder = new ViewHolder();
				holder.img_title = (ImageView)convertView.findViewById(R.id.img_title);
				holder.ic_notification = (ImageView)convertView.findViewById(R.id.ic_notification);
				holder.title_state_tv = (TextView)convertView.findViewById(R.id.title_state_tv);
				holder.title_framelayout = (FrameLayout)convertView.findViewById(R.id.title_framelayout);
				holder.title_framelayout.setLayoutParams(params);
				convertView.setTag(holder);
			}else{
				holder =(ViewHolder)convertView.getTag();
			}
			// Hidden on every bind, so a recycled cell never keeps a visible notification icon.
			holder.ic_notification.setVisibility(View.GONE);
			TitleInfo titleInfo = titleInfos.get(position);
			// State 0 shows the grey image with no label. State 1 shows the grey image with a
			// yellow "点亮" label. Any other value shows the coloured image with no label.
			if(titleInfo.getTitleState() == 0){
				holder.title_state_tv.setVisibility(View.GONE);
				holder.ic_notification.setVisibility(View.GONE);
				imageLoader.loadWidthoutResource(titleInfo.getTitleImageGray(), holder.img_title);
			}else if(titleInfo.getTitleState() == 1){
				holder.title_state_tv.setText("点亮");
				holder.title_state_tv.setVisibility(View.VISIBLE);
				holder.title_state_tv.setBackgroundResource(R.drawable.bg_title_text_yellow);
				imageLoader.loadWidthoutResource(titleInfo.getTitleImageGray(), holder.img_title);
			}else{
				imageLoader.loadWidthoutResource(titleInfo.getTitleImage(),holder.img_title);
				holder.title_state_tv.setVisibility(View.GONE);
				holder.ic_notification.setVisibility(View.GONE);
			}
			return convertView;
		}
		
	}
}
