/*
 * Displays one gift: the sender and receiver avatars, the gift icon, the sender's name and the
 * gift count. Both constructors inflate the layout through init, so the view is ready as soon as
 * it is built. setGiftValue stores the gift, which getmInfo returns, and fills every view from it.
 */
package os.xiehou360.im.mei.activity.channel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cn.nortenex.andengine.model.FriendDinamicInfo;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.newincrease.common.Typefaces;
import os.xiehou360.im.mei.utils.live.CircleTransform;

public class ChannelGiftTopView extends LinearLayout implements View.OnClickListener {

	private Context context;
	private TextView name_from_username, tv_gift_num;
	private ImageView iv_from_user, iv_to_user, iv_gift;
	/**
	 * True as soon as construction finishes, because both constructors call init.
	 */
	private boolean init = false;
	private FriendDinamicInfo mInfo;
	private ChannelActivity channelActivity;

	public ChannelGiftTopView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public ChannelGiftTopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public boolean isInit() {
		return init;
	}

	public void setInit(boolean init) {
		this.init = init;
	}
	
	public FriendDinamicInfo getmInfo() {
		return mInfo;
	}

	public void setChannelActivity(ChannelActivity channelActivity) {
		this.channelActivity = channelActivity;
	}

	/**
	 * Inflating with this view as the root attaches the layout to it, so a second call would add
	 * another copy of the layout.
	 */
	public void init() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.include_channel_gift_top_view, this);
		iv_from_user = (ImageView) findViewById(R.id.iv_from_user);
		iv_to_user = (ImageView) findViewById(R.id.iv_to_user);
		iv_gift = (ImageView) findViewById(R.id.iv_gift);
		name_from_username = (TextView) findViewById(R.id.name_from_username);
		tv_gift_num = (TextView) findViewById(R.id.tv_gift_num);
		init = true;
	}

	/**
	 * Both info and its sender name must be non-null, because both are dereferenced without
	 * checks.
	 */
	public void setGiftValue(FriendDinamicInfo info) {
		mInfo = info;
		
		// The avatars are circle-cropped, and the gift icon is not. The avatar placeholder shows
		// until each image loads.
		Glide.with(XiehouApplication.getInstance()).load(info.getFromHead())
		.transform(new CircleTransform(XiehouApplication.getInstance()))
		.placeholder(R.drawable.avatar)
		.diskCacheStrategy(DiskCacheStrategy.ALL).into(iv_from_user);
		
		Glide.with(XiehouApplication.getInstance()).load(info.getToHead())
		.transform(new CircleTransform(XiehouApplication.getInstance()))
		.placeholder(R.drawable.avatar)
		.diskCacheStrategy(DiskCacheStrategy.ALL).into(iv_to_user);
		
		Glide.with(XiehouApplication.getInstance()).load(info.getGiftIcon())
		.placeholder(R.drawable.avatar)
		.diskCacheStrategy(DiskCacheStrategy.ALL).into(iv_gift);
		
		// Names longer than six characters are cut: "abcdefghi" becomes "abcdef...".
		name_from_username.setText(info.getFromName().length() > 6 ? info
				.getFromName().substring(0, 6) + "..."
				: info.getFromName() );
		// The typeface is looked up by its asset file name through Typefaces on every call.
		tv_gift_num.setTypeface(Typefaces.get(context, "Helvetica_LT_76_Bold_Italic.ttf"));
		// The count is shown as a bare number, with no "x" prefix.
		tv_gift_num.setText(info.getGiftNum() + "");
	}

	@Override
	public void onClick(View v) {
		if(channelActivity != null && mInfo == null){
		}
	}

}
