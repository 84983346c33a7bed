/*
 * Screen for changing and verifying the user's head image. Button 1 opens an album/camera chooser
 * through ImgHandler, and its upload result comes back in onActivityResult, which stores the new
 * URLs, redraws the image and broadcasts change_data. A 505/605 result picks an existing image:
 * its id is sent through UserPhotoOperation under method 1306, and despatch and handleErrorInfo
 * turn the reply into messages for mHandler. Button 2 starts the video verification screen, and
 * its result 100 sets isAuth to -1 and finishes with result 1306. Back and the title button finish
 * with 1207.
 */
package os.xiehou360.im.mei.activity.authenhead;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.UserPhotoOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.FslModel;
import com.cn.nortenex.andengine.model.MutilMediaType;
import com.cn.nortenex.andengine.model.UserPhoto;
import com.branevia.imageview.loader.ImageLoader;

import java.io.Serializable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.image.ImgHandler;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.CommListviewDialog;

public class AuthenHeadEnterActivity extends BaseActivity implements
		View.OnClickListener, HttpMsg{
	private CommListviewDialog mCommListviewDialog;

	private ImgHandler mImgHandler;

	private ImageLoader mImgLoader;
	private ImageView mHead;

	private String urlString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initData must run before initView, because initView uses mImgLoader to load the stored
		// head image.
		initData();
		initView();
		changView();
		// The handler is created last; it is only needed once a request sent from onActivityResult
		// replies.
		initHandler();
	}

	private Handler mHandler;

	private void initHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 52101:
					// The reply is applied only when an image URL is pending from the 505 pick and
					// the reply object is a String.
					if (Commtool.stringValid(urlString)&& msg.obj!=null&&msg.obj instanceof String) {

						String idStr = (String) msg.obj;
						
						// The id must be a positive decimal with no leading zero: "42" passes,
						// while "0", "042" or an empty string are ignored.
						if(idStr.matches("^[1-9][0-9]*$")){
							int id = Integer.parseInt(idStr);
							SharedPreEditor.saveChangeUserInfo_comm(AuthenHeadEnterActivity.this,
									"Head", urlString);
							mImgLoader.download(urlString, mHead,
									R.drawable.commhead);
							Intent it = new Intent(
									"com.xiehou.action.me.change_data");
							UserPhoto userPhoto = new UserPhoto();
							userPhoto.setImageID(id);
							// isNew false marks an already existing photo, whereas the upload path
							// in onActivityResult sends true.
							it.putExtra("isNew", false);
							it.putExtra("userPhoto", userPhoto);
							sendBroadcast(it);
						}
					}
					break;
				case 52102:
					// A String message is shown as the error text; a null message falls back to a
					// generic retry toast.
					if (msg.obj != null) {
						if (msg.obj instanceof String)
							showToast((String) msg.obj);
					} else
						showToast("请求失败，请稍后再试...");
					break;
				default:
					break;
				}
			}
		};

	}

	private void initView() {
		setContentView(R.layout.activity_authenhead);
		TextView back = (TextView) findViewById(R.id.title_left_tv);
		TextView right = (TextView) findViewById(R.id.title_right_tv);
		TextView title = (TextView) findViewById(R.id.title_tv);
		back.setText(R.string.back);
		back.setOnClickListener(this);
		title.setText("认证头像");
		right.setVisibility(View.GONE);
		mHead = (ImageView) findViewById(R.id.authen_iv_head);
		String head = SharedPreEditor.getUserInfo(this, "Head");
		mImgLoader.download(head, mHead, R.drawable.commhead);
		Button button = (Button) findViewById(R.id.authen_btn_1);
		button.setOnClickListener(this);
		Button button1 = (Button) findViewById(R.id.authen_btn_2);
		button1.setOnClickListener(this);
		mCommListviewDialog = new CommListviewDialog(this);
	}

	private void initData() {
		mImgLoader = ImageLoader.getInstance(this);
		mImgHandler = new ImgHandler(this, MutilMediaType.userHead);
	}

	private void changView() {
		LinearLayout first = (LinearLayout) findViewById(R.id.authen_ll_first);
		first.setVisibility(View.VISIBLE);
		TextView authenStep2 = (TextView) findViewById(R.id.authen_tv_step2);
		String step2 = getResources().getString(R.string.authen_step3);
		SpannableStringBuilder builder = new SpannableStringBuilder(step2);
		// every "~" in the text is replaced by the auth badge icon
		String rexg = "~";
		Pattern pattern = Pattern.compile(rexg);
		Matcher matcher = pattern.matcher(step2);
		// Each match spans one character, so for "tap ~ here" the icon replaces exactly the
		// character at index 4.
		while (matcher.find()) {
			builder.setSpan(new ImageSpan(this, R.drawable.ic_useritem_auth),
					matcher.start(), matcher.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		authenStep2.setText(builder);
	}

	private void showDlg() {
		mCommListviewDialog.setOnitemClick(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions follow the labels passed to showDialogList below: 0 calls
				// chooseFromPic, 1 calls chooseFromPhoto.
				switch (position) {
				case 0:
					mImgHandler.chooseFromPic();
					break;
				case 1:
					mImgHandler.chooseFromPhoto();
					break;
				default:
					break;
				}
				mCommListviewDialog.dismiss();
			}
		});
		mCommListviewDialog.showDialogList(new String[] { "相册", "拍照" },
				R.string.change_head);
	}

	@Override
	public void despatch(Object first, Object second, Object third,
			int method, int id, int result) {
		// Only replies to the head update (method 1306) are forwarded; replies to other methods
		// are dropped.
		if (method == 1306) {
			Message msg = new Message();
			msg.what = 52101;
			msg.obj = first;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void handleErrorInfo(String error_msg, int error_code,
			int method) {
		// Every error, whatever the method, goes to case 52102; the handler reads only obj, so
		// arg1 and arg2 are not used there.
		Message msg = new Message();
		msg.what = 52102;
		msg.obj = error_msg;
		msg.arg1 = error_code;
		msg.arg2 = method;
		mHandler.sendMessage(msg);
	}

	@Override
	public void onBackPressed() {
		Intent it = new Intent();
		// Result 1207 under request 1107 is the pair that AuthenHandler.activityResult checks.
		setResult(1207, it);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.authen_btn_1:
			showDlg();
			break;
		case R.id.authen_btn_2:
			Intent it = new Intent(this, AuthenHeadVideoActivity.class);
			startActivityForResult(it, 100);
			break;
		case R.id.title_left_tv:
			Intent it1 = new Intent();
			setResult(1207, it1);
			finish();
			break;
		default:
			break;
		}
	}

	private void showToast(String str) {
		XiehouApplication.getInstance().showToast(str);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 100 is the video screen started from button 2, and result 100 is its success
		// code.
		if (requestCode == 100 && resultCode == 100) {
			// 成功
			new UserconfigShareprefence(getApplicationContext()).setValue_int(
					"isAuth", -1);
			Intent itIntent = new Intent();
			// Result 1306 is returned instead of 1207, so the caller can tell a finished video
			// verification from a plain exit.
			setResult(1306, itIntent);
			finish();
		} else {
			// The branches below read rt as: 2 for an image too small, 1 for an upload reply to
			// parse, 10 for a failed upload.
			int rt = mImgHandler.activityResult(requestCode, resultCode, data);
			if (rt == 2) {
				showToast("图片太小");
			} else if (rt == 1) {
				JSONObject object = mImgHandler.getRtMsg(data);
				if (object != null) {
					boolean state = object.optBoolean("state");
					if (state) {
						String urlsmall = object.optString("url1");
						String urlBig = object.optString("url");
						int id = object.optInt("id");
						// The small URL ("url1") is saved as "Head" and the large one ("url") as
						// "headbig", but only when the large URL is valid.
						if (Commtool.stringValid(urlBig)) {
							SharedPreEditor
									.saveChangeUserInfo_comm(XiehouApplication
											.getInstance(), "Head",
											urlsmall);
							SharedPreEditor
									.saveChangeUserInfo_comm(XiehouApplication
											.getInstance(),
											"headbig", urlBig);
							mImgLoader.download(urlBig, mHead,
									R.drawable.commhead);
							Intent it = new Intent(
									"com.xiehou.action.me.change_data");
							UserPhoto userPhoto = new UserPhoto();
							userPhoto.setImageSmall(urlsmall);
							userPhoto.setImageLarge(urlBig);
							userPhoto.setImageID(id);
							it.putExtra("userPhoto", userPhoto);
							it.putExtra("isNew", true);
							sendBroadcast(it);
							showToast("上传成功");
						} else
							showToast(object.optString("result"));
						// Both returns leave before the 505 check, so an upload reply is never
						// also treated as an image pick.
						return;
					} else {
						showToast(object.optString("result"));
						return;
					}
				}
			} else if (rt == 10) {
				showToast("上传失败");
			}
			// This check is reached only when rt is not 1 or the upload reply could not be parsed.
			if (505 == requestCode && 605 == resultCode) {
				Serializable object = data.getSerializableExtra("selectImg");
				if (object != null && object instanceof List<?>) {
					@SuppressWarnings("unchecked")
					List<FslModel> obj = (List<FslModel>) object;
					// Only the first selected image is used; its URL is kept in urlString so case
					// 52101 can save it once the server confirms.
					if (obj != null && obj.size() > 0) {
						int imgId = obj.get(0).getId();
						String imgUrl = obj.get(0).getImgUrl();
						sendAddHeadImg(imgId);
						urlString = imgUrl;
					}
				}
			}
		}
	}

	private void sendAddHeadImg(int imgId) {
		Log.v("AuthenHeadEnterActivity", "" + imgId);
		// The operation reports back to this activity under method 1306, the value despatch
		// filters on.
		UserPhotoOperation operation = new UserPhotoOperation(this, this,
				1306);
		operation.updataUserHead(SharedPreEditor.getUserInfo(this,
				"loginCode"), SharedPreEditor.getUserInfo(this,
				"Uid"), "" + imgId);
	}

}
