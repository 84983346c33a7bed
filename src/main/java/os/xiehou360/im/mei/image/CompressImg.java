/*
 * Loads an image file named by the launching Intent into a bitmap, shows it for optional
 * quarter-turn rotation, then on confirm compresses it on a background thread and writes a full
 * file and a cropped thumbnail through ImgCacheUtil. Every outcome finishes with result code 604
 * and an "info" extra: the load code (4 or 5) when loading fails, 9 for cancel, 11 with a "name"
 * list on success, 12 when a write fails. The worker thread reports only through mHandler, which
 * runs on the main thread and closes the loading dialog before finishing.
 */
package os.xiehou360.im.mei.image;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.image.filter.IImageFilter;
import os.xiehou360.im.mei.image.filter.ImageData;
import os.xiehou360.im.mei.image.filter.ImageFilterFac;
import os.xiehou360.im.mei.utils.CommLoadingDialog;
import os.xiehou360.im.mei.utils.ImgCacheUtil;

public class CompressImg extends BaseActivity implements View.OnClickListener {

	private ImageView mImageView;
	/**
	 * Set from the "randomName" extra; it makes the worker use ImgCacheUtil write type 3 instead
	 * of 2.
	 */
	private boolean randomName;
	/**
	 * Replaced by each rotation and read by the worker only when it runs, so the saved image
	 * includes every turn made before confirm.
	 */
	private Bitmap mBitmap;
	private IImageFilter mFilter;
	private String mUid;
	private Handler mHandler;
	private Thread mThread;
	private Bitmap mTmpBitmap;
	private String groupId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only code 8 means a bitmap was decoded; any other code is handed back to the caller
		// unchanged as "info".
		int rt = getmBitmap();
		groupId = getIntent().getStringExtra("groupId");
		if (rt != 8) {
			Intent it = new Intent();
			it.putExtra("info", rt);
			setResult(604, it);
			finish();
		} else {
			setContentView(R.layout.activity_compressimg);
			initView();
		}
	}

	private void initView() {
		initDragImgView();
		TextView cancel = (TextView) findViewById(R.id.compress_tv_cancel);
		cancel.setOnClickListener(this);
		TextView comfirm = (TextView) findViewById(R.id.compress_tv_submit);
		comfirm.setOnClickListener(this);
		ImageView turn = (ImageView) findViewById(R.id.compress_iv_turn);
		turn.setOnClickListener(this);
		mUid = SharedPreEditor.getUserInfo(this, "Uid");
		mFilter = ImageFilterFac.getFilter();
		// A Thread can be started only once, so a second start throws IllegalThreadStateException,
		// which the empty catch in runThread swallows.
		mThread = new Thread(){
			@Override
			public void run() {
				super.run();
                mTmpBitmap = Bitmap.createBitmap(mBitmap);
				int type = 2;
				if (randomName) {
					type = 3;
				}
				Bitmap tmp = mFilter.Compress(mTmpBitmap);
		        mTmpBitmap = tmp;
		        ImgCacheUtil mCacheUtil = new ImgCacheUtil(mUid);
				if (mTmpBitmap != null && !mTmpBitmap.isRecycled()) {
					String rt = mCacheUtil.writeBitmapToFile(type, mTmpBitmap);
					// An empty path from writeBitmapToFile means the write failed; a non-empty one
					// is passed on to the thumbnail write.
					if (rt.equals("")) {
						mHandler.sendEmptyMessage(52102);
					} else {
						//生成截断的图片
						Bitmap tmp2 = ImageData.corp(mTmpBitmap);
				        mTmpBitmap = tmp2;
						if (mTmpBitmap != null && !mTmpBitmap.isRecycled()) {
							String rt1 = mCacheUtil.writeBitmapTumbnailToFile(type, tmp2, rt);
							if (rt1.equals("")) {
								mHandler.sendEmptyMessage(52102);
							} else {
								// The list holds the thumbnail path first and the full image path
								// second; the handler forwards it only when it has exactly these
								// two entries.
								ArrayList<String> info = new ArrayList<String>();
								info.add(rt1);
								info.add(rt);
								Message msg = new Message();
								msg.what = 52101;
								msg.obj = info;
								mHandler.sendMessage(msg);
							}
						} else {
							mHandler.sendEmptyMessage(52102);
						}
					}
				} else {
					mHandler.sendEmptyMessage(52102);
				}
			}
		};
		// Built on the main thread, so handleMessage runs there and may call setResult and finish.
		// It exists before the worker can run, because the worker starts only from a confirm click
		// after initView returns.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				dismissAlert();
				Intent it = new Intent();
				switch (msg.what) {
				case 52101:
					it.putExtra("info", 11);
					ArrayList<String> data = (ArrayList<String>)msg.obj;
					if (data != null && data.size() == 2) {
						it.putExtra("name", data);
					}
					setResult(604, it);
					finish();
					break;
				case 52102:
					it.putExtra("info", 12);
					setResult(604, it);
					finish();
					break;
				default:
					break;
				}
			}
		};
	}
	private void initDragImgView() {
		mImageView = (ImageView) findViewById(R.id.compress_img);
		mImageView.setImageBitmap(mBitmap);
	}
	@Override
	public void onClick(View v) {
		Intent it = new Intent();
		switch (v.getId()) {
		case R.id.compress_tv_cancel:
			it.putExtra("info", 9);
			setResult(604, it);
			finish();
			break;
		case R.id.compress_tv_submit:
			runThread();
			break;
		case R.id.compress_iv_turn:
			mBitmap = turnImg(mBitmap,90);
			mImageView.setImageBitmap(mBitmap);
			break;
		default:
			break;
		}
	}
	
	private Bitmap turnImg(Bitmap bitmap,int angle){
		return mFilter.TurnAngleImg(bitmap, angle);
	}
	
	private void runThread() {
		// The dialog is shown before the worker starts, so the handler's dismissAlert always
		// follows it.
		showAlert();
		try {
			mThread.start();
		} catch (Exception e) {
		}
	}
	private void showAlert(){
		loading = true;
		CommLoadingDialog.showDialog(CompressImg.this, "压缩图片中，请稍候...", 0);
	}
	private void dismissAlert(){
		if (loading) {
			loading = false;
		}
		CommLoadingDialog.closeDialog();
	}
	@Override
	protected void onPause() {
		// Closes the loading dialog so it is not left showing over a paused activity.
		dismissAlert();
		super.onPause();
	}
	/**
	 * Returns 8 when mBitmap was decoded, 4 on any exception including a missing file, and 5 when
	 * there is no path or decoding gives null.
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
			randomName = bundle.getBoolean("randomName", false);
		}
		if (path != null) {
			try {
				fis=new FileInputStream(path);
				// available() stands in for the file's byte count in the sampling math below.
				int size = fis.available();
				BitmapFactory.Options options=new BitmapFactory.Options();
				options.inJustDecodeBounds=false;
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				long free = Runtime.getRuntime().freeMemory();
				if (size > ImageData.minPicSize*4) {//超过minPicSize的4倍则降采样
					// Integer math: with minPicSize 204800 and a 4,915,200-byte file,
					// size/minPicSize is 24 and sqrt gives num 4; if 4,915,200/4*5 = 6,144,000
					// exceeds free heap, num becomes 5.
					int num = (int)Math.sqrt(size/ImageData.minPicSize);
					if (size/num*5 > free) {
						num++;
					}
					options.inSampleSize = num;
				}
				Bitmap bitmap = BitmapFactory.decodeStream(fis, null, options);
				if (bitmap != null) {
					mBitmap = bitmap;
					//删除拍照
					if (needDelete) {
						// Deletion happens only after a successful decode, so a failed load keeps
						// the source file.
						File file = new File(path);
						if (file.exists()) {
							file.delete();
						}
					}
				} else {//图片错误
					XiehouApplication.getInstance().showToast("图片处理出错");
					ret = 5;
				}
			} catch (FileNotFoundException e) {
				if (e != null) {
					e.printStackTrace();
				}
				return ret = 4;
			} catch (Exception e){
				if (e != null) {
					e.printStackTrace();
				}
				return ret = 4;
			}
		}
		// The final code depends only on mBitmap, so a missing path and a null decode both end at
		// 5.
		if (mBitmap != null) {
			ret = 8;//成功
		} else {
			ret = 5;
		}
		return ret;
	}

}
