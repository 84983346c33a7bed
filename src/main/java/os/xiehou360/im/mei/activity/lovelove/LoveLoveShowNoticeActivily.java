/*
 * Shows a right-answer or wrong-answer notice image, placed below a title height passed in the
 * intent. Touch and timing go to NoticeTouchListener and to a NoticeRunnable thread, which work
 * with handler.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.util.StringUtils;

public class LoveLoveShowNoticeActivily extends BaseActivity {
	private boolean showMode = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lovelove_notice);
		ImageView view = (ImageView) findViewById(R.id.iv_ll_notice);
		showMode = getIntent().getBooleanExtra("loveloveshowmode", false);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		int height = getIntent().getIntExtra("title_height", 0);

		if (showMode) {
			// Right mode places the image half a screen width below the title, centred. For
			// example, height 100 and screenWidth 720 give a top margin of 460.
			layoutParams.topMargin = height+screenWidth/2;
			layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

			view.setLayoutParams(layoutParams);
			view.setImageResource(R.drawable.bg_ll_right);

		} else {
			// Wrong mode pins the image to the right, 42 dp below the title and 20 dp from the
			// edge.
			layoutParams.topMargin =height+ StringUtils.dipToPx(this, 42.0F);
			layoutParams.rightMargin = StringUtils.dipToPx(this, 20.0F);
			layoutParams.gravity = Gravity.RIGHT;

			view.setLayoutParams(layoutParams);
			view.setImageResource(R.drawable.bg_ll_wrong);

		}
		findViewById(R.id.ll_all).setOnTouchListener(new NoticeTouchListener(this));
		new Thread(new NoticeRunnable(this)).start();
	}
	/**
	 * Field initialisers run when the activity is constructed, so handler exists before onCreate
	 * starts the thread.
	 */
	Handler handler = new NoticeHandler(this);
}
