/*
 * Shows a tip bar explaining why a chat message cannot be sent, chosen by a numeric restriction
 * code, with an optional action link below it. Both constructors inflate the layout, so its views
 * exist before setContent is called. setContent stores the owning activity references and the
 * code, sets the message text and whether the divider and action are visible, and then makes the
 * whole view visible. The click listener is built separately for each code and either records a
 * click and sends a gift, or opens the blacklist, profile edit, video verification or VIP screen
 * through whichever activity reference is non-null.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.ChatActivity;
import os.xiehou360.im.mei.activity.SettingBlackListActivity;
import os.xiehou360.im.mei.activity.authenhead.AuthenHeadEnterActivity;
import os.xiehou360.im.mei.activity.channel.ChatPersonActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoEditActivity;
import os.xiehou360.im.mei.activity.vip.VipMainActivity;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.utils.ClickAnalysisConfigs;
import os.xiehou360.im.mei.utils.MessageTipUtil;

/**
 * 聊天限制提示
 */
public class ChatLimitTipView extends LinearLayout {

	private TextView tip_tv;
	private View devide_view;
	private TextView operation_tv;
	private UserconfigShareprefence userconfigShareprefence;
	/**
	 * Last code passed to setContent; each click listener keeps its own copy of the code, so
	 * changing this field does not change what an existing listener does.
	 */
	private int type;
	private boolean init;
	/**
	 * Owning screens passed in by setContent; click handlers use chatActivity first, and only
	 * codes 404 and 414 fall back to personActivity.
	 */
	private ChatActivity chatActivity;
	private ChatPersonActivity personActivity;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public ChatLimitTipView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Created before init() because setContent reads the stored profile-completeness value and
		// the click handlers record click counts through it.
		userconfigShareprefence = new UserconfigShareprefence(context);
		init();
	}

	public ChatLimitTipView(Context context) {
		super(context);
		userconfigShareprefence = new UserconfigShareprefence(context);
		init();

	}

	public void init() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as the root attaches the layout's children directly to this view, so
		// the findViewById calls that follow find them.
		inflater.inflate(R.layout.include_chat_limit_tip, this);
		tip_tv = (TextView) findViewById(R.id.tip_tv);
		devide_view = findViewById(R.id.devide_view);
		operation_tv = (TextView) findViewById(R.id.operation_tv);
		init = true;
	}

	public void setContent(String content) {

	}

	/**
	 * vipModle is used only for codes 411 and 414. Codes without an action hide the divider and
	 * action and clear the listener, because the same view is reused and could otherwise keep a
	 * link from an earlier code. An unlisted code changes no text but still makes the view
	 * visible.
	 */
	public void setContent(int vipModle, int type, ChatActivity chatActivity,
			ChatPersonActivity personActivity) {
		this.chatActivity = chatActivity;
		this.personActivity = personActivity;
		this.type = type;
		switch (type) {
		case 401:// 需先得到对方回复，可赠送礼物
			tip_tv.setText("你必须先得到对方的回复才能发送更多消息，当对方回复你后就可以继续聊天。赠送礼物可增加得到对方回复的机会。");
			devide_view.setVisibility(VISIBLE);
			operation_tv.setVisibility(VISIBLE);
			operation_tv.setText(R.string.chat_limit_tip1_operation);
			operation_tv.setOnClickListener(getOncClickListener(type));
			break;
		case 402:// 发送失败，1分钟内只能向2位非好友恋恋用户打招呼，请稍后再试吧。
			tip_tv.setText("消息发送失败，1分钟内只能向2位非好友恋恋用户打招呼，请稍后再试吧。");
			devide_view.setVisibility(GONE);
			operation_tv.setVisibility(GONE);
			operation_tv.setOnClickListener(null);
			break;
		case 403:// 发送失败，对方已将你拉黑！
			tip_tv.setText("消息发送失败，对方已将你拉黑！");
			devide_view.setVisibility(GONE);
			operation_tv.setVisibility(GONE);
			operation_tv.setOnClickListener(null);
			break;
		case 404:// 对方在你的黑名单里，无法发消息，如要发送请先从黑名单移除。
			tip_tv.setText("对方在你的黑名单里，无法发送消息，如要发送请先从黑名单移除。");
			devide_view.setVisibility(VISIBLE);
			operation_tv.setVisibility(VISIBLE);
			operation_tv.setText("从黑名单移除>");
			operation_tv.setOnClickListener(getOncClickListener(type));
			break;
		case 405:// 非好友不可发语音!
			tip_tv.setText("非好友不可发语音!");
			devide_view.setVisibility(GONE);
			operation_tv.setVisibility(GONE);
			operation_tv.setOnClickListener(null);
			break;
		case 406:// 非好友不可发图片!
			tip_tv.setText("非好友不可发图片!");
			devide_view.setVisibility(GONE);
			operation_tv.setVisibility(GONE);
			operation_tv.setOnClickListener(null);
			break;
		case 407:// 每天最多可同20人打招呼，请明天再试。
			tip_tv.setText("每天最多可同20人打招呼，请明天再试。");
			devide_view.setVisibility(GONE);
			operation_tv.setVisibility(GONE);
			operation_tv.setOnClickListener(null);
			break;
		case 411:// 注册限制提示
			tip_tv.setText(MessageTipUtil.getRegistTip(vipModle));
			devide_view.setVisibility(GONE);
			operation_tv.setVisibility(GONE);
			operation_tv.setOnClickListener(null);
			break;
		case 412:// 对方设置了资料的完整度大于60%才能和TA聊天，你现在的资料完整度为x%，请先完善个人资料吧
			// The percentage comes from the stored "user_info_complete" value, with 0 when it is
			// unset; a stored 45 gives "...完整度为45%，请先完善个人资料吧".
			tip_tv.setText("对方已经设置资料的完整度大于60%才能和TA聊天，你现在的资料完整度为"
					+ userconfigShareprefence.getIntValue("user_info_complete", 0) + "%，请先完善个人资料吧");
			// Gravity is set to left only here and never reset, so tips shown afterwards for other
			// codes stay left-aligned.
			tip_tv.setGravity(Gravity.LEFT);
			devide_view.setVisibility(VISIBLE);
			operation_tv.setVisibility(VISIBLE);
			operation_tv.setText("完善资料>");
			operation_tv.setOnClickListener(getOncClickListener(type));
			break;
		case 413:// 对方设置了只有通过真实认证的用户才可搭讪，是否进行视频认证？
			tip_tv.setText("对方设置了只有通过真实认证的用户才可搭讪，是否进行视频认证？");
			devide_view.setVisibility(VISIBLE);
			operation_tv.setVisibility(VISIBLE);
			operation_tv.setText("立即认证>");
			operation_tv.setOnClickListener(getOncClickListener(type));
			break;
		case 414:// VIP限制提示
			tip_tv.setText(MessageTipUtil.getVipTip(vipModle));
			devide_view.setVisibility(VISIBLE);
			operation_tv.setVisibility(VISIBLE);
			operation_tv.setText("升级VIP >");
			operation_tv.setOnClickListener(getOncClickListener(type));
			break;
		default:
			break;
		}

		setVisibility(VISIBLE);
	}

	/**
	 * The code is captured as a final parameter, so the listener acts on the code it was built
	 * with.
	 */
	private OnClickListener getOncClickListener(final int type) {

		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (type) {
				case 401:// 赠送礼物
					// Codes 401, 412 and 413 do nothing when only personActivity was supplied.
					if (chatActivity != null) {
						// The click is counted before the gift is sent.
						userconfigShareprefence.addOneClick(ClickAnalysisConfigs.MESSAGE_GIFT_CLICK, 0);
						chatActivity.sendGift();
					}

					break;
				case 402:

					break;
				case 403:

					break;
				case 404:// 打开黑名单
					if (chatActivity != null) {
						Intent it = new Intent(chatActivity, SettingBlackListActivity.class);
						chatActivity.startActivity(it);
					} else {
						Intent it = new Intent(personActivity, SettingBlackListActivity.class);
						personActivity.startActivity(it);
					}

					break;
				case 405:

					break;
				case 406:

					break;
				case 407:

					break;
				case 411:

					break;
				case 412:// 完善资料
					if (chatActivity != null) {
						userconfigShareprefence.addOneClick(ClickAnalysisConfigs.MESSAGE_USERINFO_ADD_CLICK, 0);
						Intent it = new Intent(chatActivity, UserInfoEditActivity.class);
						// The stored user info goes to the edit screen under the key "userifno",
						// so the receiving screen must read that exact key.
						it.putExtra("userifno", userconfigShareprefence.getUserinfo());
						chatActivity.startActivity(it);
					}

					break;
				case 413:// 视频认证
					if (chatActivity != null) {
						Intent it = new Intent(chatActivity, AuthenHeadEnterActivity.class);
						chatActivity.startActivity(it);
					}

					break;
				case 414:// 升级VIP
					if (chatActivity != null) {
						Intent it = new Intent(chatActivity, VipMainActivity.class);
						chatActivity.startActivity(it);
					} else {
						Intent it = new Intent(personActivity, VipMainActivity.class);
						personActivity.startActivity(it);
					}

					break;
				default:
					break;
				}
			}
		};
	}

	public boolean isInit() {
		return init;
	}

	/**
	 * Only changes the flag; the layout is not inflated again.
	 */
	public void setInit(boolean init) {
		this.init = init;
	}

}
