/*
 * Shows a picked image inside a chat-group bubble with a stretched mask over it, and uploads the
 * compressed file while showing percentage progress. A caller sets a listener, then calls
 * setAndUpload. The image is decoded and laid out, and uploadImg shows the progress overlay and
 * hands the path to ImgHandler, with mRet as the result callback. Results come back through mRet,
 * or through handleErrorInfo posting a message to mHandler for server errors. Each of these paths
 * reports the stored position to the listener, clears uploading and hides the overlay.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.MutilMediaType;
import com.qiniu.auth.JSONObjectRet;

import java.util.HashMap;

import org.json.JSONObject;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.image.ImgHandler;
import os.xiehou360.im.mei.interfaces.OnUploadImgListener;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.QiniuUploadTool;

public class MyUploadImageViewChatGroup extends RelativeLayout implements HttpMsg {
    private RelativeLayout mAllRL;
    private Context mContext;
    private Handler mHandler;
    private JSONObjectRet mRet;
    private ImgHandler mImgHandler;
    private OnUploadImgListener mListener;
    /**
     * Default failure text passed to the listener; the handler replaces it with the error_msg from
     * the message bundle when one is present.
     */
    private final String UploadFail = "上传失败";
    private Bitmap mBitmap;
    private MaskImage upload_img_mask;
    private ProgressBar progress;
    /**
     * Set true only by the position overload of setAndUpload or by setUploading; every success and
     * failure path resets it to false.
     */
    private boolean uploading;
    public boolean isUploading() {
		return uploading;
	}
	public void setUploading(boolean uploading) {
		this.uploading = uploading;
	}
	private TextView progress_tv;
    /**
     * Caller-supplied index echoed back in every listener callback, so the caller can tell which
     * upload finished.
     */
    private int position;

    public MaskImage mImageView;
    /** 上传类型（群聊图片；私聊的 MyUploadImageView 用 sendPic） */
    protected MutilMediaType uploadType = MutilMediaType.chatGroupImage;
    public MyUploadImageViewChatGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.include_chat_upload_imageview, this);
        mContext = context;
        initView();
        initHandler();
    }

    private void initView() {
        mImageView = (MaskImage) findViewById(R.id.upload_img);
        upload_img_mask = (MaskImage) findViewById(R.id.upload_img_mask);
        mAllRL = (RelativeLayout) findViewById(R.id.upload_rl);
        progress = (ProgressBar) findViewById(R.id.progress);
        progress_tv = (TextView) findViewById(R.id.progress_tv);
    }

    private void initHandler() {
        // Handler() with no arguments binds to the looper of the thread running the constructor,
        // so server errors sent through handleErrorInfo reach the listener on that thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // 52102 is the what value handleErrorInfo uses; any other code only hides the
                    // progress overlay.
                    case 52102:
                        Bundle bundle = msg.getData();
                        String errorMsg = UploadFail;
                        if (bundle != null) {
                            errorMsg = bundle.getString("error_msg");
                        }
                        // mListener must be set through setOnUploadImg before an upload starts,
                        // because every result path calls it directly.
                        mListener.Fail(errorMsg, false, false,position);
                        uploading = false;
                        hideProgress();
                        break;
                }
                hideProgress();
            }
        };
        mImgHandler = new ImgHandler(mContext, MutilMediaType.chatGroupImage);
        mRet = new JSONObjectRet() {
            @Override
            public void onFailure(Exception e) {
                // A transport failure reports flags (true, false), the server-error path reports
                // (false, false), and a decode failure in setAndUpload reports (false, true).
                mListener.Fail(UploadFail, true, false,position);
                uploading = false;
                hideProgress();
                String key = "";
                // When the exception carries a message and the handler still holds upload media
                // with a type and a token, a QiniuUploadTool is built from that token, that type
                // and the message as key, and then sendData is called.
                if (Commtool.stringValid(e.getMessage()) && mImgHandler.getUploadMultiMedia() != null) {
                    key = e.getMessage();
                    if (Commtool.stringValid(mImgHandler.getUploadMultiMedia().getType()) && Commtool.stringValid(mImgHandler.getUploadMultiMedia().getUptoken())) {
                        QiniuUploadTool qiniuUploadTool = new QiniuUploadTool(mContext, mImgHandler.getUploadMultiMedia().getUptoken(), mImgHandler.getUploadMultiMedia().getType(), key);
                        qiniuUploadTool.sendData();
                    }
                }
            }

            @Override
            public void onSuccess(JSONObject json) {
                mListener.Success(json,position);
                uploading = false;
                hideProgress();
            }
            @Override
            public void onProcess(long current, long total) {
                super.onProcess(current, total);
                // The text changes only strictly between start and end; for example, 512 of 2048
                // bytes gives 512*100/2048 = 25%, computed in long before the cast. Completion is
                // left to onSuccess, which hides the text.
                if (total > current && current > 0) {
                    progress_tv.setText((int) (current * 100 / total) + "%");
                }
            }
        };
    }

    /**
     * 压缩图片 并上传
     *
     * @param path 图片路径
     */
    public void uploadImg(String path) {
        // The overlay is shown before the upload starts, so the first onProcess update lands on
        // visible text reset to 0%.
        showProgress();
        mImgHandler.uploadCompressImg(MyUploadImageViewChatGroup.this, path, mRet);
    }

    /**
     * 压缩图片 并上传
     *
     * @param path 图片路径
     */
    public void uploadImg(String path, HashMap<String, String> map) {
        showProgress();
        // The map is forwarded to ImgHandler together with this view, which is the HttpMsg that
        // receives server errors.
        mImgHandler.uploadCompressImg(MyUploadImageViewChatGroup.this, path, map, mRet);
    }

    public void hideProgress( ){
    	upload_img_mask.setVisibility(View.GONE);
    	progress.setVisibility(View.GONE);
    	progress_tv.setVisibility(View.GONE);
    }

    private void showProgress(){
    	
    	upload_img_mask.setVisibility(View.VISIBLE);
        progress.setVisibility(View.VISIBLE);
        progress_tv.setVisibility(View.VISIBLE);
        progress_tv.setText("0%");
    }

    /**
     * 设置上传图片回调
     * @param listener
     */
    public void setOnUploadImg(OnUploadImgListener listener){
        mListener = listener;
    }

    /**
     * 显示上传图片的View
     */
    public void showView(){
        mAllRL.setVisibility(View.VISIBLE);
    }
    public void hideView(){
    	mAllRL.setVisibility(View.GONE);
    }

    /**
     * 显示并传给后台
     * @param uploadurl 显示并上传的路径
     */
    public void setAndUpload(String depicturl, String uploadurl,int pos,HashMap<String, String> map) {
    	// Position and the uploading flag are set before delegating, so an immediate decode
    	// failure already reports the right index.
    	position = pos;
    	uploading = true;
    	setAndUpload( depicturl,  uploadurl,  uploadType,map);
    }
    public void setAndUpload(String depicturl, String uploadurl,MutilMediaType typein,HashMap<String, String> map) {
        showView();
    	// A null decode result is reported straight away with no network call, and the view stays
    	// visible with a default background.
    	mBitmap = Commtool.fitSizeImg(uploadurl);
    	if(mBitmap==null){
    		mListener.Fail(UploadFail, false, true,position);
    		
            mImageView.setBackgroundResource(R.drawable.commhead);
              
    		uploading = false;
        	hideProgress();
    	}else{
    		 mImageView.setImageBitmap(mBitmap);
             /**按照图片比例调整当前View大小*/
             RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mImageView.getFinal_width(), mImageView.getFinal_height());
             mAllRL.setLayoutParams(layoutParams);

                     //蒙板图层
                     Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_mask_upload);
                     // The mask drawable is stretched to the same size as the image, so the
                     // overlay covers it exactly.
                     bitmap = zoomBitmap(bitmap, mImageView.getFinal_width(), mImageView.getFinal_height());
                     upload_img_mask.setImageBitmap(bitmap);

                     // The type chosen for this upload replaces the chatGroupImage type the
                     // handler was built with.
                     mImgHandler.setType(typein);
                     uploadImg(uploadurl, map);
    	}
    }
    /**
     * Displays a local image and sizes the container the same way setAndUpload does, but starts no
     * upload; any exception thrown inside is swallowed.
     */
    public void setImagebitmap(String url){
    	try{
    	mBitmap = Commtool.fitSizeImg(url);
    	if(mBitmap==null){
    		mListener.Fail(UploadFail, false, true,position);
    		mImageView.setImageResourseLocation(mContext,R.drawable.img_default);
    		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mImageView.getFinal_width(), mImageView.getFinal_height());
            mAllRL.setLayoutParams(layoutParams);
    		uploading = false;
        	hideProgress();
    	}else{
    		 mImageView.setImageBitmap(mBitmap);
             /**按照图片比例调整当前View大小*/
             RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mImageView.getFinal_width(), mImageView.getFinal_height());
             mAllRL.setLayoutParams(layoutParams);
    	}
    	}catch(Exception e){}
    }
    
	/**
	 * Scales a bitmap to exactly w by h without keeping the aspect ratio: a 100x50 source with
	 * w=200 and h=200 gets factors 2.0 and 4.0. It returns null for a null input, and the unscaled
	 * source if scaling throws.
	 */
	public Bitmap zoomBitmap(Bitmap bitmap, int w, int h) {
        Bitmap newbmp = null;
        if (bitmap != null) {
            try {

                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                Matrix matrix = new Matrix();
                float scaleWidht = ((float) w / width);
                float scaleHeight = ((float) h / height);
                matrix.postScale(scaleWidht, scaleHeight);
                newbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
            } catch (Exception e) {
                return bitmap;
            }
        }
        return newbmp;
    }
	@Override
	public void handleErrorInfo(String result, int status_code, int what) {
		 // The message, status code and what value 52102 are posted to mHandler, so the listener
		 // call and the view changes run on the handler's thread.
		 Message msg = new Message();
         Bundle bundle = new Bundle();
         msg.what = 52102;
         bundle.putString("error_msg", result);
         bundle.putInt("error_code", status_code);
         msg.setData(bundle);
         mHandler.sendMessage(msg);
		
	}
	/**
	 * Left empty; upload results in this view arrive through mRet and handleErrorInfo instead.
	 */
	@Override
	public void despatch(Object jObj, Object obj, Object netWorkThread,
			int what, int start, int end) {
		
	}
}
