/*
 * Shows the signed-in user's rank neighbourhood. On creation it asks RankList for the users ranked
 * just above and below the user, plus the user's own RankInfo. When despatchMyrank delivers them,
 * it posts SUCCESS to mHandler, which builds rows of three avatar tiles above and below a card for
 * the user. The stored sex value picks wealth figures (1) or glamour figures everywhere. The
 * support button opens a bottom popup for asking friends on Sina Weibo, QQ Zone or Renren: a
 * stored token goes straight to sharing, otherwise a partner login runs and reports back through
 * callbackActivity.
 */
package os.xiehou360.im.mei.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.RankList;
import com.cn.nortenex.andengine.factory.HttpMsg_Rank;
import com.cn.nortenex.andengine.factory.IHttpUrl;
import com.cn.nortenex.andengine.model.RankInfo;
import com.cn.nortenex.andengine.model.UserInfo;
import com.branevia.imageview.loader.ImageLoader;
import com.renren.api.connect.android.Renren;
import com.tencent.weibo.oauthv1.OAuthV1;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import os.android.moauth.IonResult;
import os.android.moauth.PartnerInfo;
import os.android.moauth.PartnerTools;
import os.android.moauth.TposshareEditor;
import os.android.tpos.moauth.qovd.Renrennet;
import os.android.tpos.moauth.sina.Sinaweibo;
import os.android.tpos.moauth.sina.WeiboResult;
import os.android.tpos.moauth.tencent.qzone.Tencentqzone;
import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.utils.CommLoadingDialog;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.LoginShareInfo;

/**
 * 我的排名页面
 */
public class MyRankActivity extends Activity implements OnClickListener,
		IHttpUrl, HttpMsg_Rank ,IonResult{
	
	/**
	 * Filled together with front_list and behind_list by despatchMyrank; all three stay null until
	 * then, and the SUCCESS branch checks for that before building any views.
	 */
	private RankInfo my_rankinfo;
	private List<RankInfo>front_list;
	private List<RankInfo>behind_list;
	
	private LinearLayout container_ll;
	/**
	 * Row parameters shared by every row and by the user's card: full width and a height of one
	 * third of the screen width.
	 */
	private ViewGroup.LayoutParams ll_layoutParams;
	private ViewGroup.LayoutParams img_layoutParams;
	private Button  title_right_btn;
	private ImageButton title_left_imgbtn;
	private TextView title_text;
	/**
	 * Screen width and tile side length, computed in onCreate; item_width leaves 4dp of the width
	 * unused before dividing it into three.
	 */
	int item_width,width;
	
	/**
	 * 1 selects wealth values and icons; any other value selects glamour ones.
	 */
	private int sex;
	private View view;
	private ImageLoader imageDownloader;
	/**
	 * Built on the first showPopwindow call and reused afterwards, so the pop_btn fields are null
	 * until the support button has been pressed once.
	 */
	private PopupWindow popWindow;
	private Button pop_btn1;
	private Button pop_btn2;
	private Button pop_btn3;
	private Button pop_btn4;
	
	private Tencentqzone qzone;
	UserconfigShareprefence userconfig;
	
	RankList rankList;
	
	private Handler mHandler;
	
	/**
	 * Message codes for mHandler. SUCCESS and ERROR come from the rank request, and
	 * QQ_SHARE_RESULT from a QQ Zone share callback.
	 */
	private final int SUCCESS = 1;
	private final int ERROR = 2;
	private static final int QQ_SHARE_RESULT = -8;
	private boolean isDestroy = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_rank_activity);
		
		MobclickAgent.updateOnlineConfig(this);
		
		container_ll = (LinearLayout)findViewById(R.id.container_ll);
		title_right_btn = (Button) findViewById(R.id.title_right_btn);
		title_left_imgbtn = (ImageButton) findViewById(R.id.title_left_imgbtn);
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("我的排名");
		title_left_imgbtn.setOnClickListener(this);
		title_left_imgbtn.setVisibility(View.VISIBLE);
		title_right_btn.setVisibility(View.VISIBLE);
		title_right_btn.setText("焦点");
		title_right_btn.setOnClickListener(this);
		
		userconfig = new UserconfigShareprefence(this);
		sex = userconfig.getIntValue("sex", 1);
		
		// Must run before myRankInfoList, because the rank callbacks post to mHandler and would
		// fail if it were still null.
		initHandler();
		
		imageDownloader = ImageLoader.getInstance(MyRankActivity.this);
		
		CommLoadingDialog.showDialog(this, "正在查询我的排名",R.string.about);
		// Passes this activity as the HttpMsg_Rank listener, so the request's outcome comes back
		// through despatchMyrank or handleErrorInfo.
		rankList = new RankList(MyRankActivity.this,this,"http://www.rank-api.example/call.do?cmd=mobile.nearTopUser",sex,1);
		rankList.myRankInfoList(sex, SharedPreEditor.getUserInfo(this, "Uid"));
		
		width = Commtool.getScreenWidth(this);
		// For example, if the width is 720 and dip2px returns 8, each tile is (720 - 8) / 3 = 237
		// pixels, while a row is 720 / 3 = 240 high.
		item_width = (width - Commtool.dip2px(this, 4))/3;
		
		//设置每行容器的布局属性
		ll_layoutParams = new LayoutParams(LayoutParams.FILL_PARENT,width/3);
		
		//设置子view的容器布局
		img_layoutParams = new LayoutParams(item_width,item_width);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Builds the rows for users ranked ahead of this user. Up to three entries fill one
	 * left-aligned row. With more than three, the first three go in a centred row and all the
	 * remaining entries go into a second row; for example, 5 entries give rows of 3 and 2. An
	 * empty list adds nothing.
	 */
	public void addFronntView(){
		int front_size = front_list.size();
		if(front_size!=0){
			if(front_size<=3){
				LinearLayout parent_ll = new LinearLayout(this);
				parent_ll.setOrientation(LinearLayout.HORIZONTAL);
				parent_ll.setLayoutParams(ll_layoutParams); 
				parent_ll.setGravity(Gravity.LEFT);
				parent_ll.setPadding(Commtool.dip2px(this,2), 0, 0, 0);
				
				for(int j =0;j<front_size;j++){
					setView(front_list.get(j),parent_ll);
				}
				
				container_ll.addView(parent_ll);
			}else{
				
				LinearLayout parent_ll = new LinearLayout(this);
				parent_ll.setOrientation(LinearLayout.HORIZONTAL);
				parent_ll.setLayoutParams(ll_layoutParams); 
				parent_ll.setGravity(Gravity.CENTER_HORIZONTAL);
				
				for(int j =0;j<3;j++){
					setView(front_list.get(j),parent_ll);
				}
				container_ll.addView(parent_ll);
				
				LinearLayout other_parent_ll = new LinearLayout(this);
				other_parent_ll.setOrientation(LinearLayout.HORIZONTAL);
				other_parent_ll.setLayoutParams(ll_layoutParams); 
				other_parent_ll.setPadding(Commtool.dip2px(this,2), 0, 0, 0);
				for(int j =0;j<(front_size-3);j++){
					setView(front_list.get(j+3),other_parent_ll);
				}
				container_ll.addView(other_parent_ll);
			}
		}
	}
	
	/**
	 * Inflates the user's own card and places it between the front and behind rows. It shows the
	 * head image from saved preferences and either the wealth value and rank or the glamour value
	 * and rank.
	 */
	public void addMyview(){
		//自己的信息
		view = ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.my_rank, null,false);
		TextView rich_glamour_tv = (TextView) view.findViewById(R.id.rich_glamour_tv);
		TextView rich_glamour_value_tv = (TextView) view.findViewById(R.id.rich_glamour_value_tv);
		TextView rich_glamour_rank_value= (TextView) view.findViewById(R.id.rich_glamour_rank_value);
		ImageView head_icon = (ImageView) view.findViewById(R.id.head_icon);
		imageDownloader.download(SharedPreEditor.getUserInfo(this, "Head"), head_icon, R.drawable.commhead);
		
		if(sex==1){
			rich_glamour_tv.setText("财富值");
			// A missing value shows as "0". A missing glamour rank, below, shows as an empty
			// string instead.
			rich_glamour_value_tv.setText(my_rankinfo.getRichValue()==null?"0"
					:my_rankinfo.getRichValue());
			rich_glamour_rank_value.setText(my_rankinfo.getMobileRichRank()==null?"0"
					:my_rankinfo.getMobileRichRank());
			Drawable drawable = getResources().getDrawable(R.drawable.ic_rich);
			// setCompoundDrawables draws nothing unless the drawable has bounds, so they are set
			// to its intrinsic minimum size first.
			drawable.setBounds(0, 0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
			rich_glamour_tv.setCompoundDrawables(drawable, null, null, null);
		}else {
			rich_glamour_tv.setText("魅力值");
			rich_glamour_value_tv.setText(my_rankinfo.getGalmourValue()==null?"0"
					:my_rankinfo.getGalmourValue());
			rich_glamour_rank_value.setText(my_rankinfo.getMobileGlamourRank()==null?""
					:my_rankinfo.getMobileGlamourRank());
			Drawable drawable = getResources().getDrawable(R.drawable.ic_myrank_glamour);
			drawable.setBounds(0, 0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
			rich_glamour_tv.setCompoundDrawables(drawable, null, null, null);
		}
		
		Button btn_exposure = (Button) view.findViewById(R.id.btn_exposure);
		Button btn_support = (Button) view.findViewById(R.id.btn_support);
		btn_exposure.setOnClickListener(this);
		btn_support.setOnClickListener(this);
		// Uses the shared row parameters, so the card takes the same height as an avatar row.
		view.setLayoutParams(ll_layoutParams);
		
		container_ll.addView(view);
	}
	
	/**
	 * Builds only complete rows of three from behind_list, in list order. count is behind_size / 3
	 * with integer division, so 7 entries give 2 rows showing entries 0 to 5.
	 */
	public void addBehindview(){
		int behind_size = behind_list.size();
		int count= behind_size/3;
		for(int i=0;i<count;i++){
			//父容器
			LinearLayout parent_ll = new LinearLayout(this);
			parent_ll.setOrientation(LinearLayout.HORIZONTAL);
			parent_ll.setLayoutParams(ll_layoutParams); 
			parent_ll.setGravity(Gravity.CENTER_HORIZONTAL);
			
			for(int j=0;j<3;j++){
				setView(behind_list.get(i*3+j),parent_ll);
			}
			container_ll.addView(parent_ll);
		}
	}
	
	/**
	 * Inflates one avatar tile, sizes it to img_layoutParams and appends it to the given row.
	 * Every tile in a row therefore has the same width and height.
	 */
	public void setView(final RankInfo rankInfo,LinearLayout layout)
	{
		int padding = Commtool.dip2px(this,1);
		int padding_bottom = Commtool.dip2px(this, 1);
		View img_view = ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.charm_rank_item, null,false);
		img_view.setLayoutParams(img_layoutParams);
		img_view.setPadding(padding, padding_bottom, padding, 0);
		TextView charm_value = (TextView) img_view.findViewById(R.id.charm_value);
		// Shows the glamour value when the entry has one, and falls back to the wealth value
		// otherwise.
		charm_value.setText(rankInfo.getGalmourValue()==null?rankInfo.getRichValue():rankInfo.getGalmourValue());
		ImageView head_icon = (ImageView) img_view.findViewById(R.id.head_icon);
		imageDownloader.download(rankInfo.getImageUrl(), head_icon, R.drawable.commhead);
		
		img_view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UserInfo userInfo = new UserInfo();
				userInfo.setUid(rankInfo.getUid());
				userInfo.setUserName(rankInfo.getUserName());
				userInfo.setImageUrl(rankInfo.getImageUrl());
				
				// A tile for the signed-in user opens that user's own profile screen. Any other
				// tile opens PersonalInfoActivity with a UserInfo built from the entry and type 1.
				if(rankInfo.getUid().equals(SharedPreEditor.getUserInfo(MyRankActivity.this, "Uid"))){
					Intent intent = new Intent(MyRankActivity.this,MyInformationActivity.class);
					startActivity(intent);
				}else {
					Intent intent = new Intent(MyRankActivity.this,PersonalInfoActivity.class);
					intent.putExtra("userVO", userInfo);
					intent.putExtra("type", 1);
					startActivity(intent);
				}
			}
		});
		layout.addView(img_view);
	}
	
	/**
	 * 处理排名查询结果、错误信息和QQ空间分享结果
	 */
	private void initHandler() {
		// Created on the main thread in onCreate, so handleMessage runs there. Callbacks that may
		// arrive from other threads can therefore touch views safely only by sending a message
		// here.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Runs for every message, including QQ share results, so the loading dialog closes
				// whichever outcome comes first.
				CommLoadingDialog.closeDialog();
				switch (msg.what) {
				case SUCCESS:
					// The views are built only when all three parts of the result arrived. The
					// order front, self, behind gives the top-to-bottom layout.
					if (behind_list != null && front_list != null && my_rankinfo != null) {
						addFronntView();
						addMyview();
						addBehindview();
					} else {
						Commtool.messageBox(MyRankActivity.this, "查询出错");
					}
					break;
				case ERROR:
					Commtool.messageBox(MyRankActivity.this, String.valueOf(msg.obj));
					break;
					
				case QQ_SHARE_RESULT:
					Map<String, String> result = new HashMap<String, String>();
					result.put("share_type", "qq空间");
					MobclickAgent.onEvent(MyRankActivity.this, "share", result);
					// The text was put in the message bundle by the WeiboResult callback, which
					// chooses success or failure wording.
					Commtool.messageBox(MyRankActivity.this, msg.getData().getString("result"));
					break;
				}
			}
		};
	}
	
	/**
	 * Lazily inflates the popup the first time and reuses it afterwards. The fourth button keeps
	 * its layout text and only dismisses the popup.
	 */
	private void  showPopwindow(View parent){
		if(null==popWindow){
			View v = ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.filter_pop_comm, null);
			pop_btn1 = (Button) v.findViewById(R.id.pop_btn1);
			pop_btn2 = (Button) v.findViewById(R.id.pop_btn2);
			pop_btn3 = (Button) v.findViewById(R.id.pop_btn3);
			pop_btn4 = (Button) v.findViewById(R.id.pop_btn4);
			pop_btn1.setOnClickListener(this);
			pop_btn2.setOnClickListener(this);
			pop_btn3.setOnClickListener(this);
			pop_btn4.setOnClickListener(this);
			
			pop_btn1.setText("请求新浪好友支持");
			pop_btn2.setText("请求QQ空间好友支持");
			pop_btn3.setText("请求人人网好友支持");
			popWindow = new PopupWindow(v, LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		}
		
		
		popWindow.setAnimationStyle(R.style.AnimationBottom);
		// A non-null background, even a transparent one, together with focusable and
		// outside-touchable lets a tap outside the window close it.
		popWindow.setBackgroundDrawable(new ColorDrawable(0));
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(true);
		popWindow.update();
		popWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,0);
	}
	
	
	@Override
	public void despatch(Object o,Object follow_object,Object fans_object) {
	}
	
	@Override
	public void handleErrorInfo(String err) {
		Message msg = new Message();
		msg.what = ERROR;
		msg.obj = err;
		mHandler.sendMessage(msg);
	}
	
	@Override
	public void onClick(View v) {
		String token;
		String expires_in;
		switch (v.getId()) {
		case R.id.title_right_btn:
			Intent it = new Intent(MyRankActivity.this, FocusActivity.class);
			startActivity(it);
			break;
			
				case R.id.title_left_imgbtn:
					finish();
					break;
		// The pop_btn cases can only fire once showPopwindow has created popWindow, so dismissing
		// it here is reached only after it exists.
		case R.id.pop_btn1:
			popWindow.dismiss();
			token = TposshareEditor.getUserInfo(this, "sina_token");
			expires_in = TposshareEditor.getUserInfo(this, "sina_openid");
			
			// Both stored values must be non-null and non-empty. Otherwise a Sina login starts
			// with this activity as its IonResult listener, and its outcome arrives in
			// callbackActivity.
			if (isValid(expires_in, token)) {
				String comment = "@示例官方 我的秀秀号是："+SharedPreEditor.getUserInfo(MyRankActivity.this,"Uid")+"我在秀靓照，赢iphone5，大家支持下我吧！安卓手机下载：http://download.example/app";
				
				Intent intent = new Intent(MyRankActivity.this, SharePageActivity.class);
				intent.putExtra("type", 1);
				intent.putExtra("comment", comment);
				intent.putExtra("token", token);
				intent.putExtra("expires_in", expires_in);
				startActivity(intent);
			}else {
				Sinaweibo sina = new Sinaweibo(MyRankActivity.this,this);
				sina.start();
			}
			break;
		case R.id.pop_btn2:
			popWindow.dismiss();
			token = TposshareEditor.getUserInfo(this, "tencent_token");
			expires_in = TposshareEditor.getUserInfo(this, "tencent_openid");
			if (isValid(expires_in, token)) {
				String comment = "@示例官方 我的秀秀号是："+SharedPreEditor.getUserInfo(MyRankActivity.this,"Uid")+"我在秀靓照，赢iphone5，大家支持下我吧！安卓手机下载：http://download.example/app";
				// The share result is turned into a QQ_SHARE_RESULT message; a result of "1"
				// counts as success and any other string as failure.
				LoginShareInfo.tencentqzone_share(this, comment,"", token, expires_in, new WeiboResult() {
					@Override
					public void shareResult(String result) {
						Message msg = new Message();
						msg.what = QQ_SHARE_RESULT;
						if (result.equals("1")) {
							msg.getData().putString("result", "QQ空间分享成功");
						}else {
							msg.getData().putString("result", "QQ空间分享失败");
						}
						mHandler.sendMessage(msg);
					}
				});
			}else {
				// Kept in a field because onDestroy may call unregisterIntentReceivers on this
				// instance.
				qzone = new Tencentqzone(MyRankActivity.this, this);
				qzone.onStart();
			}
			break;
			
		case R.id.pop_btn3:
			popWindow.dismiss();
			// Renren always goes through the partner login here, with no check of a stored token.
			// The result arrives in callbackActivity.
			Renrennet renrennet = new Renrennet(MyRankActivity.this,this);
			renrennet.start();
			break;
		case R.id.pop_btn4:
			popWindow.dismiss();
			break;

		case R.id.btn_exposure:
			MobclickAgent.onEvent(this, "mytop_flash");
			Intent itIntent = new Intent(MyRankActivity.this, ExposureActivity.class);
			startActivity(itIntent);
			break;
			
		case R.id.btn_support:
			// Passes the clicked button only as the anchor view the popup is shown against; the
			// popup itself is placed at the bottom centre.
			showPopwindow(v);
			break;

		default:
			break;
		}
	}
	/**
	 * Returns true only when both strings are non-null and non-empty. For example, an empty openid
	 * with a valid token returns false.
	 */
	private boolean isValid(String openid, String token) {
		return (null != openid && !openid.equals(""))
				&& token != null && !token.equals("");
	}
	@Override
	public void despatchMyrank(List<RankInfo> frontInfos,List<RankInfo> behindiInfos,RankInfo myrInfo) {
		this.behind_list = behindiInfos;
		this.front_list = frontInfos;
		this.my_rankinfo = myrInfo;
		mHandler.sendEmptyMessage(SUCCESS);
	}
	@Override
	public void callbackActivity(Object obj,Object ob,int type) {
		
		switch (type) {
		case 26:
			PartnerInfo info = (PartnerInfo) obj;
			String token = info.getToken();
			String openid = info.getExpires_in();
			// Saves the new credentials so the next Sina request passes isValid and skips the
			// login.
			TposshareEditor.shareEditor(this, token, openid, "11");
			String comment = "@示例官方 我的秀秀号是："+SharedPreEditor.getUserInfo(MyRankActivity.this,"Uid")+"我在秀靓照，赢iphone5，大家支持下我吧！安卓手机下载：http://download.example/app";
			Intent intent = new Intent(this, SharePageActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("comment", comment);
			intent.putExtra("token", token);
			intent.putExtra("expires_in", openid);
			startActivity(intent);
			break;

		case 25:
			PartnerInfo tencentInfo = (PartnerInfo) obj;
			String tencent_token = tencentInfo.getToken();
			String tencent_openid = tencentInfo.getExpires_in();
			TposshareEditor.shareEditor(this, tencent_token, tencent_openid, "7");
			String tcomment = "@示例官方 我的秀秀号是："+SharedPreEditor.getUserInfo(MyRankActivity.this,"Uid")+"我在秀靓照，赢iphone5，大家支持下我吧！安卓手机下载：http://download.example/app";
			// Shares straight to QQ Zone with the new credentials, with the same success and
			// failure messaging as the stored-token path in onClick.
			LoginShareInfo.tencentqzone_share(this, tcomment,"", tencent_token, tencent_openid, new WeiboResult() {
				@Override
				public void shareResult(String result) {
					Message msg = new Message();
					msg.what = QQ_SHARE_RESULT;
					if (result.equals("1")) {
						msg.getData().putString("result", "QQ空间分享成功");
					}else {
						msg.getData().putString("result", "QQ空间分享失败");
					}
					mHandler.sendMessage(msg);
				}
			});
			break;

		case 24:
			OAuthV1 oAuth = (OAuthV1) obj;
			// Saves the OAuthV1 object, then passes it to the share page as type 3 instead of a
			// token string.
			PartnerTools.setFiles(oAuth, "tencentweibo");
			String comments = "@示例官方 我的秀秀号是："+SharedPreEditor.getUserInfo(MyRankActivity.this,"Uid")+"我在秀靓照，赢iphone5，大家支持下我吧！安卓手机下载：http://download.example/app";
			Intent intent2 = new Intent(this, SharePageActivity.class);
			intent2.putExtra("type", 3);
			intent2.putExtra("auth", oAuth);
			intent2.putExtra("comment", comments);
			startActivity(intent2);
			break;
			
		//人人token成功回调
		case 27:
			Renren partnerRenren = (Renren) ob;
			
			PartnerInfo renrenInfo = (PartnerInfo) obj;
			String renren_token = renrenInfo.getToken();
			String renren_openid = renrenInfo.getExpires_in();
			// A null token from the login is not saved; the stored Renren token is read instead.
			// The share page receives the Renren object from ob rather than a token.
			if (renren_token != null) {
				TposshareEditor.shareEditor(this, renren_token, renren_openid, "12");
			}else {
				renren_token = TposshareEditor.getUserInfo(this, "renren_token");
			}
			String rcomment = "@示例官方 我的秀秀号是："+SharedPreEditor.getUserInfo(MyRankActivity.this,"Uid")+"我在秀靓照，赢iphone5，大家支持下我吧！安卓手机下载：http://download.example/app";
			Intent intent4 = new Intent(this, SharePageActivity.class);
			intent4.putExtra("type", 4);
			intent4.putExtra("comment", rcomment);
			intent4.putExtra("renren", partnerRenren);
			startActivity(intent4);
			
			break;
			
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Closes the loading dialog so it does not outlive the activity if the screen is left
		// before the rank result arrives.
		CommLoadingDialog.closeDialog();
		if (isDestroy) {
			qzone.unregisterIntentReceivers();
		}
		super.onDestroy();
	}
}
