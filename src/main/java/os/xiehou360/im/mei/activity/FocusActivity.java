/*
 * Shows the signed-in user's focus list: it asks a Focus request for a page of UserInfo and gets
 * replies back through despatch or handleErrorInfo, which post Messages to mHandler. The handler
 * updates the screen. The list view holds a single row, view_gridview. That row shows the first
 * two users as large views and the rest in a grid. Pull-to-refresh, the load-more footer and a
 * result code of 5 from FocusShowActivity each reload or extend the list. The shared fields step
 * and loading tell the handler which kind of request a reply answers and block overlapping refresh
 * or load-more requests.
 */
package os.xiehou360.im.mei.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.Focus;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.UserInfo;
import com.branevia.imageview.loader.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.utils.CommLoadingDialog;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.MyGridView;
import os.xiehou360.im.mei.widget.PullToRefreshListView;

public class FocusActivity extends Activity implements HttpMsg,
		OnClickListener {

	/**
	 * ERROR, SUCCESS and MORE are the Message codes. SUCCESS and MORE are also stored in step
	 * before a request, so the reply is labelled as a replacement or an append.
	 */
	private final int ERROR = 1;
	private final int SUCCESS = 2;
	private final int MORE = 3;
	private PullToRefreshListView pullToRefreshListView;
	private Handler mHandler;
	private View foot;
	private View view_gridview;
	private TextView more_tv;
	private ProgressBar progressBar;
	/**
	 * Set to true by refresh, load-more and the result path before they request. The handler sets
	 * it back to false on every reply, so taps that arrive meanwhile are ignored.
	 */
	private boolean loading;
	private Button title_right_btn;
	private TextView title_text;
	private ImageButton title_left_imgbtn;
	private MyGridView charm_gridview;
	private LinearLayout pull_to_rl;
	/**
	 * A SUCCESS reply replaces this list and a MORE reply appends to it. Indexes 0 and 1 feed the
	 * two large views, and index 2 onward feeds the grid.
	 */
	private List<UserInfo> userInfos;
	private PhotogridAdapter photogridAdapter;
	private ImageLoader imageDownloader;
	/**
	 * Holds the kind of the latest request. despatch copies it into msg.what, so a reply is
	 * handled according to whichever request set it last.
	 */
	private int step;
	private int width;
	private View view_1, view_2;
	private ImageView imageView_1, imageView_2 , clock_1 , clock_2;
	private TextView textView_1, textView_2;
	private LinearLayout container_ll;
	/**
	 * Holds the pixel value of 8dp. It is used as padding that spaces the two large views apart.
	 */
	int padding_bottom;
	private ViewGroup.LayoutParams img_layoutParams;

	/** 页面UI被创建 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pull_to_refresh_list);
		// 更新在线参数
		MobclickAgent.updateOnlineConfig(FocusActivity.this);
		width = Commtool.getScreenWidth(FocusActivity.this);
		padding_bottom = Commtool.dip2px(FocusActivity.this, 8);
		// 缓存处理
		imageDownloader = ImageLoader.getInstance(FocusActivity.this);
		// Gives two square items across the screen after a 32dp margin. For example, on a 720px
		// screen where dip2px(32) is 64, each item is (720-64)/2 = 328px.
		int item_width = (width - Commtool.dip2px(FocusActivity.this, 32)) / 2;
		img_layoutParams = new LinearLayout.LayoutParams(item_width, item_width);
		findWidget();
		initWidget();
		// 初始化消息处理，然后请求数据
		initHandler();
		CommLoadingDialog.showDialog(FocusActivity.this, "正在加载数据...",
				R.string.about);
		// The first reply must replace the list, so step is set before asking for page 1.
		step = SUCCESS;
		String uid = SharedPreEditor.getUserInfo(FocusActivity.this, "Uid");
		// This activity is passed as both the context and the HttpMsg receiver, so the result
		// comes back through despatch or handleErrorInfo.
		Focus focus = new Focus(FocusActivity.this, FocusActivity.this,
				1);
		focus.mifocus(uid, 1);
		pullToRefreshListView.setBackgroundResource(R.drawable.commbg_repeat);
		pullToRefreshListView.setLastUpdatetime(Commtool.getCurrentdate());
	}

	// 会话开始
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(FocusActivity.this);
	}

	// 会话结束
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(FocusActivity.this);
	}

	/** 查找元件 */
	private void findWidget() {
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
		// Inflated without a parent. The footer is added to the list below, and view_gridview
		// becomes the list's only row through SimpleDateAdapter.
		foot = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.rank_listfoot, null, false);
		view_gridview = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.focus_gridview, null, false);
		charm_gridview = (MyGridView) view_gridview.findViewById(R.id.charm_gridview);
		charm_gridview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// PhotogridAdapter.getView tags each cell under this key, so the tapped cell
				// carries its own user.
				UserInfo userVO = (UserInfo)view.getTag(R.string.near_user);
				TagetToShow(userVO);
			}
		});
		pull_to_rl = (LinearLayout) findViewById(R.id.pull_to_rl);
		pull_to_rl.setBackgroundResource(R.drawable.commbg_repeat);
		container_ll = (LinearLayout)view_gridview.findViewById(R.id.container_ll);

		// 加载更多的底部栏
		foot.setVisibility(View.GONE);
		more_tv = (TextView) foot.findViewById(R.id.more_tv);
		progressBar = (ProgressBar) foot.findViewById(R.id.progressbar);
		// Added as a non-selectable footer and kept hidden until a reply holds at least 20 users.
		pullToRefreshListView.addFooterView(foot, null, false);
		pullToRefreshListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// 标题相关
		title_right_btn = (Button) findViewById(R.id.title_right_btn);
		title_left_imgbtn = (ImageButton) findViewById(R.id.title_left_imgbtn);
		title_text = (TextView) findViewById(R.id.title_text);

	}
	
	

	// 处理加载结果
	@SuppressLint("HandlerLeak")
	private void initHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				// Runs for every message type, so the refresh header, footer text and spinner
				// always return to idle before the reply is handled.
				loading = false;
				pullToRefreshListView.onRefreshComplete();
				more_tv.setText("点击加载更多");
				progressBar.setVisibility(View.GONE);
				switch (msg.what) {
				case ERROR:
					CommLoadingDialog.closeDialog();
					Commtool.messageBox(FocusActivity.this, String.valueOf(msg.obj));
					break;
				case SUCCESS:
					
					List<UserInfo> new_userInfos = (List<UserInfo>)msg.obj;
					// An empty SUCCESS reply leaves the previous userInfos in place but hides the
					// large views.
					if(new_userInfos.size()>0){
						userInfos = new_userInfos;
						
						//添加给我展示的数据
						if(new_userInfos.size()>=2){
							
							if(photogridAdapter ==null){
								photogridAdapter = new PhotogridAdapter();
								charm_gridview.setAdapter(photogridAdapter);
							}else{
								photogridAdapter.notifyDataSetChanged();
							}
						}else if(photogridAdapter != null){
							photogridAdapter.notifyDataSetChanged();
						}
						// Runs on every non-empty result, so the two large views always show the
						// current first entries.
						addFriseTwoView();
						CommLoadingDialog.closeDialog();
						// 20 or more users counts as a full page, so the footer offers another
						// page. Fewer means the end of the list.
						if (new_userInfos.size() >= 20)
							foot.setVisibility(View.VISIBLE);
						else
							foot.setVisibility(View.GONE);
						
					}else{
						
						CommLoadingDialog.closeDialog();
						if(view_1 != null)
							view_1.setVisibility(View.GONE);
						if(view_2 != null)
							view_2.setVisibility(View.GONE);
						Commtool.messageBox(FocusActivity.this, "查询结果为空...");
						foot.setVisibility(View.GONE);
					}
					
					break;
				case MORE:
					CommLoadingDialog.closeDialog();
					List<UserInfo> more_userInfos = (List<UserInfo>)msg.obj;
					if (more_userInfos.size() > 0) {
						// Appended users land at index 2 or later, so they appear as new grid
						// cells after the notify.
						userInfos.addAll(more_userInfos);
						photogridAdapter.notifyDataSetChanged();
						if (more_userInfos.size() >= 20)
							foot.setVisibility(View.VISIBLE);
						else
							foot.setVisibility(View.GONE);
					} else{
						foot.setVisibility(View.GONE);
					}
					break;
				}
			}
		};
	}

	/** 初始化元素 */
	private void initWidget() {
		title_text.setText("我是焦点");
		title_left_imgbtn.setOnClickListener(this);
		title_left_imgbtn.setVisibility(View.VISIBLE);
		title_right_btn.setText("展示我");
		title_right_btn.setOnClickListener(this);
		// 下拉刷新
		pullToRefreshListView
				.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					public void onRefresh() {
						if (!loading) {
							pullToRefreshListView.setLastUpdatetime(Commtool.getCurrentdate());
							loading = true;
							pullToRefreshListView.fresh();
							step = SUCCESS;
							String uid = SharedPreEditor.getUserInfo(FocusActivity.this, "Uid");
							Focus focus = new Focus(FocusActivity.this, FocusActivity.this,
									1);
							focus.mifocus(uid, 1);
						}
					}
				});
		// 更多
		final RelativeLayout foot_ll = (RelativeLayout) foot
				.findViewById(R.id.load_more_btn);
		foot_ll.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!loading) {
					loading = true;
					more_tv.setText("正在载入...");
					progressBar.setVisibility(View.VISIBLE);
					step = MORE;
					String uid = SharedPreEditor.getUserInfo(FocusActivity.this, "Uid");
					Focus focus = new Focus(FocusActivity.this, FocusActivity.this,
							1);
					// Computes the next page number from the number of users loaded. For example,
					// 40 users gives 40/20+1 = page 3.
					focus.mifocus(uid, (userInfos.size()/20) + 1);
				}
			}
		});

		pullToRefreshListView.setVerticalScrollBarEnabled(false);
		// A one-row adapter lets the whole grid area scroll inside the pull-to-refresh list.
		pullToRefreshListView.setAdapter(new SimpleDateAdapter());
	}
	
	public void addFriseTwoView(){
		
		
		// The two large views are built and added to container_ll only once. Later calls only
		// rebind their text and images.
		if(view_1 == null || view_2 == null){
			view_1 = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.focus_item, null, false);
			view_2 = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.focus_item, null, false);
			
			view_1.setLayoutParams(img_layoutParams);
			// view_1 gets right padding and view_2 gets left padding, which leaves a gap of twice
			// padding_bottom between them.
			view_1.setPadding(0, padding_bottom, padding_bottom, 0);
			view_2.setLayoutParams(img_layoutParams);
			view_2.setPadding(padding_bottom, padding_bottom, 0, 0);
			
			clock_1 = (ImageView)view_1.findViewById(R.id.clock);
			clock_2 = (ImageView)view_2.findViewById(R.id.clock);
			
			clock_1.setImageResource(R.drawable.ic_clock_big);
			clock_2.setImageResource(R.drawable.ic_clock_big);
			
			imageView_1 = (ImageView) view_1.findViewById(R.id.imageview_1);
			textView_1 = (TextView) view_1.findViewById(R.id.usertext_1);
			imageView_2 = (ImageView) view_2.findViewById(R.id.imageview_1);
			textView_2 = (TextView) view_2.findViewById(R.id.usertext_1);
			view_1.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {

					// userInfos is read at click time, so after a refresh the click opens whoever
					// is first at that moment.
					TagetToShow(userInfos.get(0));
				}
			});
			view_2.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					TagetToShow(userInfos.get(1));
				}
			});
			container_ll.addView(view_1);
			container_ll.addView(view_2);

		}
		
		// This is only called after a non-empty SUCCESS reply, so the size is at least 1. Exactly
		// one user hides view_2, and two or more show both views.
		if(userInfos.size() == 1){
			view_1.setVisibility(View.VISIBLE);
			view_2.setVisibility(View.GONE);
			textView_1.setText(userInfos.get(0).getAddTime());
			imageDownloader.download(userInfos.get(0).getImageUrl(),imageView_1, R.drawable.commhead);
			
		}else{
			view_1.setVisibility(View.VISIBLE);
			view_2.setVisibility(View.VISIBLE);
			textView_1.setText(userInfos.get(0).getAddTime());
			imageDownloader.download(userInfos.get(0).getImageUrl(),imageView_1, R.drawable.commhead);
			textView_2.setText(userInfos.get(1).getAddTime());
			imageDownloader.download(userInfos.get(1).getImageUrl(),imageView_2, R.drawable.commhead);
		}
	}
	
	//判断跳转到个人信息
	public void TagetToShow(UserInfo userInfo ){
		
		// Compares the user's uid with the stored uid. A match opens MyInformationActivity without
		// extras. Anyone else opens PersonalInfoActivity with the user and type 1.
		if(userInfo.getUid().equals(SharedPreEditor.getUserInfo(FocusActivity.this, "Uid"))){
			Intent intent = new Intent(FocusActivity.this,MyInformationActivity.class);
			startActivity(intent);
		}else{
			Intent intent = new Intent(FocusActivity.this,PersonalInfoActivity.class);
			intent.putExtra("userVO", userInfo);
			intent.putExtra("type", 1);
			startActivity(intent);
		}
	}
	

	/** 接收数据并发送线程 */
	@Override
	public void despatch(Object o) {
		Message msg = new Message();
		msg.obj = o;
		// The code is taken from step at the time the reply arrives, not when the request was
		// made.
		msg.what = step;
		mHandler.sendMessage(msg);
	}

	/** 接收错误信息 */
	@Override
	public void handleErrorInfo(String err) {
		Message msg = new Message();
		msg.obj = err;
		msg.what = ERROR;
		mHandler.sendMessage(msg);
	}

	/** 监听事件 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_right_btn:
			//展示我
			Intent itIntent = new Intent(FocusActivity.this,FocusShowActivity.class);
			if(userInfos !=null && userInfos.size()>0){
				// Passes the first user's getBackBeans value only when the list is non-empty.
				itIntent.putExtra("gold", userInfos.get(0).getBackBeans());
			}
			// Uses request code 5. onActivityResult tests the result code for 5, not the request
			// code.
			startActivityForResult(itIntent, 5);
			break;
		case R.id.title_left_imgbtn:
			this.finish();
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		
		// A result code of 5 with no request pending reloads page 1 as a replacement, the same way
		// a pull-to-refresh does.
		if(resultCode == 5 && !loading){
			
			pullToRefreshListView.setLastUpdatetime(Commtool.getCurrentdate());
			loading = true;
			pullToRefreshListView.fresh();
			step = SUCCESS;
			String uid = SharedPreEditor.getUserInfo(FocusActivity.this, "Uid");
			Focus focus = new Focus(FocusActivity.this, FocusActivity.this,
					1);
			focus.mifocus(uid, 1);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy() {
		// Closes the loading dialog so it does not stay on screen after the activity ends.
		CommLoadingDialog.closeDialog();
		super.onDestroy();
	}

	/** 自定义适配器 */
	class SimpleDateAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Always returns one row, view_gridview, which holds the large views and the grid.
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			return view_gridview;
		}
	}
	
	/**
	 * Caches a grid cell's child views so that a recycled convertView skips findViewById.
	 */
	static final class ViewHolder {
        ImageView head_icon; //头像
        TextView time_value; //显示的时间
        RelativeLayout rl_focus_item; //显示的留有空白的区域
    }
	
	/** 自定义适配器 */
	class PhotogridAdapter extends BaseAdapter {
		/**
		 * Grid cells are one third of the screen width after the 32dp margin. For example, 656/3
		 * gives 218px after integer division.
		 */
		ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
				(width - Commtool.dip2px(FocusActivity.this, 32)) / 3,
				(width - Commtool.dip2px(FocusActivity.this, 32)) / 3);

		public PhotogridAdapter() {
			
		}
	
		
		@Override
		public int getCount() {
			// The first two users are shown in the large views, so the grid skips them. With 5
			// users this gives 3 cells, for indexes 2 to 4. With fewer than 2 users it gives 0.
			return userInfos.size() < 2 ? 0 : userInfos.size() - 2;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Shifts the position by 2 to skip the two users shown in the large views.
			UserInfo userInfo = userInfos.get(position + 2);
			ViewHolder holder;
			 if (convertView == null) {
				 holder = new ViewHolder();
				 convertView = LayoutInflater.from(FocusActivity.this).inflate(R.layout.focus_item, null);
				 holder.head_icon = (ImageView)convertView.findViewById(R.id.imageview_1);
				 holder.time_value = (TextView)convertView.findViewById(R.id.usertext_1);
				 holder.rl_focus_item = (RelativeLayout)convertView.findViewById(R.id.rl_focus_item);
				 convertView.setTag(holder);
			 }else{
				 holder = (ViewHolder)convertView.getTag();
			 }
			 holder.rl_focus_item.setLayoutParams(params);
			 holder.time_value.setText(userInfo.getAddTime());
			 // A null or empty URL shows the commhead placeholder directly instead of starting a
			 // download.
			 if(userInfo.getImageUrl()!=null && !userInfo.getImageUrl().equals("")){
				 imageDownloader.download(userInfo.getImageUrl(),holder.head_icon, R.drawable.commhead);
			 }else{
				 holder.head_icon.setImageResource(R.drawable.commhead);
			 }
			// Uses the keyed tag, so it sits alongside the ViewHolder set with the plain setTag.
			// The grid's click listener reads the user back from this tag.
			convertView.setTag(R.string.near_user,userInfo);
			return convertView;
		}
	}
}
