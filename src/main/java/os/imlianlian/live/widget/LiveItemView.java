/*
 * init builds the cell's views once for a given width and keeps references to them; setInfo then
 * only rewrites images and texts, so it suits a list that reuses cells, and it must not run before
 * init, whose views it fills.
 */
package os.imlianlian.live.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.domain.live.LiveInfo;
import os.xiehou360.im.mei.utils.Commtool;

/**
 * 热门直播列表里的一格（一行两格）：方形封面，上面是观看人数，下面是主播名和标题。
 */
public class LiveItemView extends LinearLayout {

	private ImageView cover_img;
	private TextView watch_tv;
	private TextView name_tv;
	private TextView title_tv;

	public LiveItemView(Context context) {
		super(context);
	}

	public LiveItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Builds the cell with a square cover itemWidth wide. */
	public void init(int itemWidth) {
		setOrientation(VERTICAL);
		FrameLayout cover_fl = new FrameLayout(getContext());
		cover_img = new ImageView(getContext());
		cover_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The cover frame and its image are both itemWidth square; CENTER_CROP fills the square
		// and cuts off what overflows.
		cover_fl.addView(cover_img, new FrameLayout.LayoutParams(itemWidth, itemWidth));
		watch_tv = new TextView(getContext());
		watch_tv.setTextColor(0xffffffff);
		int padding = Commtool.dip2px(getContext(), 4);
		watch_tv.setPadding(padding, padding, padding, padding);
		// Added after the image and without gravity, so the count sits over the cover's top-left
		// corner.
		cover_fl.addView(watch_tv, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(cover_fl, new LayoutParams(itemWidth, itemWidth));
		name_tv = new TextView(getContext());
		// Single-line name and title keep cells of one width at one height.
		name_tv.setSingleLine(true);
		addView(name_tv, new LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT));
		title_tv = new TextView(getContext());
		title_tv.setSingleLine(true);
		addView(title_tv, new LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT));
	}

	public void setInfo(LiveInfo liveInfo) {
		// The placeholder shows while loading; DiskCacheStrategy.ALL keeps both the original and
		// the resized image on disk.
		Glide.with(XiehouApplication.getInstance()).load(liveInfo.getCover())
				.placeholder(R.drawable.bg_banner_default)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.into(cover_img);
		watch_tv.setText(Commtool.getWatchCount(liveInfo.getWatchCount()) + "人");
		name_tv.setText(liveInfo.getUserName() == null ? "" : liveInfo.getUserName());
		title_tv.setText(liveInfo.getTitle() == null ? "" : liveInfo.getTitle());
	}
}
