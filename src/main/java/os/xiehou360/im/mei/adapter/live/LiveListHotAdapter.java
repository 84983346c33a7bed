/*
 * Lays out live entries two per row: each list row holds two LiveItemView cells of equal width,
 * and row p shows entries 2p and 2p+1. The constructor works out the cell width once, and getCount
 * turns the entry count into a row count. getView fills the cells and wires each cell's click to
 * UserInterfaceChat.operation with the entry that cell shows.
 */
package os.xiehou360.im.mei.adapter.live;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import os.imlianlian.live.widget.LiveItemView;
import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.domain.live.LiveInfo;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.live.UserInterfaceChat;

/**
 * @name 热点直播列表适配器
 */
public class LiveListHotAdapter extends BaseAdapter{
	private Context mContext;
	private UserInterfaceChat userInterfaceChat;
	private List<LiveInfo> mList = new ArrayList<>();
	private int itemWidth;
	
	public LiveListHotAdapter(Context context, int screenWidth, UserInterfaceChat userInterfaceChat) {
		this.mContext = context;
		// The two cells share the screen width less an 18 dp margin; if dip2px yields 54 on a 1080
		// px screen, each cell is (1080 - 54) / 2 = 513 px.
		itemWidth = (screenWidth - Commtool.dip2px(context, 18.0F))/2;
		this.userInterfaceChat = userInterfaceChat;
	}
	
	public List<LiveInfo> getList() {
		return mList;
	}

	public void setList(List<LiveInfo> list) {
		// Keeps the caller's list reference, so edits the caller makes to that list show up after
		// the next notify.
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Rounds up: 4 entries give 2 rows, 5 entries give 3 rows, and 0 entries give none.
		return mList.size() % 2 == 0 ? mList.size() / 2 : (mList.size() / 2) + 1;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Replaces any listener from an earlier bind, so a recycled cell opens the entry it now shows.
	 */
	private void setClick(final LiveItemView liveItemView, final LiveInfo liveInfo) {
		liveItemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				userInterfaceChat.operation(0, liveInfo, 0);
			}
		});
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.list_item_live_hot, null);
			holder = new ViewHolder();
			holder.line_view = convertView.findViewById(R.id.line_view);
			holder.live_item1 = (LiveItemView) convertView.findViewById(R.id.live_item1);
			holder.live_item2 = (LiveItemView) convertView.findViewById(R.id.live_item2);
			holder.live_item1.init(itemWidth);
			holder.live_item2.init(itemWidth);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (mList.size() % 2 == 0) {//偶数
			holder.live_item2.setVisibility(View.VISIBLE);
			LiveInfo liveInfo1 = mList.get(position*2);
			LiveInfo liveInfo2 = mList.get(position*2+1);
			holder.live_item1.setInfo(liveInfo1);
			holder.live_item2.setInfo(liveInfo2);
			setClick(holder.live_item1, liveInfo1);
			setClick(holder.live_item2, liveInfo2);
		} else {//奇数
			// With 5 entries, row 2 gives (2+1)*2 = 6 > 5, so only entry 4 is shown and the second
			// cell is hidden.
			if ((position+1)*2 > mList.size()) {//最后一项
				holder.live_item2.setVisibility(View.GONE);
				LiveInfo liveInfo1 = mList.get(position*2);
				holder.live_item1.setInfo(liveInfo1);
				setClick(holder.live_item1, liveInfo1);
			} else {
				holder.live_item2.setVisibility(View.VISIBLE);
				LiveInfo liveInfo1 = mList.get(position*2);
				LiveInfo liveInfo2 = mList.get(position*2+1);
				holder.live_item1.setInfo(liveInfo1);
				holder.live_item2.setInfo(liveInfo2);
				setClick(holder.live_item1, liveInfo1);
				setClick(holder.live_item2, liveInfo2);
			}
		}
		// The divider shows only on the first row.
		holder.line_view.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
		return convertView;
	}
	
	private class ViewHolder {
		View line_view;
		LiveItemView live_item1;
		LiveItemView live_item2;
	}
}
