/*
 * Full-screen popup that pages a list of Hemotion items eight at a time, each page a four-column
 * grid inside a ViewPager with a PageControl indicator. setHemotionData builds every page at once
 * and must run before the popup is shown. Tapping an item dismisses the popup and hands the item
 * and seq to the hosting ChannelActivity, so the context must be that activity. Releasing a touch
 * outside the ll_content box also dismisses it. GuidePageChangeListener moves the indicator as
 * pages change.
 */
package os.xiehou360.im.mei.newincrease.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.channel.ChannelActivity;
import os.xiehou360.im.mei.newincrease.adapter.HemotionItemAdapter;
import os.xiehou360.im.mei.newincrease.entity.Hemotion;
import os.xiehou360.im.mei.widget.PageControl;

public class ChannelHemotionPop extends PopupWindow implements PageControl.OnPageControlListener {
    private View mMenuView;
    private Context mContext;
    private final LayoutInflater inflater;
    private ViewPager vp_hemotion;
    private LinearLayout ll_Vp_control;
    private List<View> pageList;
    private AdvAdapter adapter;
    private PageControl pageControl;
    /**
     * size holds the page count computed in setHemotionData.
     */
    private int size,seq;

    public ChannelHemotionPop(Context context) {
        super(context);

        this.mContext = context;
        // Kept as a field because setHemotionData inflates one page view per group of items.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.include_channel_hemotion_pop, null);
        initUI();
        this.setContentView(mMenuView);

        // Both dimensions fill the parent, so every touch on the screen reaches mMenuView's
        // listener, which decides whether to dismiss.
        this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
        this.setFocusable(true);
        // ColorDrawable(0) is a fully transparent background.
        ColorDrawable dw = new ColorDrawable(0);
        this.setBackgroundDrawable(dw);
        this.setOutsideTouchable(false);
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The edges of ll_content are compared with the touch point. For example, with top
                // 400 and bottom 900, a release at y=300 dismisses; a release at y=600 dismisses
                // only if x is left of the left edge or right of the right edge. A release exactly
                // on the top or bottom edge never dismisses.
                int height0 = mMenuView.findViewById(R.id.ll_content).getTop();
                int height1 = mMenuView.findViewById(R.id.ll_content).getBottom();
                int height2 = mMenuView.findViewById(R.id.ll_content).getLeft();
                int height3 = mMenuView.findViewById(R.id.ll_content).getRight();
                int y = (int) event.getY();
                int x = (int) event.getX();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height0 || y > height1 || (y < height1 && y > height0 && (x < height2 || x > height3))) {
                        dismiss();
                    }
                }
                // Returning true consumes every touch on the background, so the layout's own
                // handling never sees it.
                return true;
            }
        });
    }

    @Override
    public void onPageControl(Object tag) {

    }

    private void initUI() {
        vp_hemotion = (ViewPager) mMenuView.findViewById(R.id.vp_hemotion);
        ll_Vp_control = (LinearLayout) mMenuView.findViewById(R.id.ll_Vp_control);
        // The listener calls pageControl, which is assigned in setHemotionData; pages exist only
        // after that call, so the indicator is set before any page change.
        vp_hemotion.addOnPageChangeListener(new GuidePageChangeListener());
    }

    public void setHemotionData(final List<Hemotion> hemotionList) {
        pageList = new ArrayList<View>();

        // Rounds up to whole pages: 17 items give 17 % 8 = 1, so 17 / 8 + 1 = 3 pages; 16 items
        // give exactly 2, and an empty list gives 0.
        size = hemotionList.size() % 8 == 0 ? hemotionList.size() / 8 : hemotionList.size() / 8 + 1;
        pageControl = new PageControl(mContext, size, -1, 8);
        pageControl.setOnPageControlListener(this);
        // Clears the old indicator first so that repeated calls do not stack indicators.
        ll_Vp_control.removeAllViews();
        ll_Vp_control.addView(pageControl);

        for (int i = 0; i < size; i++) {
            // Each page gets its own final list, so its click listener indexes that page's items
            // with the page-local position.
            final List<Hemotion> list = new ArrayList<>();
            int limit;
            // The last page stops at the list end: for 17 items on page 2, i * 8 + 8 = 24 exceeds
            // 17, so the limit is 17 and only index 16 is copied.
            if (i * 8 + 8 > hemotionList.size()) {
                limit = hemotionList.size();
            } else {
                limit = i * 8 + 8;
            }
            for (int j = i * 8; j < limit; j++) {
                list.add(hemotionList.get(j));
            }

            View view = inflater.inflate(R.layout.include_hemotion_show, null);
            RecyclerView rv_hemotion = (RecyclerView) view.findViewById(R.id.rv_hemotion);
            RecyclerView.LayoutManager manager = new GridLayoutManager(mContext, 4);
            rv_hemotion.setLayoutManager(manager);
            HemotionItemAdapter hemotionItemAdapter = new HemotionItemAdapter(list);
            hemotionItemAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                // Dismisses the popup, then casts the context to ChannelActivity and sends the
                // tapped item from this page's list together with seq.
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    dismiss();
                    ((ChannelActivity)mContext).sendHemotion(list.get(position),seq);
                }
            });
            rv_hemotion.setAdapter(hemotionItemAdapter);

            pageList.add(view);
        }

        // A single page needs no indicator, so it is hidden.
        if (size == 1) {
            pageControl.setVisibility(View.GONE);
        }

        // A new adapter is built on every call, so the pager shows only the latest data.
        adapter = new AdvAdapter(pageList);

        vp_hemotion.setAdapter(adapter);
        vp_hemotion.setCurrentItem(0);
    }


    /**
     * Serves pre-built page views: instantiateItem adds the stored view and returns it as the page
     * key, isViewFromObject matches by identity, and destroyItem removes the same view.
     */
    class AdvAdapter extends PagerAdapter {
        private List<View> views = null;

        public AdvAdapter(List<View> views) {
            this.views = views;
        }

        public List<View> getViews() {
            return views;
        }

        public void setViews(List<View> views) {
            this.views = views;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(views.get(position));

            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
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
        public void startUpdate(View container) {
        }
    }

    /**
     * Keeps the indicator in step with the pager.
     */
    private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * The selected page index is passed straight to the indicator, whose page count equals the
         * pager's.
         */
        public void onPageSelected(int pos) {
            pageControl.moveToPosition(pos);
        }
    }
}
