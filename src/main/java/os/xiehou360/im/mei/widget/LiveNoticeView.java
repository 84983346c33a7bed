/*
 * A live-notice row that inflates include_live_notice into itself and fills a cover image and a
 * content line through setContent. Both constructors run init, which sets the flag that callers
 * read through isInit and can change through setInit.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.utils.live.RoundTransform;

public class LiveNoticeView extends LinearLayout {

	private Context context;
	private boolean init;
	private ImageView img_live_cover;
	private TextView live_content_tv;

	public boolean isInit() {
		return init;
	}

	public void setInit(boolean init) {
		this.init = init;
	}

	public LiveNoticeView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public LiveNoticeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public void init() {
		((LayoutInflater) getContext().getSystemService("layout_inflater"))
				.inflate(R.layout.include_live_notice, this);
		live_content_tv = (TextView) findViewById(R.id.live_content_tv);
		img_live_cover = (ImageView) findViewById(R.id.img_live_cover);
		this.init = true;
	}

	public void setContent(String url ,String content) {
		// Glide is started from the application instance, so the load is not tied to an activity
		// lifecycle. The image passes through RoundTransform, shows img_default_big while loading,
		// and is cached on disk in every form.
		Glide.with(XiehouApplication.getInstance()).load(url).transform(new BitmapTransformation[] { new RoundTransform(this.context, 6) })
				.placeholder(R.drawable.img_default_big).diskCacheStrategy(DiskCacheStrategy.ALL).into(this.img_live_cover);
		live_content_tv.setText(content);
	}
}
