/*
 * Shows the image messages exchanged with one user as a swipeable full-screen pager and lets the
 * current image be saved to a picture folder. onCreate reads the uid and mid extras, then
 * getLocalData queries MessageDao on a worker thread, stores the list and the index of the message
 * whose id matches mid, and posts message 1 to the handler. The handler runs on the main thread,
 * builds ImagePagerAdapter over that shared list and jumps to the stored index. The page listener
 * keeps position in step with the visible page, and the save button reads position to pick which
 * entry to copy.
 */
package os.xiehou360.im.mei.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.elderen.client.NotificationIQ;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.MessageDao;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.FileUtil;
import os.xiehou360.im.mei.utils.ImageLoaderProgress;
import os.xiehou360.im.mei.widget.LoadingImageView;

import uk.co.senab.photoview.PhotoView;

public class ChatImageActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager view_pager;
    private ImageButton title_right_imagebutton;
    private ImagePagerAdapter imagePagerAdapter;
    /**
     * uid selects whose image messages are loaded; mid names the message to open first and may be
     * null, in which case the pager starts at the first image.
     */
    private String uid, mid;
    /**
     * Index of the page on screen, written by the loader thread for the first page and by the page
     * listener afterwards, and read by the save action and the title counter.
     */
    private int position;
    /**
     * Starts empty so the counter and the save guard see size 0 until the loader thread swaps in
     * the query result.
     */
    private List<NotificationIQ> notificationIQs = new ArrayList<NotificationIQ>();
    private LinearLayout ll;
    private MessageDao messageDao;
    private ImageLoaderProgress imageLoaderProgress;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setbackground_detail);

        uid = getIntent().getStringExtra("uid");
        mid = getIntent().getStringExtra("mid");

        messageDao = new MessageDao(XiehouApplication.getInstance().getSqliteInstance());

        imageLoaderProgress = ImageLoaderProgress.getInstance(getApplicationContext());

        // initWidget sets text and listeners on the title views, so findTitleView must run first;
        // loading starts last, once the pager exists for the handler to fill.
        findTitleView();
        initWidget();
        getLocalData();

    }

    private void initWidget() {

        RelativeLayout title_rl = (RelativeLayout) findViewById(R.id.title_rl);
        title_rl.setBackgroundColor(this.getResources().getColor(R.color.transparent));

        view_pager = (ViewPager) findViewById(R.id.view_pager);
        ll = (LinearLayout) findViewById(R.id.ll);

        title_right_imagebutton = (ImageButton) findViewById(R.id.title_right_imagebutton);

        ll.setVisibility(View.GONE);
        title_left_tv.setText(R.string.back);

        title_right_tv.setVisibility(View.VISIBLE);
        title_right_tv.setText(R.string.save);
        title_right_imagebutton.setVisibility(View.GONE);

        title_left_tv.setOnClickListener(this);
        title_right_tv.setOnClickListener(this);

        view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int page) {
                position = page;
                // Integer addition happens before the string join, so page index 2 of 5 images
                // reads "3/5".
                title_tv.setText(position + 1 + "/" + notificationIQs.size());
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Placeholder until the loader's result arrives and the handler rewrites the counter.
        title_tv.setText("0/0");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.title_left_tv:
                finish();

                break;

            case R.id.title_right_tv:
                // Guards the empty or not-yet-loaded list: with size 0 and position 0 nothing is
                // saved.
                if (position >= notificationIQs.size()) {
                    break;
                }
                NotificationIQ notificationIQ = notificationIQs.get(position);
                // Works out the full-size path: remote URLs are used unchanged, and local paths
                // drop every "small-" marker unless they contain xiehou/image_message, so a local
                // path ending in small-a.jpg becomes one ending in a.jpg.
                String image_big = null;
                if (notificationIQ.getImage_large() != null) {
                    if (notificationIQ.getImage_large().contains("http")) {
                        if (notificationIQ.getImage_large().contains("/pic/media")) {
                            image_big = notificationIQ.getImage_large();
                        } else {
                            image_big = notificationIQ.getImage_large();
                        }
                    } else {

                        if (notificationIQ.getImage_large().contains("xiehou/image_message")) {
                            image_big = notificationIQ.getImage_large();
                        } else {
                            image_big = notificationIQ.getImage_large().replace("small-", "");
                        }
                    }
                }

                int operation_type;
                // A path starting with http goes through copyFile, any other path is copied from
                // local storage; a null or empty path skips copying and is reported as code 4.
                if (image_big != null && !image_big.equals("")) {

                    if (image_big.startsWith("http")) {
                        operation_type = FileUtil.copyFile(this,
                                image_big,
                                "picturefile");
                    } else {
                        operation_type = FileUtil.copyFileLocal(this, image_big,
                                "picturefile");
                    }
                } else
                    operation_type = 4;
                // Maps the status code returned by the copy helpers to a toast; codes 2 and 5 show
                // the same text and any code outside 1 to 5 gets the generic message.
                switch (operation_type) {
                    case 1:
                        XiehouApplication.getInstance().showToast("图片更在下载中，请稍后操作");
                        break;
                    case 2:
                        XiehouApplication.getInstance().showToast("图片已成功保存到picturefile目录");
                        break;
                    case 3:
                        XiehouApplication.getInstance().showToast("SD卡不存在，不能保存");
                        break;
                    case 4:
                        XiehouApplication.getInstance().showToast("保存图片失败");
                        break;
                    case 5:
                        XiehouApplication.getInstance().showToast("图片已成功保存到picturefile目录");
                        break;
                    default:
                        XiehouApplication.getInstance().showToast("未知错误");

                }

                break;
            default:
                break;
        }
    }

    /**
     * Created as an instance field on the main thread, so messages sent from the loader thread are
     * handled where views may be touched.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (notificationIQs != null) {
                        // A fresh adapter is built each time rather than notifying an old one, so
                        // the pager rebuilds from the list the loader just stored.
                        imagePagerAdapter = new ImagePagerAdapter();
                        view_pager.setAdapter(imagePagerAdapter);
                        title_tv.setText(position + 1 + "/" + notificationIQs.size());

                        // The pager opens at page 0 by itself, so only a nonzero match needs an
                        // explicit jump.
                        if (position != 0) {
                            view_pager.setCurrentItem(position);
                        }
                    }

                    break;

                default:
                    break;
            }
        };
    };

    private void getLocalData() {
        // The database query runs off the main thread; its result and the matched index reach the
        // views only through message 1.
        new Thread() {
            public void run() {
                super.run();

                List<NotificationIQ> messageList = messageDao.getImageMessageByUid(uid);
                notificationIQs = messageList;
                // Linear search for the first entry whose id equals mid; entries with a null id
                // are skipped, and with no match position keeps its value (0 on first load).
                for (int i = 0; i < messageList.size(); i++) {
                    if (messageList.get(i).getM_id() != null && mid != null && messageList.get(i).getM_id().equals(mid)) {
                        position = i;
                        break;
                    }
                }
                handler.sendEmptyMessage(1);
            };
        }.start();
    }

    /**
     * Builds one page per entry of notificationIQs, reading the outer list on every call so it
     * follows whatever list the handler last installed.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        LayoutInflater layoutInflater = LayoutInflater.from(ChatImageActivity.this);

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return notificationIQs.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // attachToRoot is false because the page is attached by addView below and matched
            // later through isViewFromObject.
            View imageLayout = layoutInflater.inflate(R.layout.listitem_gallery, container, false);
            PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.imageView);
            LoadingImageView loading_imageview = (LoadingImageView) imageLayout
                    .findViewById(R.id.loading_imageview);

            NotificationIQ notificationIQ = notificationIQs.get(position);

            if (notificationIQ.getImage_large() != null) {
                // Remote images load through ImageLoaderProgress with a thumbnail and a progress
                // view: for /pic/media URLs the thumbnail is the URL itself when it already
                // contains "_s", otherwise Commtool.getChatImg_small derives one; other URLs use
                // the stored small image.
                if (notificationIQ.getImage_large().contains("http")) {

                    if (notificationIQ.getImage_large().contains("/pic/media")) {
                        imageLoaderProgress.download(notificationIQ.getImage_large(),
                                imageView,
                                loading_imageview,
                                notificationIQ.getImage_large().contains("_s") ? notificationIQ
                                        .getImage_large() : Commtool
                                        .getChatImg_small(notificationIQ.getImage_large()),
                                true);
                    } else {
                        imageLoaderProgress.download(notificationIQ.getImage_large(),
                                imageView,
                                loading_imageview,
                                notificationIQ.getImageSmall(),
                                true);
                    }
                } else {
                    // Local files need no progress indicator; the same "small-" removal rule as
                    // the save action picks the file, and a null bitmap leaves the view empty.
                    loading_imageview.setVisibility(View.GONE);
                    Bitmap bmpDefaultPics = Commtool.fitSizeImg(notificationIQ
                            .getImage_large().contains("xiehou/image_message") ? notificationIQ
                            .getImage_large() : notificationIQ.getImage_large().replace("small-",
                            ""));
                    if (bmpDefaultPics != null) {
                        imageView.setImageBitmap(bmpDefaultPics);
                    }
                }
            }

            container.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by their own root view, which instantiateItem returns.
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and re-create every page whenever the adapter is
            // notified, instead of keeping the old views.
            return PagerAdapter.POSITION_NONE;
        }
    }
}
