/*
 * Shows one broadcast (head image, name, time and HTML content) in a panel the user slides up out
 * of view or back down. Sliding works by dragging, flinging or tapping the slide button. The panel
 * is hidden with a negative top margin equal to its measured height, and expanded is true in that
 * pushed-up state. Button touches pass through a GestureDetector to the gesture methods here.
 * setBroadcastInfo fills the views, shows the panel and sends message 1 to BroadcastHandler after
 * 500 ms.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.model.Broadcast;
import com.branevia.imageview.loader.ImageLoader;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.adapter.LinkSpan;
import os.xiehou360.im.mei.util.StringUtils;

public class FamilyChatTopView extends LinearLayout implements GestureDetector.OnGestureListener, View.OnTouchListener {
	private ImageLoader imageLoader;
	private ImageView headImage;
	private TextView nameView;
	private TextView timeView;
	private TextView contentView;
	private Button slideButton;
	private LinearLayout broadcastLayout;
	private LayoutParams layoutParams;
	private GestureDetector gestureDetector;

	private int broadcastHeight;
	private Context context;

	public FamilyChatTopView(Context context) {
		super(context);
		this.initView(context);
	}

	public FamilyChatTopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initView(context);
	}

	@SuppressWarnings("static-access")
	private void initView(Context context) {
		this.context = context;
		imageLoader = ImageLoader.getInstance(context);
		// The service constant is reached through an instance, which is the static-access warning
		// that the annotation silences.
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(this.context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.include_familychat_top_view, this);
		headImage = (ImageView) this.findViewById(R.id.head_img);
		nameView = (TextView) this.findViewById(R.id.name_tv);
		timeView = (TextView) this.findViewById(R.id.time_tv);
		contentView = (TextView) this.findViewById(R.id.content_tv);
		slideButton = (Button) this.findViewById(R.id.btn_sliding);
		broadcastLayout = (LinearLayout) this.findViewById(R.id.broadcast_top_ll);
		slideButton.setOnTouchListener(this);
		// This view is the detector's listener, so onTouch feeds button events into the gesture
		// methods below.
		gestureDetector = new GestureDetector(this);
	}

	final void getBroadcastHeight() {
		// The measured height is 0 until the layout has been measured.
		broadcastHeight = broadcastLayout.getMeasuredHeight();
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// This retries the measurement on each touch-down while the stored height is still 0.
		if (broadcastHeight == 0) {
			getBroadcastHeight();
		}
		if (layoutParams == null) {
			layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		}
		// Clearing the anchor lets the first onScroll of this gesture record where the drag
		// started.
		scrollStartY = 0;
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A downward fling (end below start) shows the panel at margin 0, and an upward fling
		// hides it. layoutParams exists here because onDown, which creates it, runs first in every
		// gesture.
		if (e2.getY() > e1.getY()) {
			expanded = false;
			layoutParams.setMargins(0, 0, 0, 0);
			broadcastLayout.setLayoutParams(layoutParams);
		} else {
			expanded = true;
			layoutParams.setMargins(0, -broadcastHeight, 0, 0);
			broadcastLayout.setLayoutParams(layoutParams);
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	private boolean expanded = false;
	private int scrollStartY;

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

		// The first scroll event only records the anchor. Later events move the margin relative to
		// it, and expanded is not changed while scrolling.
		if (scrollStartY == 0) {
			scrollStartY = (int) e2.getY();
		} else if (e2.getY() < scrollStartY) {
			// Dragging up while shown makes the margin follow the finger. With anchor 300, finger
			// 220 and height 120 the margin is -80. Past 120 px of travel the updates stop.
			if (!expanded && Math.abs(e2.getY() - scrollStartY) <= broadcastHeight) {
				layoutParams.setMargins(0, -Math.abs((int) (e2.getY()) - scrollStartY), 0, 0);
				broadcastLayout.setLayoutParams(layoutParams);
			}

		} else {

			// Dragging down while hidden starts from -height. With anchor 300, finger 340 and
			// height 120 the margin is -(120 + 300 - 340) = -80, and updates stop once travel
			// reaches the height.
			if (broadcastHeight + scrollStartY - e2.getY() > 0 && expanded) {

				layoutParams.setMargins(0, -(int) (broadcastHeight + scrollStartY - e2.getY()), 0, 0);
				broadcastLayout.setLayoutParams(layoutParams);
			}
		}

		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// A tap toggles between fully shown and fully hidden.
		if (expanded) {
			expanded = false;
			layoutParams.setMargins(0, 0, 0, 0);
			broadcastLayout.setLayoutParams(layoutParams);
		} else {
			expanded = true;
			layoutParams.setMargins(0, -broadcastHeight, 0, 0);
			broadcastLayout.setLayoutParams(layoutParams);
		}

		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The detector's result is returned as the listener's result, and a true result means the
		// button's own touch handling is skipped.
		return gestureDetector.onTouchEvent(event);
	}

	private Handler handler = new BroadcastHandler(this);

	/**
	 * Gesture handlers use layoutParams, which is created here or on the first touch.
	 */
	public void setBroadcastInfo(Broadcast broadcast) {
		// Clears the previous broadcast's height so it is not reused.
		broadcastHeight = 0;
		imageLoader.displayImage(broadcast.getHeadUrl(), headImage, R.drawable.commhead);
		nameView.setText(broadcast.getName() == null ? "" : broadcast.getName());
		timeView.setText(StringUtils.formatTime(broadcast.getTime()));
		if (StringUtils.isNotEmpty(broadcast.getContent())) {
			// Html.fromHtml turns markup into spans, and LinkMovementMethod makes links clickable.
			contentView.setText(Html.fromHtml(broadcast.getContent()));
			contentView.setMovementMethod(LinkMovementMethod.getInstance());
			CharSequence text = contentView.getText();
			if (text instanceof Spannable) {
				int end = text.length();
				Spannable sp = (Spannable) contentView.getText();
				URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
				// Copies the text, drops every span, and then places a LinkSpan over each former
				// URL range. Links then open through LinkSpan, and other HTML styling is removed.
				SpannableStringBuilder style = new SpannableStringBuilder(text);
				style.clearSpans();
				for (URLSpan url : urls) {
					LinkSpan myURLSpan = new LinkSpan(url.getURL(), context);
					style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				contentView.setText(style);
			}
		} else {
			contentView.setText("");
		}
		// This can read 0 if the new content is not yet measured, in which case onDown measures
		// again.
		broadcastHeight = broadcastLayout.getMeasuredHeight();
		if (layoutParams == null) {
			layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		}
		// Each new broadcast starts shown at margin 0, while expanded keeps its old value.
		layoutParams.setMargins(0, 0, 0, 0);
		broadcastLayout.setLayoutParams(layoutParams);
		handler.sendEmptyMessageDelayed(1, 500);
	}

}
