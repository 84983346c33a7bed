/*
 * Lets the user pick existing JPEG/PNG images from external storage for a post, or take a new
 * photo, and returns the chosen file paths under "select_img_for_talk". onCreate starts a
 * background scan of MediaStore that fills the image path lists and one ImageFloder per directory;
 * the scan then messages mHandler, which on the UI thread builds the "全部图片" entry and binds a
 * SelectImageAdapter to the grid. Album picking, preview and camera capture run as separate
 * activities whose results come back through onActivityResult by request code. mCapturePath is
 * carried across configuration changes so a camera result is read from the same file it was
 * written to.
 */
package os.xiehou360.im.mei.activity.talk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.talk.img.bean.ImageFloder;
import os.xiehou360.im.mei.activity.talk.img.utils.SelectImageInterface;
import os.xiehou360.im.mei.app.XiehouApplication;

public class SelectImageActivity extends Activity implements View.OnClickListener,
        SelectImageInterface {
    /**
     * Filled by the scan thread with one entry per distinct image directory, then data2View
     * inserts the "全部图片" pseudo folder at index 0; the whole list is sent to the album picker.
     */
    private List<ImageFloder> mImageFloders = new ArrayList<ImageFloder>();
    private SelectImageAdapter mAdapter;
    private GridView mGvPics;
    /**
     * Directory with the most counted image files; set only when some directory counted at least
     * one, so data2View uses null to mean "nothing to show".
     */
    private File mImgDir;
    private List<String> mAllImgList;
    /**
     * Paths the grid currently shows, and the list jumpToViewSelect hands to preview; it matches
     * mAllImgList until an album other than "全部图片" is chosen.
     */
    private List<String> mCurrentList;
    /**
     * Largest per-directory image count seen so far during the scan, used to pick mImgDir.
     */
    private int mPicsSize;
    /**
     * Directories already turned into an ImageFloder during the scan; set to null once the scan
     * ends.
     */
    private HashSet<String> mDirPaths;
    /**
     * Screen width in pixels, passed to the adapter to size the grid cells.
     */
    private int mWidth;
    private ProgressDialog mProgressDialog;
    private TextView mTvLeft;
    private TextView mTvTitle;
    private TextView mTvRight;
    private TextView mTvSelectCount;
    /**
     * Number of images the caller already holds, read from the "has_selected_count" extra and
     * passed to the adapter and the preview to cap further picks.
     */
    private int mHadSelected;
    private String mCapturePath; // 拍照路径
    private static final int PREVIEW_REQUEST_CODE = 10096; // 预览

    private PublishFinishBroadcaseReceiver mFinishBroadcaseReceiver;
    /**
     * Created with the activity on the main thread, so handleMessage runs on the UI thread; the
     * scan thread sends one empty message when done and the message contents are not inspected.
     */
    private Handler mHandler = new Handler() {
		@Override
        public void handleMessage(Message msg) {
            mProgressDialog.dismiss();
            data2View();
        }
    };

    /**
     * Runs once after the scan. If no directory counted any image, mImgDir is still null, so only
     * a toast is shown and mAdapter stays null, which the preview and finish buttons check for.
     * Otherwise at least one path was added to mAllImgList before mImgDir was set, so reading
     * index 0 has an entry.
     */
    private void data2View() {
        if (mImgDir == null) {
            Toast.makeText(getApplicationContext(), "没有图片", Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        ImageFloder allImg = new ImageFloder();
        allImg.setCount(mAllImgList.size());
        allImg.setFirstImagePath(mAllImgList.get(0));
        allImg.setDir("全部图片");
        allImg.setName("全部图片");
        // Index 0 puts the pseudo folder first in the album list; its dir value "全部图片" is what
        // onActivityResult matches to restore the full list.
        mImageFloders.add(0, allImg);
        mHadSelected = getIntent().getIntExtra("has_selected_count", 0);
        mAdapter = new SelectImageAdapter(this, mWidth);
        mAdapter.setSctInterface(this);
        mAdapter.setHadSelectCount(mHadSelected);
        // true puts the adapter in all-images mode, where grid position 0 is the camera cell.
        mAdapter.setData(mAllImgList, true);
        mGvPics.setAdapter(mAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_select_image);
        DisplayMetrics outMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        mWidth = outMetrics.widthPixels;
        mAllImgList = new ArrayList<String>();
        mCurrentList = new ArrayList<String>();
        mDirPaths = new HashSet<String>();
        // After a rotation this returns the path saved by onRetainNonConfigurationInstance; on a
        // fresh start a new file named "<current millis>.jpg" in the external storage root is
        // used.
        Object data = getLastNonConfigurationInstance(); // 方向改变时，重新获取拍照所用路径
        if (data == null) {
            mCapturePath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath()
                    + File.separator
                    + System.currentTimeMillis()
                    + ".jpg";
        } else {
            mCapturePath = (String) data;
        }
        initView();
        // Must follow initView, since data2View later binds the adapter to mGvPics; the scan
        // itself is asynchronous.
        getImages();
        // The receiver closes this screen when a "com.xiehou.publish.talk.success" broadcast
        // arrives; it is unregistered in onDestroy.
        mFinishBroadcaseReceiver = new PublishFinishBroadcaseReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.xiehou.publish.talk.success");
        registerReceiver(mFinishBroadcaseReceiver, filter);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The returned path is what getLastNonConfigurationInstance gives back in the next onCreate,
     * so a camera launched before rotation writes to the file the recreated activity reads in
     * onActivityResult.
     */
    @Override
    public String onRetainNonConfigurationInstance() { // 方向改变时处理
        return mCapturePath;
    }

    private void initView() {
        mGvPics = (GridView) findViewById(R.id.id_gridView);
        mTvLeft = (TextView) findViewById(R.id.title_left_tv);
        mTvTitle = (TextView) findViewById(R.id.title_tv);
        mTvRight = (TextView) findViewById(R.id.title_right_tv);
        mTvSelectCount = (TextView) findViewById(R.id.tv_sct_total_count);
        mTvLeft.setText(R.string.pick_head_photo);
        mTvTitle.setText(R.string.talk_image);
        mTvRight.setText(R.string.cancel);
        mTvLeft.setOnClickListener(this);
        mTvRight.setOnClickListener(this);
        this.findViewById(R.id.tv_sct_img_finish).setOnClickListener(this);
        this.findViewById(R.id.tv_sct_img_preview).setOnClickListener(this);
        // In all-images mode the camera cell shifts every image by one, so tapping position 5
        // previews mCurrentList index 4; after an album is chosen positions map directly.
        mGvPics.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                if (mAdapter.isAll()) {
                    if (position == 0) {
                        jumpToTalkPhoto();
                    } else {
                        jumpToViewSelect(position - 1);
                    }
                } else {
                    jumpToViewSelect(position);
                }
            }
        });
    }

    /**
     * Asks the camera to write a JPEG to mCapturePath; the result comes back with request code
     * 600.
     */
    private void jumpToTalkPhoto() {
        Intent getImageByCamera = new Intent(
                "android.media.action.IMAGE_CAPTURE");
        String filepath = Environment.getExternalStorageDirectory()
                .getAbsolutePath();
        File file = new File(filepath);
        // Creates the external storage root if it is missing, since the camera writes directly
        // into it.
        if (!file.exists()) { // 目录不存在时，创建目录
            file.mkdirs();
        }
        String pathTmp = mCapturePath;
        getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(pathTmp)));
        getImageByCamera.putExtra("outputFormat",
                Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(getImageByCamera, 600);
    }

    /**
     * Opens preview over mCurrentList at the given index, with the current selection and the
     * earlier count; the result is handled under PREVIEW_REQUEST_CODE.
     */
    private void jumpToViewSelect(int postion) {
        Intent intent = new Intent(this, TalkImageViewActivity.class);
        intent.putExtra("talk_image_show_list",
                (Serializable) mCurrentList);
        intent.putExtra("talk_image_show_list_select",
                (Serializable) mAdapter.getSctImgPath());
        intent.putExtra("talk_image_show_index", postion);
        intent.putExtra("talk_image_show_had_select", mHadSelected);
        // 传参数，原来选择的几张图片，在预览的时候要带过去
        startActivityForResult(intent, PREVIEW_REQUEST_CODE);
    }

    /**
     * 利用ContentProvider扫描手机中的图片，扫描在子线程中进行
     */
    private void getImages() {
        // Without mounted external storage only a toast is shown; no scan runs, so data2View never
        // runs and the grid stays empty.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
            return;
        }
        mProgressDialog = ProgressDialog.show(this, null, "正在加载...");
        // The query is sorted newest first, so mAllImgList is newest first and each folder's first
        // image path is its newest image.
        new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String firstImage = null;
                        Uri mImageUri = Media.EXTERNAL_CONTENT_URI;
                        ContentResolver mContentResolver = SelectImageActivity.this
                                .getContentResolver();
                        // 只查询jpeg和png的图片
                        Cursor mCursor = mContentResolver.query(mImageUri,
                                null, Media.MIME_TYPE + "=? or "
                                        + Media.MIME_TYPE + "=?",
                                new String[] { "image/jpeg", "image/png" },
                                Media.DATE_ADDED + " DESC");
                        // Returns before sending the message to mHandler, so data2View is not
                        // called in this case.
                        if (mCursor == null) { // 未找到图片
                            XiehouApplication application = XiehouApplication
                                    .getInstance();
                            application.showToast(R.string.choose_pic_not_found);
                            return;
                        }
                        while (mCursor.moveToNext()) { // 循环图片
                            String path = mCursor.getString(mCursor
                                    .getColumnIndex(Media.DATA)); // 获取图片的路径
                            if (null == path) {
                                continue;
                            }
                            if (mAllImgList == null) { // 存储所有的图片
                                mAllImgList = new ArrayList<String>();
                            }
                            if (mCurrentList == null) {
                                mCurrentList = new ArrayList<String>();
                            }
                            // Every non-null path is added to both lists, even when its folder was
                            // already seen; only folder creation is deduplicated.
                            mAllImgList.add(path);
                            mCurrentList.add(path);
                            if (firstImage == null) {
                                firstImage = path;
                            }
                            File parentFile = new File(path).getParentFile(); // 获取该图片的父路径名
                            if (parentFile == null) {
                                continue;
                            }
                            String dirPath = parentFile.getAbsolutePath();
                            ImageFloder imageFloder = null;
                            // 利用一个HashSet防止多次扫描同一个文件夹
                            if (mDirPaths.contains(dirPath)) {
                                continue;
                            } else {
                                mDirPaths.add(dirPath);
                                imageFloder = new ImageFloder();
                                imageFloder.setDir(dirPath);
                                imageFloder.setFirstImagePath(path);
                            }
                            // The folder name is the last path segment, e.g. "/sdcard/DCIM/Camera"
                            // gives "Camera".
                            int lastIndexOf = dirPath.lastIndexOf("/");
                            imageFloder.setName(dirPath.substring(lastIndexOf + 1));
                            // The count comes from a directory listing matched case-insensitively
                            // by extension (so "A.JPG" counts), not from cursor rows, so it can
                            // differ from the number of MediaStore entries for that folder. If
                            // listing fails the folder is skipped and never added.
                            String[] listfiles = parentFile.list();
                            int picSize = 0;
                            if (listfiles == null) {
                                continue;
                            }
                            for (int i = 0; i < listfiles.length; i++) {
                                if (listfiles[i].toLowerCase().endsWith(".jpg")
                                		|| listfiles[i].toLowerCase().endsWith(".png")
                                		|| listfiles[i].toLowerCase().endsWith(".jpeg")) {
                                    picSize++;
                                }
                            }
                            imageFloder.setCount(picSize);
                            mImageFloders.add(imageFloder);
                            // Strictly greater keeps the earlier folder on a tie, i.e. the one
                            // holding the newer image.
                            if (picSize > mPicsSize) {
                                mPicsSize = picSize;
                                mImgDir = parentFile;
                            }
                        }
                        mCursor.close();
                        mDirPaths = null; // 扫描完成，辅助的HashSet也就可以释放内存了
                        mHandler.sendEmptyMessage(0x0110);
                    }
                }).start();
    }

    @Override
    public void onClick(View v) {
        // Title left opens the album picker with request 2015; title right closes without setting
        // a result.
        switch (v.getId()) {
        case R.id.title_left_tv: // 跳转到相册
            Intent intent = new Intent(this, SelectAlbumActivity.class);
            intent.putExtra("imagefloders_in_moblie",
                    (Serializable) mImageFloders);
            startActivityForResult(intent, 2015);
            break;
        case R.id.title_right_tv: // 点击取消
            finish();
            break;
        case R.id.tv_sct_img_preview:// 预览图片
            if (mAdapter == null) {
                break;
            }
            // Preview from the button always starts at index 0 of mAllImgList, regardless of the
            // album currently shown.
            Intent previewIntent = new Intent(this, TalkImageViewActivity.class);
            previewIntent.putExtra("talk_image_show_list",
                    (Serializable) mAllImgList);
            previewIntent.putExtra("talk_image_show_list_select",
                    (Serializable) mAdapter.getSctImgPath());
            previewIntent.putExtra("talk_image_show_index", 0);
            previewIntent.putExtra("talk_image_show_had_select",
                    mHadSelected);
            startActivityForResult(previewIntent, PREVIEW_REQUEST_CODE);
            break;
        case R.id.tv_sct_img_finish: // 选择完成
            // With no adapter (no images found) the screen closes without a result.
            if (mAdapter == null) {
                finish();
                break;
            }
            Intent backIntent = new Intent();
            backIntent.putExtra("select_img_for_talk",
                    (Serializable) (mAdapter.getSctImgPath()));
            this.setResult(RESULT_OK, backIntent);
            finish();
            break;
        }
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        // Album result: selection and grid are cleared first. For "全部图片" the full list is
        // reloaded, but with isAllImages false, so the camera cell does not return; for a real
        // folder its current directory listing is filtered by extension and shown.
        if (reqCode == 2015
                && resultCode == RESULT_OK && data != null) { // 成功返回
            ImageFloder floder = (ImageFloder) data
                    .getSerializableExtra("select_album");
            mAdapter.clearData();
            mCurrentList.clear();
            if ("全部图片".equals(floder.getDir())) {
                mCurrentList.addAll(mAllImgList);
                mAdapter.setData(mAllImgList, false);
            } else {
                File parent = new File(floder.getDir());
                for (String string : parent.list()) {
                    if (string.toLowerCase().endsWith(".jpg")
                    		|| string.toLowerCase().endsWith(".jpeg")
                    		|| string.toLowerCase().endsWith(".png")) {
                        mCurrentList.add(parent.getAbsolutePath()
                                + File.separator + string);
                    }
                }
                mAdapter.setData(mCurrentList, false);
            }
        }
        // Camera result: the file at mCapturePath is rotated per its EXIF data, rewritten, and
        // returned as the only selected path.
        if (reqCode == 600 // 拍照
                && resultCode == RESULT_OK) {
            jumpCreate4TalkPhoto(mCapturePath);
        }
        // These branches read data without a null check, so preview is expected to always return
        // an intent. OK returns its selection straight to the caller; CANCELED copies the
        // selection back into the adapter and updates the count label.
        if (reqCode == PREVIEW_REQUEST_CODE) {
            if (resultCode == RESULT_OK) { // 完成，选中了图片
                List<String> selectList = (List<String>) data
                        .getSerializableExtra("talk_image_select_from_preview");
                Intent intent = new Intent();
                intent.putExtra("select_img_for_talk", (Serializable) selectList);
                setResult(RESULT_OK, intent);
                finish();
            }
            if (resultCode == RESULT_CANCELED) { // 返回，但选择了几张图片
                List<String> selectList = (List<String>) data
                        .getSerializableExtra("talk_image_select_from_preview");
                mAdapter.setSelectData(selectList);
                mTvSelectCount.setVisibility(View.VISIBLE);
                mTvSelectCount.setText("" + mAdapter.getSctImgPath().size());
            }
        }
    }

    /**
     * Rotates and rewrites the photo before returning, so the caller receives an upright image at
     * the same path.
     */
    private void jumpCreate4TalkPhoto(String path) {
        rotateBitmapByDegree(path, getBitmapDegree(path));
        List<String> strings = new ArrayList<String>();
        strings.add(path);
        Intent intent = new Intent();
        intent.putExtra("select_img_for_talk", (Serializable) (strings));
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Overwrites the file with JPEG quality 100; returns false only when an exception is thrown.
     */
    private boolean saveImageInlocal(final Bitmap bitmap,
            final String picturepath) {
        boolean flag = false;
        try {
            File file = new File(picturepath);
            BufferedOutputStream bos = new BufferedOutputStream(
                    new FileOutputStream(file));
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)) {
                bos.flush();
                bos.close();
            }
            flag = true;
        } catch (Exception e) {
            Log.e("", e.getMessage());
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees; normal, flipped or transposed values and
     * read errors all give 0.
     */
    private int getBitmapDegree(String path) {
        int degree = 0;
        try {
            // 从指定路径下读取图片，并获取其EXIF信息
            ExifInterface exifInterface = new ExifInterface(path);
            // 获取图片的旋转信息
            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degree = 90;
                break;

            case ExifInterface.ORIENTATION_ROTATE_180:
                degree = 180;
                break;

            case ExifInterface.ORIENTATION_ROTATE_270:
                degree = 270;
                break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * Decodes the whole photo, rotates it with filtering, and writes the result to mCapturePath,
     * which is the path its only caller passes. On OutOfMemoryError the original bitmap is saved
     * unrotated. createBitmap can return the source itself when nothing changes, so the source is
     * recycled only when a distinct bitmap came back.
     */
    private void rotateBitmapByDegree(String path, int degree) {
        Bitmap bm = BitmapFactory.decodeFile(path);
        if (bm == null) {
            return;
        }
        Bitmap returnBm = null;
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        try {
            returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
                    bm.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        if (returnBm == null) {
            returnBm = bm;
        }
        if (bm != returnBm) {
            bm.recycle();
        }
        saveImageInlocal(returnBm, mCapturePath);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate and lets the adapter release its image
        // loader.
        if (mFinishBroadcaseReceiver != null) {
            unregisterReceiver(mFinishBroadcaseReceiver);
        }
        if (mAdapter != null) {
            mAdapter.release();
        }
    }

    /**
     * Called by the adapter with the current selection size, which does not include mHadSelected.
     */
    @Override
    public void select(int number) {
        mTvSelectCount.setVisibility(View.VISIBLE);
        mTvSelectCount.setText(String.valueOf(number));
    }

    /**
     * 广播接收器 : 发表说说后finish当前的图片选择页
     */
    class PublishFinishBroadcaseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }
}
