/*
 * Binds a list of talk labels to rows that show each name with a leading "#". The first three rows
 * each get their own background drawable and every later row gets a shared one.
 */
package os.xiehou360.im.mei.activity.talk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cn.nortenex.andengine.model.TalkLabelInfo;

import java.util.List;

import os.xiehou360.im.mei.R;

public class TalkUsrTagAdapter extends BaseAdapter {

	private LayoutInflater  mInflater; 
	private List<TalkLabelInfo> mInfos;
	
	public TalkUsrTagAdapter(Context context,List<TalkLabelInfo> infos){
		mInflater = LayoutInflater.from(context);
		mInfos = infos;
	}
	@Override
	public int getCount() {
		return mInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return mInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position is used as the id, so ids follow list order and not the label.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused, so each call must set both the text and the background to
		// overwrite what the previous label left.
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.listitem_usr_tag, null);
		}
		TextView tag = (TextView) convertView.findViewById(R.id.tv_usr_tag);

		// With five labels, positions 0, 1 and 2 get the dt, boy and girl backgrounds, and
		// positions 3 and 4 both use the normal one.
		if(position == 0 ){
			tag.setText("#" + mInfos.get(position).getLabelName());
			tag.setBackgroundResource(R.drawable.btn_talk_tag_add_dt);
		}else if(position == 1){
			tag.setText("#" + mInfos.get(position).getLabelName());
			tag.setBackgroundResource(R.drawable.btn_talk_tag_add_boy);
		}else if(position == 2){
			tag.setText("#" + mInfos.get(position).getLabelName());
			tag.setBackgroundResource(R.drawable.btn_talk_tag_add_girl);
		}else{
			tag.setText("#" + mInfos.get(position).getLabelName());
			tag.setBackgroundResource(R.drawable.btn_talk_tag_add_normol);
		}
		return convertView;
	}

}
