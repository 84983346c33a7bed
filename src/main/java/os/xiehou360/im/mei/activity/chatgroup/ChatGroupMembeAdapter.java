/*
 * Feeds a grid of at most 12 chat-group members, followed by add and delete slots whose number
 * depends on two flags. setInfoData loads the members, setNewNickName and deleteData edit them in
 * place, and each setter calls notifyDataSetChanged so the grid redraws. getCount and getView must
 * agree on where member cells end and the action slots begin.
 */
package os.xiehou360.im.mei.activity.chatgroup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.nortenex.andengine.model.UserInfo;
import com.branevia.imageview.loader.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import os.xiehou360.im.mei.R;

/**
 * 群聊成员动态表格
 *
 */
public class ChatGroupMembeAdapter extends BaseAdapter {
	/**
	 * 是否为主群
	 */
	private boolean isMasterGroup=false;
	/**
	 * 是否为群主
	 */
	private boolean isOwner;

	private LayoutInflater mInflater;
	private ImageLoader mLoader;

	/**
	 * Members shown in the grid; positions past its end are action slots.
	 */
	private List<UserInfo> mData;

	public ChatGroupMembeAdapter(Context context) {
		mInflater=LayoutInflater.from(context);
		mLoader=ImageLoader.getInstance(context);
		mData=new ArrayList<UserInfo>();
	}

	public void setMasterGroup(boolean isMasterGroup) {
		this.isMasterGroup=isMasterGroup;
		notifyDataSetChanged();
	}
	
	public void setIsOwner(boolean isOwner){
		this.isOwner=isOwner;
		notifyDataSetChanged();
	}

	public void setInfoData(List<UserInfo> data) {
		mData.clear();
		mData.addAll(data);
		// Keeps only the first 12 entries, so a list of 20 shows members 0 to 11.
		if(mData.size()>=12){//大于等于12个成员，则只取前12个显示
			mData=mData.subList(0, 12);
		}
		notifyDataSetChanged();
	}

	public void setNewNickName(String uid, String nickName) {
		// Every entry with a matching uid is renamed, not just the first.
		for (UserInfo info : mData) {
			if (info.getUid().equals(uid)) {
				info.setName(nickName);
			}
		}
		notifyDataSetChanged();
	}

	public void deleteData(List<UserInfo> data) {
		// Iterator.remove lets entries be dropped while the list is walked; each member whose uid
		// appears in data is removed.
		Iterator<UserInfo> iterator = mData.iterator();
		while (iterator.hasNext()) {
			UserInfo info = iterator.next();
			for (UserInfo userInfo : data) {
				if (info.getUid().equals(userInfo.getUid())) {
					iterator.remove();
				}
			}
		}
		notifyDataSetChanged();
	}

	//成员之后附加添加/删除按钮的位置
	@Override
	public int getCount() {
		// In a master group the owner gets one extra slot and others none; otherwise the owner
		// gets two (add, delete) and others one (add). For example, 5 members in a non-master
		// group seen by the owner give 7 cells.
		return isMasterGroup?(isOwner?mData.size() + 1:mData.size()):(isOwner?mData.size() + 2:mData.size()+1);
	}

	@Override
	public UserInfo getItem(int position) {
		// Valid only for member positions below mData.size().
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.layout_chatgroup_member, null);
			holder.ivHead = (ImageView) convertView.findViewById(R.id.iv_head);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_username);
			holder.ivBg=(ImageView)convertView.findViewById(R.id.iv_bg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Positions below mData.size() are members; the rest are action slots, and their
		// background image is hidden.
		if (position <= mData.size()-1) {
			UserInfo info = mData.get(position);
			mLoader.download(info.getHead(), holder.ivHead, R.drawable.commhead);
			holder.tvName.setText(info.getName());
			holder.ivBg.setVisibility(View.VISIBLE);
		} else {
			// In a master group the only slot, at mData.size(), is delete; otherwise that position
			// is add and the next one is delete.
			if(isMasterGroup){
				if(position==mData.size()){
					holder.ivHead.setImageResource(R.drawable.icon_chatgroup_member_delete);
					holder.ivBg.setVisibility(View.GONE);
				}
			}else{
				holder.tvName.setText("");
				if(position==mData.size()){
					holder.ivHead.setImageResource(R.drawable.icon_chatgroup_member_add);
					holder.ivBg.setVisibility(View.GONE);
				}else{
					holder.ivHead.setImageResource(R.drawable.icon_chatgroup_member_delete);
					holder.ivBg.setVisibility(View.GONE);
				}
			}
		}

		return convertView;
	}

	class ViewHolder {
		ImageView ivHead,ivBg;
		TextView tvName;
	}
}
