/*
 * Maps a tap on one page's grid to the panel's full gift list at eight gifts per page (position 3
 * on page 2 is index 19). It passes that gift, serialised with Gson, to the operation listener;
 * with no listener, no list, or an index past the end, it does nothing.
 */
package os.xiehou360.im.mei.widget;

import android.view.View;
import android.widget.AdapterView;

import com.cn.nortenex.andengine.model.GiftInfo;
import com.google.gson.Gson;

/**
 * 点中礼物面板里的一个礼物：交给聊吧的送礼操作（flag 3，礼物的 JSON）
 */
public class GiftItemClickListener implements AdapterView.OnItemClickListener {

	private ScrollChatroomGiftVeiw giftView;
	private int page;

	public GiftItemClickListener(ScrollChatroomGiftVeiw giftView, int page) {
		this.giftView = giftView;
		this.page = page;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int index = page * 8 + position;
		if (giftView.operationListener == null || giftView.gifts == null || index >= giftView.gifts.size()) {
			return;
		}
		GiftInfo gift = (GiftInfo) giftView.gifts.get(index);
		giftView.operationListener.onSeatAction(3, new Gson().toJson(gift));
	}
}
