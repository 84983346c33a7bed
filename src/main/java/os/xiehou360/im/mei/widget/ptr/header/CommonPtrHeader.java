/*
 * A pull-to-refresh header that steps through twelve loading images as the pull nears the refresh
 * distance, then swaps the image for a ProgressBar while refreshing. The two views are centred on
 * top of each other, and each callback shows one and hides the other. The progress bar's
 * visibility also serves as the refreshing flag, so onUIPositionChange leaves the frame alone
 * during a refresh.
 */
package os.xiehou360.im.mei.widget.ptr.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.widget.ptr.PtrFrameLayout;
import os.xiehou360.im.mei.widget.ptr.PtrUIHandler;

/**
 * 下拉刷新头部：随下拉距离逐帧切换加载图，刷新时换成进度条。
 */
public class CommonPtrHeader extends FrameLayout implements PtrUIHandler {

	private int[] loadingFrames = { R.drawable.loading_1,
			R.drawable.loading_2, R.drawable.loading_3, R.drawable.loading_4,
			R.drawable.loading_5, R.drawable.loading_6, R.drawable.loading_7,
			R.drawable.loading_8, R.drawable.loading_9, R.drawable.loading_10,
			R.drawable.loading_11, R.drawable.loading_12 };
	private ImageView frameImage;
	private ProgressBar progressBar;

	public CommonPtrHeader(Context context) {
		this(context, null);
	}

	public CommonPtrHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The 40 dp box converted to pixels, with a quarter of it as top and bottom padding; at
		// density 2 this gives 80 px views and 20 px padding.
		int size = (int) (40 * context.getResources().getDisplayMetrics().density);
		int padding = size / 4;
		setPadding(0, padding, 0, padding);
		frameImage = new ImageView(context);
		frameImage.setImageResource(loadingFrames[0]);
		addView(frameImage, new LayoutParams(size, size, Gravity.CENTER));
		progressBar = new ProgressBar(context);
		progressBar.setVisibility(View.GONE);
		addView(progressBar, new LayoutParams(size, size, Gravity.CENTER));
	}

	@Override
	public void onUIReset(PtrFrameLayout frame) {
		progressBar.setVisibility(View.GONE);
		frameImage.setVisibility(View.VISIBLE);
		frameImage.setImageResource(loadingFrames[0]);
	}

	@Override
	public void onUIPositionChange(PtrFrameLayout frame, int offset, int refreshOffset) {
		// A zero refreshOffset would divide by zero below, and a shown progress bar means a
		// refresh is running, so the frame stays as it is.
		if (refreshOffset <= 0 || progressBar.getVisibility() == View.VISIBLE) {
			return;
		}
		// Maps the pull onto 12 frames and clamps at the last one; with refreshOffset 120, offset
		// 30 gives 30*12/120 = 3 (loading_4), and offset 120 or more gives 12, clamped to 11.
		int index = Math.min(loadingFrames.length - 1, offset * loadingFrames.length / refreshOffset);
		frameImage.setImageResource(loadingFrames[index]);
	}

	@Override
	public void onUIRefreshBegin(PtrFrameLayout frame) {
		frameImage.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onUIRefreshComplete(PtrFrameLayout frame) {
		// The image keeps its last pulled frame here; only onUIReset puts it back to loading_1.
		progressBar.setVisibility(View.GONE);
		frameImage.setVisibility(View.VISIBLE);
	}
}
