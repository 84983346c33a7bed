/*
 * Lets the user crop a square region from a local image, upload it, and return the upload result
 * to the caller. The file path comes from the "info" extra. The image is decoded as a downsampled
 * RGB_565 bitmap, scaled so its shorter side equals the screen width, rotated 90 degrees if its
 * EXIF orientation asks for it, and shown in a ClipSquareImageView. Saving stays disabled until a
 * delayed handler message sets the crop border. Saving clips the view, writes a JPEG to external
 * storage, uploads it through ImgHandler, and finishes with result code 604. HttpMsg callbacks are
 * turned into messages on the shared mHandler.
 */
package os.xiehou360.im.mei.activity.channel;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.MutilMediaType;
import com.qiniu.auth.JSONObjectRet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.activity.pk.img.ClipSquareImageView;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.image.ImgHandler;
import os.xiehou360.im.mei.image.filter.ImageData;
import os.xiehou360.im.mei.utils.CommLoadingDialog;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.FileUtil;
import os.xiehou360.im.mei.utils.QiniuUploadTool;

/**
 * 频道封面裁剪
 */

public class ChannelCropImgActivity extends BaseActivity implements View.OnClickListener, HttpMsg{
    private String TAG = "-----ChannelCropImgActivity";

    private ClipSquareImageView mCrViewLayout;
    private Handler mHandler;
    private ImgHandler mImgHandler;

    private Bitmap mBitmap;
    public Boolean mSaving = false;

    private String mSctImgPath;//原图路径
    /**
     * Byte count that available() reports on a fresh stream of the source file, used as its size;
     * it stays 0 if the file cannot be opened, and then no downsampling happens.
     */
    private int mBmSize = 0;
    /**
     * Only read in the OutOfMemoryError fallback of initBitmap, where it divides the scale factor.
     */
    private int sampleSize = 1;
    /**
     * Stays false until message 10782 runs; until then onClick ignores the save button.
     */
    private boolean enable = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pk_crop_image);

        initViews();

        mSctImgPath = getIntent().getStringExtra("info");
        boolean isRotate = false;
        if (mBitmap == null) {
            // EXIF orientation is read from the file before decoding, because the decoded bitmap
            // carries no orientation; the rotation itself is applied later in startFaceDetection.
            isRotate = isRotateImage(mSctImgPath);
            getBitmapSize();
            getBitmap();
        }
        // A missing or undecodable file leaves mBitmap null, so the screen closes without setting
        // a result.
        if (mBitmap == null) {
            finish();
        } else {
            initCropView();
            mCrViewLayout.setImageBitmap(mBitmap);
            // Rotation happens before the delayed message 10782, which after 600 ms sets the crop
            // border and enables saving.
            startFaceDetection(isRotate);
            // 延迟初始化裁剪框
            mHandler.sendEmptyMessageDelayed(10782, 600);
        }
    }

    private void initCropView() {
        int layoutW = screenWidth;
        // Height left after the status bar and two bars of 48 dp and 45 dp. Example: 1920 px
        // screen, 72 px status bar, density 3 gives 1920 - 72 - 144 - 135 = 1569.
        int layoutH = screenHeight - Commtool.getStatusBarHeight()
                - Commtool.dip2px(this, 48.0F) - Commtool.dip2px(this, 45.0F);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(layoutW, layoutH);
        // Subtracts layoutH from the same expression, so both margins come out as zero.
        int mh = (screenHeight - Commtool.getStatusBarHeight()
                - Commtool.dip2px(this, 48.0F) - Commtool.dip2px(this, 45.0F) - layoutH) / 2;
        layoutParams.topMargin = mh;
        layoutParams.bottomMargin = mh;
        mCrViewLayout.setLayoutParams(layoutParams);
    }

    private void initViews() {
        findViewById(R.id.title_left_tv).setOnClickListener(this);
        findViewById(R.id.title_right_tv).setOnClickListener(this);
        findViewById(R.id.cri_rotate).setOnClickListener(this);

        mCrViewLayout = (ClipSquareImageView) findViewById(R.id.cr_view_layout);

        // Created on the UI thread in onCreate, so every message, including the forwarded network
        // callbacks, is handled on that thread.
        mHandler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case 10782:
                        mCrViewLayout.setBorderWeight(351, 175);
                        enable = true;
                        break;
                    case 100000:
                        CommLoadingDialog.closeDialog();
                        XiehouApplication.getInstance().showToast((String) msg.obj);
                        break;
                    default:
                        break;
                }
            }

            ;
        };

    }

    /**
     * 获取图片大小
     */
    private void getBitmapSize() {
        InputStream is = null;
        try {
            is = getInputStream(mSctImgPath);
            if (is == null) {
                return;
            }
            mBmSize = is.available();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * 获取bitmap对象
     */
    private void getBitmap() {
        InputStream is = null;
        try {
            is = getInputStream(mSctImgPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = false;
        opts.inPurgeable = true;
        opts.inInputShareable = true;
        // RGB_565 uses 2 bytes per pixel instead of 4, halving decode memory.
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        long mbmm = Runtime.getRuntime().freeMemory();
        // Downsamples only when the file is larger than four times ImageData.minPicSize. Example:
        // a file of 20 × minPicSize gives integer 20, sqrt 4.47, so scale 4. If (size/4)×5 exceeds
        // free heap, scale becomes 5.
        if (mBmSize > ImageData.minPicSize * 4) {
            int scale = (int) Math.sqrt(mBmSize / ImageData.minPicSize);
            // 可用内存不足时加大采样率
            if ((mBmSize / scale) * 5 > mbmm) {
                scale++;
            }
            opts.inSampleSize = scale;
        }
        try {
            mBitmap = BitmapFactory.decodeStream(is, null, opts);
            // Null here leaves mBitmap null, and onCreate then finishes.
            if (mBitmap == null) {
                return;
            }
            int BmW = mBitmap.getWidth();
            int BmH = mBitmap.getHeight();
            float scaleWH = (float) 0.0;
            // The factor maps the shorter side to screenWidth. Example: 2000×1500 with screenWidth
            // 1080 gives 0.72, so 1440×1080. Smaller images are enlarged.
            if (BmW > BmH) {
                scaleWH = ((float) (screenWidth)) / BmH;
            } else {
                scaleWH = ((float) (screenWidth)) / BmW;
            }
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWH, scaleWH); // 长和宽放大缩小的比例
            // Filtering is off, so the scaled pixels are not smoothed.
            mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, BmW, BmH, matrix, false);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * 判断图片是否需要顺时针旋转90度
     */
    private boolean isRotateImage(String path) {
        boolean bRotate = false;
        try {
            ExifInterface mExif = new ExifInterface(path);
            int mOrientation = mExif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only ROTATE_90 triggers rotation; 180, 270 and flipped orientations are left as
            // decoded. An unreadable file gives false.
            bRotate = (mOrientation == ExifInterface.ORIENTATION_ROTATE_90);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return bRotate;
    }

    /**
     * 获取InputStream
     */
    private InputStream getInputStream(String path) throws IOException {
        InputStream mInputStream = null;
        try {
            mInputStream = new FileInputStream(path);
        } catch (FileNotFoundException e) {
            // A missing file becomes null instead of an exception, so callers check for null.
            return null;
        }
        return mInputStream;
    }

    private void startFaceDetection(boolean isRotate) {
        // Once finishing, the bitmap is left untouched. Apart from that, this only rotates when
        // asked.
        if (isFinishing()) {
            return;
        }
        if (isRotate) {
            initBitmap();
        }
    }

    /**
     * 图片顺时针旋转90度
     */
    private void initBitmap() {
        Matrix matrix = new Matrix();
        matrix.setRotate(90);
        int bmw = mBitmap.getWidth();
        int bmh = mBitmap.getHeight();
        try {
            // Rotating swaps width and height; filter true smooths the result.
            mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, bmw, bmh, matrix, true);
        } catch (OutOfMemoryError e) {
            // 如果抛出OutOfMemoryError,再次缩小图片
            matrix.postScale(1 / (float) sampleSize, 1 / (float) sampleSize);
            mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, bmw, bmh, matrix, true);
        }
        // Each rotate tap turns the current bitmap another 90 degrees, so turns add up.
        mCrViewLayout.setImageBitmap(mBitmap);
    }


    /**
     * 图片顺时针旋转90度
     */
    private void onRotateClicked() {
        startFaceDetection(true);
    }

    /**
     * 保存到本地并上传
     */
    private void onSaveClicked() {
        // The dialog is closed by the upload callbacks or by message 100000.
        CommLoadingDialog.showDialog(this, "操作中，请稍后...", 0);

        // The clip is taken before posting, while the view still shows the current crop.
        final Bitmap croppedImage = mCrViewLayout.clip();
        // The millisecond timestamp names the file, so successive saves go to separate files.
        final String cropPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "xiehou"
                + File.separator + "image_cache" + File.separator + System.currentTimeMillis() + ".jpg";

        // Posting runs the save, recycle and upload on the UI thread after this click handler
        // returns. The clipped bitmap is recycled only after it has been written.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                FileUtil.saveImageInlocal(croppedImage, cropPath);
                croppedImage.recycle();
                uploadCoverImage(cropPath);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the pixel memory of the displayed bitmap. Nulling the field keeps later code from
        // using the recycled bitmap.
        if (mBitmap != null) {
            mBitmap.recycle();
        }
        mBitmap = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_tv:
                this.finish();
                break;
            case R.id.title_right_tv:
                // Taps before the border is set do nothing.
                if(enable){
                    onSaveClicked();
                }
                break;
            case R.id.cri_rotate:
                onRotateClicked();
                break;
            default:
                break;
        }
    }

    /**
     * 上传频道图片
     */
    private void uploadCoverImage(String path) {
        // A new ImgHandler is created per upload; the callback reads mImgHandler, so the field
        // must still point to this instance when it fires.
        mImgHandler = new ImgHandler(this, MutilMediaType.channelCover);
        mImgHandler.setCompressAndRandom(true, false);
        mImgHandler.setNeedUpload(true);
        mImgHandler.uploadCompressImg(this, path, new JSONObjectRet() {
            private Intent data;

            @Override
            public void onFailure(Exception ex) {
                CommLoadingDialog.closeDialog();
                // When the error message and the upload type and token are all present, the
                // failure details are sent through QiniuUploadTool before the result is returned.
                if (Commtool.stringValid(ex.getMessage())
                        && mImgHandler.getUploadMultiMedia() != null
                        && Commtool.stringValid(mImgHandler.getUploadMultiMedia().getType())
                        && Commtool.stringValid(mImgHandler.getUploadMultiMedia().getUptoken())) {
                    QiniuUploadTool qiniuUploadTool = new QiniuUploadTool(XiehouApplication.getInstance(),
                            mImgHandler.getUploadMultiMedia().getUptoken(),
                            mImgHandler.getUploadMultiMedia().getType(),
                            ex.getMessage());
                    qiniuUploadTool.sendData();
                }
                data = new Intent();
                data.putExtra("state", false);
                data.putExtra("other_msg", "上传图片失败");
                // Failure also uses result code 604; the caller tells the cases apart by "state".
                setResult(604, data);
                finish();
            }

            @Override
            public void onSuccess(JSONObject response) {
                CommLoadingDialog.closeDialog();
                // A null response closes the dialog but leaves the screen open with no result.
                if (response != null) {
                    data = new Intent();
                    // A missing "state" reads as false, and a missing "url" as an empty string.
                    boolean state = response.optBoolean("state");
                    data.putExtra("state", state);
                    if (state) {
                        data.putExtra("url", response.optString("url"));
                    } else {
                        data.putExtra("other_msg", "上传图片失败");
                    }
                    setResult(604, data);
                    finish();
                }
            }
        });
    }

    @Override
    public void despatch(Object result, Object err, Object extra, int what, int arg1, int arg2) {
        Message msg = new Message();
        // The caller's what code is used unchanged; codes other than 10782 and 100000 fall to the
        // handler's default branch and are ignored.
        msg.what = what;
        msg.obj = result;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        mHandler.sendMessage(msg);
    }

    @Override
    public void handleErrorInfo(String errinfo, int code, int type) {
        Message msg = new Message();
        // Errors are mapped to 100000, so the handler closes the loading dialog and shows errinfo
        // as a toast on the UI thread.
        msg.what = 100000;
        msg.obj = errinfo;
        msg.arg1 = code;
        msg.arg2 = type;
        mHandler.sendMessage(msg);
    }
}
