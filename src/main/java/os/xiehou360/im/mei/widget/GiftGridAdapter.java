/*
 * Backs one page's grid of gifts: positions index into that page's gift list, and each cell loads
 * its image through the panel's shared imageLoader, using the gift icon as placeholder.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.nortenex.andengine.model.GiftInfo;

import java.util.List;

import os.xiehou360.im.mei.R;

/**
 * 聊吧礼物面板一页的礼物格子：图标、名称、价格
 */
public class GiftGridAdapter extends BaseAdapter {

	private ScrollChatroomGiftVeiw giftView;
	private List gifts;
	private Context context;
	private int page;

	public GiftGridAdapter(ScrollChatroomGiftVeiw giftView, List gifts, Context context, int page) {
		this.giftView = giftView;
		this.gifts = gifts;
		this.context = context;
		this.page = page;
	}

	@Override
	public int getCount() {
		return gifts == null ? 0 : gifts.size();
	}

	@Override
	public Object getItem(int position) {
		return gifts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are global gift indexes at eight gifts per page: position 2 on page 1 gives 10, the
		// same index GiftItemClickListener computes.
		return page * 8 + position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled view is reused as it is, and every field in it is rewritten below, so no
			// old data shows through.
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_gift, null);
		}
		GiftInfo gift = (GiftInfo) gifts.get(position);
		giftView.imageLoader.displayImage(gift.getGiftImage(), (ImageView) convertView.findViewById(R.id.imageView), R.drawable.ic_gift_light);
		((TextView) convertView.findViewById(R.id.gift_name)).setText(gift.getGiftName());
		((TextView) convertView.findViewById(R.id.price_tv)).setText(String.valueOf(gift.getGiftPrice()));
		return convertView;
	}
}
