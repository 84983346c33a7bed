/*
 * Shows a topic's details and lets the user join, leave, report it or edit its introduction.
 * initData takes the TopicInfo from the "info" extra and registers a receiver for
 * "com.xiehou.edit_topic_introduce". initView fills in the name and id and sets visibility from
 * the member role. initLayoutData shows the progress view and requests the full details, and their
 * reply fills in the introduction, the master, the member count and up to four member heads. The
 * back key, the left title text and a failed detail load each set result code 1211 with the
 * current member role under "id".
 */
package os.xiehou360.im.mei.activity.topic;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.Serializable;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.AlinBaseActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoSelfActivity;
import os.xiehou360.im.mei.broadcast.BaseReceiver;
import os.xiehou360.im.mei.broadcast.BroadcastListener;
import os.xiehou360.im.mei.util.StringUtils;
import os.xiehou360.im.mei.widget.CommListviewDialog;
import com.cn.nortenex.andengine.model.TopicInfo;
import com.cn.nortenex.andengine.model.UserInfo;
import com.cn.nortenex.andengine.entity.InviteRequest;
import com.branevia.imageview.loader.ImageLoader;

public class TopicInfoActivity extends AlinBaseActivity implements BroadcastListener{
	private BaseReceiver receiver;
	private ImageLoader imageLoader;
	private TextView introduceText,joinText,masterText,nameText,countText,numText;
	private LinearLayout memberLayout,addLayout,masterLayout,introduceLayout;
	/**
	 * Four slots each, filled in order by handleMessage from the comma-separated member heads.
	 */
	private FrameLayout memberFrames[];
	private ImageView masterHead,memberHeads[];
	/**
	 * Set when the detail reply arrives. handleClick ignores every click until then.
	 */
	private boolean loaded;
	/**
	 * Built from the detail reply and used by the master row and by transferMaster, so both depend
	 * on that reply having arrived.
	 */
	private UserInfo masterInfo;
	CommListviewDialog menuDialog;
	TopicInfo topic;
	
	/**
	 * The dialog is created once and reused. Role 1 gets the leave and report items; every other
	 * role gets only report.
	 */
	private void showMenu() {
		if (menuDialog == null) {
			menuDialog = new CommListviewDialog(this);
		}
		menuDialog.setMenuListener(new InfoMenuListener(this));
		if (topic.getMemberRole() == 1) {
			menuDialog.showItems(new String[] { "退出话题", "举报" },R.string.operation);
		} else {
			menuDialog.showItems(new String[] { "举报" },R.string.operation);
		}
	}
	
	private void loadInfo(){
		new InviteRequest(this, this, 2).loadTopicInfo(topic.getId(), userId);
	}
	
	/**
	 * Reads masterInfo.getUserId(), so calling it before the detail reply has set masterInfo
	 * throws a NullPointerException.
	 */
	final  void transferMaster(){
		new InviteRequest(this, this, -1).transferTopic(userId, masterInfo.getUserId(), type, topic.getId(), "");
	}
	
	final void quitTopic(){
		new InviteRequest(this, this, 2).quitTopic(topic.getId(), userId, type);
	}
	
	private void joinTopic(){
		new InviteRequest(this, this, 2).joinTopic(topic.getId(), userId, type);
	}
	
	
	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_topic_info);
	}
	
	/**
	 * Acts only on the introduction edit action. A missing "info" extra becomes an empty string,
	 * then both topic and the shown text are updated.
	 */
	@Override
	public void onIntroduceUpdated(Intent data) {
		if (data.getAction().equals("com.xiehou.edit_topic_introduce")) {
			String introduce = data.getStringExtra("info");
			if (introduce==null) {
				introduce="";
			}
			topic.setIntroduce(introduce);
			introduceText.setText(introduce);
		}
	}
	
	@Override
	protected void handleMessage(Message msg) {
		// Every reply clears loading and hides the progress view before it is inspected.
		loading = false;
		progressView.setVisibility(View.GONE);
		switch (msg.what) {
		case 52101:
			int type=msg.arg1;
			if (type==18) {
				loaded=true;
				// A reply without a TopicInfo shows a toast, returns the current role with result
				// 1211 and closes the screen.
				if (msg.obj!=null&&msg.obj instanceof TopicInfo) {
					TopicInfo response = (TopicInfo) msg.obj;
					introduceText.setText(response.getIntroduce());
					imageLoader.display(response.getMasterHead(), masterHead, R.drawable.commhead);
					
					masterInfo=new UserInfo();
					masterInfo.setUserId(response.getMasterId());
					masterInfo.setHead(response.getMasterHead());
					numText.setText(response.getMemberCount()+"");
					masterText.setText(response.getMasterName());
					String heads = response.getMemberHeads();
					if (StringUtils.isNotEmpty(heads)) {
						String[] headStrings = heads.split(",");
						if (headStrings!=null) {
							// At most four heads are shown: "a,b,c,d,e" fills the four frames and
							// drops e, and frames past the list length stay hidden.
							for (int i = 0; i < headStrings.length&&i<4; i++) {
								memberFrames[i].setVisibility(View.VISIBLE);
								imageLoader.display(headStrings[i], memberHeads[i], R.drawable.commhead);
							}
						}
					}
				}else{
					showToast("请求失败，请稍后再试...");
					Intent intent = new Intent();
					intent.putExtra("id", topic.getMemberRole());
					setResult(1211, intent);
					finish();
				}
			}else if (type==17) {
				joinText.setVisibility(View.VISIBLE);
				topic.setMemberRole(0);
				topic.setMemberCount(topic.getMemberCount()-1);
				numText.setText(topic.getMemberCount()+"");
				handleError(msg);
			}
			else if (type==16) {
				joinText.setVisibility(View.GONE);
				topic.setMemberRole(1);
				topic.setMemberCount(topic.getMemberCount()+1);
				numText.setText(topic.getMemberCount()+"");
				handleError(msg);
			}else if (type==-21) {
				handleError(msg);
			}
			break;
		case 52102:
			showToast((String) msg.obj);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void handleClick(View v) {
		if (loaded) {
			switch (v.getId()) {
				case R.id.title_right_imagebutton:
					showMenu();
					break;
				case R.id.topic_info_ll_member:
					Intent intent=new Intent(this, TopicMembersActivity.class);
					intent.putExtra("id", topic.getId());
					startActivity(intent);
					break;
				case R.id.topic_info_ll_add:
					Intent intent2=new Intent(this, TopicInviteActivity.class);
					intent2.putExtra("id", topic.getId());
					intent2.putExtra("info", topic.getName());
					intent2.putExtra("other_msg", topic.getCover());
					startActivity(intent2);
					break;
				case R.id.topic_info_ll_master:
					if (masterInfo!=null) {
						// Opens the user's own profile when the master is the current user;
						// otherwise opens the other-user screen with masterInfo and greet_from 7.
						if (masterInfo.getUserId().equals(userId)) {
							startActivity(new Intent(this, UserInfoSelfActivity.class));
						}else{
							Intent intent3 =new Intent(this,UserInfoOtherActivity.class);
							intent3.putExtra("userInfo", masterInfo);
							intent3.putExtra("greet_from", 7);
							startActivity(intent3);
						}
					}
					break;
				case R.id.topic_info_ll_introduce:
					// Requires role 2 or higher, but initView registers this row's click only for
					// role 2.
					if (topic.getMemberRole()>=2) {
						Intent intent4 =new Intent(this,TopicEditIntroduceActivity.class);
						intent4.putExtra("id", topic.getId());
						intent4.putExtra("info", topic.getIntroduce());
						startActivity(intent4);
					}
					break;
				case R.id.topic_tv_join:
					joinTopic();
					break;
				default:
					break;
			}
		}
	}
	
	@Override
	protected void initLayoutData() {
		progressView.setVisibility(View.VISIBLE);
		loadInfo();
	}
	
	@Override
	protected void initData() {
		Serializable info = getIntent().getSerializableExtra("info");
		// instanceof is false for null, so a missing or wrong-typed extra sets finishRequested.
		// The receiver is registered only when a topic was found.
		if (info != null && info instanceof TopicInfo) {
			topic = (TopicInfo) info;
			if (topic==null) {
				finishRequested=true;
			}else{
				loaded=false;
				imageLoader = ImageLoader.getInstance(this);
				receiver=new BaseReceiver(this, this);
				receiver.registerActions(new String[]{"com.xiehou.edit_topic_introduce"});
			}
		}else{
			finishRequested=true;
		}
	}
	
	@Override
	protected void initView() {
		leftText.setText(R.string.back);
		titleText.setText(R.string.topic_info);
		rightText.setVisibility(View.GONE);
		rightImage.setVisibility(View.VISIBLE);
		rightImage.setOnClickListener(this);
		// Role 2 hides the menu button. Any role above 0 hides the join button, and role 2 alone
		// makes the introduction row clickable and shows its arrow.
		if (topic.getMemberRole()==2) {
			rightImage.setVisibility(View.GONE);
		}
		
		memberLayout=(LinearLayout) findViewById(R.id.topic_info_ll_member);
		addLayout=(LinearLayout) findViewById(R.id.topic_info_ll_add);
		masterLayout=(LinearLayout) findViewById(R.id.topic_info_ll_master);
		introduceLayout=(LinearLayout) findViewById(R.id.topic_info_ll_introduce);
		memberLayout.setOnClickListener(this);
		addLayout.setOnClickListener(this);
		masterLayout.setOnClickListener(this);
		
		nameText=(TextView) findViewById(R.id.topic_info_tv_name);
		countText=(TextView) findViewById(R.id.topic_info_tv_num);
		introduceText=(TextView) findViewById(R.id.topic_info_tv_introduce);
		masterText=(TextView) findViewById(R.id.topic_info_tv_master);
		masterHead=(ImageView) findViewById(R.id.topic_info_iv_master);
		numText=(TextView) findViewById(R.id.topic_tv_num);
		
		FrameLayout frame1=(FrameLayout) findViewById(R.id.topic_fl1);
		FrameLayout frame2=(FrameLayout) findViewById(R.id.topic_fl2);
		FrameLayout frame3=(FrameLayout) findViewById(R.id.topic_fl3);
		FrameLayout frame4=(FrameLayout) findViewById(R.id.topic_fl4);
		
		frame1.setVisibility(View.GONE);
		frame2.setVisibility(View.GONE);
		frame3.setVisibility(View.GONE);
		frame4.setVisibility(View.GONE);
		
		memberFrames=new FrameLayout[]{frame1,frame2,frame3,frame4};
		
		ImageView headImage1=(ImageView) findViewById(R.id.topic_iv_head1);
		ImageView headImage2=(ImageView) findViewById(R.id.topic_iv_head2);
		ImageView headImage3=(ImageView) findViewById(R.id.topic_iv_head3);
		ImageView headImage4=(ImageView) findViewById(R.id.topic_iv_head4);
		
		memberHeads=new ImageView[]{headImage1,headImage2,headImage3,headImage4};
		
		joinText=(TextView) findViewById(R.id.topic_tv_join);
		joinText.setOnClickListener(this);
		joinText.setVisibility(View.VISIBLE);
		
		ImageView goView=(ImageView) findViewById(R.id.topic_info_iv_go);
		goView.setVisibility(View.GONE);
		if (topic.getMemberRole()>0) {
			joinText.setVisibility(View.GONE);
		}
		if (topic.getMemberRole()==2) {
			introduceLayout.setOnClickListener(this);
			goView.setVisibility(View.VISIBLE);
		}
		
		nameText.setText(topic.getName());
		countText.setText(topic.getId());
	}
	
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("id", topic.getMemberRole());
		setResult(1211, intent);
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View v) {
		// The left title text finishes with the same result as the back key. Every other click
		// goes through handleClick, and so waits for loaded.
		if (v.getId() == R.id.title_left_tv) {
			Intent intent = new Intent();
			intent.putExtra("id", topic.getMemberRole());
			setResult(1211, intent);
			finish();
		}else{
			handleClick(v);
		}
	}
	
	@Override
	protected void onDestroy() {
		// receiver stays null when initData found no topic, so it is unregistered only if it was
		// created.
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroy();
	}
}
