/*
 * Shows one category of stored notifications, chosen by the "message_type" intent extra: system
 * messages, notices, greetings, encounter messages or photo comments. Each category is loaded from
 * MessageDao into the shared messageVOs list and bound to a matching adapter. Row taps go to the
 * chat or comment screens according to the same type. A registered broadcast receiver removes a
 * greeting deleted elsewhere and keeps the list, the local DAO and the remote summary in step.
 * Photo-query callbacks from HttpMsg_Photo are relayed through the Handler: what=0 carries a photo
 * list and what=1 an error text.
 */
package os.xiehou360.im.mei.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.elderen.client.NotificationIQ;
import cn.elderen.client.NotificationService;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.QueryUserPhotoPage;
import com.cn.nortenex.andengine.factory.HttpMsg_Photo;
import com.cn.nortenex.andengine.model.UserPhoto;
import com.cn.nortenex.andengine.model.UserPhotoReply;
import com.branevia.imageview.loader.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.adapter.MessageAdapter;
import os.xiehou360.im.mei.adapter.MessageDetailAdapter;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.broadcast.BaseReceiver;
import os.xiehou360.im.mei.broadcast.IBroadcastReceiveListener;
import os.xiehou360.im.mei.db.MessageDao;
import os.xiehou360.im.mei.db.RemoteMessageDao;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.utils.CommLoadingDialog;
import os.xiehou360.im.mei.utils.Commtool;

/**
 * 未读消息详情
 */
public class MessageDetailActivity extends Activity implements HttpMsg_Photo, IBroadcastReceiveListener{
	private TextView title_text;
	private ListView message_lv;
	private ImageButton title_left_imgbtn;
	private Button title_right_btn;
	/**
	 * Shared by every adapter, the item click listener and onReceive, so a list index is also the
	 * row position; the DAO result replaces this initial empty list.
	 */
	private List<NotificationIQ> messageVOs=new ArrayList<NotificationIQ>();
	private MessageDao messageDao;
	MessageAdapter messageAdapter;
	private MessageDetailAdapter messageDetailAdapter;
	private String message_type;
	RemoteMessageDao remoteMessageDao;
	BaseReceiver baseReceiver;
	private Handler handler;
	/**
	 * Set by despatchcount and passed as the "size" extra when the album screen opens.
	 */
	private int pic_count;
	/**
	 * Index of the greeting last found by getHi; onReceive removes the row at this index.
	 */
	int position;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.message);
		MobclickAgent.updateOnlineConfig(this);
		initHandler();
		messageDao=new MessageDao(XiehouApplication.getInstance().getSqliteInstance());
		remoteMessageDao=new RemoteMessageDao(XiehouApplication.getInstance().getSqliteInstance(), this);
		// The extra must be present, since each branch below calls equals on it; a type that
		// matches no branch leaves the list empty with no adapter set.
		message_type=getIntent().getStringExtra("message_type");
		title_text=(TextView) findViewById(R.id.title_text);
		message_lv=(ListView) findViewById(R.id.message_lv);
		// Listens only for greeting-deletion broadcasts; onDestroy unregisters the receiver.
		baseReceiver = new BaseReceiver(this, this);
		String[] actions = new String[] {
				BaseReceiver.ACTION_SAYHI_DELETE};
		baseReceiver.register(actions);
		// Types 9, 51 and 52 all show the same system list under one title.
		if(message_type.equals("9")||message_type.equals("51")||message_type.equals("52")){
			title_text.setText(R.string.system_message);
			messageVOs=messageDao.getSystemMessageList();
			if(messageVOs!=null&&messageVOs.size()>0)
			{
				messageDetailAdapter = new MessageDetailAdapter(messageVOs,this);
				message_lv.setAdapter(messageDetailAdapter);
			}else{
				Commtool.messageBox(MessageDetailActivity.this, "暂时没有系统消息");
			}
		}else if(message_type.equals("8")){
			title_text.setText("系统通知");
			messageVOs=messageDao.getMeiNoticeList();
			if(messageVOs!=null&&messageVOs.size()>0){
				MeiNoticeMessageAdapter meiNoticeMessageAdapter=new MeiNoticeMessageAdapter();
				message_lv.setAdapter(meiNoticeMessageAdapter);
				// The unread notices are fetched before they are marked received, so this snapshot
				// still holds the ones to acknowledge.
				List<NotificationIQ> notificationIQs=messageDao.getUnreadMeiMessage();
				messageDao.updateMeiMessageReceived();
				// The single XMPP object is refilled field by field for each notice and sent with
				// state "2" before the next one overwrites it, so set and send must stay inside
				// one iteration.
				for(int i=0;i<notificationIQs.size();i++){
					NotificationService.getXmpp().setId(notificationIQs.get(i).getId());
					NotificationService.getXmpp().setState("2");
					NotificationService.getXmpp().setType(notificationIQs.get(i).getMsgType());
					NotificationService.getXmpp().setFromuid(notificationIQs.get(i).getFromUid());
					NotificationService.getXmpp().setMobileId(notificationIQs.get(i).getM_id());
					NotificationService.getXmpp().sendToServer();
				}
			}else{
				Commtool.messageBox(MessageDetailActivity.this, "暂时没有魅通知消息");
			}
		}else if(message_type.equals("22")||message_type.equals("23")||message_type.equals("21")){
			title_text.setText("打招呼");
			messageVOs=messageDao.getSayHiMessages();
			// Greeting types are rewritten in memory on the loaded objects before the adapter sees
			// them, e.g. "22" becomes "2" and "21" becomes "1"; other values are left as they are.
			for(int i=0;i<messageVOs.size();i++){
				if (messageVOs.get(i).getMsgType().equals("21"))
				{
					messageVOs.get(i).setMsgType("1");
				} else if (messageVOs.get(i).getMsgType().equals("22"))
				{
					messageVOs.get(i).setMsgType("2");
				} else if (messageVOs.get(i).getMsgType().equals("23"))
				{
					messageVOs.get(i).setMsgType("3");
				}
			}
			messageAdapter = new MessageAdapter(messageVOs, this,true);
			message_lv.setAdapter(messageAdapter);
		}else if(message_type.equals("7")){
			title_text.setText("邂逅消息");
			messageVOs=messageDao.getXiehouList();
			if(messageVOs!=null&&messageVOs.size()>0){
				messageDetailAdapter = new MessageDetailAdapter(messageVOs,this);
				message_lv.setAdapter(messageDetailAdapter);
			}else{
				Commtool.messageBox(MessageDetailActivity.this, "暂时没有邂逅消息");
			}
		}else if(message_type.equals("15")){
			messageVOs=messageDao.getCommentMessages();
			title_text.setText("评论");
			if(messageVOs!=null&&messageVOs.size()>0){
				CommentMessageAdapter commentMessageAdapter=new CommentMessageAdapter();
				message_lv.setAdapter(commentMessageAdapter);
			}else{
				Commtool.messageBox(MessageDetailActivity.this, "暂时没有评论消息");
			}
		}
		title_left_imgbtn=(ImageButton) findViewById(R.id.title_left_imgbtn);
		title_left_imgbtn.setVisibility(View.VISIBLE);
		title_right_btn=(Button) findViewById(R.id.title_right_btn);
		title_right_btn.setVisibility(View.GONE);
		title_left_imgbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				finish();
			}
		});
		message_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes messageVOs directly, which holds because every adapter here is
				// built on this same list without headers.
				NotificationIQ message=messageVOs.get(position);
				// The distance defaults to "0.0" when missing; unlike the greeting branch below,
				// this one also closes the screen after opening the chat.
				if(message_type.equals("7")){//邂逅消息
					Intent it=new Intent(MessageDetailActivity.this,ChattingActivity.class);
					it.putExtra("userUid",message.getFromUid());
					it.putExtra("userName",message.getFromUsername());
					it.putExtra("dis", message.getDis()==null?"0.0":message.getDis());
					it.putExtra("head_url", message.getHead());
					startActivity(it);
					finish();
				}else if(message_type.equals("22")||message_type.equals("23")||message_type.equals("21")){//打招呼消息
					Intent it=new Intent(MessageDetailActivity.this,ChattingActivity.class);
					it.putExtra("userUid",message.getFromUid());
					it.putExtra("userName",message.getFromUsername());
					it.putExtra("dis", message.getDis()==null?"0.0":message.getDis());
					it.putExtra("head_url", message.getHead());
					startActivity(it);
				}else if(message_type.equals("15")){//评论消息
					// Reads the UserPhoto that CommentMessageAdapter.getView stored under the
					// R.string.about key; when that tag is absent the tap does nothing.
					UserPhoto userPhoto=(UserPhoto) view.getTag(R.string.about);
					if(userPhoto!=null){
						Intent it=new Intent(MessageDetailActivity.this,CommentListActivity.class);
						it.putExtra("userphoto", userPhoto);
						it.putExtra("username", SharedPreEditor.getUserInfo(MessageDetailActivity.this, "username"));
						int count = 1;
						it.putExtra("count", count);
						it.putExtra("uid", SharedPreEditor.getUserInfo(MessageDetailActivity.this, "Uid"));
						it.putExtra("type", 1);
						startActivity(it);
					}
				}

			}
		});
		// Runs for every type, even one that matched no branch, after the list has been built.
		messageDao.updateMessageNew(message_type);

	}
	/**
	 * Must run before any HttpMsg_Photo callback posts a message, which is why onCreate calls it
	 * first.
	 */
	public void initHandler() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// An empty photo list only closes the loading dialog; a non-empty one opens the
				// album with request code 5, starting at index 0 and passing the count from
				// despatchcount.
				if (msg.what == 0)// 获取照片详情数据完毕
				{
					List<UserPhoto> userPhotos = (List<UserPhoto>) msg.obj;
					if (userPhotos.size() == 0) {
						CommLoadingDialog.closeDialog();
					} else {
						UserconfigShareprefence userconfigShareprefence = new UserconfigShareprefence(
								MessageDetailActivity.this);
						Intent itIntent = new Intent(MessageDetailActivity.this,
								PhotoAlbumActivity.class);

						itIntent.putExtra("username", userconfigShareprefence.getValue("username",""));
						itIntent.putExtra("type", 2);
						itIntent.putExtra("uid", SharedPreEditor.getUserInfo(MessageDetailActivity.this, "Uid"));
						itIntent.putExtra("sex", userconfigShareprefence.getIntValue("sex",1));
						itIntent.putExtra("current", 0);
						itIntent.putExtra("photo",
								(Serializable) userPhotos);
						itIntent.putExtra("size",
								pic_count);
						startActivityForResult(itIntent, 5);
					}
				} else if (msg.what == 1) {
					CommLoadingDialog.closeDialog();
					Commtool.messageBox(MessageDetailActivity.this, String.valueOf(msg.obj));
				}
			}

		};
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
	@Override
	public void handleErrorInfo(String err) {
		Message msg=new Message();
		msg.obj=err;
		msg.what=1;
		handler.sendMessage(msg);
	}
	@Override
	protected void onDestroy() {
		// Closes the loading dialog that a photo query from a comment row may have left open.
		CommLoadingDialog.closeDialog();
		if (baseReceiver != null) {
			unregisterReceiver(baseReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void onReceive(Intent intent) {
		if (intent.getAction().equals(BaseReceiver.ACTION_SAYHI_DELETE)) {
			String uid =intent.getStringExtra("uid");
			if (uid!= null && messageAdapter != null) {
				// getHi also sets position as a side effect, and the remove below depends on it,
				// so the lookup must come right before the removal.
				NotificationIQ notificationIQ=getHi(uid);
				if(notificationIQ!=null){
					messageDao.updateSayhi(notificationIQ.getFromUid());
					messageVOs.remove(position);
					// When the last greeting is removed, the remote summary is deleted and the
					// screen closes; otherwise the first remaining greeting becomes the new
					// summary body, e.g. removing one of three leaves the new index 0 as summary.
					// In both cases a notification broadcast goes out.
					if (messageVOs.size()==0) {
						remoteMessageDao.DeleteSayhiMessage();
						Intent intit = new Intent("cn.elderen.client.NOTIFICATION_MSG");
						sendBroadcast(intit);
						finish();
					}else {
						messageAdapter.setMessageVOs(messageVOs);
						messageAdapter.notifyDataSetChanged();
						NotificationIQ notificationIQ2=messageVOs.get(0);
						remoteMessageDao.updateSayhiMessageBody(notificationIQ2);
						Intent intit = new Intent("cn.elderen.client.NOTIFICATION_MSG");
						sendBroadcast(intit);
					}
				}
			}
		}
	}
	
	/**
	 * Linear search returning the first message whose sender uid matches; on no match it returns
	 * null and leaves position unchanged.
	 */
	public NotificationIQ getHi(String uid) {
		for (int i = 0; i < messageVOs.size(); i++) {
			if (messageVOs.get(i).getFromUid().equals(uid)) {
				position = i;
				return messageVOs.get(i);
			}
		}
		return null;
	}
	
	@Override
	public void despatchPhotolist(Object photos) {
		Message msg=new Message();
		msg.obj=photos;
		msg.what=0;
		handler.sendMessage(msg);
	}
	@Override
	public void despatchcount(int count) {
		pic_count=count;
	}
	/**
	 * Shared holder for both adapters; the notice layout never fills comment_img.
	 */
	static final class ViewHolder{
		TextView sender_tv;
		TextView sendtime_tv;
		TextView comment_content;// 回复内容
		ImageView comment_img;// 图片
		ImageView head_icon;// 头像
	}
	/**
	 * Renders notices straight from messageVOs; getItem returns the position, not the message.
	 */
	class MeiNoticeMessageAdapter extends BaseAdapter{
		LayoutInflater mLayoutInflater=LayoutInflater.from( MessageDetailActivity.this);
        ImageLoader imageDownloader = ImageLoader
				.getInstance(MessageDetailActivity.this);

		@Override
		public int getCount() {
			return messageVOs.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NotificationIQ message=messageVOs.get(position);
			ViewHolder holder;
            // Inflates and caches the row's views only when no recycled view is offered; otherwise
            // it reuses the holder stored in the tag.
            if(convertView==null)
            {
                convertView=mLayoutInflater.inflate(R.layout.mei_notice_message_item, null);  //按照布局文件，实例化一个View出来，因为他没有findViewById()方法
                holder=new ViewHolder();
                holder.comment_content=(TextView) convertView.findViewById(R.id.content);
                holder.head_icon = (ImageView) convertView.findViewById(R.id.head_icon);// 头像
                holder.sender_tv=(TextView) convertView.findViewById(R.id.sender_tv);
                holder.sendtime_tv=(TextView) convertView.findViewById(R.id.sendtime_tv);
                convertView.setTag(holder);
            }
            else {
			    holder=(ViewHolder) convertView.getTag();
			}
            imageDownloader.download(message.getHead(), holder.head_icon,R.drawable.commhead);
            holder.sender_tv.setText(message.getFromUsername()==null?"":message.getFromUsername());
            // Shows "0分钟前" when the send time is missing; otherwise the text comes from
            // Commtool.getDaysBetween.
            holder.sendtime_tv.setText(message.getSendTime()==null?"0分钟前":Commtool.getDaysBetween(message.getSendTime()));
            holder.comment_content.setText(message.getBody()==null?"":message.getBody());
			return convertView;
		}
		
		
	}
	/**
	 * Renders comment notices whose body is JSON with "content", "imgurl" and "picid"; each row
	 * also gets a UserPhoto tag for the item click.
	 */
	class CommentMessageAdapter extends BaseAdapter{
		LayoutInflater mLayoutInflater=LayoutInflater.from( MessageDetailActivity.this);
        ImageLoader imageDownloader = ImageLoader
				.getInstance(MessageDetailActivity.this);
		
		@Override
		public int getCount() {
			return messageVOs.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NotificationIQ message=messageVOs.get(position);
			String image_urlString=null;
			UserPhotoReply userPhotoReply=new UserPhotoReply();
			ViewHolder holder;
            if(convertView==null)
            {
                convertView=mLayoutInflater.inflate(R.layout.comment_message_item, null);  //按照布局文件，实例化一个View出来，因为他没有findViewById()方法
                holder=new ViewHolder();
                holder.comment_content=(TextView) convertView.findViewById(R.id.comment_content);
                holder.comment_img=(ImageView) convertView.findViewById(R.id.comment_img);
                holder.head_icon = (ImageView) convertView.findViewById(R.id.head_icon);// 头像
                holder.sender_tv=(TextView) convertView.findViewById(R.id.sender_tv);
                holder.sendtime_tv=(TextView) convertView.findViewById(R.id.sendtime_tv);
                convertView.setTag(holder);
            }
            else
			    holder=(ViewHolder) convertView.getTag();
            // The sender avatar URL is loaded into comment_img with the placeholder a, while the
            // commented photo URL from the body goes into head_icon further down.
            imageDownloader.download(message.getHead(), holder.comment_img,R.drawable.a);

			holder.sender_tv.setText(message.getFromUsername()==null?"":message.getFromUsername());
			holder.sendtime_tv.setText(message.getSendTime()==null?"0分钟前":Commtool.getDaysBetween(message.getSendTime()));
			// A parse failure keeps whatever was set before it, e.g. a body without "picid" still
			// shows its content and keeps the image URL, but the photo ID stays at its default and
			// setImage is skipped.
			try {
				JSONObject jsonObject = new JSONObject(message.getBody());
				userPhotoReply.setReplyContent(jsonObject.getString("content"));
				image_urlString=jsonObject.getString("imgurl");
				userPhotoReply.setImageID(jsonObject.getInt("picid"));
				userPhotoReply.setImage(jsonObject.getString("imgurl"));				
			} catch (Exception e) {
			}
			// Tapping the photo queries page 1 of the current user's photos; the results return
			// through despatchcount and despatchPhotolist.
			holder.head_icon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CommLoadingDialog.showDialog(MessageDetailActivity.this,"正在加载数据...",R.string.about);
					QueryUserPhotoPage queryUserPhoto = new QueryUserPhotoPage(
							MessageDetailActivity.this, MessageDetailActivity.this,false);
					queryUserPhoto.queryUserPhoto(SharedPreEditor.getUserInfo(MessageDetailActivity.this, "Uid"), 1);
					
				}
			});
			imageDownloader.download(image_urlString, holder.head_icon,R.drawable.commhead);
			holder.comment_content.setText(userPhotoReply.getReplyContent()==null?"":userPhotoReply.getReplyContent());
			UserPhoto userPhoto=new UserPhoto();
			userPhoto.setImage(image_urlString);
			userPhoto.setImageID(userPhotoReply.getImageID());
			// Stored under a separate key so the ViewHolder tag is kept; it is replaced on every
			// bind, so recycled rows carry the current message's photo.
			convertView.setTag(R.string.about, userPhoto);
			return convertView;
		}
		
		
	}
}
