/*
 * Shows a local picture and uploads a compressed copy of another file, reporting the outcome for a
 * caller-chosen position through OnUploadImgListener. setAndUpload decodes the display file, then
 * hands the upload file to ImgHandler, with mRet as the result callback and this view as the
 * HttpMsg error sink. Success, failure and progress arrive in mRet. Errors from handleErrorInfo
 * are posted to mHandler, so the listener is called on the thread that built the view. The
 * position overload of setAndUpload raises the uploading flag, and each outcome it reaches lowers
 * it; the progress bar shows while an upload runs.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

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

/**
 * 分别包括以下元素： <br>
 * ImageView 用于显示图片 <br>
 * ProgressBar 上传进度 <br>
 * 有三个方法： <br>
 * 显示view <br>
 * 影藏view <br>
 * 上传图片 <br>
 */
public class MyBroadcastImageView extends RelativeLayout implements HttpMsg {
    /**
     * 上传失败的消息码
     */
    private static final int BROADCAST_SEND_FAIL = 52102;

    /**
     * 图片位置，回调时返回
     */
    private int position;
    public ImageView mImageView;
    private ProgressBar mProgressBar;
    private RelativeLayout mAllRL;
    /**
     * Must be set through setOnUploadImg before any upload, because every result path calls it
     * without a null check.
     */
    private OnUploadImgListener mListener;
    private Bitmap mBitmap;
    private Context mContext;
    private ImgHandler mImgHandler;

    /**
     * 七牛上传结果回调
     */
    private JSONObjectRet mRet;

    /**
     * Created with no Looper argument, so it runs on the thread that constructed the view;
     * handleErrorInfo relies on it to move error reports onto that thread.
     */
    private Handler mHandler;

    private final String UploadFail = "\u4e0a\u4f20\u5931\u8d25";

    /**
     * True from the position overload of setAndUpload until success, failure or a failed decode;
     * isUploading exposes it to callers.
     */
    private boolean uploading;

    /**
     * false 空闲
     *
     * @return
     */
    public boolean isUploading() {
        return uploading;
    }

    public void setUploading(boolean uploading) {
        this.uploading = uploading;
    }

    public MyBroadcastImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.upload_imageview, this);
        mContext = context;
        initView();
        initHandler();
    }

    private void initView() {
        mImageView = (ImageView) findViewById(R.id.upload_img);
        mProgressBar = (ProgressBar) findViewById(R.id.upload_img_bar);
        mAllRL = (RelativeLayout) findViewById(R.id.upload_rl);
    }

    private void initHandler() {
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Only produced by handleErrorInfo, which attaches the server's message under
                    // "error_msg".
                    case BROADCAST_SEND_FAIL: {
                        Bundle bundle = msg.getData();
                        String errorMsg = UploadFail;

                        if (bundle != null) {
                            errorMsg = bundle.getString("error_msg");
                        }
                        // The two false flags set this server-error path apart from an upload
                        // failure (true, false) and a decode failure (false, true).
                        mListener.Fail(errorMsg, false, false, position);
                        uploading = false;
                        hideProgress();
                    }
                    break;
                    default:
                        break;
                }
                hideProgress();
            }
        };

        mImgHandler = new ImgHandler(mContext, MutilMediaType.sendPic);
        mRet = new JSONObjectRet() {

            @Override
            public void onFailure(Exception ex) {
                // The listener is told first. A separate error report is sent only when the
                // exception has a message and the pending media record has both a type and an
                // upload token; all three are passed to QiniuUploadTool.
                mListener.Fail(UploadFail, true, false, position);
                uploading = false;
                hideProgress();

                // 上传失败提交错误信息
                if (Commtool.stringValid(ex.getMessage()) && mImgHandler.getUploadMultiMedia() != null
                        && Commtool.stringValid(mImgHandler.getUploadMultiMedia().getType())
                        && Commtool.stringValid(mImgHandler.getUploadMultiMedia().getUptoken())) {

                    QiniuUploadTool uploadTool = new QiniuUploadTool(mContext, mImgHandler.getUploadMultiMedia().getUptoken(),
                            mImgHandler.getUploadMultiMedia().getType(), ex.getMessage());
                    uploadTool.sendData();
                }
            }

            @Override
            public void onSuccess(JSONObject ret) {
                mListener.Success(ret, position);
                // Forced to 100 here because onProcess never sets the final value.
                mProgressBar.setProgress(100);
                uploading = false;
                hideProgress();
            }

            @Override
            public void onProcess(long current, long total) {
                super.onProcess(current, total);
                // Only updates strictly between the ends, so the final 100 comes from onSuccess.
                // For example, 512 of 2048 bytes gives 100 * 512 / 2048 = 25, with the product
                // computed in long.
                if (total > current && current > 0) {
                    mProgressBar.setProgress((int) (100 * current / total));
                }
            }
        };
    }

    /**
     * 上传压缩的照片
     *
     * @param path 位置
     */
    public void uploadImg(String path) {
        showProgress();
        mImgHandler.uploadCompressImg(this, path, mRet);
    }

    /**
     * 上传压缩的照片
     *
     * @param path  位置
     * @param extra 附加字段
     */
    public void uploadImg(String path, HashMap<String, String> extra) {
        showProgress();
        mImgHandler.uploadCompressImg(this, path, extra, mRet);
    }

    /**
     * 隐藏进度条
     */
    private void hideProgress() {
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * 显示进度条
     */
    private void showProgress() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * 上传结果的回调
     *
     * @param listener
     */
    public void setOnUploadImg(OnUploadImgListener listener) {
        mListener = listener;
    }

    /**
     * 显示view
     */
    public void showView() {
        mAllRL.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏view
     */
    public void hideView() {
        mAllRL.setVisibility(View.GONE);
    }

    /**
     * 上传图片，默认参数
     * 通用
     *
     * @param path1    显示的图片地址
     * @param path2    上传的图片地址
     * @param postiont 图片位置，回调时返回
     * @param map      附加字段
     */
    public void setAndUpload(String path1, String path2, int postiont, HashMap<String, String> map) {
        // Records the position echoed back in every listener call and marks the view busy before
        // delegating with the default picture type.
        position = postiont;

        uploading = true;
        setAndUpload(path1, path2, MutilMediaType.sendPic, map);
    }

    /**
     * Calling this overload directly leaves position and the uploading flag as they were. path1 is
     * only displayed; path2 is the file that gets compressed and uploaded.
     */
    public void setAndUpload(String path1, String path2, MutilMediaType type, HashMap<String, String> map) {
        showView();

        mBitmap = getBitmapByPath(path1);
        // An unreadable display file ends the attempt without uploading: the listener gets the
        // decode-failure flags and a placeholder background is shown.
        if (mBitmap == null) {
            mListener.Fail(UploadFail, false, true, position);
            mImageView.setBackgroundResource(R.drawable.commhead);
            uploading = false;
        } else {
            mImageView.setImageBitmap(mBitmap);

            // Sets the type on the shared ImgHandler before uploadImg starts the upload.
            mImgHandler.setType(type);

            // 压缩后上传
            uploadImg(path2, map);
        }
    }

    /**
     * 读取本地图片文件填充到头像位置
     *
     * @param path 路径为空，返回null
     */
    private Bitmap getBitmapByPath(String path) {
        // Decodes the whole file at full size. A missing or undecodable file makes decodeFile
        // return null, and any Exception or Error, such as running out of memory, is printed and
        // also yields null.
        Bitmap bt = null;
        if (path == null) {
            return bt;
        }
        try {
            bt = BitmapFactory.decodeFile(path);
        } catch (Exception e) {
            if (e != null) {
                e.printStackTrace();
            }
        } catch (Error e) {
            if (e != null) {
                e.printStackTrace();
            }
        }
        return bt;
    }

    @Override
    public void handleErrorInfo(String erromsg, int httpCode, int errorcode) {
        // Called by the HTTP layer, possibly off the UI thread. The message carries both the text
        // and the HTTP code, though the handler only reads the text.
        Message msg = new Message();
        Bundle bundle = new Bundle();
        msg.what = BROADCAST_SEND_FAIL;
        bundle.putString("error_msg", erromsg);
        bundle.putInt("error_code", httpCode);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    @Override
    public void despatch(Object object, Object object1, Object extra, int type, int arg1, int arg2) {

    }
}
