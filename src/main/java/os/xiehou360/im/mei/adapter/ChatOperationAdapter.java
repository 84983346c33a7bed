/*
 * Shows the chat action grid. Each label in operation_text becomes a tile whose icon is looked up
 * in hashMap by that same label. The constructor picks the seven default labels, or six labels
 * without 状态 when state is false. setOperation_text can swap in another array. Each tile carries
 * its label under a keyed tag for whatever handles the tap.
 */
package os.xiehou360.im.mei.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import os.xiehou360.im.mei.R;

public class ChatOperationAdapter extends BaseAdapter {

	/**
	 * The seven default labels; the count and order of the tiles follow this array.
	 */
	String[] operation_text = {
			"照片", "位置", "礼物", "拜师", "求婚", "真心话", "状态"};

	Context context;
	LayoutInflater mLayoutInflater;
	/**
	 * Maps labels to drawables. 收徒 is mapped even though it is in neither built-in label list, so
	 * it can only appear through setOperation_text.
	 */
	private HashMap<String, Integer> hashMap;

	private boolean setData;

	public boolean isSetData() {
		return setData;
	}

	public void setSetData(boolean setData) {
		this.setData = setData;
	}

	public String[] getOperation_text() {
		return operation_text;
	}

	public void setOperation_text(String[] operation_text) {
		this.operation_text = operation_text;
	}

	public ChatOperationAdapter(Context context, boolean state) {
		this.context = context;
		mLayoutInflater = LayoutInflater.from(context);
		hashMap = new HashMap<String, Integer>();
		hashMap.put("照片", R.drawable.img_chat_operation_picture);
		hashMap.put("位置", R.drawable.img_chat_operation_location);
		hashMap.put("礼物", R.drawable.img_chat_operation_gift);
		hashMap.put("拜师", R.drawable.img_chat_operation_master);
		hashMap.put("收徒", R.drawable.img_chat_operation_disciple);
		hashMap.put("求婚", R.drawable.img_chat_operation_marry);
		hashMap.put("真心话", R.drawable.img_chat_operation_truth);
		hashMap.put("状态", R.drawable.img_chat_operation_state);

		// When state is false, 状态 is dropped, leaving six tiles.
		if (!state) {
			String[] operation = {"照片", "位置", "礼物", "拜师", "求婚", "真心话",};
			operation_text = operation;
		}

	}

	@Override
	public int getCount() {
		return operation_text.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the label.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 移除观察者前先判断非空。
	 */
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// A null observer is ignored, because Android's DataSetObservable rejects null with
		// IllegalArgumentException.
		if (observer != null) {

			super.unregisterDataSetObserver(observer);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.list_item_chat_operation, null);
			holder = new ViewHolder();
			holder.operation_img = (ImageView) convertView
					.findViewById(R.id.operation_img);
			holder.operation_tv = (TextView) convertView
					.findViewById(R.id.operation_tv);
			holder.operation_chat_ll = (LinearLayout) convertView
					.findViewById(R.id.operation_chat_ll);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The icon is set only for labels found in hashMap.
		if (hashMap.get(operation_text[position]) != null) {
			holder.operation_img.setImageResource(hashMap
					.get(operation_text[position]));
		}
		holder.operation_tv.setText(operation_text[position]);
		// The label is stored under a keyed tag, so a tap handler can read which action this view
		// stands for.
		convertView.setTag(R.string.app_name, operation_text[position]);
		return convertView;
	}

	final static class ViewHolder {
		LinearLayout operation_chat_ll;
		ImageView operation_img;
		TextView operation_tv;
	}
}
