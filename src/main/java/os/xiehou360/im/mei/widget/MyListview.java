/*
 * A ListView that measures to its full content height, with an optional load-more footer. The
 * footer is inflated and attached on first need; every footer setter calls addFootView first, so
 * they can be called in any order. The footer's inner layout starts hidden until setFootViewVisit
 * shows it.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import os.xiehou360.im.mei.R;

/**
 * 放在ScrollView里的ListView：按全部内容的高度测量，不自己滚动；可加"加载更多"底部。
 */
public class MyListview extends ListView {

	private Context context;
	private View footerView;
	private LinearLayout footLayout;
	private ProgressBar footerProgressBar;
	private TextView footerText;
	private boolean footerAttached;

	public MyListview(Context context) {
		super(context);
		this.context = context;
	}

	public MyListview(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public MyListview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Same measure as MyGridView: the largest size a MeasureSpec holds, AT_MOST, so the list
		// reports all rows and does not scroll itself.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	public void addFootView() {
		if (footerView == null) {
			footerView = LayoutInflater.from(context).inflate(R.layout.list_footer, null, false);
			footLayout = (LinearLayout) footerView.findViewById(R.id.foot_ll);
			footerProgressBar = (ProgressBar) footerView.findViewById(R.id.progressbar);
			footerText = (TextView) footerView.findViewById(R.id.more_tv);
			footLayout.setVisibility(View.GONE);
		}
		// The attached flag keeps a repeated call from adding the same footer twice.
		if (!footerAttached) {
			addFooterView(footerView, null, false);
			footerAttached = true;
		}
	}

	public void setFootViewVisit(int visibility) {
		addFootView();
		footLayout.setVisibility(visibility);
	}

	public void setFootLoading() {
		addFootView();
		footerText.setText(R.string.loading_more);
		footerProgressBar.setVisibility(View.VISIBLE);
	}

	public void setFootUnLoading() {
		addFootView();
		footerText.setText(R.string.click_loading_more);
		footerProgressBar.setVisibility(View.GONE);
	}

	public void setFootClick(OnClickListener listener) {
		addFootView();
		// The listener goes on the inner layout, which takes no touches while it is gone.
		footLayout.setOnClickListener(listener);
	}
}
