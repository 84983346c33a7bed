/*
 * Shows a paged ranking of users in two tabs, picked by a radio group; an intent extra, "gener",
 * chooses which ranking family is asked for. Each load calls TopPhotoRank.getList and gets its
 * result back through the MallListener callbacks. Goodlist and MallError wrap the result in a
 * Message for mHandler, and handleMessage does all the UI work. The field step tells the handler
 * whether a result replaces a tab's list or is added to it. The field current records which tab's
 * list, statInfos or totalInfos, the result belongs to. A footer row asks for the next page of
 * ten.
 */
package os.xiehou360.im.mei.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.TopPhotoRank;
import com.cn.nortenex.andengine.factory.MallListener;
import com.cn.nortenex.andengine.model.UserInfo;
import com.branevia.imageview.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.utils.CommLoadingDialog;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.PullToRefreshListView;

public class StarActivity extends Activity implements MallListener,View.OnClickListener {
	private ImageButton title_left_imgbtn;
	private Button title_right_btn;
	private TextView title_text;
	private PullToRefreshListView pullToRefreshListView;
	private RadioGroup contacts_rg;
	private RadioButton radiobutton_star, radiobutton_total;
	private ProgressBar progressBar;
	private View foot_ll;
	private TextView more_tv;
	/**
	 * Set while a request is pending and cleared in handleMessage; pull-to-refresh and the footer
	 * check it so they don't start a second request.
	 */
	private boolean loading;
	private View foot;
	/**
	 * Cached pages for tab 1 (radiobutton_star) and tab 2 (radiobutton_total); they stay null
	 * until that tab's first non-empty result arrives.
	 */
	private List<UserInfo> statInfos,totalInfos;
	StarAdapter starAdapter;
	private Handler mHandler;
	/**
	 * Values used as Message.what; step holds FRESH or MORE so that Goodlist can tag the reply.
	 */
	private final int MORE=2,FRESH=1,ERROR=3;
	/**
	 * step starts as FRESH, so the request sent from onCreate is treated as a refresh; current is
	 * the tab type, 1 or 2; gener comes from the intent.
	 */
	private int step=1,current=1,gener;
	private final int per_size=10;
	@Override
	protected void onDestroy() {
		// Closes the loading dialog so it doesn't outlive the activity when the activity is torn
		// down before a reply arrives.
		CommLoadingDialog.closeDialog();
		super.onDestroy();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_star);
		// Defaults to 1 when the extra is absent; it is passed unchanged to every getList call and
		// chooses the title text.
		gener=this.getIntent().getIntExtra("gener", 1);
		findWidget();
		initWidget();
		initHandler();
		// Marks a load as pending before the first request for page 1 of tab 1; the dialog is
		// closed by handleMessage on success or error.
		loading=true;
		CommLoadingDialog.showDialog(this, "正在加载数据.",R.string.about);
		TopPhotoRank topPhotoRank=new TopPhotoRank(this, this, 1);
		topPhotoRank.getList(SharedPreEditor.getUserInfo(this, "Uid"), gener, 1, 1);
	}
	private void findWidget(){
		title_left_imgbtn=(ImageButton) findViewById(R.id.title_left_imgbtn);
		title_right_btn=(Button) findViewById(R.id.title_right_btn);
		title_text=(TextView) findViewById(R.id.title_text);
		pullToRefreshListView=(PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
		contacts_rg=(RadioGroup) findViewById(R.id.contacts_rg);
		radiobutton_star=(RadioButton) findViewById(R.id.radiobutton_star);
		radiobutton_total=(RadioButton) findViewById(R.id.radiobutton_total);
		foot=((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_footer, null, false);
		progressBar=(ProgressBar) foot.findViewById(R.id.progressbar);
		foot_ll =foot.findViewById(R.id.foot_ll);
		more_tv=(TextView) foot.findViewById(R.id.more_tv);
	}
	private void initWidget(){
		title_left_imgbtn.setVisibility(View.VISIBLE);
		title_right_btn.setVisibility(View.GONE);
		title_text.setText(gener==1?"财富之星":"魅力之星");
		radiobutton_star.setText(gener==1?"财富之星":"魅力之星");
		// Placeholder adapter with an empty list; starAdapter stays null until
		// setButtonSelectedOnfresh builds the real one from the first non-empty result.
		pullToRefreshListView.setAdapter(new StarAdapter(new ArrayList<UserInfo>()));
		pullToRefreshListView.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				// Reloads the tab on show with isRefresh true, which skips the cache and fetches
				// page 1 again.
				if (!loading) {
					dataFresh(current,true);
				}
			}
		});
		// Added as a non-selectable footer and hidden until showLoadingMore finds a full last
		// page.
		pullToRefreshListView.addFooterView(foot, null, false);
		foot.setVisibility(View.GONE);
		pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			/**
			 * 点击列表中的用户条目触发
			 */
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getView stores each row's UserInfo under this key, so the user is read from the
				// tapped row's view and not looked up by position.
				UserInfo userVO=(UserInfo) view.getTag(R.string.near_user);
				if(userVO!=null){
					// Tapping your own entry (same Uid as the stored login) opens your own profile
					// editor; any other user opens their profile with type 1.
					if (userVO.getUid().equals(SharedPreEditor.getUserInfo(StarActivity.this, "Uid"))) {
						//跳转到个人资料设置
						Intent intent=new Intent(StarActivity.this, MyInformationActivity.class);
						startActivity(intent);
					}else{
						//跳转到个人资料页面
						Intent intent=new Intent(StarActivity.this, PersonalInfoActivity.class);
						intent.putExtra("userVO", userVO);
						intent.putExtra("type",1); 
						startActivity(intent);
					}
				}
			}
			 
		});
		
		// Switching tabs goes through dataFresh without forcing a refresh, so a tab that is
		// already cached is shown without a new request.
		contacts_rg
		.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radiobutton_star:
					dataFresh(1,false);
					break;
				case R.id.radiobutton_total:
					dataFresh(2,false);
					break;
				default:
					break;
				}
			
			}
		});
		
		foot_ll.setOnClickListener(this);
		title_left_imgbtn.setOnClickListener(this);
	}
	
	/**
	 * index is the tab type. If that tab is cached and isRefresh is false, it swaps the adapter's
	 * data and sets current at once. Otherwise it starts a page-1 request, and current is set
	 * later by Goodlist from the reply.
	 */
	public void dataFresh(int index,boolean isRefresh) {
		System.out.println("index"+index);
		switch (index) {
		case 1:
			pullToRefreshListView.setSelection(0);
			if(statInfos!=null&&!isRefresh){
				starAdapter.setUserInfos(statInfos);
				starAdapter.notifyDataSetChanged();
				current=1;
				break;
			}
			loading=true;
			// Tells Goodlist to tag the reply as FRESH, so the handler replaces the list instead
			// of adding to it.
			step=FRESH;
			pullToRefreshListView.setLastUpdatetime(Commtool.getCurrentdate());
			pullToRefreshListView.fresh();
			TopPhotoRank topPhotoRank1=new TopPhotoRank(this, this, 1);
			topPhotoRank1.getList(SharedPreEditor.getUserInfo(this, "Uid"), gener, 1, 1);
			break;
		case 2:
			pullToRefreshListView.setSelection(0);
			if(totalInfos!=null&&!isRefresh){
				starAdapter.setUserInfos(totalInfos);
				starAdapter.notifyDataSetChanged();
				current=2;
				break;
			}
			loading=true;
			pullToRefreshListView.setLastUpdatetime(Commtool.getCurrentdate());
			step=FRESH;
			pullToRefreshListView.fresh();
			TopPhotoRank topPhotoRank2=new TopPhotoRank(this, this, 2);
			topPhotoRank2.getList(SharedPreEditor.getUserInfo(this, "Uid"), gener, 1, 2);
			break;
		}
		// Runs right away for both paths; for a fresh request it reflects the old cache until the
		// handler calls it again.
		showLoadingMore(index);
	}
	/**
	 * Loads the next page of the shown tab, but only when nothing is pending and the last page was
	 * full.
	 */
	private void loading_more(){
		System.out.println(current);
		if(!loading){
			// 每页10条，已满整页时请求下一页
			if(current==1){
				// Example: 20 cached users is 20 % 10 == 0, so page 20/10+1 = 3 is requested; 15
				// users means the last page was short and nothing is sent.
				if(statInfos!=null&&statInfos.size()>0&&statInfos.size()%10==0){
					step=MORE;
					progressBar.setVisibility(View.VISIBLE);
					loading=true;
					more_tv.setText("正在载入...");
					TopPhotoRank topPhotoRank1=new TopPhotoRank(this, this, 1);
					topPhotoRank1.getList(SharedPreEditor.getUserInfo(this, "Uid"), gener,  statInfos.size()/10+1, 1);
				}
			}else{
				if(current==2&&totalInfos!=null&&totalInfos.size()>0&&totalInfos.size()%10==0){
					step=MORE;
					progressBar.setVisibility(View.VISIBLE);
					loading=true;
					more_tv.setText("正在载入...");
					TopPhotoRank topPhotoRank2=new TopPhotoRank(this, this, 2);
					topPhotoRank2.getList(SharedPreEditor.getUserInfo(this, "Uid"), gener, totalInfos.size()/10+1, 2);
				}
			}
		}
	}
	/**
	 * Shows the footer only when the tab's list is non-empty and a multiple of ten in length, the
	 * same test loading_more uses.
	 */
	private void showLoadingMore(int index){
		switch (index) {
		case 1:
			if(statInfos!=null&&statInfos.size()>0&&statInfos.size()%10==0){
				foot.setVisibility(View.VISIBLE);
			}else{
				foot.setVisibility(View.GONE);
			}
			break;
		case 2:
			if(totalInfos!=null&&totalInfos.size()>0&&totalInfos.size()%10==0){
				foot.setVisibility(View.VISIBLE);
			}else{
				foot.setVisibility(View.GONE);
			}
			break;
		}
	}
	/**
	 * Stores a page-1 result for tab current, replacing any cached list, and creates starAdapter
	 * on first use.
	 */
	public void setButtonSelectedOnfresh(List<UserInfo> freshList){
		switch (current) {
		case 1:
			statInfos=freshList;
			if(starAdapter==null){
				starAdapter=new StarAdapter(statInfos);
				pullToRefreshListView.setAdapter(starAdapter);
			}else{
				starAdapter.setUserInfos(statInfos);
				starAdapter.notifyDataSetChanged();
			}
			// Checking the button makes the radio group follow a result that arrived for the other
			// tab; if this changes the selection, the listener's dataFresh finds the list just
			// stored and shows it without a new request.
			radiobutton_star.setChecked(true);
			break;
		case 2:
			totalInfos=freshList;
			if(starAdapter==null){
				starAdapter=new StarAdapter(totalInfos);
				pullToRefreshListView.setAdapter(starAdapter);
			}else{
				starAdapter.setUserInfos(totalInfos);
				starAdapter.notifyDataSetChanged();
			}
			radiobutton_total.setChecked(true);
			break;
		}
	}
	/**
	 * Appends a further page to the cached list of tab current; this list is non-null because
	 * loading_more only sends MORE once the list has items.
	 */
	public void setButtonSelectedOnloadingmore(List<UserInfo> freshList){
		switch (current) {
		case 1:
			statInfos.addAll(freshList);
			starAdapter.setUserInfos(statInfos);
			starAdapter.notifyDataSetChanged();
			break;
		case 2:
			totalInfos.addAll(freshList);
			starAdapter.setUserInfos(totalInfos);
			starAdapter.notifyDataSetChanged();
			break;
		}
	}
	private void initHandler(){
		// Created in onCreate, so handleMessage runs on the UI thread whatever thread the
		// callbacks arrive on.
		mHandler=new Handler(){
			public void handleMessage(Message msg){
				super.handleMessage(msg);
				// Every reply, including errors, ends the pending state and resets the refresh
				// header, the spinner and the footer text before the result is handled.
				CommLoadingDialog.closeDialog();
				loading=false;
				pullToRefreshListView.onRefreshComplete();
				progressBar.setVisibility(View.INVISIBLE);
				more_tv.setText("点击加载更多");
				switch (msg.what) {
				case FRESH:
					if(msg.obj!=null){
						List<UserInfo> userInfos=(List<UserInfo>) msg.obj;
						// An empty or null result hides the footer and leaves the cached lists and
						// the adapter unchanged.
						if(userInfos.size()>0){
							setButtonSelectedOnfresh(userInfos);
							showLoadingMore(current);
						}else{
							foot.setVisibility(View.GONE);
						}
					}else{
						foot.setVisibility(View.GONE);
					}
					break;
				case MORE:
					if(msg.obj!=null){
						List<UserInfo> moreRankInfos=(List<UserInfo>) msg.obj;
						if(moreRankInfos.size()>0){
							setButtonSelectedOnloadingmore(moreRankInfos);
							showLoadingMore(current);
						}else{
							foot.setVisibility(View.GONE);
						}
					}else{
						foot.setVisibility(View.GONE);
					}
					break;
				case ERROR:
					// msg.obj is the String that MallError received.
					Commtool.messageBox(StarActivity.this, (String)msg.obj);
					break;
				}	
			}
		};
	}
	/**
	 * MallListener callbacks this screen doesn't use are left as no-ops.
	 */
	public void Exchange(Object msg) {
	}
	public void GoodCommentlist(Object obj) {
	}
	public void Goodinfo(Object obj) {
	}
	// 第二个参数为返回数据所属的榜单类型
	public void Goodlist(Object obj,int gener) {
		// what comes from step as it was when the request was sent, and current is taken from the
		// type the reply reports, so the handler updates that tab's list.
		Message message=new Message();
		message.what=step;
		current=gener;
		message.obj=obj;
		mHandler.sendMessage(message);
	}
	public void MallError(String msg) {
		Message message=new Message();
		message.what=ERROR;
		message.obj=msg;
		mHandler.sendMessage(message);
	}
	public void Orderinquires(Object obj) {
	}
	public void SendGoodcomment(Object obj) {
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_imgbtn:
			finish();
			break;
		// The footer is the only trigger for loading more pages.
		case R.id.foot_ll:
			loading_more();
			break;
		}		
	}
	
	/**
	 * Binds rows to whichever list setUserInfos last gave it; notifyDataSetChanged must follow
	 * each swap.
	 */
	class StarAdapter extends BaseAdapter {
		List<UserInfo> userInfos;
		LayoutInflater mLayoutInflater;
		ImageLoader imageDownloader;
		public StarAdapter(List<UserInfo> userInfos) {
			this.userInfos = userInfos;
			mLayoutInflater = LayoutInflater.from(StarActivity.this);
			imageDownloader=ImageLoader.getInstance(StarActivity.this);
		}

		public List<UserInfo> getUserInfos() {
			return userInfos;
		}

		public void setUserInfos(List<UserInfo> userInfos) {
			this.userInfos = userInfos;
		}

		public int getCount() {
			return userInfos.size();
		}

		/**
		 * Returns the position, not the user; row clicks read the user from the view tag instead.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			UserInfo userInfo = userInfos.get(position);
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.star_item, null);
				holder = new ViewHolder();
				holder.date_tv=(TextView) convertView.findViewById(R.id.date_tv);
				holder.headImageView = (ImageView) convertView.findViewById(R.id.head_icon);
				holder.introcuce_tv = (TextView) convertView.findViewById(R.id.introduce_tv);
				holder.hot_icon=(ImageView) convertView.findViewById(R.id.hot_icon);
				holder.nick_tv = (TextView) convertView.findViewById(R.id.nick_tv);
				holder.age_tv=(TextView) convertView.findViewById(R.id.age);
				holder.distance_tv=(TextView) convertView.findViewById(R.id.distance);
				holder.sex_img = (ImageView) convertView.findViewById(R.id.sex_img);
				holder.auth_icon=(ImageView) convertView.findViewById(R.id.auth_icon);
				holder.level_tv=(TextView)convertView.findViewById(R.id.level_tv);
				holder.level_title=(TextView)convertView.findViewById(R.id.level_title);
				holder.count=(TextView)convertView.findViewById(R.id.count);
				// The holder uses the untagged slot and the user uses the keyed tag, so both live
				// on the same recycled view.
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.age_tv.setText(String.valueOf(userInfo.getAge()));
			holder.date_tv.setText(Commtool.getDaysBetween(userInfo.getLasttime()));
			holder.introcuce_tv.setText(userInfo.getDeclaration());
			holder.nick_tv.setText(userInfo.getUserName());
			imageDownloader.download(userInfo.getImageUrl(), holder.headImageView, R.drawable.commhead);
			if (userInfo.getSex() == 1) {
				holder.sex_img.setImageResource(R.drawable.sex_male_icon);
			} else {
				holder.sex_img.setImageResource(R.drawable.sex_female_icon);
			}
			// A null distance is shown as "0.0km" instead of "nullkm".
			holder.distance_tv.setText(userInfo.getDis()==null?"0.0km":userInfo.getDis()+"km");
			holder.auth_icon.setVisibility(userInfo.getIsAuth()==1?View.VISIBLE:View.GONE);
			holder.count.setText(userInfo.getStartCount());
			int level;
			// Users with sex 1 show their rich level and all others their glamour level; the title
			// badge appears only from level 5 up.
			if(userInfo.getSex()==1){
				level=userInfo.getRichLevel();
			}else{
				level=userInfo.getGlamourLevel();
				
			}
			if(level<5){
				holder.level_title.setVisibility(View.GONE);
			}else{
				holder.level_title.setVisibility(View.VISIBLE);
				holder.level_title.setText(Commtool.getTitle(level, userInfo.getSex()));
				holder.level_title.setBackgroundResource(userInfo.getSex()==1?R.drawable.bg_tv_rich:R.drawable.bg_tv_glamour);
			}
		
			String hot=userInfo.getHot();
			// The hot badge shows when the hot string parses to a number above 10, for example
			// "12"; null or "" hides it.
			if(hot!=null&&!hot.equals("")&&Integer.valueOf(hot)>10){
				holder.hot_icon.setVisibility(View.VISIBLE);
			}else{
				holder.hot_icon.setVisibility(View.GONE);
			}
			// Set again on each bind so a recycled row always carries the user it now shows.
			convertView.setTag(R.string.near_user, userInfo);
			return convertView;
		}
		
	}
	/**
	 * Caches a row's child views so getView calls findViewById only when it inflates a new row.
	 */
	static final class ViewHolder {
		ImageView headImageView;
		ImageView sex_img;
		ImageView auth_icon;
		ImageView hot_icon;
		TextView date_tv;
		TextView nick_tv;
		TextView sex_tv;
		TextView introcuce_tv;
		TextView age_tv;
		TextView distance_tv;
		TextView level_tv;
		TextView level_title;
		TextView count;
	}
}
