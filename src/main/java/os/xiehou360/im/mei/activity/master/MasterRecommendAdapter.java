/*
 * Binds a list of UserInfo records to recommendation rows, each showing an avatar, frame, name,
 * age and gender, VIP and verification badges, a title and a text line. The mode field is set in
 * the constructor and can be changed through setType. For each row it chooses between an action
 * button, which opens MasterOpertationActivity with the mode and the user's uid, and a last-online
 * label. Rows reuse inflated views through a ViewHolder kept in the view's tag, so every bind
 * resets each widget that an earlier row may have changed.
 */
package os.xiehou360.im.mei.activity.master;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.nortenex.andengine.model.UserInfo;
import com.branevia.imageview.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.UserNameTextView;

public class MasterRecommendAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private Resources resources;
	private ImageLoader imageLoader;

	/**
	 * getView treats 1 and 2 as the two button modes; every other value, 0 included, gives the
	 * layout that has no button and shows the online label.
	 */
	private int type; // 0:查看个人信息

	private List<UserInfo> list;

	public MasterRecommendAdapter(Context context, int type) {
		this.type = type;
		mContext = context;
		list = new ArrayList<UserInfo>();

		resources = context.getResources();
		mLayoutInflater = LayoutInflater.from(mContext);
		imageLoader = ImageLoader.getInstance(XiehouApplication.getInstance());
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Returns the backing list itself, so changes made through it do not call
	 * notifyDataSetChanged.
	 */
	public List<UserInfo> getList() {
		return list;
	}

	/**
	 * Appends rather than replaces, so a caller that wants a fresh page calls clearInfo first; the
	 * argument's elements are copied into this adapter's own list.
	 */
	public void addDataList(List<UserInfo> list) {
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	public void clearInfo() {
		list.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public UserInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row's position in list, and the activity's item click uses it as an index
		// into its own matching list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		// A null convertView means no recycled row is available, so the layout is inflated once
		// and its children are cached in a holder; recycled rows skip the lookups.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.list_item_user_master_recommend, null);
			holder = new ViewHolder();
			holder.head_img = (ImageView) convertView.findViewById(R.id.head_img);
			holder.username_tv = (UserNameTextView) convertView.findViewById(R.id.username_tv);
			holder.lasttime_tv = (TextView) convertView.findViewById(R.id.lasttime_tv);
			holder.age_tv = (TextView) convertView.findViewById(R.id.age_tv);
			holder.auth_img = (ImageView) convertView.findViewById(R.id.auth_img);
			holder.ic_viptype = (ImageView) convertView.findViewById(R.id.ic_viptype);
			holder.title_tv = (TextView) convertView.findViewById(R.id.title_tv);
			holder.content_tv = (TextView) convertView.findViewById(R.id.content_tv);
			holder.line_view1 = convertView.findViewById(R.id.line_view1);
			holder.line_view2 = convertView.findViewById(R.id.line_view2);
			holder.img_head_decoration = (ImageView) convertView.findViewById(R.id.img_head_decoration);
			holder.btnMasker = (Button) convertView.findViewById(R.id.btn_master);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		UserInfo userInfo = list.get(position);

		imageLoader.download(userInfo.getHead(), holder.head_img, R.drawable.commhead);// 头像

		// 设置头像框
		Commtool.setChannelHeadFrame(userInfo.getAbox(), mContext, holder.img_head_decoration);

		holder.username_tv.setText(userInfo.getName(), userInfo.getVipLevel(), userInfo.getUid());// 名字

		// Hidden first because a recycled row may have come from the view-only mode; only the
		// final else branch below shows it again.
		holder.lasttime_tv.setVisibility(View.GONE);
		Commtool.setGenderAge(userInfo.getAge(), userInfo.getGender(), holder.age_tv);
		Commtool.setVipBg(userInfo.getVipLevel(), holder.ic_viptype);

		holder.auth_img.setVisibility(userInfo.getIsAuth() > 0 ? View.VISIBLE : View.GONE);

		// 设置称号背景 holder.title_tv
		Commtool.setTitleBg(holder.title_tv, userInfo.getTitle());

		// ==============内容===============
		if (Commtool.stringValid(userInfo.getTemp())) {
			// Temp text takes priority; otherwise the about text is used, with null turned into an
			// empty string so a recycled row does not keep the previous row's text.
			holder.content_tv.setText(userInfo.getTemp());
		} else {
			holder.content_tv.setText(userInfo.getAbout() == null ? "" : userInfo.getAbout());
		}

		//============= 1 师父推荐 2 徒弟推荐 其他 查看 =============
		if (type == 1) {
			holder.btnMasker.setVisibility(View.VISIBLE);
			holder.btnMasker.setText("拜师");
		} else if (type == 2) {
			holder.btnMasker.setVisibility(View.VISIBLE);
			holder.btnMasker.setText("收徒");
		} else {
			holder.btnMasker.setVisibility(View.GONE);
			holder.lasttime_tv.setVisibility(View.VISIBLE);
			if(Commtool.stringValid(userInfo.getOnlineTime())){
				// An online time of "-1" shows the 隐身 label instead of a day difference.
				if(userInfo.getOnlineTime().equals("-1")){
					holder.lasttime_tv.setText("隐身");
				}else{
					holder.lasttime_tv.setText(Commtool.getDaysBetweenXiehou(userInfo.getOnlineTime()));
				}
			}
		}
		
		// Set on every bind so a recycled button carries this row's uid and the current mode, even
		// when the button is hidden.
		holder.btnMasker.setOnClickListener(optOnClickListener(type, userInfo.getUid()));

		//===============边框线===============
		if (position == list.size() - 1) {
			holder.line_view1.setBackgroundColor(resources.getColor(R.color.line_color_deep));
			holder.line_view2.setBackgroundColor(resources.getColor(R.color.line_color_deep));
		} else {
			holder.line_view1.setBackgroundResource(R.drawable.bg_item_comm);
			holder.line_view2.setBackgroundColor(resources.getColor(R.color.line_color));
		}
		return convertView;
	}

	/*
	 * 拜师/收徒按钮，打开师徒操作页面
	 */
	private View.OnClickListener optOnClickListener(final int type, final String tid) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The mode travels as optType and the row's uid as tid, so the page opened matches
				// the button label: mode 1 for 拜师, mode 2 for 收徒.
				Intent intent = new Intent(mContext, MasterOpertationActivity.class);
				intent.putExtra("optType", type);
				intent.putExtra("tid", tid);
				mContext.startActivity(intent);
			}
		};
	}
}
