/*
 * UI-thread handler for the game detail screen, fed by GameInfoRefreshThread and the main-page
 * request. The lastMessage field is shared by both paths, so the message header is always drawn
 * from the latest 1078 result. Code 52101 parses the detail JSON into GameDetailInfo and copies
 * the fields used for sharing and launching onto the activity. It also fills the views and
 * adapters and chooses between the download and start buttons.
 */
package os.xiehou360.im.mei.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.elderen.client.NotificationIQ;

import com.cn.nortenex.andengine.model.GameBroad;
import com.cn.nortenex.andengine.model.GameDetailInfo;
import com.cn.nortenex.andengine.model.GameInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.util.StringUtils;

/**
 * 游戏详情的 handler：1078 本游戏最近一条消息（首次随后取详情），52101 game.mainPage 的回答（填页面），52102 出错提示。
 */
public class GameInfoHandler extends Handler {
	private GameInfoActivity activity;
	private NotificationIQ lastMessage;

	public GameInfoHandler(GameInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		GameInfoActivity a = activity;
		// The loading state is cleared for every message, including codes this handler ignores.
		a.setUnloading();
		switch (msg.what) {
		case 1078:
			lastMessage = (NotificationIQ) msg.obj;
			// Only the first 1078 message starts the main-page request, and it skips drawing the
			// header. The 52101 reply then draws the header; later 1078 messages only redraw it.
			if (a.isFirstLoad) {
				a.isFirstLoad = false;
				a.loadMainPage();
			} else {
				showMessageHead();
			}
			break;
		case 52101:
			GameDetailInfo info = new GameDetailInfo();
			try {
				info.decodeGameDetail(new JSONObject(String.valueOf(msg.obj)));
			} catch (Exception e) {
				// If the JSON parse or the decode fails, the reply is dropped and the screen stays
				// as it was.
				return;
			}
			a.gameInfo = new GameInfo();
			a.gameInfo.setGameName(info.getGameName());
			a.gameInfo.setGamePackage(info.getStart());
			a.gameTitle = info.getGameName();
			a.downloadUrl = info.getDownUrl();
			a.playPackage = info.getStart();
			a.shareIcon = info.getIcon();
			// The share title wraps the game name in fixed text.
			a.shareTitle = "\u6211\u6b63\u5728\u73a9" + info.getGameName() + "\uff0c\u4f60\u4e5f\u6765\u548c\u6211\u4e00\u8d77\u73a9\u5427";
			a.shareLink = "";
			a.titleText.setText(info.getGameName());
			a.dataManager.download(info.getGameCover(), a.gameImageView, R.drawable.img_default);
			a.dataManager.download(info.getIcon(), a.gameIconView, R.drawable.img_default);
			a.gameNameView.setText(info.getGameName());
			a.gameInfoView.setText(info.getGameDetail());
			((TextView) a.findViewById(R.id.tv_game_play_num)).setText(info.getAccountNum() + "\u4eba\u5728\u73a9");
			showMessageHead();
			List<GameBroad> broads = new ArrayList<GameBroad>();
			// The player's own broadcast, when present, is placed ahead of the game's broadcasts.
			if (info.getSelfBroad() != null)
				broads.add(info.getSelfBroad());
			if (info.getGameBroad() != null)
				broads.addAll(info.getGameBroad());
			a.broadAdapter.addBroadDatas(broads);
			if (info.getGameSecret() != null)
				a.secretsAdapter.addSecretData(info.getGameSecret());
			if (info.getGameWeal() != null)
				a.welfareAdapter.addWealData(info.getGameWeal());
			if (StringUtils.isNotEmpty(info.getGameScreenshot()))
				a.imageAdapter.addImgUrls(Arrays.asList(info.getGameScreenshot().split(";")));
			// Exactly one of the download and start buttons is visible, depending on whether
			// playPackage is installed.
			boolean installed = StringUtils.isAppInstalled(a, a.playPackage);
			a.findViewById(R.id.btn_download_game).setVisibility(installed ? View.GONE : View.VISIBLE);
			a.findViewById(R.id.btn_start_game).setVisibility(installed ? View.VISIBLE : View.GONE);
			// The share entry in the title is shown only here, after the share fields above have
			// been set.
			a.titleRightImage.setVisibility(View.VISIBLE);
			break;
		case 52102:
			XiehouApplication.getInstance().showToast((String) msg.obj);
			break;
		default:
			break;
		}
	}

	/**
	 * If the stored message has unread items, the header shows its sender's head and the unread
	 * count followed by fixed text, for example 3 and the suffix. If there is no message or zero
	 * unread, the head is hidden and a fixed label is shown.
	 */
	private void showMessageHead() {
		if (lastMessage != null && lastMessage.getUnreadCount() > 0) {
			activity.msgUserHeadView.setVisibility(View.VISIBLE);
			activity.dataManager.download(lastMessage.getHead(), activity.msgUserHeadView);
			activity.msgCountView.setText(lastMessage.getUnreadCount() + "\u6761\u6d88\u606f");
		} else {
			activity.msgUserHeadView.setVisibility(View.GONE);
			activity.msgCountView.setText("\u6d88\u606f\u4e2d\u5fc3");
		}
	}
}
