/*
 * Loads an image named by the launching Intent, checks it against size limits held in static
 * ImageData fields, and lets the user rotate it and choose a crop area through CropImageHelper. On
 * send it writes the cropped and then compressed or enlarged result through ImgCacheUtil, and then
 * either returns at once or uploads the written file with UploadMultiMedia, whose JSONObjectRet
 * callbacks post 52101 or 52102 to mHandler. Every outcome finishes with result code 604 and an
 * "info" code: the load code, 9 for cancel, 11 or 12 for a local save, 1 with the server JSON
 * after an upload, and 10 after a failed upload. setImgCropSize must run before getmBitmap,
 * because loading reads those statics and changes them.
 */
package os.xiehou360.im.mei.image;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.MutilMediaType;
import com.qiniu.auth.JSONObjectRet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.image.filter.ImageData;
import os.xiehou360.im.mei.image.filter.view.CropImageHelper;
import os.xiehou360.im.mei.image.filter.view.CropImageView;
import os.xiehou360.im.mei.utils.CommLoadingDialog;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.ImgCacheUtil;
import os.xiehou360.im.mei.utils.QiniuUploadTool;
import os.xiehou360.im.mei.utils.UploadMultiMedia;

/**
 * 裁剪图片并上传
 */
public class CropAndSendImg extends Activity implements View.OnClickListener,HttpMsg{
	
	private TextView mSend;
	private TextView mCancel;
	private CropImageView mImageView;
	private String mUid;
	private CropImageHelper mHelper;
    private Handler mHandler;
    
    /**
     * Set on the first send tap and never cleared, so later taps on send do nothing.
     */
    private boolean rightClicked = false;
	private Bitmap mBitmap;
	
	private UploadMultiMedia uploadMultiMedia;
	private MutilMediaType mType;
	private JSONObjectRet jsonObjectRet;
	/**
	 * Marks a retry; when true, sendImg skips saving and uploads the file already written.
	 */
	private boolean sendSecond = false;
	
	private boolean needUpload = true;
	/**
	 * Set when the source file is under ImageData.minSize bytes; saveImg then enlarges with
	 * zoomout instead of compressing.
	 */
	private boolean needZoomOutPic = false;
	/**
	 * Taken from the "other2_msg" extra; when set, saveImg also writes the whole uncropped bitmap,
	 * compressed, as type 4 before the crop.
	 */
	private boolean needCropTwoPic = false;//裁剪两份图片
	/**
	 * Time in milliseconds of the last rotation tap, used to ignore repeats.
	 */
	private long time = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, which runs later and only after
		// a successful load.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//设默认的图片大小
		setImgCropSize();

		//根据不同的情况设置不同的图片大小
		boolean unique = getIntent().getBooleanExtra("other_msg", false);
		if (unique) {
			ImageData.uniquePic = true;
		}
		// Only code 8 means mBitmap is ready; any other code goes back to the caller as "info".
		int rt = getmBitmap();
		if (rt != 8) {
			Intent it = new Intent();
			it.putExtra("info", rt);
			setResult(604, it);
			finish();
		} else {
			setContentView(R.layout.activity_crop_send_img);
			needUpload = getIntent().getBooleanExtra("needupload", true);
			groupId = getIntent().getStringExtra("groupId");
			needCropTwoPic = getIntent().getBooleanExtra("other2_msg", false);
			// initView needs mBitmap from getmBitmap, and mHandler and the upload callback are
			// both ready before any tap can start an upload.
			initView();
			initHandler();
			initData();
		}
	}
	
	/**
	 * This resets the shared static ImageData sizes on every create. Screens 640px or wider get
	 * the ImageData defaults back, so no earlier crop's raised or lowered values stay.
	 */
	private void setImgCropSize() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int w = dm.widthPixels;  
        ImageData.uniquePic = false;
        if (w < 480) {
        	ImageData.minWidth = 320;
    		ImageData.minHeight = 320;
    		ImageData.minPicSize = 51200;
        } else if (w < 640) {//480-640
        	ImageData.minWidth = 480;
        	ImageData.minHeight = 480;
        	ImageData.minPicSize = 117000;
        } else {
        	ImageData.minWidth = 640;
        	ImageData.minHeight = 640;
        	ImageData.minPicSize = 200 * 1024;
        }
	}
	
	private void initData() {
		mUid = SharedPreEditor.getUserInfo(this, "Uid");

		// The activity is passed as both context and HttpMsg listener, so upload errors reach
		// handleErrorInfo.
		uploadMultiMedia = new UploadMultiMedia(this,this,MutilMediaType.userPic);
		jsonObjectRet = new JSONObjectRet() {
			@Override
			public void onFailure(Exception ex) {
				if (ex.equals("")) {
					if (sendSecond) {//发送两次 两次都出问题才给用户提示
						mHandler.sendEmptyMessage(52102);
					} else {//第一次失败 重传
						sendSecond = true;
						sendImg();
					}
				} else{
					// Posts the failure result, then reports the error through QiniuUploadTool,
					// but only when the error message, upload type and upload token are all
					// non-empty.
					mHandler.sendEmptyMessage(52102);
					if (Commtool.stringValid(ex.getMessage()) && Commtool.stringValid(uploadMultiMedia.getType()) && Commtool.stringValid(uploadMultiMedia.getUptoken())){
						QiniuUploadTool qiniuUploadTool = new QiniuUploadTool(CropAndSendImg.this, uploadMultiMedia.getUptoken(), uploadMultiMedia.getType(),ex.getMessage());
						qiniuUploadTool.sendData();
					}
				} 
			}
					
			@Override
			public void onSuccess(JSONObject response) {
					
				// The response JSON travels as a string in the message bundle and comes back to
				// the caller as the "json" extra.
				Message message = new Message();
				message.what = 52101;
				Bundle bundle = new Bundle();
				bundle.putString("json", response.toString());
				message.setData(bundle);
				mHandler.sendMessage(message);
			}
		};
    }
	
	private void initHandler() {
		// Built on the main thread, so upload callbacks that post here get their dialog closed and
		// their result set on that thread.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				dismissAlert();
				switch (msg.what) {
				case 52101://服务端返回成功
					Intent intent = new Intent();
					intent.putExtra("info", 1);
					Bundle bundle = msg.getData();
					if (bundle != null) {
						intent.putExtra("json", bundle.getString("json"));
					}
					setResult(604, intent);
					finish();
					break;
				case 52102:
					Intent it = new Intent();
					it.putExtra("info", 10);
					setResult(604, it);
					finish();
					break;
				default:
					break;
				}
			}
		};
	}
	
	private String groupId;
	/**
	 * Returns 8 and sets mBitmap on success, 2 when the image is below the minimum size, 3 when
	 * memory is judged too low, 4 on any exception, and 5 for no path, a null decode or a zero
	 * dimension.
	 */
	private int getmBitmap() {
		int ret = 0;
		FileInputStream fis = null;
		
		String path = null;
		boolean needDelete = false;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			path = bundle.getString("path");
			needDelete = bundle.getBoolean("needdelete", false);
			// The media type read here is later handed to uploadMultiMedia by sendImg.
			mType = (MutilMediaType) bundle.get("type");
		}
		if (path != null) {
			try {
				fis=new FileInputStream(path);
				int size = fis.available();
				BitmapFactory.Options options=new BitmapFactory.Options();
				options.inJustDecodeBounds=false;
				options.inPurgeable = true;
				options.inInputShareable = true;
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				long free = Runtime.getRuntime().freeMemory();
				ActivityManager am = (ActivityManager)CropAndSendImg.this.getSystemService(CropAndSendImg.this.ACTIVITY_SERVICE); 
				int MemoryClass = am.getMemoryClass();
				// Stays 1 unless the file is downsampled; it feeds both inSampleSize and the
				// memory estimates.
				int num = 1;//降倍
				if (size > ImageData.minPicSize*4) {//超过minPicSize的4倍则降采样
					num = (int)Math.sqrt(size/ImageData.minPicSize);
					if (size/num*5 > free) {
						num++;
					}
					options.inSampleSize = num;
				}
				
				// Estimates decoded bytes as size/num² × 5 and refuses only on a memory class of
				// 32 or less; for example 4,000,000 bytes at num 2 gives 5,000,000. A class under
				// 32 shows an out-of-memory toast and exactly 32 shows an image-too-large toast,
				// and both return 3.
				if (size/num/num*5 >= free && MemoryClass <= 32) {
					if (MemoryClass < 32) {
						XiehouApplication.getInstance().showToast("内存不足");
						fis.close();
						ret = 3;
					} else {
						XiehouApplication.getInstance().showToast("图片过大");
						fis.close();
						ret = 3;
					}
				} else {
					Bitmap bitmap = BitmapFactory.decodeStream(fis, null, options);
					if (bitmap != null) {
						if (size < ImageData.minSize) {//如果原图太小 则放大图片
							needZoomOutPic = true;
							ImageData.minHeight = 320;
							ImageData.minWidth = 320;
						}
						//设置最终保存图片的大小
						if (ImageData.uniquePic) {
							// The height follows a 235:416 ratio; for a minWidth of 640 it is
							// 640*416/235 = 1132 in integer math.
							ImageData.minHeight = ImageData.minWidth * 416 / 235;
						}
						if (bitmap.getWidth() < ImageData.minWidth || bitmap.getHeight() < ImageData.minHeight) {
							if (bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {//图片格式错误
								return ret=5;
							} else {
								if (bitmap.getWidth() < ImageData.minWidth || bitmap.getHeight() < ImageData.minHeight) {
									// This point is reached only when num is still 1, since no
									// downsampling happened, so the image really is under the
									// minimum and 2 is returned.
									if (size <= ImageData.minPicSize*4) {
										return ret = 2;//图片太小
									}
									// The sample size is reduced by the larger shortfall: num 4
									// with a 600×800 bitmap and a 640×640 minimum gives scale
									// 640/600 ≈ 1.067 and tmp (int)(4/1.067) = 3, and the file is
									// decoded again from a new stream.
									double scalex = (ImageData.minWidth+0.0)/bitmap.getWidth();
							    	double scaley = (ImageData.minHeight+0.0)/bitmap.getHeight();
							    	double scale = Math.max(scalex, scaley);
							    	free = Runtime.getRuntime().freeMemory();
									MemoryClass = am.getMemoryClass();
									int tmp = num;
									tmp = (int)(tmp/scale);
									if ((size/tmp)*5 >= free && MemoryClass <= 32) {
										if (MemoryClass < 32) {
											XiehouApplication.getInstance().showToast("内存不足");
											return ret=3;
										} else {
											XiehouApplication.getInstance().showToast("图片过大");
											return ret=3;
										}
									} else {
										bitmap.recycle();
										// BitmapFactory treats an inSampleSize below 1 as 1, so a
										// tmp of 0 decodes at full size.
										options.inSampleSize = tmp;
										FileInputStream fisout = new FileInputStream(path);
										bitmap = BitmapFactory.decodeStream(fisout, null, options);
										// Even the finer decode can still fall short, and that
										// case also returns 2.
										if (bitmap.getWidth() < ImageData.minWidth || bitmap.getHeight() < ImageData.minHeight) {
											return ret = 2;
										}
										
									}
								}
							}
						}
						//删除拍照
						if (needDelete) {
							// The source file is deleted only after every size check has passed.
							File file = new File(path);
							if (file.exists()) {
								file.delete();
							}
						}
						mBitmap = bitmap;
						ret = 8;
					} else {//图片错误
						XiehouApplication.getInstance().showToast("图片处理出错");
						ret = 5;
					}
				}
			} catch (FileNotFoundException e) {
				XiehouApplication.getInstance().showToast("图片处理出错");
				if (e != null) {
					e.printStackTrace();
				}
				ret = 4;
			} catch (Exception e){
				XiehouApplication.getInstance().showToast("图片处理出错");
				if (e != null) {
					e.printStackTrace();
				}
				ret = 4;
			}
		} else {
			ret = 5;
		}
		return ret;
	}
	
	private void initView() {
		mCancel = (TextView) findViewById(R.id.cropimg_btn_cancel);
		mSend = (TextView) findViewById(R.id.cropimg_btn_send);
		mCancel.setOnClickListener(this);
		mSend.setOnClickListener(this);
		ImageView mRotationIV = (ImageView)findViewById(R.id.img_iv_rotation);
		mRotationIV.setOnClickListener(this);
		mImageView = (CropImageView) findViewById(R.id.crop_image);
		mHelper = new CropImageHelper(this, mImageView, mBitmap);
		mHelper.prepareAndCrop();
	}
	@Override
	public void onClick(View v) {
		Intent it = new Intent();
		switch (v.getId()) {
		case R.id.img_iv_rotation:
			//500ms内的重复点击忽略
			long timeTmp = System.currentTimeMillis() ;
			if (timeTmp - time < 500) {
				time = timeTmp;
				break;
			}
			time = timeTmp;
			long free = Runtime.getRuntime().freeMemory();
			ActivityManager am = (ActivityManager)CropAndSendImg.this.getSystemService(CropAndSendImg.this.ACTIVITY_SERVICE); 
			int MemoryClass = am.getMemoryClass();
			// Refuses rotation only when both free heap is under 8 MB and the memory class is
			// below 32.
			if (free < 8 * 1024 * 1024L && MemoryClass < 32) {//内存不足
				XiehouApplication.getInstance().showToast("内存不足");
				break;
			}
			mBitmap = turnAngleImg();
			// A new helper is built so that the crop view works on the rotated bitmap.
			if (!mBitmap.isRecycled()) {
				mHelper = new CropImageHelper(this, mImageView, mBitmap);
				mHelper.prepareAndCrop();
			}
			break;
		case R.id.cropimg_btn_cancel:
			it.putExtra("info", 9);
			setResult(604, it);
			finish();
			break;
		case R.id.cropimg_btn_send:
			if (!rightClicked) {
				rightClicked = true;
				if (needUpload) {
					// showAlert runs before sendImg, whose early failures call dismissAlert.
					showAlert();
					sendImg();
				} else {
					// Without upload, the save code 11 or 12 goes back directly as "info".
					int result = saveImg();
					it.putExtra("info", result);
					setResult(604, it);
					finish();
				}
			}
			break;
		default:
			break;
		}
	}
	private int rotateNow = 0;
	private WeakReference<Bitmap> mCache1;
	private WeakReference<Bitmap> mCache2;
	private WeakReference<Bitmap> mCache3;
	private WeakReference<Bitmap> mCache4;
	
	/**
	 * rotateNow%4 picks one of four weak-reference slots; when the chosen slot holds no live
	 * bitmap, a rotated copy is made.
	 */
	public Bitmap turnAngleImg(){
		int rotateTmp = ++rotateNow%4;
		WeakReference<Bitmap> tmp = null;
		switch (rotateTmp) {
		case 0:
			tmp = mCache1;
			break;
		case 1:
			tmp = mCache2;
			break;
		case 2:
			tmp = mCache3;
			break;
		case 3:
			tmp = mCache4;
			break;
		default:
			break;
		}
		Bitmap tmpBitmap = null;
		if (tmp != null && tmp.get() != null) {
			tmpBitmap = tmp.get();
		} else {
			Matrix matrix = new Matrix();
			matrix.postRotate(90);
			// Always rotates the current mBitmap by 90 degrees with filtering; because onClick
			// stores the result back in mBitmap, each tap adds another quarter turn.
			tmpBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(),matrix, true);
			tmp = new WeakReference<Bitmap>(tmpBitmap);
		}
		return tmpBitmap;
	}
	
	private int saveImg() {
		return saveImg(1);
	}
	
	/**
	 * Returns 11 on success and 12 if any write fails or the helper yields no bitmap; the crop is
	 * written under the given type.
	 */
	private int saveImg(int type) {
		int ret = 11;
		//先压缩生成一张图片
		if (needCropTwoPic) {
			Bitmap bitmap1 = mHelper.compress(mBitmap);
			String rt1 = new ImgCacheUtil(mUid).writeBitmapToFile(4, bitmap1);
			if (rt1.equals("")) {
				return ret = 12;
			}
		}
		
		Bitmap bitmap = mHelper.saveBitmap();
		//缩放
		if (needZoomOutPic) {
			// Small sources are enlarged toward the minimum, and all others are compressed.
			bitmap = mHelper.zoomout(bitmap);
		} else {
			bitmap = mHelper.compress(bitmap);
		}
		if (bitmap != null) {//先保存到本地
			String background = new ImgCacheUtil(mUid).writeBitmapToFile(type, bitmap);
			if (background.equals("")) {
				ret = 12;
			}
		} else {
			ret = 12;
		}
		return ret;
	}
	
	private int sendImg() {
		int ret = 11;
		int type = 1;

		// On a retry the file is not saved again and the type-1 file from the first attempt is
		// reused.
		if (!sendSecond) {
			ret = saveImg(type);
			//处理失败
			if (ret == 12) {
				dismissAlert();
				XiehouApplication.getInstance().showToast("图片处理失败");
				return ret;
			}
		}
		uploadMultiMedia.setMutilMediaType(mType);
		
		// Reads back the type-1 file that saveImg just wrote; the upload result comes back through
		// jsonObjectRet.
		File f = new ImgCacheUtil(mUid).readImgFile(type);
		
		if (f != null && f.exists()) {
			uploadMultiMedia.put(f, jsonObjectRet);
			if (Commtool.stringValid(groupId)) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("x:groupId", groupId);
				uploadMultiMedia.setExtra(map);
			}
			ret = 8;
		} else {
			dismissAlert();
			XiehouApplication.getInstance().showToast("图片处理失败");
			ret = 5;
		}
		return ret;
	}
	@Override
	public void despatch(Object object, Object object1, Object extra, int type,
			int arg1, int arg2) {
		
	}

	@Override
	public void handleErrorInfo(String msg, int reCode, int requestCode) {
		// Only errors that uploadMultiMedia recognises for this requestCode end the activity with
		// the upload-failure result.
		if (uploadMultiMedia.MutilMediaError(requestCode)) {
			mHandler.sendEmptyMessage(52102);
		}
	}
	
	private void showAlert() {
		loading = true;
		CommLoadingDialog.showDialog(this, "裁剪图片中，请稍候...", 0);
	}
	
	private void dismissAlert() {
		if (loading) {
			loading = false;
		}
		CommLoadingDialog.closeDialog();
	}
	
	/**
	 * Tracks whether the loading dialog was opened by showAlert.
	 */
	private boolean loading = false;
}
