/*
 * Lets the user place stickers over an image loaded from the "info" path, then captures the
 * combined view and processes it in the background. Sticker choices are fetched with request 5021
 * and shown in a horizontal list. Each pick becomes a StickerView added both to stickers and to
 * the square container. Saving hides every sticker's controller, copies the container's drawing
 * cache into drawingCacheBitmap and starts SaveStickerImageThread, while uploadImage sends a file
 * through ImageHelper. Network callbacks become handler messages, and a receiver for
 * "close_img_edit_love_love" stays registered from onCreate to onDestroy.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.annotation.SuppressLint;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.cn.nortenex.andengine.entity.NetworkCallback;
import com.cn.nortenex.andengine.entity.HttpRequestTask;
import com.cn.nortenex.andengine.model.ImageUploadType;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.activity.lovelove.img.StickerView;
import os.xiehou360.im.mei.activity.lovelove.img.UploadImageInfo;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.image.ImageHelper;
import os.xiehou360.im.mei.util.DialogUtils;
import os.xiehou360.im.mei.widget.HorizontialListView;

/**
 * 猜猜猜贴纸界面
 */
public class LoveLoveStickerActivity extends BaseActivity implements NetworkCallback {

    private ImageView imageView;
    private HorizontialListView stickerList;
    StickerAdapter stickerAdapter;
    /**
     * StickerView instances in the order added; each one's position is its index in this list.
     */
    List stickers = new ArrayList();
    private RelativeLayout container;
    private ImageHelper uploader;
    UploadImageInfo stickerState;

    /**
     * Filled in saveDrawingCache from the container's cache and read by the save thread started
     * right after.
     */
    Bitmap drawingCacheBitmap;
    String imagePath;
    String savedImagePath;

    boolean imageSaved = false;
    boolean uploadInProgress = false;
    StringBuilder pathBuilder;

    private CloseEditReceiver receiver;

    @SuppressLint("HandlerLeak")
    Handler handler = new StickerHandler(this);

    private void loadStickerMaps() {
        HashMap params = new HashMap();
        params.put("uid", getUid());
        params.put("loginKey", getLoginKey());

        // uid and loginKey are posted with task id 5021, the same value onSuccess uses as what.
        new HttpRequestTask(this, this, "http://mob.service.example/call.do?cmd=guessNew.guessMaps").post(
                5021, params);
    }

    void addSticker(Bitmap mark) {
        // Existing stickers hide their controllers, so none of the older stickers keeps its
        // controller showing.
        for (int i = 0; i < stickers.size(); i++) {
            ((StickerView) stickers.get(i)).setShowDrawController(false);
        }

        StickerView sticker = new StickerView(this);
        // The position equals the current count, so it matches the index the sticker gets at
        // stickers.add below; the first sticker gets 0.
        sticker.setPosition(stickers.size());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // New stickers start centred in the container.
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        sticker.setLayoutParams(params);
        sticker.setWaterMark(mark);
        sticker.setOnCustomTouchActionListener(new StickerTouchListener(this));
        sticker.setDeleteListener(new StickerDeleteListener(this));
        stickers.add(sticker);
        container.addView(sticker);
    }

    private void showMessage(String message) {
        XiehouApplication.getInstance().showToast(message);
    }

    void uploadImage(String imagePath, boolean showLoading) {
        Log.i("---", System.currentTimeMillis() + "uploadImg start");
        uploader = new ImageHelper(this, ImageUploadType.loveGuessImg);
        uploader.setUploadOptions(true, false);
        uploader.setCompress(true);

        // When no loading indicator is wanted, the container's drawing cache is discarded and
        // caching is switched off before the upload starts.
        if (!showLoading) {
            container.destroyDrawingCache();
            container.setDrawingCacheEnabled(false);
        }

        // 上传图片
        uploader.upload(this, imagePath, new UploadImageCallback(this, showLoading));
    }

    private void loadIntentData() {
        imagePath = getIntent().getStringExtra("info");
        Log.i("---", imagePath);
        stickerState = new UploadImageInfo();

        // 获取贴纸列表
        loadStickerMaps();
    }

    /**
     * 隐藏贴纸控制框后截取编辑区域的绘图缓存并在后台处理
     */
    final void saveDrawingCache() {
        findViewById(R.id.title_right_tv).setEnabled(true);
        // Controllers are hidden first so their frames are not captured in the bitmap.
        for (int i = 0; i < stickers.size(); i++) {
            if (((StickerView) stickers.get(i)).isDrawControllerShown()) {
                ((StickerView) stickers.get(i)).setShowDrawController(false);
            }
        }

        // Caching is enabled and built explicitly, so getDrawingCache returns the container's
        // current content with the latest sticker placements.
        container.setDrawingCacheEnabled(true);
        container.buildDrawingCache();
        drawingCacheBitmap = container.getDrawingCache();

        // The bitmap is processed on its own thread, off the UI thread.
        new SaveStickerImageThread(this).start();
    }

    final void dismissLoading() {
        DialogUtils.dismissLoadingDialog();
    }

    private void shareImage(String filePath) {
        new ShareImageThread(this, filePath).start();
    }

    private void showTip(String tip) {
        DialogUtils.showToast(this, tip, Toast.LENGTH_SHORT);
    }

    @Override
    public void onSuccess(Object response, Object other, Object other2, int taskId, int code, int cmd) {
        Message msg = new Message();
        msg.obj = response;
        Bundle data = new Bundle();
        // other and other2 are cast to Serializable, so a non-serializable value here throws
        // ClassCastException; null passes.
        data.putSerializable("other_msg", (Serializable) other);
        data.putSerializable("other2_msg", (Serializable) other2);
        // Every success is posted as what 5021, with the real task id in arg1 and the result code
        // in arg2.
        msg.what = 5021;
        msg.arg1 = taskId;
        msg.arg2 = code;
        msg.setData(data);
        handler.sendMessage(msg);
    }

    @Override
    public void onError(String error, int code, int cmd) {
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putString("error_msg", error);
        data.putInt("error_code", code);
        // Errors use what 52102. The message and code go both into the bundle and into obj and
        // arg1, and cmd goes into arg2.
        msg.what = 52102;
        msg.setData(data);
        msg.obj = error;
        msg.arg1 = code;
        msg.arg2 = cmd;
        handler.sendMessage(msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lovelove_sticker);
        loadIntentData();
        imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageBitmap(BitmapFactory.decodeFile(imagePath));
        stickerList = (HorizontialListView) findViewById(R.id.hlv_tiezi);
        stickerAdapter = new StickerAdapter(this);
        stickerList.setAdapter(stickerAdapter);
        stickerList.setOnItemClickListener(new StickerItemClickListener(this));
        findViewById(R.id.title_left_tv).setOnClickListener(new StickerBackClickListener(this));

        container = (RelativeLayout) findViewById(R.id.fl);
        // The container is made a screenWidth square, so the captured image is square too.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth, screenWidth);
        container.setLayoutParams(params);
        container.setDrawingCacheEnabled(true);
        findViewById(R.id.title_right_tv).setOnClickListener(new StickerSaveClickListener(this));
        receiver = new CloseEditReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("close_img_edit_love_love");
        // Broadcasts with this action reach CloseEditReceiver until onDestroy unregisters it.
        registerReceiver(receiver, filter);
        // 默认贴纸
         addSticker(BitmapFactory.decodeResource(getResources(), R.drawable.tiezi1));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check skips unregistering when onCreate stopped before the receiver was
        // created.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }
}
