/*
 * Shows diary images in a full-screen pager, where each page loads a large image using the
 * matching small image from ImageLoaderProgress. onCreate splits the "imageBig" and "imageSmall"
 * extras into parallel arrays (on commas when "talk" is set, otherwise on semicolons) and finishes
 * if either string is invalid or the counts differ. The page-change listener keeps the index field
 * current, the counter text shows it, and the download button saves that page's large image.
 * Tapping a photo closes the screen.
 */
package os.xiehou360.im.mei.activity.marry;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.FileUtil;
import os.xiehou360.im.mei.utils.ImageLoaderProgress;
import os.xiehou360.im.mei.widget.LoadingImageView;

import uk.co.senab.photoview.PhotoView;

public class MarryDiaryImageActivity extends BaseActivity implements
        View.OnClickListener {
    private LinearLayout picture_count_ll;
    private TextView pic_count_tv;
    private ImageButton download_imagebutton;
    private RelativeLayout title_rl;
    private ViewPager view_pager;
    private ImageLoaderProgress imageLoaderProgress;
    private String imageBig;
    private String imageSmall;
    /**
     * Parallel arrays whose entry i belongs to page i; onCreate makes sure they are the same
     * length.
     */
    private String[] imageBigStrings;
    private String[] imageSmallStrings;
    /**
     * Starts from the "index" extra (default 0), follows the selected page, and tells the download
     * button which image to save.
     */
    private int index;
    private ImagePagerAdapter imagePagerAdapter;
    private LinearLayout ll;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setbackground_detail);
        index = getIntent().getIntExtra("index", 0);
        imageBig = getIntent().getStringExtra("imageBig");
        imageSmall = getIntent().getStringExtra("imageSmall");
        boolean talk = getIntent().getBooleanExtra("talk", false);
        // Both strings must pass Commtool.stringValid, otherwise the screen closes without
        // building the pager.
        if (Commtool.stringValid(imageBig)
                && Commtool.stringValid(imageSmall)) {
            // For example, "a;b" splits into two pages, and with talk set the same pair is written
            // "a,b".
            imageBigStrings = imageBig.split(talk ? "," : ";");
            imageSmallStrings = imageSmall.split(talk ? "," : ";");
            imageLoaderProgress = ImageLoaderProgress
                    .getInstance(getApplicationContext());
            findTitleView();
            // A mismatch such as three large and two small images would make instantiateItem read
            // past the small array, so the screen closes instead.
            if (imageBigStrings.length != imageSmallStrings.length) {
                finish();
            } else {
                initWidget();
            }
        } else {
            finish();
        }
    }

    private void initWidget() {
        picture_count_ll = (LinearLayout) findViewById(R.id.picture_count_ll);
        pic_count_tv = (TextView) findViewById(R.id.pic_count_tv);
        download_imagebutton = (ImageButton) findViewById(R.id.download_imagebutton);
        title_rl = (RelativeLayout) findViewById(R.id.title_rl);
        view_pager = (ViewPager) findViewById(R.id.view_pager);
        ll = (LinearLayout) findViewById(R.id.ll);
        // Hides the title bar and the ll panel and shows the page counter.
        title_rl.setVisibility(View.GONE);
        picture_count_ll.setVisibility(View.VISIBLE);
        ll.setVisibility(View.GONE);
        download_imagebutton.setOnClickListener(this);
        view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                index = position;
                // The counter is 1-based; for example, position 0 of 3 reads "1/3".
                pic_count_tv.setText(index + 1 + "/" + imageBigStrings.length);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });
        pic_count_tv.setText(index + 1 + "/" + imageBigStrings.length);
        imagePagerAdapter = new ImagePagerAdapter();
        view_pager.setAdapter(imagePagerAdapter);
        // The pager starts at page 0, so it is moved only when another start page was requested.
        if (index != 0) {
            view_pager.setCurrentItem(index);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_left_tv:
            finish();
            break;
        case R.id.download_imagebutton:
            // Starts at 4, the save-failed message, so a null or empty path reports failure
            // without copying.
            int result = 4;
            String image_big = imageBigStrings[index];
            if (image_big != null && !image_big.equals("")) {
                // Paths starting with "http" go to copyFile, and anything else is copied as a
                // local file; both save into "picturefile".
                if (image_big.startsWith("http")) {
                    result = FileUtil.copyFile(this, image_big, "picturefile");
                } else {
                    result = FileUtil.copyFileLocal(this, image_big,
                            "picturefile");
                }
            }
            // Each FileUtil code picks a toast: 2 and 5 show the same saved message, and any code
            // outside 1 to 5 shows a generic one.
            switch (result) {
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
                break;
            }
            break;
        default:
            break;
        }
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view that instantiateItem returned as its key.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // One page for each image pair.
            return imageBigStrings.length;
        }

        @Override
        public Object instantiateItem(ViewGroup view, final int position) {
            View imageLayout = LayoutInflater.from(MarryDiaryImageActivity.this)
                    .inflate(R.layout.listitem_gallery, view, false);
            PhotoView imageView = (PhotoView) imageLayout
                    .findViewById(R.id.imageView);
            LoadingImageView loading_imageview = (LoadingImageView) imageLayout
                    .findViewById(R.id.loading_imageview);
            // A tap on the photo closes the whole screen.
            imageView.setClickLinsen(new PhotoView.clickLinsen() {

                @Override
                public void click() {
                    finish();
                }
            });
            // Loads the large image for this position, passing the small image from the same
            // position.
            imageLoaderProgress.download(imageBigStrings[position],
                    imageView, loading_imageview, imageSmallStrings[position], true);

            // Adds the page to the container, and the view itself is returned as the page key.
            view.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Because the key is the page view, an equality check is enough.
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved, and restoreState ignores whatever it is given.
            return null;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild every page whenever the adapter reports a
            // change.
            return POSITION_NONE;
        }

    }
}
