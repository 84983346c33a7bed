/*
 * Walks the user through creating a topic in three stages that share one layout: a condition
 * check, a detail form and an invite screen. onRefresh requests the creation conditions, and
 * handleMessage parses the reply with showConditions and enables or disables the go button. After
 * that, showStep moves between the stages as the user clicks. The icon is chosen in
 * TopicSelectIconActivity, and the choice comes back as a broadcast that sets iconId, iconUrl and
 * otherMsg; submitTopic refuses to send until iconId is nonzero. The reply carrying the new topic
 * id opens the invite stage and reveals the enter button, which passes id, name and icon on to
 * TopicDetailActivity.
 */
package os.xiehou360.im.mei.activity.topic;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cn.nortenex.andengine.model.TopicInfo;
import com.cn.nortenex.andengine.entity.TopicRequest;
import com.branevia.imageview.loader.ImageLoader;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.AlinBaseActivity;
import os.xiehou360.im.mei.broadcast.BaseReceiver;
import os.xiehou360.im.mei.broadcast.BroadcastListener;
import os.xiehou360.im.mei.util.StringUtils;

public class TopicCreateActivity extends AlinBaseActivity implements BroadcastListener {

	private LinearLayout createLayout;
	private ConditionPanel conditionPanel;
	private ScrollView scrollView;
	private DetailPanel detailPanel;
	private ImageLoader imageLoader;
	private LinearLayout inviteLayout;
	private InvitePanel invitePanel;
	
	private BaseReceiver receiver;
	
	/**
	 * Zero means no icon has been chosen; a selection broadcast stores the received index plus
	 * one, so index 0 becomes 1 and passes the check in submitTopic.
	 */
	private int iconId;
	private String iconUrl;
	private String otherMsg;
	private String topicId;
	private String topicName;
	
	@Override
	protected void setLayout() {
		setContentView(R.layout.activity_topic_create);
	}

	@Override
	protected void initData() {

		conditionPanel = new ConditionPanel(this);
		detailPanel = new DetailPanel(this);
		invitePanel = new InvitePanel(this);
		// Every string starts empty rather than null, so it can go into intents and TopicInfo
		// before any topic exists.
		topicId = topicName = iconUrl = otherMsg = "";
		iconId = 0;
		
		receiver = new BaseReceiver(this, this);
		// Registered here and unregistered in onDestroy.
		receiver.register(new String[]{"com.xiehou.select_topic_icon" });
	}

	@Override
	protected void initViews() {
		
		backText.setText(R.string.back);
		rightText.setText(R.string.enter_topic);
		titleText.setText(R.string.create_topic);
		rightText.setOnClickListener(this);
		// Stays hidden until showStep(2), so the topic cannot be entered before it has an id.
		rightText.setVisibility(View.GONE);
		
		createLayout = (LinearLayout) findViewById(R.id.topic_create_ll1);
		scrollView = (ScrollView) findViewById(R.id.topic_create_sv2);
		inviteLayout = (LinearLayout) findViewById(R.id.topic_create_ll3);
		
		conditionPanel.bind(
				R.id.topic_create_tv_condition1, R.id.topic_create_tv_condition2,
				R.id.topic_create_tv_condition3, R.id.topic_create_tv_condition4,
				R.id.topic_create_tv_go
				);
		conditionPanel.goText.setOnClickListener(this);
		
		detailPanel.bind(
				R.id.topic_et1, R.id.topic_tv_assist1,
				R.id.topic_et2, R.id.topic_tv_assist2,
				R.id.topic_ll_icon, R.id.topic_iv_icon,
				R.id.topic_create_tv);
		detailPanel.createText.setOnClickListener(this);
		detailPanel.iconLayout.setOnClickListener(this);
		
		invitePanel.bind(R.id.topic_tv_num, R.id.topic_create_tv_invite);
		invitePanel.inviteText.setOnClickListener(this);
	}

	@Override
	public void onBroadcast(Intent intent) {// 接收广播
		if(intent.getAction().equals("com.xiehou.select_topic_icon")) {
			// 选择了Icon
			int id = intent.getIntExtra("id", 0);
			// A missing "id" extra reads as 0 and so also gives iconId 1, while a negative id
			// keeps the earlier choice.
			if(id > -1) {
				iconId = id + 1;
			}
			String str = intent.getStringExtra("info");
			if(str != null) {
				iconUrl = str;
				// The loader is fetched only when the first icon arrives.
				if(imageLoader == null) {
					imageLoader = ImageLoader.getInstance(this);
				}
				imageLoader.display(iconUrl, detailPanel.iconImage, R.drawable.img_default);
			}
			str = intent.getStringExtra("other_msg");
			if(str != null) {
				otherMsg = str;
			}
		}
	}

	@Override
	protected void handleMessage(Message msg) {// action结果处理
		dismissLoading();
		switch (msg.what) {
		case 52101:// 请求成功
			switch(msg.arg1) {
			// A reply with arg1 13 carries the condition text; if it parses, the condition stage
			// opens with go enabled, otherwise the error view is shown.
			case 13:
				if(msg.obj != null && msg.obj instanceof String
						&& showConditions((String)msg.obj)) {
					showStep(0);
					conditionPanel.goText.setEnabled(true);
					conditionPanel.goText.setText(R.string.create_topic_go);
				} else {
					showError();
				}
				break;
			// A reply with arg1 14 carries the new topic id as an Integer, which is kept as a
			// string and shown on the invite stage.
			case 14:
				if(msg.obj != null && msg.obj instanceof Integer) {
					topicId = msg.obj.toString();
					invitePanel.numberText.setText(topicId);
					showStep(2);
				}
				break;
			}
			break;
		case 52102:// 失败
			// A failure reply can still carry a parseable condition list; it is shown with go
			// disabled and a different label, and only unparseable text falls back to handleError.
			switch(msg.arg2) {
			case 13:
				if(showConditions((String)msg.obj)) {
					showStep(0);
					conditionPanel.goText.setEnabled(false);
					conditionPanel.goText.setText(R.string.create_topic_no);
				} else {
					handleError(msg);
				}
				break;
			default:
				handleError(msg);
				break;
			}
			break;
		}
	}

	@Override
	protected void onViewClick(View v) {// 点击响应
		switch (v.getId()) {
		case R.id.title_right_tv:// 进去事件圈
			Intent intent = new Intent(this, TopicDetailActivity.class);
			
			TopicInfo info = new TopicInfo();
			info.setTopicId(topicId);
			info.setName(topicName);
			info.setIconUrl(iconUrl);
			intent.putExtra("info", info);
			
			startActivity(intent);
			// Finishing removes the creation screen, so going back from the detail page skips it.
			finish();
			break;
		case R.id.topic_create_tv_go:// 填写话题信息
			showStep(1);
			break;
		case R.id.topic_ll_icon:
			// 选择icon
			Intent intent1 = new Intent(this, TopicSelectIconActivity.class);
			intent1.putExtra("id", iconId);
			startActivity(intent1);
			break;
		case R.id.topic_create_tv:
			submitTopic();
			break;
		case R.id.topic_create_tv_invite:
			// 邀请用户
			Intent intent2 = new Intent(this, TopicInviteActivity.class);
			intent2.putExtra("info", topicName);
			intent2.putExtra("id", topicId);
			intent2.putExtra("other_msg", otherMsg);
			startActivity(intent2);
			break;
		}
	}

	@Override
	protected void onRefresh() {// 刷新
		requestConditions();// 重新请求发表条件
		showLoading();
	}
	
	/**
	 * Each step only changes the views it names, so the stages rely on being reached in order 0,
	 * 1, 2; any other value does nothing.
	 */
	private void showStep(int step) {// 显示创建位置
		switch(step) {
		case 0:
			createLayout.setVisibility(View.VISIBLE);// 初始确认
			break;
		case 1:
			createLayout.setVisibility(View.GONE);
			scrollView.setVisibility(View.VISIBLE);// 填写信息
			break;
		case 2:
			scrollView.setVisibility(View.GONE);// 邀请好友
			inviteLayout.setVisibility(View.VISIBLE);
			rightText.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	private boolean showConditions(String result) {// 显示条件列表
		if(!StringUtils.isNotEmpty(result)) {
			return false;
		}
		
		// Items are separated by "~~" and each item is "flag#text"; for example "0#A~~1#B" fills
		// two rows, gives the first a warning icon and hides rows 3 and 4.
		String[] con = result.split("~~");// 分割条件
		
		if(con == null || result.length() < 1) {
			return false;
		}
		
		int len = con.length; 
		// Only four text views exist, so any items beyond the fourth are ignored.
		if(len > 4) {
			len = 4;
		}
		TextView[] tvs = {
				conditionPanel.conditionText1, conditionPanel.conditionText2,
				conditionPanel.conditionText3, conditionPanel.conditionText4
		};
		for(int i=0; i < len; i++) {// 条件显示
			String[] string = con[i].split("#");
			// One malformed item makes the whole result false, even though earlier rows already
			// have their text set.
			if(string == null || string.length < 2) {
				return false;
			}
			// Only the flag "0" adds the left warning icon; other flags leave the row plain.
			if(string[0].equals("0")) {// 显示警告图标
				tvs[i].setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.icon_warn_topic, 0, 0, 0);
			}
			tvs[i].setText(string[1]);
		}
		// 不足4条隐藏
		for(int i=len; i<4; i++) {
			// Hidden rows are never made visible again by a later call.
			tvs[i].setVisibility(View.GONE);
		}
		
		return true;
	}
	
	private void requestConditions() {// 请求条件
		new TopicRequest(this, this, 2).requestCreateCondition(userId);
	}
	
	/**
	 * Checks name, then intro, then icon, and shows a toast for the first one missing; topicName
	 * is stored once the name passes, even if a later check fails.
	 */
	private void submitTopic() {// 提交话题、使用图标等信息
		String name = detailPanel.nameEdit.getText().toString().trim();
		if(name.length() == 0) {
			showToast("话题名不能为空");
		} else {
			topicName = name;
			String intro = detailPanel.introEdit.getText().toString().trim();
			if(intro.length() == 0) {
				showToast("话题介绍不能为空");
			} else if(iconId == 0) {
				showToast("请选择一个图标");
			} else {
				// The icon index is sent as a string; the new topic id comes back through
				// handleMessage.
				new TopicRequest(this, this, 2).createTopic(
						userId, sortType, iconId + "", topicName, intro);
			}
		}
	}

	@Override
	protected void onDestroy() {
		if(receiver != null) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}
}
