/*
 * Lets the user pick a chat background from a server-supplied list shown in a three-column grid,
 * with an extra first tile meaning no background. onCreate reads the saved choice and asks
 * UserinfoOperation for the list. Replies come back through despatch or handleErrorInfo, which
 * post Messages to the main-thread handler. That handler fills the grid and, after the change is
 * acknowledged, writes the chat_bg_big and chat_bg_small preferences and finishes with result
 * 1319.
 */
package os.xiehou360.im.mei.activity;

import android.content.Intent;
import android.graphics.Bitmap;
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

import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.WallpaperUtil;

public class SetChatBackgroundGridviewActivity extends BaseActivity implements View.OnClickListener,HttpMsg{
	


	
	private GridView gridview;
	/**
	 * Created in initHandler before any request is sent, so despatch and handleErrorInfo always
	 * have a handler to post to.
	 */
	private Handler handler;
	private  ImageAdapter imageAdapter;
	/**
	 * Null until the list reply arrives, and the adapter is only built after that, so the adapter
	 * can index it without a null check.
	 */
	private List<BackgroundInfo> backgroundInfos;
	/**
	 * Big-picture URL saved when the screen opened, or empty if none; it is not refreshed while
	 * the screen is open.
	 */
	private String background;
	private ImageLoader imageLoader;
	private WallpaperUtil wallpaperUtil;
	private UserconfigShareprefence userconfigShareprefence;

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setbackground_gridview);
		userconfigShareprefence=new UserconfigShareprefence(getApplicationContext());
		background=userconfigShareprefence.getValue("chat_bg_big", "");
		imageLoader=ImageLoader.getInstance(getApplicationContext());
		wallpaperUtil=new WallpaperUtil(8);
		findTitleView();
		initWidget();
		initHandler();

		setLoading(R.string.loading_data, "正在加载数据，请稍后...");
		// The 1345 passed here is the cmd that comes back in despatch, which is how the handler
		// tells this list reply from a background-change reply.
		UserinfoOperation userinfoOperation=new UserinfoOperation(getApplicationContext(), this, 1345);
		userinfoOperation.GetBackgroundList(7);
		
		
	}
	
	private void initHandler() {
		handler=new Handler(){

			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Error path from handleErrorInfo: it drops the loading state and shows the server
				// message, whatever request failed.
				if (msg.what==100000) {
					setUnloading();
					XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
					
				}else if (msg.what==1345) {
					// A null list leaves the grid without an adapter, so nothing is shown.
					setUnloading();
					if (msg.obj!=null) {
						backgroundInfos=(List<BackgroundInfo>) msg.obj;
						imageAdapter=new ImageAdapter();
						gridview.setAdapter(imageAdapter);
					}
				}else if (msg.what==2) {
					// Posted by loadImage once the picture is cached; arg1 is the grid position,
					// and tile 0 is the default, so grid position 3 reads backgroundInfos index 2.
					int position=msg.arg1;
					userconfigShareprefence.setValue_string("chat_bg_big", backgroundInfos.get(position-1).getBigPicture());
					userconfigShareprefence.setValue_string("chat_bg_small", backgroundInfos.get(position-1).getSmallPicture());
					XiehouApplication.getInstance().showToast("设置成功");
					// The calling mode screen finishes itself when it sees 1319, so both screens
					// close together.
					setResult(1319);
					finish();
					
				}else if (msg.what==1346) {
					//1346 changeBackground
				int position=msg.arg1;
				// Change acknowledged: arg1 is read as the grid position, and tile 0 clears both
				// keys so chat uses the default look.
				if (position==0) {
					setUnloading();
					userconfigShareprefence.setValue_string("chat_bg_big", "");
					userconfigShareprefence.setValue_string("chat_bg_small", "");
					XiehouApplication.getInstance().showToast("设置成功");
					setResult(1319);
					finish();
				}else{
					//点击图片。。。									
					if (!wallpaperUtil.sdCardExist()) {
						// With no SD card the URLs are saved at once; with one, the big picture is
						// first fetched and cached by loadImage, and saving happens later under
						// what=2.
						setUnloading();
						userconfigShareprefence.setValue_string("chat_bg_big", backgroundInfos.get(position-1).getBigPicture());
						userconfigShareprefence.setValue_string("chat_bg_small", backgroundInfos.get(position-1).getSmallPicture());
						XiehouApplication.getInstance().showToast("设置成功");
						setResult(1319);
						finish();
					}else{
						//存在sd卡
						loadImage(position,backgroundInfos.get(position-1).getBigPicture());
						
					}
					
				}
				}
			}
		};
		
	}
	
	private void loadImage(final int position,final String image) {
		// Runs the fetch off the main thread, then hands back to the handler, because preferences
		// and finish() are done on the main thread there.
		new Thread(){

			@Override
			public void run() {
				super.run();
				 Bitmap bitmap=wallpaperUtil.getLocalWallpaperBitmap(image);
				 // A null bitmap only skips the cache; the what=2 message is still sent, so the
				 // choice is saved even if the fetch failed.
				 if (bitmap!=null) {
					XiehouApplication.getInstance().addBitmap(image, bitmap);
				}
				Message message=new Message();
				message.what=2;
				message.arg1=position;
				handler.sendMessage(message);
			}
			
		}.start();
	}

	private void initWidget() {
		gridview=(GridView)findViewById(R.id.gridview);
		title_left_tv.setText(R.string.back);
		title_right_tv.setVisibility(View.GONE);
		title_tv.setText(R.string.change_background_pick_one_picture);
		title_left_tv.setOnClickListener(this);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int itemPosition, long id) {
				// getItemId returns the position, so id and position match here; a negative id is
				// ignored.
				if (id<0) {
					return;
				}
				final int position=(int) id;
				// While a request is pending, further taps are dropped, so two change requests
				// cannot be in flight at once.
				if (loading) {
					return;
				}
				if (position==0) {
					//选择默认，取消背景
					if (Commtool.stringValid(background)) {//原来设置了背景图片
						setLoading(R.string.loading_data, null);
						UserinfoOperation userinfoOperation=new UserinfoOperation(getApplicationContext(), SetChatBackgroundGridviewActivity.this, 1346);
						userinfoOperation.changeChatBackground(getMyUid(), getLoginKey(), "", position, 14);
					}
					
				}else{
					BackgroundInfo temp=backgroundInfos.get(position-1);
					// Tapping the picture that is already in use sends nothing.
					if (!background.equals(temp.getBigPicture())) {
						setLoading(R.string.loading_data, null);
						UserinfoOperation userinfoOperation=new UserinfoOperation(getApplicationContext(), SetChatBackgroundGridviewActivity.this, 1346);
						userinfoOperation.changeChatBackground(getMyUid(), getLoginKey(), temp.getBigPicture(), position, 14);
					}
				}
				
				
				
				
				
			}
		});
		
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:
			//返回按钮
			finish();
			break;

		}
		
	}
	
	 static final class ViewHolder {
	   	ImageView background_img;
	   	ImageView background_selected;
	   	FrameLayout framelayout;
	    }
	 
	 /**
	  * Grid items are the default tile plus one tile per list entry; the item and id of each is
	  * just its position.
	  */
	 class ImageAdapter extends BaseAdapter {
		   	
		 
		 LayoutInflater mLayoutInflater;
		 LinearLayout.LayoutParams params;
		 public ImageAdapter(){
			 mLayoutInflater=LayoutInflater.from(SetChatBackgroundGridviewActivity.this);
			 // Square cells, a third of the screen width less 20dp. At 1080px wide and density 3,
			 // (1080 - 60) / 3 = 340px a side.
			 params=new LinearLayout.LayoutParams((screenWidth-Commtool.dip2px(SetChatBackgroundGridviewActivity.this, 20.0F))/3, (screenWidth-Commtool.dip2px(SetChatBackgroundGridviewActivity.this, 20.0F))/3);
		 }

	        public int getCount() {
	            // The +1 is the default tile at position 0.
	            return backgroundInfos.size()+1;
	        }

	        public Object getItem(int position) {
	            return position;
	        }

	        public long getItemId(int position) {
	            return position;
	        }

	        public View getView(int position, View convertView, ViewGroup parent) {
	        	ViewHolder viewHolder;
	            if (convertView == null) {
	            	convertView=mLayoutInflater.inflate(R.layout.list_item_background, null);
	            	viewHolder=new ViewHolder();
	            	viewHolder.background_img=(ImageView) convertView.findViewById(R.id.background_img);
	            	viewHolder.background_selected=(ImageView) convertView.findViewById(R.id.background_selected);
	            	viewHolder.framelayout=(FrameLayout) convertView.findViewById(R.id.framelayout);
	            	// Size is set only when a new view is inflated; recycled views keep the size
	            	// they already have.
	            	viewHolder.framelayout.setLayoutParams(params);
	            	convertView.setTag(viewHolder);               
	            } else {
	                viewHolder=(ViewHolder) convertView.getTag();
	            }
	            if (position==0) {
                	//默认
	            	viewHolder.background_img.setImageResource(R.drawable.chat_bg_default);
	            	// Reads the preference each time a view is bound, so the default tile is
	            	// marked only while no small picture is saved.
	            	if (Commtool.stringValid(userconfigShareprefence.getValue("chat_bg_small", ""))) {
                    	//已设置背景，默认项不选中
	            		viewHolder.background_selected.setVisibility(View.GONE);
                    }else{
                    	//未设置背景，默认项选中
                    	viewHolder.background_selected.setVisibility(View.VISIBLE);
                    }
					
				}else{
					BackgroundInfo temp=backgroundInfos.get(position-1);
					imageLoader.download(temp.getSmallPicture(),viewHolder.background_img, R.drawable.img_default);
					// Other tiles are marked by comparing their big URL with the one saved at
					// onCreate.
					if (background.equals(temp.getBigPicture())) {
						viewHolder.background_selected.setVisibility(View.VISIBLE);
					}else{
						viewHolder.background_selected.setVisibility(View.GONE);
					}
				}
	              
	            return convertView;
	        }
	   }

	@Override
	public void despatch(Object obj, Object sendObj, Object backObj, int cmd,
			int id, int mark) {
		// cmd becomes what, and id becomes arg1, which the handler uses as the grid position.
		Message message=new Message();
		message.what=cmd;
		message.arg1=id;
		message.obj=obj;
		handler.sendMessage(message);
	}

	@Override
	public void handleErrorInfo(String errormsg, int cmd, int mark) {
		Message message=new Message();
		message.what=100000;
		message.obj=errormsg;
		handler.sendMessage(message);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Closes this screen when a started activity returns 1319 with a background extra.
		if (resultCode==1319) {
			//数据返回
			String re=data.getStringExtra("background");
			if (re!=null) {
				finish();
			}
		}
		
	}

}
