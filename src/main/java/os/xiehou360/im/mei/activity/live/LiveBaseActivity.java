/*
 * Builds the shared screen parts of the host and viewer live-room activities: it looks up the
 * views, attaches the chat list adapter, creates the gift and entrance animation helper, sizes the
 * online-user avatar strip and shows the user popup. Either findCommWidget, which first runs
 * findReplayCommWidget, or findReplayCommWidget alone must run before any setter, because the
 * setters dereference the fields those methods assign. The two lists userInfos and liveChatInfos
 * are shared state: callers change them, then refresh the matching adapter through
 * setOnlineUserImage or contentAdapter.notifyDataSetChanged.
 */
package os.xiehou360.im.mei.activity.live;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branevia.imageview.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import os.imlianlian.live.widget.CarLayout;
import os.xiehou360.im.mei.widget.DanmakuView;
import os.imlianlian.live.widget.GiftAnimationVeiw;
import os.imlianlian.live.widget.ToggleView;
import os.imlianlian.live.widget.UserOperationPop;
import os.imlianlian.live.widget.loveview.LoveLikeLayout;
import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.adapter.ImageAdapter;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.domain.live.LiveChatInfo;
import com.cn.nortenex.andengine.model.UserInfo;
import os.xiehou360.im.mei.gifview.GifView;
import os.xiehou360.im.mei.http.request.factory.HttpMsg;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.URLImageParser;
import os.xiehou360.im.mei.utils.live.GiftGifAnimation;
import os.xiehou360.im.mei.utils.live.UserInterfaceChat;
import os.xiehou360.im.mei.widget.ResizeLayout;

import pl.droidsonroids.gif.GifImageView;

/**
 * 直播主/观众基类
 */
public class LiveBaseActivity extends BaseActivity implements HttpMsg{
	public DanmakuView danmakuview;//弹幕
	public ListView listview;
	public GiftAnimationVeiw gift_animationview;
	public ContentAdapter contentAdapter;
	public LoveLikeLayout heart_rl;//心
	public Handler handler;
	public LinearLayout gift_text_ll;
	public TextView gift_tv;
	public GifView gif_magic;//gif图片礼物
	public GifImageView img_magic;//图片礼物
	// 礼物gif动画
	public LinearLayout gif_ll;
	public LinearLayout car_ll;
	public LinearLayout car_text_ll;
	public TextView car_tv;
	public ImageView car_img;
	public GiftGifAnimation giftGifAnimation;// 礼物gif动画
	// 送礼
	public ImageView message_img;
	public LinearLayout input_ll;
	public EditText message_et;//发送消息的内容
	public Button btn_send_msg;//发送消息按钮
	public ResizeLayout resizelayout;//主界面布局
	public RelativeLayout bottom_operation_rl;
	//弹出详细信息显示的view
	public LinearLayout head_content_ll;
	public LinearLayout head_ll;//点击头像之后跳出来的信息显示框
	public ImageView subscript_img; // 角标
	public ImageView share_img;
	public ImageView head_img;//头像
	public TextView name_tv;//用户名
	public TextView num_tv;//暖暖号	
	public TextView guoren_tv;
	public LinearLayout guoren_ll;
	public GridView gridview;//显示个人信息框里面的显示图片列表的控件
	public LinearLayout gridview_ll;//显示个人信息框里面的显示图片列表的控件的布局
	public TextView looking_count_tv;//在线人数
	public LinearLayout loading_tv;//加载中/重新加载
	public ToggleView toggleview;//弹幕开关
	public ImageLoader imageLoader;//加载图片
	public ImageAdapter imageAdapter;//显示头像列表的适配器
	public CarLayout carlayout;//进入直播间的mv动画
	public Resources resources;
	public UserOperationPop userOperationPop;
	/**
	 * The same list object is passed to ImageAdapter in findReplayCommWidget and passed again by
	 * setOnlineUserImage, so it should be changed in place rather than replaced.
	 */
	public List<UserInfo> userInfos=new ArrayList<UserInfo>();
	/**
	 * ContentAdapter reads this list directly on every getCount and getView, so items must be
	 * added or removed only alongside a notifyDataSetChanged call.
	 */
	public List<LiveChatInfo> liveChatInfos=new ArrayList<LiveChatInfo>();
	public String CALLBACK_DATA1="call_back_data1";
	public String CALLBACK_DATA2="call_back_data2";
	public String CALLBACK_DATA_INT="call_back_data_int";
	
	
	/*
	 * 初始化
	 */
	public void findCommWidget(){
		// Runs the header and avatar-strip lookups first, so the full live screen ends up with the
		// same header fields a replay screen would have.
		findReplayCommWidget(false);
		danmakuview	=(DanmakuView)findViewById(R.id.danmakuview);//弹幕	
		listview=(ListView)findViewById(R.id.listview);
		// 礼物动画
		gift_animationview = (GiftAnimationVeiw) findViewById(R.id.gift_animationview);
		contentAdapter=new ContentAdapter();
		listview.setAdapter(contentAdapter);
		heart_rl=(LoveLikeLayout)findViewById(R.id.heart_rl);
		//礼物gif动画监控类
		gift_text_ll=(LinearLayout)findViewById(R.id.gift_text_ll);
		gift_tv=(TextView)findViewById(R.id.gift_tv);
		gif_magic = (GifView) findViewById(R.id.gif_magic);
		//图片
		img_magic=(GifImageView)findViewById(R.id.img_magic);
		gif_ll=(LinearLayout)findViewById(R.id.gif_ll);
		car_ll=(LinearLayout)findViewById(R.id.car_ll);
		car_text_ll=(LinearLayout)findViewById(R.id.car_text_ll);
		car_tv=(TextView)findViewById(R.id.car_tv);
		car_img=(ImageView)findViewById(R.id.car_img);
		// Receives both the gift views and the car views; the screen size is set right after
		// construction from the screenHeight and screenWidth fields that this class takes from
		// BaseActivity.
		giftGifAnimation=new GiftGifAnimation(this, gift_text_ll, gift_tv, gif_magic, img_magic, car_ll, car_text_ll, car_tv, car_img);
		giftGifAnimation.setScreen_height(screenHeight);
		giftGifAnimation.setScreen_width(screenWidth);
		//发送消息
		message_img=(ImageView)findViewById(R.id.message_img);
		input_ll=(LinearLayout)findViewById(R.id.input_ll);
		message_et=(EditText)findViewById(R.id.message_et);
		btn_send_msg=(Button)findViewById(R.id.btn_send_msg);
		resizelayout=(ResizeLayout)findViewById(R.id.resizelayout);
		//点击头像
		head_content_ll=(LinearLayout)findViewById(R.id.head_content_ll);
		
		toggleview=(ToggleView)findViewById(R.id.toggleview);
		carlayout=(CarLayout)findViewById(R.id.carlayout);
		
	}
	
	public void setNum(String uid){
		// Alpha 150 out of 255 gives white text at about 59% opacity.
		num_tv.setTextColor(Color.argb(150, 255, 255, 255));
		// Requires findReplayCommWidget to have run first, since num_tv is assigned only there.
		num_tv.setText("暖暖号: " + uid);
	}
	
	public void findReplayCommWidget(boolean isReplay){
		imageLoader=ImageLoader.getInstance(XiehouApplication.getInstance());//加载图片
		//用户信息区域
		head_ll=(LinearLayout)findViewById(R.id.head_ll);
		head_img=(ImageView)findViewById(R.id.head_img);
		name_tv=(TextView)findViewById(R.id.name_tv);
		
		
		looking_count_tv=(TextView)findViewById(R.id.looking_count_tv);
		
		
		subscript_img=(ImageView)findViewById(R.id.subscript_img);
		guoren_tv=(TextView)findViewById(R.id.guoren_tv);
		guoren_ll=(LinearLayout)findViewById(R.id.guoren_ll);
		//头像列表
		gridview=(GridView)findViewById(R.id.gridview);
		gridview_ll=(LinearLayout)findViewById(R.id.gridview_ll);
		imageAdapter=new ImageAdapter(this,userInfos);
		// The strip starts at 1000dp wide by 32dp tall; setOnlineUserImage later sets the width to
		// match the number of users.
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(Commtool.dip2px(LiveBaseActivity.this,1000),Commtool.dip2px(LiveBaseActivity.this,32));
		gridview_ll.setLayoutParams(params);
		// Each column is 42dp wide with no spacing and no stretching, so avatars sit edge to edge
		// at a fixed pitch that setOnlineUserImage relies on.
		gridview.setColumnWidth(Commtool.dip2px(LiveBaseActivity.this,42));
		gridview.setHorizontalSpacing(0);
		gridview.setStretchMode(GridView.NO_STRETCH);
		gridview.setAdapter(imageAdapter);
		
		// Assigned here rather than in findCommWidget so that both replay and live screens can use
		// setNum.
		num_tv=(TextView)findViewById(R.id.num_tv);
	}
	
	
	public void setSubscriptImg(int sub_type){
		Commtool.setSubscriptImage(sub_type, subscript_img);
	}
	
	public void setUserinfo(String headpath,String nickname,String optheadpath){
		imageLoader.downloadRoundImage(headpath, head_img, R.drawable.commhead_round);	
		// A null nickname is shown as an empty string.
		name_tv.setText(nickname==null?"":nickname);
	}
	
	public void setWatching(int count){
		// setWatching and setWatched write the same text to the same view, formatted by
		// Commtool.getWatchCount with the suffix 人.
		looking_count_tv.setText(Commtool.getWatchCount(count)+"人");
	}
	
	public void setWatched(int count){
		looking_count_tv.setText(Commtool.getWatchCount(count)+"人");
	}
	
	public void setScroeInfo(int scroe){
		// Converts the int to text, for example 120 becomes "120".
		guoren_tv.setText(scroe+"");
	}
	
	public void setEnterAnimation(int level,String name){
		// A new entrance animation starts only when carlayout has no child views.
		if(carlayout.getChildCount()<=0){
			
				// Levels below 30 get no animation. For example, level 45 gets the motorcycle, 70
				// the car, 90 the plane, and 96 or above the rocket.
				if(level>=30){
					if(level<60){
						carlayout.startCarAnim(level,name, R.drawable.anim_motorcycle, R.drawable.bg_mv_level3);
					}else if(level<80){
						carlayout.startCarAnim(level,name, R.drawable.anim_car, R.drawable.bg_mv_level4);
					}else if(level<96){
						carlayout.startCarAnim(level,name, R.drawable.anim_plane, R.drawable.bg_mv_level5);
					}else{
						carlayout.startCarAnim(level,name, R.drawable.anim_rocket, R.drawable.bg_mv_level6);
					}
				}
			
		}
	}
	public void setOnlineUserImage(){
		// One column per user keeps every avatar on a single row, e.g. 5 users give 5 columns.
		gridview.setNumColumns(userInfos.size());
		// Width is 42dp times the user count, e.g. 5 users give 210dp by 32dp; with no users the
		// width is 0.
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(Commtool.dip2px(LiveBaseActivity.this,42)*userInfos.size(),Commtool.dip2px(LiveBaseActivity.this,32));
		gridview_ll.setLayoutParams(params);
		imageAdapter.setUserInfos(userInfos);
		imageAdapter.notifyDataSetChanged();
	}
	
	public void showHeadPop(View anchor,UserInfo userInfo,View.OnClickListener attentionClickListener,int isManager,int lid){
		
		// The popup is created once and reused; the lid is set only at creation, so a later call
		// with a different lid does not change it.
		if(userOperationPop==null){
			userOperationPop=new UserOperationPop(LiveBaseActivity.this);
			
			userOperationPop.setLid(lid);
		}
		
		// The third argument is true when the tapped user's uid equals the current user's uid;
		// userInfo and its uid must be non-null or this line throws.
		userOperationPop.showPopWindow(anchor,userInfo, userInfo.getUid().equals(getMyUid()),attentionClickListener,isManager);	
	}
	
	public void initHandler(){
		
	}
	
	@Override
	public void despatch(Object result1, Object result2, Object result3, Object result4, int type, int page, int count, int arg1) {
		
	}
	
	@Override
	public void handleErrorInfo(String error_msg, String arg1, int error_code, int type, int arg2, int arg3) {
		
	}
	
	@SuppressLint("InflateParams")
	class ContentAdapter extends BaseAdapter{
		LayoutInflater layoutInflater;
		URLImageParser urlImageParser;
		UserInterfaceChat userInterfaceChat;
		public UserInterfaceChat getUserInterfaceChat() {
			return userInterfaceChat;
		}
		public void setUserInterfaceChat(UserInterfaceChat userInterfaceChat) {
			this.userInterfaceChat = userInterfaceChat;
		}
		public ContentAdapter(){
			layoutInflater=LayoutInflater.from(LiveBaseActivity.this);
		}
		@Override
		public int getCount() {
			return liveChatInfos.size();
		}
		
		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the LiveChatInfo at that position.
			return position;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// position must be a valid index into liveChatInfos at the moment the list is drawn.
			final LiveChatInfo liveChatInfo=liveChatInfos.get(position);
		
				ViewHolder viewHolder=null;
				
				if(convertView==null){
					convertView=layoutInflater.inflate(R.layout.list_item_livechat_content, null);
					viewHolder=new ViewHolder();
					viewHolder.content_tv=(TextView)convertView.findViewById(R.id.content_tv);
					// Built once per inflated row and kept in its holder, so recycled rows reuse
					// the parser that targets their own TextView.
					viewHolder.urlImageParser=new URLImageParser(viewHolder.content_tv,LiveBaseActivity.this,Commtool.sp2px(LiveBaseActivity.this, 15));
					convertView.setTag(viewHolder);
				}else{
					viewHolder=(ViewHolder)convertView.getTag();
				}
				// A fresh listener is attached on every bind, so a recycled row always acts on the
				// item and position it currently shows.
				viewHolder.content_tv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						// Taps on rows whose type is 33, 31, 32 or 5 are ignored. Other taps reach
						// the callback only when one has been set and the row's uid is numeric,
						// and it is then called with 0 as the last argument.
						if(liveChatInfo.getType()!=33&&liveChatInfo.getType()!=31&&liveChatInfo.getType()!=32&&liveChatInfo.getType()!=5){
							if(userInterfaceChat!=null){
								if(Commtool.isNumeric(liveChatInfo.getUid())){
									userInterfaceChat.operation(position, liveChatInfo, 0);
								}	
								
							}
						}
					}
				});
				// The body is parsed as HTML; inline images are loaded through the row's
				// urlImageParser, sized from 15sp.
				viewHolder.content_tv.setText(Html.fromHtml(liveChatInfo.getBody(),viewHolder.urlImageParser,null));
				// The text is vertically centered within its row every time a row is bound.
				viewHolder.content_tv.setGravity(Gravity.CENTER_VERTICAL);
				return convertView;
		}
		/**
		 * Caches the row's TextView and its image parser on the row view's tag, so recycled rows
		 * skip findViewById and keep their parser.
		 */
		class ViewHolder{
			TextView content_tv;
			URLImageParser urlImageParser;
		}
	}
}
