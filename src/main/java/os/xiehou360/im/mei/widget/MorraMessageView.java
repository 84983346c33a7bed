/*
 * Builds one message row: a 40dp head image followed by a text view, both padded by 8dp, laid out
 * horizontally. setContent sets every changing part on each call, so a reused row carries nothing
 * over from its previous message.
 */
package os.xiehou360.im.mei.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elderen.client.NotificationIQ;
import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.utils.Commtool;
import com.cn.nortenex.andengine.db.SharedPreEditor;

/**
 * 猜拳小游戏消息的一行：对方发来的在左边带对方头像，自己发的在右边；文字是消息内容。
 */
public class MorraMessageView extends LinearLayout {

	private ImageView head_img;
	private TextView content_tv;

	public MorraMessageView(Activity activity) {
		super(activity);
		setOrientation(HORIZONTAL);
		int padding = Commtool.dip2px(activity, 8);
		setPadding(padding, padding, padding, padding);
		head_img = new ImageView(activity);
		int size = Commtool.dip2px(activity, 40);
		addView(head_img, new LayoutParams(size, size));
		content_tv = new TextView(activity);
		content_tv.setPadding(padding, padding, padding, padding);
		addView(content_tv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setContent(Activity activity, int position, NotificationIQ message, Bitmap otherHead) {
		String myUid = SharedPreEditor.getUserInfo(activity.getApplicationContext(), "Uid");
		// The row counts as the user's own only when the sender uid is set and equals the value
		// stored under "Uid"; a null sender is treated as the other side.
		boolean mine = message.getFromUid() != null && message.getFromUid().equals(myUid);
		setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
		// Own messages hide the head and sit on the right.
		head_img.setVisibility(mine ? GONE : VISIBLE);
		if (otherHead != null) {
			head_img.setImageBitmap(otherHead);
		} else {
			head_img.setImageResource(R.drawable.commhead_round);
		}
		content_tv.setText(message.getBody() == null ? "" : message.getBody());
	}
}
