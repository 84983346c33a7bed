/*
 * Shows a user's photos full screen in a swipeable pager with a "current/total" counter, and lets
 * the album owner delete the photo on screen. The photo list, start index, owner flag and uid come
 * from the launching intent, and that one list is shared by the adapter, the counter and the
 * delete path. A delete starts a UserPhotoOperation with code 1305; when despatch is then called
 * with 1305, a background thread deletes the row from the local database and posts 1305 to the
 * main-thread handler, which drops the photo from the list and rebuilds the pager. Leaving by the
 * back key or by tapping a photo broadcasts the list if any delete succeeded, then finishes.
 */
package os.xiehou360.im.mei.activity.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.UserPhotoOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.UserPhoto;

import java.io.Serializable;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.UserInfoDao;
import os.xiehou360.im.mei.utils.ImageLoaderProgress;
import os.xiehou360.im.mei.widget.LoadingImageView;

import uk.co.senab.photoview.PhotoView;

/**
 * Implementing HttpMsg lets the operation report back through despatch and handleErrorInfo.
 */
public class UserPhotoAlbumActivity extends BaseActivity implements View.OnClickListener, HttpMsg {
	private ViewPager view_pager;
	private TextView pic_operation_tv, pic_count_tv;
	
	private List<UserPhoto> userPhotos;
	/**
	 * Also the page now shown: onPageSelected updates it, and a delete clamps it to the last
	 * index, or to -1 once the list is empty.
	 */
	private int position;  //点击图片的位置
	/**
	 * Only the owner sees the delete control.
	 */
	private boolean self;
	private String uid;
	
	private UserInfoDao userInfoDao;
	private Handler handler;
	private ImagePagerAdapter imagePagerAdapter;
	private ImageLoaderProgress imageLoaderProgress;
	/**
	 * Set true once a local delete succeeds; backAction sends the change broadcast only when this
	 * is true.
	 */
	private boolean change;
	@Override
	protected void onDestroy() {
		// Drops queued toasts and list updates so none run after the activity is gone.
		handler.removeCallbacksAndMessages(null);		
		System.gc();
		super.onDestroy();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_family_image);
		
		// Expects a List stored under "userPhotos"; getExtras() must not be null here.
		userPhotos = (List<UserPhoto>) getIntent().getExtras().get("userPhotos");
		position = getIntent().getIntExtra("position", 0);
		self = getIntent().getBooleanExtra("self", false);
		uid = getIntent().getStringExtra("uid");
		userInfoDao = new UserInfoDao(XiehouApplication.getInstance().getSqliteInstance());
		imageLoaderProgress = ImageLoaderProgress.getInstance(getApplicationContext());
		
		System.gc();
		initHandler();

		initWidget();
	}

	private void initHandler(){
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// 100000 carries the text to show in obj and is used for every failure and error
				// report.
				case 100000:
					XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
					break;
				case 1305:
					setUnloading();
					XiehouApplication.getInstance().showToast("删除成功");
					// arg1 is the index that deletePicture received.
					userPhotos.remove(msg.arg1);
					
					// Example: 3 photos, on index 2, delete it: size becomes 2, equals position,
					// so position becomes 1 and the counter reads "2/2". Deleting the only photo
					// gives position -1 and "0/0".
					if(position == userPhotos.size()){
						position = userPhotos.size() - 1;
						view_pager.setCurrentItem(position);
					}
					// Because getItemPosition returns POSITION_NONE, this rebuilds every page
					// rather than keeping a stale view of the removed photo.
					imagePagerAdapter.notifyDataSetChanged();
					pic_count_tv.setText((position + 1) + "/" + userPhotos.size());
					break;
				}
			}
		};
	}

	private void initWidget(){
		findTitleView();
		RelativeLayout title_rl = (RelativeLayout) findViewById(R.id.title_rl);
		title_rl.setVisibility(View.GONE);
		
		pic_operation_tv = (TextView) findViewById(R.id.pic_operation_tv);
		pic_operation_tv.setOnClickListener(this);
		pic_count_tv = (TextView) findViewById(R.id.pic_count_tv);		
		
		view_pager = (ViewPager) findViewById(R.id.view_pager);

		pic_operation_tv.setVisibility(self? View.VISIBLE:View.GONE);
		pic_count_tv.setText((position + 1) + "/" + userPhotos.size());
		
		view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int _position) {
				position = _position;
				pic_count_tv.setText((position + 1) + "/" + userPhotos.size());
			}
			
			@Override
			public void onPageScrolled(int _position, float positionOffset, int positionOffsetPixels) {}
			
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
		
		imagePagerAdapter = new ImagePagerAdapter();
		view_pager.setAdapter(imagePagerAdapter);
		
		// The pager already starts at page 0, so only a non-zero index inside the list is applied.
		if(position != 0 && position < userPhotos.size()){
			view_pager.setCurrentItem(position);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pic_operation_tv:
			// Guards the empty list and the -1 index left after deleting the last photo.
			if(userPhotos.size() != 0 && position >= 0){
				setLoading(R.string.operation_ing, "正在操作,请稍后...");
				UserPhotoOperation userPhotoOperation = new UserPhotoOperation(getApplicationContext(), this, 1305);
				// The current index goes along; deletePicture later treats despatch's arg1 as the
				// index to delete.
				userPhotoOperation.deleteChangePhoto(position, userPhotos.get(position).getImageID(), SharedPreEditor.getUserInfo(getApplicationContext(), "Uid"), SharedPreEditor.getUserInfo(getApplicationContext(), "loginCode"), 2, null);
			}
			break;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			backAction();
			
			// The back press is handled here and never passed on to super, so backAction alone
			// decides what leaving does.
			return false;
		}
		return super.dispatchKeyEvent(event);
	}
	
	private void backAction(){
		// Listeners get the new list only when something was actually deleted.
		if(change){
			Intent itIntent = new Intent("com.xiehou.action.userinfo.change_album");
			itIntent.putExtra("self", self);
			itIntent.putExtra("uid", uid);
			itIntent.putExtra("userPhotos", (Serializable)userPhotos);
			sendBroadcast(itIntent);
		}
		
		finish();
	}
	
	private void deletePicture(final int position){
		new Thread(){
			@Override
			public void run() {
				super.run();
				try{
					// A positive count of deleted rows is treated as success; anything else, or an
					// exception, ends in a "删除失败" toast.
					int count = userInfoDao.deletePicture(userPhotos.get(position).getImageID(), SharedPreEditor.getUserInfo(getApplicationContext(), "Uid"));
					if(count > 0){
						// Written on this worker thread and read later on the main thread in
						// backAction.
						change = true;
						// The list is changed on the main thread when message 1305 arrives, in the
						// same step that tells the pager about the change.
						handler.obtainMessage(1305, position, 0).sendToTarget();
					}else{
						Message message = new Message();
						message.obj = "删除失败";
						message.what = 100000;
						handler.sendMessage(message);
					}
				}catch (Exception e) {
					Message message = new Message();
					message.obj = "删除失败";
					message.what = 100000;
					handler.sendMessage(message);
				}
			}
		}.start();
	}
	
	private void changeHead(final int position){   //操作头像
		new Thread(){
			@Override
			public void run() {
				super.run();

				SharedPreEditor.saveChangeUserInfo_comm(getApplicationContext(), "Head", userPhotos.get(UserPhotoAlbumActivity.this.position).getImageSmall());

				// move the chosen photo to the front of the album
				UserPhoto userPhoto = userPhotos.get(position);
				userPhotos.remove(position);
				userPhotos.add(0, userPhoto);
				// Stores the whole list again in its new order for this user's Uid.
				userInfoDao.insertPictureList(userPhotos, SharedPreEditor.getUserInfo(getApplicationContext(), "Uid"));
				
				handler.sendEmptyMessage(1306);
			}
		}.start();
	}

	@Override
	public void despatch(Object obj, Object object1, Object extra, int what, int arg1, int arg2) { 
		// 1306 and 1305 start background work with arg1 as the index; every other code goes
		// straight to the handler.
		if(what == 1306){
			changeHead(arg1);
		}else if(what == 1305){
			deletePicture(arg1);
		}else{		
			Message message = new Message();
			message.what = what;
			message.arg1 = arg1;
			message.obj = obj;
			// obj carries any text, so a 100000 code shows it as a toast.
			handler.sendMessage(message);
		}
	}
	
	@Override
	public void handleErrorInfo(String errorInfo, int opt, int resCode) {
		// Error text from the operation is shown through the same 100000 toast path.
		Message message = new Message();
		message.obj = errorInfo;
		message.what = 100000;
		handler.sendMessage(message);		
	}
	
	private class ImagePagerAdapter extends PagerAdapter {
		LayoutInflater layoutInflater;

		public ImagePagerAdapter() {
			this.layoutInflater = LayoutInflater.from(UserPhotoAlbumActivity.this);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view is passed in as the item object, so it can be removed directly.
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return userPhotos.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// Forces every page to be recreated on notifyDataSetChanged, since indexes shift after
			// a delete.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View imageLayout = layoutInflater.inflate(R.layout.listitem_gallery, container, false);
			PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.imageView);
			LoadingImageView loading_imageview = (LoadingImageView) imageLayout.findViewById(R.id.loading_imageview);

			imageLoaderProgress.download(userPhotos.get(position).getImageLarge(), imageView, loading_imageview, userPhotos.get(position).getImageSmall(), true);  //加载大图
			
			// Tapping the photo leaves the screen the same way as the back key.
			imageView.setClickLinsen(new PhotoView.clickLinsen() {
				@Override
				public void click() {
					backAction();
				}
			});
			
			container.addView(imageLayout, 0);
			
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the inflated layout itself, so identity matches page to
			// view.
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		/**
		 * With no saved state and an empty restoreState, the pager rebuilds its pages from
		 * userPhotos after recreation.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}
	}
}
