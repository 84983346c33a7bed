/*
 * Backs family lists. It holds FamilyInfo rows and binds each one to an item_family_list row
 * showing the image, name, a combined info line, the introduction and the rank. Methods that
 * change the list call notifyDataSetChanged. The four display flags all start true and take effect
 * the next time rows are bound.
 */
package os.xiehou360.im.mei.activity.family;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevia.imageview.loader.ImageLoader;
import com.cn.nortenex.andengine.model.FamilyInfo;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;

/**
 * 家族列表的一行（item_family_list）：家族图、名字、等级与人数、介绍、排名。介绍（showTag）、排名（showRank）、
 * 创建时间（newestFlag）与声望（renownFlag）可关掉。
 */
public class FamilyListAdapter extends BaseAdapter {

	/**
	 * After setList this is the caller's own list object. It is never null, because setList swaps
	 * null for an empty list.
	 */
	private List list = new ArrayList();
	private final LayoutInflater inflater;
	private final ImageLoader imageLoader;
	private boolean showTag = true, showRank = true, newestFlag = true, renownFlag = true;

	public FamilyListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance(context);
	}

	public void setList(List list) {
		this.list = list == null ? new ArrayList() : list;
		notifyDataSetChanged();
	}

	public void addItem(FamilyInfo info) {
		list.add(info);
		notifyDataSetChanged();
	}

	public void addData(List data) {
		list.addAll(data);
		notifyDataSetChanged();
	}

	public void clear() {
		list.clear();
		notifyDataSetChanged();
	}

	/**
	 * Same as clear.
	 */
	public void clearData() {
		clear();
	}

	/**
	 * The flag setters do not refresh the list; rows pick up the new setting when they are next
	 * bound.
	 */
	public void setShowTag(boolean showTag) {
		this.showTag = showTag;
	}

	public void setShowRank(boolean showRank) {
		this.showRank = showRank;
	}

	public void setNewestFlag(boolean newestFlag) {
		this.newestFlag = newestFlag;
	}

	public void setRenownFlag(boolean renownFlag) {
		this.renownFlag = renownFlag;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so every field below, visibility included, is set on each bind to
		// overwrite values from the previous family.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_family_list, parent, false);
		}
		FamilyInfo info = (FamilyInfo) list.get(position);
		imageLoader.displayImage(info.getWallpaperUrl(), (ImageView) convertView.findViewById(R.id.family_item_head_img), R.drawable.img_default);
		((TextView) convertView.findViewById(R.id.family_item_name_tv)).setText(info.getName());
		// Builds, for example, "Lv3  25/50". With renown 1200 and the renown flag on, this becomes
		// "Lv3  25/50  声望 1200", and the creation time may follow after two more spaces.
		StringBuilder line = new StringBuilder("Lv").append(info.getLevel()).append("  ").append(info.getMemberCount()).append("/").append(info.getMaxMemberCount());
		// Renown and creation time are appended only when their flag is on and the value is
		// non-null.
		if (renownFlag && info.getExp() != null) {
			line.append("  声望 ").append(info.getExp());
		}
		if (newestFlag && info.getCreateTime() != null) {
			line.append("  ").append(info.getCreateTime());
		}
		((TextView) convertView.findViewById(R.id.family_item_info_tv)).setText(line.toString());
		TextView tagView = (TextView) convertView.findViewById(R.id.family_item_tag_tv);
		tagView.setVisibility(showTag ? View.VISIBLE : View.GONE);
		// A null introduction is shown as empty text so a recycled row does not keep the old one.
		tagView.setText(info.getIntroduce() == null ? "" : info.getIntroduce());
		TextView rankView = (TextView) convertView.findViewById(R.id.family_item_rank_tv);
		// The rank is shown only when enabled and positive; a rank of 0 or less hides it even with
		// showRank on.
		rankView.setVisibility(showRank && info.getRank() > 0 ? View.VISIBLE : View.GONE);
		rankView.setText(String.valueOf(info.getRank()));
		return convertView;
	}
}
