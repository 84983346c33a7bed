/*
 * Supplies the rows of a list of broadcast choices. Position 0 is always a fixed picture-broadcast
 * entry, and each later position shows the BroadcastTypeInfo at index position - 1. That row's
 * label and icon are looked up by the info's code in two maps filled in the constructor. The
 * day/night flag picks the label text color on each bind, so changing it takes effect when rows
 * are next drawn.
 */
package os.xiehou360.im.mei.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.nortenex.andengine.model.BroadcastTypeInfo;

import java.util.HashMap;
import java.util.List;

import os.xiehou360.im.mei.R;

public class MagicTypeAdapter extends BaseAdapter {
	Context context;
	LayoutInflater mLayoutInflater;
	/**
	 * Maps a code to a drawable id. Its keys match nameHashMap, so a code found in the name map
	 * also has an icon.
	 */
	private HashMap<Integer, Integer> imageHashMap;
	private HashMap<Integer, String> nameHashMap;
	List<BroadcastTypeInfo> broadcastTypeInfos;
	private boolean mode_day = true;
	private Resources resources;
	
	/**
	 * Both maps are filled once here with the same five codes; codes outside them get no label or
	 * icon set.
	 */
	@SuppressLint("UseSparseArrays") 
	public MagicTypeAdapter(final Context context,
			final List<BroadcastTypeInfo> broadcast_type_list) {
		this.context = context;
		this.mLayoutInflater = LayoutInflater.from(context);
		this.broadcastTypeInfos = broadcast_type_list;
		imageHashMap = new HashMap<Integer, Integer>();
		nameHashMap = new HashMap<Integer, String>();
		// keys are the broadcast magic type codes
		imageHashMap.put(1611,
				R.drawable.ic_magictype_firewors);
		imageHashMap.put(1612,
				R.drawable.ic_magictype_love);
		imageHashMap.put(1613,
				R.drawable.ic_magictype_brithday);
		imageHashMap.put(1614,
				R.drawable.ic_magictype_hit);
		imageHashMap.put(1615,
				R.drawable.ic_magictype_kich);
		nameHashMap.put(1611, "节日烟花");
		nameHashMap.put(1612, "我爱你");
		nameHashMap.put(1613, "生日快乐");
		nameHashMap.put(1614, "痛扁你");
		nameHashMap.put(1615, "踢飞你");
		resources = context.getResources();
	}
	
	public boolean isMode_day() {
		return mode_day;
	}

	public void setMode_day(boolean mode_day) {
		this.mode_day = mode_day;
	}
	

	public List<BroadcastTypeInfo> getBroadcastTypeInfos() {
		return broadcastTypeInfos;
	}

	public void setBroadcastTypeInfos(
			List<BroadcastTypeInfo> broadcastTypeInfos) {
		this.broadcastTypeInfos = broadcastTypeInfos;
	}

	@Override
	public int getCount() {
		// Returns one more than the list size to make room for the fixed first row; a null list
		// still yields that single row.
		return broadcastTypeInfos == null ? 1 : broadcastTypeInfos.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// The position itself serves as both item and id, so callers get no BroadcastTypeInfo from
		// here.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.list_item_chat_operation, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.operation_img);
			holder.name_tv = (TextView) convertView
					.findViewById(R.id.operation_tv);
			holder.point_img = (ImageView) convertView
					.findViewById(R.id.point_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The dot indicator is hidden on every bind, so a recycled row never shows it.
		holder.point_img.setVisibility(View.GONE);
		if (position == 0) {
			holder.name_tv.setText("图片广播");
			holder.imageView.setImageResource(R.drawable.img_chat_operation_picture);
		} else {
			// Shifts by one because row 0 is the fixed entry; for example, position 3 reads list
			// index 2.
			int msgType = broadcastTypeInfos.get(position - 1).getCode();
			// Only codes present in nameHashMap update the row, which also keeps imageHashMap.get
			// from returning null before it is unboxed.
			if (nameHashMap.get(msgType) != null) {
				holder.name_tv.setText(nameHashMap.get(msgType));
				holder.imageView.setImageResource(imageHashMap.get(msgType));
			}
		}
		// The color is reapplied on every bind because a recycled row may still carry the other
		// mode's color.
		if (mode_day) {
			holder.name_tv
					.setTextColor(resources.getColor(R.color.auxi_text_color));
		} else {
			holder.name_tv
					.setTextColor(resources
							.getColor(R.color.square_night_text_color));
		}
		return convertView;
	}

	static final class ViewHolder {
		TextView name_tv;
		ImageView imageView;
		ImageView point_img;
	}
}
