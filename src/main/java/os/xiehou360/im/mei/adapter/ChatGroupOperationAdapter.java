/*
 * Grid adapter for the group chat's extra operations, built from two parallel fixed arrays. The
 * label and the icon at the same index describe one cell. The count, the item and the view all
 * index these arrays, so a new operation needs an entry in both at the same place.
 */
package os.xiehou360.im.mei.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import os.xiehou360.im.mei.R;

/**
 * 群聊“更多”操作格子（与 ChatOperationAdapter 同样的格子）：
 * 0 相册、1 拍照、2 位置、3 红包，顺序即群聊页按 id 处理的顺序
 */
public class ChatGroupOperationAdapter extends BaseAdapter {
	private static final String[] OPERATION_TEXT = { "相册", "拍照", "位置", "红包" };
	/**
	 * Must stay the same length and order as OPERATION_TEXT, since getView reads both arrays with
	 * the same position.
	 */
	private static final int[] OPERATION_IMG = { R.drawable.img_chat_operation_picture,
			R.drawable.img_chat_operation_picture, R.drawable.img_chat_operation_location, R.drawable.ic_money };
	private LayoutInflater mLayoutInflater;

	public ChatGroupOperationAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return OPERATION_TEXT.length;
	}

	@Override
	public Object getItem(int position) {
		return OPERATION_TEXT[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// Only non-null observers reach the base class, so unregistering null is quietly ignored.
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.list_item_chat_operation, null);
		}
		((ImageView) convertView.findViewById(R.id.operation_img)).setImageResource(OPERATION_IMG[position]);
		((TextView) convertView.findViewById(R.id.operation_tv)).setText(OPERATION_TEXT[position]);
		return convertView;
	}
}
