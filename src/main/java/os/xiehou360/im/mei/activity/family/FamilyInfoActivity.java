/*
 * Shows one family's profile page, loading it either from a FamilyInfo passed in the intent or
 * from the server by family code, and lets the user join, quit, invite friends or open related
 * screens. Network replies arrive through the RequestCallback methods, which forward each one to a
 * Handler keyed by request type, so all view updates run on the main thread. showFamilyInfo
 * redraws the whole header from the shared familyInfo field each time data changes. Broadcasts
 * close the loop: a refresh broadcast triggers a quiet reload, and a quit broadcast closes the
 * page.
 */
package os.xiehou360.im.mei.activity.family;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

import com.cn.nortenex.andengine.entity.RequestCallback;
import com.cn.nortenex.andengine.entity.HttpRequest;
import com.cn.nortenex.andengine.model.FamilyInfo;
import com.cn.nortenex.andengine.model.UserInfo;
import com.branevia.imageview.loader.ImageLoader;
import com.nineoldandroids.view.ViewPropertyAnimator;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.activity.GeneralWebViewActivity;
import os.xiehou360.im.mei.activity.unlogin.LoginActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoSelfActivity;
import os.xiehou360.im.mei.adapter.FamilyMemberGridAdapter;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.broadcast.BaseReceiver;
import os.xiehou360.im.mei.broadcast.BroadcastListener;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.util.StringUtils;
import os.xiehou360.im.mei.widget.CommDialog;
import os.xiehou360.im.mei.widget.CommListviewDialog;
import os.xiehou360.im.mei.widget.FreshScrollView;
import os.xiehou360.im.mei.widget.MyGridView;
import os.xiehou360.im.mei.widget.MyProgressView;

/**
 * Implements its own click, request and broadcast callbacks, so the activity itself is passed
 * wherever a listener or callback is needed.
 */
public class FamilyInfoActivity extends BaseActivity implements OnClickListener, RequestCallback, BroadcastListener {
	private MyProgressView progressView;
	private TextView familyNumText, fundText, leaderNameText, memberCountText, introduceText, createTimeText;
	private ImageView leaderHeadImage, wallpaperImage, levelImage;
	private ImageLoader imageLoader;
	private Handler handler;
	private LinearLayout fundLayout, leaderLayout, memberLayout, headerView;
	ViewPropertyAnimator slideHelper;
	FamilyInfo familyInfo;
	/**
	 * Parallel lists of the five member avatar slots, built in setupViews; index i of memberFrames
	 * is the frame wrapping the image at index i of memberHeads.
	 */
	private List memberFrames, memberHeads;
	private FrameLayout memberFrame1, memberFrame2, memberFrame3, memberFrame4, memberFrame5;
	private ImageView memberHead1, memberHead2, memberHead3, memberHead4, memberHead5;
	CommListviewDialog listDialog;
	CommDialog commDialog;
	List members;
	private MyGridView gridView;
	private FamilyMemberGridAdapter memberAdapter;
	/**
	 * Family code sent with every request; it comes from the passed FamilyInfo or from the
	 * "familyId" extra, which defaults to 0.
	 */
	private int familyId;
	UserconfigShareprefence preferenceHelper;
	private BaseReceiver receiver;
	FreshScrollView scrollView;
	private LinearLayout chatLayout, addLayout, manageLayout;
	LinearLayout titleLayout;
	RelativeLayout wallpaperLayout;
	private FrameLayout rankFrame;
	private TextView rankText;
	private LinearLayout levelLayout;//等级
	/**
	 * Item order must match the positions handled in operationListener: 0 invites, 1 reports, 2
	 * quits.
	 */
	private String[] operationItems={"邀请好友加入", "举报该家族", "退出该家族"};
	String[] reportItems={"敏感信息", "欺诈消息", "色情", "非法活动",};
	/**
	 * Ten level icons; showFamilyInfo maps level n to index n-1 and clamps levels outside 1 to 10
	 * to the first or last icon.
	 */
	private int[] levelDrawables = { 
			R.drawable.ic_family_level1, R.drawable.ic_family_level2, R.drawable.ic_family_level3, 
			R.drawable.ic_family_level4, R.drawable.ic_family_level5, R.drawable.ic_family_level6, 
			R.drawable.ic_family_level7, R.drawable.ic_family_level8, R.drawable.ic_family_level9, 
			R.drawable.ic_family_level10 };
	private OnItemClickListener operationListener=new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			switch (position) {
			case 0:
				//邀请好友加入
				Intent inviteIntent=new Intent(FamilyInfoActivity.this, FamilyInviteFrdActivity.class);
				inviteIntent.putExtra("familyInfo", familyInfo);
				startActivity(inviteIntent);
				listDialog.dismiss();
				break;
			case 1:
				break;
			case 2:
				//退出
				quitFamily();
				listDialog.dismiss();
				break;
			default:
				break;
			}
		}
	};
	
	private void initViews() {
		initTitleBar();
		titleLayout = (LinearLayout) findViewById(R.id.title_ll);
		scrollView = (FreshScrollView) findViewById(R.id.fresh_scrollview);
		chatLayout = (LinearLayout) findViewById(R.id.bottom_tool_chat_ll);
		addLayout = (LinearLayout) findViewById(R.id.bottom_tool_add_ll);
		manageLayout = (LinearLayout) findViewById(R.id.bottom_tool_manage_ll);
		// The header is inflated without a parent so setupViews can insert it into the scroll view
		// as its first child.
		headerView=(LinearLayout) LayoutInflater.from(this).inflate(R.layout.include_family_info, null);
		wallpaperLayout=(RelativeLayout) headerView.findViewById(R.id.wallpaper_rl);
		wallpaperImage = (ImageView) headerView.findViewById(R.id.wallpaper_image);
		rankFrame=(FrameLayout) headerView.findViewById(R.id.family_rank_fl);
		rankText=(TextView) headerView.findViewById(R.id.family_rank_tv);
		gridView=(MyGridView) headerView.findViewById(R.id.gridiew);
		levelLayout=(LinearLayout) headerView.findViewById(R.id.family_level_ll);
		levelImage=(ImageView) headerView.findViewById(R.id.family_level_img);
		progressView=(MyProgressView) headerView.findViewById(R.id.myprogressview3);
		familyNumText=(TextView) headerView.findViewById(R.id.family_num_tv);
		fundLayout=(LinearLayout) headerView.findViewById(R.id.family_fund_ll);
		fundText=(TextView) headerView.findViewById(R.id.family_fund_tv);
		leaderLayout=(LinearLayout) headerView.findViewById(R.id.family_leader_ll);
		leaderHeadImage=(ImageView) headerView.findViewById(R.id.leader_head_img);
		leaderNameText =(TextView) headerView.findViewById(R.id.family_leader_name_tv);
		memberLayout=(LinearLayout) headerView.findViewById(R.id.family_member_ll);
		memberCountText =(TextView) headerView.findViewById(R.id.family_member_count_tv);
		memberFrame1 =(FrameLayout) headerView.findViewById(R.id.framelayout1);
		memberHead1 =(ImageView) headerView.findViewById(R.id.head_img1);
		memberFrame2 =(FrameLayout) headerView.findViewById(R.id.framelayout2);
		memberHead2 =(ImageView) headerView.findViewById(R.id.head_img2);
		memberFrame3 =(FrameLayout) headerView.findViewById(R.id.framelayout3);
		memberHead3 =(ImageView) headerView.findViewById(R.id.head_img3);
		memberFrame4 =(FrameLayout) headerView.findViewById(R.id.framelayout4);
		memberHead4 =(ImageView) headerView.findViewById(R.id.head_img4);
		memberFrame5 =(FrameLayout) headerView.findViewById(R.id.framelayout5);
		memberHead5 =(ImageView) headerView.findViewById(R.id.head_img5);
		introduceText = (TextView) headerView.findViewById(R.id.family_introduce_tv);
		createTimeText = (TextView) headerView.findViewById(R.id.family_creat_time_tv);
	}

	/**
	 * When show is false no dialog appears and quietLoading is set instead, which is how
	 * broadcast-driven refreshes reload in the background. The reply comes back as request type
	 * 4001, and familyId also goes to execute as its second argument.
	 */
	private void loadFamily(boolean show) {
		if (show) {
			showLoadingDialog(R.string.loading_data, null);
		}
		else {
			quietLoading = true;
		}
		HashMap params=new HashMap();
		params.put("uid", getUid());
		params.put("familyCode", familyId);
		HttpRequest httpHelper=new HttpRequest(FamilyInfoActivity.this, FamilyInfoActivity.this, 4001, "http://mob.app.example/call.do?cmd=family.searchFamily");
		httpHelper.execute(params, familyId, 0);
	}
	private void setupViews() {
		titleText.setText("家族");
		scrollView.addContentView(headerView, 0);
		scrollView.setMarginHieght(0);
		titleLeftText.setText(R.string.back);
		titleLeftText.setOnClickListener(this);
		titleRightButton.setOnClickListener(this);
		titleRightView.setVisibility(View.GONE);
		chatLayout.setOnClickListener(this);
		addLayout.setOnClickListener(this);
		manageLayout.setOnClickListener(this);
		levelLayout.setOnClickListener(this);
		fundLayout.setOnClickListener(this);
		leaderLayout.setOnClickListener(this);
		memberLayout.setOnClickListener(this);
		// Makes the wallpaper area a square as wide as the screen.
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(screenWidth, screenWidth);
		wallpaperLayout.setLayoutParams(params);
		RelativeLayout.LayoutParams rparams=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Places the rank badge at the right edge, 60dp from the top, with 8dp right and bottom
		// margins, converted to pixels for this device.
		rparams.setMargins(0, StringUtils.dipToPx(getApplicationContext(), 60), StringUtils.dipToPx(getApplicationContext(), 8), StringUtils.dipToPx(getApplicationContext(), 8));
		rparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rankFrame.setLayoutParams(rparams);
		gridView.setOnItemClickListener(gridItemListener);
		// Sets the title bar's alpha to 0 over 1 ms, so it starts out hidden; message 20 below may
		// fade it back in.
		slideHelper = ViewPropertyAnimator.animate(titleLayout);
		slideHelper.setDuration(1);
		slideHelper.alpha(0);
		memberFrames = new ArrayList();
		memberFrames.add(memberFrame1);
		memberFrames.add(memberFrame2);
		memberFrames.add(memberFrame3);
		memberFrames.add(memberFrame4);
		memberFrames.add(memberFrame5);
		memberHeads = new ArrayList();
		memberHeads.add(memberHead1);
		memberHeads.add(memberHead2);
		memberHeads.add(memberHead3);
		memberHeads.add(memberHead4);
		memberHeads.add(memberHead5);
		// Needs the handler to exist already, which is why onCreate calls initHandler before
		// setupViews.
		handler.sendEmptyMessageDelayed(20, 500);
		
	}
	private void initHandler() {
		handler=new Handler(){
			@SuppressWarnings("incomplete-switch")
			@Override
			public void handleMessage(Message msg) {
				// Runs for every message, including the delayed title message 20, so any loading
				// dialog shown before is closed.
				dismissLoadingDialog();
				switch (msg.what) {
				case 20:
					int y = (int) titleLayout.getTranslationY();
					// Shows the title bar again only if it has not been moved more than 100 px up
					// and the content has been scrolled.
					if ((y > -100) && (scrollView.getScrollY() > 0)) {
						slideHelper.alpha(1);
					}
					break;
				case 4001:
					familyInfo = (FamilyInfo) msg.obj;
					if (familyInfo != null) {
						// Keeps the member list for the grid adapter; on a null reply
						// showFamilyInfo does nothing.
						members=familyInfo.getMembers();
					}
					showFamilyInfo();
					break;
				case 4002:
					// After a join request succeeds, sets join status to 0, which showFamilyInfo
					// treats as not yet a member, so the join button stays shown. The refresh
					// broadcast is one this activity also listens for.
					familyInfo.setJoinStatus(0);
					showFamilyInfo();
					sendBroadcast(new Intent("com.xiehou.action.family.info_fresh"));
					break;
				case 4004://退出
					// The quit broadcast is one of the actions this activity registers for, and
					// onReceive finishes the page on it.
					sendBroadcast(new Intent("com.xiehou.action.family.quit"));
					break;
					
				case 100000:
					// Every request error lands here whatever its type. A null or empty text shows
					// the generic load error, "-1" means the login expired and sends the user to
					// log in again, and any other text is shown as is.
					String result = (String) msg.obj;
					if (result == null) {
						showToast(getString(R.string.error_load_data));
					} else if (result.equals("-1")) {
						showToast(getString(R.string.need_relogin));
						relogin();
					} else if (result.equals("")) {
						showToast(getString(R.string.error_load_data));
					} else {
						showToast(result);
					}
					break;
				}
			}
		};
		
	}

	final void showFamilyInfo() {
		if(familyInfo!=null){
			// Only loads a wallpaper when a URL is present, so an empty URL leaves the current
			// image in place.
			if(StringUtils.isNotEmpty(familyInfo.getWallpaperUrl())){
				imageLoader.displayImage(familyInfo.getWallpaperUrl(), wallpaperImage);
			}
			titleText.setText(familyInfo.getName());
			rankText.setText(new StringBuilder(String.valueOf(familyInfo.getRank())).toString());
			// Example: level 0 shows icon 1, level 12 shows icon 10, and level 4 uses index 3, the
			// fourth icon.
			if (familyInfo.getLevel() < 1) {
				levelImage.setImageResource(levelDrawables[0]);
			} else if (familyInfo.getLevel() > 10) {
				levelImage.setImageResource(levelDrawables[9]);
			} else {
				levelImage.setImageResource(levelDrawables[familyInfo.getLevel()-1]);
			}
			progressView.setTextViewContent(new StringBuilder(String.valueOf(familyInfo.getExp())).append("/").append(familyInfo.getNextLevelExp()).toString());
			// Bar color depends on level: above 8 is yellow, 6 to 8 is blue, and 5 or lower is
			// grey; level 7, for example, gets the blue bar.
			progressView.setProgress(familyInfo.getExp(), familyInfo.getNextLevelExp(), familyInfo.getLevel()>8?R.drawable.bg_family_progress_yellow:familyInfo.getLevel()>5?R.drawable.bg_family_progress_blue:R.drawable.bg_family_progress_grey);
			familyNumText.setText(new StringBuilder(String.valueOf(familyInfo.getFamilyCode())).toString());
			leaderNameText.setText(familyInfo.getLeaderName());
			imageLoader.displayImage(familyInfo.getLeaderHead(), leaderHeadImage, R.drawable.commhead);
			createTimeText.setText(familyInfo.getCreateTime()==null?"":familyInfo.getCreateTime());
			introduceText.setText(familyInfo.getIntroduce());
			// A join status above 0 marks the viewer as a member: the fund, more-actions button
			// and chat are shown and the join button is hidden.
			if (familyInfo.getJoinStatus() > 0) {//说明是家族成员
				fundLayout.setVisibility(View.VISIBLE);
				// Shows the fund amount in red followed by the diamond label, for example a fund
				// of 300 becomes a red "300" then "钻石".
				fundText.setText(Html.fromHtml(new StringBuilder("<font color=\"red\">").append(familyInfo.getFund()).append("</font>").append("钻石").toString()));
				titleRightButton.setVisibility(View.VISIBLE);
				addLayout.setVisibility(View.GONE);
				chatLayout.setVisibility(View.VISIBLE);
				// Saves the viewer's family sign to preferences for other screens; a sign above 0
				// also shows the manage button.
				preferenceHelper.putInt("family_sign", familyInfo.getFamilySign());
				if (familyInfo.getFamilySign() > 0) {
					manageLayout.setVisibility(View.VISIBLE);
				}else {
					manageLayout.setVisibility(View.GONE);
				}
			}else {
				addLayout.setVisibility(View.VISIBLE);
				manageLayout.setVisibility(View.GONE);
				chatLayout.setVisibility(View.GONE);
			}
			showMembers();
			// A new adapter is built on each redraw so the grid always reflects the latest members
			// list.
			memberAdapter=new FamilyMemberGridAdapter(screenWidth, this, false, members);
			memberAdapter.setFamilyStyle(true);
			gridView.setAdapter(memberAdapter);
		}
	}
	private void showMembers() {
		int size=familyInfo.getMaxMemberCount();
		// Example: 12 members out of a maximum of 50 reads "家族成员" then "12/50" on the next line.
		memberCountText.setText(new StringBuilder("家族成员\n").append(familyInfo.getMemberCount()).append("/").append(size).toString());
		// Hides all five slots first so a reload with fewer heads leaves no stale avatars visible.
		for (int i = 0; i < 5; i++) {
			((FrameLayout)memberFrames.get(i)).setVisibility(View.GONE);
		}
		String memberStr=familyInfo.getMemberHeads();
		if(StringUtils.isNotEmpty(memberStr)){
			try {
				// memberHeads holds a JSON array of avatar URLs; each entry fills the next slot in
				// order.
				JSONArray fias=new JSONArray(memberStr);
				int len=fias.length();
				for (int i = 0; i < len; i++) {
					((FrameLayout)memberFrames.get(i)).setVisibility(View.VISIBLE);
					imageLoader.displayImage(fias.getString(i), (ImageView)memberHeads.get(i), R.drawable.commhead);
				}
			} catch (Exception e) {
				// bad data or more heads than frames: keep the heads shown so far
			}
		}
	}
	/**
	 * Any tap on the member grid opens the full member list, whatever cell was tapped.
	 */
	AdapterView.OnItemClickListener gridItemListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(FamilyInfoActivity.this, FamilyMemberListActivity.class);
			intent.putExtra("familyInfo", familyInfo);
			startActivity(intent);
		}
	};
	/**
	 * Sends uid, family code and login key; the reply is handled as request type 4002. familyInfo
	 * must already be loaded, as the add button can only be reached once it is shown.
	 */
	private void applyJoin() {
		showLoadingDialog(R.string.loading_data, null);
		HashMap params=new HashMap();
		params.put("uid", getUid());
		params.put("familyCode", familyInfo.getFamilyCode());
		params.put("loginKey", getLoginKey());
		HttpRequest httpHelper=new HttpRequest(FamilyInfoActivity.this, FamilyInfoActivity.this, 4002, "http://mob.app.example/call.do?cmd=family.applyJoin");
		httpHelper.execute(params, 0, 0);
	}
	/**
	 * Same parameters as applyJoin, with the reply handled as request type 4004.
	 */
	final void quitFamily() {
		showLoadingDialog(R.string.loading_data, null);
		HashMap params=new HashMap();
		params.put("uid", getUid());
		params.put("familyCode", familyInfo.getFamilyCode());
		params.put("loginKey", getLoginKey());
		HttpRequest httpHelper=new HttpRequest(FamilyInfoActivity.this, FamilyInfoActivity.this, 4004, "http://mob.app.example/call.do?cmd=family.quitFamily");
		httpHelper.execute(params, 0, 0);
	}

	@Override
	public void onReceive(Intent intent) {
		// A refresh reloads quietly without a dialog; a quit closes this page.
		if (intent.getAction().equals("com.xiehou.action.family.info_fresh")) {
			loadFamily(false);
		}else if (intent.getAction().equals("com.xiehou.action.family.quit")) {
			finish();
		}
	}
	
	@Override
	public void onRequestSuccess(Object result, Object cookie, Object param3, int requestType, int resultSize, int curSize) {
		Message msg = new Message();
		msg.what = requestType;
		msg.obj = result;
		handler.sendMessage(msg);
		
	}
	@Override
	public void onRequestError(String error, int requestType, int step) {
		// All errors use the single code 100000, so the handler cannot tell which request failed.
		Message msg = new Message();
		msg.what = 100000;
		msg.obj = error;
		handler.sendMessage(msg);
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv://返回
			finish();
			break;

		case R.id.title_right_imagebutton://更多操作
			// The more-actions menu opens only once family data exists. The dialog is created once
			// and reused, and its listener is set again each time it is shown.
			if(familyInfo!=null){
				if (listDialog == null) {
					listDialog = new CommListviewDialog(this);
				}
				listDialog.showItems(operationItems, R.string.operation);
				listDialog.setOnItemClickListener(operationListener);
			}
			break;
			
		case R.id.bottom_tool_add_ll:
			applyJoin();
			break;
			
		case R.id.family_level_ll://家族等级
			Intent levelIntent=new Intent(this, GeneralWebViewActivity.class);
			levelIntent.putExtra("name", "星语家族");
			levelIntent.putExtra("url", "http://mob.app.example/mobile/helper/family/family9.html");
			startActivity(levelIntent);
			break;
		case R.id.family_fund_ll://家族基金
			if(familyInfo!=null){
				Intent intent=new Intent(this, FamilyFundActivity.class);
				intent.putExtra("familyInfo", familyInfo);
				startActivity(intent);
			}
			
			break;
		case R.id.family_leader_ll://族长
			if(familyInfo!=null){
				// When the leader is the viewer, the viewer's own profile opens; otherwise a
				// UserInfo built from the leader's uid, name and head is passed to the other-user
				// profile.
				if(familyInfo.getLeaderUid().equals(getUid())){
					Intent userInfoIntent = new Intent(this, UserInfoSelfActivity.class);
					startActivity(userInfoIntent);
				}else {
					UserInfo userInfo=new UserInfo();
					userInfo.setUid(familyInfo.getLeaderUid());
					userInfo.setNickname(familyInfo.getLeaderName());
					userInfo.setHeadUrl(familyInfo.getLeaderHead());
					Intent userInfoIntent = new Intent(this, UserInfoOtherActivity.class);
					userInfoIntent.putExtra("userInfo", userInfo);
					startActivity(userInfoIntent);
				}
				
			}
			break;
		case R.id.family_member_ll://查看家族成员列表
			if(familyInfo!=null){
				Intent intent=new Intent(this, FamilyMemberListActivity.class);
				intent.putExtra("familyInfo", familyInfo);
				startActivity(intent);
			}
			break;
		}
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family_info);
		imageLoader = ImageLoader.getInstance(getApplicationContext());
		

	    preferenceHelper = new UserconfigShareprefence(this);
		// Registers for both family broadcasts so that changes made on other screens reach this
		// page through onReceive.
		receiver = new BaseReceiver(this, this);
		receiver.registerActions(new String[] { "com.xiehou.action.family.info_fresh" , "com.xiehou.action.family.quit" });
		Bundle bundle = getIntent().getExtras();
		Object obj = bundle.get("familyInfo");
		// With a FamilyInfo passed in, the page draws at once without a request; otherwise it
		// fetches by the "familyId" extra and shows a loading dialog.
		if (obj != null) {
			familyInfo = (FamilyInfo) obj;
			familyId = familyInfo.getFamilyCode();
			members=familyInfo.getMembers();
		}else {
			familyId = getIntent().getIntExtra("familyId", 0);
		}
		initHandler();
		// Views must be found before setupViews wires listeners to them, and the handler must
		// exist before setupViews posts message 20.
		initViews();
		setupViews();
		if(familyInfo!=null){
			showFamilyInfo();
		}else {
			loadFamily(true);
		}
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			// Unregisters the receiver that was registered in onCreate.
			unregisterReceiver(receiver);
		}
	}

	private void showToast(String text) {
		// Toasts go through the application instance rather than a per-activity Toast.
		XiehouApplication.getInstance().showToast(text);
	}

	/** 登录已过期：回到登录页 */
	private void relogin() {
		// Finishing here takes the user out of this family page once they are sent to log in.
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}
	
}
