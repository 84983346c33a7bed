/*
 * A compound view that inflates widget_float_window into itself and shows a channel's name, its ID
 * and a round avatar. setChannelInfo fills the texts and hands the image URL to Glide. The stop
 * button gets either a caller's listener or, when given null, a default that stops
 * FloatWindowService. Listeners passed to this view's setOnClickListener go to the inner img_ll
 * instead of the root, so the stop button keeps its own handler.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cn.nortenex.andengine.model.ChannelInfo;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.service.FloatWindowService;
import os.xiehou360.im.mei.utils.live.CircleTransform;

public class FloatWindow extends LinearLayout {
	private Context mContext;
	private TextView channel_title_tv;
	private TextView channel_id_tv;
	private LinearLayout channel_root_ll;
	private LinearLayout img_ll;
	private ImageButton stop_img;
	private ImageView head_img;
	
	public FloatWindow(Context context) {
		// Delegates so init runs whichever constructor is used.
		this(context,null);
	}
	
	public FloatWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init();
	}

	private void init() {
		LayoutInflater.from(mContext).inflate(R.layout.widget_float_window, this);
		channel_root_ll = (LinearLayout) findViewById(R.id.channel_root_ll);
		img_ll  = (LinearLayout) findViewById(R.id.img_ll);
		channel_title_tv = (TextView) findViewById(R.id.channel_title_tv);
		stop_img = (ImageButton) findViewById(R.id.channel_stop_img);
		head_img = (ImageView) findViewById(R.id.head_img);
		channel_id_tv = (TextView) findViewById(R.id.channel_id_tv);
	}
	
	/**
	 * 设置频道数据
	 * @param channelInfo
	 */
	public void setChannelInfo(ChannelInfo channelInfo){
		String title = channelInfo.getName();
		String id = channelInfo.getChannelId();
		channel_title_tv.setText(title==null?"":title);
		// A null ID gives an empty label; otherwise it gets a prefix, so 42 shows as "ID 42".
		channel_id_tv.setText(id==null?"":"ID "+id);
		
		String imgUrl = channelInfo.getImgUrl();
		// A null URL is replaced by an empty string. The placeholder avatar shows until the load
		// completes, and the result is cropped by CircleTransform and cached on disk in all forms.
		Glide.with(mContext)
		.load(imgUrl==null?"":imgUrl)
		 .transform(new CircleTransform(mContext))
		 .placeholder(R.drawable.avatar)
		 .diskCacheStrategy(DiskCacheStrategy.ALL)
		 .into(head_img);
		
	}
	
	public void setOnImageClickListener(OnClickListener onImageClickListener){
		stop_img.setOnClickListener(onImageClickListener);
		
		//如果之前没有设置过监听则直接在监听中做相应工作
		if (onImageClickListener==null) {
			// A null argument ends up replaced by a handler that stops FloatWindowService through
			// the view's context.
			stop_img.setClickable(true);
			stop_img.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mContext.stopService(new Intent(mContext,FloatWindowService.class));
				}
			});
		}
	};
	
	@Override
	public void setOnClickListener(OnClickListener l) {
		img_ll.setOnClickListener(l);
	}
	
}
