/*
 * Full-screen pager over the photo list passed as the "userPhotos" extra. It opens at the "index"
 * extra and shows a "current/total" counter. The title bar is hidden so the pager fills the
 * screen. FamilyImagePagerAdapter supplies the pages and FamilyImagePageChangeListener receives
 * page changes, and both get this activity.
 */
package os.xiehou360.im.mei.activity.family;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.util.ImageUtil;

public class FamilyImageActivity extends BaseActivity implements View.OnClickListener {
    private ViewPager viewPager;
    ImageUtil imageUtil;
	int currentIndex;
	TextView pageCountText;
	private FamilyImagePagerAdapter pagerAdapter;
	List  photos;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_image);
        // Defaults to the first photo when no index is passed.
        currentIndex = getIntent().getIntExtra("index",0);
        // The intent must carry "userPhotos", because photos.size() is read below.
        photos = (List) getIntent().getExtras().get("userPhotos");

        imageUtil = ImageUtil.getInstance(getApplicationContext());
        
        initViews();
    }
    
    private void initViews() {
    	initTitleBar();
    	((RelativeLayout) findViewById(R.id.title_rl)).setVisibility(View.GONE);
		pageCountText = (TextView) findViewById(R.id.pic_count_tv);
        
        viewPager = (ViewPager) findViewById(R.id.view_pager) ;
        
        viewPager.setOnPageChangeListener(new FamilyImagePageChangeListener(this));
        // The counter is one-based, so index 2 out of 5 photos shows "3/5".
        pageCountText.setText((currentIndex+1)+"/"+photos.size());
    	pagerAdapter = new FamilyImagePagerAdapter(this);
    	viewPager.setAdapter(pagerAdapter);
        // The pager already starts at page 0, so it is only moved for a non-zero index.
        if(currentIndex != 0){
			viewPager.setCurrentItem(currentIndex);
		}
    }
    

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:
			finish();
			break;
		}
	}

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
}
