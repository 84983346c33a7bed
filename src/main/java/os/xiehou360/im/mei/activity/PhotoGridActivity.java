/*
 * Shows a user's photos as a four-column grid of square thumbnails and opens PhotoAlbumActivity at
 * the tapped photo. With type 2 the album is started for a result, and its returned head_url and
 * photo list replace the local state. Leaving the grid then sends them back with result code 5
 * when something changed. With type 1, leaving the grid just finishes. The album size on entry is
 * kept to tell whether the list changed.
 */
package os.xiehou360.im.mei.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.model.UserPhoto;
import com.branevia.imageview.loader.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.utils.Commtool;

public class PhotoGridActivity extends Activity{
	GridView gridview;
	private List<UserPhoto> userPhotos;
	int sex;
	private TextView title_text;
	private Button title_right_btn;
	private ImageButton  title_left_imgbtn;
	LinearLayout gridview_rl;
	PhotogridAdapter  photogridAdapter;
	private String username;
	private String uid;
	private int size;  //进入时的相册大小，返回的时候用它判断相册是否有变化
	private int type;//1直接关闭，2需要回传修改结果
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gift_list);

		MobclickAgent.updateOnlineConfig(this);
		gridview = (GridView) findViewById(R.id.gridview);
		gridview.setHorizontalSpacing(Commtool.dip2px(this, 5));
		gridview.setVerticalSpacing(Commtool.dip2px(this, 5));
		gridview.setNumColumns(4);
		
		gridview_rl=(LinearLayout)findViewById(R.id.gridview_rl);
		gridview_rl.setBackgroundResource(R.color.bg_photo_grid_item);
		
		// The photo extra must be present, and size records its count for backAction.
		userPhotos = (List<UserPhoto>) getIntent().getExtras().get("photo");
		username=getIntent().getStringExtra("username");
		sex=getIntent().getIntExtra("sex", 1);
		uid=getIntent().getStringExtra("uid");
		size  = userPhotos.size();
		type=getIntent().getIntExtra("type", 1);
		
		title_right_btn = (Button) findViewById(R.id.title_right_btn);
		title_text=(TextView) findViewById(R.id.title_text);
		title_right_btn.setVisibility(View.GONE);
		title_text.setText("");
		title_left_imgbtn = (ImageButton) findViewById(R.id.title_left_imgbtn);
		title_left_imgbtn.setVisibility(View.VISIBLE);
		title_left_imgbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				backAction();
			}
		});

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter returns the position as the item id, so n is the index of the tapped
				// photo.
				if (id>= -1) {
					int n;
               n=(int) id;
					Intent itIntent = new Intent(PhotoGridActivity.this, PhotoAlbumActivity.class);
					itIntent.putExtra("current", n);
					itIntent.putExtra("username", username);
					itIntent.putExtra("uid", uid);
					itIntent.putExtra("photo", (Serializable) userPhotos);
					itIntent.putExtra("sex", sex);
					itIntent.putExtra("type", type);
					if(type==2){
						startActivityForResult(itIntent, 5);
					}else{
						startActivity(itIntent);
					}
				}
			}
		});
		photogridAdapter = new PhotogridAdapter();
		gridview.setAdapter(photogridAdapter);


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
	/**
	 * Head image URL returned by the album, which stays null until a result carries one.
	 */
	private String url = null;
	public void backAction(){
		if(type==1){
			finish();
		}else{
			// Finishes without a result when the count matches the count on entry and no head URL
			// came back.
			if (size==userPhotos.size()&&url==null) {
				finish();
			}else{
				
				Intent itIntent = new Intent();
				itIntent.putExtra("head_url",url);
				// The photo list is returned only when its count differs from the entry count; for
				// example, entering with 6 photos and coming back with 5 sends the list, while a
				// head change alone sends null for photo.
				itIntent.putExtra("photo", size==userPhotos.size()?null:(Serializable) userPhotos);
				setResult(5, itIntent);
				finish();
			
			}
			
		}
	
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		 // Only the first back press is handled here, and repeated key events fall through to the
		 // default handling.
		 if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {              
	          backAction();
	            return true;
	            }
	        return super.onKeyDown(keyCode, event); 
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(data!=null&&data.getExtras()!=null){
			// url is replaced by every result that carries extras, so a later result without
			// head_url sets it back to null.
			url=data.getStringExtra("head_url");
		
			if (data.getExtras().get("photo")!=null) {
				userPhotos=(List<UserPhoto>) data.getExtras().get("photo");
				photogridAdapter.notifyDataSetChanged();
			}
		}
	}
	

	class PhotogridAdapter extends BaseAdapter {
		int width = Commtool.getScreenWidth(PhotoGridActivity.this);

		/**
		 * The cell side is the screen width less 15dp, matching the three 5dp gaps set in
		 * onCreate, divided by four; for example, a 720px screen at density 2 gives (720 - 30) / 4
		 * = 172px.
		 */
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((width - Commtool.dip2px(PhotoGridActivity.this, 15)) / 4, (width - Commtool.dip2px(PhotoGridActivity.this, 15)) / 4);

		public PhotogridAdapter() {
		}

		@Override
		public int getCount() {
			return userPhotos.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		ImageLoader imageDownloader = ImageLoader.getInstance( PhotoGridActivity.this);

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(PhotoGridActivity.this).inflate(R.layout.image_item, null);
				holder.imageView = (ImageView) convertView.findViewById(R.id.imageview);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.imageView.setLayoutParams(params);
			 imageDownloader.download(userPhotos.get(position).getImage(), holder.imageView, R.drawable.bg_userheader_cover2_press);
			return convertView;
		}

	}
	static final class ViewHolder {
		ImageView imageView;
	}
}
