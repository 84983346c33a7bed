/*
 * Group chat screen: shows one group's messages, loads them in pages from the server, and sends
 * text, @mention and face messages over the connection returned by NotificationService.getXmpp().
 * Server replies and errors arrive through despatch and handleErrorInfo, which wrap them in
 * Message objects for the Handler built in initHandler. Broadcasts registered in onCreate bring
 * new messages, send-state updates, face changes and quit notices into onReceive. The messages
 * list is the shared state: each path changes it, hands it to groupMsgAdapter and notifies the
 * adapter. Voice playback runs through voiceChatOperation, whose callbacks clear per-item playing
 * flags by list position.
 */
package os.xiehou360.im.mei.activity.channel;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elderen.client.NotificationService;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.ChatGroupOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.BriberyMoneyInfo;
import com.cn.nortenex.andengine.model.ChatGroupInfo;
import com.cn.nortenex.andengine.model.ChatGroupMessageInfo;
import com.cn.nortenex.andengine.model.FaceInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.activity.MapViewActivity;
import os.xiehou360.im.mei.activity.SquareImageActivity;
import os.xiehou360.im.mei.activity.chatgroup.BriberyMoneyDialog;
import os.xiehou360.im.mei.activity.chatgroup.BriberyMoneyMainActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.broadcast.BaseReceiver;
import os.xiehou360.im.mei.broadcast.IBroadcastReceiveListener;
import os.xiehou360.im.mei.db.ChatGroupDao;
import os.xiehou360.im.mei.db.RemoteMessageDao;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.media.ChatAudioListener;
import os.xiehou360.im.mei.media.VoiceBroadcastOperation;
import os.xiehou360.im.mei.utils.AnalysisTool;
import os.xiehou360.im.mei.utils.ClickAnalysisConfigs;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.FaceUtil;
import os.xiehou360.im.mei.utils.FileCacheUtil;
import os.xiehou360.im.mei.utils.MessageTipUtil;
import os.xiehou360.im.mei.utils.PlaySoundUtil;
import os.xiehou360.im.mei.widget.ChatListView;
import os.xiehou360.im.mei.widget.ScrollFaceOperationChat;

/**
 * HttpMsg supplies despatch and handleErrorInfo, IBroadcastReceiveListener supplies onReceive, and
 * ChatAudioListener supplies the voice callbacks (decode, playEnd, playError, handleMediaError,
 * recordError).
 */
public class ChatGroupMsgActivity extends BaseActivity implements HttpMsg, IBroadcastReceiveListener, ChatAudioListener, OnClickListener {

	private ChatListView chatting_lv;
	private ChatGroupMsgAdapter groupMsgAdapter;
	private ImageButton img_chat_face, img_send_msg;
	private EditText message_et;
	private RelativeLayout face_operation_rl;
	private FaceUtil faceUtil;
	private ScrollFaceOperationChat scrollface_operation;
	public VoiceBroadcastOperation voiceChatOperation;
	private PlaySoundUtil playSoundUtil; // 播放语音结束通知用户语音播放完
	private ChatGroupInfo chatGroupInfo;
	/**
	 * maxId stays "0" in this class and is the id sent with every 6017 request. myName is filled
	 * from the 6017 reply's JSON. newId follows the id of the latest known message and is updated
	 * by loads, incoming messages and state updates.
	 */
	private String myName = "", maxId = "0", newId; // 我的名字（在该群显示的名字），当前最大的消息Id
	/**
	 * Set from arg1 of a 6017 reply and reset to 0 after 6018 and 6019 replies; getData only uses
	 * it for a 6019 request when it is above 20.
	 */
	private int newCount = 20;
	/**
	 * Kept oldest first: older pages are inserted at index 0 and new or sent messages are
	 * appended. The 6017 and 6019 replies replace the whole list, so it is handed to the adapter
	 * again after each change.
	 */
	private List<ChatGroupMessageInfo> messages = new ArrayList<ChatGroupMessageInfo>();
	private FileCacheUtil fileCacheUtil;
	/**
	 * Bundle keys under which despatch stores the extra callback objects that the handler reads
	 * back.
	 */
	public String CALLBACK_DATA1 = "call_back_data1";
	public String CALLBACK_DATA2 = "call_back_data2";
    private ChatGroupDao chatGroupDao;
    private UserconfigShareprefence userconfigShareprefence;
    /**分析数据**/
    private String enterTime;
	private ChatMsgOperationPop mMsgOperationPop;
	private BaseReceiver baseReceiver;
	private Handler handler;
	/**
	 * Filled by headLongOperation and consumed by buildHtmlContent; sendTextMessage clears it
	 * after a send that had mentions.
	 */
	public HashMap<String, String> contactsMap = new HashMap<String, String>();// 存储@的用户id和name
	private BriberyMoneyDialog briberyMoneyDialog;
	private RemoteMessageDao remoteMessageDao;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_person);
		// The launching intent must carry a "chatGroupInfo" extra; without any extras getExtras()
		// returns null and this line throws.
		chatGroupInfo = (ChatGroupInfo) getIntent().getExtras().get("chatGroupInfo");
		chatGroupDao = new ChatGroupDao(XiehouApplication.getInstance().getSqliteInstance());
		
		// The receiver is unregistered in onDestroy; only the group message, message_state, face
		// and quit actions get a branch in onReceive.
		baseReceiver = new BaseReceiver(this, this);
		String[] fiter = {
                "cn.elderen.client.CONNECT_NETWORK",
                "cn.elderen.client.DISCONNECT_NETWORK",
                "cn.elderen.client.CONNECT_SUCCESS",
                "cn.elderen.client.RECONNECTION",
                "com.xiehou.chatgroup.messsage",
                "com.xiehou.chatgroup.message_state",
                "com.xiehou.face_change",
                "com.xiehou.face_load",
                "com.xiehou.chatgroup.setting.success",
                "com.xiehou.chatgroup.quit"};
		baseReceiver.register(fiter);

		voiceChatOperation = new VoiceBroadcastOperation(getApplicationContext(), this);
		faceUtil = new FaceUtil(this);
		fileCacheUtil = XiehouApplication.getInstance().getFileCacheUtil();
		groupMsgAdapter = new ChatGroupMsgAdapter(this, messages, getMyUid());
		enterTime = Commtool.getCurrentdate();
		userconfigShareprefence = new UserconfigShareprefence(this);
		// Application-wide markers that this group's screen is open; onDestroy resets both.
		XiehouApplication.getInstance().isChatGroup = true;
		XiehouApplication.getInstance().ChatGroupId = chatGroupInfo.getChatGroupId();
		
		MessageTipUtil.clearNotification(chatGroupInfo.getChatGroupId(), this);
		// The handler has to exist before getData runs, because replies are posted to it.
		initHandler();
		findWidget();
		initWidget();
		initHandler();
		// First load: request 6017 with id "0" and type 1; the 6017 handler case replaces the list
		// with the result.
		getData(6017, maxId, 1);
	}

	// //////////////////获取群聊消息begin//////////////////
	private void getData(int requestType, String id, int type) {
		// Sets the loading state that onRefresh and checkBriberyMoney check; the handler clears it
		// through setUnloading when a reply or an error arrives.
		setLoading(R.string.loading_data, null);
		ChatGroupOperation chatGroupOperation = new ChatGroupOperation(this, this, "https://chat-api.example/call.do?cmd=mobileGroup.get", requestType);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("type", type);
		map.put("loginKey", getLoginKey());
		map.put("uid", getMyUid());
		// Example: newCount 35 adds num=35 to a 6019 request; with 20 or less the key is left out.
		if (requestType == 6019 && newCount > 20) {
			map.put("num", newCount);
		}
		map.put("groupId", chatGroupInfo.getChatGroupId());
		map.put("id", id);
		chatGroupOperation.requestActions(map, 0, null);
	}
	// //////////////////获取群聊消息end//////////////////

	private void findWidget() {
		// title_tv is a field inherited from BaseActivity.
		title_tv = (TextView) findViewById(R.id.title_tv);
		chatting_lv = (ChatListView) findViewById(R.id.chatting_lv);
		message_et = (EditText) findViewById(R.id.message_et);
		img_chat_face = (ImageButton) findViewById(R.id.img_chat_face);
		img_send_msg = (ImageButton) findViewById(R.id.img_send_msg);
		face_operation_rl = (RelativeLayout) findViewById(R.id.face_operation_rl);
		scrollface_operation = (ScrollFaceOperationChat) findViewById(R.id.scrollface_operation);

	}

	private void initWidget() {
		title_tv.setText(chatGroupInfo.getChatGroupName());
		findViewById(R.id.title_left_imagebutton).setOnClickListener(this);
		img_chat_face.setOnClickListener(this);
		img_send_msg.setOnClickListener(this);
        chatting_lv.setAdapter(groupMsgAdapter);
        
		chatting_lv.setonRefreshListener(new ChatListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// While a request is pending, only the refresh animation ends. Otherwise older
				// messages are requested before the first message's id (6018, type 2) if that id
				// is numeric, for example "5120". A message built here has no server id until a
				// state update with state 0 supplies one, so a non-numeric first id triggers a
				// full 6017 reload.
				if (loading)
					chatting_lv.onRefreshComplete();
				else if (messages.size() > 0) {
					if (Commtool.isNumeric(messages.get(0).getMessageId())) 
						getData(6018, messages.get(0).getMessageId(), 2);
					else
						getData(6017, maxId, 1);
				} else
					getData(6017, maxId, 1);
			}
		});

		message_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Typing hides the face container only when the face panel itself is already
				// hidden.
				if (scrollface_operation.getVisibility() == View.GONE)
					face_operation_rl.setVisibility(View.GONE);

				// 文本为空，禁用发送按钮
				if (message_et.getText().toString().trim().length() == 0) {
					if (scrollface_operation.sent_btn != null)
						scrollface_operation.sent_btn.setEnabled(false);
				} else {
					if (scrollface_operation.sent_btn != null)
						scrollface_operation.sent_btn.setEnabled(true);
				}

			}
		});

		// Touching the list closes the keyboard and both face views; returning false lets the list
		// still scroll and handle clicks.
		chatting_lv.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Commtool.closeKeybord(ChatGroupMsgActivity.this, message_et);
				scrollface_operation.setVisibility(View.GONE);
				face_operation_rl.setVisibility(View.GONE);
				return false;
			}
		});
		message_et.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_DOWN hides the face views, and returning false leaves the EditText
				// to handle the touch itself.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					face_operation_rl.setVisibility(View.GONE);
					scrollface_operation.setVisibility(View.GONE);
				}

				return false;
			}
		});
		findViewById(R.id.parent_rl).setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any release above parent_ll's top closes the screen; e.g. with that top at 300
				// px, a release at y = 120 finishes. Returning true consumes every touch on this
				// background.
				int height0 = findViewById(R.id.parent_ll).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height0) {
						finish();
					}
				}
				return true;
			}
		});
	}

	@Override
	public void setFace(int faceTitle, int type) {
		// Turns the chosen face id and type into its text form and inserts it at the cursor
		// through setFaceContent.
		setFaceContent(faceUtil.getFaceText(faceTitle, type));
	}

	@Override
	public void deleteFaceImage() {
		super.deleteFaceImage();
		// A synthetic delete key press makes the EditText remove whatever sits just before the
		// cursor.
		message_et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
	}

	@Override
	public void sendFaceInfo(FaceInfo faceInfo) {
		// Face messages use type 6 with the face's image URL and its name as content; sendMessage
		// does not clear the text box for this type.
		ChatGroupMessageInfo chatGroupMessageInfo = buildMessage();
		chatGroupMessageInfo.setGifUrl(faceInfo.getFaceImageUrl());
		chatGroupMessageInfo.setType(6);
		chatGroupMessageInfo.setContent(faceInfo.getFaceName());
		sendMessage(chatGroupMessageInfo);
	}

	private ChatGroupMessageInfo buildMessage() {
		ChatGroupMessageInfo chatGroupMessageInfo = new ChatGroupMessageInfo();
		// Direction 1 marks the local user's own message and state 1 is its initial send state;
		// sendMessage sets 3 when offline.
		chatGroupMessageInfo.setDection(1);// 0:it 1:me
		chatGroupMessageInfo.setHead(SharedPreEditor.getUserInfo(this, "Head"));
		// The random mobileId is the local key that updateMessageState matches when a
		// message_state broadcast reports the outcome.
		chatGroupMessageInfo.setMobileId(Commtool.getRanUUID());
		chatGroupMessageInfo.setChatGroupId(chatGroupInfo.getChatGroupId());
		// The group nickname from the last 6017 reply wins; before that reply, or when it is
		// empty, getMyName() is used.
		chatGroupMessageInfo.setName(Commtool.stringValid(myName) ? myName : getMyName());
		chatGroupMessageInfo.setTime(Commtool.getCurrentdate());
		chatGroupMessageInfo.setUid(getMyUid());
		chatGroupMessageInfo.setVipLevel(userconfigShareprefence.getIntValue("vipLevel", 0));
		chatGroupMessageInfo.setState(1);
		return chatGroupMessageInfo;
	}

	private void sendMessage(ChatGroupMessageInfo chatGroupMessageInfo) {
		boolean connect_state = checkConnectState();
		// Only text (1) and mention (5) messages come from the text box, so only they clear it.
		if (chatGroupMessageInfo.getType() == 1 || chatGroupMessageInfo.getType() == 5) {
			message_et.setText("");
		}
		// Offline, the message is shown with state 3 and not sent.
		if (!connect_state) {
			chatGroupMessageInfo.setState(3);
			messages.add(chatGroupMessageInfo);
			groupMsgAdapter.setChatGroupMessageInfos(messages);
			groupMsgAdapter.notifyDataSetChanged();
			chatting_lv.setSelection(messages.size() - 1);
		} else {
			// Online, the message is shown first, passed to the application through
			// inputChatGroupMessage, then sent; its final state arrives later as a message_state
			// broadcast.
			messages.add(chatGroupMessageInfo);
			groupMsgAdapter.setChatGroupMessageInfos(messages);
			groupMsgAdapter.notifyDataSetChanged();
			chatting_lv.setSelection(messages.size() - 1);
			XiehouApplication.getInstance().inputChatGroupMessage(chatGroupMessageInfo);
			NotificationService.getXmpp().sendChatGroupMessage(chatGroupMessageInfo);
		}
	}

	  private void sendTextMessage(String body) {

          ChatGroupMessageInfo chatGroupMessageInfo = buildMessage();
          // Without recorded mentions the body goes out as plain type 1. With mentions, if none of
          // the "@name" texts remain (e.g. the user deleted them), buildHtmlContent returns the
          // body unchanged and it is still sent as type 1; otherwise the HTML form goes as type 5.
          if (contactsMap.size() < 1) {
              chatGroupMessageInfo.setContent(body);
              chatGroupMessageInfo.setType(1);
          } else {
              String content = buildHtmlContent(body);
              if (content.equals(body)) {
                  chatGroupMessageInfo.setContent(body);
                  chatGroupMessageInfo.setType(1);
              } else {
                  chatGroupMessageInfo.setContent(content);
                  chatGroupMessageInfo.setType(5);
              }
              // Clearing the map keeps mentions from one message from carrying into the next.
              contactsMap.clear();
          }

          sendMessage(chatGroupMessageInfo);
      }
	  
	 private String buildHtmlContent(String content) {

		        // For each numeric uid with a name, every "@name" in the text becomes an
		        // underlined link whose href is the uid. Example: map {"1001": "Ann"} and text "hi
		        // @Ann" give "hi <a href='1001'><u>@Ann</u></a>". Keys that are not numeric, and
		        // names not present in the text, are skipped.
		        String sdString = content;
		        Iterator<String> iter = contactsMap.keySet().iterator();
		        while (iter.hasNext()) {
		            String uid = iter.next();
		            Object val = contactsMap.get(uid);
		            if (Commtool.isNumeric(uid) && val != null) {
		                String name = (String) val;
		                if (sdString.contains("@" + name)) {
		                    StringBuffer sBuffer = new StringBuffer();
		                    sBuffer.append("<a href='");
		                    sBuffer.append(uid);
		                    sBuffer.append("'><u>");
		                    sBuffer.append("@" + name);
		                    sBuffer.append("</u></a>");
		                    sdString = new String(sdString.replace(("@" + name), sBuffer.toString()));
		                }
		            }
		        }
		        return sdString;
		    }

	@Override
	public void sendOperation() {
		// Called from the face panel's send button; shares the same path as the send image button.
		sendTextMessage(message_et.getText().toString());
	}

	@Override
	public void setFaceContent(String content) {
		// An empty or whitespace-only box is replaced by the face text, with the cursor moved to
		// the end.
		if (message_et.getText().toString().trim().equals("")) {
			message_et.setText(faceUtil.addSmileySpans(content));
			Editable ea = message_et.getText();
			Selection.setSelection(ea, ea.length());
		} else {
			int index = message_et.getSelectionStart(); // 获取光标所在位置
			Editable edit = message_et.getEditableText(); // 获取EditText的文字
			// A cursor strictly inside the text inserts there, rebuilds the smiley spans and puts
			// the cursor after the insert; e.g. cursor 3 and content length 4 give cursor 7. A
			// cursor at the end fails the index < length test and takes the append branch.
			if (index >= 0 && index < edit.length()) {
				edit.insert(index, content); // 光标所在位置插入文字
				message_et.setText(faceUtil.addSmileySpans(message_et.getText()));
				Editable ea = message_et.getText();
				Selection.setSelection(ea, index + content.length());
			} else {
				message_et.setText(faceUtil.addSmileySpans(message_et.getText().toString() + content));
				Editable ea = message_et.getText();
				Selection.setSelection(ea, ea.length());
			}
		}
	}

	 public void headLongOperation(final ChatGroupMessageInfo chatGroupMessageInfo) {

         // Long-pressing a sender's head adds "@name " only for another user with a numeric uid
         // and a non-empty name; the user's own messages do nothing.
         if (Commtool.stringValid(chatGroupMessageInfo.getName()) && Commtool.isNumeric(chatGroupMessageInfo.getUid()) && !chatGroupMessageInfo.getUid().equals(getMyUid())) {
             face_operation_rl.setVisibility(View.GONE);
             int index = message_et.getSelectionStart(); // 获取光标所在位置
             Editable edit = message_et.getEditableText(); // 获取EditText的文字
             // The uid to name pair is what buildHtmlContent later turns into a link.
             contactsMap.put(chatGroupMessageInfo.getUid(), chatGroupMessageInfo.getName());
             if (index >= 0 && index < edit.length()) {
                 edit.insert(index, "@" + chatGroupMessageInfo.getName() + " "); // 光标所在位置插入文字
                 message_et.setText(faceUtil.addSmileySpans(message_et.getText()));
                 Editable ea = message_et.getText();
                 Selection.setSelection(ea, index + ("@" + chatGroupMessageInfo.getName() + " ").length());
             } else {
                 message_et.setText(faceUtil.addSmileySpans(message_et.getText().toString() + "@" + chatGroupMessageInfo.getName() + " "));
                 Editable ea = message_et.getText();
                 Selection.setSelection(ea, ea.length());
             }
             message_et.setFocusable(true);
             message_et.setFocusableInTouchMode(true);
             message_et.requestFocus();
             // Message 6 opens the keyboard 500 ms later, after focus has been requested.
             handler.sendEmptyMessageDelayed(6, 500);
         }
     }
	
	// //////////////////检测红包状态begin//////////////////
		private void checkBriberyMoney(ChatGroupMessageInfo chatGroupMessageInfo) {
			// Skipped while another request is loading, so repeated taps start only one check.
			if (!loading) {
				setLoading(R.string.loading_data, null);
				ChatGroupOperation chatGroupOperation = new ChatGroupOperation(this, this, "https://chat-api.example/call.do?cmd=mobileGroup.packet", 6028);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("type", 1);
				map.put("loginKey", getLoginKey());
				map.put("uid", getMyUid());
                map.put("groupId", chatGroupInfo.getChatGroupId());
				map.put("packetId", chatGroupMessageInfo.getBriberyMoneyId());
				// This object travels with the request and comes back as CALLBACK_DATA1 in the
				// 6028 handler case, where it is passed to the detail screen or the dialog.
				BriberyMoneyInfo briberyMoneyInfo = new BriberyMoneyInfo();
				briberyMoneyInfo.setBriberyMoneyId(chatGroupMessageInfo.getBriberyMoneyId());
				briberyMoneyInfo.setUserName(chatGroupMessageInfo.getName());
				briberyMoneyInfo.setHead(chatGroupMessageInfo.getHead());
				briberyMoneyInfo.setUid(chatGroupMessageInfo.getUid());
				briberyMoneyInfo.setContent(chatGroupMessageInfo.getContent());
				briberyMoneyInfo.setGroupId(chatGroupInfo.getChatGroupId());
				chatGroupOperation.requestActions(map, 0, briberyMoneyInfo);

			}
	    }
	// //////////////////检测红包状态end//////////////////
	 
	 public void itemClick(ChatGroupMessageInfo chatGroupMessageInfo, int position) {
			// Negative positions are ignored; each message type gets its own action below.
			if (position >= 0) {
				switch (chatGroupMessageInfo.getType()) {

				case 2:
					// 定位
					if (Commtool.stringValid(chatGroupMessageInfo.getLat()) && Commtool.stringValid(chatGroupMessageInfo.getLon())) {
						// Coordinates are parsed as doubles; a parse failure is swallowed and
						// nothing opens.
						try {
							Intent it = new Intent(this, MapViewActivity.class);
							it.putExtra("lat", Double.parseDouble(chatGroupMessageInfo.getLat()));
							it.putExtra("lon", Double.parseDouble(chatGroupMessageInfo.getLon()));
							startActivity(it);
						} catch (Exception e) {
						}
					}
					break;
				case 3:
					// 语音
					voiceClick(chatGroupMessageInfo, position);
					break;
				case 4:
					// 图片
					if (Commtool.stringValid(chatGroupMessageInfo.getImageBig()) && Commtool.stringValid(chatGroupMessageInfo.getImageSmall())) {
						Intent it = new Intent(this, SquareImageActivity.class);
						it.putExtra("url", chatGroupMessageInfo.getImageBig());
						it.putExtra("small_url", chatGroupMessageInfo.getImageBig());
						if (chatGroupMessageInfo.getImageBig().contains("http"))
							it.putExtra("local", false);
						else
							it.putExtra("local", true);
						startActivity(it);

					}
					break;
				case 11:
					// 红包
					userconfigShareprefence.addOneClick(ClickAnalysisConfigs.CHATGROUP_ALA_3, 0);
					checkBriberyMoney(chatGroupMessageInfo);
					break;
				default:
					break;

				}
			}
		}
	
	public void voiceClick(ChatGroupMessageInfo chatGroupMessageInfo, int position) {
		try {
			// hasPlay 1 is set on voice messages as they arrive in onReceive; the first tap clears
			// it and refreshes the list.
			if (chatGroupMessageInfo.getHasPlay() == 1) {
				messages.get(position).setHasPlay(0);
				groupMsgAdapter.setChatGroupMessageInfos(messages);
				groupMsgAdapter.notifyDataSetChanged();
				//通知频道音服务刷新状态
				if(Commtool.isServiceWork(this, ChannelPlayService.class.getName())){
					Intent intent = new Intent("com.xiehou.channel.play.state.update");
					intent.putExtra("type", 1);
					sendBroadcast(intent);
				}
			}
			// Playback is a toggle: if something is playing it is stopped and its flag cleared;
			// tapping a different item then starts that one, while tapping the playing item only
			// stops it and tells a running ChannelPlayService with type 1. Any exception stops the
			// whole click silently.
			if (voiceChatOperation.isPlaying()) {
				voiceChatOperation.stopPlay();
				messages.get(voiceChatOperation.getMyPosition()).setPlaying(0);
				groupMsgAdapter.setChatGroupMessageInfos(messages);
				groupMsgAdapter.notifyDataSetChanged();
				if (position != voiceChatOperation.getMyPosition()) {
					playVoice(position, chatGroupMessageInfo, true);
				} else {
					//通知频道音服务刷新状态
					if(Commtool.isServiceWork(this, ChannelPlayService.class.getName())){
						Intent intent = new Intent("com.xiehou.channel.play.state.update");
						intent.putExtra("type", 1);
						sendBroadcast(intent);
					}
				}
			} else {
				playVoice(position, chatGroupMessageInfo, true);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back first closes an open face panel; super is not called in that case, so the press
		// does not go on to close the screen.
		boolean flag = true;
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) { // 监控/拦截/屏蔽返回键
			if (scrollface_operation.getVisibility() == View.VISIBLE) {
				scrollface_operation.setVisibility(View.GONE);
				face_operation_rl.setVisibility(View.GONE);
				flag = false;
			} else {
				flag = super.dispatchKeyEvent(event);
			}
		} else {
			flag = super.dispatchKeyEvent(event);
		}
		return flag;
	}

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Messages that arrive after finish() are dropped, so views are not updated on a
				// closing screen.
				if (isFinishing())
					return;
				// Message 302 plays the completion sound, creating its player on first use.
				if (msg.what == 302) {
					if (playSoundUtil == null)
						playSoundUtil = new PlaySoundUtil(ChatGroupMsgActivity.this, R.raw.voice_play_completed);
					playSoundUtil.PlaySound();
				} else {
					switch (msg.what) {
					case 6017:
						chatting_lv.onRefreshComplete();
						// A 6017 reply replaces the list, remembers the last message's id as
						// newId, scrolls to the bottom and stores arg1 as newCount.
						messages = (List<ChatGroupMessageInfo>) msg.obj;
						groupMsgAdapter.setChatGroupMessageInfos(messages);
						groupMsgAdapter.notifyDataSetChanged();
						if (messages.size() > 0) {
							newId = messages.get(messages.size() - 1).getMessageId();
						}
						if (messages.size() > 0) {
							chatting_lv.requestFocusFromTouch();
							chatting_lv.setSelection(messages.size() - 1);
						}
						setNewCount(msg.arg1);
						setUnloading();
						// Optional group details in JSON update name, head, the user's nickname
						// and the notice and top flags; the member count in arg2 is applied only
						// when positive. A parse failure keeps the earlier values.
						if (msg.getData().get(CALLBACK_DATA1) != null) {
							String groupUser = (String) msg.getData().get(CALLBACK_DATA1);
							try {
								JSONObject jsonObject = new JSONObject(groupUser);
								chatGroupInfo.setChatGroupName(jsonObject.optString("groupName", ""));
								chatGroupInfo.setChatGroupHead(jsonObject.optString("groupHead", ""));
								myName = jsonObject.optString("name", "");
                                chatGroupInfo.setIsNotice(jsonObject.optInt("msgNotice", 0));
                                chatGroupInfo.setIsSuper(jsonObject.optInt("msgTop", 0));
								if (msg.arg2 > 0)
									chatGroupInfo.setChatGroupMemberCount(msg.arg2);
								setTitle();
							} catch (Exception e) {
							}
						}
						break;
					case 6018:
						setNewCount(0);
						chatting_lv.onRefreshComplete();
						// Older messages are inserted at the top; selecting the last inserted row
						// keeps the view near where the user was. Example: 20 older rows select
						// index 19, just above the previous first message. An empty page only
						// shows a toast.
						List<ChatGroupMessageInfo> moreChatGroupMessageInfos = (List<ChatGroupMessageInfo>) msg.obj;
						if (moreChatGroupMessageInfos.size() > 0) {
							messages.addAll(0, moreChatGroupMessageInfos);
							groupMsgAdapter.setChatGroupMessageInfos(messages);
							groupMsgAdapter.notifyDataSetChanged();
							chatting_lv.setSelection(moreChatGroupMessageInfos.size() - 1);
						} else {
							XiehouApplication.getInstance().showToast("没有更多消息");
						}
						setUnloading();
						break;
					case 6019:
						chatting_lv.onRefreshComplete();
                        // A 6019 reply replaces the list and builds a new adapter for it; with
                        // more than one message it selects index 1 and records the last id.
                        messages = (List<ChatGroupMessageInfo>) msg.obj;
                        groupMsgAdapter = new ChatGroupMsgAdapter(ChatGroupMsgActivity.this, messages, getMyUid());
                        chatting_lv.setAdapter(groupMsgAdapter);
						if (messages.size() > 1) {
							chatting_lv.requestFocusFromTouch();
							chatting_lv.setSelection(1);
                            newId = messages.get(messages.size() - 1).getMessageId();
						}
						setUnloading();
						setNewCount(0);
						break;
					// Posted by headLongOperation to open the keyboard after the delay.
					case 6:
						Commtool.openKeybord(ChatGroupMsgActivity.this, message_et);
						break;
					case 6028:
						setUnloading();
						BriberyMoneyInfo briberyMoneyInfo = (BriberyMoneyInfo) msg.getData().get(CALLBACK_DATA1);
						// arg1 carries the packet state; 1 to 3 show the reusable dialog, 4 opens
						// the detail screen, and any other value shows an error toast.
						int state = msg.arg1;
						if (state > 0 && state < 5) {
							if (state == 4) {
								Intent it = new Intent(ChatGroupMsgActivity.this, BriberyMoneyMainActivity.class);
								it.putExtra("briberyMoneyInfo", briberyMoneyInfo);
								startActivity(it);
							} else {
								if (briberyMoneyDialog == null)
									briberyMoneyDialog = new BriberyMoneyDialog(ChatGroupMsgActivity.this, 1);
								briberyMoneyDialog.setCanceledOnTouchOutside(true);
								briberyMoneyDialog.showDialog(briberyMoneyInfo, state);
							}
						} else {
							XiehouApplication.getInstance().showToast("红包状态错误");
						}
						break;
					// Posted by onClick 100 ms after the keyboard close request, to show the face
					// panel.
					case 1:
						initFace();
						break;
					// Error path from handleErrorInfo: ends loading and refresh and shows the
					// text; an error code of 904 in arg2 also runs quit().
					case 100000:
                        setUnloading();
                        chatting_lv.onRefreshComplete();
                        XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
                        if(msg.arg2 == 904){
                        	quit();
                        }
                        break;
					default:
						break;
					}
				}
			}
		};
		
	}
	
	private void setTitle(){
		// Example: name "Team" with 12 members shows "Team(12)"; a count of 0 shows only the name.
		if(chatGroupInfo.getChatGroupMemberCount() > 0)
			title_tv.setText(chatGroupInfo.getChatGroupName()+"("+chatGroupInfo.getChatGroupMemberCount()+")");
		else
			title_tv.setText(chatGroupInfo.getChatGroupName());
	}
	
	private void quit(){
		// Removes this group's stored messages and its group record, broadcasts a message-list
		// update, then closes the screen.
		if (remoteMessageDao == null)
			remoteMessageDao = new RemoteMessageDao(XiehouApplication.getInstance().getSqliteInstance(), this);
		//删除群聊消息
		remoteMessageDao.DeleteChatGroupMessageByid(chatGroupInfo.getChatGroupId());
	    //删除群聊信息
	    chatGroupDao.deleteRecord(chatGroupInfo.getChatGroupId());
	    //通知更新聊天列表
	    Intent itIntent = new Intent("com.xiehou.action.message_list");
		sendBroadcast(itIntent);
        finish();
	}
	
	@Override
	public void finish() {
		// Every close path here ends in this override, so each one uses the slide-out-to-bottom
		// exit animation.
		super.finish();
		overridePendingTransition(0, R.anim.slide_out_to_bottom);
	}

	private void setNewCount(int count) {
		newCount = count;
	}

	/***
	 * 重发消息
	 * **/
	private void reSend(int index, ChatGroupMessageInfo chatGroupMessageInfo) {

		// Nothing happens while offline, so the message keeps its failed state.
		boolean connect_state = checkConnectState();

		if (connect_state) {
			try {
				int type = chatGroupMessageInfo.getType();
				// The state is set back to 1 by mobileId before sending; only types 1, 5 and 6 are
				// passed to sendChatGroupMessage.
				updateMessageState(1, chatGroupMessageInfo.getMobileId(), "");
				switch (type) {
				case 1:
				case 5:
				case 6:

					NotificationService.getXmpp().sendChatGroupMessage(chatGroupMessageInfo);
					break;
				default:
					break;
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 发送完毕，更新聊天室消息状态
	 * */
	private void updateMessageState(int state, String mobileId, String id) {

		try {
			String queryMobileId;
			// Searches from the newest message backwards and updates only the first mobileId
			// match. A numeric server id is adopted only with state 0; e.g. state 0 with id "5121"
			// sets the message id, while state 3 leaves it. Any exception ends the search
			// silently.
			for (int i = messages.size() - 1; i > -1; i--) {
				queryMobileId = messages.get(i).getMobileId();
				if (queryMobileId.equals(mobileId)) {
					messages.get(i).setState(state);
					if (state == 0 && Commtool.isNumeric(id))
						messages.get(i).setMessageId(id);
					groupMsgAdapter.setChatGroupMessageInfos(messages);
					groupMsgAdapter.notifyDataSetChanged();
					break;
				}
			}
		} catch (Exception ex) {
		}
	}


	public void updateChattype() {

	}

	/**
	 * 检测网络连接状态
	 **/
	private boolean checkConnectState() {
		// True only when the device has a network, the connection object exists and it reports
		// connected.
		boolean connect_state;
		if (!Commtool.isNetworkConnected(this)) // 没有网络
			connect_state = false;
		else {
			if (NotificationService.getXmpp() == null)
				connect_state = false;
			else if (!NotificationService.getXmpp().isConnected())
				connect_state = false;
			else
				connect_state = true;
		}

		return connect_state;
	}

	@Override
	public void onReceive(Intent intent) {
		if (intent.getAction().equals("com.xiehou.chatgroup.messsage")) {
			ChatGroupMessageInfo chatGroupMessageInfo = (ChatGroupMessageInfo) intent.getExtras().get("chatGroupMessageInfo");
			// newId moves to the incoming id even when the type is not shown.
			newId = chatGroupMessageInfo.getMessageId();
			// Only types accepted by MessageTipUtil.isChatGroupType are shown; voice messages
			// (type 3) get hasPlay 1, which voiceClick clears on the first tap.
			if (MessageTipUtil.isChatGroupType(chatGroupMessageInfo.getType())) {
				if (chatGroupMessageInfo.getType() == 3)
					chatGroupMessageInfo.setHasPlay(1);
				messages.add(chatGroupMessageInfo);
				groupMsgAdapter.setChatGroupMessageInfos(messages);
				groupMsgAdapter.notifyDataSetChanged();
			}
		}else if ("com.xiehou.face_change".equals(intent.getAction()) || "com.xiehou.face_load".equals(intent.getAction())) {
			changeFace(intent);
		}else if(intent.getAction().equals("com.xiehou.chatgroup.quit")){
			String groupId = intent.getStringExtra("groupId");
			// Only a quit notice for this same group closes the screen.
			if(Commtool.stringValid(groupId) && groupId.equals(chatGroupInfo.getChatGroupId())){
				XiehouApplication.getInstance().showToast("你已退出该群组");
				finish();
			}
		} else if ("com.xiehou.chatgroup.message_state".equals(intent.getAction())) {

				int state = intent.getIntExtra("state", 0);
				String mobileId = intent.getStringExtra("mobileId");
				String id = intent.getStringExtra("id");
				// newId moves only for a numeric id; the state update itself runs either way.
				if (Commtool.isNumeric(id))
					newId = id;
				updateMessageState(state, mobileId, id);

		}
	}
	
	public void showCopyResendDialog(final int position, final ChatGroupMessageInfo chatGroupMessageInfo, final boolean resend) {

        // The popup is created once and reused; resend shows the resend variant, otherwise the
        // copy variant, both shown at the bottom of the window through title_tv.
        Commtool.closeKeybord(this, message_et);
        if (mMsgOperationPop == null)
            mMsgOperationPop = new ChatMsgOperationPop(this);
        if (resend)
            mMsgOperationPop.showResendDelete(getClickListener(resend, position, chatGroupMessageInfo), null);
        else
            mMsgOperationPop.showCopyDelete(getClickListener(resend, position, chatGroupMessageInfo), null);

        mMsgOperationPop.showAtLocation(title_tv, Gravity.BOTTOM, 0, 0);
    }

    private OnClickListener getClickListener(final boolean resend, final int index, final ChatGroupMessageInfo chatGroupMessageInfo) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed first; then the message is resent, or its content is
                // copied, with null content copied as an empty string.
                mMsgOperationPop.dismiss();
                if (resend)
                    reSend(index, chatGroupMessageInfo);
                else {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(chatGroupMessageInfo.getContent() == null ? "" : chatGroupMessageInfo.getContent());
                }
            }
        };
    }

	private void changeFace(Intent intent) {
			// Both actions act only on an initialised panel. A face change reloads the faces and,
			// when the changed id is positive and equals the panel's current face code, switches
			// back to the default; a load reloads only for type 1.
			if ("com.xiehou.face_change".equals(intent.getAction())) {
				//更换表情
				if (scrollface_operation.isInit()) {
					scrollface_operation.resetFace();
					if (intent.getExtras().getInt("id", -1) > 0 && scrollface_operation.getFaceCode() == intent.getExtras().getInt("id", -1))
						scrollface_operation.setDefaultFace();
				}
			} else if ("com.xiehou.face_load".equals(intent.getAction())) {
				//下载了表情
				if (scrollface_operation.isInit() && intent.getExtras().getInt("type", -1) == 1) {
						scrollface_operation.resetFace();
				}
			}
	}

	@Override
	public void decode(int position) {
         // Plays the reported position only when nothing is playing; load false means a missing
         // remote file is not downloaded again.
         if (voiceChatOperation == null)
             return;
         else if (!voiceChatOperation.isPlaying())
             playVoice(position, messages.get(position), false);
	}

	 private void playVoice(int position, ChatGroupMessageInfo chatGroupMessageInfo, boolean load) {

         // An intent started with "other_msg" true refuses voice playback with a toast.
         if (getIntent().getBooleanExtra("other_msg", false))
             XiehouApplication.getInstance().showToast("上麦期间无法接收语音消息，请下麦后再尝试哦！");
         else {
        	 //通知频道音服务刷新状态
	            if(Commtool.isServiceWork(this, ChannelPlayService.class.getName())){
					Intent intent = new Intent("com.xiehou.channel.play.state.update");
					intent.putExtra("type", 0);
					sendBroadcast(intent);
				}
        	 
             try {
                 voiceChatOperation.setMyPosition(position);
                 // A URL containing "http" plays from the cached file when present, or is
                 // downloaded only if load is true; anything else is treated as a local path and
                 // played directly. The playing flag is set before playback so the list shows it.
                 if (chatGroupMessageInfo.getVoiceUrl().contains("http")) {
                     if (voiceChatOperation.isFileExit(chatGroupMessageInfo.getVoiceUrl())) {
                         messages.get(position).setPlaying(1);
                         groupMsgAdapter.setChatGroupMessageInfos(messages);
                         groupMsgAdapter.notifyDataSetChanged();
                         voiceChatOperation.playUrl(chatGroupMessageInfo.getVoiceUrl(), position);
                     } else {
                         if(load)
                         	voiceChatOperation.downLoadFile(chatGroupMessageInfo.getVoiceUrl(), position);
                     }
                 } else {
                     messages.get(position).setPlaying(1);
                     groupMsgAdapter.setChatGroupMessageInfos(messages);
                     groupMsgAdapter.notifyDataSetChanged();
                     voiceChatOperation.play(chatGroupMessageInfo.getVoiceUrl(), position);
                 }
             } catch (Exception e) {
             }
         }
     }

	@Override
	public void handleMediaError(String err, int position) {
		XiehouApplication.getInstance().showToast(err);
		// Clears the playing flag of the failed item so its row stops showing playback.
		messages.get(position).setPlaying(0);
		groupMsgAdapter.notifyDataSetChanged();
	}

	@Override
	public void playEnd(int position) {
        // The bounds check guards against a position that no longer exists after the list was
        // replaced or shortened.
        if (position < messages.size()) {
            //通知频道音服务刷新状态
            if(Commtool.isServiceWork(this, ChannelPlayService.class.getName())){
                Intent intent = new Intent("com.xiehou.channel.play.state.update");
                intent.putExtra("type", 1);
                sendBroadcast(intent);
            }
            messages.get(position).setPlaying(0);
            groupMsgAdapter.notifyDataSetChanged();
            //通知用户播放语音结束
            handler.sendEmptyMessageDelayed(302, 150);
        }
	}

	@Override
	public void playError(String error, int position) {
		XiehouApplication.getInstance().showToast(error);
		// Same reset as handleMediaError: the error text is shown and the item's playing flag
		// cleared.
		messages.get(position).setPlaying(0);
		groupMsgAdapter.notifyDataSetChanged();
	}

	@Override
	public void recordError(String error, int position) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending messages (1, 6, 302) are removed first, so none runs after destroy.
		handler.removeCallbacksAndMessages(null);
		// Recent faces are written to the file cache only when the panel reports a change.
		if (scrollface_operation.isChange())
			fileCacheUtil.writeObjectToFile(XiehouApplication.getInstance().recentFaceInfos, 4);
		if (baseReceiver != null) {
			unregisterReceiver(baseReceiver);
		}
		// The stay time between enterTime and now is sent with the group id and uid.
		int time=Commtool.judeStayTime(Commtool.getCurrentdate(), enterTime);
		AnalysisTool analysisTool = new AnalysisTool();
		analysisTool.sendChatGroupTimeData(chatGroupInfo.getChatGroupId(), time, getMyUid());
		XiehouApplication.getInstance().isChatGroup = false;
		XiehouApplication.getInstance().ChatGroupId = "";
		if (voiceChatOperation != null) {
			try {
				// Recording and playback are both stopped and the helper is dropped; errors here
				// are ignored.
				voiceChatOperation.stop();
				voiceChatOperation.stopPlay();
				voiceChatOperation = null;
			} catch (Exception e) {
			}
		}
	}

	// 表情
	private void initFace() {
		// The panel is built once, on first use, with the screen width.
		if (!scrollface_operation.isInit()) 
			scrollface_operation.init(this, screenWidth);
		scrollface_operation.setVisibility(View.VISIBLE);
		face_operation_rl.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.parent_rl:
			finish();
			break;
		case R.id.title_left_imagebutton:
			finish();
			break;
		case R.id.img_chat_face:
			// Three cases: panel hidden but container visible shows the panel at once; both hidden
			// closes the keyboard and shows the panel 100 ms later through message 1; panel
			// visible hides both.
			if (scrollface_operation.getVisibility() == View.GONE) {
				if (face_operation_rl.getVisibility() == View.VISIBLE) {
					initFace();
				} else {
					Commtool.closeKeybord(this, message_et);
					message_et.setVisibility(View.VISIBLE);
					handler.sendEmptyMessageDelayed(1, 100);
				}
			} else {
				scrollface_operation.setVisibility(View.GONE);
				face_operation_rl.setVisibility(View.GONE);
			}
			break;
		case R.id.img_send_msg:
			// Sends the box text as it is, through the same path as the panel's send button.
			sendTextMessage(message_et.getText().toString());
			break;
		default:
			break;
		}
	}

	@Override
	public void despatch(Object obj, Object data1, Object data2, int what, int value1, int value2) {
		// The callback becomes a Message with what, arg1, arg2 and obj copied over; data1 and
		// data2 must be Serializable, otherwise the cast throws. Posting it moves the UI work onto
		// the handler's thread.
		Message message = new Message();
		message.what = what;
		message.arg1 = value1;
		message.arg2 = value2;
		message.obj = obj;
		if (data1 != null)
			message.getData().putSerializable(CALLBACK_DATA1, (Serializable) data1);
		if (data2 != null)
			message.getData().putSerializable(CALLBACK_DATA2, (Serializable) data2);
		handler.sendMessage(message);
	}

	@Override
	public void handleErrorInfo(String info, int code, int state) {
		// Errors use what 100000, with the server code in arg2 (checked for 904 by the handler)
		// and the state in arg1.
		Message message = new Message();
		message.what = 100000;
		message.obj = info;
		message.arg1 = state;
		message.arg2 = code;
		handler.sendMessage(message);
	}

}
