/*
 * Keeps its own copy of the face list, so reordering never touches the caller's list, and shows
 * each entry as a plain TextView with its package name. DragListView calls exchange to move an
 * item, which also marks the order as changed and redraws the list.
 */
package os.xiehou360.im.mei.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cn.nortenex.andengine.model.FaceInfo;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.activity.talk.img.DragListView;

/**
 * 我的表情的排序列表（FaceSortActivity）：拖动一项换位置；isChanged() 表示顺序是否改过，getmDataList() 为当前顺序。
 */
public class DragListAdapter extends BaseAdapter implements DragListView.Exchangeable {
	private final Context context;
	private final List<FaceInfo> mDataList;
	private boolean changed;

	public DragListAdapter(Context context, List<FaceInfo> faceInfos) {
		this.context = context;
		this.mDataList = faceInfos == null ? new ArrayList<FaceInfo>() : new ArrayList<FaceInfo>(faceInfos);
	}

	public List<FaceInfo> getmDataList() {
		return mDataList;
	}

	public boolean isChanged() {
		return changed;
	}

	@Override
	public void exchange(int startPosition, int endPosition) {
		// Moves the item rather than swapping two items. It is removed and then inserted at the
		// end index, so [A,B,C,D] with exchange(0,2) becomes [B,C,A,D].
		FaceInfo item = mDataList.remove(startPosition);
		mDataList.add(endPosition, item);
		changed = true;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is reused only when it is a TextView; any other view is replaced by a new
		// one.
		TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		text.setText(mDataList.get(position).getFacePackageName());
		return text;
	}
}
