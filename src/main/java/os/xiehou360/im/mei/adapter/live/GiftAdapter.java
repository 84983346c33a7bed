/*
 * Shows a grid or list of gifts and tracks which one the user has picked. Each row shows the gift
 * icon, the experience it grants, and either its price with a coin icon or a free label. The
 * selected position lives in current: a tap stores the position, redraws all rows so the highlight
 * and the connect icon follow it, and then passes the position, the gift and the adapter's index
 * to the UserInterfaceChat callback.
 */
package os.xiehou360.im.mei.adapter.live;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevia.imageview.loader.ImageLoader;

import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.app.XiehouApplication;
import com.cn.nortenex.andengine.model.GiftInfo;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.live.UserInterfaceChat;

/**
 * 礼物界面的适配器
 */
@SuppressLint("InflateParams")
public class GiftAdapter extends BaseAdapter {

	private Context context;

	private List<GiftInfo> giftInfos;

	private LayoutInflater layoutInflater;

	private ImageLoader imageLoader;

	/**
	 * Fixed at construction and handed back unchanged in every callback, so the receiver can tell
	 * which adapter the tap came from.
	 */
	private int index;

	/**
	 * Position of the highlighted gift; -1 matches no row, so nothing is highlighted until a tap
	 * or setCurrent.
	 */
	private int current = -1;

	UserInterfaceChat userInterfaceChat;

	private Resources resources;// 资源
	// 暖币图标
	private Drawable diamon;

	public GiftAdapter(Context context, List<GiftInfo> giftInfos,
			UserInterfaceChat userInterfaceChat, int index) {
		this.index = index;
		this.context = context;
		this.giftInfos = giftInfos;
		this.userInterfaceChat = userInterfaceChat;
		layoutInflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance(XiehouApplication.getInstance());
		// 得到当前资源文件
		resources = context.getResources();
		// Loaded once and shared by every priced row instead of being fetched per bind.
		diamon = resources.getDrawable(R.drawable.ic_diamond_gold32);
	}

	public int getCurrent() {
		return current;
	}

	public void setCurrent(int current) {
		this.current = current;
	}

	@Override
	public int getCount() {
		return giftInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public List<GiftInfo> getGiftInfos() {
		return giftInfos;
	}

	public void setGiftInfos(List<GiftInfo> giftInfos) {
		this.giftInfos = giftInfos;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.list_item_gift_live,
					null);
			holder = new ViewHolder();
			holder.lian_img = (ImageView) convertView
					.findViewById(R.id.lian_img);
			holder.gift_name_tv = (TextView) convertView
					.findViewById(R.id.gift_name_tv);
			holder.gift_price_tv = (TextView) convertView
					.findViewById(R.id.gift_price_tv);
			holder.gift_img = (ImageView) convertView
					.findViewById(R.id.gift_img);
			holder.gift_ll = (FrameLayout) convertView
					.findViewById(R.id.gift_ll);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final GiftInfo giftInfo = giftInfos.get(position);
		// Both branches set the background because recycled rows may still carry the hover
		// background of the previously selected gift.
		if (position == current) {
			holder.gift_ll.setBackgroundResource(R.drawable.bg_gift_hover);
		} else {
			holder.gift_ll.setBackgroundColor(resources
							.getColor(R.color.transparent));
		}
		// Gifts with isMore above zero show the connect icon, in its hover variant only when that
		// gift is the selected one.
		if (giftInfo.getIsMore() > 0) {
			holder.lian_img.setVisibility(View.VISIBLE);
			holder.lian_img
					.setImageResource(position == current ? R.drawable.ic_lian_hover
							: R.drawable.ic_lian_normal);
		} else {
			holder.lian_img.setVisibility(View.GONE);
		}
		imageLoader.loadWidthoutResource(giftInfo.getGiftIcon(),
				holder.gift_img);
		// The experience label reads, for an experience of 10, "+10经验值".
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("+");
		stringBuffer.append(giftInfo.getGiftExp());
		stringBuffer.append("经验值");
		holder.gift_name_tv.setText(stringBuffer.toString());
		// A price of zero or less shows the free label and clears the coin drawable, so a recycled
		// row from a priced gift does not keep the icon.
		if (giftInfo.getPrice() > 0) {
			holder.gift_price_tv.setText("" + giftInfo.getPrice());
			// 设置drawableRight和文字的距离
			holder.gift_price_tv
					.setCompoundDrawablePadding(Commtool.dip2px(context, 2.0F));
			holder.gift_price_tv.setCompoundDrawablesWithIntrinsicBounds(null,
					null, diamon, null);
		} else {
			holder.gift_price_tv.setText("免费");
			holder.gift_price_tv.setCompoundDrawables(null, null, null, null);
		}

		// The listener is set again on each bind so it captures this row's position and gift, not
		// those of the row the view was recycled from.
		holder.gift_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Selection is stored and the adapter redrawn before the callback runs, so the
				// highlight is already updated when the receiver reacts.
				current = position;
				GiftAdapter.this.notifyDataSetChanged();
				userInterfaceChat.operation(position, giftInfo, index);
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView lian_img;
		FrameLayout gift_ll;
		TextView gift_name_tv;
		TextView gift_price_tv;
		ImageView gift_img;
	}
}
