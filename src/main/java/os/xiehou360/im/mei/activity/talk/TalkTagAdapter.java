/*
 * Displays a list of talk labels, one row each, showing "#" plus the label name and its hot count
 * followed by "条". A delete mode swaps the count for a delete label on every row. The last row
 * uses a second divider view instead of the normal one. Each method that changes the list or the
 * mode calls notifyDataSetChanged, so the view redraws right away.
 */
package os.xiehou360.im.mei.activity.talk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cn.nortenex.andengine.model.TalkLabelInfo;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;

public class TalkTagAdapter extends BaseAdapter{
	private List<TalkLabelInfo> mTagInfos;
	private LayoutInflater mInflater;
	/**
	 * When true, getView shows the delete label and hides the count on every row. It is changed
	 * only through setCanDelete, which also redraws the list.
	 */
	private boolean canDelete = false;
	public TalkTagAdapter(Context context){
		mTagInfos = new ArrayList<TalkLabelInfo>();
		mInflater = LayoutInflater.from(context);
	}
	public void clearTagInfos(){
		mTagInfos.clear();
		notifyDataSetChanged();
	}
	
	/**
	 * Replaces the whole list with the given items; addTagInfosOnly below appends to the current
	 * items instead.
	 */
	public void addTagInfos(List<TalkLabelInfo> list){
		mTagInfos.clear();
		mTagInfos.addAll(list);
		notifyDataSetChanged();
	}
	public void addTagInfosOnly(List<TalkLabelInfo> list){
		mTagInfos.addAll(list);
		notifyDataSetChanged();
	}
	public void setCanDelete(boolean can){
		canDelete = can;
		notifyDataSetChanged();
	}
	/**
	 * Removes the item by list position, not by label id. A position outside 0..size-1 makes
	 * List.remove throw IndexOutOfBoundsException.
	 */
	public void deleteOneObject(int position){
		mTagInfos.remove(position);
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return mTagInfos.size();
	}

	@Override
	public TalkLabelInfo getItem(int position) {
		return mTagInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row position, so it changes when earlier rows are removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates the row only when there is no recycled view, and caches its child views in a
		// ViewHolder on the row's tag. Every visibility below is set in both branches, so a
		// recycled row never keeps a state from its previous position.
		if(convertView ==null){
			convertView = mInflater.inflate(R.layout.listitem_talk_tag, null);
			holder = new ViewHolder();
			holder.tagName =(TextView) convertView.findViewById(R.id.tv_talk_tag);
			holder.joinNum = (TextView) convertView.findViewById(R.id.tv_talk_joined);
			holder.canDelete = (TextView) convertView.findViewById(R.id.tv_talk_delete);
			holder.diver = convertView.findViewById(R.id.view_diver);
			holder.diver1 = convertView.findViewById(R.id.view_diver1);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.tagName.setText("#"+mTagInfos.get(position).getLabelName());
		holder.joinNum.setText(mTagInfos.get(position).getHotNum()+"条");
		// Only the final row (position size-1) shows diver1 and hides diver; with 3 items,
		// position 2 gets diver1.
		if(position == mTagInfos.size()-1){
			holder.diver.setVisibility(View.GONE);
			holder.diver1.setVisibility(View.VISIBLE);
		}else{
			holder.diver.setVisibility(View.VISIBLE);
			holder.diver1.setVisibility(View.GONE);
		}
		if(canDelete){
			holder.canDelete.setVisibility(View.VISIBLE);
			holder.joinNum.setVisibility(View.GONE);
		}else{
			holder.joinNum.setVisibility(View.VISIBLE);
			holder.canDelete.setVisibility(View.GONE);
		}
		return convertView;
	}

}
