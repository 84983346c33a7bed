/*
 * Shows two ranking pages in a ViewPager, a total ranking and a current ranking, with two tab
 * labels and a sliding underline. The total page is loaded at startup; the current page loads only
 * the first time it is selected, using the uid and id extras. Tab clicks move the pager, page
 * changes update the selected label, and scroll callbacks move the underline under the active half
 * of the screen. currentIndex records the last settled page so scrolling can tell which direction
 * it is moving.
 */
package os.xiehou360.im.mei.activity.live;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import os.imlianlian.live.widget.ContributionRankView;
import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.utils.Commtool;

/**
 * 暖币贡献榜，分总榜和当前榜两页
 */
public class ContributionRankTotalActivity extends BaseActivity
        implements View.OnClickListener {

    private View id_tab_line_iv;
    private int item_width;
    private TextView total_tv,current_tv;
    private ContributionRankView contributionRankView_total;
    private ContributionRankView contributionRankView_current;
    private ArrayList<View> viewContainter = new ArrayList<View>();
    private ViewPager pager;
    /**
     * Updated only in onPageSelected; onPageScrolled reads it to choose the underline formula.
     */
    private int currentIndex;
    private String uid;
    private int id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contribution_rank);

        uid = getIntent().getStringExtra("uid");
        // Passed with uid to both ranking views; defaults to 0 when absent.
        id = getIntent().getIntExtra("id", 0);

        findWidget();
        initWidget();

    }

    public void findWidget() {
        findTitleView();
        pager = (ViewPager) findViewById(R.id.viewpager);
        id_tab_line_iv = findViewById(R.id.id_tab_line_iv);
        total_tv = (TextView) findViewById(R.id.total_tv);
        current_tv = (TextView) findViewById(R.id.current_tv);
    }

    public void initWidget() {

        title_left_tv.setOnClickListener(this);
        title_left_tv.setText("返回");

        title_right_tv.setVisibility(View.GONE);
        title_tv.setText("暖币贡献榜");

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) id_tab_line_iv.getLayoutParams();
        // The underline is 60dp wide. Its left margin centers it in the first half of the screen.
        // For example, with screenWidth 1080 and item_width 180, it is 270-90=180.
        item_width = Commtool.dip2px(this, 60);
        lp.setMargins(screenWidth / 4 - item_width / 2, 0, 0, 0);
        id_tab_line_iv.setLayoutParams(lp);

        total_tv.setOnClickListener(getOnClickListener(0));
        current_tv.setOnClickListener(getOnClickListener(1));

        contributionRankView_total = new ContributionRankView(this);
        contributionRankView_current = new ContributionRankView(this);


        viewContainter.add(contributionRankView_total);
        viewContainter.add(contributionRankView_current);

        // Both views are created once and kept in viewContainter, so destroyItem only detaches
        // them and instantiateItem reattaches the same instances with their loaded data.
        PagerAdapter pagerAdapter = new PagerAdapter() {

            @Override
            public int getCount() {
                return viewContainter.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                ((ViewPager) container).removeView(viewContainter.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ((ViewPager) container).addView(viewContainter.get(position));
                return viewContainter.get(position);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
            @Override
            public int getItemPosition(Object object) {

                return super.getItemPosition(object);
            }
        };
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Clears both labels first so only the new page's label ends up selected.
                resetTextView();
                switch (position) {
                    case 0:
                        total_tv.setSelected(true);
                        // The isInit guard loads each page at most once. Argument 1 loads the
                        // total ranking and 2 the current one.
                        if(!contributionRankView_total.isInit())
                        contributionRankView_total.init(1,id,uid);
                        break;
                    case 1:
                        if(!contributionRankView_current.isInit())
                        contributionRankView_current.init(2,id,uid);
                        current_tv.setSelected(true);
                        break;
                }
                currentIndex = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) id_tab_line_iv.getLayoutParams();
                // ViewPager reports the left page as position while dragging between pages 0 and
                // 1, so currentIndex tells the direction. With width 1080, item 180 and offset
                // 0.5, going 0->1 gives 540*0.5+270-90=450. Going 1->0 gives
                // -(0.5)*540+810-90=450, the same midpoint.
                if (currentIndex == 0 && position == 0)// 0->1
                {
                    lp.leftMargin = (int) (screenWidth / 2 * positionOffset + screenWidth / 4 - item_width / 2);

                } else if (currentIndex == 1 && position == 0) // 1->0
                {
                    lp.leftMargin = (int) (-(1 - positionOffset) * (screenWidth / 2) + screenWidth * 3 / 4 - item_width / 2);
                }
                id_tab_line_iv.setLayoutParams(lp);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        //默认加载总榜
        contributionRankView_total. init(1,id,uid);
        // onPageSelected does not fire for the initial page, so the total view is loaded and its
        // label selected here.
        total_tv.setSelected(true);
    }

    private View.OnClickListener getOnClickListener(final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only moves the pager; label selection and lazy loading follow from
                // onPageSelected.
                pager.setCurrentItem(position);
            }
        };
    }
    private void resetTextView()
    {
        total_tv.setSelected(false);
        current_tv.setSelected(false);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // titleview返回
            case R.id.title_left_tv:
                finish();
                break;
        }
    }
}
