/*
 * Shows a grid of background pictures fetched by a UserinfoOperation request, marks the one whose
 * big picture matches the stored "background" preference, and opens SetBackgroundDetailActivity
 * for a tapped picture. onCreate reads the preference, builds the handler and then starts the
 * request with task id 1303. The HttpMsg callbacks despatch and handleErrorInfo wrap results in
 * Messages for that handler, which hides the loading view and then shows a toast or installs a new
 * ImageAdapter. When the detail screen comes back with result code 1303 and a "background" extra,
 * the value is passed on to this screen's caller and the screen closes.
 */
package os.xiehou360.im.mei.activity.userinfo;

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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cn.nortenex.andengine.entity.UserinfoOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.BackgroundInfo;
import com.branevia.imageview.loader.ImageLoader;

import java.io.Serializable;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.utils.Commtool;

public class SetBackgroundGridviewActivity extends BaseActivity implements View.OnClickListener, HttpMsg {
	
	private GridView gridview;
	private ImageAdapter imageAdapter;
	private List<BackgroundInfo> backgroundInfos;
	private Handler handler;
	private ImageLoader imageLoader;
	/**
	 * Read once in onCreate; getView compares each item's big picture with it to decide which cell
	 * shows the selected mark.
	 */
	private String background;
	private UserconfigShareprefence userconfigShareprefence;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setbackground_gridview);
		
		userconfigShareprefence  = new UserconfigShareprefence(getApplicationContext());
		background = userconfigShareprefence.getValue("background", "");
		imageLoader = ImageLoader.getInstance(getApplicationContext());
		
		findTitleView();
		initWidget();
		// The handler has to exist before the request below is started, since despatch and
		// handleErrorInfo post straight to it.
		initHandler();
		
		setLoading(R.string.loading_data, "正在加载数据，请稍后...");
		// The 1303 given here comes back as taskid in despatch, becomes msg.what and is the value
		// handleMessage matches on.
		UserinfoOperation userinfoOperation = new UserinfoOperation(getApplicationContext(), this, 1303);
		userinfoOperation.GetBackgroundList(4);
	}
	
	private void initHandler() {
		// Created on the main thread during onCreate, so handleMessage runs there and may touch
		// views whatever thread the callbacks come from.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				// The loading view is hidden for every message, errors included, before the what
				// value is examined.
				setUnloading();
				if(msg.what == 100000){
					XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
				} else if(msg.what == 1303){
					// A null result leaves the grid without an adapter, so it stays empty.
					if(msg.obj != null){
						backgroundInfos = (List<BackgroundInfo>)msg.obj;
						imageAdapter = new ImageAdapter();
						gridview.setAdapter(imageAdapter);
					}
				}
			}
		};
	}
	
	
	private void initWidget() {
		gridview = (GridView) findViewById(R.id.gridview);
		
		title_left_tv.setText(R.string.back);
		title_right_tv.setVisibility(View.GONE);
		title_tv.setText(R.string.change_background_pick_one_picture);
		title_left_tv.setOnClickListener(this);
		
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int itemPosition, long id) {
				// getItemId returns the position, so id is the index into backgroundInfos.
				if(id>=0){
					int position = (int)id;
					Intent itIntent = new Intent(SetBackgroundGridviewActivity.this,SetBackgroundDetailActivity.class);
					// The whole list and the index go to the detail screen; the cast selects the
					// Serializable overload of putExtra.
					itIntent.putExtra("backgroundInfos", (Serializable)backgroundInfos);
					itIntent.putExtra("position", position);
					
					SetBackgroundGridviewActivity.this.startActivityForResult(itIntent, 1303);
				}
			}
		});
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
	
	static final class ViewHolder {
		ImageView background_img;
		ImageView background_selected;
		FrameLayout framelayout;
	}
	
	class ImageAdapter extends BaseAdapter{
		LayoutInflater mLayoutInflater;
		LinearLayout.LayoutParams params;
		public ImageAdapter(){
			mLayoutInflater = LayoutInflater.from(SetBackgroundGridviewActivity.this);
			// Cells are square with side (screenWidth minus Commtool.dip2px(..., 20)) / 3; for
			// example, a screenWidth of 1080 with that call returning 60 gives 340 on each side.
			params = new LinearLayout.LayoutParams((screenWidth- Commtool.dip2px(SetBackgroundGridviewActivity.this, 20))/3, 	//代表长度
					(screenWidth- Commtool.dip2px(SetBackgroundGridviewActivity.this, 20))/3);		//代表高度
		}
		@Override
		public int getCount() {
			// Only reached after the handler has assigned a non-null list, because the adapter is
			// created there.
			return backgroundInfos.size();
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
			ViewHolder viewHolder ;
			if(convertView==null){
				convertView = mLayoutInflater.inflate(R.layout.list_item_background, null);
				viewHolder = new ViewHolder();

				viewHolder.background_img = (ImageView)convertView.findViewById(R.id.background_img);
				viewHolder.background_selected = (ImageView)convertView.findViewById(R.id.background_selected);
				viewHolder.framelayout = (FrameLayout)convertView.findViewById(R.id.framelayout);
				// The size is applied only when a row view is inflated; recycled views keep it.
				viewHolder.framelayout.setLayoutParams(params);
				
				convertView.setTag(viewHolder);		//将holder保存到convertView中去
			}else{
				//如果convertView不为null，直接去取
				viewHolder = (ViewHolder)convertView.getTag();
			}
			
			imageLoader.download(backgroundInfos.get(position).getSmallPicture(), viewHolder.background_img, R.drawable.img_default);
			// Both branches set the visibility because a recycled view still shows the mark from
			// the item it last displayed.
			if(background.equals(backgroundInfos.get(position).getBigPicture())){
				viewHolder.background_selected.setVisibility(View.VISIBLE);
			} else {
				viewHolder.background_selected.setVisibility(View.GONE);
			}
			
			return convertView;
		}
	}

	@Override
	public void despatch(Object data, Object msg, Object msg2, int taskid, int flag, int errorCode) {
		// Only data and taskid are forwarded; msg, msg2, flag and errorCode are dropped.
		Message message = new Message();
		message.what = taskid;
		message.obj = data;
		handler.sendMessage(message);
	}
	
	@Override
	public void handleErrorInfo(String info, int errorCode, int taskid) {
		Message msg = new Message();
		// 100000 keeps errors apart from the task id 1303 in handleMessage; the failing taskid is
		// not passed on.
		msg.what = 100000;
		msg.obj = info;
		handler.sendMessage(msg);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only the result code is checked, not the request code; a missing "background" extra
		// leaves this screen open.
		if(resultCode==1303){
			if(data.getStringExtra("background")!=null){
				Intent itIntent = new Intent();
				itIntent.putExtra("key", "background");
				itIntent.putExtra("value", data.getStringExtra("background"));
				// The caller gets key, value and type 5 with result code 1303.
				itIntent.putExtra("type", 5);
				setResult(1303, itIntent);
				
				finish();
			}
		}
	}
}
