/*
 * Records a short video for head-photo authentication from the camera and uploads it for review. A
 * SurfaceView callback opens a preview camera. On the start tap, startRecord releases that camera
 * and opens a second one that a MediaRecorder writes to a temp 3GP file. A one-second timer thread
 * posts ticks to mHandler, which stops recording at tick 10. Stopping moves the file to a per-user
 * timestamped path in mRecPath, which is used for the thumbnail, playback, upload through
 * UploadMultiMedia, and deletion when the page closes. Upload and error callbacks come back as
 * Handler messages, which change the view on the main thread.
 */
package os.xiehou360.im.mei.activity.authenhead;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Video.Thumbnails;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.MutilMediaType;
import com.qiniu.auth.JSONObjectRet;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.utils.CommLoadingDialog;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.HomeWatcher;
import os.xiehou360.im.mei.utils.QiniuUploadTool;
import os.xiehou360.im.mei.utils.UploadMultiMedia;

/**
 * Also acts as the HttpMsg callback for UploadMultiMedia, which is built with this as its
 * listener.
 */
public class AuthenHeadVideoActivity extends Activity implements HttpMsg, View.OnClickListener {
	private final String TAG = "AuthenHeadVideoActivity";

	private RelativeLayout mBottomRlBtn;
	private RelativeLayout mFirst;// 第一个界面
	private boolean loading;
	private RelativeLayout mSecond;// 第二个界面

	/**
	 * Camera owned by the MediaRecorder while recording; kept apart from the preview camera in
	 * camera, so the two are opened and released on separate paths.
	 */
	private Camera cameraRecord;

	private SurfaceHolder mSurfaceHolder;

	private MediaRecorder mMediaRecorder;

	private File mRecAudioFile;// 录制的临时视频文件
	/**
	 * Temp directory under external storage that holds the recorder's temp files before
	 * videoRename moves them.
	 */
	private File mRecVedioFile;
	/**
	 * Final path of the finished video, set by videoRename and restored from the saved state in
	 * onCreate. It is null until a recording has been stopped.
	 */
	private String mRecPath;

	private String selfUid;

	private final int TimerMsg = 100;
	private static final int AuthenVideoSuc = 52101;
	private static final int AuthenErr = 52102;
	private static final int AuthenVideoFail = 52103;
	private static final int AuthenqiniuFail = 52109;
	private Handler mHandler;

	/**
	 * True from the start tap until stopRecord; the handler ignores timer ticks while it is false,
	 * and surfaceChanged skips autofocus while it is true.
	 */
	private boolean isRecord;
	// 使用照相机
	protected Camera camera;
	// 开启预览
	private boolean isPreview;
	private HomeWatcher homeWatcher;
	private UploadMultiMedia uploadMedia;
	private int urlType;

	// 上面按键
	private TextView mTitle;
	private ImageView authenTimeRedIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_authen_video);
		boolean sdcarExist = Commtool.getSDcardState();
		int useSize = Commtool.freeSpaceOnSd();
		// Setup goes ahead if either Commtool check passes; otherwise the page closes at once.
		if (sdcarExist || useSize >= 2) {
			if (savedInstanceState != null) {
				mRecPath = savedInstanceState.getString("info");
			}

			// Camera.getNumberOfCameras, getCameraInfo and open(int) exist only from API 9
			// (GINGERBREAD), so this flag gates every use of them.
			upSdkVersion8 = true;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
				upSdkVersion8 = false;
			}
			initView();
			initData();
			initHandler();
		} else {
			showToast("SD卡不可用或存储空间不足，请插入SD卡");
			this.closePage();
		}
	}

	private void initData() {
		loading = false;
		selfUid = SharedPreEditor.getUserInfo(this, "Uid");
		// 视频临时目录
		mRecVedioFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/hfdatabase/video/temp/");
		if (!mRecVedioFile.exists())
			mRecVedioFile.mkdirs();

		SurfaceHolder holder = mSurfaceview.getHolder();
		// The camera lifetime follows the surface: created opens and previews, changed refocuses,
		// destroyed releases.
		holder.addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				// The preview camera is released before cleanEnvironment, so that call only stops
				// an active recorder. If a recording was running, it still renames the temp file
				// and keeps the video.
				if (camera != null) {
					if (isPreview) {
						camera.stopPreview();
						isPreview = false;
					}
					camera.release();
					camera = null;
				}
				mSurfaceHolder = null;
				cleanEnvironment();
			}

			@Override
			public void surfaceCreated(final SurfaceHolder holder) {
				// openMedia runs before mSurfaceHolder is assigned, so setMedia inside it uses the
				// holder argument, not the field.
				openMedia(holder);
				mSurfaceHolder = holder;
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				// Preview parameters are reapplied only after focus completes, and only while not
				// recording, because recording uses cameraRecord instead.
				if (!isRecord && camera != null) {
					camera.autoFocus(new Camera.AutoFocusCallback() {

						@Override
						public void onAutoFocus(boolean success, Camera camera) {
							if (camera != null) {
								setMedia(mSurfaceHolder);
								camera.cancelAutoFocus();
							}
						}
					});
				}
				// Stored for later calls that have no holder argument: startRecord (recorder
				// preview surface) and changeCamera.
				mSurfaceHolder = holder;
			}
		});

		// 设置surfaceview不维护自己的缓冲区，而是等待屏幕的渲染引擎将内容推送到用户面前
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		// Pressing or long-pressing Home closes the page, which deletes any recorded file; onPause
		// stops the watcher.
		homeWatcher = new HomeWatcher(AuthenHeadVideoActivity.this);
		HomeWatcher.OnHomePressedListener onHome = new HomeWatcher.OnHomePressedListener() {
			@Override
			public void onHomePressed() {
				closePage();
			}

			@Override
			public void onHomeLongPressed() {
				closePage();
			}
		};
		homeWatcher.setOnHomePressedListener(onHome);
		homeWatcher.startWatch();
		// One uploader serves every submit; sendData reuses it, and handleErrorInfo asks it
		// whether an error type belongs to it.
		uploadMedia = new UploadMultiMedia(this, this, MutilMediaType.VideoAuthen);
	}

	private TextView mTitleRight;
	private TextView mTitleLeft;
	private TextView mCommitBtn;
	private TextView mStartEnd;

	private SurfaceView mSurfaceview;

	private void initView() {
		mTitle = (TextView) findViewById(R.id.authen_tv_title);
		mTitle.setOnClickListener(this);
		mTitle.setVisibility(View.GONE);
		mTitleRight = (TextView) findViewById(R.id.authen_tv_title_right);
		mTitleRight.setOnClickListener(this);

		mTitleLeft = (TextView) findViewById(R.id.authen_tv_title_left);
		mTitleLeft.setOnClickListener(this);

		mSurfaceview = (SurfaceView) findViewById(R.id.authen_sv_video);

		mFirst = (RelativeLayout) findViewById(R.id.authen_rl_first);
		mSecond = (RelativeLayout) findViewById(R.id.authen_rl_second);
		TextView tv = (TextView) findViewById(R.id.authen_btn_video_back);
		tv.setOnClickListener(this);
		mCommitBtn = (TextView) findViewById(R.id.authen_btn_video_examine);
		mCommitBtn.setOnClickListener(this);

		mBottomRlBtn = (RelativeLayout) findViewById(R.id.authen_rl_btn);

		mStartEnd = (TextView) findViewById(R.id.authen_tv_btn_video);
		mStartEnd.setOnClickListener(this);

		authenTimeRedIcon = (ImageView) findViewById(R.id.authen_title_img);
		authenTimeRedIcon.setVisibility(View.GONE);
		changeTitle(TitleType.isBtn);
	}

	private void initHandler() {
		// Created on the main thread in onCreate, so upload callbacks and the timer thread reach
		// the views safely through these messages.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Any message, timer ticks included, first closes the loading dialog that
				// wait_commit opened.
				if (loading) {
					CommLoadingDialog.closeDialog();
					loading = false;
				}
				switch (msg.what) {
				case TimerMsg:
					if (isRecord) {
						int time = (Integer) msg.obj;
						// Ticks carry 0 to 10, about one per second after the start tap. The stop
						// button, disabled at the start tap, is re-enabled at tick 3, so the
						// earliest manual stop comes about 4 seconds in.
						if (time == 3) {
							mStartEnd.setEnabled(true);
						}
						if (time < 11) {
							mTitle.setText(time + "''");
							mTitle.setTextColor(getResources().getColor(R.color.all_bg));
						}
						// At tick 10, about 11 seconds in, recording stops by itself. changeView
						// runs first, and its cleanEnvironment call already stops the recorder.
						if (time == 10) {
							changeView(ViewType.commit_btn);
							stopRecord();
						}
					}
					break;
				case AuthenVideoSuc:
					showToast("视频认证已成功提交，审核通过后将通过消息通知你。");
					setResult(100);
					closePage();
					break;
				case AuthenVideoFail:
					changeView(ViewType.commit_fail);
					String failStr = (String) msg.obj;
					showToast(failStr);
					break;
				case AuthenqiniuFail:
					changeView(ViewType.commit_fail);
					String failStr1 = (String) msg.obj;
					showToast(failStr1);
					closePage();
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Invoked from the examine button on both the commit and commit_fail screens, so a failed
	 * upload can be retried with the same file.
	 */
	private void sendData() {
		changeView(ViewType.wait_commit);
		// A missing path or file posts AuthenqiniuFail, which shows the message and closes the
		// page instead of staying on the retry screen.
		if (mRecPath == null) {
			Message msg = new Message();
			msg.what = AuthenqiniuFail;
			msg.obj = "视频处理失败";
			mHandler.sendMessage(msg);
		} else {
			File file = new File(mRecPath);
			if (file == null || !file.exists()) {
				Message msg = new Message();
				msg.what = AuthenqiniuFail;
				msg.obj = "视频处理失败";
				mHandler.sendMessage(msg);
			} else {
				// Success and failure callbacks only post messages, leaving all view changes to
				// mHandler.
				JSONObjectRet ret = new JSONObjectRet() {

					@Override
					public void onSuccess(JSONObject obj) {
						mHandler.sendEmptyMessage(AuthenVideoSuc);
					}

					@Override
					public void onFailure(Exception ex) {
						Message msg = new Message();
						msg.what = AuthenVideoFail;
						msg.obj = "提交失败，请稍候再重新提交。";
						mHandler.sendMessage(msg);
						// 上传七牛失败，上传log
						if (Commtool.stringValid(ex.getMessage()) && Commtool.stringValid(uploadMedia.getType())
								&& Commtool.stringValid(uploadMedia.getUptoken())) {
							QiniuUploadTool qiniuUploadTool = new QiniuUploadTool(AuthenHeadVideoActivity.this, uploadMedia.getUptoken(), uploadMedia.getType(),
									ex.getMessage());
							qiniuUploadTool.sendData();
						}
					}
				};
				// On success the page closes through closePage, which deletes the local copy at
				// mRecPath.
				uploadMedia.put(file, ret);
			}
		}
	}

	/**
	 * 更改界面
	 */
	private void changeView(ViewType type) {
		// The first screen shows the camera and the start/stop button. The second shows the
		// thumbnail, playback and the submit button.
		switch (type) {
		case start_btn_video:
			mFirst.setVisibility(View.VISIBLE);
			mSecond.setVisibility(View.GONE);
			mStartEnd.setBackgroundResource(R.drawable.authen_start);
			break;
		case end_btn_video:
			mFirst.setVisibility(View.VISIBLE);
			mSecond.setVisibility(View.GONE);
			mStartEnd.setBackgroundResource(R.drawable.authen_end);
			break;
		// cleanEnvironment here stops the recorder and runs videoRename, so mRecPath points at the
		// renamed file before the thumbnail reads it. stopRecord, called right after by both
		// callers, then finds mMediaRecorder null.
		case commit_btn:
			cleanEnvironment();
			ImageView iv = (ImageView) findViewById(R.id.authen_iv_back);
			iv.setImageBitmap(getVideoThumbnail(mRecPath, iv.getWidth(), iv.getHeight(), Thumbnails.MICRO_KIND));
			TextView tv = (TextView) findViewById(R.id.authen_tv_middle);
			tv.setOnClickListener(this);
			mFirst.setVisibility(View.GONE);
			mSecond.setVisibility(View.VISIBLE);
			mBottomRlBtn.setVisibility(View.VISIBLE);
			mCommitBtn.setText(R.string.authen_to_examine);
			break;
		case wait_commit:
			mFirst.setVisibility(View.GONE);
			mSecond.setVisibility(View.VISIBLE);
			mBottomRlBtn.setVisibility(View.GONE);
			// The loading guard keeps repeated submits from stacking dialogs; mHandler clears it
			// on the next message.
			if (!loading) {
				loading = true;
				CommLoadingDialog.showDialog(this, "正在提交审核，请稍候...", 0);
			}
			break;
		case commit_fail:
			mFirst.setVisibility(View.GONE);
			mSecond.setVisibility(View.VISIBLE);
			mBottomRlBtn.setVisibility(View.VISIBLE);
			mCommitBtn.setText(R.string.authen_commit_fail);
			break;
		}
	}

	/**
	 * 获取缩略图
	 */
	private Bitmap getVideoThumbnail(String videoPath, int width, int height, int kind) {
		Bitmap bitmap;
		if (videoPath == null) {
			bitmap = null;
		} else {
			// If width or height is 0, for instance when the ImageView has not been laid out yet,
			// the full thumbnail is returned unscaled.
			bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
			// 宽或高为0时不改变大小
			if (width != 0 && height != 0) {
				bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
			}
		}

		return bitmap;
	}

	/**
	 * 设置上边显示内容
	 */
	private void changeTitle(TitleType type) {
		// The red recording dot is hidden for every type and shown again only for isTimer.
		authenTimeRedIcon.setVisibility(View.GONE);
		switch (type) {
		case isBtn:
			mTitleLeft.setVisibility(View.VISIBLE);
			mTitleRight.setVisibility(View.VISIBLE);
			mTitle.setVisibility(View.GONE);
			break;
		case isTv:
			mTitleLeft.setVisibility(View.GONE);
			mTitleRight.setVisibility(View.GONE);
			mTitle.setVisibility(View.VISIBLE);
			mTitle.setText(R.string.authen_record_ok);
			break;
		case isTimer:
			authenTimeRedIcon.setVisibility(View.VISIBLE);
			mTitleLeft.setVisibility(View.GONE);
			mTitleRight.setVisibility(View.GONE);
			mTitle.setVisibility(View.VISIBLE);
			mTitle.setText("1''");
			// Each start tap launches a new thread; it posts its 11 ticks even after a manual
			// stop, but they are dropped once isRecord is false.
			new Thread() {

				@Override
				public void run() {
					// An interrupted sleep is only logged; the loop still posts the tick, so
					// exactly 11 messages (0 to 10) are sent.
					for (int time = 0; time < 11; time++) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							Log.e(TAG, "Timer is error!");
						}
						Message msg = new Message();
						msg.what = TimerMsg;
						msg.obj = time;
						mHandler.sendMessage(msg);
					}
				}

			}.start();
			break;
		}
	}

	/**
	 * Set in onCreate: true on API 9 and above.
	 */
	private boolean upSdkVersion8;

	/**
	 * Camera id used by startRecord for the recording camera; -1 means not chosen yet, and
	 * startRecord falls back to 0.
	 */
	private int cameraPosition = -1;
	/**
	 * Facing of the current camera; changeCamera writes 0 or 1, the values of CAMERA_FACING_BACK
	 * and CAMERA_FACING_FRONT.
	 */
	private int cameraType = Camera.CameraInfo.CAMERA_FACING_FRONT;

	/**
	 * 打开摄像头
	 */
	private void openMedia(SurfaceHolder holder) {
		// Example with two cameras where id 1 faces front: the first call opens id 1 and sets
		// cameraPosition to 1. With a single camera, or a back-facing id 1, id 0 is opened and
		// cameraPosition becomes 0.
		int cameraId = 0;
		if (upSdkVersion8) {
			// 紧接着的改变摄像头的代码使用了sdk9的特性
			int numberOfCameras = Camera.getNumberOfCameras();// 获得摄像头的个数
			// The probe runs only while cameraPosition is -1; after that, calls here open id 0 and
			// leave cameraPosition as it was.
			if (cameraPosition == -1) {
				cameraPosition = 0;
				if (numberOfCameras > 1) {
					CameraInfo cameraInfo = new CameraInfo();
					Camera.getCameraInfo(cameraId + 1, cameraInfo);// 获得摄像头信息对象
					if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
						cameraId = 1;// 表示打开的是前置摄像头
						cameraPosition = 1;
					}
				}
			}
		}
		// Releases any previous camera or recorder first, since a camera cannot be opened twice.
		cleanEnvironment();
		try {
			if (upSdkVersion8) {
				camera = Camera.open(cameraId);// 打开选定的摄像头
			} else {
				camera = Camera.open();
			}
			setMedia(holder);
		} catch (Exception e) {
			XiehouApplication.getInstance().showToast("相机服务异常");
			finish();
		}
	}

	@SuppressWarnings("deprecation")
	private void setMedia(SurfaceHolder holder) {
		// Fails if camera is null; every caller opens the camera first.
		Camera.Parameters parameters = camera.getParameters();// 获取到相机的参数
		parameters.setPreviewFrameRate(5);// 1秒5帧

		parameters.setPictureFormat(ImageFormat.JPEG);// 设置照片的输出格式
		parameters.set("jpeg-quality", 85);// 照片质量

		// The 90 degree rotation applies to the preview only; recorded file orientation is set
		// separately with setOrientationHint in startRecord.
		setDisplayOrientation(camera, 90);
		try {
			// Some devices reject setParameters; the error is logged and the preview still starts
			// with default parameters.
			camera.setParameters(parameters);// 将设置了参数的相机对象给相机
		} catch (Exception e) {
			Log.v(TAG, "定制手机不能使用setparameters方法");
		}
		try {
			camera.setPreviewDisplay(holder);// 将相机预览显示到holder上
			camera.startPreview();// 开启预览
		} catch (IOException e) {
			Log.v(TAG, "相机设置显示view失败");
		} catch (Exception e) {
			showToast("相机服务异常");
			closePage();
		}

		// Set even when setPreviewDisplay failed, so cleanup code later calls stopPreview on this
		// camera.
		isPreview = true;
	}

	/**
	 * 更换摄像头
	 */
	private void changeCamera() {
		// Switches by scanning camera ids for the first one facing the other way; with one camera
		// nothing matches and nothing changes.
		if (upSdkVersion8) {
			CameraInfo cameraInfo = new CameraInfo();
			int cameraCount = Camera.getNumberOfCameras();
			for (int i = 0; i < cameraCount; i++) {
				Camera.getCameraInfo(i, cameraInfo);
				if (cameraType == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					if (cameraInfo.facing == CameraInfo.CAMERA_FACING_BACK) {
						camera.stopPreview();// 停掉原来摄像头的预览
						camera.release();// 释放资源
						camera = null;// 取消原来摄像头
						camera = Camera.open(i);// 打开当前选中的摄像头
						setMedia(mSurfaceHolder);// 通过surfaceview显示取景画面
						// cameraPosition is updated too, so the next recording opens the camera
						// shown in the preview.
						cameraType = 0;
						cameraPosition = i;
						break;
					}
				} else {
					if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
						camera.stopPreview();// 停掉原来摄像头的预览
						camera.release();// 释放资源
						camera = null;// 取消原来摄像头
						camera = Camera.open(i);// 打开当前选中的摄像头
						setMedia(mSurfaceHolder);// 通过surfaceview显示取景画面
						cameraType = 1;
						cameraPosition = i;
						break;
					}
				}
			}
		}
	}

	/**
	 * 开始录制
	 */
	private void startRecord() {
		String SDState = Environment.getExternalStorageState();
		if (!SDState.equals(Environment.MEDIA_MOUNTED)) {
			showToast("SD卡不存在，请插入SD卡.");
		} else {
			changeTitle(TitleType.isTimer);
			// Preview and recorder cannot hold the camera at once, so the preview camera is
			// released before cameraRecord is opened.
			if (isPreview && camera != null) {
				camera.stopPreview();
				camera.release();
				camera = null;
			}
			// A recorder left from an earlier run is reset and keeps its camera; otherwise a new
			// recorder gets a freshly opened, unlocked cameraRecord.
			if (mMediaRecorder == null) {
				mMediaRecorder = new MediaRecorder();
				if (upSdkVersion8) {
					if (cameraPosition == -1) {
						cameraPosition = 0;
					}
					cameraRecord = Camera.open(cameraPosition);
				} else {
					cameraRecord = Camera.open();
				}
				Camera.Parameters parameters = cameraRecord.getParameters();
				setDisplayOrientation(cameraRecord, 90);
				cameraRecord.setParameters(parameters);
				// unlock is required before MediaRecorder.setCamera can take the camera over.
				cameraRecord.unlock();

				mMediaRecorder.setCamera(cameraRecord);
			} else {
				mMediaRecorder.reset();
			}
			// Rear cameras get a 90 degree hint and front cameras 270, the mirrored rotation, so
			// both files play upright in portrait.
			if (upSdkVersion8) {
				if (cameraPosition == -1) {
					cameraPosition = 0;
				}
				CameraInfo cInfo = new CameraInfo();
				Camera.getCameraInfo(cameraPosition, cInfo);
				int degrees = 90;
				if (cInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
					// 前置摄像头的录制角度
					degrees = 270;
				}
				mMediaRecorder.setOrientationHint(degrees);
			}
			// The MediaRecorder state machine needs this order: sources, then output format, then
			// encoders and video size, then output file, then prepare and start.
			mMediaRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());
			mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mMediaRecorder.setVideoSize(320, 240);

			// A new temp name each time; videoRename later moves it to the final per-user path.
			try {
				mRecAudioFile = File.createTempFile("Vedio", ".3gp", mRecVedioFile);
			} catch (IOException e) {
				e.printStackTrace();
				releaseRecorder();
				showToast("SD卡不可用或存储空间不足，请插入SD卡");
				return;
			}
			mMediaRecorder.setOutputFile(mRecAudioFile.getAbsolutePath());

			// If prepare or start throws, the recorder and camera are released; the timer and the
			// disabled button state stay as set.
			try {
				// 准备、开始
				mMediaRecorder.prepare();
				mMediaRecorder.start();
			} catch (IllegalStateException e) {
				Log.v(TAG, "相机打开失败IllegalStateException");
				releaseRecorder();
			} catch (IOException e) {
				Log.v(TAG, "相机打开失败IOException");
				releaseRecorder();
			}
		}
	}

	/**
	 * Must not be called with a null recorder; both callers are inside startRecord after it has
	 * been created.
	 */
	private void releaseRecorder() {
		mMediaRecorder.release();
		mMediaRecorder = null;
		if (cameraRecord != null) {
			cameraRecord.release();
			cameraRecord = null;
		}
	}

	// 解决预览方向偏移
	protected void setDisplayOrientation(Camera camera, int angle) {
		Method downPolymorphic;
		try {
			// Resolved by reflection so the call is skipped quietly on API levels without the
			// method; any failure is swallowed.
			downPolymorphic = camera.getClass().getMethod("setDisplayOrientation", new Class[] { int.class });
			if (downPolymorphic != null)
				downPolymorphic.invoke(camera, new Object[] { angle });
		} catch (Exception e1) {
		}
	}

	/**
	 * 录制停止
	 */
	private void stopRecord() {
		// Tick messages that come after this are ignored, because isRecord turns false at the end
		// of this method.
		changeTitle(TitleType.isTv);
		if (mMediaRecorder != null) {
			mMediaRecorder.stop();
			mMediaRecorder.release();
			mMediaRecorder = null;
			videoRename();
		}
		if (cameraRecord != null) {
			cameraRecord.release();
			cameraRecord = null;
		}
		isRecord = false;
	}

	/**
	 * 清除录制
	 */
	private void cleanEnvironment() {
		// Shared teardown for surface loss, page close, camera reopen and the commit view. Each
		// resource is nulled after release, so repeated calls are harmless.
		if (camera != null) {
			if (isPreview)
				camera.stopPreview();
			camera.release();
			camera = null;
		}
		// An active recording is stopped and kept through videoRename, not thrown away.
		if (mMediaRecorder != null) {
			mMediaRecorder.stop();
			mMediaRecorder.release();
			mMediaRecorder = null;
			videoRename();
		}
		if (cameraRecord != null) {
			cameraRecord.release();
			cameraRecord = null;
		}
	}

	protected void videoRename() {
		// Example: uid 42 stopped at 2:30:05 PM on a given day gives
		// .../hfdatabase/video/42/<yyyyMMdd>143005.3gp.
		String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/hfdatabase/video/" + selfUid + "/";
		String fileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".3gp";
		mRecPath = filePath + fileName;// 最后的视频地址
		File file = new File(filePath);// 创建文件夹
		if (!file.exists())
			file.mkdirs();
		File realFile = new File(filePath, fileName);
		// mRecPath is set above even when the temp file is missing, in which case nothing exists
		// at that path.
		if (mRecAudioFile.exists()) {
			mRecAudioFile.renameTo(realFile);
			mRecAudioFile.delete();
		}
	}

	private void showToast(String str) {
		if (str == null) {
			Log.v(TAG, "toast str长度为0");
		} else {
			Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
		}
	}

	// 按键监听
	@Override
	public void onClick(View v) {
		// The close and back ids fall through to the same closePage call.
		switch (v.getId()) {
		/** 左上角关闭按钮 */
		case R.id.authen_tv_title_left:
			// 返回按钮
		case R.id.authen_btn_video_back:
			closePage();
			break;
		/** 右上角切换摄像头按钮 */
		case R.id.authen_tv_title_right:
			changeCamera();
			break;
		/** 开始/结束按钮 */
		case R.id.authen_tv_btn_video:
			// The button is disabled on start so stop cannot be pressed before timer tick 3
			// re-enables it.
			if (isRecord == false) {
				changeView(ViewType.end_btn_video);
				startRecord();
				// 使开始和结束一段时间内不可操作
				mStartEnd.setEnabled(false);
				isRecord = true;
			} else {
				// Disabled again after stop; the commit screen does not show it, and a new page
				// starts a new recording.
				mStartEnd.setEnabled(false);
				changeView(ViewType.commit_btn);
				stopRecord();
				isRecord = false;
			}

			break;
		/** 提交审核按钮 */
		case R.id.authen_btn_video_examine:
			sendData();
			break;
		/** 播放录制好的视频 */
		case R.id.authen_tv_middle:
			if (mRecPath != null) {
				File file = new File(mRecPath);
				if (file.exists()) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(file), "video/*");
					startActivity(intent);
				}
			}
			break;
		}
	}

	/**
	 * Every exit path (back, Home, success, hard failure) ends here, so a recorded video is always
	 * deleted from local storage on leaving.
	 */
	private void closePage() {
		if (mRecPath != null) {
			File file = new File(mRecPath);
			if (file != null && file.exists()) {
				file.delete();
			}
		}
		cleanEnvironment();
		finish();
	}

	@Override
	public void onBackPressed() {
		closePage();
	}

	enum TitleType {
		isBtn, isTv, isTimer
	}

	enum ViewType {
		start_btn_video, end_btn_video, commit_btn, wait_commit, commit_fail
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with startWatch in initData.
		homeWatcher.stopWatch();
	}

	@Override
	public void despatch(Object result1, Object result2, Object result3, int type, int page, int count) {
		if (urlType != type) {
			return;
		}
	}

	@Override
	public void handleErrorInfo(String error_msg, int error_code, int type) {
		// Upload errors recognised by uploadMedia go to the retry screen with the server's
		// message.
		if (uploadMedia.MutilMediaError(type)) {
			Message msg = new Message();
			msg.what = AuthenVideoFail;
			msg.obj = error_msg;
			mHandler.sendMessage(msg);
		} else if (urlType == type) {
			Message msg = new Message();
			msg.what = AuthenErr;
			Bundle bundle = new Bundle();
			bundle.putString("info", error_msg);
			bundle.putInt("error_code", error_code);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saved under the same key onCreate reads, so a recreated activity still knows the
		// recorded file's path.
		outState.putString("info", mRecPath);
	}
}
