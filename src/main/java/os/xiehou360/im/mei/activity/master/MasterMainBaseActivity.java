/*
 * Base screen for the master main pages: it inflates activity_master_main and finds the
 * pull-to-refresh scroll view and the bottom tool rows, keeping them with a handler and masterInfo
 * in public fields. UserInfoAdapter is an inner class so it can use this activity's resources and
 * context. It draws a list of UserInfo rows and caches each row's child views in a ViewHolder
 * stored as the row's tag.
 */
package os.xiehou360.im.mei.activity.master;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.model.MasterInfoNewType;
import com.cn.nortenex.andengine.model.UserInfo;
import com.branevia.imageview.loader.ImageLoader;

import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.UserNameTextView;
import os.xiehou360.im.mei.widget.PullToFreshScrollView;

public class MasterMainBaseActivity extends BaseActivity{
	public PullToFreshScrollView pullToFreshScrollView;
	public Handler handler;
	public MasterInfoNewType masterInfo;
	
	public LinearLayout bottom_tool_ll;// 月老简介、加入月老、聊天 页面红娘头像下面的一列所有内容。
	public LinearLayout bottom_tool_bemaster_ll;// 加入月老的按钮
	public LinearLayout bottom_tool_chat_ll;// 聊天的按钮
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity_master_main);
		findWidget();
	}

	private void findWidget(){
		findTitleView();
		pullToFreshScrollView = (PullToFreshScrollView)findViewById(R.id.fresh_scrollview);
		bottom_tool_ll = (LinearLayout)findViewById(R.id.bottom_tool_ll);
		bottom_tool_bemaster_ll = (LinearLayout)findViewById(R.id.bottom_tool_bemaster_ll);
		bottom_tool_chat_ll = (LinearLayout)findViewById(R.id.bottom_tool_chat_ll);
	}
	
	/**
	 * Holds the child views of one list_item_user_master row so a recycled row skips the
	 * findViewById lookups.
	 */
	static final class ViewHolder {
		public ImageView head_img, auth_img, ic_viptype;
		public ImageView img_head_decoration;//头像装扮
		public UserNameTextView username_tv;
		public TextView age_tv, lasttime_tv, title_tv, content_tv;
		public View line_view1, line_view2;
	}
	
	/**
	 * Keeps the list it is given by reference; setList swaps it without notifying the list view,
	 * so the caller has to refresh the view itself.
	 */
	public class UserInfoAdapter extends BaseAdapter{

		private LayoutInflater mLayoutInflater;
		private List<UserInfo> list;
		private Resources resources;
		private ImageLoader imageLoader;
		/**
		 * Stored and exposed through getType and setType, but getView does not read it.
		 */
		private int type;
		
		/**
		 * Resources come from the outer activity, while the inflater is built from the application
		 * context.
		 */
		public UserInfoAdapter(int type,List<UserInfo> list){
			this.type = type;
			this.list = list;
			resources = getResources();
			mLayoutInflater = LayoutInflater.from(MasterMainBaseActivity.this.getApplicationContext());
			imageLoader = ImageLoader.getInstance(XiehouApplication.getInstance());
		}
		
		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}
		
		public List<UserInfo> getList() {
			return list;
		}

		public void setList(List<UserInfo> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			// The list must be non-null, or this call throws.
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the UserInfo, so callers that need the user
			// read it through getList().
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
				convertView = mLayoutInflater.inflate(R.layout.list_item_user_master, null);
				holder = new ViewHolder();
				holder.head_img = (ImageView)convertView.findViewById(R.id.head_img);
				holder.username_tv = (UserNameTextView)convertView.findViewById(R.id.username_tv);
				holder.lasttime_tv = (TextView)convertView.findViewById(R.id.lasttime_tv);
				holder.age_tv = (TextView)convertView.findViewById(R.id.age_tv);
				holder.auth_img = (ImageView)convertView.findViewById(R.id.auth_img);
				holder.ic_viptype = (ImageView)convertView.findViewById(R.id.ic_viptype);
				holder.title_tv = (TextView)convertView.findViewById(R.id.title_tv);
				holder.content_tv = (TextView)convertView.findViewById(R.id.content_tv);
				holder.line_view1 = convertView.findViewById(R.id.line_view1);
				holder.line_view2 = convertView.findViewById(R.id.line_view2);
				holder.img_head_decoration = (ImageView) convertView.findViewById(R.id.img_head_decoration);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			UserInfo info = list.get(position);
			// Shows the default commhead drawable until the download finishes.
			imageLoader.download(info.getHead(), holder.head_img,R.drawable.commhead);
			
			Commtool.setChannelHeadFrame(info.getAbox(), MasterMainBaseActivity.this, holder.img_head_decoration);
			
			holder.username_tv.setText(info.getName(),info.getVipLevel(),info.getUid());
			
			holder.lasttime_tv.setVisibility(View.VISIBLE);
			// "-1" shows a fixed hidden-status label, any other valid value goes through
			// Commtool.getDaysBetween1, and an invalid value clears the text. Every branch sets
			// text so a recycled row never keeps the previous user's value.
			if(Commtool.stringValid(info.getOnlineTime())){
				if(info.getOnlineTime().equals("-1")){
					holder.lasttime_tv.setText("隐身");
				}else{
					holder.lasttime_tv.setText(Commtool.getDaysBetween1(info.getOnlineTime()));
				}
			}else{
				holder.lasttime_tv.setText("");
			}
			
			Commtool.setGenderAge(info.getAge(),info.getGender(), holder.age_tv);
			Commtool.setVipBg(info.getVipLevel(), holder.ic_viptype);
			
			// The verified badge shows only when isAuth is above zero.
			holder.auth_img.setVisibility(info.getIsAuth()>0?View.VISIBLE:View.GONE);
			
			Commtool.setTitleBg(holder.title_tv, info.getTitle());
			
			// The temp text takes priority over about, and a null about shows as empty.
			if(Commtool.stringValid(info.getTemp())){
				holder.content_tv.setText(info.getTemp());
			}else{
				holder.content_tv.setText(info.getAbout()==null?"":info.getAbout());
			}
			
			// The last row gets the deep line colour on both dividers and other rows get the
			// normal ones. Both branches set both views so recycled rows lose the last-row
			// styling.
			if(position == list.size() - 1){
				holder.line_view1.setBackgroundColor(resources.getColor(R.color.line_color_deep));
				holder.line_view2.setBackgroundColor(resources.getColor(R.color.line_color_deep));
			}else{
				holder.line_view1.setBackgroundResource(R.drawable.bg_item_comm);
				holder.line_view2.setBackgroundColor(resources.getColor(R.color.line_color));
			}
			return convertView;
		}
	}
}
