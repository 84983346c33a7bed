/*
 * Serves as the pull-down header for TwinklingRefreshLayout. While pulling, it steps through
 * twelve loading frames by pull progress and shows a hint text; during a refresh it swaps the
 * frame for a progress bar and a loading text. reset restores the idle image and text. The layout
 * calls these IHeaderView methods, and getView hands the view itself back as the header.
 */
package os.xiehou360.im.mei.newincrease.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.IHeaderView;
import com.lcodecore.tkrefreshlayout.OnAnimEndListener;

import os.xiehou360.im.mei.R;

public class MainFreshView extends FrameLayout implements IHeaderView {

    private static final String TAG = "MainFreshView";
    /**
     * Twelve frames, indexed 0 to 11 by pull progress in onPullingDown.
     */
    private int[] image = {R.drawable.loading_1, R.drawable.loading_2, R.drawable.loading_3, R.drawable.loading_4, R.drawable.loading_5, R.drawable.loading_6, R.drawable.loading_7, R.drawable.loading_8, R.drawable.loading_9, R.drawable.loading_10, R.drawable.loading_11, R.drawable.loading_12};
    private ImageView iv_fresh;
    private TextView tv_head_fish;
    private ProgressBar pb_fresh;
    private Context mContext;

    public MainFreshView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    /**
     * 刷新数据头
     */
    public MainFreshView(@NonNull Context context) {
        this(context, null);
    }

    private void init() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.include_fresh_view, this);
        iv_fresh = (ImageView) view.findViewById(R.id.iv_fresh);
        pb_fresh = (ProgressBar) view.findViewById(R.id.pb_fresh);
        tv_head_fish = (TextView) view.findViewById(R.id.tv_head_fish);
    }


    @Override
    public View getView() {
        return this;
    }

    /**
     * 下拉时调用
     *
     * @param fraction      拉动进度，超过1.0表示已经超过刷新位置
     * @param maxHeadHeight 最大可以拉动的距离
     * @param headHeight    Header的高度
     */
    @Override
    public void onPullingDown(float fraction, float maxHeadHeight, float headHeight) {
        Log.i(TAG, "onPullingDown: fraction = " + fraction + ",maxHeadHeight = " + maxHeadHeight + " ,headHeight = " + headHeight);
        // A progress bar left over from an earlier refresh is hidden as soon as the user pulls.
        pb_fresh.setVisibility(View.GONE);
        iv_fresh.setVisibility(View.VISIBLE);
        // Below the trigger point the frame index is fraction*12 truncated, so 0.5 gives 6 (the
        // seventh frame) and 0.99 gives 11. Keeping fraction below 1 keeps the index inside the
        // array.
        if (fraction < 1.0f) {
            tv_head_fish.setText(R.string.header_hint_refresh_normal);
            int count = (int) (fraction * 12);
            iv_fresh.setImageResource(image[count]);
        }
        // Past the trigger point the last frame and the ready hint stay shown; at exactly 1.0
        // neither branch runs, so the previous frame and text remain.
        if (fraction > 1.0f) {
            iv_fresh.setImageResource(image[11]);
            tv_head_fish.setText(R.string.header_hint_refresh_ready);
        }

    }

    /**
     * 释放时调用
     *
     * @param fraction      拉动进度，超过1.0表示已经超过刷新位置
     * @param maxHeadHeight 最大可以拉动的距离
     * @param headHeight    Header的高度
     */
    @Override
    public void onPullReleasing(float fraction, float maxHeadHeight, float headHeight) {
        Log.i(TAG, "onPullReleasing: fraction = " + fraction + ",maxHeadHeight = " + maxHeadHeight + " ,headHeight = " + headHeight);
        // A release short of the trigger restores the normal hint; a release past it keeps the
        // ready text until startAnim runs.
        if (fraction < 1.0f) {
            tv_head_fish.setText(R.string.header_hint_refresh_normal);

        }
    }

    /**
     * 刷新时调用
     *
     * @param maxHeadHeight 最大可以拉动的距离
     * @param headHeight    Header的高度
     */
    @Override
    public void startAnim(float maxHeadHeight, float headHeight) {
        Log.i(TAG, "startAnim: maxHeadHeight = " + maxHeadHeight + " ,headHeight = " + headHeight);
        // While refreshing, the loading text and a spinning progress bar replace the frame image.
        tv_head_fish.setText(R.string.header_hint_refresh_loading);
        iv_fresh.setVisibility(View.GONE);
        pb_fresh.setVisibility(View.VISIBLE);
    }

    /**
     * 完成刷新时调用
     *
     * @param animEndListener 动画结束回调接口
     */
    @Override
    public void onFinish(OnAnimEndListener animEndListener) {
        // Only logs the call; view state is restored in reset.
        Log.i(TAG, "onFinish");
    }

    /**
     * 重置头部
     */
    @Override
    public void reset() {
        // Puts back the idle hint and image so the next pull starts from the same state.
        tv_head_fish.setText(R.string.header_hint_refresh_normal);
        iv_fresh.setVisibility(View.VISIBLE);
        pb_fresh.setVisibility(View.GONE);
    }

    /**
     * 头部背景色
     *
     * @param colorId 颜色资源id
     */
    public void setFreshViewBackgroudColor(int colorId) {
        // colorId is a color resource id that is resolved through Resources, not a raw color
        // value.
        setBackgroundColor(getResources().getColor(colorId));
    }
}
