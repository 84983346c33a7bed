/*
 * Offers three ways to set the chat background: pick from the preset grid, pick from the gallery,
 * or take a photo. The gallery and camera options are only for members. The grid is opened for a
 * result, and its 1319 result closes this screen too. Gallery and camera results go through
 * ImgHandler, which uploads the image; on success the returned URLs are saved under the same
 * preference keys the grid uses.
 */
package os.xiehou360.im.mei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.model.MutilMediaType;

import org.json.JSONObject;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.vip.VipMainActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.image.ImgHandler;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.CommDialog;

public class SetChatBackgroundModeActivity extends BaseActivity implements View.OnClickListener{
	

	private CommDialog commDialog;
	private LinearLayout pick_picture_ll;
	private LinearLayout pick_gallery_ll;
	private LinearLayout pick_camera_ll;
	private TextView tip_tv;
	private UserconfigShareprefence userconfigShareprefence;
	private ImgHandler mImgHandler;
	/**
	 * Read again in each onResume, so coming back from the upgrade screen picks up a new level
	 * without restarting.
	 */
	private int viplevel;

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setbackground_mode);
		userconfigShareprefence=new UserconfigShareprefence(getApplicationContext());
		findTitleView();
		initWidget();
		mImgHandler=new ImgHandler(this, MutilMediaType.chatBackground);
		mImgHandler.setUniquePic(true);
		
	}
	
	private void initWidget() {
		pick_picture_ll=(LinearLayout) findViewById(R.id.pick_picture_ll);
		pick_gallery_ll=(LinearLayout) findViewById(R.id.pick_gallery_ll);
		pick_camera_ll=(LinearLayout) findViewById(R.id.pick_camera_ll);
		tip_tv=(TextView) findViewById(R.id.regist_step3_tip1);
		title_left_tv.setText(R.string.back);
		title_right_tv.setVisibility(View.GONE);
		title_tv.setText(R.string.change_background);
		tip_tv.setText("会员可自定义");
		title_left_tv.setOnClickListener(this);
		pick_picture_ll.setOnClickListener(this);
		pick_gallery_ll.setOnClickListener(this);
		pick_camera_ll.setOnClickListener(this);
	}	
	
	@Override
	protected void onResume() {
		super.onResume();
		viplevel=userconfigShareprefence.getIntValue("vipLevel", 0);
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:
			//返回按钮
			finish();
			break;
		case R.id.pick_picture_ll:
			//从背景列表选取
			Intent it=new Intent(this,SetChatBackgroundGridviewActivity.class);
			// Request code 1319; onActivityResult checks only the result code, and 1319 there
			// means the grid saved a choice.
			startActivityForResult(it, 1319);
			break;
		case R.id.pick_gallery_ll:
			//从相册选取
			if (viplevel<1) {
				// The dialog is made once and reused for both the gallery and camera prompts; its
				// confirm button goes to onClickListener.
				if (commDialog==null) {
					commDialog=new CommDialog(this);
				}
				commDialog.showDialogComm2(onClickListener, "会员用户才可自定义聊天背景，是否升级为会员？", null, null, "升级", null);
			}else{
				mImgHandler.chooseFromPic();
			}
			
			break;
		case R.id.pick_camera_ll:
			//照相
			if (!Commtool.isVip(viplevel)) {
				if (commDialog==null) {
					commDialog=new CommDialog(this);
				}
				commDialog.showDialogComm2(onClickListener, "会员用户才可自定义聊天背景，是否升级为会员？", null, null, "升级", null);
			}else{
				mImgHandler.chooseFromPhoto();
			}
			break;
		}
		
	}
	
	/**
	 * Closes the prompt and opens the membership upgrade screen; this screen stays underneath, and
	 * onResume reads the level again on return.
	 */
	View.OnClickListener onClickListener=new View.OnClickListener() {
		public void onClick(View v) {
			if (commDialog!=null) {
				commDialog.dismiss();
			}
			//升级VIP
			Intent itIntent = new Intent(SetChatBackgroundModeActivity.this, VipMainActivity.class);
			startActivity(itIntent);
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any 1319 result, whatever the request code, means a preset was saved, so this screen
		// closes.
		if (resultCode==1319) {
			//背景数据返回
			finish();
		}else{
			//处理
			int rt=mImgHandler.activityResult(requestCode, resultCode, data);
			switch (rt) {
			case 1:
				try {
					// A successful reply has state true, url as the big picture and url1 as the
					// small one; on state false the reply's msg is shown, with a fallback text.
					JSONObject jsonObject=mImgHandler.getRtMsg(data);
					if (jsonObject==null) {
						XiehouApplication.getInstance().showToast("上传失败");
						break;
					}
					boolean state=jsonObject.getBoolean("state");
					if (state) {
						XiehouApplication.getInstance().showToast("设置成功");
						userconfigShareprefence.setValue_string("chat_bg_big", jsonObject.optString("url"));
						userconfigShareprefence.setValue_string("chat_bg_small", jsonObject.optString("url1"));
						finish();
					}else {
						XiehouApplication.getInstance().showToast(jsonObject.optString("msg", "上传失败"));
					}
				} catch (Exception e) {
				}
				break;
			case 10:
				//任务失败
				XiehouApplication.getInstance().showToast("上传失败");
				break;
			case 2:
				//选择的图片文件太小，无法上传
				XiehouApplication.getInstance().showToast("图片太小，无法上传");
				break;
			default:
				break;
			}
		}
	}

	

}
