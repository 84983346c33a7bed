/*
 * Holds up to six image slots for a post being written, and each image in a slot is uploaded. The
 * constructor only inflates the layout; init must be called before anything else, as it sets the
 * context, the listener Handler, the slot arrays and the click listeners. Images enter through
 * setPreset, which uploads each path, or through handleActivityResult, which records a crop whose
 * upload is already done. Slot i uses the i-th entries of rowIds, imageIds, closeIds, imagePaths
 * and imageUrls, and slots 0 to imageCount-1 are always the filled ones. Results go to the
 * listener as Messages: 52101 and 52102 from the request callbacks, and 52103 with the URL of a
 * removed image.
 */
package os.xiehou360.im.mei.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;

import org.json.JSONObject;

import com.cn.nortenex.andengine.entity.RequestCallback;
import com.cn.nortenex.andengine.entity.TalkImageRequest;
import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.model.ImageTypes;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.marry.MarryDiaryImageActivity;
import os.xiehou360.im.mei.image.ImageSelector;
import os.xiehou360.im.mei.image.ImgHandler;
import os.xiehou360.im.mei.image.filter.ImageData;
import os.xiehou360.im.mei.utils.ImgCacheUtil;

public class TalkPublishImgLL extends LinearLayout
    implements View.OnClickListener, RequestCallback {

    private final String TAG = "TalkPublishImgLL";
    private Context context;
    private int[] rowIds = {
        R.id.include_talk_rl1, R.id.include_talk_rl2,
        R.id.include_talk_rl3, R.id.include_talk_rl4,
        R.id.include_talk_rl5, R.id.include_talk_rl6
    };
    private int[] imageIds = {
        R.id.talk_iv_img1, R.id.talk_iv_img2, R.id.talk_iv_img3,
        R.id.talk_iv_img4, R.id.talk_iv_img5, R.id.talk_iv_img6
    };
    private int[] closeIds = {
        R.id.talk_iv_close1, R.id.talk_iv_close2, R.id.talk_iv_close3,
        R.id.talk_iv_close4, R.id.talk_iv_close5, R.id.talk_iv_close6
    };

    public TalkPublishImgLL(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.talk_publish_img, this);

    }

    private String userId;
    private String[] imagePaths;
    // 各格上传后的地址
    private String[] imageUrls;
    // 当前已有的图片个数，达到6个时不再打开选图
    private int imageCount;
    /**
     * Keyed by uploadCount, which starts at 1, and holds local paths; only addImage adds entries.
     */
    private SparseArray imageViews;
    private int uploadCount;
    private boolean uploading;
    private String talkId;

    private Handler handler;

    private void addImage(int position) {
        uploadCount++;
        // Stores the same String object held in imagePaths, which removeImage later looks up.
        imageViews.put(uploadCount, imagePaths[position]);
        uploadImage(position);
    }

    /** 去掉第 position 格的图片，后面的图片依次前移 */
    private void removeImage(int position) {
        // Slots filled from a crop result have no entry here, so index is -1 and nothing is
        // removed.
        int index = imageViews.indexOfValue(imagePaths[position]);
        if (index >= 0) {
            imageViews.removeAt(index);
        }
        // The URL is read before the shift, so the removed slot's own URL is reported.
        String url = imageUrls[position];
        // With imageCount 4 and position 1, slots 2 and 3 move to 1 and 2, then slot 3 is cleared
        // and its row hidden.
        for (int j = position; j < imageCount - 1; j++) {
            imagePaths[j] = imagePaths[j + 1];
            imageUrls[j] = imageUrls[j + 1];
            show(j);
        }
        imageCount--;
        imagePaths[imageCount] = null;
        imageUrls[imageCount] = null;
        findViewById(rowIds[imageCount]).setVisibility(View.GONE);
        // 发表页的地址里也去掉这张
        if (url != null) {
            handler.sendMessage(handler.obtainMessage(52103, url));
        }
    }

    private void uploadImage(int position) {
        // 没上传完不能添加新图片
        if (uploading) {
            Log.v(TAG, "请求进行中");
            return;
        }
        // position is handed to the request, and it returns to onSuccess as listRefreshType.
        new TalkImageRequest(context, this, position)
            .upload(userId, talkId, imagePaths[position]);
    }

    @Override
    public void onSuccess(Object requestBean, Object replyBean,
            Object sharedBean, int listRefreshType, int reqCode,
            int state) {
        // Hands the result to the handler with code 52101 on success and 52102 on failure. The
        // request bean or error text travels in obj; listRefreshType is the slot.
        if (requestBean instanceof String) {
            // Only String beans are stored as the slot URL; the message is sent either way.
            imageUrls[listRefreshType] = (String) requestBean;
        }
        Message msg = new Message();
        msg.what = 52101;
        msg.obj = requestBean;
        msg.arg1 = listRefreshType;
        handler.sendMessage(msg);
    }

    @Override
    public void onFailure(String msg, int reqCode, int state) {
        Message message = new Message();
        message.what = 52102;
        message.obj = msg;
        // arg1 carries state here, not a slot index.
        message.arg1 = state;
        handler.sendMessage(message);
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.talk_img_pic) {
            // At six images the picker is not opened.
            if (imageCount == 6) {
            } else {
                imageSelector.choosePicture();
            }

        } else if (v.getId() == R.id.talk_img_photo) {
            if (imageCount == 6) {
            } else {
                imageSelector.choosePhoto();
            }

        } else {
            for (int i = 0; i < 6; i++) {
                if (v.getId() == closeIds[i]) {
                    removeImage(i);
                    return;
                }
                if (v.getId() == imageIds[i]) {
                    StringBuffer sbBig = new StringBuffer();
                    StringBuffer sbSmall = new StringBuffer();
                    // Both lists hold the same local paths of the filled slots; paths "a" and "b"
                    // give "a,b" once the trailing comma is cut.
                    for (int j = 0; j < imageCount; j++) {
                        sbBig.append(imagePaths[j]);
                        sbBig.append(",");
                        sbSmall.append(imagePaths[j]);
                        sbSmall.append(",");
                    }
                    String imageBig = sbBig.toString();
                    String imageSmall = sbSmall.toString();
                    if (imageBig.endsWith(",")) {
                        imageBig = imageBig.substring(0,
                                imageBig.length() - 1);
                    }
                    if (imageSmall.endsWith(",")) {
                        imageSmall = imageSmall.substring(0,
                                imageSmall.length() - 1);
                    }

                    Intent intent = new Intent(context,
                            MarryDiaryImageActivity.class);
                    // i is the tapped slot, which is also its position in the comma lists.
                    intent.putExtra("index", i);
                    intent.putExtra("imageBig", imageBig);
                    intent.putExtra("imageSmall", imageSmall);
                    intent.putExtra("talk", true);
                    context.startActivity(intent);

                }
            }
        }
    }

    private ImageSelector imageSelector;

    /**
     * 绑定发表页：选图经 imageSelector 回到发表页的 onActivityResult，上传结果（52101/52102）交给 listener。
     */
    public void init(Activity activity, Handler listener) {
        context = activity;
        handler = listener;
        userId = SharedPreEditor.getUserInfo(activity, "Uid");
        // Calling init again clears every slot's data but leaves the rows as they were.
        imagePaths = new String[6];
        imageUrls = new String[6];
        imageViews = new SparseArray();
        imageCount = 0;
        imageSelector = new ImageSelector(activity, ImageTypes.talkPic);
        int[] clickIds = { R.id.talk_img_pic, R.id.talk_img_photo };
        for (int id : clickIds) {
            listen(id);
        }
        for (int i = 0; i < 6; i++) {
            listen(imageIds[i]);
            listen(closeIds[i]);
        }
    }

    private void listen(int id) {
        View view = findViewById(id);
        // Ids missing from the inflated layout are skipped instead of failing.
        if (view != null) {
            view.setOnClickListener(this);
        }
    }

    /**
     * 预先带入的图片（大图、小图地址，逗号分隔，同点开大图时传的 imageBig/imageSmall），逐张显示并上传；为空时不带图。
     */
    public void setPreset(String imageBig, String imageSmall) {
        // Null or empty input adds nothing; only imageBig is read.
        if (imageBig == null || imageBig.length() == 0) {
            return;
        }
        for (String path : imageBig.split(",")) {
            // Paths past the sixth are dropped; "p1,p2" fills slots 0 and 1.
            if (imageCount < 6) {
                imagePaths[imageCount] = path;
                // The path is stored before addImage, since the upload reads it from imagePaths.
                addImage(imageCount);
                // Post-increment shows the slot just filled, then moves imageCount to the next
                // free one.
                show(imageCount++);
            }
        }
    }

    /** 在第 slot 格显示已选的图片 */
    private void show(int slot) {
        ((ImageView) findViewById(imageIds[slot])).setImageBitmap(BitmapFactory.decodeFile(imagePaths[slot]));
        findViewById(rowIds[slot]).setVisibility(View.VISIBLE);
    }

    /**
     * 取图的结果（拍照、相册、裁剪）：裁剪页（CropAndSendImg）已传好的图片记入下一格（显示裁好的本地图，地址 url1
     * 交给 listener），返回 -1；别的请求码返回 requestCode。
     */
    public int handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ImageData.CASE_CAMERA || requestCode == ImageData.FLAG_CHOOSE) {
            imageSelector.activityResult(requestCode, resultCode, data);
            // -1 tells the caller the result was consumed here.
            return -1;
        }
        if (requestCode == ImageData.FLAG_CROP_REQUEST) {
            JSONObject answer = new ImgHandler(context, ImageTypes.talkPic).getRtMsg(data);
            // Reads the cached crop file at index 1 for this user, to show it locally.
            File crop = new ImgCacheUtil(userId).readImgFile(1);
            if (answer != null && crop != null && imageCount < 6) {
                imagePaths[imageCount] = crop.getPath();
                // Calling onSuccess directly stores url1 as the slot URL and notifies the listener
                // with 52101, with no new upload.
                onSuccess(answer.optString("url1"), null, null, imageCount, 0, 0);
                show(imageCount++);
            }
            // Returns -1 even when nothing was added, so the caller does not handle a crop result
            // again.
            return -1;
        }
        return requestCode;
    }

}
