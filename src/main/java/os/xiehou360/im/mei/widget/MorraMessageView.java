package os.xiehou360.im.mei.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elderen.client.NotificationIQ;

import com.cn.nortenex.andengine.db.SharedPreEditor;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.MessageTipUtil;

/**
 * 聊天里的猜拳小游戏消息（类型 33、34）：对方的头像和挑战、接受、拒绝、结果的提示文字
 */
public class MorraMessageView extends LinearLayout {
	private ImageView headImg;
	private TextView contentText;

	public MorraMessageView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		int padding = Commtool.dip2px(context, 10);
		setPadding(padding, padding, padding, padding);
		int size = Commtool.dip2px(context, 40);
		headImg = new ImageView(context);
		addView(headImg, new LayoutParams(size, size));
		contentText = new TextView(context);
		contentText.setPadding(padding, 0, padding, 0);
		addView(contentText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * @param otherHead 对方头像，没有时用默认头像；自己发出的消息不显示头像
	 */
	public void setContent(Activity activity, int position, NotificationIQ message, Bitmap otherHead) {
		boolean mine = message.getFromUid() != null && message.getFromUid().equals(SharedPreEditor.getUserInfo(activity, "Uid"));
		if (mine) {
			headImg.setVisibility(GONE);
		} else {
			headImg.setVisibility(VISIBLE);
			if (otherHead != null) {
				headImg.setImageBitmap(otherHead);
			} else {
				headImg.setImageResource(R.drawable.avatar);
			}
		}
		contentText.setText(MessageTipUtil.getMoraTip(mine ? "" : message.getFromUsername(), message.getBody()));
	}
}
