/*
 * Collects a user's identity photo, real name and ID number, uploads the photo, then submits all
 * three and reports the pending state back to the caller. Picking a picture goes through
 * ImgHandler and onActivityResult, which sets hasImage. The submit button validates the fields,
 * save uploads the compressed image, and auth sends the resulting URL together with the text
 * fields. Server callbacks arrive through despatch or handleErrorInfo, which wrap them in Messages
 * for the handler, so all UI changes happen there; 6038 marks success and 100000 any error.
 */
package os.xiehou360.im.mei.activity.userinfo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cn.nortenex.andengine.entity.UserinfoOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.MutilMediaType;
import com.qiniu.auth.JSONObjectRet;

import java.io.File;

import org.json.JSONObject;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.image.ImgHandler;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.FileUtil;

public class UserIndentityAuthActivity extends BaseActivity implements
		HttpMsg, View.OnClickListener {
	private Handler handler;
	private EditText indentity_edittext, nickname_edittext;
	
	private ImageView indentity_img;
	
	private Button authen_btn;
	private LinearLayout indentity_ll;
	private ImageButton delete_img;
	private ImgHandler imgHandler; 
	/**
	 * Set only once a picked image decodes into a bitmap and cleared by the delete button;
	 * submission is refused while it is false.
	 */
	private boolean hasImage;
	
	// characters accepted by the ID number field
	private String only_input = "qwertyuioplkjhgfdsazxcvbnmQWERTYUIOPLKJHGFDSAZXCVBNM1234567890";
	
	@Override
	protected void onDestroy() { 
		super.onDestroy();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_indentity_auth);
		imgHandler = new ImgHandler(this,MutilMediaType.feedback); 
		// Compression is switched on here; later steps preview, upload and delete the compressed
		// copy through the getUploadCompress path methods.
		imgHandler.setCompressAttr(true,MutilMediaType.indentityAuth); 
		
		initWidget();
		initHandler();
	}

	private void initWidget() {

		findTitleView();
		
		indentity_img = (ImageView) findViewById(R.id.indentity_img);
		nickname_edittext = (EditText) findViewById(R.id.nickname_edittext);
		indentity_edittext = (EditText) findViewById(R.id.indentity_edittext);
		authen_btn = (Button) findViewById(R.id.authen_btn);
		indentity_ll = (LinearLayout) findViewById(R.id.indentity_ll);
		delete_img = (ImageButton) findViewById(R.id.delete_img);
		
		title_left_tv.setText(R.string.back);
		title_left_tv.setOnClickListener(this);
		title_right_tv.setVisibility(View.GONE);
		title_tv.setText("实名认证");
		
		indentity_ll.setOnClickListener(this);
		authen_btn.setOnClickListener(this);
		delete_img.setOnClickListener(this);
		
		indentity_img.setOnClickListener(this);
		
		// Limits typed characters to the ASCII letters and digits in only_input, so spaces or
		// punctuation never reach the ID field; the listener also reports the password variation
		// as the field's input type.
		indentity_edittext.setKeyListener(new DigitsKeyListener() {
			@Override
			public int getInputType() {
				return InputType.TYPE_TEXT_VARIATION_PASSWORD;
			}

			@Override
			protected char[] getAcceptedChars() {
				return only_input.toCharArray();
			}
		});
	}

	private void initHandler() {
		// Created on the thread running onCreate, so messages posted from the upload callback and
		// the HTTP callbacks are handled there.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 6038:
					// The local compressed files are no longer needed once the server has accepted
					// the request.
					deleteImage();
					setUnloading();
					XiehouApplication.getInstance().showToast("提交成功，审核中");
					new UserconfigShareprefence(UserIndentityAuthActivity.this).setValue_int("cardState",1);//正在认证
					Intent itIntent = new Intent();
					itIntent.putExtra("key", "cardState");
					itIntent.putExtra("value", 1);//正在认证
					itIntent.putExtra("type", 12);
					// The caller receives the key, value and type extras together with result code
					// 1302.
					setResult(1302,itIntent);
					finish();
					break;
				case 100000:
					// Used for upload failures and server errors alike; msg.obj holds the text to
					// show.
					setUnloading();
					XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
					break;
				default:
					break;
				}

			}
		};
	}
	
	/**
	 * Removes the compressed image and its thumbnail if present; any exception is swallowed, so
	 * callers carry on either way.
	 */
	public void deleteImage(){
		try {
			File f = new File(imgHandler.getUploadCompressImgPath());
			if(f.exists())
				f.delete();
			File f2 = new File(imgHandler.getUploadCompressThumbnailImgPath());
			if(f2.exists())
				f2.delete();
		} catch (Exception e) {
			
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) { 
		case R.id.title_left_tv:
			finish(); 
			break;
		// Both the preview image and the placeholder layout open the picker, so a chosen image can
		// be replaced by tapping it.
		case R.id.indentity_img:
			imgHandler.chooseFromPic();
			break;
		case R.id.delete_img:
			// Returns the screen to the placeholder state and removes the local files, so a new
			// picture is required before submitting.
			hasImage = false;
			indentity_img.setVisibility(View.GONE);
			indentity_ll.setVisibility(View.VISIBLE);
			delete_img.setVisibility(View.GONE);
			deleteImage();
			break;
		case R.id.indentity_ll:
			imgHandler.chooseFromPic();
			break;
		case R.id.authen_btn:
			// Checks run in order and stop at the first failure with a toast: image present, name
			// non-empty, name all Chinese, ID non-empty, ID length.
			if(!hasImage){
				XiehouApplication.getInstance().showToast("请上传照片");
				return;
			}
			if (nickname_edittext.getText().toString().trim()
					.equals("")) {
				XiehouApplication.getInstance()
						.showToast("请填写真实姓名");
				return;
			}
			if (!checkNameChese(nickname_edittext.getText().toString().trim()))
			{
				XiehouApplication.getInstance()
			.showToast("真实姓名只能为中文");
				return;
			}
			if (indentity_edittext.getText().toString().trim()
					.equals("")) {
				XiehouApplication.getInstance()
						.showToast("请填写身份证号码");
				return;
			}
			// Only trimmed lengths 15 and 18 pass; a 16-character entry is rejected here.
			if (!(indentity_edittext.getText().toString().trim().length() == 15||indentity_edittext.getText().toString().trim().length()==18)) {
				XiehouApplication.getInstance()
						.showToast("请填写15或18位的身份证号码");
				return;
			}
			
			save();
			break;
		default:
			break;
		}
	}	private void save() {
		// The loading indicator stays until the handler receives either 6038 or 100000.
		setLoading(R.string.operation_ing, null);
		imgHandler.uploadCompressImg(this, new JSONObjectRet() {  
			@Override
			public void onFailure(Exception ex) { 
				Message message = new Message();
				message.what = 100000;
				message.obj = "图片上传失败";
				handler.sendMessage(message); 
			}  
			@Override
			public void onSuccess(JSONObject obj) {
				System.out.println(obj.toString());
				// An absent url field defaults to an empty string before formatting; only a URL
				// that Commtool.stringValid accepts is submitted, otherwise the upload is reported
				// as failed.
				String image = Commtool.urlFormat(obj.optString("url", ""));
				if (Commtool.stringValid(image)) { 
					auth(image);
				} else {
					Message message = new Message();
					message.what = 100000;
					message.obj = "图片上传失败";
					handler.sendMessage(message);
				}
			}
		});
	}
	
	private void auth(String image) {
		// This activity is the HttpMsg receiver, and 6038 is the type the handler matches for
		// success.
		UserinfoOperation userinfoOperation = new UserinfoOperation(this,
				this, 6038);
		userinfoOperation.indentityAuth(getLoginKey(),
				getMyUid(), image,indentity_edittext.getText().toString().trim(),
				nickname_edittext.getText().toString().trim());
	}

	@Override
	public void despatch(Object obj, Object object1, Object extra, int type,
			int arg1, int arg2) {
		// Copies the callback values into a Message so that the handler, not the calling thread,
		// touches the views.
		Message message = new Message();
		message.obj = obj;
		message.what = type;
		message.arg1 = arg1;
		message.arg2 = arg2;
		handler.sendMessage(message);

	}

	@Override
	public void handleErrorInfo(String errorInfo, int errorCode, int responseCode) {
		// The error code and response code are dropped; only the text reaches the toast.
		Message message = new Message();
		message.obj = errorInfo;
		message.what = 100000;
		handler.sendMessage(message);
	}
	

 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Per its toast, 2 means the picture was too small to upload; on 11 the compressed file is
		// decoded for the preview.
		int rt  = imgHandler.activityResult(requestCode, resultCode, data);
		if(rt == 2){
			XiehouApplication.getInstance().showToast("图片太小，无法上传");
		}else if (rt == 11) {
			File f = new File(imgHandler.getUploadCompressImgPath());
			if(f.exists()){
				Bitmap bitmap = FileUtil.getImage(f.getAbsolutePath());
				// A file that cannot be decoded is deleted and the preview is left unchanged.
				if(bitmap != null){
					hasImage = true;
					indentity_img.setVisibility(View.VISIBLE);
					indentity_ll.setVisibility(View.GONE);
					delete_img.setVisibility(View.VISIBLE);
					indentity_img.setImageBitmap(bitmap);
				}else{
					f.delete();
				}
			}
		}
	}
	/**
	 * Accepts CJK ideographs and also general punctuation, CJK symbols and halfwidth/fullwidth
	 * forms, so a name like 李四 passes while any Basic Latin letter such as L fails.
	 */
	public boolean isChinese(char c) {
		Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
		if (ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
				|| ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
				|| ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A// GENERAL_PUNCTUATION判断中文的“号
				|| ub == Character.UnicodeBlock.GENERAL_PUNCTUATION// CJK_SYMBOLS_AND_PUNCTUATION判断中文的。号
				|| ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
				|| ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) {
			return true;
		}
		return false;
	}

	/**
	 * Returns true only if every char passes isChinese; an empty string yields true, but onClick
	 * rejects empty names before this runs.
	 */
	public boolean checkNameChese(String name) {
		boolean res = true;
		char[] cTemp = name.toCharArray();
		for (int i = 0; i < name.length(); i++) {
			if (!isChinese(cTemp[i])) {
				res = false;
				break;
			}
		}
		return res;
	}
}
