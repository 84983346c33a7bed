/*
 * Publishes a photo with a caption of up to 40 characters to a topic, using the image the picker
 * saved before this screen opened. The image upload starts 1.5 s after the views are built, or
 * when publish is tapped, and uploadState tracks its progress. Publishing sends both uploaded
 * URLs, returns result 1212 and closes the screen. Leaving by back or by the title's left text
 * deletes whatever was already uploaded.
 */
package os.xiehou360.im.mei.activity.topic;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.AlinBaseActivity;
import os.xiehou360.im.mei.util.StringUtils;
import os.xiehou360.im.mei.image.ImagePicker;
import com.cn.nortenex.andengine.entity.InviteRequest;
import com.cn.nortenex.andengine.entity.PublishTalkRequest;
import com.cn.nortenex.andengine.model.ImageTypes;

public class TopicActPublishActivity extends AlinBaseActivity {

	private String topicId;
	private ImageView previewImage;
	ImagePicker imageHelper;
	/**
	 * 上传状态：0 未上传，1 上传中，2 已上传第一张，3 两张均已上传
	 */
	int uploadState;
	TextView countText;
	EditText contentEdit;
	String imageUrl1;
	String imageUrl2;
	/**
	 * Set once the user taps publish; only then do failure messages show their text.
	 */
	boolean finishing;

	@Override
	protected void setLayout() {
		setContentView(R.layout.activity_topic_act_publish);
	}

	@Override
	protected void initData() {
		finishing = false;
		uploadState = 0;
		imageHelper = new ImagePicker(this,
				ImageTypes.topicAwardImg);
		topicId = getIntent().getStringExtra("info");
		if (!StringUtils.isValid(topicId)) {
			shouldFinish = true;
			return;
		}
		// A missing topic id, a missing saved image path or an undecodable bitmap each set
		// shouldFinish.
		String filePath = imageHelper.getImagePath();
		if (filePath == null) {
			shouldFinish = true;
			return;
		}
		Bitmap bm = StringUtils
				.decodeBitmap(filePath);
		if (bm == null) {
			shouldFinish = true;
			return;
		}
		previewImage = (ImageView) findViewById(R.id.image);
		previewImage.setImageBitmap(bm);
	}

	@Override
	protected void initViews() {
		titleLeftText.setText(R.string.back);
		titleRightText.setText(R.string.publish);
		titleRightText.setOnClickListener(this);
		titleText.setText("发布照片");
		contentEdit = (EditText) findViewById(R.id.edittext);
		countText = (TextView) findViewById(R.id.edit_num);
		countText
				.setText("0/40");
		contentEdit
				.setFilters(new InputFilter[] { new InputFilter.LengthFilter(40) });
		contentEdit.addTextChangedListener(new contentTextWatcher(this));
		// Posts 52109 after 1500 ms, which starts a background upload if the user has not tapped
		// publish yet.
		uiHandler.sendEmptyMessageDelayed(52109, 1500);
	}

	@Override
	protected void handleMessage(Message msg) {
		switch (msg.what) {
		case 52101:
			dismissProgress();
			// Result code 1212 makes TopicActDetailActivity reload its first page.
			setResult(1212);
			Bundle data = msg.getData();
			if (data != null) {
				showToast(data.getString("other_msg"));
			} else {
				showToast("发布成功");
			}
			finish();
			break;
		case 52102:
			// An upload error resets the state to 0 so the next tap uploads again.
			if (imageHelper.isUploadError(msg.arg2)) {
				uploadState = 0;
			}
			if(finishing){
				dismissProgress();
				showResultMessage(msg);
			}
			break;
		case 52109:
			if (uploadState == 0) {// 如果缓存时间后仍然是未上传图片状态，则预上传
				prepareUpload();
			}
			break;
		}
	}

	/**
	 * 上传图片
	 */
	private void prepareUpload() {
		if (isLoading)
			return;
		// State 1 blocks a second upload, because the delayed trigger and onViewClick only start
		// uploads at 0.
		uploadState = 1;
		imageHelper.upload(this, imageHelper.getImagePath(),
				createUploadCallback());
	}

	final com.qiniu.a.d createUploadCallback() {
		return new uploadCallback(this);
	}
	
	final void submitTopic(){
		// Both URLs are sent joined by a comma, e.g. "u1,u2".
		new InviteRequest(
				this.getApplicationContext(), this,
				2).publishAward(
				userId, contentEdit
						.getText().toString(),
				imageUrl1 + ","
						+ imageUrl2, null,
				token, topicId);
	}

	/**
	 * 删除已上传的图片
	 */
	private void deleteUploadedImages() {
		// State 2 deletes only the first image and state 3 deletes both; states 0 and 1 delete
		// nothing.
		if (uploadState >= 2) {
			new PublishTalkRequest(this, this,
					requestType).deleteImage(userId,
					token, imageUrl1);
		}
		if (uploadState == 3) {
			new PublishTalkRequest(this, this,
					requestType).deleteImage(userId,
					token, imageUrl2);
		}
	}

	@Override
	protected void onViewClick(View v) {
		if (isLoading) // 云操作尚未结束
			return;
		// At 0 the upload starts now and at 3 the post is sent; at 1 or 2 the upload is still
		// running, so the tap is only recorded in finishing.
		if (uploadState == 0) {// 图片尚未上传
			finishing = true;
			prepareUpload();
			showProgress();
		} else if (uploadState == 3) {
			submitTopic();
			showProgress();
		} else {
			finishing = true;
		}
	}

	@Override
	public void onBackPressed() {
		deleteUploadedImages();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_left_tv) {
			deleteUploadedImages();
			finish();
		} else {
			onViewClick(v);
		}
	}
}
