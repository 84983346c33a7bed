/*
 * A LinearLayout shown when the mic queue is closed. It inflates its content only when init() is
 * called, and it routes taps on the close icon to a ChannelQueueCloseImpl.
 */
package os.xiehou360.im.mei.activity.channel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import os.xiehou360.im.mei.R;

public class ChannelQueueClosedView extends LinearLayout implements View.OnClickListener{
	
	private ChannelQueueCloseImpl mImpl;
	
	/**
	 * Set by init() so callers can check with isInit whether the layout is already inflated and
	 * avoid inflating it twice.
	 */
	private boolean init = false;
	private ImageView iv_channel_queue_close;
	private TextView tv_channel_queue_close;
	private Context mContext;
	
	public boolean isInit() {
		return init;
	}
	
	public void setInit(boolean init) {
		this.init = init;
	}

	public ChannelQueueClosedView(Context context) {
		super(context);
		mContext = context;
	}
	
	public ChannelQueueClosedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	
	public void init() {
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.include_channel_queue_closed, this);
		iv_channel_queue_close = (ImageView)findViewById(R.id.iv_channel_queue_close);
		tv_channel_queue_close = (TextView)findViewById(R.id.tv_channel_queue_close);
		iv_channel_queue_close.setOnClickListener(this);
		// Giving the content area a click listener makes it clickable, so taps on it are consumed
		// here and end in the default branch.
		findViewById(R.id.fl_content).setOnClickListener(this);
		init = true;
	}

	public void setCloseImpl(ChannelQueueCloseImpl mImpl) {
		this.mImpl = mImpl;
	}
	
	/**
	 * Callable only after init(); before that the TextView is null.
	 */
	public void setCloseText(String text) {
		tv_channel_queue_close.setText(text);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_channel_queue_close:
			if (mImpl != null) {
				mImpl.close();
			}
			break;
		default:
			break;
		}
	}

}
