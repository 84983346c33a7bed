/*
 * Renders a list of marriage-related NotificationIQ messages as rows with an avatar, a sender
 * name, a text line and up to two buttons. getView splits each message body into a numeric type
 * code and optional text, then a switch on that code picks the row text, the button labels,
 * whether each button is shown or enabled, and which listener is attached. Every listener comes
 * from the ChatMsgGreetOrMarryActivity passed to setGreetOrMarryActivity. That activity must
 * therefore be set before the list draws any row. setMessages only swaps the list reference, so
 * the caller must ask the adapter to refresh afterwards.
 */
package os.xiehou360.im.mei.activity.channel;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elderen.client.NotificationIQ;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cn.nortenex.andengine.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoSelfActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.live.CircleTransform;
import os.xiehou360.im.mei.widget.UserNameTextView;

public class ChatMarryMsgAdapter extends BaseAdapter {

	/**
	 * Rows come from this list. It starts empty and is replaced as a whole by setMessages. It must
	 * not be null, because getCount and getView call methods on it directly.
	 */
	private List<NotificationIQ> messages;
	private LayoutInflater mLayoutInflater;
	private Resources mResources;
	/**
	 * Read once per bound row to get the stored marryLevel value.
	 */
	private UserconfigShareprefence userconfigShareprefence;
	/**
	 * Stays null until setGreetOrMarryActivity is called. getView calls it for avatar clicks and
	 * for most message types.
	 */
	private ChatMsgGreetOrMarryActivity greetOrMarryActivity;
	private Context mContext;
	/**
	 * Holds the views found once when a row is inflated. It is stored as the row's tag so recycled
	 * rows skip the findViewById lookups.
	 */
	class ViewHolder {
		TextView content_tv;
		View line_view1, line_view2;
		ImageView head_img;
		Button btn_agree, btn_refuse;
		UserNameTextView username_tv;
        TextView messge_state_tv;
	}
	public ChatMarryMsgAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
		mResources = context.getResources();
		messages = new ArrayList<NotificationIQ>();
		userconfigShareprefence = new UserconfigShareprefence(context);
		mContext=context;
	}
	/**
	 * Call this before the list is shown, because getView relies on this activity for its click
	 * listeners.
	 */
	public void setGreetOrMarryActivity(ChatMsgGreetOrMarryActivity activity){
		this.greetOrMarryActivity=activity;
	}
	/**
	 * Keeps the caller's list itself, not a copy, and does not trigger a redraw.
	 */
	public void setMessages(List<NotificationIQ> msgs) {
		messages = msgs;
	}
	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it is not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Declared final so the avatar click listener below can capture it.
		final NotificationIQ message = messages.get(position);
		final ViewHolder holder;
		// Inflates and caches the child views only for a new row. A recycled row gets its holder
		// back from the tag.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.listitem_channel_msg_marry, null);
			holder = new ViewHolder();
			holder.head_img = (ImageView) convertView
					.findViewById(R.id.head_img);
			holder.btn_agree = (Button) convertView
					.findViewById(R.id.btn_agree);
			holder.username_tv = (UserNameTextView) convertView
					.findViewById(R.id.username_tv);
			holder.btn_refuse = (Button) convertView
					.findViewById(R.id.btn_refuse);
			holder.messge_state_tv = (TextView) convertView
					.findViewById(R.id.messge_state_tv);
			holder.content_tv = (TextView) convertView
					.findViewById(R.id.content_tv);
			holder.line_view1 = convertView.findViewById(R.id.line_view1);
			holder.line_view2 = convertView.findViewById(R.id.line_view2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Loads the avatar through the application-level Glide instance with a circular transform.
		// The commhead drawable is shown until the image arrives.
		Glide.with(XiehouApplication.getInstance()).load(message.getHead()).transform(new CircleTransform(mContext)).placeholder(R.drawable.commhead).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.head_img);
		// A fresh listener is set on every bind, replacing the one left by the row's previous
		// message.
		holder.head_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a numeric sender uid other than "0" opens a profile. If the uid equals the
				// current user's uid the self page opens; otherwise the other-user page opens with
				// a UserInfo built from the message's uid, name and head.
				if(Commtool.isNumeric(message.getFromUid()) && !message.getFromUid().equals("0")){
					Intent it;
					if (message.getFromUid().equals(greetOrMarryActivity.getMyUid())) {
						it = new Intent(mContext, UserInfoSelfActivity.class);
						mContext.startActivity(it);
					} else {
						it = new Intent(mContext, UserInfoOtherActivity.class);
						UserInfo userInfo = new UserInfo();
						userInfo.setUid(message.getFromUid());
						userInfo.setName(message.getFromUsername());
						userInfo.setHead(message.getHead());
						it.putExtra("userInfo", userInfo);
						mContext.startActivity(it);
					}
				}

			}
		});
		// With no usable body these defaults stay, and type 0 falls to the default case.
		int messageType = 0;
		String content = null;
		//body可能没有type和content
		if(Commtool.stringValid(message.getBody())){
			// A purely numeric body such as "4" gives type 4 with no content. Otherwise the body
			// is split on "@#": "31@#hello" gives type 31 and content "hello", and "abc@#x" gives
			// type 0 and content "x". Pieces after the second are ignored.
			if(Commtool.isNumeric(message.getBody())){
				messageType = Integer.valueOf(message.getBody());
			}else{
				String[] type_contnt = message.getBody().split("@#");
				messageType = type_contnt.length>0 && Commtool.isNumeric(type_contnt[0])?Integer.valueOf(type_contnt[0]):0;
				if(type_contnt.length>1){
					content = type_contnt[1];
				}
			}
		}

		// Recycled rows keep the previous message's button and label state, so every row starts
		// from the same baseline: the agree button visible, enabled and labelled for viewing,
		// refuse hidden, and the state label hidden. Each case then changes only what differs from
		// this.
		holder.btn_agree.setEnabled(true);
		holder.btn_refuse.setEnabled(true);
		holder.btn_agree.setVisibility(View.VISIBLE);
		holder.btn_refuse.setVisibility(View.GONE);
		holder.messge_state_tv.setVisibility(View.GONE);
		holder.btn_agree.setText("查看");
		holder.btn_refuse.setText("拒绝");
		// Defaults to -1 when nothing is stored. Types 12, 18, 30, 31, 52 and 57 enable their
		// button only when this value is above 0.
		final int marryLevel = userconfigShareprefence.getIntValue("marryLevel", -1);
		// A missing sender name is shown as an empty string instead of null.
		holder.username_tv.setText(message.getFromUsername()==null?"":message.getFromUsername());
		StringBuffer sBuffer = new StringBuffer();
		switch (messageType) {
			// State "3" or "4" shows a finished-state label and hides the button. Any other state,
			// including a non-numeric one, wires the button to the activity's listener for this
			// message.
			case 1://求婚
				sBuffer.append("手捧玫瑰，单膝跪地，向你求婚！");
				if (Commtool.isNumeric(message.getState())) {
					//1.待处理2、已发送3、已拒绝4、已同意
					if (message.getState().equals("3")) {
						holder.messge_state_tv.setVisibility(View.VISIBLE);
						holder.messge_state_tv.setText("已拒绝");
						holder.btn_agree.setVisibility(View.GONE);
					} else if (message.getState().equals("4")) {
						holder.messge_state_tv.setVisibility(View.VISIBLE);
						holder.messge_state_tv.setText("已同意");
						holder.btn_agree.setVisibility(View.GONE);
					} else {
						holder.btn_agree.setOnClickListener(greetOrMarryActivity.getOnClickListener(messageType, message, position));
					}
				} else {
					holder.btn_agree.setOnClickListener(greetOrMarryActivity.getOnClickListener(messageType, message, position));
				}
				break;
			case 2://同意 去准备婚礼
				holder.btn_agree.setVisibility(View.GONE);
				sBuffer.append("答应了你的求婚，去准备婚礼吧");
				break;
			case 3://拒绝
				sBuffer.append("拒绝了你的求婚！求婚戒指按原价返还");
				holder.btn_agree.setVisibility(View.GONE);
				break;
			// State "10" shows both buttons disabled, with their listeners cleared. Any other
			// state, including a non-numeric one, shows agree and refuse and passes fixed code
			// pairs (12 and 2214 for agree, 13 and 2215 for refuse) to getOperationClickListener.
			case 4://解除婚约
				sBuffer.append("请求解除婚约");
				if (Commtool.isNumeric(message.getState())) {
					//1.待处理2、已发送3、已拒绝4、已同意
					if (message.getState().equals("3")) {
						holder.messge_state_tv.setVisibility(View.VISIBLE);
						holder.messge_state_tv.setText("已拒绝");
						holder.btn_agree.setVisibility(View.GONE);
					} else if (message.getState().equals("4")) {
						holder.messge_state_tv.setVisibility(View.VISIBLE);
						holder.messge_state_tv.setText("已同意");
						holder.btn_agree.setVisibility(View.GONE);
					} else if (message.getState().equals("10")) {
						holder.btn_agree.setEnabled(false);
						holder.btn_refuse.setEnabled(false);
						holder.btn_refuse.setVisibility(View.VISIBLE);
						holder.btn_agree.setText("同意");
						holder.btn_agree.setOnClickListener(null);
						holder.btn_refuse.setOnClickListener(null);
					} else {
						holder.btn_refuse.setVisibility(View.VISIBLE);
						holder.btn_agree.setText("同意");
						holder.btn_agree.setOnClickListener(greetOrMarryActivity.getOperationClickListener(12, position, message, 2214));
						holder.btn_refuse.setOnClickListener(greetOrMarryActivity.getOperationClickListener(13, position, message, 2215));
					}
				} else {
					holder.btn_refuse.setVisibility(View.VISIBLE);
					holder.btn_agree.setText("同意");
					holder.btn_agree.setOnClickListener(greetOrMarryActivity.getOperationClickListener(12, position, message, 2214));
					holder.btn_refuse.setOnClickListener(greetOrMarryActivity.getOperationClickListener(13, position, message, 2215));
				}

				break;
			case 5://同意 婚约解除
				sBuffer.append("对方已同意，婚约解除");
				holder.btn_agree.setVisibility(View.GONE);
				break;
			// Only state "3" adds a status label here; the button is hidden in every state.
			case 6://拒绝 解除婚约
				sBuffer.append("对方拒绝解除婚约");
				holder.btn_agree.setVisibility(View.GONE);
				//1.待处理2、已发送3、已拒绝4、已同意
				if (Commtool.isNumeric(message.getState())) {
					if (message.getState().equals("3")) {
						holder.messge_state_tv.setVisibility(View.VISIBLE);
						holder.messge_state_tv.setText("已解除");
						holder.btn_agree.setVisibility(View.GONE);
					}
				}
				break;
			case 7://强制解除
				sBuffer.append("对方已强制解除了婚约");
				holder.btn_agree.setVisibility(View.GONE);
				break;
			// Follows the same state handling as type 4, but uses the code pairs 16/2218 and
			// 17/2219.
			case 8://离婚
				sBuffer.append("请求离婚");
				if (Commtool.isNumeric(message.getState())) {
					//1.待处理2、已发送3、已拒绝4、已同意
					if (message.getState().equals("3")) {
						holder.messge_state_tv.setVisibility(View.VISIBLE);
						holder.messge_state_tv.setText("已拒绝");
						holder.btn_agree.setVisibility(View.GONE);
					} else if (message.getState().equals("4")) {
						holder.messge_state_tv.setVisibility(View.VISIBLE);
						holder.messge_state_tv.setText("已同意");
						holder.btn_agree.setVisibility(View.GONE);
					} else if (message.getState().equals("10")) {
						holder.btn_refuse.setVisibility(View.VISIBLE);
						holder.btn_agree.setText("同意");
						holder.btn_refuse.setEnabled(false);
						holder.btn_agree.setEnabled(false);
						holder.btn_agree.setOnClickListener(null);
						holder.btn_refuse.setOnClickListener(null);
					} else {
						holder.btn_refuse.setVisibility(View.VISIBLE);
						holder.btn_agree.setText("同意");
						holder.btn_agree.setOnClickListener(greetOrMarryActivity.getOperationClickListener(16, position, message, 2218));
						holder.btn_refuse.setOnClickListener(greetOrMarryActivity.getOperationClickListener(17, position, message, 2219));
					}
				} else {
					holder.btn_refuse.setVisibility(View.VISIBLE);
					holder.btn_agree.setText("同意");
					holder.btn_agree.setOnClickListener(greetOrMarryActivity.getOperationClickListener(16, position, message, 2218));
					holder.btn_refuse.setOnClickListener(greetOrMarryActivity.getOperationClickListener(17, position, message, 2219));
				}
				break;
			case 9://同意 离婚
				sBuffer.append("对方同意离婚，已离婚");
				holder.btn_agree.setVisibility(View.GONE);
				break;
			// As with type 6, only state "3" shows the status label.
			case 10://拒绝离婚
				sBuffer.append("对方拒绝离婚");
				holder.btn_agree.setVisibility(View.GONE);
				//1.待处理2、已发送3、已拒绝4、已同意
				if (Commtool.isNumeric(message.getState())) {
					if (message.getState().equals("3")) {
						holder.messge_state_tv.setVisibility(View.VISIBLE);
						holder.messge_state_tv.setText("已解除");
					}
				}
				break;
			case 11://强制离婚
				sBuffer.append("对方已强制和你离婚");
				holder.btn_agree.setVisibility(View.GONE);
				break;
			// content is the second piece of the body, which is null when the body had no "@#". It
			// is passed to getDiaryClick together with the sender uid.
			case 12:
				sBuffer.append("写了一篇新日记");
				holder.btn_agree.setOnClickListener(greetOrMarryActivity.getDiaryClick(content, message.getFromUid()));
				holder.btn_agree.setEnabled(marryLevel>0);
				break;
			// Replaces the sender name with a fixed reminder heading.
			case 30:
				sBuffer.append("添加了新的纪念日");
				holder.username_tv.setText("纪念日提醒");
				holder.btn_agree.setOnClickListener(greetOrMarryActivity.getOnClickListener(messageType, message, position));
				holder.btn_agree.setEnabled(marryLevel>0);
				break;
			// Text from the body takes priority, and the fixed text is used only when the body had
			// no second piece. Types 22 to 26 follow the same fallback rule.
			case 31:
				if(content == null){
					content = "纪念日提醒";
				}
				sBuffer.append(content);
				holder.btn_agree.setOnClickListener(greetOrMarryActivity.getOnClickListener(messageType, message, position));
				holder.btn_agree.setEnabled(marryLevel>0);
				break;
            case 14:
                sBuffer.append("收到一条新祝福");
				holder.username_tv.setText("婚姻祝福");
				holder.btn_agree.setVisibility(View.GONE);
                break;
			// Uses the same diary click and marryLevel gate as type 12.
			case 18:
				sBuffer.append("对日记发表了评论");
					holder.btn_agree.setOnClickListener(greetOrMarryActivity.getDiaryClick(content, message.getFromUid()));
					holder.btn_agree.setEnabled(marryLevel>0);
				break;

            case 15:
                sBuffer.append("你的爱人发送了喜帖");
				holder.btn_agree.setVisibility(View.GONE);
                break;
            case 17:
                sBuffer.append("我们结婚了");
				holder.btn_agree.setVisibility(View.GONE);
                break;
            case 16:
                sBuffer.append("收到新的喜帖");
				holder.username_tv.setText("收到喜帖");
				holder.btn_agree.setVisibility(View.GONE);
                break;
			case 20:
				sBuffer.append("求婚超时：求婚戒指已按原价返还");
				holder.btn_agree.setVisibility(View.GONE);
				break;

			// Unlike the other clickable types, the button here stays enabled whatever the
			// marryLevel value.
			case 21: {
				sBuffer.append("摘到了你的姻缘荷包");
				holder.btn_agree.setOnClickListener(greetOrMarryActivity.getOnClickListener(messageType, message, position));
				break;
			}
			case 22: {
				if (content == null) {
					content = "购买了聘礼";
				}
				sBuffer.append(content);
				holder.btn_agree.setVisibility(View.GONE);
				break;
			}
			case 23: {
				if (content == null) {
					content = "购买了对戒";
				}
				sBuffer.append(content);
				holder.btn_agree.setVisibility(View.GONE);
				break;
			}
			case 24: {
				if (content == null) {
					content = "购买了嫁妆";
				}
				sBuffer.append(content);
				holder.btn_agree.setVisibility(View.GONE);
				break;
			}
			case 27: {
				sBuffer.append("已经开始了婚礼接受祝福");
				holder.btn_agree.setVisibility(View.GONE);
				break;
			}
			case 25: {
				if (content == null) {
					content = "布置了婚礼";
				}
				sBuffer.append(content);
				holder.btn_agree.setVisibility(View.GONE);
				break;
			}
			case 26: {
				if (content == null) {
					content = "购买了喜帖";
				}
				sBuffer.append(content);
				holder.btn_agree.setVisibility(View.GONE);
				break;
			}
			case 57://点亮了一个爱情の鉴
				sBuffer.append("点亮了一个爱情の鉴");
				holder.btn_agree.setOnClickListener(greetOrMarryActivity.getOnClickListener(messageType, message, position));
				holder.btn_agree.setEnabled(marryLevel > 0);
				break;
			// Builds the row text around the sender's name and relabels the name field with a
			// fixed heading.
			case 32: {
				holder.username_tv.setText("准备婚礼");
				sBuffer.append("你答应");
				sBuffer.append(message.getFromUsername());
				sBuffer.append("的求婚，去准备婚礼吧");
				holder.btn_agree.setVisibility(View.GONE);
				break;
			}
			case 52: {
				sBuffer.append("领取了新的结婚证");
				holder.btn_agree.setOnClickListener(greetOrMarryActivity.getOnClickListener(messageType, message, position));
				holder.btn_agree.setEnabled(marryLevel > 0);
				break;
			}
			// Any unrecognised code, including 0 from a missing or non-numeric body, shows generic
			// text and no button.
			default:
				holder.btn_agree.setVisibility(View.GONE);
				sBuffer.append("婚姻消息");
				break;
		}
		// The text goes through Html.fromHtml, so any markup inside content taken from the body is
		// rendered, not shown literally.
		holder.content_tv.setText(Html.fromHtml(sBuffer.toString()));
		// The last row gives both divider views the deep line colour. Other rows give line_view1
		// the item background drawable, and both branches set both views so recycled rows are
		// always reset.
		if (position == messages.size() - 1) {
			holder.line_view1.setBackgroundColor(mResources.getColor(R.color.line_color_deep));
			holder.line_view2.setBackgroundColor(mResources.getColor(R.color.line_color_deep));
		}else{
			holder.line_view2.setBackgroundColor(mResources.getColor(R.color.line_color_deep));
			holder.line_view1.setBackgroundResource(R.drawable.bg_item_comm);
		}
		return convertView;
	}
}
