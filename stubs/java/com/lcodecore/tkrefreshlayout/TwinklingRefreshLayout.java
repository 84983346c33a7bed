package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Replacement for TwinklingRefreshLayout (com.lcodecore.tkrefreshlayout, not served by Maven
 * Central): pull-down-to-refresh around one content view. Pulling the content down while it is
 * at its top opens the header (IHeaderView.onPullingDown); releasing at or past the header height
 * starts a refresh (startAnim, then the listener's onRefresh); releasing earlier closes it.
 * finishRefreshing() calls onFinishRefresh and the header's onFinish, whose OnAnimEndListener
 * closes the header. Pushing an open header up while refreshing cancels (onRefreshCanceled).
 * Pull-up loading is not part of this replacement: the code only switches it off.
 */
public class TwinklingRefreshLayout extends FrameLayout {

	private final FrameLayout headLayout;
	private IHeaderView headerView;
	private RefreshListenerAdapter listener;
	private final float headHeight;
	private final float maxHeadHeight;
	private final int touchSlop;
	private boolean enableRefresh = true;
	private boolean enableLoadmore = true;
	private boolean refreshing;
	private boolean dragging;
	private float downY;
	private float offset;

	public TwinklingRefreshLayout(Context context) {
		this(context, null);
	}

	public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		headHeight = 80 * density;
		maxHeadHeight = 120 * density;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		headLayout = new FrameLayout(context);
		addView(headLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, Gravity.TOP));
	}

	public void setHeaderView(IHeaderView header) {
		headLayout.removeAllViews();
		headerView = header;
		if (header != null) {
			headLayout.addView(header.getView(), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, Gravity.BOTTOM));
		}
	}

	public void setOnRefreshListener(RefreshListenerAdapter listener) {
		this.listener = listener;
	}

	public void setEnableRefresh(boolean enable) {
		enableRefresh = enable;
	}

	public void setEnableLoadmore(boolean enable) {
		enableLoadmore = enable;
	}

	/** Ends a refresh: the header is closed once its finish animation calls back. */
	public void finishRefreshing() {
		if (!refreshing) {
			return;
		}
		if (listener != null) {
			listener.onFinishRefresh();
		}
		OnAnimEndListener end = new OnAnimEndListener() {
			@Override
			public void onAnimEnd() {
				refreshing = false;
				setHead(0);
				if (headerView != null) {
					headerView.reset();
				}
			}
		};
		if (headerView != null) {
			headerView.onFinish(end);
		} else {
			end.onAnimEnd();
		}
	}

	private View getContent() {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) != headLayout) {
				return getChildAt(i);
			}
		}
		return null;
	}

	private void setHead(float height) {
		offset = height;
		headLayout.getLayoutParams().height = (int) height;
		headLayout.requestLayout();
		View content = getContent();
		if (content != null) {
			content.setTranslationY(height);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			View content = getContent();
			if (refreshing && dy < -touchSlop && offset > 0) {
				cancelRefresh();
			} else if (!refreshing && enableRefresh && dy > touchSlop
					&& (content == null || !content.canScrollVertically(-1))) {
				dragging = true;
				downY = ev.getY();
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// the content did not take the touch: follow it here
			downY = ev.getY();
			dragging = false;
			return enableRefresh || super.onTouchEvent(ev);
		case MotionEvent.ACTION_MOVE:
			if (!dragging) {
				View content = getContent();
				if (!refreshing && enableRefresh && ev.getY() - downY > touchSlop
						&& (content == null || !content.canScrollVertically(-1))) {
					dragging = true;
					downY = ev.getY();
				}
				return true;
			}
			float pulled = Math.max(0f, Math.min(maxHeadHeight, (ev.getY() - downY) / 2f));
			setHead(pulled);
			if (headerView != null) {
				headerView.onPullingDown(pulled / headHeight, maxHeadHeight, headHeight);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!dragging) {
				return super.onTouchEvent(ev);
			}
			dragging = false;
			if (offset >= headHeight) {
				startRefresh();
			} else {
				if (headerView != null) {
					headerView.onPullReleasing(offset / headHeight, maxHeadHeight, headHeight);
				}
				setHead(0);
			}
			return true;
		default:
			return dragging || super.onTouchEvent(ev);
		}
	}

	private void startRefresh() {
		setHead(headHeight);
		refreshing = true;
		if (headerView != null) {
			headerView.startAnim(maxHeadHeight, headHeight);
		}
		if (listener != null) {
			listener.onRefresh(this);
		}
	}

	private void cancelRefresh() {
		refreshing = false;
		setHead(0);
		if (listener != null) {
			listener.onRefreshCanceled();
		}
		if (headerView != null) {
			headerView.reset();
		}
	}
}
