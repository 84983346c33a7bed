/*
 * Shows a placeholder for empty lists: an image, a main message, an optional secondary message, an
 * action button and a pull-to-refresh list that starts hidden. Callers construct it and call init
 * (or initialize, prepare or reset) to inflate include_empty_view and look up the children. They
 * then pick texts with setContent and a picture with setEmpty_img, both keyed by integer type
 * codes. setRefresh, removeRefresh, setContent, setEmpty_img and setTip need init to have run
 * first, because the child fields stay null until then. setRefresh is the only method that shows
 * the refresh list, and it attaches the caller's refresh listener.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branevia.imageview.loader.ImageLoader;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.PullToRefreshListView;

public class EmptyView extends LinearLayout{

	private ImageView empty_img;
	private TextView empty_tv;
	private Button empty_btn;
	private TextView empty_auxi_tv;
	private PullToRefreshListView empty_prlv;
	/**
	 * Set true at the end of init; reset reads it to decide whether the children still need
	 * building.
	 */
	private boolean init;
	
	private ImageLoader mImageLoader;
	/**
	 * Kept from the constructor and used for display metrics and for fetching the ImageLoader
	 * instance.
	 */
	Context context;
	/**
	 * Only read by setContent type 8, so it must be set before that call; for example, setCount(5)
	 * then setContent(8, l) puts 5 in red inside the main message.
	 */
	private int count;
	
	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public boolean isInit() {
		return init;
	}

	public void setInit(boolean init) {
		this.init = init;
	}

	public EmptyView(Context context) {
		super(context);
		this.context = context;
	}
	
	public EmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	/**
	 * Each call inflates include_empty_view into this view again, so reset checks the init flag
	 * first to do this only once on that path.
	 */
	public void init(){
		
		LayoutInflater infla = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		infla.inflate(R.layout.include_empty_view, this);

		empty_img = (ImageView)this.findViewById(R.id.empty_img);
		empty_tv = (TextView) this.findViewById(R.id.empty_tv);
		empty_btn = (Button)this.findViewById(R.id.empty_btn);
		empty_auxi_tv = (TextView)this.findViewById(R.id.empty_auxi_tv);
		empty_prlv = (PullToRefreshListView)this.findViewById(R.id.empty_prlv);
		
		
		// Only a display exactly 480 pixels wide gets a fixed image height of 220 dp, converted by
		// Commtool.dip2px. Any exception here, such as the cast failing when the image's parent is
		// not a RelativeLayout, is swallowed so init still finishes and sets the flag.
		try{
			if (context.getResources().getDisplayMetrics().widthPixels==480) {
				RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) empty_img.getLayoutParams();
				rlp.height = Commtool.dip2px(context, 220f);
				empty_img.setLayoutParams(rlp);
			}
		}catch(Exception e){} 
		init = true;

		// The refresh list starts gone; setRefresh is the only method that makes it visible.
		removeRefresh();
	}
	
	public void setRefresh(PullToRefreshListView.OnRefreshListener listener){
		// The adapter's getCount is 0, so the list never asks getView for a row; it holds no data
		// and is shown only to carry the refresh listener.
		empty_prlv.setAdapter(new BaseAdapter() {
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return convertView;
			}
			
			@Override
			public long getItemId(int position) {
				return 0;
			}
			
			@Override
			public Object getItem(int position) {
				return position;
			}
			
			@Override
			public int getCount() {
				return 0;
			}
		});
		
		empty_prlv.setonRefreshListener(listener);
		
		empty_prlv.setVisibility(View.VISIBLE);
	}
	
	public void removeRefresh(){
		empty_prlv.setVisibility(View.GONE);
	}
	
	public void completeRefresh(){
		// The null check lets this run before init without failing.
		if (empty_prlv!=null) {
			empty_prlv.onRefreshComplete();
		}
	}
	
	/**
	 * Each type code sets the main text and the button label. The secondary text is hidden first,
	 * so only types 3, 4, 8 and 19 show it. Cases that don't touch the button's visibility keep
	 * whatever an earlier call set, and an unknown code changes only the secondary text's
	 * visibility and the listener.
	 */
	public void setContent(int type,OnClickListener onClickListener){

		empty_auxi_tv.setVisibility(View.GONE);
		switch (type) {
		case 1:
			empty_tv.setText(R.string.empty_friends_tv);
			empty_btn.setText(R.string.empty_friends_button);
			break;
		case 2:
			empty_tv.setText(R.string.empty_concerns_tv);
			empty_btn.setText(R.string.empty_concerns_button);
			break;
		case 3:
			empty_tv.setText(R.string.empty_fans_tv);
			empty_auxi_tv.setVisibility(View.VISIBLE);
			empty_auxi_tv.setText("完善个人资料，上传真实相片可快速获得关注");
			empty_btn.setText(R.string.empty_fans_button);
			break;
		case 4:
			empty_auxi_tv.setVisibility(View.VISIBLE);
			empty_tv.setText(R.string.contacts_bind_phone_tip1);
			empty_btn.setText(R.string.bind_right_now);
			// The colour, size and gravity set here (and the colour and size in type 19) are never
			// reset, so they carry over to later calls with other types.
			empty_auxi_tv.setTextColor(getResources().getColor(R.color.auxi_text_color));
			empty_auxi_tv.setTextSize(14);
			empty_auxi_tv.setGravity(Gravity.LEFT);
			empty_auxi_tv.setText("      绑定手机后可以使用手机号码登录恋爱，找回密码，再也不担心忘记密码了。" +
								"\n      手机号码只会用于登录，找回密码及添加通讯录好友，不会用于其他操作，不会泄露隐私。绑定后，你的手机号码不会显示在个人资料里。");
			
			break;
		case 6:
			empty_tv.setText(R.string.blacklist_empty_text);
			empty_btn.setVisibility(View.GONE);
			break;
		case 7:
			empty_tv.setText(R.string.visit_empty_text);
			empty_btn.setText(R.string.perfect_info_text);
			break;
		case 8://访问我的
			empty_auxi_tv.setVisibility(View.VISIBLE);
			// Html.fromHtml turns the font tag into a red span around the current count.
			empty_tv.setText(Html.fromHtml("最近有" +
								"<font color='red'>" + count + "</font>" +
								"位用户访问了您的资料.")
							);
			empty_btn.setText(R.string.upgrade_now);
			empty_auxi_tv.setText(R.string.visit_vip_limit);
			break;
		case 9://没有问题反馈
			empty_tv.setText(R.string.feedback_empty);
			empty_btn.setText(R.string.submit_feedback);
			break;
		case 10:
			empty_tv.setText("没有购买任何道具。使用道具可极大提升曝光度，更易结识新朋友。");
			empty_btn.setVisibility(View.GONE);
			break;
		case 11://没有评论
			empty_tv.setText("还没有评论，给TA第一个评论吧");
			empty_btn.setVisibility(View.GONE);
			break;
		case 12://无人关注
			empty_tv.setText("还没有人关注");
			empty_btn.setVisibility(View.GONE);
			break;
		case 13:
			empty_tv.setText("未对任何人隐身");
			empty_btn.setVisibility(View.GONE);
			break;
		case 14://我的动态
			empty_tv.setText("发布动态，分享生活");
			empty_btn.setText("发布");
			break;
		case 15:
			empty_tv.setText("没有订单");
			empty_btn.setVisibility(View.GONE);
			break;
		case 16://空的日记
			empty_tv.setText("私密日记、相片，不公开，仅夫妻2人可见");
			empty_btn.setVisibility(View.VISIBLE);
			// Types 16, 20, 21 and 23 to 29 assign the listener directly, so a null argument
			// clears any listener set by an earlier call.
			empty_btn.setOnClickListener(onClickListener);
			empty_btn.setText("写日记");
			break;
		case 17://空的姻缘
			empty_tv.setText("没有姻缘\n赶快摘一个吧");
			empty_btn.setVisibility(View.GONE);
			break;
		case 18:
			empty_tv.setText("没有可兑换商品");
			empty_btn.setVisibility(View.GONE);
			break;
		case 19://空的邀请列表
			empty_auxi_tv.setVisibility(View.VISIBLE);
			empty_auxi_tv.setText("邀请好友加入双方都可获得钻石奖励");
			empty_auxi_tv.setTextColor(getResources().getColor(R.color.auxi_text_color));
			empty_auxi_tv.setTextSize(14);
			empty_tv.setText("没有邀请的人");
			empty_btn.setVisibility(View.GONE);
			
			break;
		case 20:
			empty_tv.setText("该标签下还没有恋恋说，抢先发布第一条该标签恋恋说吧");
			empty_btn.setVisibility(View.VISIBLE);
			empty_btn.setOnClickListener(onClickListener);
			empty_btn.setText("发布第一条");
			
			break;
		case 21:
			empty_tv.setText("你的缘分可能不在这里，要不换个城市试试吧");
			empty_btn.setVisibility(View.VISIBLE);
			empty_btn.setText("更新城市");
			empty_btn.setOnClickListener(onClickListener);
			break;
		case 22:
			empty_tv.setText(R.string.empty_friends_tv);
			empty_btn.setVisibility(View.GONE);
			break;
		case 23:
			empty_tv.setText("还没有恋恋说，抢先发布一条恋恋说吧");
			empty_btn.setVisibility(View.VISIBLE);
			empty_btn.setOnClickListener(onClickListener);
			empty_btn.setText("发布一条");
			break;
		case 24:
			empty_tv.setText("还没有相关恋恋说");
			empty_btn.setVisibility(View.GONE);
			empty_btn.setOnClickListener(onClickListener);
			empty_btn.setText("发布一条");
			break;
		case 25:
			empty_tv.setText("暂无恋恋说，你关注的人发布的恋恋说都会在这里更新，赶紧去邂逅关注的人吧");
			empty_btn.setVisibility(View.VISIBLE);
			empty_btn.setOnClickListener(onClickListener);
			empty_btn.setText("去邂逅关注的人");
			break;
		case 26://没有群
			empty_tv.setText("你暂时还没有加入任何群聊，赶紧发起群聊吧");
			empty_btn.setVisibility(View.VISIBLE);
			empty_btn.setOnClickListener(onClickListener);
			empty_btn.setText("发起群聊");
			break;
		case 27://女神颜pk排行数据为空
			empty_tv.setText("暂无参与颜值PK的女神，你来上传照片加入PK吧");
			empty_btn.setVisibility(View.VISIBLE);
			empty_btn.setOnClickListener(onClickListener);
			empty_btn.setText("参与颜值PK");
			break;
		case 28://男神颜pk排行数据为空
			empty_tv.setText("暂无参与颜值PK的男神，你来上传照片加入PK吧");
			empty_btn.setVisibility(View.VISIBLE);
			empty_btn.setOnClickListener(onClickListener);
			empty_btn.setText("参与颜值PK");
			break;
		case 29://没有提醒消息
			empty_tv.setText("还没有提醒消息，上传照片参加PK，有人关注了你，就可以收到提醒消息了");
			empty_btn.setVisibility(View.VISIBLE);
			empty_btn.setOnClickListener(onClickListener);
			empty_btn.setText("参与颜值PK");
			break;
		case 30:
			empty_tv.setText("你目前还没有关注的频道，赶紧进入频道关注吧");
			empty_btn.setVisibility(View.GONE);
			break;
		default:
		}
		
		// For the other types the button's listener is replaced only when one is given; with null
		// the earlier listener stays.
		if (onClickListener!=null) {
			empty_btn.setOnClickListener(onClickListener);
			
		}
	}
	
	/**
	 * Used for error states: a null message shows as empty text, and the button is always made
	 * visible with a fixed refresh label and the given listener.
	 */
	public void setContent(String content,OnClickListener onClickListener){

		empty_tv.setText(content==null?"":content);
		empty_btn.setVisibility(View.VISIBLE);
		empty_btn.setText("重新刷新");
		empty_btn.setOnClickListener(onClickListener);
	}
	
	public void setEmpty_img(int type) {
		/**1:通讯录没有任何人使用的情况*/
		/**7:空黑名单*/
		/**8:空访问数据*/
		/**9:没有问题反馈*/
		/**11:没有评论 */
		/**12:无人关注*/
		/**14:我的动态*/
		/**20:空的恋恋说*/
		
		empty_img.setVisibility(View.VISIBLE);
		
		// The image is made visible first, then the type is mapped to a drawable. Codes without a
		// case leave imgId at 0, so nothing is loaded and the image keeps its earlier picture.
		// Type 1 is hidden again at once.
		int imgId = 0;
		switch (type) {
		case 1:empty_img.setVisibility(View.GONE);
			imgId = R.drawable.call_bind_phone;
			break;
		case 2:
			imgId = R.drawable.call_find_more;
			break;
		case 3:
			imgId = R.drawable.call_perfect_information;
			break;
		case 4:
			imgId = R.drawable.call_bind_phone;
			break;
		case 9:
			imgId = R.drawable.feedback_empty_img;
			break;
		case 6:
		case 7:
		case 10:
		case 12:
		case 13:
		case 14:
		case 20:
			imgId = R.drawable.blacklist_empty_img;
			break;
		case 11:
			imgId = R.drawable.call_perfect_information;
			break;
		case 5:
			imgId = R.drawable.pic_draw_cat_book;
			break;
		case 8:
			imgId = R.drawable.visit_empty_img;
			break;
		default:
		}
		
		if (imgId!=0) {
			// The loader instance is fetched on the first load and reused afterwards.
			if (mImageLoader==null) {
				mImageLoader = ImageLoader.getInstance(context);
			}
			// A null String URL is passed along with the resource id; the cast fixes which
			// download overload is chosen.
			mImageLoader.download((String)null, empty_img, imgId);
		}
	}

	/**
	 * initialize and prepare call init without checking the flag, unlike reset.
	 */
	public void initialize() {
		init();
	}

	public void prepare() {
		init();
	}

	/**
	 * These three all report the same init flag.
	 */
	public boolean isInitialized() {
		return isInit();
	}

	public boolean isInited() {
		return isInit();
	}

	public boolean isPrepared() {
		return isInit();
	}

	/**
	 * These three pass their arguments straight to setContent(int, OnClickListener).
	 */
	public void setEmptyType(int type, OnClickListener onClickListener) {
		setContent(type, onClickListener);
	}

	public void setEmptyAction(int type, OnClickListener onClickListener) {
		setContent(type, onClickListener);
	}

	public void initContent(int type, OnClickListener onClickListener) {
		setContent(type, onClickListener);
	}

	/** 按类型显示提示，并至少占height的高度 */
	public void setTip(int type, int height) {
		// Passing null keeps the button's earlier listener for most types, but clears it for the
		// types that assign it directly.
		setContent(type, null);
		setMinimumHeight(height);
	}

	/** 还没建好子视图的先建好（AddContactsByMaillist、TalkSelfActivity 在 setContent 前调用），并结束下拉刷新 */
	public void reset() {
		if (!init) {
			init();
		}
		completeRefresh();
	}
}
