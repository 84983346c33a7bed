/*
 * Finishes the activity that owns the adapter on a single tap of the photo; the adapter's context
 * must be an Activity for the cast.
 */
package os.xiehou360.im.mei.activity.talk;

import android.app.Activity;

import uk.co.senab.photoview.PhotoView;

/**
 * 点一下大图就关掉看图页。
 */
public class ImageClickListener implements PhotoView.clickLinsen {
	private TalkTagImageViewAdapter adapter;

	public ImageClickListener(TalkTagImageViewAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void click() {
		((Activity) adapter.context).finish();
	}
}
