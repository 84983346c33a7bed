/*
 * Shows one picture of a list in a full-size center-cropped ImageView and cycles through it with a
 * Handler: start posts a Runnable that advances the index modulo the list size and reposts itself,
 * while stop and detaching remove it. setImageList resets to the first item and shows it at once;
 * a null or empty list shows the default resource. setFaceContent drops the list and shows a
 * single cover instead.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.branevia.imageview.loader.ImageLoader;
import com.cn.nortenex.andengine.model.PerdayPictureInfo;

import java.util.List;

import os.xiehou360.im.mei.domain.live.BannerInfo;

/**
 * A banner of pictures shown one at a time; start(ms) turns to the next picture every ms until
 * stop().
 */
public class ScrollImage extends FrameLayout {

	private ImageView imageView;
	private List<?> list;
	private int defaultRes;
	private int index;
	private int interval;
	private boolean fromRank;
	private Handler handler = new Handler();
	/**
	 * With three pictures the index goes 0, 1, 2, 0. An empty or null list stops the Runnable from
	 * reposting, so clearing the list also ends the cycle.
	 */
	private Runnable turn = new Runnable() {
		@Override
		public void run() {
			if (list == null || list.isEmpty())
				return;
			index = (index + 1) % list.size();
			show();
			handler.postDelayed(this, interval);
		}
	};

	public ScrollImage(Context context) {
		this(context, null);
	}

	public ScrollImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setWidth(int width) {
		setSize(width, -1);
	}

	public void setHeight(int height) {
		setSize(-1, height);
	}

	/**
	 * A negative value leaves that dimension unchanged; with no layout params yet, match-parent
	 * width and wrap-content height are used before the given value is applied.
	 */
	private void setSize(int width, int height) {
		ViewGroup.LayoutParams params = getLayoutParams();
		if (params == null)
			params = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		if (width >= 0)
			params.width = width;
		if (height >= 0)
			params.height = height;
		setLayoutParams(params);
	}

	/** The pictures to show (PerdayPictureInfo or live BannerInfo), from the first; defaultRes stands in while one loads. */
	public void setImageList(List<?> list, int defaultRes) {
		this.list = list;
		this.defaultRes = defaultRes;
		index = 0;
		show();
	}

	public List<?> getList() {
		return list;
	}

	/** Set by the rank screens, whose pictures are of ranked users. */
	public void setFromRank(boolean fromRank) {
		this.fromRank = fromRank;
	}

	public boolean isFromRank() {
		return fromRank;
	}

	public void start(int interval) {
		this.interval = interval;
		// Removing first keeps a single pending turn, so calling start twice does not double the
		// speed.
		handler.removeCallbacks(turn);
		handler.postDelayed(turn, interval);
	}

	public void stop() {
		handler.removeCallbacks(turn);
	}

	private void show() {
		if (list == null || list.isEmpty()) {
			imageView.setImageResource(defaultRes);
			return;
		}
		Object item = list.get(index);
		// Any item that is not a BannerInfo is cast to PerdayPictureInfo, so another type throws
		// ClassCastException.
		String url = item instanceof BannerInfo ? ((BannerInfo) item).getPhotoUrl() : ((PerdayPictureInfo) item).getPhotoUrl();
		ImageLoader.getInstance(getContext()).displayImage(url, imageView, defaultRes);
	}

	@Override
	protected void onDetachedFromWindow() {
		stop();
		super.onDetachedFromWindow();
	}

	/** 表情商店的封面：显示表情包的封面图（不轮播） */
	public void setFaceContent(com.cn.nortenex.andengine.model.FaceInfo faceInfo, ImageLoader loader) {
		// Cancelling the turn and nulling the list keep a pending turn from replacing the cover;
		// the cover uses the caller's loader and the last default resource.
		handler.removeCallbacks(turn);
		list = null;
		loader.displayImage(faceInfo.getFrontCover(), imageView, defaultRes);
	}
}
