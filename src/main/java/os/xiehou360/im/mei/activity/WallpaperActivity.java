/*
 * Shows the available wallpapers in a grid, marks the one in use, and sets a new one when a tile
 * is tapped. onCreate calls initHandler, then requests the list through SetUserBackground (mode
 * 0), and despatchWallpaperList hands the result to lvHandler, which builds the adapter. A tap
 * sets the background right away if the full-size image already exists locally; otherwise
 * loadImage downloads it on a worker thread first. setWallpaperSuccess posts SET_WALLPAPER, which
 * records the choice, broadcasts it and closes the screen. my_pic holds the current wallpaper's
 * big-picture value and decides which tile shows the selected icon.
 */
package os.xiehou360.im.mei.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.SetUserBackground;
import com.cn.nortenex.andengine.factory.HttpMsg_Wallpaper;
import com.cn.nortenex.andengine.model.BackgroundInfo;
import com.branevia.imageview.loader.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.utils.CommLoadingDialog;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.WallpaperUtil;

public class WallpaperActivity extends Activity implements OnClickListener,HttpMsg_Wallpaper{
	private GridView wallpaper_gv;
	private ImageButton title_left_imgbtn;
	private Button title_right_btn;
	private TextView title_text;
	/**
	 * Filled only by the WALLPAPER_LIST message; the adapter and the click listener index into it
	 * by position.
	 */
	List<BackgroundInfo>backgroundInfos;
	WallpaperUtil wallpaperUtil;
	private final int WALLPAPER_LIST = 1;
	UserconfigShareprefence userconfigShareprefence ;
	private Handler lvHandler;
	WallpaperAdaper wallpaperAdaper;
	private String my_pic ;
	private final int ERROR = 2;
	private final int SET_WALLPAPER = 3;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wallpaper_select);
		MobclickAgent.updateOnlineConfig(this);
		userconfigShareprefence = new UserconfigShareprefence(this);
		wallpaperUtil =new WallpaperUtil();
		title_right_btn = (Button) findViewById(R.id.title_right_btn);
		title_text = (TextView) findViewById(R.id.title_text);
		title_right_btn.setVisibility(View.GONE);
		title_text.setText(R.string.change_paper);
		title_left_imgbtn = (ImageButton) findViewById(R.id.title_left_imgbtn);
		title_left_imgbtn.setVisibility(View.VISIBLE);
		title_left_imgbtn.setOnClickListener(this);
		wallpaper_gv = (GridView) findViewById(R.id.gridview);
		// Tapping the wallpaper already in use does nothing.
		wallpaper_gv.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view ,
					int position, long id) {
				if(!my_pic.equals(backgroundInfos.get(position).getBigPicture())){
				   if(wallpaperUtil.IsExist(backgroundInfos.get(position).getBigPicture())){
					   // The preference is written before the server confirms, but my_pic, and
					   // with it the check mark, changes only when SET_WALLPAPER arrives.
					   userconfigShareprefence.setValue_string("my_wallpaper",  
								String.valueOf(backgroundInfos.get(position).getBigPicture()));
						wallpaperAdaper.notifyDataSetChanged();
						CommLoadingDialog.showDialog(WallpaperActivity.this, "正在设置..", R.string.about);
						SetUserBackground setUserBackground = new SetUserBackground(WallpaperActivity.this,WallpaperActivity.this,1);
						setUserBackground.setUserBackgroudn(backgroundInfos.get(position).getBigPicture(),SharedPreEditor.getUserInfo(WallpaperActivity.this, "Uid"));
				   }else{
					   CommLoadingDialog.showDialog(WallpaperActivity.this, "正在设置..", R.string.about);
					   // The loading dialog stays open through the download and is closed by
					   // whichever message lvHandler receives next.
					   loadImage(backgroundInfos.get(position).getBigPicture());
				   }
				}
			}
		});
		// The handler must exist before any request, because every callback posts to it.
		initHandler();
		CommLoadingDialog.showDialog(this, "正在加载壁纸列表..", R.string.about);
		SetUserBackground setUserBackground = new SetUserBackground(WallpaperActivity.this,WallpaperActivity.this,0);
		setUserBackground.GetBackgroundList();
		// This runs before lvHandler handles any message, since messages are handled only after
		// onCreate returns; my_pic is therefore set before the adapter compares against it.
		my_pic = userconfigShareprefence.getValue("my_wallpaper", "");
	}
	/**
	 * Runs the download and the follow-up server call off the main thread. A file that is still
	 * missing afterwards is reported as an ERROR message rather than sent to the server.
	 */
	public void loadImage(final String url){
		new  Thread(){
			public void run(){
				super.run();
				wallpaperUtil.loadAndSaveimage(url);
				if(wallpaperUtil.IsExist(url)){
					SetUserBackground setUserBackground = new SetUserBackground(WallpaperActivity.this,WallpaperActivity.this,1);
					setUserBackground.setUserBackgroudn(url,SharedPreEditor.getUserInfo(WallpaperActivity.this, "Uid"));
				}else{
					 Message message = new Message();
					 message.what = ERROR;
					 message.obj = "下载图片失败";
					 lvHandler.sendMessage(message);
				}
			}
		}.start();
	}
	private void initHandler() {
		lvHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Every message closes the loading dialog, whether it carries success or failure.
			CommLoadingDialog.closeDialog();
			super.handleMessage(msg);
			switch (msg.what) {
			case WALLPAPER_LIST:
				backgroundInfos = (List<BackgroundInfo>)msg.obj;
				wallpaperAdaper = new WallpaperAdaper();
				wallpaper_gv.setAdapter(wallpaperAdaper);
			    break;
			case ERROR:
			    Commtool.messageBox(WallpaperActivity.this, String.valueOf(msg.obj));
			    break;
			case SET_WALLPAPER :
				// The value the server callback confirms becomes the current wallpaper, both in
				// memory and in preferences.
				my_pic=String.valueOf(msg.obj);
				userconfigShareprefence.setValue_string("my_wallpaper",  
							String.valueOf(msg.obj));
				wallpaperAdaper.notifyDataSetChanged();
				// Other screens receive the new wallpaper through this broadcast action and the
				// "wallpaper" extra; the activity then finishes.
				Intent intent = new Intent("com.xiehou.action.change_wallpaper");
				intent.putExtra("wallpaper",String.valueOf(msg.obj));
				sendBroadcast(intent);
				Commtool.messageBox(WallpaperActivity.this, "设置成功");
				finish();
				break;
			default:
			    break;
			}   
		}
	};
   }
   
    	
    /**
     * Renders one tile per entry in backgroundInfos; getItem returns the position, not the
     * BackgroundInfo.
     */
    class WallpaperAdaper extends BaseAdapter{
    	ImageLoader imageDownloader = ImageLoader.getInstance(WallpaperActivity.this);
		@Override
		public int getCount() {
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
			ViewHolder vh;
			// Reuses recycled views and their ViewHolder so findViewById runs only when a view is
			// first inflated.
			if(convertView==null){
				convertView = LayoutInflater.from(WallpaperActivity.this).inflate(R.layout.wallpaper_select_item, null);
				vh = new ViewHolder();
				vh.wall_paper=(ImageView)convertView.findViewById(R.id.wall_paper);
				vh.selected_icon=(ImageView)convertView.findViewById(R.id.selected_icon);
				convertView.setTag(vh);
			}else{
				vh = (ViewHolder) convertView.getTag();
			}
			// The small picture is loaded as the thumbnail, with commhead shown until it arrives,
			// while selection is matched on the big picture.
			imageDownloader.download(backgroundInfos.get(position).getSmallPicture(),vh.wall_paper,R.drawable.commhead);
			if(my_pic.equals(backgroundInfos.get(position).getBigPicture())){
				vh.selected_icon.setVisibility(View.VISIBLE);
			}else{
				vh.selected_icon.setVisibility(View.GONE);
			}
			return convertView;
		}
    	
    }
	 /**
	  * Holds a tile's thumbnail and selected-icon views in the convertView tag.
	  */
	 static final class ViewHolder {
        public ImageView wall_paper,selected_icon;
     }
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_imgbtn:
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	public void handleErrorInfo(String err) {
		System.out.println(err);
		Message message =new Message();
		message.what = ERROR;
		message.obj =err;
		lvHandler.sendMessage(message);
		
	}
	@Override
	public void despatchWallpaperList(Object wallpaperList) {
			System.out.println("sdd");
			Message message =new Message();
			message.what= WALLPAPER_LIST;
			message.obj = wallpaperList;
			lvHandler.sendMessage(message);
	}
	@Override
	public void setWallpaperSuccess(String wallpaper) {
		System.out.println(wallpaper);
		Message message =new Message();
		message.what = SET_WALLPAPER;
		message.obj = wallpaper;
		lvHandler.sendMessage(message);
		
	}
}
