/*
 * Shows another member's profile card with a header, a photo grid, a medal grid and detail rows,
 * plus actions to follow, message, mention, block or report that member. onCreate shows the
 * UserInfo passed in the intent at once. It then either reuses a fresh copy from the local user
 * table and fetches only photos, or fetches the full profile first and the photos after it.
 * Request classes call back through the listener methods near the end, and each callback posts a
 * Message to one main-thread Handler whose what code picks the update. The generic despatch
 * callback is tagged with the current step, and the loading flag stops follow, invite, block and
 * report requests from overlapping.
 */
package os.xiehou360.im.mei.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.elderen.client.NotificationIQ;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.AddCancelBlack;
import com.cn.nortenex.andengine.entity.InviteUserUploading;
import com.cn.nortenex.andengine.entity.JudgeHot;
import com.cn.nortenex.andengine.entity.LookBaseInfo;
import com.cn.nortenex.andengine.entity.Medals;
import com.cn.nortenex.andengine.entity.PersonalInfo;
import com.cn.nortenex.andengine.entity.QueryUserPhotoPage;
import com.cn.nortenex.andengine.entity.ReprotUser;
import com.cn.nortenex.andengine.entity.UserRgquery;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.factory.HttpMsg_Dynamic_data;
import com.cn.nortenex.andengine.factory.HttpMsg_Medal;
import com.cn.nortenex.andengine.factory.HttpMsg_Photo;
import com.cn.nortenex.andengine.factory.JudgehotListener;
import com.cn.nortenex.andengine.model.ExposureInfo;
import com.cn.nortenex.andengine.model.MedalInfo;
import com.cn.nortenex.andengine.model.UserInfo;
import com.cn.nortenex.andengine.model.UserPhoto;
import com.branevia.imageview.loader.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.adapter.ImageAdapter;
import os.xiehou360.im.mei.adapter.MedalAdapter;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.broadcast.BaseReceiver;
import os.xiehou360.im.mei.broadcast.IBroadcastReceiveListener;
import os.xiehou360.im.mei.db.BlackListDao;
import os.xiehou360.im.mei.db.FriendDao;
import os.xiehou360.im.mei.db.MessageDao;
import os.xiehou360.im.mei.db.UserInfoDao;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.domain.UserTitleInfo;
import os.xiehou360.im.mei.utils.CommLoadingDialog;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.WallpaperUtil;
import os.xiehou360.im.mei.widget.MyGridView;
import os.xiehou360.im.mei.widget.TitleItemView;
import os.xiehou360.im.mei.widget.TitlePopWindow;

/**
 * The activity itself is the listener passed to every request object it builds, so all network
 * replies enter through the HttpMsg, JudgehotListener, dynamic-data, medal and photo callbacks
 * below.
 */
public class PersonalInfoActivity extends Activity implements OnClickListener,HttpMsg, IBroadcastReceiveListener,JudgehotListener,HttpMsg_Dynamic_data,HttpMsg_Medal,HttpMsg_Photo{
	private ImageLoader imageDownloader;
	Resources resources;// 引用工具，用于获取字符哪个等
	private TextView title_text; // 最上边的标题
	private TextView date_tv; // 公共的在线时间的textview

	private TextView praise_count_tv, gift_count_tv,visit_count_tv;
	private TextView register_date_content_tv,  xiehou_number_content_tv;

	private TextView distance;// 距离
	private ImageView head_icon, sex_img;

	// 屏幕宽高
	int width, height;
	private DisplayMetrics dm;
	// 标题栏控件
	private ImageButton title_left_imgbtn;
	private Button title_right_btn;
	private TextView relation_content_tv;

	private TextView signature_tv;
	UserInfo userVO;

	private TextView level_tv,level_title_tv;
	private TextView pic_num;
	private TitleItemView title_view_1,title_view_2,title_view_3;

	private Button pop_button1, pop_button2, pop_button3, pop_button4;

	private TextView loading_more_tv;
	private ProgressBar pull_to_refresh_progress;
	
	private TextView charm_rich_tv,charm_tv_value;// 魅力值或者财富值

	private LinearLayout more_ll;
	private ImageView attention_ic;// 关注状态的图片
	private TextView contact_text,  age_tv;

	private RelativeLayout basic_rl,xiehou_number_rl,
			top_signature;
	private LinearLayout attention_ll, send_message_ll, report_black_ll,
			contact_ll;// 关注，发私信举报的linearlayout
	private TextView attention_text;// 关注 取消关注的文字
	private RelativeLayout company_rl, professional_rl, school_rl,
			interest_rl, place_rl,elucidation_rl;// 需要动态设置显示状态的资料项
	private TextView professional_content_tv, company_content_tv,
			school_content_tv, interest_content_tv, place_content_tv,
			elucidation_content_tv;
	private ImageView ic_auth,hot_icon,edit_signature;
	
	// 广播接收者
	BaseReceiver baseReceiver;
	
	// 关注的好友的DAO
	FriendDao friendDao;
	// 黑名单dao
	BlackListDao blackListDao;

	UserInfoDao userInfoDao;

	private LinearLayout ll_card_user_photo,ll_card_user_info,ll_card_user_medla,line_ll,photo_content;
	private RelativeLayout user_card_bg,user_card_bg_parent;
	private LinearLayout userinfo_content,ll_charm,ll_gift,ll_praised;
	
	// 消息类型
	private final int DATA = 1, ERROR = 2, ALERT = 3, ATTENTION = 4,PHOTO=5,BLACK_ADD = 6, BLACK_REPORT = 7,RGQERY=9,MEDAL_LIST=14;
	int relation ;
	WallpaperUtil wallpaperUtil;
	/**
	 * Built in initHandler on the main thread, so every update posted here runs on the UI thread,
	 * whichever thread the callback that posted it ran on.
	 */
	private Handler handler;

	/**
	 * True while a step-tagged request is outstanding; it is cleared only by a reply whose what
	 * equals step, or by an error. Follow, invite, block and report requests check it and do
	 * nothing while it is set.
	 */
	private boolean loading;
	private PopupWindow popWindow;
	// 举报的弹窗
	private PopupWindow report_pop;
	// 集合里边存储图片的id
	List<Integer> imageList = new ArrayList<Integer>();
	// 图片网格控件
	private MyGridView my_gridview;
	ImageAdapter imageAdapter;
	
	/**
	 * Guards the scroll-to-bottom paging in initScrollview so that a second page request is not
	 * sent while one is in flight; the PHOTO and ERROR branches reset it.
	 */
	private boolean photo_loading;// 标识当前是否正在加载图片页面
	
	private TitlePopWindow titlePopWindow;

	
	//勋章
	MedalAdapter medalAdapter;
	private MyGridView medla_gridview;
	/**
	 * Stays null until a medal reply arrives; the medal tab uses null to decide whether to send a
	 * request or show the cached grid.
	 */
	private List<MedalInfo> medalInfos;

	// 当前请求记录
	private int step=1;

	private ScrollView scrollview;

	private TextView medla_num;
	
	/**
	 * All photo pages fetched so far, in order; PHOTO replies append to it and the album result in
	 * onActivityResult can replace it.
	 */
	private List<UserPhoto> userPhotos;
	
	/**
	 * Needs the launching intent to carry a UserInfo under the "userVO" extra; the uid from it
	 * drives every request below.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_info_other);
		// 添加数据统计获取在线参数
		MobclickAgent.updateOnlineConfig(this);
		
		blackListDao = new BlackListDao(XiehouApplication.getInstance()
				.getSqliteInstance());
		userInfoDao = new UserInfoDao(XiehouApplication.getInstance()
				.getSqliteInstance());

		wallpaperUtil = new WallpaperUtil(1);

		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
		userVO = ((UserInfo) getIntent().getExtras().get("userVO"));
		imageDownloader = ImageLoader.getInstance(this);
		new LookBaseInfo(this);

		// Stores the viewed member's uid in shared preferences under "toUid" before any request
		// starts.
		SharedPreEditor.saveChangeUserInfo_comm(this,
				"toUid", userVO.getUid());

		resources = getResources();

		findMaininfo();
		findOtherinfo();
		findBottominfo();
				
		// Fills the header from the intent's data right away, with null guards, so the card is not
		// blank while the network requests run.
		setvalue(userVO);
		
		userPhotos = new ArrayList<UserPhoto>();
		// The adapter starts on the empty userPhotos list; PHOTO replies fill it later.
		imageAdapter = new ImageAdapter(this,userPhotos,R.layout.gallery_item, true, width,userVO.getImageUrl());
		my_gridview.setAdapter(imageAdapter);

		setShooticonDissmiss();

		
		// The handler must exist before the first request is sent, because every callback posts to
		// it.
		initHandler();

		CommLoadingDialog.showDialog(this, "正在加载数据...", R.string.about);

		// 先从本地表中获取用户信息，若无或已过期，请求获取用户资料的接口，否则只加载照片
		UserInfo user = userInfoDao.geUserinfo(userVO.getUid());
		// A cached row replaces the intent's data, but a non-empty hot value from the intent that
		// differs from the cached one wins, since it may be newer.
		if(user!=null){
			if(userVO.getHot()!=null&&!userVO.getHot().equals("")&&!userVO.getHot().equals(user.getHot())){
				user.setHot(userVO.getHot());
			}
			
			System.out.println("资料不为空");
			userVO = user;
			
			imageDownloader.download(userVO.getImageUrl(),head_icon,R.drawable.commhead);
			// Each visit adds one to the cached visit count, and the new count is written back to
			// the user table below.
			userVO.setVisistCount(userVO.getVisistCount() + 1);
			
			setTopValue();
			setUserOtherInfo();
			SetRelation();
			
			userInfoDao.updateVisit(userVO.getVisistCount(), userVO.getUid());
			
			// An empty edit time, or one that Commtool.isLoadingAgain judges stale with the value
			// 30, sends the full profile request; otherwise the cached profile stands and only
			// page 1 of the photos is fetched.
			if(user.getEditTime()!=null&&!user.getEditTime().equals("")&&!Commtool.isLoadingAgain(user.getEditTime(), 30)){
				// 用户资料新，只加载照片
				System.out.println("资料新不用加载");
				photo_loading = true;
				
				QueryUserPhotoPage queryUserPhoto = new QueryUserPhotoPage(this, this, true);
				queryUserPhoto.queryUserPhoto(userVO.getUid(), 1);
			}else{
				
				// 重新获取用户资料
				step = DATA;
				// step is set to DATA so that despatch tags the profile reply as DATA, which then
				// loads the photos itself.
				loading = true;
				System.out.println("资料旧加载资料");
				PersonalInfo personal = new PersonalInfo(this, this);
				personal.personInfo(userVO.getUid());
			}
			
		}else{
			// With no cached row, the profile must come from the server first; the DATA branch
			// stores it and then starts the photo query.
			step = DATA;
			loading = true;
			System.out.println("先加载资料");
			PersonalInfo personal = new PersonalInfo(this, this);
			personal.personInfo(userVO.getUid());
		}
		
		
		
		// Listens for praise, gift and wealth/charm changes made elsewhere in the app so that the
		// counters shown here stay current; onDestroy unregisters it.
		baseReceiver = new BaseReceiver(this, this);
		String[] action = { "com.xiehou.action.change_praise","com.xiehou.action.change_charm_rich", "com.xiehou.action.change_gift"
				};// 接收广播的名称
		baseReceiver.register(action);

		// Fetches the live ranks, levels, counters, titles and medal count; the activity is passed
		// as its listener, and the RGQERY branch handles the answer.
		UserRgquery userRgquery = new UserRgquery(this, this);
		userRgquery.queryRg(userVO.getUid());

	}

	/**
	 * Every reply is handled here. A reply to the current step, or an error, clears loading, so it
	 * re-enables the attention, invite and black-list buttons.
	 */
	private void initHandler() {
		// A reply whose what equals step, or any ERROR, clears loading. RGQERY (9), MEDAL_LIST,
		// PHOTO, 10 and 11 are never assigned to step, so those replies leave the flag unchanged.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// loading用户标识是否消息完毕，只有才消息完毕状态置回false
				if (msg.what == step || msg.what == ERROR) {
					// Example: an invite sets step to 3, its despatch reply arrives with what 3,
					// so loading is cleared and the ALERT branch (ALERT is 3) shows the server's
					// message.
					loading = false;
				}
				switch (msg.what) {
				// 魅力、财富、称号等动态数据
				case RGQERY:
					// msg.obj is the raw JSON text from getDynamicData. Every field read below
					// must exist with the right type, or getString/getInt throws a JSONException.
					if (msg.obj != null) {
						
						try {
							JSONObject jsonObject= new JSONObject(String.valueOf(msg.obj));
							
							userVO.setGlamourRank(jsonObject.getString("glamourRank"));
							userVO.setMobileGlamour(jsonObject.getInt("glamourVal"));
							userVO.setGlamourLevel(jsonObject.getInt("glamourLevel"));
							
							userVO.setRichRank(jsonObject.getString("richRank"));
							
							userVO.setMobileRich(jsonObject.getInt("richVal"));
							userVO.setRichLevel(jsonObject.getInt("richLevel"));
							userVO.setPraiseCnt(jsonObject.getInt("praiseCnt"));
							userVO.setVisistCount(jsonObject.getInt("visitors"));
							userVO.setGiftCount(jsonObject.getInt("giftCnt"));
							userVO.setIsAuth(jsonObject.getInt("isAuth"));
							userVO.setHot(jsonObject.getString("hotval"));
							// The views are refreshed before the titles are parsed, so counters
							// and levels still update when the titles part later fails to parse.
							setDynamic();
							setRichCharm();
							
							// The server may send the titles field as the text "null" or as an
							// empty string; either one skips the title views, which keep what they
							// showed before.
							String titles = jsonObject.getString("titles");
							//设置title
							if(titles!=null&&!titles.equals("null")&&!titles.equals("")){
								JSONArray jsonArray = new JSONArray(titles);
								List<UserTitleInfo> userTitleInfos = new ArrayList<UserTitleInfo>();
								for (int i = 0; i < jsonArray.length(); i++) {
									UserTitleInfo userTitleInfo = new UserTitleInfo();
									userTitleInfo.unshellTitle(jsonArray.getJSONObject(i));
									userTitleInfos.add(userTitleInfo);
								}
								setTitel(userTitleInfos);
							}
							
							//设置勋章个数
							medla_num.setText("勋章 ("+jsonObject.getInt("medalCnt")+")");
							
						} catch (JSONException e) {
							// A parse failure is only logged: fields set before the failing key
							// keep their new values, and the medal count label is not updated.
							System.out.println(e.getMessage());
							e.printStackTrace();
						}
						
					}
					break;
				// 获取勋章
				case MEDAL_LIST:
					// Stores the list, binds a fresh adapter and switches to the medal tab in the
					// same way as the tab click. A null reply leaves medalInfos null, so the next
					// tab tap asks again.
					if (msg.obj != null) {
						medalInfos = (List<MedalInfo>) msg.obj;
						medalAdapter = new MedalAdapter(
								PersonalInfoActivity.this, medalInfos, false);

						medla_gridview.setAdapter(medalAdapter);
						photo_content.setVisibility(View.GONE);
						userinfo_content.setVisibility(View.GONE);
						line_ll.setBackgroundResource(R.drawable.line_middle);
						medla_gridview.setVisibility(View.VISIBLE);
						ll_card_user_medla.setSelected(true);
						ll_card_user_photo
								.setSelected(false);
						ll_card_user_info.setSelected(false);
					}
					// The dialog opened by the medal tab click closes even when the reply is null.
					CommLoadingDialog.closeDialog();
					break;

				case DATA:
					// 初次进入页面加载资料
					UserInfo osVO = (UserInfo) msg.obj;
					// A null profile reply does nothing here: no fallback, and no photo request.
					if(osVO!=null){
						
						// The uid from the current record is copied onto the reply before the
						// reply replaces the current record.
						osVO.setUid(userVO.getUid());
						

						// The avatar is downloaded again only when the reply brings a URL that
						// differs from the one shown, or when no URL was known yet.
						if (userVO.getImageUrl() == null) {
							if (osVO.getImageUrl() != null) {
								userVO.setImageUrl(osVO.getImageUrl());
								imageDownloader.download(userVO.getImageUrl(),head_icon,R.drawable.commhead);
							}
						} else if (osVO.getImageUrl() != null
								&& !userVO.getImageUrl().equals(
										osVO.getImageUrl())) {
							userVO.setImageUrl(osVO.getImageUrl());
							imageDownloader.download(userVO.getImageUrl(),head_icon,R.drawable.commhead);
						}
						
						// From here on, the server's record is the current one, and it is cached
						// through insertUserinof so a later visit can skip the profile request.
						userVO = osVO;
						
						userInfoDao.insertUserinof(userVO);
						setTopValue();
						setUserOtherInfo();
						SetRelation();
						//获取用户照片列表及照片数
						photo_loading = true;
						// The photo query starts only after the profile has been stored, so photos
						// are loaded after the profile and not in parallel with it.
						QueryUserPhotoPage queryUserPhoto = new QueryUserPhotoPage(PersonalInfoActivity.this, PersonalInfoActivity.this, true);
						queryUserPhoto.queryUserPhoto(userVO.getUid(), 1);
					}
					
					break;
				// 用户资料加载失败
				case ERROR:
					// Any failure ends photo paging and hides the spinner, so the scroll view can
					// ask for the page again.
					photo_loading = false;
					pull_to_refresh_progress.setVisibility(View.GONE);
					CommLoadingDialog.closeDialog();
					Commtool.messageBox(PersonalInfoActivity.this, msg.obj
							.toString());
					break;
				// Used by invite requests, whose step is 3, the same value as ALERT.
				case ALERT:
					CommLoadingDialog.closeDialog();
					Commtool.messageBox(PersonalInfoActivity.this, msg.obj
							.toString());
					break;
				case ATTENTION:
					CommLoadingDialog.closeDialog();
					Commtool.messageBox(PersonalInfoActivity.this, msg.obj
							.toString());
					
					// Runs only after the server confirmed the follow or unfollow, and moves the
					// relation one state forward.
					UpdateRelation();
					break;
				
				case PHOTO:
					// Each reply is one page. Example: a page of 15 photos shows the
					// scroll-up-for-more text, and a page of 7 shows the no-more text, because the
					// paging check in initScrollview needs a multiple of 15.
					photo_loading = false;
					pull_to_refresh_progress.setVisibility(View.GONE);
					List<UserPhoto> moreList = (List<UserPhoto>) msg.obj;
					
					// userPhotos can be null here if onActivityResult replaced it with a null
					// list.
					if(userPhotos==null)
						userPhotos = new ArrayList<UserPhoto>();
					
					userPhotos.addAll(moreList);
					
					imageAdapter.setList(userPhotos);
					imageAdapter.notifyDataSetChanged();
					
					loading_more_tv.setVisibility(View.VISIBLE);
					if (moreList.size() >= 15) {
						loading_more_tv.setText("向上滑加载更多");
					} else {
						loading_more_tv.setText("没有更多");
					}
					CommLoadingDialog.closeDialog();
					break;
				// After the server confirms the block, the member goes into the local black list,
				// is removed from the concerns table, and a deleteconcerns broadcast lets follow
				// lists drop the member.
				case BLACK_ADD:
					CommLoadingDialog.closeDialog();
					Commtool.messageBox(PersonalInfoActivity.this, msg.obj
							.toString());
					// 添加黑名单之后将用户加入黑名单表
					blackListDao.insertBlack(userVO);
					// 添加黑名单之后删除关注
					if (friendDao == null) {
						friendDao = new FriendDao(XiehouApplication
								.getInstance().getSqliteInstance(), "concerns");
					}
					// friendDao is created lazily on the concerns table, as in the other places
					// that use it.
					friendDao.deleteOneFriend(userVO);
					Intent itIntent = new Intent(
							"com.xiehou.action.friendlist.deleteconcerns");
					itIntent.putExtra("userinfo", userVO);
					sendBroadcast(itIntent);

					break;
				// A report also blocks the member, so the local updates match BLACK_ADD.
				case BLACK_REPORT:
					CommLoadingDialog.closeDialog();
					Commtool.messageBox(PersonalInfoActivity.this, msg.obj
							.toString());
					// 添加黑名单之后将用户加入黑名单表
					blackListDao.insertBlack(userVO);
					// 添加黑名单之后删除关注
					if (friendDao == null) {
						friendDao = new FriendDao(XiehouApplication
								.getInstance().getSqliteInstance(), "concerns");
					}
					friendDao.deleteOneFriend(userVO);
					Intent intent = new Intent(
							"com.xiehou.action.friendlist.deleteconcerns");
					intent.putExtra("userinfo", userVO);
					sendBroadcast(intent);
					break;
				case 10:
					// Posted by loadImage once the download finishes; the URL is the key used to
					// read the saved file back, and nothing changes if that read returns null.
					BitmapDrawable bitmapDrawable = wallpaperUtil.getLocalWallpaper(String.valueOf(msg.obj));
					if(bitmapDrawable!=null){
						user_card_bg.setBackgroundDrawable(bitmapDrawable);
					}
					break;
					
				case 11:
					
					// pic_count was set by despatchcount before this message was posted.
					pic_num.setText("相片(" + pic_count + "张)");
					break;

				default:
					break;
				}
			};
		};

	}

	/**
	 * Fills at most three title views in list order; titles past the third are ignored, and an
	 * empty list changes nothing.
	 */
	private void setTitel(List<UserTitleInfo> userTitleInfos) {
		int size = userTitleInfos.size();
		
		if(size>=3){
			title_view_1.reSetView(userTitleInfos.get(0));
			title_view_2.reSetView(userTitleInfos.get(1));
			title_view_3.reSetView(userTitleInfos.get(2));
		}else if(size==2){
			title_view_1.reSetView(userTitleInfos.get(0));
			title_view_2.reSetView(userTitleInfos.get(1));
		}else if(size==1){
			title_view_1.reSetView(userTitleInfos.get(0));
		}
		
		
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
	 * All five bottom actions share onClick, which tells them apart by view id.
	 */
	private void findBottominfo() {
		// 底部关注，消息，粉丝列表的按钮
		send_message_ll = (LinearLayout) findViewById(R.id.send_message_ll);
		attention_ll = (LinearLayout) findViewById(R.id.attention_ll);
		report_black_ll = (LinearLayout) findViewById(R.id.report_black_ll);
		more_ll = (LinearLayout) findViewById(R.id.more_ll);
		attention_ic = (ImageView) findViewById(R.id.attention_ic);
		attention_text = (TextView) findViewById(R.id.attention_text);
		contact_text = (TextView) findViewById(R.id.contact_text);
		contact_ll = (LinearLayout) findViewById(R.id.contact_ll);

		send_message_ll.setOnClickListener(this);
		attention_ll.setOnClickListener(this);
		report_black_ll.setOnClickListener(this);
		more_ll.setOnClickListener(this);
		contact_ll.setOnClickListener(this);
	}
	
	
	/**
	 * 根据当前关系显示关系文字和关注按钮
	 */
	public void SetRelation() {
		
		// Relation -1 has no entry in the relation string array, so it gets its own label. Any
		// other value indexes R.array.relation directly and must be within that array.
		if(userVO.getRelation()==-1){
			relation_content_tv.setText("陌生人");
			attention_text.setText(R.string.add_attention);
			attention_ic.setImageResource(R.drawable.bottom_add_attention);
		}else{
			relation_content_tv
			.setText(resources.getStringArray(R.array.relation)[userVO.getRelation()]);
			
			// States -1 and 1 show the add button and states 0 and 2 show the cancel button; the
			// attention click in onClick uses the same split to choose between follow and
			// unfollow.
			if(userVO.getRelation()==1){
				attention_text.setText(R.string.add_attention);
				attention_ic.setImageResource(R.drawable.bottom_add_attention);
			}else{
				attention_ic.setImageResource(R.drawable.bottom_cancel_attention);
				attention_text
				.setText(R.string.cancel_attention);
			}
			
		}
		
		
	}
	/**
	 * 关注或取消关注成功后，根据当前状态更新为新的关系
	 */
	public void UpdateRelation() {
		// Each case moves to the paired state, updates the concerns table and the cached relation,
		// redraws the buttons, and broadcasts the change so follow lists update.
		if(friendDao==null)
			friendDao = new FriendDao(XiehouApplication.getInstance().getSqliteInstance(), "concerns");
		
		switch (userVO.getRelation()) {
		// 陌生人,添加关注
		case -1:

			// Example: -1 goes to 0 after a follow, and 0 returns to -1 after an unfollow.
			friendDao.insertFriend(userVO);
			userVO.setRelation(0);
			SetRelation();
			userInfoDao.updateRelation(userVO.getRelation(), userVO.getUid());
			
			Intent itIntent = new Intent(
					"com.xiehou.action.friendlist.addconcerns");
			itIntent.putExtra("userinfo", userVO);

			sendBroadcast(itIntent);

			break;
		case 0:
			userVO.setRelation(-1);
			friendDao.deleteOneFriend(userVO);

			SetRelation();
			userInfoDao.updateRelation(userVO.getRelation(), userVO.getUid());
			
			Intent intent2 = new Intent(
					"com.xiehou.action.friendlist.deleteconcerns");
			intent2.putExtra("userinfo", userVO);
			sendBroadcast(intent2);
			break;
		case 1:
			// 1 goes to 2 after a follow; the status "1" is set on the record before insertFriend
			// so the stored row carries it, and the fan row's status is raised too.
			userVO.setRelation(2);
			userVO.setStatus("1");
			friendDao.insertFriend(userVO);
			friendDao.updateFansStatus(userVO.getUid(), "1");
			SetRelation();
			userInfoDao.updateRelation(userVO.getRelation(), userVO.getUid());
			Intent itIntent2 = new Intent(
					"com.xiehou.action.friendlist.addconcerns");
			itIntent2.putExtra("userinfo", userVO);
			sendBroadcast(itIntent2);
			break;
		case 2:
			// 2 returns to 1 after an unfollow; both fan and concern status go to "0".
			userVO.setRelation(1);
			friendDao.deleteOneFriend(userVO);
			friendDao.updateFansStatus(userVO.getUid(), "0");
			friendDao.updateConcernStatus(userVO.getUid(), "0");
			SetRelation();
			userInfoDao.updateRelation(userVO.getRelation(), userVO.getUid());
			
			Intent intent21 = new Intent(
					"com.xiehou.action.friendlist.deleteconcerns");
			intent21.putExtra("userinfo", userVO);
			sendBroadcast(intent21);

			break;
		default:
			break;
		}

	}

	/**
	 * Takes the record as a parameter, which hides the field of the same name; every nullable text
	 * is guarded, because intent data can be partial.
	 */
	private void setvalue(UserInfo userVO) {

		imageDownloader.download(userVO.getImageUrl(),head_icon,R.drawable.commhead);

		title_text.setText(userVO.getUserName() == null ? "" : userVO
				.getUserName());

		xiehou_number_content_tv.setText(userVO.getUid());

		if (userVO.getSex() == 1) {
			sex_img.setImageResource(R.drawable.sex_male_icon);
		} else {
			sex_img.setImageResource(R.drawable.sex_female_icon);
		}

		// A missing last-online time shows an empty string instead of calling getDaysBetween.
		date_tv.setText(userVO.getLasttime() == null ? "" : Commtool
				.getDaysBetween(userVO.getLasttime()));
		// A missing distance is shown as 0.0km.
		distance.setText((userVO.getDis() == null ? "0.0" : userVO.getDis())
				+ "km");

		
		signature_tv.setText(userVO.getDeclaration() == null ? "" : userVO
				.getDeclaration());

	}

	/**
	 * Used once a full record exists: from the cache in onCreate, or from the DATA reply. Unlike
	 * setvalue, it also sets the wallpaper, the register date, the age and the dynamic counters.
	 */
	private void setTopValue() {
		
		loadWall_paper(userVO.getWallPaper());
		
		title_text.setText(userVO.getUserName());
		signature_tv.setText((userVO.getDeclaration()));
		xiehou_number_content_tv.setText(userVO.getUid());

		if (userVO.getSex() == 1) {
			sex_img.setImageResource(R.drawable.sex_male_icon);
		} else {
			sex_img.setImageResource(R.drawable.sex_female_icon);
		}

		date_tv.setText(Commtool.getDaysBetween(userVO.getLasttime()));
		distance.setText((userVO.getDis() == null ? "0.0" : userVO.getDis())
				+ "km");
		register_date_content_tv.setText(userVO.getRegistdate());

		age_tv.setText(userVO.getAge() + "岁");

		setDynamic();
		setRichCharm();

	}

	/**
	 * Refreshes the hot badge, the auth badge, the counters and the level badge; both setTopValue
	 * and the RGQERY reply call it.
	 */
	private void setDynamic() {
		// The hot badge shows only above 10. The value must parse as an integer, because
		// Integer.valueOf throws on other text.
		if (userVO.getHot() != null && !userVO.getHot().equals("")
				&& Integer.valueOf(userVO.getHot()) > 10) {
			hot_icon.setVisibility(View.VISIBLE);
		} else {
			hot_icon.setVisibility(View.GONE);
		}
		
		// Only isAuth == 1 shows the verified badge.
		ic_auth.setVisibility(userVO.getIsAuth()==1?View.VISIBLE:View.GONE);

		praise_count_tv.setText(String.valueOf(userVO.getPraiseCnt()));
		visit_count_tv.setText("访问量:"+String.valueOf(userVO.getVisistCount()));
		gift_count_tv.setText(String.valueOf(userVO.getGiftCount()));
		// Sex 1 picks the badge from the rich level, and any other sex picks it from the glamour
		// level, matching setRichCharm.
		level_tv.setBackgroundResource(Commtool.getLevelImg(userVO.getSex(), userVO.getSex()==1?userVO.getRichLevel():userVO.getGlamourLevel()));
		
	}
	
	/**
	 * For sex 1 the wealth value, wealth label and rich level are shown; for any other sex the
	 * charm value and glamour level are shown. Example: sex 1 with rich level 5 shows LV.5 and the
	 * title from Commtool.getTitle(5, 1).
	 */
	public void setRichCharm() {
		charm_tv_value.setText(userVO.getSex() == 1 ? String
				.valueOf(userVO.getMobileRich()) : String.valueOf(userVO
				.getMobileGlamour()));
		charm_rich_tv.setText(userVO.getSex()==1?"财富值":"魅力值");
		level_tv.setText(userVO.getSex() == 1 ? "LV."
				+ userVO.getRichLevel() : "LV."+userVO.getGlamourLevel());
		level_title_tv.setText(Commtool.getTitle(userVO.getSex() == 1 ? userVO
				.getRichLevel() : userVO.getGlamourLevel(),userVO.getSex()));
		
		
	}
	
	/**
	 * Pages photos when the user lifts a finger at the bottom of the scroll view. photo_content is
	 * read only at touch time, so it can be found later in findOtherinfo.
	 */
	private void initScrollview() {
		scrollview = (ScrollView) findViewById(R.id.scrollview);
		scrollview.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Paging is only considered while the photo tab is shown.
				if(photo_content.getVisibility() == View.VISIBLE)
			    {
					switch(event.getAction()){
					// index counts move events in one gesture, so a tap without any drag never
					// triggers paging.
					case MotionEvent.ACTION_MOVE: index++;break;
					default :break;
					}
			    	// index is reset on every qualifying lift, so each drag-and-release gets at
			    	// most one check.
			    	if (event.getAction() == MotionEvent.ACTION_UP&&index>0){
			    		index = 0;
						View view = ((ScrollView) v).getChildAt(0);
						// 滑到底部时加载下一页照片
						if (view.getMeasuredHeight() - 15 <= v.getScrollY()
								+ v.getHeight()) {
							System.out.println("滑到底部了");
							// Example: 30 loaded photos pass the multiple-of-15 test and request
							// page 30/15+1 = 3; 20 photos fail it, because a short page meant the
							// end had been reached.
							if (photo_content.getVisibility() == View.VISIBLE
									&& !photo_loading && userPhotos!=null
									&& imageAdapter.getList().size() > 0
									&& imageAdapter.getList().size() % 15 == 0) {
								pull_to_refresh_progress.setVisibility(View.VISIBLE);
								loading_more_tv.setVisibility(View.GONE);
								photo_loading = true;
								QueryUserPhotoPage queryUserPhotoPage = new QueryUserPhotoPage(PersonalInfoActivity.this, PersonalInfoActivity.this, true);
								queryUserPhotoPage.queryUserPhoto(userVO.getUid(), imageAdapter.getList().size()/15+1);
								System.gc();
							}
						}
					}
			    }
				// Returning false lets the ScrollView go on handling the touch, so scrolling works
				// as usual.
				return false;
			}
		});
	}
	
	/**
	 * Must run before findOtherinfo, which uses ll_card_user_medla, found here.
	 */
	private void findMaininfo() {
		// 3个称号控件
		title_view_1 = (TitleItemView)findViewById(R.id.title_view_1);
		title_view_2  = (TitleItemView)findViewById(R.id.title_view_2);
		title_view_3  = (TitleItemView)findViewById(R.id.title_view_3);
		
		title_view_1.setOnClickListener(this);
		title_view_2.setOnClickListener(this);
		title_view_3.setOnClickListener(this);
		
		pull_to_refresh_progress = (ProgressBar) findViewById(R.id.pull_to_refresh_progress);
		loading_more_tv = (TextView) findViewById(R.id.loading_more_tv);
		// 初始化ScrollView的滑道事件
		initScrollview();
		
		ll_charm = (LinearLayout) findViewById(R.id.ll_charm);
		ll_gift =(LinearLayout) findViewById(R.id.ll_gift);
		ll_praised =(LinearLayout) findViewById(R.id.ll_praised);
		ll_charm.setOnClickListener(this);
		ll_gift.setOnClickListener(this);
		ll_praised.setOnClickListener(this);
		
		line_ll =(LinearLayout) findViewById(R.id.line_ll);
		
		user_card_bg = (RelativeLayout) findViewById(R.id.user_card_bg);
		
		user_card_bg_parent = (RelativeLayout) findViewById(R.id.user_card_bg_parent);
		
		// The card size comes from the screen width. Example: width 480 gives a 480x320 card
		// inside a 480x390 parent.
		ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, width*2/3);
		ViewGroup.LayoutParams layoutParams_parent = new LinearLayout.LayoutParams(width, width*39/48);
		
		
		
		user_card_bg.setLayoutParams(layoutParams);
		user_card_bg_parent.setLayoutParams(layoutParams_parent);
		
		// The card parent takes focus when the layout starts.
		user_card_bg_parent.setFocusable(true); 
		user_card_bg_parent.setFocusableInTouchMode(true); 
		user_card_bg_parent.requestFocus();
		
		head_icon = (ImageView) findViewById(R.id.head_icon);
		
		ic_auth = (ImageView)findViewById(R.id.ic_auth);
		level_tv = (TextView) findViewById(R.id.level_tv);
		pic_num = (TextView) findViewById(R.id.pic_num);
		level_title_tv = (TextView) findViewById(R.id.level_title_tv);
		visit_count_tv = (TextView)findViewById(R.id.visit_count_tv);
		visit_count_tv.setVisibility(View.VISIBLE);
		
		title_left_imgbtn = (ImageButton) findViewById(R.id.title_left_imgbtn);
		title_right_btn = (Button) findViewById(R.id.title_right_btn);
		title_text = (TextView) findViewById(R.id.title_text);
		hot_icon = (ImageView) findViewById(R.id.hot_icon);
		sex_img = (ImageView) findViewById(R.id.sex_img);
		date_tv = (TextView) findViewById(R.id.date_tv);// 在线时间
		distance = (TextView) findViewById(R.id.distance);// 距离
		age_tv = (TextView) findViewById(R.id.age_tv);

		signature_tv = (TextView) findViewById(R.id.signature_text_content);// 个性签名指定内容
		
		
		my_gridview = (MyGridView) findViewById(R.id.my_gridview);

		// 基本首先布局的根布局
		basic_rl = (RelativeLayout) findViewById(R.id.basic_rl);
		xiehou_number_rl = (RelativeLayout) findViewById(R.id.xiehou_number_rl);
		
		xiehou_number_content_tv = (TextView) findViewById(R.id.xiehou_number_content_tv);
		register_date_content_tv = (TextView) findViewById(R.id.register_date_content_tv);
		
		relation_content_tv = (TextView) findViewById(R.id.relation_content_tv);
		top_signature = (RelativeLayout) findViewById(R.id.top_signature);
		edit_signature = (ImageView) findViewById(R.id.edit_signature);
		
		gift_count_tv = (TextView) findViewById(R.id.gift_count_tv);
		praise_count_tv =  (TextView) findViewById(R.id.praise_count_tv);
		charm_tv_value = (TextView) findViewById(R.id.charm_tv_value);
		charm_rich_tv = (TextView) findViewById(R.id.charm_rich_tv);
		// Opens the album at the tapped photo with the list loaded so far and the total pic_count;
		// request code 5 links it to onActivityResult.
		my_gridview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Taps are ignored while no photo has loaded yet.
				if (userPhotos.size() != 0) {
					Intent itIntent = new Intent(PersonalInfoActivity.this,
							PhotoAlbumActivity.class);
					itIntent.putExtra("current", position);
					itIntent.putExtra("photo", (Serializable) userPhotos);
					itIntent.putExtra("type", 1);
					itIntent.putExtra("username", userVO.getUserName());
					itIntent.putExtra("uid", userVO.getUid());
					itIntent.putExtra("head", userVO.getImageUrl());
					itIntent.putExtra("sex", userVO.getSex());
					itIntent.putExtra("size", pic_count);
					startActivityForResult(itIntent, 5);
				}

			}
		});

		// 首先布局的取消相关边框
		xiehou_number_rl.setBackgroundResource(R.drawable.list_above_background);
		// This screen shows another member, so the basic block, the right title button and the
		// signature editing are turned off.
		basic_rl.setVisibility(View.GONE);
		title_left_imgbtn.setVisibility(View.VISIBLE);
		title_left_imgbtn.setOnClickListener(this);
		level_tv.setOnClickListener(this);
		level_title_tv.setOnClickListener(this);
		title_right_btn.setVisibility(View.GONE);// 该界面无右侧的按钮，只有左侧按钮
		top_signature.setClickable(false);
		
		edit_signature.setVisibility(View.GONE);
		
		
		ll_card_user_medla = (LinearLayout) findViewById(R.id.ll_card_user_medla);
		
		medla_num = (TextView) findViewById(R.id.medla_num);
		//勋章控件
		medla_gridview = (MyGridView) findViewById(R.id.medla_gridview);
		// The item id is used as an index into medalInfos, so it must be within that list.
		medla_gridview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				if (id >= -1) {
					MedalInfo medal = medalInfos.get((int) id);
					if (titlePopWindow == null) {
						titlePopWindow = new TitlePopWindow(
								PersonalInfoActivity.this);
					}
					titlePopWindow.showMedalPopwindow(v,null, medal, false);

				}
			}
		});
	}

	/**
	 * Only resultCode 5 is handled, and the returned intent must carry extras. A "photos" list
	 * replaces the grid only when its size differs from the current one; a "photo" list always
	 * replaces it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		if(resultCode==5){
			if(intent.getExtras().get("photos")!=null){
				List<UserPhoto> backuserPhotos = (List<UserPhoto>) intent.getExtras().get("photos");
				// After a replacement, more photos are offered while fewer than pic_count are
				// held.
				if(userPhotos!=null&&userPhotos.size()!=backuserPhotos.size()){
					userPhotos = backuserPhotos;
					imageAdapter.setList(userPhotos);
					
					imageAdapter.notifyDataSetChanged();
					
					if(userPhotos.size()<pic_count){
						loading_more_tv.setText("向上滑加载更多");
					}else{
						loading_more_tv.setText("没有更多");
					}
					
				}
				
				
			}else if(intent.getExtras().get("photo")!=null){
				// Example: with pic_count 40 and 30 photos returned, the scroll-up-for-more text
				// is shown.
				userPhotos = (List<UserPhoto>) intent.getExtras().get("photo");
				imageAdapter.setList(userPhotos);
				imageAdapter.notifyDataSetChanged();
				
				if(userPhotos.size()<pic_count){
					loading_more_tv.setText("向上滑加载更多");
				}else{
					loading_more_tv.setText("没有更多");
				}
				
			}
			
		}
		
		
		
	}

	/**
	 * Shows only the detail rows that have data, and gives the first and last visible row of each
	 * group the top and bottom backgrounds; a single row gets bg_panel.
	 */
	public void setUserOtherInfo() {
		contact_text.setText(userVO.getSex()==1?"@他":"@她");
		
		// Profession 0 means none, and any other value indexes R.array.profession.
		if (userVO.getProfes() != 0) {
			professional_rl.setVisibility(View.VISIBLE);
			professional_content_tv.setText(resources
					.getStringArray(R.array.profession)[userVO.getProfes()]);
			// Example: profession, company and school all set shows three rows; with a profession
			// and a school but no company, the profession row takes the top background and the
			// school row the bottom one.
			if (userVO.getCompany() != null && !userVO.getCompany().equals("")) {
				company_rl.setVisibility(View.VISIBLE);
				company_content_tv.setText(userVO.getCompany());

				if (userVO.getSchool() != null
						&& !userVO.getSchool().equals("")) {
					school_rl.setVisibility(View.VISIBLE);
					school_content_tv.setText(userVO.getSchool());
				} else {
					school_rl.setVisibility(View.GONE);
					company_rl
							.setBackgroundResource(R.drawable.list_below_background);
				}
			} else {
				company_rl.setVisibility(View.GONE);
				if (userVO.getSchool() != null
						&& !userVO.getSchool().equals("")) {
					school_content_tv.setText(userVO.getSchool());
					school_rl.setVisibility(View.VISIBLE);
					school_rl
							.setBackgroundResource(R.drawable.list_below_background);
					professional_rl
							.setBackgroundResource(R.drawable.list_above_background);
				} else {
					school_rl.setVisibility(View.GONE);
					professional_rl
							.setBackgroundResource(R.drawable.bg_panel);
				}
			}

		} else {
			// With no profession, company and school are paired the same way: both give a top and
			// bottom pair, and either one alone gets bg_panel.
			professional_rl.setVisibility(View.GONE);
			if (userVO.getCompany() != null && !userVO.getCompany().equals("")
					&& userVO.getSchool() != null
					&& !userVO.getSchool().equals("")) {
				school_rl.setVisibility(View.VISIBLE);
				company_rl.setVisibility(View.VISIBLE);
				company_content_tv.setText(userVO.getCompany());
				school_content_tv.setText(userVO.getSchool());
				company_rl.setBackgroundResource(R.drawable.list_above_background);
				school_rl.setBackgroundResource(R.drawable.list_below_background);
			} else if (userVO.getCompany() != null
					&& !userVO.getCompany().equals("")) {
				company_rl.setVisibility(View.VISIBLE);
				company_content_tv.setText(userVO.getCompany());
				company_rl.setBackgroundResource(R.drawable.bg_panel);
			} else if (userVO.getSchool() != null
					&& !userVO.getSchool().equals("")) {
				school_rl.setVisibility(View.VISIBLE);
				school_content_tv.setText(userVO.getSchool());
				school_rl.setBackgroundResource(R.drawable.bg_panel);
			} else {
				school_rl.setVisibility(View.GONE);
				company_rl.setVisibility(View.GONE);
			}
		}
		// 兴趣、常去地点、个人说明等项
		if (userVO.getInterest() != null && !userVO.getInterest().equals("")) {
			// Interest, usual place and about follow the same pattern as profession, company and
			// school above.
			interest_rl.setVisibility(View.VISIBLE);
			interest_content_tv.setText(userVO.getInterest());
			if (userVO.getAlwaysPlace() != null
					&& !userVO.getAlwaysPlace().equals("")) {

				place_rl.setVisibility(View.VISIBLE);
				place_content_tv.setText(userVO.getAlwaysPlace());

				if (userVO.getAbout() != null && !userVO.getAbout().equals("")) {
					elucidation_rl.setVisibility(View.VISIBLE);
					elucidation_content_tv.setText(userVO.getAbout());
				} else {
					elucidation_rl.setVisibility(View.GONE);
					place_rl.setBackgroundResource(R.drawable.list_below_background);
				}
			} else {
				place_rl.setVisibility(View.GONE);
				if (userVO.getAbout() != null && !userVO.getAbout().equals("")) {
					elucidation_rl.setVisibility(View.VISIBLE);
					elucidation_content_tv.setText(userVO.getAbout());
					elucidation_rl.setBackgroundResource(R.drawable.list_below_background);
				} else {
					elucidation_rl.setVisibility(View.GONE);
					interest_rl.setBackgroundResource(R.drawable.bg_panel);
				}
			}

		} else {
			// With no interest, place and about are arranged like company and school without a
			// profession.
			interest_rl.setVisibility(View.GONE);
			if (userVO.getAlwaysPlace() != null
					&& !userVO.getAlwaysPlace().equals("")
					&& userVO.getAbout() != null
					&& !userVO.getAbout().equals("")) {
				elucidation_rl.setVisibility(View.VISIBLE);
				elucidation_content_tv.setText(userVO.getAbout());
				place_content_tv.setText(userVO.getAlwaysPlace());
				place_rl.setVisibility(View.VISIBLE);
				place_rl.setBackgroundResource(R.drawable.list_above_background);
				elucidation_rl.setBackgroundResource(R.drawable.list_below_background);
			} else if (userVO.getAlwaysPlace() != null
					&& !userVO.getAlwaysPlace().equals("")) {
				place_rl.setVisibility(View.VISIBLE);
				place_content_tv.setText(userVO.getAlwaysPlace());
				place_rl.setBackgroundResource(R.drawable.bg_panel);
			} else if (userVO.getAbout() != null
					&& !userVO.getAbout().equals("")) {
				elucidation_rl.setVisibility(View.VISIBLE);
				elucidation_content_tv.setText(userVO.getAbout());
				elucidation_rl.setBackgroundResource(R.drawable.bg_panel);
			} else {
				elucidation_rl.setVisibility(View.GONE);
				place_rl.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * 隐藏布局中的拍照图标和签名编辑图标
	 */
	private void setShooticonDissmiss() {
		// The local edit_signature hides the field of the same name and finds the same view by id.
		ImageView shoot_icon_1, shoot_icon_2, shoot_icon_3, shoot_icon_4, shoot_icon_5, shoot_icon_6, shoot_icon_7, edit_signature;
			shoot_icon_1 = (ImageView) findViewById(R.id.shoot_icon_1);
			shoot_icon_2 = (ImageView) findViewById(R.id.shoot_icon_2);
			shoot_icon_3 = (ImageView) findViewById(R.id.shoot_icon_3);
			shoot_icon_4 = (ImageView) findViewById(R.id.shoot_icon_4);
			shoot_icon_5 = (ImageView) findViewById(R.id.shoot_icon_5);
			shoot_icon_6 = (ImageView) findViewById(R.id.shoot_icon_6);
			shoot_icon_7 = (ImageView) findViewById(R.id.shoot_icon_7);
			
			edit_signature = (ImageView) findViewById(R.id.edit_signature);
			
			shoot_icon_1.setVisibility(View.GONE);
			shoot_icon_2.setVisibility(View.GONE);
			shoot_icon_3.setVisibility(View.GONE);
			shoot_icon_4.setVisibility(View.GONE);
			shoot_icon_5.setVisibility(View.GONE);
			shoot_icon_6.setVisibility(View.GONE);
			shoot_icon_7.setVisibility(View.GONE);
			
			edit_signature.setVisibility(View.GONE);
	}

	/**
	 * 找到个人信息布局文件中的控件
	 */
	private void findOtherinfo() {

		// The photo tab starts as the selected one, matching the initial layout.
		ll_card_user_photo = (LinearLayout) findViewById(R.id.ll_card_user_photo);
		ll_card_user_info = (LinearLayout) findViewById(R.id.ll_card_user_info);
		photo_content = (LinearLayout) findViewById(R.id.photo_content);
		userinfo_content = (LinearLayout) findViewById(R.id.userinfo_content);
		
		ll_card_user_photo.setSelected(true);
		ll_card_user_info.setSelected(false);
		ll_card_user_photo.setOnClickListener(this);
		ll_card_user_info.setOnClickListener(this);
		// ll_card_user_medla was found in findMaininfo, which onCreate runs first.
		ll_card_user_medla.setOnClickListener(this);
		ll_card_user_medla.setSelected(false);
		
		professional_rl = (RelativeLayout) findViewById(R.id.professional_rl);
		company_rl = (RelativeLayout) findViewById(R.id.company_rl);
		school_rl = (RelativeLayout) findViewById(R.id.school_rl);
		interest_rl = (RelativeLayout) findViewById(R.id.interest_rl);
		place_rl = (RelativeLayout) findViewById(R.id.place_rl);
		elucidation_rl = (RelativeLayout) findViewById(R.id.elucidation_rl);
		
		// Every detail row starts hidden; setUserOtherInfo shows the ones that have data.
		company_rl.setVisibility(View.GONE);
		professional_rl.setVisibility(View.GONE);
		school_rl.setVisibility(View.GONE);
		interest_rl.setVisibility(View.GONE);
		place_rl.setVisibility(View.GONE);
		elucidation_rl.setVisibility(View.GONE);

		professional_content_tv = (TextView) findViewById(R.id.professional_content_tv);
		company_content_tv = (TextView) findViewById(R.id.company_content_tv);
		school_content_tv = (TextView) findViewById(R.id.school_content_tv);
		interest_content_tv = (TextView) findViewById(R.id.interest_content_tv);
		place_content_tv = (TextView) findViewById(R.id.place_content_tv);
		elucidation_content_tv = (TextView) findViewById(R.id.elucidation_content_tv);

	}

	/**
	 * 设置弹窗中按钮的文字和点击事件
	 */
	private void getPopWidget(boolean flag) {
		// true为邀请上传照片或资料，false为加入黑名单或举报
		if (flag) {
			// Button 1 is hidden in both modes. The text set here is what onClick compares to tell
			// an invite from a block or report, so the two must stay in step.
			pop_button1.setVisibility(View.GONE);
			pop_button2.setText(R.string.invite_picture);
			pop_button3.setText(R.string.invite_info);
		} else {
			pop_button1.setVisibility(View.GONE);
			pop_button2.setText(R.string.join_blacklist);
			pop_button3.setText("举报并拉黑");
		}
		// Listeners are set again on each call, which is harmless because the popup and its
		// buttons are reused.
		pop_button2.setOnClickListener(this);
		pop_button3.setOnClickListener(this);
		pop_button4.setOnClickListener(this);
	}

	/**
	 * In this class it is called only with false, from the report/block button.
	 */
	private void showPopwindow(View parent, boolean flag) {
		// The popup and its four buttons are inflated once and reused; the button fields stay null
		// until the first call.
		if (popWindow == null) {
			LayoutInflater mLayoutInflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = mLayoutInflater.inflate(R.layout.filter_pop_comm, null);

			pop_button3 = (Button) v.findViewById(R.id.pop_btn3);
			pop_button2 = (Button) v.findViewById(R.id.pop_btn2);
			pop_button1 = (Button) v.findViewById(R.id.pop_btn1);
			pop_button4 = (Button) v.findViewById(R.id.pop_btn4);

			// The popup spans the screen width and wraps its content height, at the bottom of the
			// screen.
			popWindow = new PopupWindow(v, width, ViewGroup.LayoutParams.WRAP_CONTENT);

		}
		popWindow.setAnimationStyle(R.style.AnimationBottom);
		getPopWidget(flag);
		// A background is set so that touches outside the popup can dismiss it.
		popWindow.setBackgroundDrawable(new ColorDrawable(0));
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(true);
		popWindow.update();
		popWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	/**
	 * Counts move events per gesture for initScrollview; it is reset to 0 on each qualifying lift.
	 */
	private int index;
	
	
	/**
	 * Dispatches every click registered in this class by view id, including the popup buttons.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// 底部@他/她控件
		case R.id.contact_ll:
			// Mentioning needs both a uid and a name; without either, the click does nothing.
			if(userVO.getUid()==null||userVO.getUserName()==null){
				return;
			}
			Intent it = new Intent(this, SendsBroadcastActivity.class);
			List<UserInfo> userInfos = new ArrayList<UserInfo>();
			userInfos.add(userVO);

			Bundle bundle = new Bundle();
			bundle.putSerializable("userInfos", (Serializable) userInfos);
			
			it.putExtra("bundle", bundle);
			
			startActivity(it);
			break;
		
		case R.id.level_tv:
			Intent it_4_level = new Intent(this, CharmRichTableActivity.class);
			it_4_level.putExtra("uid", userVO.getUid());
			// Sex 2 opens the table with which = 0, and any other sex with which = 1.
			it_4_level.putExtra("which", userVO.getSex()==2?0:1);
			startActivity(it_4_level);
			
			break;
		case R.id.ll_charm:
			Intent it_4_charm = new Intent(this, CharmRichTableActivity.class);
			it_4_charm.putExtra("uid", userVO.getUid());
			it_4_charm.putExtra("which", userVO.getSex()==2?0:1);
			startActivity(it_4_charm);
			break;
		case R.id.ll_gift:
			Intent it_4_gift = new Intent(this, GiftRankActivity.class);
			it_4_gift.putExtra("uid", userVO.getUid());
			startActivity(it_4_gift);
			break;
		case R.id.ll_praised:
			Intent it_4_pr = new Intent(this, PraiseOtherActivity.class);
			it_4_pr.putExtra("uid", userVO.getUid());
			startActivity(it_4_pr);
			break;
			
		//弹出称号
		case R.id.title_view_1:
			if (titlePopWindow == null) {
				titlePopWindow = new TitlePopWindow(
						PersonalInfoActivity.this);
			}
			titlePopWindow.showSharePopwindow(v, title_view_1.getUserTitleInfo());
			
			break;
		case R.id.title_view_2:
			if (titlePopWindow == null) {
				titlePopWindow = new TitlePopWindow(
						PersonalInfoActivity.this);
			}
			titlePopWindow.showSharePopwindow(v, title_view_2.getUserTitleInfo());
			
			break;
		case R.id.title_view_3:
			if (titlePopWindow == null) {
				titlePopWindow = new TitlePopWindow(
						PersonalInfoActivity.this);
			}
			titlePopWindow.showSharePopwindow(v, title_view_3.getUserTitleInfo());
			break;
			
		//查看个人相片
		case R.id.ll_card_user_photo:
			photo_content.setVisibility(View.VISIBLE);
			userinfo_content.setVisibility(View.GONE);
			medla_gridview.setVisibility(View.GONE);
			line_ll.setBackgroundResource(R.drawable.line_left);
			// 底部下面
			ll_card_user_photo.setSelected(true);
			ll_card_user_info.setSelected(false);
			ll_card_user_medla.setSelected(false);
			
			my_gridview.setSelection(0);
			break;
		//查看勋章	
		case R.id.ll_card_user_medla:
			//如果勋章不为空，直接显示勋章页面，否则先请求接口
			if (medalInfos == null) {
				// The first tap on the medal tab only sends the request; the MEDAL_LIST branch
				// switches the tab once the list arrives.
				CommLoadingDialog.showDialog(this, "正在加载勋章列表",
						R.string.about);
				Medals medals = new Medals(this,
						this,2);
				medals.getMedaltList(userVO.getUid());
			} else {
				// Later taps reuse the cached medalInfos without a new request.
				photo_content.setVisibility(View.GONE);
				userinfo_content.setVisibility(View.GONE);
				line_ll.setBackgroundResource(R.drawable.line_middle);
				medla_gridview.setVisibility(View.VISIBLE);
				ll_card_user_medla.setSelected(true);
				ll_card_user_photo.setSelected(false);
				ll_card_user_info.setSelected(false);
			}
			break;
		//查看资料	
		case R.id.ll_card_user_info:
			photo_content.setVisibility(View.GONE);
			medla_gridview.setVisibility(View.GONE);
			userinfo_content.setVisibility(View.VISIBLE);
			line_ll.setBackgroundResource(R.drawable.line_right);
			ll_card_user_photo
					.setSelected(false);
			ll_card_user_info.setSelected(true);
			ll_card_user_medla.setSelected(false);
			
			break;
		// 标题返回
		case R.id.title_left_imgbtn:
			this.finish();
			break;
		case R.id.pop_btn2:

			// The popup is dismissed first; the action is then chosen by the button's current
			// text.
			popWindow.dismiss();

			// 邀请上传照片
			if (pop_button2.getText().equals(
					getResources().getString(R.string.invite_picture))) {
				
				// While loading is set, the tap is dropped without any message.
				if(!loading) {
					// Invites use step 3, so their despatch reply is handled by the ALERT branch.
					// The second argument to inviteUserUploadingPhoto is 1 for photos and 2 for
					// profile details.
					step = 3;
					loading = true;
					CommLoadingDialog.showDialog(this, "请求提交中", 0);
					InviteUserUploading inviteinfo = new InviteUserUploading(
							this, this);
					inviteinfo.inviteUserUploadingPhoto(userVO.getUid(), 1);
				}
				
			} else {
				
				// The local black list is checked first, so a member already blocked gets a
				// message and no request is sent.
				if (blackListDao.checkIsExist(userVO.getUid())) {
					Commtool.messageBox(this, "对方已在你的黑名单中！");
				}else{
					if(!loading) {
						step = BLACK_ADD;
						loading = true;
						CommLoadingDialog.showDialog(this, "请求提交中", 0);
						
						AddCancelBlack addCancelBlack = new AddCancelBlack(this,this,0);
						// The request is created with 0 and called with -1, while the follow
						// requests below use 1 and 0 or 1.
						addCancelBlack.addCancelBlack(userVO.getUid(), -1);
					}
					
				}
				
				
			}

			break;
		case R.id.pop_btn3:

			popWindow.dismiss();

			// 邀请完善资料，否则举报
			if (pop_button3.getText().equals(
					getResources().getString(R.string.invite_info))) {
				if(!loading) {
					step = 3;
					loading = true;
					CommLoadingDialog.showDialog(this, "请求提交中", 0);
					InviteUserUploading inviteinfo = new InviteUserUploading(
							this, this);
					inviteinfo.inviteUserUploadingPhoto(userVO.getUid(), 2);
				}
			} else {
				// The report button opens the reason list; the report itself is sent from that
				// list.
				showReportPopwindow(v);
			}

			break;
		case R.id.pop_btn4:

			popWindow.dismiss();

			break;
		// 发私信操作
		case R.id.send_message_ll:
			// A member whose hot value is above 10 goes through a JudgeHot check with the viewer's
			// own level first, and judgeHot opens the chat when it answers. Others open the chat
			// at once.
			if(userVO.getHot()!=null&&!userVO.getHot().equals("")&&Integer.valueOf(userVO.getHot())>10){
				CommLoadingDialog.showDialog(this, "正在执行操作...",
						R.string.about);
				UserconfigShareprefence shareprefence = new UserconfigShareprefence(this);
				// The viewer's level comes from preferences: sex 1 (the default) uses richLevel
				// and any other sex uses glamourLevel, each defaulting to 1.
				int level = shareprefence.getIntValue("sex", 1)==1?shareprefence.getIntValue("richLevel", 1):shareprefence.getIntValue("glamourLevel", 1);
				JudgeHot judgeHot = new JudgeHot(this, this, 1);
				judgeHot.judgeHot(SharedPreEditor.getUserInfo(this, "Uid"),userVO.getUid(), String.valueOf(level));
				
				
				
			}else{
				Intent it1 = new Intent(this, ChattingActivity.class);
				// 传入聊天的用户的id和名字
				it1.putExtra("userUid", userVO.getUid());
				it1.putExtra("userName", userVO.getUserName());
				it1.putExtra("dis", userVO.getDis());
				it1.putExtra("head_url", userVO.getImageUrl());
				startActivity(it1);
			}
			
			break;
		// 查看礼物盒
		case R.id.more_ll:
			Intent intent = new Intent(this, GiftListActivity.class);
			intent.putExtra("name", userVO.getUserName());
			intent.putExtra("uid", userVO.getUid());
			startActivity(intent);
			break;
		// 关注或取消关注
		case R.id.attention_ll:

			// The whole click is ignored while another step-tagged request is pending.
			if(!loading) {
				//添加关注
				if (userVO.getRelation() == -1 || userVO.getRelation() == 1) {
					if(friendDao==null){
						friendDao = new FriendDao(XiehouApplication.getInstance().getSqliteInstance(), "concerns");
					}
					// Follows stop at 200 rows in the concerns table; unfollowing skips this
					// check.
					if (friendDao.IshaveData() >= 200) {
						// 大于200个关注不能哟在关注该好友
						Commtool.messageBox(this, "最多只能添加200个关注");
					} else {
						step = ATTENTION;
						loading = true;
						CommLoadingDialog.showDialog(this, "请求提交中", 0);
						AddCancelBlack addCancelBlack = new AddCancelBlack(this,this,
								1);
						addCancelBlack.addCancelAtten(userVO.getUid(), 0);
					}
				// 取消关注
				} else {
					// The second argument is 1 for an unfollow and 0 for a follow; UpdateRelation
					// flips the state only after the ATTENTION reply.
					step = ATTENTION;
					loading = true;
					CommLoadingDialog.showDialog(this, "请求提交中", 0);
					AddCancelBlack addCancelBlack = new AddCancelBlack(this,this,
							1);
					addCancelBlack.addCancelAtten(userVO.getUid(), 1);
				}
			}
			break;
		// 举报按钮
		case R.id.report_black_ll:
			// Opens the popup in block/report mode.
			showPopwindow(v, false);
			break;
		default:
			break;
		}

	}

	/**
	 * 举报的popwindow
	 */
	public void showReportPopwindow(View parent) {
		// Inflated once and reused; it fills the screen, and the reason list is its content.
		if (report_pop == null) {
			LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = mLayoutInflater.inflate(R.layout.report_pop, null);
			ListView report_lv = (ListView) v.findViewById(R.id.comm_lv);
			report_lv.setAdapter(new TypeAdapter());
			report_lv.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if(!loading) {
						report_pop.dismiss();
						step = BLACK_REPORT;
						loading = true;
						CommLoadingDialog.showDialog(PersonalInfoActivity.this, "请求提交中",
								0);
						String message = "";

						// The first two reasons send an empty message; any other reason attaches
						// the locally stored chat history with this member.
						if (position == 0 || position == 1) {
							message = "";
						} else {
							MessageDao messageDao = new MessageDao(
									XiehouApplication.getInstance()
											.getSqliteInstance());
							List<NotificationIQ> list = messageDao
									.getChattingRecord(userVO.getUid());
							message = ChattingRecordToString(list);
						}
						ReprotUser reprotUser = new ReprotUser(
								PersonalInfoActivity.this,
								PersonalInfoActivity.this);
						// Reasons are sent 1-based, so list position 0 is reason 1.
						reprotUser.reprotUser(userVO.getUid(), true,
								position + 1, message, null);
					}
				}
			});
			// The background alpha of 90 out of 255 dims the screen behind the list.
			v.getBackground().setAlpha(90);
			report_pop = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, true);
		}
		report_pop.setBackgroundDrawable(new ColorDrawable(0));// 为了点击区域外消除这个pop

		report_pop.setAnimationStyle(R.style.AnimationTop);// 为了开启入场开启动画
		report_pop.setFocusable(true);// 为了获取焦点,否则ListView接受不了触摸事件
		report_pop.setOutsideTouchable(true);// 为了外面可以点击,pop消除
		report_pop.update();
		report_pop.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	/**
	 * Joins messages as "name:body" separated by "^#". Example: two messages give "Ann:hi^#Me:ok".
	 * A null or empty list gives "".
	 */
	private String ChattingRecordToString(List<NotificationIQ> list) {
		if (list != null && list.size() > 0) {
			
			String my_name = SharedPreEditor
					.getUserInfo(this, "username");
			
			StringBuffer sb = new StringBuffer();
			for (NotificationIQ msg : list) {
				// Direction 0 is a message from the other member and uses its sender name; any
				// other direction uses the viewer's stored username, with null names written as
				// "".
				if (msg.getDection() == 0) {// 别人发的
					sb.append(msg.getFromUsername() == null ? ""
							: msg.getFromUsername());
				} else {
					sb.append(my_name == null ? "" : my_name);
				}
				sb.append(":");
				sb.append(msg.getBody());
				sb.append("^#");
			}

			// The last "^#" is cut off; the list is non-empty here, so one is always present.
			String chattingString = sb.substring(0, sb.lastIndexOf("^#"));

			return chattingString;

		}
		return "";

	}

	/**
	 * The reply is tagged with whatever step holds when it arrives, so the handler branch depends
	 * on which request set step last.
	 */
	@Override
	public void despatch(Object info) {
		Message message = new Message();
		message.obj = info;
		message.what = step;
		handler.sendMessage(message);
	}

	/**
	 * Errors are sent as ERROR whatever the step, which also clears loading.
	 */
	@Override
	public void handleErrorInfo(String error) {
		Message message = new Message();
		message.obj = error;
		message.what = ERROR;
		handler.sendMessage(message);
	}

	/**
	 * A failed hot check uses the same ERROR path, which closes the dialog and shows the text.
	 */
	@Override
	public void judgeHotError(String error) {
		Message message = new Message();
		message.obj = error;
		message.what = ERROR;
		handler.sendMessage(message);
	}

	/**
	 * Opens the chat whatever the outcome, passing type so the chat screen can react; only types 1
	 * and 15 carry extra data.
	 */
	@Override
	public void judgeHot(int type, Object data) {
		
		CommLoadingDialog.closeDialog();
		
		Intent it1 = new Intent(this, ChattingActivity.class);
		// 传入聊天的用户的id和名字
		it1.putExtra("userUid", userVO.getUid());
		it1.putExtra("userName", userVO.getUserName());
		it1.putExtra("dis", userVO.getDis());
		it1.putExtra("head_url", userVO.getImageUrl());
		it1.putExtra("type", type);
		// Type 1 passes data as a string count, and type 15 passes it as an ExposureInfo, which
		// may be null.
		if(type==1){
			it1.putExtra("count", String.valueOf(data));
		}else if(type==15){
			it1.putExtra("expourse", data==null?null:(ExposureInfo)data);
		}
		startActivity(it1);
		
	}

	@Override
	public void judgeBuy() {

	}

	@Override
	public void decrChat() {

	}

	/**
	 * Broadcast changes are applied to the current record and shown at once, without a server
	 * request.
	 */
	@Override
	public void onReceive(Intent intent) {
		System.out.println("brocast");
		if (intent.getAction().equals(
				"com.xiehou.action.change_praise")) {
			userVO.setPraiseCnt(userVO.getPraiseCnt() + 1);
			// A missing addGlamourVal counts as 0; the charm text changes only for members not of
			// sex 1, who show charm instead of wealth.
			userVO.setMobileGlamour(userVO.getMobileGlamour() + intent.getIntExtra("addGlamourVal", 0));
			
			if (userVO.getSex() != 1) {
				charm_tv_value.setText(String
						.valueOf(userVO.getMobileGlamour()));
			}
			praise_count_tv
					.setText(String.valueOf(userVO.getPraiseCnt()));
		} else if (intent.getAction().equals(
				"com.xiehou.action.change_gift")) {
			userVO.setGiftCount(userVO.getGiftCount() + 1);
			
			// Both extras are read as text and parsed as Long, so they must be present and numeric
			// or Long.valueOf throws.
			Long addRich = Long.valueOf(String.valueOf(intent.getExtras().get("addRich")));
			Long mobileGlamour = Long.valueOf(String.valueOf(intent.getExtras().get("addGlamourVal")));
			userVO.setMobileGlamour(userVO.getMobileGlamour() + mobileGlamour);
			
			// Wealth changes only for a non-zero addRich; the new totals are then written to the
			// user table.
			if(addRich.longValue()!=0L){
				userVO.setMobileRich(userVO.getMobileRich() + addRich);
			}
			userInfoDao.updateGift(userVO.getUid(), userVO.getGiftCount(),
					userVO.getMobileGlamour(), userVO.getMobileRich());
			charm_tv_value.setText(userVO.getSex() == 1 ? String
					.valueOf(userVO.getMobileRich()) : String
					.valueOf(userVO.getMobileGlamour()));
			gift_count_tv
					.setText(String.valueOf(userVO.getGiftCount()));
		} 
		
		else if (intent.getAction().equals("com.xiehou.action.change_charm_rich")) {
			System.out.println("brocast------------"+intent.getExtras().get("mobileGlamour"));
			// Levels default to the current ones when the extras are missing, while both totals
			// must be present and numeric.
			int glamourLevel = intent.getIntExtra("glamourLevel", userVO.getGlamourLevel());
			Long mobileGlamour = Long.valueOf(String.valueOf(intent.getExtras().get("mobileGlamour")));
			int richLevel = intent.getIntExtra("richLevel", userVO.getRichLevel());
			Long mobileRich = Long.valueOf(String.valueOf(intent.getExtras().get("mobileRich")));
			System.out.println("mobileRich------------"+mobileRich+"mobileGlamour");
			// Nothing changes when both totals match what is shown, which avoids a redundant
			// redraw and database write.
			if(userVO!=null&&(mobileGlamour.longValue()!=userVO.getMobileGlamour()||mobileRich.longValue()!=userVO.getMobileRich())){
				userVO.setGlamourLevel(glamourLevel);
				userVO.setMobileRich(mobileRich);
				userVO.setMobileGlamour(mobileGlamour);
				userVO.setRichLevel(richLevel);
				setRichCharm();
				userInfoDao.updateRichCharm(userVO);
			}
		}
	}

	/**
	 * A locally saved wallpaper is used when present; otherwise a non-empty URL is downloaded, and
	 * a null or empty URL leaves the background as it is.
	 */
	private void loadWall_paper(String url) {
		//首先获取本地图片
		BitmapDrawable drawable = wallpaperUtil.getLocalWallpaper(url);
		if(drawable!=null){
			user_card_bg.setBackgroundDrawable(drawable);
			
		}else{
			// 本地没有该图片，从网络加载并且保存到本地
			if (url != null && !url.equals("")) {
				loadImage(url);
			}
		}
	}

	/**
	 * Downloads on a worker thread, then posts message 10 so the main thread reads the saved file
	 * and sets it.
	 */
	public void loadImage(final String url) {

		new Thread() {
			public void run() {
				super.run();
				wallpaperUtil.loadAndSaveimage(url);
				Message message = new Message();
				message.what = 10;
				message.obj = url;
				handler.sendMessage(message);
			}
		}.start();
	}

	/**
	 * Closes any open loading dialog and unregisters the broadcast receiver registered in
	 * onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		CommLoadingDialog.closeDialog();

		// 注销广播接收者
		if (baseReceiver != null) {
			unregisterReceiver(baseReceiver);
		}
	}

	@Override
	public void activateMedal(MedalInfo medal) {

	}

	/**
	 * The list may be null; the MEDAL_LIST branch checks for that.
	 */
	@Override
	public void getMedalList(List<MedalInfo> list) {
		Message message = new Message();
		message.obj = list;
		message.what = MEDAL_LIST;
		handler.sendMessage(message);
	}

	/**
	 * Posts the raw JSON text for the RGQERY branch to parse on the main thread.
	 */
	@Override
	public void getDynamicData(String object) {
		Message message = new Message();
		message.obj = object;
		message.what = RGQERY;
		handler.sendMessage(message);
		
	}

	/**
	 * Total photo count reported by the server; it labels the photo tab, goes to the album, and
	 * decides the paging text after an album result.
	 */
	private int pic_count;//保存相片数量
	/**
	 * The count is stored before the message is posted, so the handler reads the new value when it
	 * runs.
	 */
	@Override
	public void despatchcount(int count) {
		pic_count = count;
		Message message = new Message();
		message.what = 11;
		handler.sendMessage(message);
	}

	/**
	 * Each call is one page of photos, which the PHOTO branch appends.
	 */
	@Override
	public void despatchPhotolist(Object object) {
		Message message = new Message();
		message.obj = object;
		message.what = PHOTO;
		handler.sendMessage(message);
	}

	/**
	 * Lists the report reasons from R.array.report_item; the row position is the reason index used
	 * by the report list.
	 */
	class TypeAdapter extends BaseAdapter {
		String[] items = getResources().getStringArray(R.array.report_item);

		public TypeAdapter() {
		}

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			// Item and id are the position itself, which the click handler turns into a reason
			// number.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			// Rows are reused through the holder, so a view is inflated only when no recycled view
			// is given.
			if (view == null) {
				view = LayoutInflater.from(PersonalInfoActivity.this).inflate(
						R.layout.comm_item, null);

				holder = new ViewHolder();
				holder.info_tv = (TextView) view.findViewById(R.id.textview);
				holder.layout = (RelativeLayout) view.findViewById(R.id.rl_bg);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			holder.info_tv.setText(items[position]);

			// The first row gets the top background and the last the bottom one; with a single
			// reason, the top background wins.
			if (position == 0) {
				holder.layout
						.setBackgroundResource(R.drawable.list_above_background);
			} else if (position == (items.length - 1)) {
				holder.layout
						.setBackgroundResource(R.drawable.list_below_background);
			} else {
				holder.layout
						.setBackgroundResource(R.drawable.list_middle_background);
			}

			return view;
		}

	}

	/**
	 * Holds the text and background views of a report row so a recycled row needs no new lookups.
	 */
	static final class ViewHolder {
		TextView info_tv;
		RelativeLayout layout;
	}


}
