/*
 * Hosts a ViewPager that fills the layout, with a row of indicator dots laid over its bottom
 * centre. setPages stores the holder creator and the data, then installs an adapter that builds
 * one fresh Holder per page. A page-change listener repaints the dots. startTurning posts a
 * Runnable that reposts itself, moving one page per interval and wrapping back to page 0, and
 * stopTurning cancels it. setManualPageable can switch off touch paging while taps still reach the
 * page views.
 */
package os.xiehou360.im.mei.newincrease.widget.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.newincrease.widget.banner.holder.CBViewHolderCreator;
import os.xiehou360.im.mei.newincrease.widget.banner.holder.Holder;
import os.xiehou360.im.mei.newincrease.widget.banner.listener.OnItemClickListener;

/**
 * 轮播图：setPages给出各页的数据和建视图的方法，startTurning后按间隔自动翻页（末页后回到首页），
 * 底部圆点指示当前页，点击某页回调OnItemClickListener。
 */
public class ConvenientBanner<T> extends RelativeLayout {

    public enum PageIndicatorAlign {
        CENTER_HORIZONTAL
    }

    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    /**
     * Page data, kept as the list passed to setPages. getCount and the auto-turn wrap both read
     * its size, so it starts as an empty list rather than null.
     */
    private List<T> datas = new ArrayList<T>();
    private CBViewHolderCreator holderCreator;
    private OnItemClickListener onItemClickListener;
    /**
     * Dot images: [0] for the current page and [1] for the others. It is null until
     * setPageIndicator is called, and while it is null updateIndicator does nothing.
     */
    private int[] indicatorIds;
    /**
     * True between startTurning and stopTurning. turnRunnable checks it, so a run that is already
     * executing does not repost itself after a stop.
     */
    private boolean turning;
    /**
     * When false, the pager neither consumes nor intercepts touches, so swiping does nothing but
     * taps still reach the page views.
     */
    private boolean manualPageable = true;
    /**
     * Interval in milliseconds between automatic turns, reused for each repost.
     */
    private long turningTime;

    private Runnable turnRunnable = new Runnable() {
        @Override
        public void run() {
            // Advances one page and wraps: with 3 pages, item 2 goes to (2+1)%3 = 0. The step is
            // skipped when there is no data, which also avoids a modulo by zero. Otherwise it
            // reposts itself until stopTurning.
            if (turning && datas.size() > 0) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % datas.size());
                postDelayed(turnRunnable, turningTime);
            }
        }
    };

    public ConvenientBanner(Context context) {
        super(context);
        init(context);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        viewPager = new ViewPager(context) {
            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                // Both overrides short-circuit on manualPageable, so super is not called at all
                // while paging is disabled.
                return manualPageable && super.onTouchEvent(ev);
            }

            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                return manualPageable && super.onInterceptTouchEvent(ev);
            }
        };
        // Added before the dot row so the dots are drawn on top of the pages.
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorLayout = new LinearLayout(context);
        indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(CENTER_HORIZONTAL);
        // 8 dp gap under the dots, converted to pixels by screen density (24 px at density 3).
        params.bottomMargin = (int) (8 * context.getResources().getDisplayMetrics().density);
        addView(indicatorLayout, params);
        // Keeps the dots in step with the page, whether it changed by swipe or by turnRunnable.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
            }
        });
    }

    /**
     * Installs a new adapter on every call, so all pages are rebuilt, and null data becomes an
     * empty list. Dots set up earlier are rebuilt here because their count follows datas.size().
     */
    public ConvenientBanner setPages(CBViewHolderCreator holderCreator, List<T> datas) {
        this.holderCreator = holderCreator;
        this.datas = datas != null ? datas : new ArrayList<T>();
        viewPager.setAdapter(new BannerAdapter());
        if (indicatorIds != null) {
            setPageIndicator(indicatorIds);
        }
        return this;
    }

    public ConvenientBanner setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        return this;
    }

    /** ids[0]为当前页圆点，ids[1]为其余页圆点 */
    public ConvenientBanner setPageIndicator(int[] ids) {
        // The ids are kept so a later setPages can rebuild the row. A call made before setPages
        // creates no dots, because datas is still empty.
        indicatorIds = ids;
        indicatorLayout.removeAllViews();
        // 3 dp on each side, so neighbouring dots sit 6 dp apart.
        int margin = (int) (3 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < datas.size(); i++) {
            ImageView dot = new ImageView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = margin;
            params.rightMargin = margin;
            indicatorLayout.addView(dot, params);
        }
        // Paints the dots at once, so the current page is marked without waiting for a page
        // change.
        updateIndicator(viewPager.getCurrentItem());
        return this;
    }

    /** 圆点水平居中（唯一的对齐方式） */
    public ConvenientBanner setPageIndicatorAlign(PageIndicatorAlign align) {
        return this;
    }

    private void updateIndicator(int position) {
        if (indicatorIds == null) {
            return;
        }
        // Dot i gets ids[0] only when i equals position. For position 1 with three dots, the
        // images are ids[1], ids[0], ids[1].
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            ((ImageView) indicatorLayout.getChildAt(i)).setImageResource(
                    i == position ? indicatorIds[0] : indicatorIds[1]);
        }
    }

    public void setManualPageable(boolean manualPageable) {
        this.manualPageable = manualPageable;
    }

    public boolean isTurning() {
        return turning;
    }

    /**
     * Cancels any pending run first so only one chain of turns is queued. The first turn comes one
     * full interval after the call.
     */
    public ConvenientBanner startTurning(long autoTurningTime) {
        if (turning) {
            stopTurning();
        }
        turning = true;
        turningTime = autoTurningTime;
        postDelayed(turnRunnable, autoTurningTime);
        return this;
    }

    public void stopTurning() {
        turning = false;
        // Removes the queued run. Clearing turning as well stops a run that is already executing
        // from reposting.
        removeCallbacks(turnRunnable);
    }

    /**
     * Builds pages from datas on demand. The page view itself serves as the key object, which is
     * why isViewFromObject tests identity.
     */
    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @SuppressWarnings("unchecked")
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // A new Holder for every page that is instantiated; holders are not reused between
            // pages.
            Holder<T> holder = (Holder<T>) holderCreator.createHolder();
            View view = holder.createView(getContext(), position);
            holder.UpdateUI(getContext(), position, datas.get(position));
            // position is captured when the page is built, so the listener receives the data index
            // of this page.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(position);
                    }
                }
            });
            // The returned view is the object that destroyItem later receives and removes.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
