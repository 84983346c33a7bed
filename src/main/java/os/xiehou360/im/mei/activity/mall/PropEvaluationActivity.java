/*
 * Lets the user write a review of up to 140 characters for the IntegralGood passed in the "info"
 * extra, attach up to four pictures, and submit both. Pictures come from a gallery-or-camera
 * dialog through ImgHandler and onActivityResult; addImgView and deleteImgView keep the four
 * slots, the bitmaps, the local paths and imgNum in step. On submit, uploadimg uploads the
 * pictures one at a time through a chained callback. It then calls sendData, which sends the text
 * and the comma-joined returned names. despathMsg posts the server reply to handleMsg, which shows
 * it and closes the screen.
 */
package os.xiehou360.im.mei.activity.mall;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.entity.IntegralMarketRequest;
import com.cn.nortenex.andengine.model.IntegralGood;
import com.cn.nortenex.andengine.model.MutilMediaType;
import com.qiniu.auth.JSONObjectRet;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.AlinBaseActivity;
import os.xiehou360.im.mei.image.ImgHandler;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.FileUtil;
import os.xiehou360.im.mei.utils.ImgCacheUtil;
import os.xiehou360.im.mei.widget.CommDialog;
import os.xiehou360.im.mei.widget.CommListviewDialog;

public class PropEvaluationActivity extends AlinBaseActivity{
	private JSONObjectRet jsonObjectRet;
	private ImgHandler mImgHandler;
	private CommListviewDialog mCommDialog;
	private CommDialog mTipDialog;
	private IntegralGood mGood;
	
	/**
	 * Slots 0-3 hold the chosen previews; index maxSize holds the add-picture placeholder, and the
	 * slot just after the last picture shares that same placeholder reference.
	 */
	private Bitmap[] mBitmaps;
	private int[] addImgRLids = {R.id.integralevaluation_rl1, R.id.integralevaluation_rl2, R.id.integralevaluation_rl3, R.id.integralevaluation_rl4};
	private int[] addImgids = {R.id.integralevaluation_iv1, R.id.integralevaluation_iv2,R.id.integralevaluation_iv3, R.id.integralevaluation_iv4};
	private int[] btnImgids = {R.id.integralevaluation_close1, R.id.integralevaluation_close2,R.id.integralevaluation_close3, R.id.integralevaluation_close4};
	
	private RelativeLayout[] addImgRl;
	private ImageView[] addImg,closeImg;
	private int imgNum;
	/**
	 * imgNameList has maxSize+1 entries so that deleteImgView's left shift, which reads entry i+1
	 * up to imgNum, stays in bounds when all four pictures are set. imgRtNameList is filled in
	 * slot order by the upload callback.
	 */
	private String[] imgNameList,imgRtNameList;
	private final int maxSize=4;
	private final int maxLimitSize=140;
	/**
	 * Slot of the upload in flight, read and advanced by the shared upload callback.
	 */
	private int nowUploadIndex = 0;
	
	private EditText mEditText;
	private TextView mEditLimit;
	
	@Override
	protected void setContView() {
		// The id must be numeric because sendData parses it with Integer.parseInt; a missing good
		// or a non-numeric id closes the screen before any layout is set.
		mGood=(IntegralGood) getIntent().getSerializableExtra("info");
		if (mGood==null || !Commtool.isNumeric(mGood.getId()))
			finish();
		else
			setContentView(R.layout.activity_integralevaluation);
	}
	
	@Override
	protected void initData() {
		urlType=1808;
		mBitmaps=new Bitmap[maxSize+1];
		
		addImgRl=new RelativeLayout[maxSize];
		addImg=new ImageView[maxSize];
		closeImg=new ImageView[maxSize];
		imgNameList=new String[maxSize+1];
		imgRtNameList=new String[maxSize];
		imgNum=0;
		
		mImgHandler=new ImgHandler(this,MutilMediaType.feedback);
		mImgHandler.setNeedUpload(false);
		mImgHandler.setCompressAndRandom(true, true);
		
		mCommDialog=new CommListviewDialog(this);
		// Position 0 opens the gallery and position 1 the camera; the picked image comes back
		// through onActivityResult.
		mCommDialog.setOnitemClick(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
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
				mCommDialog.dismiss();
			}
		});
		
		mTipDialog=new CommDialog(this);
	}

	@Override
	protected void initView() {
		title_left_tv.setText(R.string.back);
		title_tv.setText("晒单");
		title_right_tv.setText(R.string.commit);
		title_right_tv.setOnClickListener(this);
		title_right_tv.setEnabled(false);
		
		mEditLimit=(TextView) findViewById(R.id.integralevaluation_assist);
		mEditLimit.setText("0"+"/"+maxLimitSize);
		mEditText=(EditText) findViewById(R.id.integralevaluation_et);
		mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLimitSize)});
		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) { }
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) { }
			@Override
			public void afterTextChanged(Editable s) {
				// Submit stays disabled while the text is empty, so a review is never sent without
				// text. For example, typing 12 characters shows "12/140" and enables submit.
				int num=mEditText.getText().length();
				mEditLimit.setText(num+"/"+maxLimitSize);
				if (num>0)
					title_right_tv.setEnabled(true);
				else
					title_right_tv.setEnabled(false);
			}
		});
		
		// The three id arrays are parallel, so slot i uses the i-th layout, image and close-button
		// ids.
		for (int i=0;i<addImgRl.length;i++) {
			addImgRl[i]=(RelativeLayout) findViewById(addImgRLids[i]);
			addImg[i]=(ImageView) findViewById(addImgids[i]);
			closeImg[i]=(ImageView) findViewById(btnImgids[i]);
			
			addImgRl[i].setOnClickListener(this);
			closeImg[i].setOnClickListener(this);
		}
		initImgView();
	}

	@Override
	protected void handleMsg(Message msg) {
		hideLoading();
		Bundle bundle = msg.getData();
		switch (msg.what) {
		// despathMsg posts every reply with this code; obj is shown as a toast before the screen
		// closes.
		case 52101:
			showToast((String)msg.obj);
			finish();
			break;
			
		case 52102:
			// Error replies without a bundle get the generic toast and return early.
			if (bundle==null) {
				showToast(1);
				return;
			}
			else
				showToast(bundle.getString("error_msg"));
			break;
			
		default:
			break;
		}
	}

	private void sendData(){
		if (loading)
			showLog(1);
		else{
			showLoading();
			
			StringBuffer strBuffer = new StringBuffer();  
            // Joins only valid names within the first imgNum entries, and only if the first one is
            // valid. For example, with names a, b, c and imgNum 3 the result is "a,b,c"; with no
            // pictures it stays empty.
            if (Commtool.stringValid(imgRtNameList[0])){
            	strBuffer.append(imgRtNameList[0]);
            	for (int i=1;i<imgRtNameList.length && i<imgNum;i++)  
            	{  
            		if (Commtool.stringValid(imgRtNameList[i])){
                		strBuffer.append(",");  
                		strBuffer.append(imgRtNameList[i]);  
                	}
            	} 
			}
			
			IntegralMarketRequest request=new IntegralMarketRequest(this, this,urlType);
			// parseInt cannot fail here, because setContView already closed the screen for a
			// non-numeric id.
			request.requestSubmitEvaluation(selfUid,Integer.parseInt(mGood.getId()),mEditText.getText().toString(),strBuffer.toString());
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_left_tv){
			// Asks for confirmation before leaving when text or pictures would be lost; the
			// dialog's confirm action dismisses it and finishes.
			if (mEditText.getText().length()>0 || imgNum!=0)
				mTipDialog.showDialogComm(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mTipDialog.dismiss();
						finish();
					}
				}, 26, null, null);
			else
				finish();
		}
		else
			clickHandle(v);
	}
	
	@Override
	protected void showLoading(){
		setLoading(0, "正在发布...");
	}
	
	@Override
	protected void clickHandle(View v) {
		// 1-4: image slots, 5-8: their close buttons
		int position=0;
		switch (v.getId()) {
		case R.id.title_right_tv:
			uploadimg();
			break;
		case R.id.integralevaluation_rl1:
			position=1;
			break;
		case R.id.integralevaluation_close1:
			position=5;
			break;
		case R.id.integralevaluation_rl2:
			position=2;
			break;
		case R.id.integralevaluation_close2:
			position=6;
			break;
		case R.id.integralevaluation_rl3:
			position=3;
			break;
		case R.id.integralevaluation_close3:
			position=7;
			break;
		case R.id.integralevaluation_rl4:
			position=4;
			break;
		case R.id.integralevaluation_close4:
			position=8;
			break;
		default:
			break;
		}
		// Filled slots are 1..imgNum, so position imgNum+1 is the slot showing the placeholder and
		// opens the picker. Close-button positions above maxSize map to slot index
		// position-maxSize-1; for example, close2 gives 6, which maps to index 1.
		if (position>0){
			if (position==imgNum+1)
				mCommDialog.showDialogList(new String[]{"相册", "拍照"}, R.string.select_pic);	
			else if (position > maxSize)
				deleteImgView(position-maxSize-1);
		}
	}

	private void uploadimg() {
		// With pictures, the text is sent only after every upload succeeds; with none, it is sent
		// right away.
		if (imgNum!=0) {
			if (loading)
				showLog(1);
			else {
				showLoading();
				loading = true;
				nowUploadIndex=0;
				jsonObjectRet = new JSONObjectRet() {
					@Override
					public void onFailure(Exception ex){
						showToast("请求失败，请稍后再试...");
						hideLoading();
					}

					@Override
					public void onSuccess(JSONObject obj) {
						boolean s=obj.optBoolean("state");
						String rtName=obj.optString("url");
						
						// A failed reply stops the chain, so no later pictures upload and sendData
						// is not called.
						if (!s){
							showToast("请求失败，请稍后再试...");
							hideLoading();
						}
						else {
							// The next upload starts from inside this callback, so uploads run
							// strictly one after another in slot order, and imgRtNameList ends up
							// in the same order as imgNameList.
							imgRtNameList[nowUploadIndex]=rtName;
							nowUploadIndex++;
							if (nowUploadIndex < imgNum) 
								mImgHandler.uploadCompressImg(PropEvaluationActivity.this, imgNameList[nowUploadIndex], jsonObjectRet);
							else {
								hideLoading();
								sendData();
							}
						}
					}
				};
				mImgHandler.uploadCompressImg(this,imgNameList[nowUploadIndex], jsonObjectRet);
			}
		}
		else
			sendData();
	}

	@Override
	protected void changeView(int type) { }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Mode 11 is the picked-image result; other modes are ignored here.
		int mode=mImgHandler.activityResult(requestCode,resultCode,data);
		if (mode==11){
			List<String> rtNames=mImgHandler.getRtName(data);
			// Entry 0 names the file decoded for the preview; entry 1 names the file whose path is
			// stored for upload. Both live in the user's ImgCacheUtil folder.
			if (rtNames!=null && rtNames.size()>1){
				File chooseImage = new File(new ImgCacheUtil(selfUid).getFile_path() + File.separator + rtNames.get(0));
		        if (chooseImage.exists()) {
		        	Bitmap bitmap=FileUtil.getImage(chooseImage.getAbsolutePath());
		        	if (bitmap!=null){
		        		imgNameList[imgNum]=new ImgCacheUtil(selfUid).getFile_path() + File.separator + rtNames.get(1);
		        		addImgView(bitmap);
		        	}
		        	else
		        		chooseImage.delete();
		        }
			}
		}
	}
	
	private void initImgView(){
		mBitmaps[0]= BitmapFactory.decodeResource(getResources(), R.drawable.btn_add_pic_96);
		// The same placeholder bitmap is kept at index maxSize so that addImgView and
		// deleteImgView can copy it into the next empty slot.
		mBitmaps[maxSize]=mBitmaps[0];
		addImg[0].setImageBitmap(mBitmaps[maxSize]);
	}
	
	private void addImgView(Bitmap bitmap){
		// From the third picture on (imgNum 3), the picture goes into the last slot and no
		// placeholder follows. Otherwise, for example at imgNum 0, the picture fills slot 0, the
		// placeholder moves to slot 1, close 0 shows, and imgNum becomes 1.
		if (imgNum>maxSize-2){
			mBitmaps[maxSize-1]=bitmap;
			addImg[maxSize-1].setImageBitmap(mBitmaps[maxSize-1]);
			closeImg[maxSize-1].setVisibility(View.VISIBLE);
			imgNum++;
		}
		else {
			mBitmaps[imgNum]=bitmap;
			addImg[imgNum].setImageBitmap(mBitmaps[imgNum]);
			if (imgNum<maxSize-1){
				mBitmaps[imgNum+1]=mBitmaps[maxSize];	
				addImg[imgNum+1].setImageBitmap(mBitmaps[imgNum+1]);
			}
			closeImg[imgNum].setVisibility(View.VISIBLE);
			imgNum++;
		}
	}
	
	private void deleteImgView(int index){
		if (index<=imgNum && index>=0){
			mBitmaps[index].recycle();
			
			// Shifting left also pulls the placeholder down. For example, with imgNum 2 and index
			// 0, [A,B,P] becomes [B,P], later slots are cleared, and imgNum becomes 1.
			for (int i=index;i<imgNum;i++){
				mBitmaps[i]=mBitmaps[i+1];
				imgNameList[i]=imgNameList[i+1];
			}
			for (int i=imgNum;i<maxSize;i++){
				mBitmaps[i]=null;
				imgNameList[i]=null;
			}
			imgNum--;
			
			// Redraws every slot from index on and hides close buttons past the last picture.
			for (int i=index;i<maxSize;i++){
				addImg[i].setImageBitmap(mBitmaps[i]);
				if (i>imgNum-1)	
					closeImg[i].setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	protected void despathMsg(Object result, Object ob2, Object ob3, int zipCode,
			int compressCode, int plainCode) {
		// Every reply is routed to handleMsg as a success (52101), carrying the result object.
		Message message = new Message();
		message.what = 52101;
		message.obj = result;
		mHandler.sendMessage(message);
	}
	
}
