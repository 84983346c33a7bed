/*
 * Takes a FootballState from msg.obj and swaps the player image on the handler's thread; hide, and
 * any obj that is not a FootballState, leave the image unchanged.
 */
package os.xiehou360.im.mei.widget;

import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import os.xiehou360.im.mei.R;

/**
 * 在主线程换球员的图：speed 站立，slow 准备踢，rotate 踢球
 */
public class FootballHandler extends Handler {

	private AnimationFootBallView view;

	public FootballHandler(AnimationFootBallView view) {
		this.view = view;
	}

	@Override
	public void handleMessage(Message msg) {
		ImageView player = (ImageView) view.findViewById(R.id.football_iv_palyer);
		// Only the type of obj is checked; msg.what plays no part.
		if (player == null || !(msg.obj instanceof FootballState)) {
			return;
		}
		switch ((FootballState) msg.obj) {
		case speed:
			player.setImageResource(R.drawable.player_nomal);
			break;
		case slow:
			player.setImageResource(R.drawable.player_prekick);
			break;
		case rotate:
			player.setImageResource(R.drawable.player_kicking);
			break;
		default:
			break;
		}
	}
}
