/*
 * Drives an Android legacy Camera to capture NV21 preview frames and hands each one, with its
 * size, frame rate, rotation and facing, to VideoCapturer.VideoCaptuered. One shared instance
 * serves the static startCapture, stopCapture and switchCamera entry points. init should run first
 * with an Activity, because openCamera derives the frame rotation from the display rotation it
 * records, and getCloselyPreSize uses that rotation to fit VideoMgr's requested size. Preview goes
 * to an off-screen SurfaceTexture unless a SurfaceView was set. Separate static helpers request
 * CAMERA on API 23+ and poll in a background thread until it is granted, then call
 * NativeEngine.resetCamera.
 */
package com.alvivan.voiceengine;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class CameraMgr {

    /**
     * Prefix for every log line written by this class and its nested classes.
     */
    static String tag = "ALVIVAN:" + CameraMgr.class.getSimpleName();

    /**
     * Facing that startCapture takes from VideoMgr and switchCamera toggles; openCamera overwrites
     * it only when it falls back to camera 0, and the preview callback reports it with each frame.
     */
    private static boolean isFrontCamera = true;

    /**
     * Clockwise frame rotation in degrees, computed by openCamera and read by getCloselyPreSize
     * and by the preview callback for every frame.
     */
    private static int orientation = 0;

    /**
     * Display rotation in degrees recorded by init; it stays 0 if init never ran or was given a
     * non-Activity context.
     */
    private static int screenOrientation = 0;

    /**
     * Eagerly created instance used by all static entry points; instances built with the public
     * SurfaceView constructor are separate and are not reached by them.
     */
    private static CameraMgr instance = new CameraMgr();

    /**
     * Set by init and read by the permission helpers, which act only when it is an Activity.
     */
    private static Context context = null;

    /**
     * Tracks at most one polling thread; a new request interrupts the previous one before
     * replacing it.
     */
    private static PermissionCheckThread mPermissionCheckThread = null;

    public static CameraMgr getInstance() {
        return instance;
    }

    private SurfaceView svCamera = null;

    private TextureView tvCamera = null;

    private SurfaceTexture stCamera = null;

    private SurfaceTexture mSurfaceTexture = null;

    private Camera camera = null;

    private String camWhiteBalance;

    private String camFocusMode;

    /**
     * Parameters of the current camera; the preview callback reads format, rate and size from this
     * object on every frame rather than from the camera.
     */
    Camera.Parameters camPara = null;

    /**
     * Single callback buffer sized for one frame, handed back to the camera after each frame is
     * forwarded.
     */
    private byte[] mBuffer;

    private long lastTicks = 0;

    private CameraMgr() {

    }

    public CameraMgr(SurfaceView sv) {
        svCamera = sv;
    }

    /**
     * Maps Surface.ROTATION_* to degrees; the rotation is read only here, so a later display
     * rotation takes effect only if init is called again before openCamera.
     */
    public static void init(Context self) {
        context = self;
        if (context instanceof Activity) {
            switch (((Activity) context).getWindowManager().getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_0:
                    screenOrientation = 0;
                    break;
                case Surface.ROTATION_90:
                    screenOrientation = 90;
                    break;
                case Surface.ROTATION_180:
                    screenOrientation = 180;
                    break;
                case Surface.ROTATION_270:
                    screenOrientation = 270;
                    break;
            }
        } else {
            screenOrientation = 0;
        }
    }

    /**
     * Returns 0 when preview has started, -1 if Camera.open throws, and -2 if parameters cannot be
     * read or NV21 is rejected; any camera already open is closed first.
     */
    public int openCamera(boolean front) {
        if (camera != null) {
            closeCamera();
        }

        // 获取摄像头数量
        int camIdx = 0;
        int cameraCount = Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        // Stops at the first camera with the requested facing, leaving camIdx at its index; with
        // no match the loop ends with camIdx equal to cameraCount.
        for (camIdx = 0; camIdx < cameraCount; camIdx++) {
            Camera.getCameraInfo(camIdx, cameraInfo);
            if (front && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                // Together these two lines reduce to (sensor + screen) % 360; for a sensor at 270
                // and screen at 0, (90 + 360 - 0) % 360 = 90, then (360 - 90) % 360 = 270.
                orientation = ((360 - cameraInfo.orientation) + 360 - screenOrientation) % 360;
                orientation = (360 - orientation) % 360;
                Log.d(tag, "i:" + camIdx + "orientation:" + orientation + "screenOrientation:" + screenOrientation);
                break;
            }

            if (!front && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                // For a back sensor at 90 and screen at 90, (90 + 360 - 90) % 360 = 0; with screen
                // at 0 it gives 90.
                orientation = (cameraInfo.orientation + 360 - screenOrientation) % 360;
                Log.d(tag, "ii:" + camIdx + "orientation:" + orientation + "screenOrientation:" + screenOrientation);
                break;
            }
        }
        // no camera with the requested facing: fall back to the first one
        if (camIdx >= cameraCount) {
            // Camera 0's facing replaces isFrontCamera so frames are reported with the facing
            // actually opened; with no cameras at all, orientation keeps its previous value and
            // open is still tried with index 0.
            camIdx = 0;
            if (cameraCount > 0) {
                Camera.getCameraInfo(camIdx, cameraInfo);
                isFrontCamera = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
                if (isFrontCamera) {
                    orientation = ((360 - cameraInfo.orientation) + 360 - screenOrientation) % 360;
                    orientation = (360 - orientation) % 360;
                } else {
                    orientation = (cameraInfo.orientation + 360 - screenOrientation) % 360;
                }
            }
        }
        try {
            // 打开指定摄像头
            camera = Camera.open(camIdx);
        } catch (Exception e) {
            e.printStackTrace();
            camera = null;
            return -1;
        }

        dumpCameraInfo(camera, camIdx);

        try {
            camPara = camera.getParameters();
        } catch (Exception e) {
            e.printStackTrace();
            camera = null;
            return -2;
        }
        /* 选择合适的分辨率 */
        Camera.Size ps = getCloselyPreSize(VideoMgr.getWidth(), VideoMgr.getHeight(), camPara.getSupportedPreviewSizes(), false);
        if (ps != null) {
            camPara.setPreviewSize(ps.width, ps.height);
            Log.d(tag, "width = " + ps.width + ", height = " + ps.height + "; w = " + VideoMgr.getWidth() + ", h = " + VideoMgr.getHeight() + ", fps = " + VideoMgr.getFps());
        }

        try {
            camPara.setPreviewFormat(ImageFormat.NV21);
        } catch (Exception e) {
            e.printStackTrace();
            camera = null;
            return -2;
        }

        // Uses whichever range the list holds first, as both minimum and maximum bounds.
        List<int[]> fpsList = camPara.getSupportedPreviewFpsRange();
        camPara.setPreviewFpsRange(fpsList.get(0)[0], fpsList.get(0)[1]);

        // White balance and focus mode are only read and logged, never changed.
        camWhiteBalance = camPara.getWhiteBalance();
        camFocusMode = camPara.getFocusMode();
        Log.d(tag, "white balance = " + camWhiteBalance + ", focus mode = " + camFocusMode);

        try {
            // A failure here is only printed; the size read back below still comes from camPara,
            // not from the camera.
            camera.setParameters(camPara);
        } catch (Exception e) {
            e.printStackTrace();
        }

        int mPreviewWidth = camPara.getPreviewSize().width;
        int mPreviewHeight = camPara.getPreviewSize().height;

        // NV21 has 12 bits per pixel, so a 640x480 preview gives 640 * 480 * 12 / 8 = 460800
        // bytes.
        int mFrameSize = mPreviewWidth * mPreviewHeight * ImageFormat.getBitsPerPixel(camPara.getPreviewFormat()) / 8;
        mBuffer = new byte[mFrameSize];
        camera.addCallbackBuffer(mBuffer);
        camera.setPreviewCallback(alvivanPreviewCallback);

        // Without a SurfaceView on HONEYCOMB+ frames go to an off-screen SurfaceTexture with
        // texture name 10; otherwise to the SurfaceView's holder, or to null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && svCamera == null) {
            mSurfaceTexture = new SurfaceTexture(10);
            try {
                camera.setPreviewTexture(mSurfaceTexture);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                if (svCamera == null) {
                    camera.setPreviewDisplay(null);
                } else {
                    camera.setPreviewDisplay(svCamera
                            .getHolder());
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // From here frames reach alvivanPreviewCallback until closeCamera clears it.
        camera.startPreview();
        return 0;
    }

    /**
     * Forwards each frame with the current static orientation and facing; any throwable is printed
     * so one bad frame does not escape into the camera callback, and mBuffer is queued again
     * afterwards.
     */
    Camera.PreviewCallback alvivanPreviewCallback = new Camera.PreviewCallback() {

        @Override
        public void onPreviewFrame(byte[] data, Camera cam) {
            //拿到camera的参数
            try {
                int bPPixel = camPara.getPreviewFormat();
                int showFrameRate = camPara.getPreviewFrameRate();
                Camera.Size previewSize = camPara.getPreviewSize();
                int fpsRang[] = new int[2];
                camPara.getPreviewFpsRange(fpsRang);
                int width = previewSize.width;
                int height = previewSize.height;
                int rotation = orientation;
                // data.length is passed as the byte count, so the consumer sees the full delivered
                // frame.
                VideoCapturer.VideoCaptuered(data, data.length, showFrameRate, rotation, isFrontCamera, width, height, bPPixel);

                if (cam != null) {
                    cam.addCallbackBuffer(mBuffer);
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    };

    /**
     * Clears the callback before stopping and releasing so no frame arrives for a released camera;
     * repeat calls do nothing and it always returns 0.
     */
    public int closeCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        return 0;
    }

    public void setSvCamera(SurfaceView svCamera) {
        this.svCamera = svCamera;
    }

    public static void startCapture() {
        Log.e(tag, "start capture is called");
        // The return code of openCamera is not checked here; failures show only in the log.
        isFrontCamera = VideoMgr.isFrontCamera();
        getInstance().openCamera(isFrontCamera);
    }

    public static void stopCapture() {
        Log.e(tag, "stop capture is called.");
        getInstance().closeCamera();
    }

    /**
     * 切换摄像头
     */
    public static void switchCamera() {
        Log.e(tag, "switchCamera is called.");
        // Flips the flag and reopens; if no camera has the new facing, openCamera falls back to
        // camera 0 and sets the flag to that camera's facing.
        isFrontCamera = !isFrontCamera;
        getInstance().closeCamera();
        getInstance().openCamera(isFrontCamera);
    }

    /**
     * Polls the CAMERA permission once a second; it ends after calling NativeEngine.resetCamera on
     * grant, on interrupt, or on any throwable, and loops until interrupted if the context is not
     * an Activity.
     */
    static private class PermissionCheckThread extends Thread {

        public void run() {
            try {
                Log.i(CameraMgr.tag, "PermissionCheck starts...");
                // Snapshot of the context taken once, so a later init call does not change what
                // this thread checks.
                Context tmpContext = context;
                while (!Thread.interrupted()) {
                    Thread.sleep(1000);
                    Log.i(CameraMgr.tag, "PermissionCheck starts...running");
                    if (tmpContext != null && tmpContext instanceof Activity) {
                        if (ContextCompat.checkSelfPermission((Activity) tmpContext, Manifest.permission.CAMERA)
                                == PackageManager.PERMISSION_GRANTED) {
                            NativeEngine.resetCamera();
                            break;
                        }
                    }
                }
            } catch (InterruptedException e) {
                Log.i(CameraMgr.tag, "PermissionCheck interrupted");
            } catch (Throwable t) {
                Log.e(CameraMgr.tag, "PermissionCheck caught a throwable:" + t.getMessage());
            } finally {
                Log.i(CameraMgr.tag, "PermissionCheck exit");
            }
        }
    }

    /**
     * requestPermission
     *
     * @return true if runtime permissions apply (API 23+ activity context), false otherwise
     */
    public static boolean startRequestPermissionForApi23() {
        // Runtime permission applies only on API M+, with an Activity context and a target SDK of
        // M or higher; then the result is true whether permission was already held or just
        // requested (request code 1), and on an exception it falls back to needRequest.
        boolean result = false;

        Context tmpContext = context;
        boolean needRequest = false;

        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                needRequest = false;
            } else if (tmpContext == null || !(tmpContext instanceof Activity)) {
                needRequest = false;
            } else if (tmpContext.getApplicationInfo().targetSdkVersion < android.os.Build.VERSION_CODES.M) {
                needRequest = false;
            } else {
                needRequest = true;
            }

            if (needRequest) {
                int opsPermissionCamera = ContextCompat.checkSelfPermission((Activity) tmpContext, Manifest.permission.CAMERA);
                if (opsPermissionCamera != PackageManager.PERMISSION_GRANTED) {

                    Log.e(CameraMgr.tag, "Request for camera permission");
                    ActivityCompat.requestPermissions((Activity) tmpContext, new String[]{Manifest.permission.CAMERA}, 1); // void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)

                    // An earlier poller is interrupted and waited on for up to 2 seconds so two
                    // pollers never run together.
                    if (mPermissionCheckThread != null) {
                        mPermissionCheckThread.interrupt();
                        mPermissionCheckThread.join(2000);
                    }
                    mPermissionCheckThread = new PermissionCheckThread();
                    if (mPermissionCheckThread != null) {
                        mPermissionCheckThread.start();
                        result = true;
                    } else {
                        result = true;
                    }
                } else {
                    Log.i(CameraMgr.tag, "Already got camera permission");
                    result = true;
                }
            } else {
                result = false;
            }
        } catch (Throwable t) {
            Log.e(CameraMgr.tag, "Exception for startRequirePermiForApi23");
            t.printStackTrace();
            result = needRequest;
        }

        return result;
    }

    public static void stopRequestPermissionForApi23() {
        try {
            // Does nothing when no poller exists; otherwise interrupts it, waits up to 2 seconds,
            // and drops the reference.
            if (mPermissionCheckThread != null) {
                mPermissionCheckThread.interrupt();
                mPermissionCheckThread.join(2000);
                mPermissionCheckThread = null;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    /**
     * 选择合适的分辨率
     *
     * @param surfaceWidth  需要被进行选择的宽
     * @param surfaceHeight 需要被进行选择的高
     * @param preSizeList   支持的分辨率列表
     * @return 不小于所需宽高的最小尺寸，没有则返回null
     */
    protected Camera.Size getCloselyPreSize(int surfaceWidth, int surfaceHeight,
                                            List<Camera.Size> preSizeList, boolean isDebug) {
        // Swaps the request unless orientation is 90 or 270, then keeps sizes whose width covers
        // the swapped height and whose height covers the swapped width; at orientation 0 a 640x480
        // request becomes 480x640 and keeps sizes at least 640 wide and 480 high.
        switch (orientation) {
            case 90:
            case 270:
                break;
            default:
                //交换宽高 当orientation不为90或者270时
                int tmp = surfaceWidth;
                surfaceWidth = surfaceHeight;
                surfaceHeight = tmp;
                break;
        }
        int ReqTmpWidth;
        int ReqTmpHeight;
        {
            ReqTmpWidth = surfaceWidth;
            ReqTmpHeight = surfaceHeight;
        }

        Camera.Size retSize = null;
        List<Camera.Size> sameRatioSizeList = new ArrayList<>();
        for (Camera.Size size : preSizeList) {
            // Aspect ratio is not compared; a requested dimension of 0 divides to Infinity, so
            // that side accepts any positive size.
            if ((((float) size.width) / ReqTmpHeight) >= 1 && (((float) size.height) / ReqTmpWidth) >= 1) {
                sameRatioSizeList.add(size);
            }
        }

        // Holds the smallest area seen; on equal areas the size listed first is kept, and an empty
        // candidate list returns null.
        int deltaW = Integer.MAX_VALUE;
        for (Camera.Size size : sameRatioSizeList) {
            if (retSize == null) {
                retSize = size;
                deltaW = size.width * size.height;
            } else {
                int currentDeltaW = size.width * size.height;
                if (currentDeltaW < deltaW) {
                    retSize = size;
                    deltaW = currentDeltaW;
                }
            }
        }
        return retSize;
    }

    /**
     * 获取摄像头相关参数
     *
     * @param camera
     * @param id
     */
    private void dumpCameraInfo(Camera camera, int id) {
        // Logs every camera's facing and orientation, then the opened camera's formats, fps ranges
        // and preview sizes; a failure reading parameters is only printed.
        Log.d(tag, "============ Camera Info (" + id + ")============ ");

        int numberOfCameras = Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < numberOfCameras; ++i) {
            Camera.getCameraInfo(i, cameraInfo);
            Log.d(tag, "facing : " + cameraInfo.facing + "orientation : " + cameraInfo.orientation);
            Log.d(tag, cameraInfo.toString());
        }

        try {
            Camera.Parameters parm = camera.getParameters();
            Log.d(tag, "============ support format ============ ");
            for (Integer fmt : parm.getSupportedPreviewFormats()) {
                Log.d(tag, "support format " + fmt);
            }
            Log.d(tag, "============ support FpsRange ============ ");
            for (int[] fps : parm.getSupportedPreviewFpsRange()) {
                Log.d(tag, "support range " + fps[0] + " - " + fps[1]);
            }

            Log.d(tag, "============ Preview Size ============ ");
            for (Camera.Size sz : parm.getSupportedPreviewSizes()) {
                Log.d(tag, "support size " + sz.width + " x " + sz.height);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every callback only logs; none of them changes camera state.
     */
    class YMSurfaceHolderCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {
            Log.e(tag, "surfaceChanged is called.");
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.e(tag, "surfaceCreated is called.");
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.e(tag, "surfaceDestroyed is called.");
        }
    }

    /**
     * Stores the available texture in stCamera; returning false from onSurfaceTextureDestroyed
     * leaves releasing the texture to the code that holds it.
     */
    class YMTextureListener implements TextureView.SurfaceTextureListener {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface,
                                              int width, int height) {
            Log.e(tag, "onSurfaceTextureAvailable is called.");
            stCamera = surface;
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            Log.e(tag, "onSurfaceTextureDestroyed is called.");
            return false;
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface,
                                                int width, int height) {
            Log.e(tag, "onSurfaceTextureSizeChanged is called.");
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            Log.e(tag, "onSurfaceTextureUpdated is called.");
        }
    }

}
