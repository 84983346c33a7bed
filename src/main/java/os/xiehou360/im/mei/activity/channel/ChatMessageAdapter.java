package os.xiehou360.im.mei.activity.channel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.elderen.client.NotificationIQ;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.cn.nortenex.andengine.db.SharedPreEditor;

import java.util.List;

import org.json.JSONObject;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.adapter.ChatroomURLSpan;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.MessageTipUtil;
import os.xiehou360.im.mei.utils.live.CircleTransform;
import os.xiehou360.im.mei.widget.UserNameTextView;

public class ChatMessageAdapter extends BaseAdapter{
	Context context;
	List<NotificationIQ> messageVOs;
	
    LayoutInflater mLayoutInflater;
    
    Resources resources;
    
    /** 打招呼的数量 */
    private int greet_count = 1;
    
    /** 是否改变了数据源*/
    private boolean changeData;
    
    String contactMe;

	public ChatMessageAdapter(List<NotificationIQ> messageVOs, Context context) {
		super();
		this.messageVOs = messageVOs;
		this.context = context;
		
		mLayoutInflater = LayoutInflater.from(context);
		resources = context.getResources();
		
		StringBuffer sBuffer = new StringBuffer();
        sBuffer.append("<a href='");
        sBuffer.append(SharedPreEditor.getUserInfo(context, "Uid"));
        sBuffer.append("'><u>");
        contactMe = sBuffer.toString();
	}

	public int getGreet_count() {
		return greet_count;
	}

	public void setGreet_count(int greet_count) {
		this.greet_count = greet_count;
	}

	public boolean isChangeData() {
		return changeData;
	}

	public void setChangeData(boolean changeData) {
		this.changeData = changeData;
	}
	
	/**
	 * 设置界面的未读设置
	 */
	public void ignoreUnreadData(){
		for (NotificationIQ iq : messageVOs) {
			iq.setUnreadCount(0);
		}
		notifyDataSetChanged();
	}
	
	public List<NotificationIQ> getMessageVOs() {
		return messageVOs;
	}

	public void setMessageVOs(List<NotificationIQ> messageVOs) {
		this.messageVOs = messageVOs;
	}

	
	@Override
	public int getCount() {
		return messageVOs.size();
	}

	@Override
	public Object getItem(int position) {
		return messageVOs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {  
		if (observer != null) {  
			super.unregisterDataSetObserver(observer);  
		}  
	}  
	
	/**
	 * 设置聊天状态
	 */
	private void setMessageState(ImageView state_img, String state, int dection, ProgressBar message_progress){
		if (Commtool.isNumeric(state)) {
			if(dection == 1){
				if(Integer.valueOf(state) == 1){
					message_progress.setVisibility(View.VISIBLE);
					state_img.setVisibility(View.GONE);
					return;
				}else {
					state_img.setVisibility(View.VISIBLE);
					message_progress.setVisibility(View.GONE);
				}
				switch (Integer.valueOf(state)) {
				case 0:
					state_img.setImageResource(R.drawable.ic_message_state1);
					break;
				case 2:
					state_img.setImageResource(R.drawable.ic_message_state2);
					break;
				case 3:
					state_img.setImageResource(R.drawable.ic_message_state3);
					break;
				}
				return;
			}else{
				message_progress.setVisibility(View.GONE);
				state_img.setVisibility(View.GONE);
			}
		}
		state_img.setVisibility(View.GONE);
		message_progress.setVisibility(View.GONE);
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.listitem_channel_chat_message, null);

			holder = new ViewHolder();
			holder.head_img = (ImageView) convertView.findViewById(R.id.head_img);
			holder.unread_tv = (TextView) convertView.findViewById(R.id.unread_tv);
			holder.username_tv = (UserNameTextView) convertView.findViewById(R.id.username_tv);
			holder.fast_img = (ImageView) convertView.findViewById(R.id.fast_img);
			holder.lasttime_tv = (TextView) convertView.findViewById(R.id.lasttime_tv);
			holder.state_img = (ImageView) convertView.findViewById(R.id.state_img);
			holder.content_tv = (TextView) convertView.findViewById(R.id.content_tv);
			holder.broadcast_point_img = (ImageView) convertView.findViewById(R.id.broadcast_point_img);       //广播红点
			holder.line_view1 = convertView.findViewById(R.id.line_view1);
			holder.line_view2 = convertView.findViewById(R.id.line_view2);
			holder.img_head_decoration = (ImageView) convertView.findViewById(R.id.img_head_decoration);
			holder.message_progress = (ProgressBar) convertView.findViewById(R.id.message_progress);
			holder.chatroom_content_tv = (TextView) convertView.findViewById(R.id.chatroom_content_tv);
			holder.lasttime_tv.setVisibility(View.VISIBLE);
			
			holder.message_ll = (LinearLayout) convertView.findViewById(R.id.message_ll);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.broadcast_point_img.setVisibility(View.GONE);
		
		NotificationIQ messageIq = messageVOs.get(position);
		String name = null;
		String uid = null;
		holder.fast_img.setVisibility(messageIq.getMsgModel() == 1 ? View.VISIBLE : View.GONE);
		holder.img_head_decoration.setVisibility(View.GONE);
		holder.chatroom_content_tv.setVisibility(View.GONE);
		
		if(messageIq.getDection() == 0){
			name = messageIq.getFromUsername();
		}else{
			name = messageIq.getToUsername();
		}
		if(messageIq.getDection() == 0){
			uid = messageIq.getFromUid();
		}else{
			uid = messageIq.getToUid();
		}
		
		int type = 0;
		
		if (Commtool.isNumeric(messageIq.getMsgType())) {
			type = Integer.valueOf(messageIq.getMsgType());
		}


		if(messageIq.getUnreadCount() > 0 ){
			holder.unread_tv.setVisibility(View.VISIBLE);
			if(messageIq.getUnreadCount() > 99){
				holder.unread_tv.setText("99+");
			}else{
				holder.unread_tv.setText(String.valueOf(messageIq.getUnreadCount()));
			}
		}else{
			holder.unread_tv.setVisibility(View.GONE);
		}
		
		if(type == 1 || type == 2 || type == 3 || type == 4
				|| type == 16 || type == 28 || type == 9 || type == 5
				|| type == 7 || type == 8 || type == 155 || type == 33
				|| type == 80 || type == 50){
			
			holder.lasttime_tv.setText(Commtool.getDaysBetween2(messageIq.getSendTime()));
			
			holder.username_tv.setText(name, messageIq.getVipCode(), uid);
			Commtool.setChannelHeadFrame(messageIq.getHeadDecoration(), context, holder.img_head_decoration);			
			if (uid.trim().equals("10000")) {
				holder.fast_img.setVisibility(View.GONE);
				holder.username_tv.setTextColor(resources.getColor(R.color.message_main_text_color));
				holder.img_head_decoration.setVisibility(View.GONE);
			}
			Glide.with(XiehouApplication.getInstance())
					.load(messageIq.getHead())
					.transform(new BitmapTransformation[]{new CircleTransform(context)})
					.placeholder(R.drawable.avatar)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.into(holder.head_img);
			
			setMessageState(holder.state_img, messageIq.getState(), messageIq.getDection(), holder.message_progress);

			switch (type) {
			case 1:	//文本消息
				if(messageIq.getBody() != null && messageIq.getBody().endsWith("可发送图片、语音信息。") && messageIq.getDection() == 0 ){
					
					holder.content_tv.setText(messageIq.getBody() == null ? "" : messageIq.getBody());
				}else{
					holder.content_tv.setText(messageIq.getBody() == null ? "" : messageIq.getBody());
				}
				break;
			case 2:	//图片
				holder.content_tv.setText("[图片]");
				break;
			case 3: //位置
				holder.content_tv.setText("[位置]");
				break;
			case 4: //语音消息
				holder.content_tv.setText("[语音]");
				break;
			case 5: //聊天状态
				holder.content_tv.setText(MessageTipUtil.getChatStateInfo(messageIq.getBody()));	
				break;
			case 7: //提问
				holder.content_tv.setText(MessageTipUtil.getChatQuestion(messageIq.getBody()));	
				break;
			case 8:
				holder.content_tv.setText(messageIq.getBody() == null ? "" : messageIq.getBody());
				break;
			case 9: //JSON消息，优先显示标题，否则显示内容
				try {
					JSONObject jsonObject = new JSONObject(messageIq.getBody());
					String title = jsonObject.optString("title", "");
					if (Commtool.stringValid(title)) {
						holder.content_tv.setText(title);
					} else {
						holder.content_tv.setText(jsonObject.optString("content", ""));
					}
				} catch (Exception e) {
					holder.content_tv.setText("");
				}
				break;
			case 16: //收到礼物通知
				holder.content_tv.setText("[礼物]");
				break;
			case 28: //收到道具通知
				holder.content_tv.setText("[道具]");
				break;
			case 50: //收到绣球的消息
				holder.content_tv.setText("[绣球]");
				break;
			case 80:
				holder.content_tv.setText(MessageTipUtil.getGameTip(messageIq.getBody()));
				break;
			case 33:
				holder.content_tv.setText(MessageTipUtil.getMoraTip(holder.username_tv.getText().toString(), messageIq.getBody()));
				holder.state_img.setVisibility(View.GONE);
				break;
			case 155:
				holder.content_tv.setText(messageIq.getBody() == null ? "" : messageIq.getBody());
				break;
			}
		}else{
			holder.state_img.setVisibility(View.GONE);
			holder.lasttime_tv.setText(Commtool.getDaysBetween2(messageIq.getSendTime()));  //设置最后一条消息的时间
			holder.message_progress.setVisibility(View.GONE);
			if (type == 51 || type == 52 || type == 53 || type == 54 || type == 55 || type == 34) {
				holder.username_tv.setTextColor(resources.getColor(R.color.message_main_text_color));
				holder.username_tv.setText(greet_count + "个新打招呼");
				StringBuffer stringBuffer = new StringBuffer(); 
				stringBuffer.append(name);
				stringBuffer.append(":");
				switch (type) {
				case 51:
					stringBuffer.append(messageIq.getBody());
					break;
				case 52:
					stringBuffer.append("[位置]");
					break;
				case 53:
					stringBuffer.append("[礼物]");
					break;
				case 54:
					stringBuffer.append("[道具]");
					break;
				case 55:
					stringBuffer.append(messageIq.getBody());
					break;
				case 34:
					stringBuffer.append(MessageTipUtil.getMoraTip(messageIq.getFromUsername(), messageIq.getBody()));
					break;
				default:
					break;
				}
				holder.content_tv.setText(stringBuffer.toString());
				holder.head_img.setImageResource(R.drawable.ic_message_greet);
			}else if(type == 43){ //生日祝福
				holder.username_tv.setText("生日祝福");
				holder.username_tv.setTextColor(resources.getColor(R.color.message_main_text_color));
				holder.head_img.setImageResource(R.drawable.ic_message_birthday);
				holder.content_tv.setText("好友的生日即将来到，送个祝福吧");
			}else if(type == 31){ //婚姻消息
				holder.username_tv.setText("婚姻消息");
				holder.username_tv.setTextColor(resources.getColor(R.color.message_main_text_color));
				holder.head_img.setImageResource(R.drawable.ic_message_marry);
				holder.content_tv.setText(MessageTipUtil.getMarryTest(name, messageIq.getBody()));
			}else if(type == Integer.valueOf("38")){ //HTML内容，链接替换为聊天室链接
				holder.username_tv.setText(messageIq.getFromUsername(), 0, "0");
				
				Glide.with(XiehouApplication.getInstance())
						.load(messageIq.getHead())
						.transform(new BitmapTransformation[]{new CircleTransform(context)})
						.placeholder(R.drawable.commhead)
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.into(holder.head_img);
				
				holder.fast_img.setVisibility(View.GONE);
				holder.img_head_decoration.setVisibility(View.GONE);
				if (holder.unread_tv.getVisibility() == View.GONE && messageIq.getIsAuth() > 0) {
					holder.broadcast_point_img.setVisibility(View.VISIBLE);
				}
				
				holder.content_tv.setText(Html.fromHtml(messageIq.getBody()));
				holder.content_tv.setMovementMethod(LinkMovementMethod.getInstance());
				
				CharSequence text = holder.content_tv.getText();
		        if(text instanceof Spannable){
		            int end = text.length();
		            Spannable sp = (Spannable)holder.content_tv.getText();
		            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
		            SpannableStringBuilder style = new SpannableStringBuilder(text);  
		            style.clearSpans();//should clear old spans  
		            for(URLSpan url : urls){  
		               ChatroomURLSpan myURLSpan = new ChatroomURLSpan(url.getURL());  
		               style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		            }  
		            holder.content_tv.setText(style);
		        }
				if (Commtool.stringValid(messageIq.getBody()) && messageIq.getBody().contains(contactMe)) {
					holder.chatroom_content_tv.setVisibility(View.VISIBLE);
				}
			} else {
				holder.username_tv.setText(name == null ? "" : name);
				holder.content_tv.setText("");
				Glide.with(XiehouApplication.getInstance())
						.load(messageIq.getHead())
						.transform(new BitmapTransformation[]{new CircleTransform(context)})
						.placeholder(R.drawable.commhead)
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.into(holder.head_img);
			}
		}
		if(position == messageVOs.size() - 1){
			holder.line_view1.setBackgroundColor(resources.getColor(R.color.line_color_deep));
			holder.line_view2.setBackgroundColor(resources.getColor(R.color.line_color_deep));
		}else{
			holder.line_view2.setBackgroundColor(resources.getColor(R.color.line_color));
			holder.line_view1.setBackgroundResource(R.drawable.bg_item_comm);
		}

		return convertView;
	}

	static final class ViewHolder {
		ImageView head_img;
		TextView unread_tv;
		TextView chatroom_content_tv;
		UserNameTextView username_tv;
		ImageView fast_img;
		TextView lasttime_tv;
		ImageView state_img;
		TextView content_tv;
		ImageView broadcast_point_img;       //广播红点
		View line_view1;
		View line_view2;
		ImageView img_head_decoration;
		ProgressBar message_progress;
		LinearLayout message_ll;
	}
}
