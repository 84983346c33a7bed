/*
 * Builds a feedback entry from the typed text, the type index from the intent, and an optional
 * picture, then sends it with FeedbackOperation. When id is -1 it adds a new entry; otherwise it
 * replies to entry id. If a picture is attached, it is uploaded first and the returned url is put
 * into the FeedBackInfo. The picture comes through ImgHandler via a two-item dialog, and
 * onActivityResult shows a preview when a readable thumbnail is ready. Results arrive on the
 * Handler: 1502 and 1503 set result 1305 and close the screen, and 100000 shows a toast.
 */
package os.xiehou360.im.mei.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.FeedbackOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.FeedBackInfo;
import com.cn.nortenex.andengine.model.MutilMediaType;
import com.qiniu.auth.JSONObjectRet;

import java.io.File;

import org.json.JSONObject;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.image.ImgHandler;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.FileUtil;
import os.xiehou360.im.mei.utils.QiniuUploadTool;
import os.xiehou360.im.mei.widget.CommListviewDialog;

/**添加反馈*/
public class FeedbackAddActivity extends BaseActivity implements View.OnClickListener,HttpMsg{

	private TextView type_tv;
	private EditText feedback_et;
	private Handler handler;
	private ImageView imageview,add_picture_img,img_delete;
	private ImgHandler imgHandler;
	private FrameLayout image_fl;
	/**
	 * Set only when the picked thumbnail decodes to a bitmap; cleared by the delete button.
	 */
	private boolean hasImage;
	private CommListviewDialog commListviewDialog;
	private Resources resources;
	/**
	 * Index into the feedback_type array; it is sent to the server as type + 1.
	 */
	private int type;
	/**
	 * Url of the uploaded picture, or null when there is none.
	 */
	private String image=null;
	/**
	 * -1 means a new entry; any other value is the id of the entry being replied to.
	 */
	private int id=-1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_feedback);
		type=getIntent().getIntExtra("type", 0);
		id=getIntent().getIntExtra("id", -1);
		imgHandler=new ImgHandler(this, MutilMediaType.feedback);
		imgHandler.setCompressAttr(true, MutilMediaType.feedback);
		resources=getResources();
		findWidget();
		initWidget();
		initHandler();
	}
	@Override
	protected void onDestroy() {
		// Drops pending messages so that a late callback cannot finish the activity or show a
		// toast after destruction.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	private void findWidget(){
		findTitleView();
		type_tv=(TextView) findViewById(R.id.type_tv);
		feedback_et=(EditText) findViewById(R.id.feedback_et);
		imageview=(ImageView) findViewById(R.id.imageview);
		add_picture_img=(ImageView) findViewById(R.id.add_picture_img);
		image_fl=(FrameLayout) findViewById(R.id.image_fl);
		img_delete=(ImageView) findViewById(R.id.img_delete);
	}
	private void initWidget(){
		title_left_tv.setText(R.string.back);
		title_right_tv.setText(R.string.submit);
		title_right_tv.setVisibility(View.VISIBLE);
		title_tv.setText(R.string.submit_feedback);
		title_right_tv.setEnabled(false);
		title_left_tv.setOnClickListener(this);
		title_right_tv.setOnClickListener(this);
		add_picture_img.setOnClickListener(this);
		img_delete.setOnClickListener(this);
		image_fl.setOnClickListener(this);
		System.out.println(type);
		// Type values above 7 fall back to array entry 0; for example, type 9 shows the first
		// label.
		type_tv.setText("反馈类型:"+getResources().getStringArray(R.array.feedback_type)[type<=7?type:0]);
		feedback_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Empty or whitespace-only text disables submit.
				if(feedback_et.getText().toString().trim().equals(""))
					title_right_tv.setEnabled(false);
				else title_right_tv.setEnabled(true);
			}
		});
		Commtool.openKeybord(this, feedback_et);
	}
	private void initHandler(){
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Every message first hides the loading indicator shown when the user submits.
				setUnloading();
				switch (msg.what) {
				// 1502 and 1503 are the codes given to FeedbackOperation for add and reply, and
				// both count as success.
				case 1502:
					setResult(1305);
					finish();
					break;
				case 1503:
					setResult(1305);
					finish();
					break;
				case 100000:
					XiehouApplication.getInstance().showToast(msg.obj+"");
					break;
				default:
					break;
				}
			}
		};
	}
	@Override
	public void despatch(Object obj, Object info, Object other_msg, int what,
			int arg1, int arg2) {
		// Only what is forwarded; the handler needs nothing else from a success.
		handler.sendEmptyMessage(what);
	}
	@Override
	public void handleErrorInfo(String errorInfo, int errorCode, int type) {
		Message msg = new Message();
		msg.what = 100000;
		msg.obj = errorInfo;
		msg.arg1 = type;
		handler.sendMessage(msg);
	}
	private void addFeedback(String image){
		FeedbackOperation feedbackOperation=new FeedbackOperation(getApplicationContext(), this, 1502);
		feedbackOperation.addFeedback(getFeedback(image));
	}
	private void replyFeedback(){
		FeedbackOperation feedbackOperation=new FeedbackOperation(getApplicationContext(), this, 1503);
		// Uses the image field, which the upload callback sets just before calling this method.
		feedbackOperation.replyFeedback(getFeedback(image),id);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_picture_img:
			if(commListviewDialog==null)
				commListviewDialog=new CommListviewDialog(this);
			commListviewDialog.showDialogList(resources.getStringArray(R.array.add_photo_type), R.string.add_photo);
			// The item listener is set again on each tap; it is the same shared instance.
			commListviewDialog.setOnitemClick(onItemClickListener);
			break;
		case R.id.image_fl:
			if(Commtool.stringValid(imgHandler.getUploadCompressThumbnailImgPath())){
				Intent it=new Intent(this,SquareImageActivity.class);
				// The full-size path is the thumbnail path with every "small-" removed.
				it.putExtra("url", imgHandler.getUploadCompressThumbnailImgPath().replace("small-", ""));
				it.putExtra("small_url", imgHandler.getUploadCompressThumbnailImgPath());
				it.putExtra("local", true);
				startActivity(it);
			}
			break;
		case R.id.img_delete:
			image_fl.setVisibility(View.GONE);
			add_picture_img.setVisibility(View.VISIBLE);
			// image is cleared together with hasImage so that a later submit sends no picture.
			image=null;
			hasImage=false;
			if(feedback_et.getText().toString().trim().equals(""))
				title_right_tv.setEnabled(false);
			break;
		case R.id.title_left_tv:
			finish();
			break;
		case R.id.title_right_tv:
			// Every branch below ends in a handler message, and that message hides this indicator.
			setLoading(R.string.loading_data, "正在加载数据，请稍后...");
			if(id==-1){
				if(hasImage){
					imgHandler.uploadCompressImg(this, new JSONObjectRet() {

						@Override
						public void onSuccess(JSONObject json) {
						    // The add path passes the url through Commtool.urlFormat, while the
						    // reply path stores it as returned.
						    image=Commtool.urlFormat(json.optString("url", null));
							addFeedback(image);
						}

						@Override
						public void onFailure(Exception ex) {
							setUnloading();
							Message message = new Message();
							message.what = 100000;
							message.obj = "图片上传失败";
							handler.sendMessage(message);
							// A QiniuUploadTool is created and sent only when the exception
							// message, the upload media, its type, and its token are all valid
							// strings.
							if (Commtool.stringValid(ex.getMessage())
									&& imgHandler.getUploadMultiMedia() != null
									&& Commtool.stringValid(imgHandler
											.getUploadMultiMedia().getType())
									&& Commtool.stringValid(imgHandler
											.getUploadMultiMedia().getUptoken())) {
								QiniuUploadTool qiniuUploadTool = new QiniuUploadTool(
										FeedbackAddActivity.this,
										imgHandler.getUploadMultiMedia()
												.getUptoken(), imgHandler
												.getUploadMultiMedia()
												.getType(), ex.getMessage());
								qiniuUploadTool.sendData();
							}
						}
					});
				}else addFeedback(image);
			}else{
				if (hasImage) {
					imgHandler.uploadCompressImg(this,
							new JSONObjectRet() {
								@Override
								public void onSuccess(JSONObject json) {
									image = json.optString("url", null);
									replyFeedback();
								}

								@Override
								public void onFailure(Exception e) {
									Message message = new Message();
									message.what = 100000;
									message.obj = "图片上传失败";
									handler.sendMessage(message);
								}
							});
				} else
					replyFeedback();
			}
			break;
		default:
			break;
		}
	}
	AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if(commListviewDialog!=null)
				commListviewDialog.dismiss();
			// Dialog positions 0 and 1 select the two ImgHandler pick methods; any other id is
			// ignored.
			if(id>=0){
				int index=(int) id;
				if(index==0){
					imgHandler.chooseFromPic();
				}else if(index==1){
					imgHandler.chooseFromPhoto();
				}
			}
		}
	};
	private FeedBackInfo getFeedback(String image){
		FeedBackInfo feedBackInfo=new FeedBackInfo();
		// The sender's uid is read from shared preferences under "Uid".
		feedBackInfo.setUid(SharedPreEditor.getUserInfo(getApplicationContext(), "Uid"));
		feedBackInfo.setContent(feedback_et.getText().toString());
		feedBackInfo.setImage(image);
		// Stored index 0 is sent as 1.
		feedBackInfo.setType(type+1);
		return feedBackInfo;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);       
		// Flag 2 shows a "too small to upload" toast, and flag 11 is treated as a ready compressed
		// thumbnail; other flags are ignored.
		int flag=imgHandler.activityResult(requestCode, resultCode, data);
		if (flag == 2){
			XiehouApplication.getInstance().showToast("图片太小，无法上传");
		}else if(flag==11){
			File imageFile=new File(imgHandler.getUploadCompressThumbnailImgPath());
			if(imageFile.exists()){
				Bitmap bitmap=FileUtil.getImage(imageFile.getAbsolutePath());
				// A file that does not decode is deleted, and hasImage and the preview stay
				// unchanged.
				if(bitmap!=null){
					hasImage=true;
					image_fl.setVisibility(View.VISIBLE);
					add_picture_img.setVisibility(View.GONE);
					imageview.setImageBitmap(bitmap);
				}else imageFile.delete();
			}
		}
	}
}
