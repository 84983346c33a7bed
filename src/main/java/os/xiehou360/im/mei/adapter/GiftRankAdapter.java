/*
 * Renders one of three gift-related list layouts, chosen by type. Type 1 shows a sender with a
 * gift, type 2 a user with level, distance and contribution, and type 3 a gift with its count and
 * bonuses. The type and layout resource are fixed at construction, so a recycled row always holds
 * the fields its type needs and getView only binds data. Each row also carries its GiftInfo as a
 * tag under R.string.near_user, for code that only has the row view.
 */
package os.xiehou360.im.mei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.nortenex.andengine.model.GiftInfo;
import com.branevia.imageview.loader.ImageLoader;

import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.utils.Commtool;

/**
 * 礼物 适配器
 */
public class GiftRankAdapter extends BaseAdapter {
	private List<GiftInfo> giftInfos;
	private Context context;
	/**
	 * The layout resource must contain the view ids that the chosen type looks up, or the matching
	 * holder fields end up null.
	 */
	private int layout;
	private int type;
	LayoutInflater mLayoutInflater;

	public int getType() {
		return type;
	}

	ImageLoader imageDownloader;


	public GiftRankAdapter(Context context, int layout,
						   List<GiftInfo> giftInfos, int type) {
		super();
		this.layout = layout;
		this.context = context;
		this.giftInfos = giftInfos;
		setGiftInfos(giftInfos);
		mLayoutInflater = LayoutInflater.from(this.context);
		imageDownloader = ImageLoader.getInstance(context);
		this.type = type;
	}

	@Override
	public int getCount() {
		return giftInfos.size();

	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the GiftInfo; the item itself can be read from the row's
		// R.string.near_user tag.
		return position;
	}

	public List<GiftInfo> getGiftInfos() {
		return giftInfos;
	}

	/**
	 * Replaces only the list reference; the adapter does not call notifyDataSetChanged on its own.
	 */
	public void setGiftInfos(List<GiftInfo> giftInfos) {
		this.giftInfos = giftInfos;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final GiftInfo giftInfo = giftInfos.get(position);

		// Only a new row looks up its views; the type-specific holder is stored as the default tag
		// and read back for recycled rows.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(layout, null);
			holder = new ViewHolder();
			if (type == 3) {
				holder.head_icon = (ImageView) convertView
						.findViewById(R.id.head_icon);
				holder.gift_count_tv = (TextView) convertView
						.findViewById(R.id.gift_count_tv);
				holder.name_price_tv = (TextView) convertView
						.findViewById(R.id.name_price_tv);
				holder.charm_tv = (TextView) convertView
						.findViewById(R.id.charm_tv);
				holder.back_bean_tv = (TextView) convertView
						.findViewById(R.id.back_bean_tv);
			}
			else if (type == 2) {
				holder.head_icon = (ImageView) convertView
						.findViewById(R.id.head_icon);
				holder.level_title = (TextView) convertView
						.findViewById(R.id.level_title);
				holder.hot_icon = (ImageView) convertView
						.findViewById(R.id.hot_icon);
				holder.nick_tv = (TextView) convertView
						.findViewById(R.id.nick_tv);
				holder.sex_img = (ImageView) convertView
						.findViewById(R.id.sex_img);
				holder.age = (TextView) convertView
						.findViewById(R.id.age);
				holder.distance = (TextView) convertView
						.findViewById(R.id.distance);
				holder.contribution_tv = (TextView) convertView
						.findViewById(R.id.contribution_tv);
			}
			else if (type == 1) {

				holder.head_icon = (ImageView) convertView
						.findViewById(R.id.head_icon);
				holder.nick_tv = (TextView) convertView
						.findViewById(R.id.nick_tv);
				holder.time_tv = (TextView) convertView
						.findViewById(R.id.time_tv);
				holder.gift_icon = (ImageView) convertView
						.findViewById(R.id.gift_icon);
				holder.gift_name_tv = (TextView) convertView
						.findViewById(R.id.gift_name_tv);
				holder.price_tv = (TextView) convertView
						.findViewById(R.id.price_tv);
				holder.charm_backbean_tv = (TextView) convertView
						.findViewById(R.id.charm_backbean_tv);


			}
			convertView.setTag(holder);

		} else
			holder = (ViewHolder) convertView.getTag();

		if (type == 1) {
			// A null name or time shows as empty, and a null price clears the price line instead
			// of showing "价格: null".
			holder.nick_tv.setText(giftInfo.getFromUsername() == null ? ""
					: giftInfo.getFromUsername());
			holder.time_tv.setText(giftInfo.getTime() == null ? ""
					: giftInfo.getTime());
			holder.price_tv.setText(giftInfo.getGiftPrice() == null ? ""
					: "价格: " + giftInfo.getGiftPrice());
			// Charm and points are concatenated as they are, so glamour 5 and back point 2 give
			// "魅力+5  积分+2".
			holder.charm_backbean_tv.setText("魅力+"
					+ giftInfo.getMobileGlamour() + "  积分+"
					+ giftInfo.getBackPoint());
			holder.gift_name_tv.setText(giftInfo.getGiftName());
			// 头像下载

			imageDownloader.download(giftInfo.getHeadImage(), holder.head_icon,
					R.drawable.commhead);
			imageDownloader.download(giftInfos.get(position).getGiftImage(),
					holder.gift_icon, R.drawable.default_gift);
		} else if (type == 2) {
			// 头像下载
			imageDownloader.download(giftInfo.getHeadImage(), holder.head_icon,
					R.drawable.commhead);
			holder.nick_tv.setText(giftInfo.getFromUsername() == null ? ""
					: giftInfo.getFromUsername());

			// Gender 1 gets the male icon, and any other value the female one.
			holder.sex_img
					.setImageResource(giftInfo.getGender() == 1 ? R.drawable.sex_male_icon
							: R.drawable.sex_female_icon);

			// A null distance shows "0.0km"; otherwise "km" is appended, so 1.2 gives "1.2km".
			holder.distance.setText(giftInfo.getDis() == null ? "0.0km"
					: (giftInfo.getDis() + "km"));

			holder.age.setText(String.valueOf(giftInfo.getAge()));

			holder.contribution_tv.setText("魅力+"
					+ giftInfo.getMobileGlamour() + "  积分+"
					+ giftInfo.getBackPoint());
			// The hot icon appears only above 10: 11 shows it and 10 hides it.
			holder.hot_icon.setVisibility(giftInfo.getHot() > 10 ? View.VISIBLE
					: View.GONE);
			// Gender 1 uses the rich level and any other gender the glamour level. The title shows
			// only from level 5, so level 6 with gender 1 shows Commtool.getTitle(6, 1) on the
			// rich background, while level 4 hides it.
			int level = 0;
			if (giftInfo.getGender() == 1) {
				level = giftInfo.getRichLevel();
			} else {
				level = giftInfo.getGlamLevel();
			}

			// 不是5级以上的话 就不显示
			if (level < 5)
				holder.level_title.setVisibility(View.GONE);
			else {
				holder.level_title.setVisibility(View.VISIBLE);
				holder.level_title.setText(Commtool.getTitle(level,
						giftInfo.getGender()));
				holder.level_title
						.setBackgroundResource(giftInfo.getGender() == 1 ? R.drawable.bg_tv_rich
								: R.drawable.bg_tv_glamour);
			}

		} else if (type == 3) {
			// The count gets the 个 suffix (3 becomes "3个"), and the name and price are joined by
			// two spaces, as in "Rose  10".
			holder.gift_count_tv.setText(String.valueOf(giftInfo.getCount())
					+ "个");
			StringBuffer name_price = new StringBuffer();
			name_price
					.append(giftInfo.getGiftName() == null ? "" : giftInfo
							.getGiftName()).append("  ")
					.append(giftInfo.getGiftPrice());
			holder.name_price_tv.setText(name_price.toString());

			holder.charm_tv.setText("魅力  +"
					+ String.valueOf(giftInfo.getMobileGlamour()));
			holder.back_bean_tv.setText("积分  +"
					+ String.valueOf(giftInfo.getBackPoint()));
			// 礼物图片下载

			imageDownloader.download(giftInfos.get(position).getGiftImage(),
					holder.head_icon, R.drawable.default_gift);
		}

		// This keyed tag is separate from the holder tag set with setTag(Object), so both survive
		// recycling, and this one is refreshed on every bind.
		convertView.setTag(R.string.near_user, giftInfo);

		return convertView;
	}

	/**
	 * Holds the views of all three types; each row fills only the fields of its own type and
	 * leaves the rest null.
	 */
	final static class ViewHolder {
		ImageView hot_icon;
		TextView distance;
		ImageView sex_img;
		TextView age;
		TextView nick_tv;
		TextView time_tv;
		ImageView head_icon;
		TextView level_title;
		TextView contribution_tv;
		ImageView gift_icon;
		TextView gift_name_tv;

		TextView price_tv;
		TextView charm_backbean_tv;
		TextView gift_count_tv;
		TextView name_price_tv;
		TextView charm_tv;
		TextView back_bean_tv;
	}

}
