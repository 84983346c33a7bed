/*
 * Runs the one-to-one chat screen with the user whose uid arrives in the launch intent. History is
 * read from MessageDao on a worker thread in pages of 20 and handed to the UI thread through the
 * Handler (what 10), which prepends it to the messages list that ChatPersonAdapter renders.
 * Outgoing text, face and answer messages are built by buidMessage, then shown and stored through
 * updateListview. They go through NotificationService.getXmpp() only when checkConnectState
 * passes; otherwise they are kept with state "3". Incoming messages, delivery-state changes,
 * connection events and face-panel updates arrive as broadcasts handled in onReceive. Voice rows
 * play or download through VoiceChatOperation, whose callbacks reset each row's playing flag.
 */
package os.xiehou360.im.mei.activity.channel;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elderen.client.NotificationIQ;
import cn.elderen.client.NotificationService;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.model.ChatStateInfo;
import com.cn.nortenex.andengine.model.FaceInfo;
import com.cn.nortenex.andengine.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.activity.ChatImageActivity;
import os.xiehou360.im.mei.activity.MapViewActivity;
import os.xiehou360.im.mei.app.NoteInfo;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.broadcast.BaseReceiver;
import os.xiehou360.im.mei.broadcast.IBroadcastReceiveListener;
import os.xiehou360.im.mei.db.ChatTypeDao;
import os.xiehou360.im.mei.db.MessageDao;
import os.xiehou360.im.mei.db.RemoteMessageDao;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.media.ChatAudioListener;
import os.xiehou360.im.mei.media.VoiceChatOperation;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.FaceUtil;
import os.xiehou360.im.mei.utils.FileCacheUtil;
import os.xiehou360.im.mei.utils.MessageTipUtil;
import os.xiehou360.im.mei.utils.PlaySoundUtil;
import os.xiehou360.im.mei.widget.ChatListView;
import os.xiehou360.im.mei.widget.ScrollFaceOperationChat;

/**
 * BaseReceiver and VoiceChatOperation are both constructed with this instance, and the views
 * register it as their click listener, so broadcast, audio and click callbacks all land here on
 * the same fields.
 */
public class ChatPersonActivity extends BaseActivity
        implements IBroadcastReceiveListener, ChatAudioListener, View.OnClickListener {
    private ImageButton img_chat_face, img_send_msg;
    private EditText message_et;
    private RelativeLayout face_operation_rl;
    private ScrollFaceOperationChat scrollface_operation;
    private FaceUtil faceUtil;

    private PlaySoundUtil playSoundUtil;
    private ChatListView chatting_lv;
    private ChatPersonAdapter chatAdapter;        //adapter
    private Handler handler;
    private BaseReceiver baseReceiver;
    public VoiceChatOperation voiceChatOperation;
    /**
     * Chat type read from ChatTypeDao on the loader thread at first load. It is read again when an
     * incoming type "16" or "28" message arrives while the value is 0 or -1. Senders map -1 to
     * "0".
     */
    private int chat_type;
    private String uid, name, head, dis;
    private int gender;
    private ChatTypeDao chatTypeDao;
    private MessageDao messageDao;
    private UserconfigShareprefence userconfigShareprefence;
    private UserInfo userInfo;
    private ChatStateInfo chatStateInfo;
    private RemoteMessageDao remoteMessageDao;

    private int vipLevel = -1;//发送消息者的会员等级
    private int head_decoration = -1;//消息发送者的头像装饰


    private FileCacheUtil fileCacheUtil;
    /**
     * True while this conversation still holds say-hi messages. It is set from MessageDao at first
     * load and cleared by updateSayHi the first time something is shown.
     */
    private boolean greet = false;
    private ChatMsgOperationPop mOperationPop;

    /**
     * The same list instance is given to chatAdapter, so every change here must be followed by
     * notifyDataSetChanged. The row positions passed to the delete, resend and voice methods are
     * indexes into it.
     */
    private List<NotificationIQ> messages = new ArrayList<NotificationIQ>();
    /**
     * Written by the loader thread and read by the pull-to-refresh listener. It is true only when
     * the last page came back full with 20 rows.
     */
    private boolean hasMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_person);

        uid = getIntent().getStringExtra("uid");
        name = getIntent().getStringExtra("name");
        head = getIntent().getStringExtra("head");
        dis = getIntent().getStringExtra("dis");
        // -1 means the extra was absent; updateListview then leaves the outgoing message's VIP
        // code and head decoration unset.
        vipLevel = getIntent().getIntExtra("vipLevel", -1);
        head_decoration = getIntent().getIntExtra("head_decoration", -1);
        userconfigShareprefence = new UserconfigShareprefence(this);
        userInfo = new UserInfo();
        userInfo.setUid(uid);
        userInfo.setName(name);
        userInfo.setGender(gender);
        userInfo.setHead(head);
        baseReceiver = new BaseReceiver(this, this);
        // Each of these actions has its own branch in onReceive. An action added here without a
        // matching branch there would be received and ignored.
        String[] fiter = {"cn.elderen.client.NOTIFICATION_CHAT", "cn.elderen.client.NOTIFICATION_STATE",
                "cn.elderen.client.NUM_FORBID", "cn.elderen.client.CONNECT_NETWORK",
                "cn.elderen.client.DISCONNECT_NETWORK", "cn.elderen.client.CONNECT_SUCCESS",
                "cn.elderen.client.RECONNECTION", "com.xiehou.action.unread_notification", "com.xiehou.gift_send",
                "com.xiehou.face_change", "com.xiehou.face_load", "com.xiehou.chat.two_notice"};
        baseReceiver.register(fiter);
        voiceChatOperation = new VoiceChatOperation(getApplicationContext(), this);
        faceUtil = new FaceUtil(this);
        fileCacheUtil = XiehouApplication.getInstance().getFileCacheUtil();
        messageDao = new MessageDao(XiehouApplication.getInstance().getSqliteInstance());
        remoteMessageDao = new RemoteMessageDao(XiehouApplication.getInstance().getSqliteInstance(),
                getApplicationContext());
        chatTypeDao = new ChatTypeDao(XiehouApplication.getInstance().getSqliteInstance());
        // The adapter gets the messages list itself, not a copy, which is why later code only
        // mutates the list and then notifies the adapter.
        chatAdapter = new ChatPersonAdapter(this, messages, head, uid, name);
        initHandler();

        findWidget();
        initWidget();
        initHandler();

        // Global flag that onDestroy resets to false. Opening a chat with one's own uid closes the
        // screen at once instead of loading history.
        XiehouApplication.getInstance().isChat = true;
        if (uid.equals(getMyUid()))
            finish();
        else
            getDataTask(0);
    }

    private void findWidget() {
        title_tv = (TextView) findViewById(R.id.title_tv);
        chatting_lv = (ChatListView) findViewById(R.id.chatting_lv);
        message_et = (EditText) findViewById(R.id.message_et);
        img_chat_face = (ImageButton) findViewById(R.id.img_chat_face);
        img_send_msg = (ImageButton) findViewById(R.id.img_send_msg);
        face_operation_rl = (RelativeLayout) findViewById(R.id.face_operation_rl);
        scrollface_operation = (ScrollFaceOperationChat) findViewById(R.id.scrollface_operation);
    }

    private void initWidget() {
        title_tv.setText(NoteInfo.getNoteInfo().getNote(uid, name));
        findViewById(R.id.title_left_imagebutton).setOnClickListener(this);
        img_chat_face.setOnClickListener(this);
        img_send_msg.setOnClickListener(this);

        chatting_lv.setAdapter(chatAdapter);
        chatting_lv.setonRefreshListener(new ChatListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Loads the next older page only when the previous page was full. Otherwise the
                // refresh header is closed right away so it does not keep spinning.
                if (hasMore)
                    getDataTask(1);
                else
                    chatting_lv.onRefreshComplete();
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
                // Hides the face container when the panel inside it is already hidden, so typing
                // never leaves an empty container open.
                if (scrollface_operation.getVisibility() == View.GONE)
                    face_operation_rl.setVisibility(View.GONE);

                // The panel's send button is enabled only for text that is non-empty after
                // trimming. "  " disables it; " a" enables it.
                if (message_et.getText().toString().trim().length() == 0) {
                    if (scrollface_operation.sent_btn != null)
                        scrollface_operation.sent_btn.setEnabled(false);
                } else {
                    if (scrollface_operation.sent_btn != null)
                        scrollface_operation.sent_btn.setEnabled(true);
                }
            }
        });
        // Touching the history closes the keyboard and the face panel. Returning false lets the
        // list still scroll and handle clicks.
        chatting_lv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Commtool.closeKeybord(ChatPersonActivity.this, message_et);
                scrollface_operation.setVisibility(View.GONE);
                face_operation_rl.setVisibility(View.GONE);
                return false;
            }
        });
        message_et.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    face_operation_rl.setVisibility(View.GONE);
                    scrollface_operation.setVisibility(View.GONE);
                }
                return false;
            }
        });
        findViewById(R.id.parent_rl).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A release above the top of parent_ll counts as a tap outside the chat box and
                // closes the screen. For example, with the box top at 300 px, a tap released at
                // y=120 finishes; one at y=450 does not. Returning true consumes every touch on
                // parent_rl.
                int height0 = findViewById(R.id.parent_ll).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP && y < height0) {
                    Commtool.closeKeybord(ChatPersonActivity.this, message_et);
                    finish();
                }
                return true;
            }
        });
    }

    public void setFace(int faceTitle, int type) {
        setFaceContent(faceUtil.getFaceText(faceTitle, type));
    }

    /**
     * Removes a face by sending a DEL key-down to the edit box, so the edit box's normal deletion
     * handles a face span just like any other character.
     */
    public void deleteFaceImage() {
        super.deleteFaceImage();
        message_et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
    }

    /**
     * Face messages are sent with message type "1", like text. The face name goes into the body
     * and the image URL into imageSmall.
     */
    public void sendFaceInfo(FaceInfo faceInfo) {
        if (super.checkNeedBind()) {
            showBindDialog();
        } else {
            NotificationIQ notificationIQ = buidMessage();
            notificationIQ.setMsgType("1");
            // A null face name gives the body "[]" rather than "[null]".
            notificationIQ.setBody("[" + (faceInfo.getFaceName() == null ? "" : faceInfo.getFaceName()) + "]");
            notificationIQ.setImageSmall(faceInfo.getFaceImageUrl());
            // When offline, the message is still shown and stored, but with state "3" and without
            // any send attempt; reSend can retry it later.
            boolean connect_state = checkConnectState();
            if (!connect_state) {
                notificationIQ.setState("3");
                updateListview(notificationIQ);
            } else {
                notificationIQ.setState("1");
                XiehouApplication.getInstance().inputIq(notificationIQ);
                updateListview(notificationIQ);
                if (NotificationService.getXmpp() != null) {
                    NotificationService.getXmpp()
                            .setChatType(chat_type == -1 ? "0" : String.valueOf(chat_type));
                    NotificationService.getXmpp().send(notificationIQ);
                    updateChattype();
                }
            }
        }
    }

    public void sendOperation() {
        sendTextMessage(1, message_et.getText().toString());
    }

    /**
     * Inserts face text at the cursor and rebuilds the whole text with smiley spans. Example: text
     * "ab" with the cursor at 1 and content "[x]" becomes "a[x]b" with the cursor at 1+3=4.
     */
    public void setFaceContent(String content) {
        if (message_et.getText().toString().trim().equals("")) {
            message_et.setText(faceUtil.addSmileySpans(content));
            Editable ea = message_et.getText();
            Selection.setSelection(ea, ea.length());
        } else {
            int index = message_et.getSelectionStart();
            Editable edit = message_et.getEditableText();
            // A cursor at or past the end, or no selection at all (-1), appends the content and
            // moves the cursor to the end.
            if (index < 0 || index >= edit.length()) {
                message_et.setText(faceUtil.addSmileySpans(message_et.getText() + content));
                Editable ea = message_et.getText();
                Selection.setSelection(ea, ea.length());

            } else {
                edit.insert(index, content);
                message_et.setText(faceUtil.addSmileySpans(message_et.getText()));
                Editable ea = message_et.getText();
                Selection.setSelection(ea, index + content.length());
            }
        }
    }

    /**
     * A back press while the face panel is open only closes the panel. The key-down is withheld
     * from super, so the default back handling does not receive it and the screen stays open.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean consumed = true;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    if (scrollface_operation.getVisibility() == View.VISIBLE) {
                        scrollface_operation.setVisibility(View.GONE);
                        face_operation_rl.setVisibility(View.GONE);
                        consumed = false;
                    } else {
                        consumed = super.dispatchKeyEvent(event);
                    }
                    break;
                default:
                    consumed = super.dispatchKeyEvent(event);
                    break;
            }
        } else {
            consumed = super.dispatchKeyEvent(event);
        }
        return consumed;
    }

    /**
     * All posted work runs here on the UI thread. Results from the loader thread (what 10) and
     * delayed actions (1, 302) are skipped once the activity is finishing, and any exception
     * inside a case is swallowed.
     */
    private void initHandler() {
        handler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                try {
                    if (ChatPersonActivity.this.isFinishing()) {
                        return;
                    }
                    switch (msg.what) {
                        // Sent with a 100 ms delay from the face button, so the panel opens after
                        // the keyboard-close request.
                        case 1:
                            initFace();
                            break;
                        // The completion sound is created on first use and reused afterwards;
                        // playEnd posts this case with a 150 ms delay.
                        case 302:
                            if (playSoundUtil == null) {
                                playSoundUtil = new PlaySoundUtil(ChatPersonActivity.this, R.raw.voice_play_completed);
                            }
                            playSoundUtil.PlaySound();
                            break;
                        // Handles a page from getDataTask. The refresh header is closed and
                        // pull-to-refresh is enabled only if more pages may exist.
                        case 10:
                            chatting_lv.onRefreshComplete();
                            if (from_message)
                                setUnreadCount();
                            chatting_lv.setRefreshable(hasMore);
                            if (msg.obj != null) {
                                List<NotificationIQ> result = (List<NotificationIQ>) msg.obj;
                                // Older rows are prepended, because both first load and refresh
                                // pages are inserted at index 0.
                                messages.addAll(0, result);
                                if (messages.size() == 0)
                                    chatAdapter.setShowChathead(false);
                                else
                                    chatAdapter.setShowChathead(true);
                                chatAdapter.notifyDataSetChanged();
                                chatting_lv.requestFocusFromTouch();
                                if (messages.size() != 0) {
                                    // Selecting result.size() keeps the row that was on top before
                                    // the prepend in view. If 20 older rows are added, position 20
                                    // is the old first row.
                                    chatting_lv.setSelection(result.size());
                                }
                            }
                            break;
                        // Adds a local-only row with message type "7", state "0" and the string in
                        // msg.obj as its body. The mobile id comes from the "other_msg" data
                        // entry, or a fresh UUID if that entry is absent.
                        case 1218:
                            ChatPersonActivity.this.setUnloading();
                            String body = (String) msg.obj;
                            String mobileId = msg.getData().getString("other_msg");
                            if (mobileId == null)
                                mobileId = Commtool.getRanUUID();
                            NotificationIQ notificationIQ = buidMessage();
                            notificationIQ.setM_id(mobileId);
                            notificationIQ.setMsgType("7");
                            notificationIQ.setBody(body);
                            notificationIQ.setState("0");
                            updateListview(notificationIQ);
                            break;
                        // Only clears the loading indicator.
                        case 100000:
                            ChatPersonActivity.this.setUnloading();
                            break;
                    }

                } catch (Exception e) {
                }
            }
        };

    }

    /**
     * Type 0 is the first load and also reads the chat type, the say-hi flag and the unread
     * acknowledgements; any other type loads the next older page. Both kinds post their result as
     * what 10, and the UI thread prepends it.
     */
    public void getDataTask(final int type) {
        Thread thread = new Thread() {
            public void run() {
                if (type == 0) {
                    chat_type = chatTypeDao.getChatType(uid);
                    List<NotificationIQ> result = messageDao.getMessagePageByUid(uid, 0);
                    if (!greet)
                        greet = messageDao.isHasSayhiByuid(uid);
                    // Page size is 20. A result of 20 rows sets hasMore, so another pull loads
                    // more; 13 rows clears it and disables pull-to-refresh.
                    if (result.size() < 20) {
                        hasMore = false;
                    } else {
                        hasMore = true;
                    }
                    Message message = new Message();
                    message.what = 10;
                    message.obj = result;
                    handler.sendMessage(message);
                    // Runs after the page is posted, still on this worker thread, so acknowledging
                    // unread messages never delays the first render.
                    changeState();

                } else {
                    // The offset is the number of rows already loaded, time-separator rows
                    // included. With 40 rows on screen, the query starts at 40.
                    List<NotificationIQ> result = messageDao.getMessagePageByUid(uid, messages.size());
                    if (result.size() < 20) {
                        hasMore = false;
                    } else {
                        hasMore = true;
                    }
                    Message message = new Message();
                    message.what = 10;
                    message.obj = result;
                    handler.sendMessage(message);
                }
            }
        };
        thread.start();
    }

    /**
     * Acknowledges each unread message of this conversation to the server with status "2" and then
     * marks it received in MessageDao. Any failure stops the loop silently.
     */
    private void changeState() {
        try {
            List<NotificationIQ> notificationIQs = messageDao.getUnreadMessage(uid);
            for (int i = 0; i < notificationIQs.size(); i++) {
                boolean send = true;
                // A type "9" message whose JSON body has "type":1 is not acknowledged to the
                // server, but it is still marked received locally. A body that does not parse is
                // acknowledged normally.
                if (notificationIQs.get(i).getMsgType().equals("9")) {
                    try {
                        JSONObject mediaObject = new JSONObject(notificationIQs.get(i).getBody());
                        int type = mediaObject.optInt("type", 0);
                        if (type == 1)
                            send = false;
                    } catch (Exception e) {
                    }
                }
                if (send)
                    NotificationService.getXmpp().sendToServer(notificationIQs.get(i).getId(),
                            "2", notificationIQs.get(i).getMsgType(),
                            notificationIQs.get(i).getFromUid(), notificationIQs.get(i).getM_id());
                messageDao.updateMessageReceived(notificationIQs.get(i).getM_id(),
                        notificationIQs.get(i).getId());
            }
        } catch (Exception e) {
        }
    }


    /**
     * Chooses the popup actions for a long-pressed row. A row that failed to send gets resend plus
     * delete. A type "1", "51" or "55" row with no small image gets copy plus delete. Every other
     * row gets delete only.
     */
    public void showDeleteCopyDialog(final int position, final NotificationIQ notificationIQ, boolean resend) {
        Commtool.closeKeybord(this, message_et);
        if (mOperationPop == null)
            mOperationPop = new ChatMsgOperationPop(this);
        if (resend) {
            mOperationPop.showResendDelete(getOnitemClickListener(1, position, notificationIQ),
                    getOnitemClickListener(3, position, notificationIQ));
        } else if (notificationIQ.getMsgType().equals("1") || notificationIQ.getMsgType().equals("51") ||
                notificationIQ.getMsgType().equals("55")) {
            // Face messages also use type "1" but carry an image URL, so the image check keeps
            // copy for plain text only.
            if (Commtool.stringValid(notificationIQ.getImageSmall()))
                mOperationPop.showDelete(getOnitemClickListener(3, position, notificationIQ));
            else
                mOperationPop.showCopyDelete(getOnitemClickListener(2, position, notificationIQ),
                        getOnitemClickListener(3, position, notificationIQ));
        } else {
            mOperationPop.showDelete(getOnitemClickListener(3, position, notificationIQ));
        }
        mOperationPop.showAtLocation(title_tv, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Action code 1 resends, 2 copies the body to the clipboard, and any other value deletes. The
     * popup is dismissed first in every case.
     */
    private View.OnClickListener getOnitemClickListener(int type, int index, NotificationIQ notificationIQ) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mOperationPop.dismiss();
                if (type == 1) {
                    reSend(index, notificationIQ);
                } else if (type == 2) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(notificationIQ.getBody());
                } else {
                    deleteMessage(index, notificationIQ);
                }
            }
        };
    }

    /**
     * Retries a message in place, without building a new one. Nothing happens for a null message,
     * a non-numeric type, or while offline. Otherwise the row's state becomes "1" before the send,
     * and types 1 and 5 are sent again with different chat types.
     */
    private void reSend(int position, NotificationIQ notificationIQ) {
        if (notificationIQ == null || !Commtool.isNumeric(notificationIQ.getMsgType())) {
            return;
        }
        boolean connect_state = checkConnectState();
        if (!connect_state) {
            return;
        }
        try {
            int type = Integer.valueOf(notificationIQ.getMsgType());
            notificationIQ.setState("1");
            changeNotificationState(notificationIQ);
            switch (type) {
                case 1:
                    NotificationService.getXmpp()
                            .setChatType(chat_type == -1 ? "0" : String.valueOf(chat_type));
                    NotificationService.getXmpp().send(notificationIQ);
                    updateChattype();
                    break;
                // For type 2 the row is only marked playing (1) and the adapter refreshed; nothing
                // is sent here.
                case 2:
                    messages.get(position).setPlaying(1);
                    chatAdapter.notifyDataSetChanged();
                    break;
                case 5:
                    NotificationService.getXmpp().setChatType("1");
                    NotificationService.getXmpp().send(notificationIQ);
                    updateChattype();
                    break;
            }
        } catch (Exception e) {
        }
    }

    public void updateChattype() {

    }

    /**
     * Finds the shown row whose mobile id matches and copies the new state onto it. When no row
     * matches, the message-list and unread broadcasts are sent instead. The method returns early
     * only if both state and mobile id are null.
     */
    private void changeNotificationState(NotificationIQ notificationIQ) {
        String state = notificationIQ.getState();
        String mobileId = notificationIQ.getM_id();
        if (state == null && mobileId == null) {
            return;
        }
        for (int i = 0; i < messages.size(); i++) {
            String queryMobileId = messages.get(i).getM_id();
            if (queryMobileId != null && queryMobileId.equals(mobileId)) {
                messages.get(i).setState(state);
                chatAdapter.notifyDataSetChanged();
                return;
            }
        }
        Intent it = new Intent("com.xiehou.action.message_list");
        sendBroadcast(it);
        Intent bootom_unread_it = new Intent("com.xiehou.action.unread");
        sendBroadcast(bootom_unread_it);
    }

    /**
     * Connected means three things together: the device reports a network, the object from
     * NotificationService.getXmpp() exists, and that object reports isConnected.
     */
    private boolean checkConnectState() {
        boolean connect_state = true;
        if (!Commtool.isNetworkConnected(this)) {
            connect_state = false;
        } else if (NotificationService.getXmpp() == null) {
            connect_state = false;
        } else if (!NotificationService.getXmpp().isConnected()) {
            connect_state = false;
        }
        return connect_state;
    }

    /**
     * Deletes a row from the database and from the list. If the deleted row was the last one, the
     * conversation summary is rebuilt from the new last row; if the list becomes empty, the
     * summary entry is removed.
     */
    private void deleteMessage(int index, NotificationIQ notificationIQ) {
        boolean deleteRemote = false;
        // Decided before removal, because afterwards the index no longer points at the last row.
        if (index == messages.size() - 1)
            deleteRemote = true;
        if (notificationIQ.getMsgType().equals("4")) {
            voiceChatOperation.deleteFile(
                    Environment.getExternalStorageDirectory() + "/mediaFile/" + notificationIQ.getM_id() + ".amr");
        }
        // A type "10" row just above is the time separator that insertTime added for this message,
        // so it is deleted too. Index is removed before index-1 so that index-1 still points at
        // the separator. Row 0 has no row above it, hence the index != 0 guard.
        if (index != 0 && messages.get(index - 1).getMsgType().equals("10")) {
            messageDao.deleteOneMessage(notificationIQ.getId(), notificationIQ.getM_id(), messages.get(index - 1).getM_id());
            messages.remove(index);
            messages.remove(index - 1);
            chatAdapter.notifyDataSetChanged();
        } else {
            messageDao.deleteOneMessage(notificationIQ.getId(), notificationIQ.getM_id(), null);
            messages.remove(index);
            chatAdapter.notifyDataSetChanged();
        }
        if (messages.size() > 0) {
            if (deleteRemote) {
                NotificationIQ notificationIQ2 = messages.get(messages.size() - 1);
                if (MessageTipUtil.isChatType(notificationIQ2)) {
                    // Direction 0 is how incoming rows are stored (onReceive sets it), so the peer
                    // is written as sender; other directions are written as sent by the current
                    // user.
                    if (notificationIQ2.getDection() == 0) {
                        notificationIQ2.setFromUid(uid);
                        notificationIQ2.setFromUsername(name);
                        notificationIQ2.setToUid(SharedPreEditor.getUserInfo(this, "Uid"));
                        remoteMessageDao.checkInsertOrUpdate(notificationIQ2);
                    } else {
                        notificationIQ2.setToUid(uid);
                        notificationIQ2.setToUsername(name);
                        notificationIQ2.setFromUid(SharedPreEditor.getUserInfo(this, "Uid"));
                        remoteMessageDao.checkChattingMessageByuid(notificationIQ2);
                    }
                }
            }
        } else {
            remoteMessageDao.DeleteMessageByid(notificationIQ.getId(), notificationIQ.getM_id());
        }
    }

    /**
     * getMy_read() == 10 marks a question already answered. Otherwise the row is flagged locally
     * and in MessageDao, and the answer is sent as a type 8 text message.
     */
    public void answerQuestion(final String answer, String question, String body,
                               final NotificationIQ notificationIQ, final int position) {
        if (notificationIQ.getMy_read() != 10) {
            try {
                if (super.checkNeedBind()) {
                    showBindDialog();
                    return;
                }
                // Set before sending, so a second tap on the same row shows the "already answered"
                // toast.
                messages.get(position).setMy_read(10);
                messageDao.updateTruthMessageState(notificationIQ.getM_id(), notificationIQ.getId());
                sendTextMessage(8, answer);
            } catch (Exception e) {
            }
        } else {
            XiehouApplication.getInstance().showToast("你已经答过了");
        }
    }

    /**
     * Every outgoing or local row starts with a fresh random mobile id. The delete, state-update
     * and resend lookups match rows by that id.
     */
    private NotificationIQ buidMessage() {
        NotificationIQ notificationIQ = new NotificationIQ();
        String mobileId = Commtool.getRanUUID();
        notificationIQ.setM_id(mobileId);
        notificationIQ.setFromUid(SharedPreEditor.getUserInfo(this, "Uid"));
        notificationIQ.setToUid(uid);
        notificationIQ.setToUsername(name);
        notificationIQ.setDis(dis);
        notificationIQ.setHead(head);
        // Direction 1 marks rows sent by the current user; incoming rows use 0, time separators 2
        // and server notices 3.
        notificationIQ.setDection(1);
        notificationIQ.setSendTime(Commtool.getCurrentdate());
        return notificationIQ;
    }

    /**
     * Builds a message of the given type and sends it, unless the account still needs binding. The
     * message is always shown and stored; it is only sent when connected, and the edit box is
     * cleared in both cases.
     */
    public void sendTextMessage(int type, String body) {
        if (super.checkNeedBind()) {
            showBindDialog();
        } else {
            // Only typed text (type 1) is checked against the edit box, so answers (type 8) pass
            // even when the box is empty.
            if (type == 1) {
                if (message_et.getText().toString().trim().equals(""))
                    return;
            }
            NotificationIQ notificationIQ = buidMessage();
            notificationIQ.setMsgType(type + "");
            notificationIQ.setBody(body);
            boolean connect_state = checkConnectState();
            if (!connect_state) {
                notificationIQ.setState("3");
                updateListview(notificationIQ);
                message_et.setText("");
            } else {
                notificationIQ.setState("1");
                XiehouApplication.getInstance().inputIq(notificationIQ);
                updateListview(notificationIQ);
                message_et.setText("");
                if (NotificationService.getXmpp() != null) {
                    // Text uses the conversation's chat type (-1 becomes "0"); every other type is
                    // sent with "1".
                    NotificationService.getXmpp().setChatType(type != 1 ? "1" :
                            (chat_type == -1 ? "0" : String.valueOf(chat_type)));
                    NotificationService.getXmpp().send(notificationIQ);
                    updateChattype();
                }
            }
        }
    }


    /**
     * Runs at most once while greet is true. It clears the say-hi mark for this uid, removes the
     * say-hi summary when none remain anywhere, and broadcasts greet_change with the uid.
     */
    private void updateSayHi(boolean morra) {
        if (greet) {
            greet = false;
            messageDao.updateSayhi(uid);
            if (!messageDao.isHasSayhi())
                remoteMessageDao.DeleteSayhiMessage();
            if (morra) {
                NotificationIQ notificationIQ = messages.get(messages.size() - 1);
                if (notificationIQ.getDection() == 0 && MessageTipUtil.isSayHiType(notificationIQ.getMsgType(), 0)) {
                    // Maps say-hi type codes to the codes stored for ordinary messages: 51 and 55
                    // to 1, 52 to 3, 53 to 16, 54 to 28, 34 to 33.
                    if (notificationIQ.getMsgType().equals("51") || notificationIQ.getMsgType().equals("55")) {
                        notificationIQ.setMsgType("1");
                    } else if (notificationIQ.getMsgType().equals("52")) {
                        notificationIQ.setMsgType("3");
                    } else if (notificationIQ.getMsgType().equals("53")) {
                        notificationIQ.setMsgType("16");
                    } else if (notificationIQ.getMsgType().equals("54")) {
                        notificationIQ.setMsgType("28");
                    } else if (notificationIQ.getMsgType().equals("34")) {
                        notificationIQ.setMsgType("33");
                    }
                    notificationIQ.setUnreadCount(0);
                    remoteMessageDao.checkChattingMessage_byuid(notificationIQ, false);
                }
            }
            Intent itIntent = new Intent("com.xiehou.message.greet_change");
            itIntent.putExtra("uid", uid);
            sendBroadcast(itIntent);
        }
    }

    /**
     * Adds a time separator before a new row when the list is empty or Commtool.checkSendTime
     * accepts the last row's send time. It returns whether a separator was added.
     */
    public boolean CheckInsertTime() {
        if (messages.size() == 0 || Commtool.checkSendTime(messages.get(messages.size() - 1).getSendTime())) {
            insertTime();
            return true;
        }
        return false;
    }

    /**
     * The separator row is type "10" with the current chat time as its body and direction 2. It is
     * stored right away so that it precedes the message stored after it.
     */
    public void insertTime() {
        NotificationIQ notificationIQ = buidMessage();
        notificationIQ.setMsgType("10");
        notificationIQ.setBody(Commtool.getCurrentdate_chat());
        notificationIQ.setDection(2);
        notificationIQ.setState("0");
        messages.add(notificationIQ);
        messageDao.insertMessage(notificationIQ, false);
    }

    /**
     * The order matters: say-hi cleanup, optional separator, then the message. This keeps the
     * separator above the message in both the list and the database. The list is scrolled to the
     * new last row before the summary and list broadcasts are sent.
     */
    private void updateListview(NotificationIQ notificationIQ) {
        updateSayHi(false);
        CheckInsertTime();
        messages.add(notificationIQ);
        chatAdapter.notifyDataSetChanged();
        chatting_lv.setSelection(messages.size() - 1);
        messageDao.insertMessage(notificationIQ, false);
        // These are set just before remoteMessageDao.checkChattingMessageByuid, so that call
        // receives them.
        if (vipLevel != -1)
            notificationIQ.setVipCode(vipLevel);
        if (head_decoration != -1)
            notificationIQ.setHeadDecoration(head_decoration);
        remoteMessageDao.checkChattingMessageByuid(notificationIQ);
        updateChattype();
        Intent it = new Intent("com.xiehou.action.message_list");
        sendBroadcast(it);
        Intent bootom_unread_it = new Intent("com.xiehou.action.unread");
        sendBroadcast(bootom_unread_it);
    }

    /**
     * Tapping a row: types 3 and 52 open the map when both coordinates are non-zero; type 2 opens
     * the image viewer when a large image exists; type 4 toggles voice playback. Non-numeric types
     * are ignored.
     */
    public void clickOperation(int position, NotificationIQ notificationIQ) {
        if (!Commtool.isNumeric(notificationIQ.getMsgType()))
            return;
        int type = Integer.valueOf(notificationIQ.getMsgType());
        if (type == 3 || type == Integer.valueOf("52")) {
            if (notificationIQ.getLatit() != 0 && notificationIQ.getLongit() != 0) {
                Intent it = new Intent(this, MapViewActivity.class);
                it.putExtra("lat", notificationIQ.getLatit());
                it.putExtra("lon", notificationIQ.getLongit());
                startActivity(it);
            }
        } else if (type == 2) {
            if (Commtool.stringValid(notificationIQ.getImage_large())) {
                Intent it = new Intent(this, ChatImageActivity.class);
                it.putExtra("uid", uid);
                it.putExtra("mid", notificationIQ.getM_id());
                startActivity(it);
            }
        } else if (type == 4) {
            // hasPlay 1 marks a voice message not yet heard. The first tap clears it in the list
            // and in MessageDao.
            if (messages.get(position).getHasPlay() == 1) {
                messages.get(position).setHasPlay(0);
                chatAdapter.notifyDataSetChanged();
                messageDao.UpdateSoundMessageState(notificationIQ.getId(), notificationIQ.getM_id());
                if (Commtool.isServiceWork(this, "os.xiehou360.im.mei.activity.channel.ChannelPlayService")) {
                    Intent intent = new Intent("com.xiehou.channel.play.state.update");
                    intent.putExtra("type", 1);
                    sendBroadcast(intent);
                }
            }
            // Only one voice row plays at a time. Tapping the row that is playing stops it;
            // tapping another row stops the current one and starts the new one.
            if (voiceChatOperation.isPlaying()) {
                voiceChatOperation.stopPlay();
                messages.get(voiceChatOperation.getPlayposition()).setPlaying(0);
                chatAdapter.notifyDataSetChanged();
                if (position != voiceChatOperation.getPlayposition())
                    playVoice(position, notificationIQ, true);
                else {
                    if (Commtool.isServiceWork(this, "os.xiehou360.im.mei.activity.channel.ChannelPlayService")) {
                        Intent intent = new Intent("com.xiehou.channel.play.state.update");
                        intent.putExtra("type", 1);
                        sendBroadcast(intent);
                    }
                }
            } else {
                playVoice(position, notificationIQ, true);
            }
        }
    }

    /**
     * Playback is refused with a toast when the launch intent carries "other_msg"=true. Before any
     * playback the channel player service, if running, is told type 0.
     */
    private void playVoice(int position, NotificationIQ notificationIQ, boolean load) {
        if (getIntent().getBooleanExtra("other_msg", false)) {
            XiehouApplication.getInstance().showToast("上麦期间无法接收语音消息，请下麦后再尝试哦！");
        } else {
            if (Commtool.isServiceWork(this, "os.xiehou360.im.mei.activity.channel.ChannelPlayService")) {
                Intent intent = new Intent("com.xiehou.channel.play.state.update");
                intent.putExtra("type", 0);
                sendBroadcast(intent);
            }
            try {
                // Incoming voice is played from its local file under mediaFile when that file
                // exists. Otherwise, if load is true, the row shows state 2 while downloading.
                // Outgoing voice plays straight from its sound path.
                if (notificationIQ.getDection() == 0) {
                    if (voiceChatOperation.isFileExit(notificationIQ.getM_id())) {
                        messages.get(position).setPlaying(1);
                        chatAdapter.notifyDataSetChanged();
                        voiceChatOperation.play(Environment.getExternalStorageDirectory() +
                                "/mediaFile/" + notificationIQ.getM_id() + ".amr", position);
                    } else {
                        // decode calls this with load false, so a missing file is not downloaded a
                        // second time.
                        if (load) {
                            messages.get(position).setPlaying(2);
                            chatAdapter.notifyDataSetChanged();
                            voiceChatOperation.downLoadFile(notificationIQ.getSound(),
                                    notificationIQ.getM_id(), position);
                        }
                    }
                } else {
                    messages.get(position).setPlaying(1);
                    chatAdapter.notifyDataSetChanged();
                    voiceChatOperation.play(notificationIQ.getSound(), position);
                }
            } catch (Exception e) {
            }
        }
    }


    /**
     * Dispatches on the broadcast action; the branches are all the actions registered in onCreate.
     */
    public void onReceive(Intent intent) {
        if (intent.getAction().equals("com.xiehou.chat.two_notice")) {
            NotificationIQ notificationIQ = (NotificationIQ) intent.getExtras().get("notificationEntity");
            if (notificationIQ.getFromUid().equals(uid)) {
                messages.add(notificationIQ);
                chatAdapter.notifyDataSetChanged();
                chatting_lv.setSelection(messages.size() - 1);
            }
        } else if (intent.getAction().equals("cn.elderen.client.NOTIFICATION_CHAT")) {
            NotificationIQ notificationIQ = (NotificationIQ) (intent.getExtras().get("notificationEntity"));
            // Messages from this peer are shown here, acknowledged with "2" and stored with
            // direction 0. Messages from anyone else are acknowledged with "1" and re-broadcast as
            // NOTIFICATION_MSG for other screens.
            if (notificationIQ.getFromUid().equals(uid)) {
                if (chatStateInfo != null)
                    chatStateInfo.setImage(true);
                notificationIQ.setDection(0);
                NotificationService.getXmpp().sendToServer(notificationIQ.getId(),
                        "2", notificationIQ.getMsgType(),
                        notificationIQ.getFromUid(), notificationIQ.getM_id());
                // Type "6" is shown and stored as ordinary text type "1".
                if (notificationIQ.getMsgType().equals("6"))
                    notificationIQ.setMsgType("1");
                if (notificationIQ.getMsgType().equals("16") || notificationIQ.getMsgType().equals("28")) {
                    if (chat_type == 0 || chat_type == -1)
                        chat_type = chatTypeDao.getChatType(uid);
                }
                if (chatStateInfo != null)
                    chatStateInfo.setImage(true);
                CheckInsertTime();
                messages.add(notificationIQ);
                chatAdapter.notifyDataSetChanged();
                chatting_lv.setSelection(messages.size() - 1);
                // A type "9" message whose JSON body has "type":1 is shown, but the method returns
                // before the unread counters and list broadcasts are updated.
                if (notificationIQ.getMsgType().equals("9")) {
                    try {
                        JSONObject mediaObject = new JSONObject(notificationIQ.getBody());
                        int type = mediaObject.optInt("type", 0);
                        if (type == 1)
                            return;
                    } catch (Exception e) {
                    }
                }
                // Say-hi messages increase the say-hi unread counters; other messages refresh the
                // summary for this uid.
                if (MessageTipUtil.isSayHiType(notificationIQ.getMsgType(), 0)) {
                    remoteMessageDao.updateSayhiUnreadCount(1);
                    messageDao.updateSayhiUnreadCount(notificationIQ.getFromUid());
                    Intent it1 = new Intent("com.xiehou.message.greet_change");
                    sendBroadcast(it1);
                } else {
                    remoteMessageDao.UpdateMessageByuid(uid);
                }
                Intent it = new Intent("com.xiehou.action.message_list");
                sendBroadcast(it);
                Intent bootom_unread_it = new Intent("com.xiehou.action.unread");
                sendBroadcast(bootom_unread_it);

            } else {
                NotificationService.getXmpp().sendToServer(notificationIQ.getId(),
                        "1", notificationIQ.getMsgType(),
                        notificationIQ.getFromUid(), notificationIQ.getM_id());
                Intent itIntent = new Intent("cn.elderen.client.NOTIFICATION_MSG");
                itIntent.putExtra("notificationEntity",
                        notificationIQ);
                sendBroadcast(itIntent);
            }
        } else if (intent.getAction().equals("com.xiehou.action.unread_notification")) {
            if (from_message)
                setUnreadCount();

        } else if (intent.getAction().equals("cn.elderen.client.NOTIFICATION_STATE")) {
            NotificationIQ notificationIQ = (NotificationIQ) (intent.getExtras().get("state"));
            changeNotificationState(notificationIQ);
        } else if (intent.getAction().equals("cn.elderen.client.NUM_FORBID")) {
            NotificationIQ notificationIQ = (NotificationIQ) (intent.getExtras().get("notificationEntity"));
            messageDao.UpdateMessageStateByMid(notificationIQ.getState(), notificationIQ.getM_id());
            remoteMessageDao.UpdateMessageStateByMid(notificationIQ.getState(), notificationIQ.getM_id());
            changeNotificationState(notificationIQ);
            // A numeric body from 401 to 407 or from 411 to 415 also adds a notice row with
            // direction 3 and a new mobile id. Body "405" adds a row; "408" and "410" do not.
            if (Commtool.isNumeric(notificationIQ.getBody())) {
                int type = Integer.valueOf(notificationIQ.getBody());
                if ((type > 400 && type < 408) || (type > 410 && type < 416)) {
                    CheckInsertTime();
                    notificationIQ.setDection(3);
                    notificationIQ.setFromUid(uid);
                    notificationIQ.setM_id(Commtool.getRanUUID());
                    notificationIQ.setToUid(SharedPreEditor.getUserInfo(getApplicationContext(), "Uid"));
                    messageDao.insertMessage(notificationIQ, false);
                    messages.add(notificationIQ);
                    chatAdapter.notifyDataSetChanged();
                    chatting_lv.setSelection(messages.size() - 1);
                }
            }
        } else if ("cn.elderen.client.CONNECT_NETWORK".equals(intent.getAction())) {
            title_tv.setText("连接中...");
        } else if ("cn.elderen.client.DISCONNECT_NETWORK".equals(intent.getAction())) {
            title_tv.setText("无网络");
        } else if ("cn.elderen.client.CONNECT_SUCCESS".equals(intent.getAction())) {
            // A successful connection restores the plain name, not the note title set in
            // initWidget.
            title_tv.setText(name == null ? "" : name);
        } else if ("cn.elderen.client.RECONNECTION".equals(intent
                .getAction())) {
            title_tv.setText("连接中...");
        } else if ("com.xiehou.gift_send".equals(intent.getAction())) {
            // Gift rows are appended without a time separator and without being stored here.
            NotificationIQ message = (NotificationIQ) intent.getExtras().get("message");
            messages.add(message);
            chatAdapter.notifyDataSetChanged();
            chatting_lv.setSelection(messages.size() - 1);
            updateSayHi(false);
        } else if ("com.xiehou.face_change".equals(intent.getAction())) {
            // Rebuilds the face panel only if it has already been initialised. If the changed face
            // id is the one currently selected, the panel falls back to the default face.
            if (scrollface_operation.isInit()) {
                scrollface_operation.resetFace();
                if (intent.getExtras().getInt("id", -1) > 0 &&
                        scrollface_operation.getFaceCode() == intent.getExtras().getInt("id", -1))
                    scrollface_operation.setDefaultFace();
            }
        } else if ("com.xiehou.face_load".equals(intent.getAction())) {
            if (scrollface_operation.isInit()) {
                if (intent.getExtras().getInt("type", -1) == 1) {
                    scrollface_operation.resetFace();
                }

            }
        }

    }

    /**
     * Starts playback only when nothing is playing, and with load false, so it never triggers a
     * download.
     */
    public void decode(int position) {
        if (voiceChatOperation != null && !voiceChatOperation.isPlaying())
            playVoice(position, messages.get(position), false);
    }

    /**
     * Clears the row's playing state, so the row stops showing as playing or downloading.
     */
    public void handleMediaError(String err, int positon) {
        XiehouApplication.getInstance().showToast(err);
        messages.get(positon).setPlaying(0);
        chatAdapter.notifyDataSetChanged();
    }

    /**
     * Positions at or beyond the current list size are ignored. Otherwise the row is reset and the
     * channel service, if running, is told type 1.
     */
    public void playEnd(int positon) {
        if (positon < messages.size()) {
            if (Commtool.isServiceWork(this, "os.xiehou360.im.mei.activity.channel.ChannelPlayService")) {
                Intent intent = new Intent("com.xiehou.channel.play.state.update");
                intent.putExtra("type", 1);
                sendBroadcast(intent);
            }
            messages.get(positon).setPlaying(0);
            chatAdapter.notifyDataSetChanged();
            // The completion sound is posted through the handler (case 302), so it is skipped if
            // the screen is finishing.
            handler.sendEmptyMessageDelayed(302, 150);
        }

    }

    public void playError(String error, int position) {
        XiehouApplication.getInstance().showToast(error);
        messages.get(position).setPlaying(0);
        chatAdapter.notifyDataSetChanged();
    }

    public void recordError(String eror, int position) {

    }

    /**
     * Refreshes this conversation's summary whenever the screen leaves view, not only when it is
     * destroyed, so the message list shows the latest state.
     */
    protected void onStop() {
        super.onStop();
        remoteMessageDao.UpdateMessageByuid(uid);
        Intent it = new Intent("com.xiehou.action.message_list");
        sendBroadcast(it);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending delayed messages 1 and 302 so that they cannot touch views after
        // destruction.
        handler.removeCallbacksAndMessages(null);
        // Recently used faces are written to the file cache only when the panel reports a change.
        if (scrollface_operation.isChange()) {
            fileCacheUtil.writeObjectToFile(XiehouApplication.getInstance().recentFaceInfos, 4);
        }
        if (baseReceiver != null)
            unregisterReceiver(baseReceiver);
        XiehouApplication.getInstance().isChat = false;
        if (voiceChatOperation != null) {
            try {
                voiceChatOperation.stop();
                voiceChatOperation.stopPlay();
                voiceChatOperation = null;
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Every exit path (back, title button, outside tap) goes through here, so the screen
        // always closes with the slide-to-bottom animation.
        overridePendingTransition(0, R.anim.slide_out_to_bottom);
    }

    /**
     * The panel is initialised lazily, on first open, using the screen width, and is reused
     * afterwards.
     */
    private void initFace() {
        if (!scrollface_operation.isInit()) {
            scrollface_operation.init(this, screenWidth);
        }
        scrollface_operation.setVisibility(View.VISIBLE);
        face_operation_rl.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.parent_rl:
                Commtool.closeKeybord(this, message_et);
                finish();
                break;
            case R.id.title_left_imagebutton:
                Commtool.closeKeybord(this, message_et);
                finish();
                break;
            case R.id.img_chat_face:
                // When the panel is hidden but its container is still visible, the panel opens at
                // once, because no keyboard needs closing first.
                if (scrollface_operation.getVisibility() == View.GONE) {
                    if (face_operation_rl.getVisibility() == View.VISIBLE) {
                        initFace();
                        return;
                    }
                    Commtool.closeKeybord(this, message_et);
                    message_et.setVisibility(View.VISIBLE);
                    // Closes the keyboard, then opens the panel through handler case 1 after 100
                    // ms.
                    handler.sendEmptyMessageDelayed(1, 100);
                } else {
                    scrollface_operation.setVisibility(View.GONE);
                    face_operation_rl.setVisibility(View.GONE);
                }
                break;
            case R.id.img_send_msg:
                sendTextMessage(1, message_et.getText().toString());
                break;
        }
    }
}
