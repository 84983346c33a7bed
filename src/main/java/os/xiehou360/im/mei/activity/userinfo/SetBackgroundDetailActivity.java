/*
 * Pages through a list of backgrounds passed in by the caller and returns the one being viewed.
 * Each ViewPager page loads a background's big picture into a zoomable PhotoView, and the small
 * picture URL is also handed to the loader. The position field is shared by the title counter, the
 * page listener and the apply button, so the title and the returned picture always follow the page
 * on screen. Pressing the button sets result 1303 with the big picture under "background".
 */
package os.xiehou360.im.mei.activity.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cn.nortenex.andengine.model.BackgroundInfo;

import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.utils.ImageLoaderProgress;
import os.xiehou360.im.mei.widget.LoadingImageView;

import uk.co.senab.photoview.PhotoView;

/**
 * 
 * @category 自定义背景主题
 * 
 */
public class SetBackgroundDetailActivity extends BaseActivity implements View.OnClickListener{
    private ImageLoaderProgress imageLoaderProgress;
    private ViewPager view_pager;
    private Button btn_ll;
    private List<BackgroundInfo> backgroundInfos;
    /**
     * Index of the page on screen; starts at the "position" extra and changes in onPageSelected.
     */
    private int position;
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setbackground_detail);
        // The cast is unchecked, so the caller must put a List of BackgroundInfo under
        // "backgroundInfos" or this fails when it is read.
        backgroundInfos = (List<BackgroundInfo>) this.getIntent().getExtras().get("backgroundInfos");
        position = this.getIntent().getIntExtra("position", 0);
        imageLoaderProgress = ImageLoaderProgress.getInstance(getApplicationContext());
        findTitleView();
        initWidget();
    }
    
    
    private void initWidget() {
        view_pager = (ViewPager) findViewById(R.id.view_pager);
        btn_ll = (Button) findViewById(R.id.btn_ll);
        title_left_tv.setText(R.string.back);
        title_right_tv.setVisibility(View.GONE);
        // Shows a one-based counter: position 2 of five backgrounds reads "3/5".
        title_tv.setText((position+1)+"/"+backgroundInfos.size());
        title_left_tv.setOnClickListener(this);
        btn_ll.setOnClickListener(this);
        view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            
            @Override
            public void onPageSelected(int pageIndex) {
                // Keeps position in step with swipes so the button applies the page being shown.
                position = pageIndex;
                title_tv.setText((position+1)+"/"+backgroundInfos.size());
            }
            
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                
            }
            
            @Override
            public void onPageScrollStateChanged(int state) {
                
            }
        });
        view_pager.setAdapter(new ImagePagerAdapter());
        // The pager starts at page 0, so it only moves for a nonzero start that is inside the
        // list.
        if(position!=0&&position<backgroundInfos.size()){
            view_pager.setCurrentItem(position);
        }
    }


    @Override
    public void onClick(View v) {
        switch(v.getId()){
        case R.id.title_left_tv:{
            finish();
            break;
        }
        case R.id.btn_ll:{
            Intent it = new Intent();
            // Returns the big picture of the current page, not the one the screen opened on.
            it.putExtra("background", backgroundInfos.get(position).getBigPicture());
            setResult(1303, it);
            finish();
            break;
        }
        default:break;
        }
    }
    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return backgroundInfos.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated with attachToRoot false and then added by hand, so the same view can be
            // returned as the page key.
            View imageLayout = LayoutInflater.from(SetBackgroundDetailActivity.this).inflate(R.layout.listitem_gallery, container, false);
            PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.imageView);
            LoadingImageView loading_imageview = (LoadingImageView) imageLayout.findViewById(R.id.loading_imageview);
            // Passes the big picture URL, the target PhotoView, a loading view and the small
            // picture URL to the shared loader.
            imageLoaderProgress.download(backgroundInfos.get(position).getBigPicture(), imageView,loading_imageview,backgroundInfos.get(position).getSmallPicture(),true);
            container.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view once the pager no longer keeps it.
            container.removeView((View) object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved, and restoreState ignores what it is given.
            return null;
        }

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are keyed by their own root view, so a view matches only the object it was
			// returned as.
			return view == object;
		}
    }
}
