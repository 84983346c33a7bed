/*
 * Shows one photo at full size with its owner's head image and its comment and like counts.
 * onCreate reads the photo, owner uid, head URL and a self flag from the intent, then binds views,
 * fills the counts and starts image loading. Taps open the owner's profile or the comment or like
 * lists, or send a like request (code 1311). The result of that request reaches a UI-thread
 * handler, which raises the local like count. The comment screen is started for a result, and the
 * count it returns updates the shown comment count.
 */
package os.xiehou360.im.mei.activity.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.entity.RequestCallback;
import com.cn.nortenex.andengine.model.UserInfo;
import com.cn.nortenex.andengine.model.UserPhoto;
import com.base.net.api.request.PhotoRequest;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import com.branevia.imageview.loader.ImageLoader;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.image.PhotoLoader;
import os.xiehou360.im.mei.widget.LoadingImageView;

import uk.co.senab.photoview.PhotoView;

public class UserPhotoDetailInfoActivity extends BaseActivity implements View.OnClickListener,RequestCallback{

	private PhotoView photoView;// 图片
	private LoadingImageView loadingView;

	/**
	 * Photo passed in the intent; the like handler and the comment result change its counts
	 * locally.
	 */
	UserPhoto userPhoto;
	private PhotoLoader imageLoader;
	private ImageLoader headLoader;
	private TextView likeCountView,commentCountView;//喜欢数、评论数量
	private ImageView headImage,likeImage;
	private String uid,headUrl;
	private RelativeLayout galleryLayout;
	private Handler handler;
	/**
	 * From the "self" extra; people viewing their own photo see the red heart and cannot like it.
	 */
	private boolean isSelf ;
	
	
	/**
	 * 加载图片及头像
	 */
	private void loadImages(){
		// The full image loads into the zoomable view, with the thumbnail URL also passed to the
		// loader.
		imageLoader.loadImage(userPhoto.getImageUrl(), photoView,
				loadingView, userPhoto.getThumbUrl(), true);
		headLoader.displayImage(headUrl, headImage);
	}

	private void initHandler(){
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1311:
					// arg1 0 is success: count and state change locally without reloading, so 5
					// likes becomes 6人喜欢.
					if(msg.arg1 == 0){
					userPhoto.setLikeCount(userPhoto.getLikeCount() + 1);
					userPhoto.setLikeState(1);
					updateCounts();
					}else {
						XiehouApplication.getInstance().showToast("喜欢失败");
					}
					break;

				default:
					break;
				}
			}
		};

	}

	
	private void initViews(){
		
		galleryLayout = (RelativeLayout) findViewById(R.id.gallery_rl);
		photoView = (PhotoView) findViewById(R.id.imageView);
		loadingView = (LoadingImageView) findViewById(R.id.loading_imageview);
		headImage = (ImageView) findViewById(R.id.head_img);
		commentCountView = (TextView)findViewById(R.id.comment_count_tv);
		likeCountView = (TextView)findViewById(R.id.like_count_tv);
		likeImage = (ImageView)findViewById(R.id.img_like);
		
		commentCountView.setOnClickListener(this);
		likeCountView.setOnClickListener(this);
		likeImage.setOnClickListener(this);
		galleryLayout.setOnClickListener(this);
		headImage.setOnClickListener(this);
		// leftTitleView is bound from this layout's own title_left_tv.
		leftTitleView = (TextView)findViewById(R.id.title_left_tv);
		leftTitleView.setOnClickListener(this);
			
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//评论界面返回数据
		if(resultCode == 1309){
			// Only the result code is checked. Both extras must be present (not -1), and the view
			// updates only when the count changed, for example from 3 to 4.
			int position = data.getIntExtra("position", -1);
			int commentCount = data.getIntExtra("count",-1);
			if(position != -1 && commentCount != -1){
				try {
					if(commentCount != userPhoto.getCommentCount()){
						userPhoto.setCommentCount(commentCount);
						updateCounts();
					}
				} catch (Exception e) {}
			}
		}
		
	}
	
	/**
	 * 改变喜欢数、评论数
	 */
	final void updateCounts(){
		// Example: 3 comments and 5 likes show 3条评论 and 5人喜欢; the heart is red when liked or when
		// the photo is one's own.
		commentCountView.setText(userPhoto.getCommentCount()+"条评论");
		likeCountView.setText(userPhoto.getLikeCount()+"人喜欢");
		likeImage.setImageResource(userPhoto.getLikeState() == 1 || isSelf ? R.drawable.ic_photo_like_red : R.drawable.ic_photo_like_white);
	}

	@Override
	public void onSuccess(Object object, Object object1, Object extra, int type, int arg1,
			int arg2) {
		// arg2 is dropped; what carries the request code 1311 and arg1 the result the handler
		// checks.
		Message message = new Message();
		message.what = type;
		message.arg1 = arg1;
		message.obj = object;
		handler.sendMessage(message);
	}

	@Override
	public void onFailure(String msg, int requestType, int loadType) {
		Message message = new Message();
		message.obj = msg;
		message.what = 100000;
		handler.sendMessage(message);
		
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.title_left_tv:
			finish();
			break;
		case R.id.gallery_rl:
			finish();
			break;
		case R.id.head_img:{
			// Your own head opens the self profile; otherwise a UserInfo holding only uid and head
			// URL goes to the other-user profile.
			if(isSelf)
				startActivity(new Intent(this,UserInfoSelfActivity.class));
			else {
				UserInfo attents = new UserInfo();
				attents.setUid(uid);
				attents.setHeadUrl(headUrl);
				Intent intent = new Intent(this, UserInfoOtherActivity.class);
				intent.putExtra("userInfo", attents);
				startActivity(intent);
			}
		}
			break;
		case R.id.comment_count_tv:{
			Intent commentIntent;
			try {
				commentIntent = new Intent(this,UserPhotoCommentActivity.class);
				commentIntent.putExtra("self",isSelf);
				commentIntent.putExtra("uid", uid);
				commentIntent.putExtra("position",0);
				commentIntent.putExtra("userPhoto", userPhoto);
				// Request code 1309 pairs with the 1309 result code checked in onActivityResult.
				startActivityForResult(commentIntent,1309);
			} catch (Exception e) {}
		}
			break;
		case R.id.like_count_tv:{
			Intent likeIntent = new Intent(this,UserPhotoLikeActivity.class);
			likeIntent.putExtra("self",isSelf);
			likeIntent.putExtra("uid", uid);
			likeIntent.putExtra("userPhoto", userPhoto);
			startActivity(likeIntent);
		}
			break;
		case R.id.img_like:
			// Likes only someone else's photo not yet liked; the liker's Uid and loginCode come
			// from stored preferences, and the owner's uid comes from the intent.
			if(!isSelf && userPhoto.getLikeState() != 1)
				new PhotoRequest(getApplicationContext(), this, 
						1311)
						.likePhoto(UserconfigShareprefence.getString(getApplicationContext(), "Uid"), userPhoto.getPhotoId(), UserconfigShareprefence.getString(getApplicationContext(), "loginCode"), uid, 0);
			break;

		default:
			break;
		}
		
	}
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_detail);
		// getExtras() must be non-null; the photo extra is required, while the others fall back to
		// false or null.
		userPhoto = (UserPhoto) getIntent().getExtras().get("userPhoto");
		isSelf = getIntent().getBooleanExtra("self", false);
		uid = getIntent().getStringExtra("uid");
		headUrl = getIntent().getStringExtra("head");
		headLoader = ImageLoader.getInstance(getApplicationContext());
		imageLoader = PhotoLoader.getInstance(getApplicationContext());
		
		// Handler and views are set up before updateCounts and loadImages, which write to those
		// views.
		initHandler();
		initViews();
		updateCounts();
		loadImages();
	}
		
	@Override
	protected void onDestroy() {
		// Drops pending messages so a late like result does not update views after the activity is
		// gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}
