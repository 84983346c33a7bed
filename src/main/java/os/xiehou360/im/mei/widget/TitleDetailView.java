/*
 * Builds one vertical, centred page in code: a 100 dp square image, the title name and an optional
 * progress line. setContent fills it from a TitleInfo using an image loader supplied by the
 * caller, and the title's state picks the colour or the grey image.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branevia.imageview.loader.ImageLoader;
import com.cn.nortenex.andengine.model.TitleInfo;

import os.xiehou360.im.mei.utils.Commtool;

/**
 * 称号详情弹框里的一页：称号图（点亮后是彩色图，未点亮是灰图）、称号名，
 * 自己的称号且需要时在下面显示进度。
 */
public class TitleDetailView extends LinearLayout {

	private ImageView title_img;
	private TextView title_name_tv;
	private TextView title_progress_tv;

	public TitleDetailView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		title_img = new ImageView(context);
		int size = Commtool.dip2px(context, 100);
		addView(title_img, new LayoutParams(size, size));
		title_name_tv = new TextView(context);
		title_name_tv.setGravity(Gravity.CENTER);
		addView(title_name_tv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		title_progress_tv = new TextView(context);
		title_progress_tv.setGravity(Gravity.CENTER);
		addView(title_progress_tv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	/** self: the title is the user's own; showProgress: show the progress line (only for one's own). */
	public void setContent(TitleInfo titleInfo, ImageLoader imageLoader, boolean self, boolean showProgress) {
		// States 2 and above count as lit and show the colour image; anything lower shows the grey
		// one.
		boolean lit = titleInfo.getTitleState() >= 2;
		imageLoader.displayImage(lit ? titleInfo.getTitleImage() : titleInfo.getTitleImageGray(), title_img);
		// A missing name shows as empty text rather than the word null.
		title_name_tv.setText(titleInfo.getTitleName() == null ? "" : titleInfo.getTitleName());
		String progress = titleInfo.getProgress();
		// The progress line appears only when all three conditions hold (own title, showProgress,
		// non-empty text); otherwise it is GONE and takes no space.
		if (self && showProgress && progress != null && progress.length() > 0) {
			title_progress_tv.setText(progress);
			title_progress_tv.setVisibility(VISIBLE);
		} else {
			title_progress_tv.setVisibility(GONE);
		}
	}
}
