/*
 * Bottom input bar of the square broadcast screen: the user writes a text, image, voice, barrage
 * or special-effect broadcast here, sees its price and publishes it. It runs inside a
 * SquareActivity (init(Context) then setActivity) or a SquareFragment (init(Fragment, ...)), and
 * the small helpers near the end send each call to whichever host is set. The flags istop, isimage
 * and isDanmu, plus current_type, choose a key into broadcastHashMap, which is built from the
 * server price list or the local database copy and fixes currentTypeInfo and the price label.
 * Network results reach despatch, handleErrorInfo and sendErrorInfo, which post Messages to the
 * Handler built in init, so list and view updates run on the thread that created this view. The
 * price display reads the free count from the host, so a host should be attached before
 * getDataFromSavedInstanceState runs.
 */
package os.xiehou360.im.mei.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.BroadcastOperation;
import com.cn.nortenex.andengine.factory.HttpMsg_Broadcast;
import com.cn.nortenex.andengine.factory.RequestTypeCode;
import com.cn.nortenex.andengine.model.BroadcastTypeInfo;
import com.cn.nortenex.andengine.model.FriendDinamic;
import com.cn.nortenex.andengine.model.FriendDinamicInfo;
import com.cn.nortenex.andengine.model.UserInfo;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.RecentContactsActivity;
import os.xiehou360.im.mei.activity.SquareActivity;
import os.xiehou360.im.mei.activity.SquareImageActivity;
import os.xiehou360.im.mei.adapter.MagicTypeAdapter;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.BroadcastTypeDao;
import os.xiehou360.im.mei.db.RecentContactsDao;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.fragement.SquareFragment;
import os.xiehou360.im.mei.listener.FaceInsertListener;
import os.xiehou360.im.mei.media.ChatAudioListener;
import os.xiehou360.im.mei.media.VoiceBroadcastOperation;
import os.xiehou360.im.mei.utils.BroadcastImage;
import os.xiehou360.im.mei.utils.BroadcastType;
import os.xiehou360.im.mei.utils.CommLoadingDialog;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.FaceUtil;
import os.xiehou360.im.mei.utils.FileUtil;
import os.xiehou360.im.mei.utils.PlaySoundUtil;

/**
 * Implements the broadcast listener interfaces so BroadcastOperation results come back here, plus
 * the audio and face-insert listeners the recorder and the fragment's face panel call.
 */
public class SquareBottomView2 extends LinearLayout implements View.OnClickListener,
        BroadcastType, HttpMsg_Broadcast, RequestTypeCode, ChatAudioListener, FaceInsertListener {
    /**
     * Row of type toggles (contacts, top, barrage); its visibility is driven through
     * setBroadcast_type_llVisit so the host menu state stays in step.
     */
    public LinearLayout broadcast_type_ll;
    private ImageButton img_broadcast_contacts;
    private ImageButton img_broadcast_front;
    private ImageButton img_broadcast_top;
    private ImageButton img_broadcast_danmu;
    public ImageButton img_broadcast_more;
    public ImageButton img_broadcast_hide;
    private ImageButton img_broadcast_face;
    private TextView price_tv;
    private TextView text_limit_tv;
    public EditText broadcast_et;
    public GridView operation_gridview;
    public ScrollFaceOperation scrollface_operation;
    public RelativeLayout face_operation_rl;
    private Button btn_send_voice_msg;
    private LinearLayout send_msg_parent_ll;
    private FrameLayout image_fl;
    private ImageView imageview;
    private ImageView img_delete;
    private Button btn_send_msg;
    private LinearLayout chat_edittext_ll;
    private View editext_devie_line;
    private ImageButton img_chat_keyboard;
    private ImageButton img_chat_voice;
    private LinearLayout send_msg_ll;
    private ImageView head_shadow;
    /**
     * Built in initHandler; every network callback and every delayed panel switch (what 1 to 4)
     * goes through it.
     */
    private Handler handler;
    // 当前广播消息类型
    private int current_type = 10;
    /**
     * True when the broadcast should go site-wide; combined with isimage and isDanmu in
     * getBroadcastType.
     */
    private boolean istop;
    /**
     * True while a picked image is attached; set by setImage, cleared by delete, barrage, special
     * effects and initState.
     */
    private boolean isimage;
    /**
     * Barrage mode flag; changed only through the barrage button or setDanmuStatus, and initState
     * does not reset it.
     */
    private boolean isDanmu;
    /**
     * Sender profile; loaded lazily from preferences by buildBroadcast and then reused by
     * sendVoiceBroadcast.
     */
    UserInfo myUserInfo;
    // uid拼接
    public List<UserInfo> userInfos = new ArrayList<UserInfo>();
    // 总广播类型
    private List<BroadcastTypeInfo> broadcastTypeInfos;
    /**
     * Local table of price entries; rewritten on each successful 1701 load and read when the
     * server is not asked.
     */
    private BroadcastTypeDao broadcastTypeDao;
    // 当前广播类型
    private BroadcastTypeInfo currentTypeInfo;

    /**
     * First mentioned user of a special-effect broadcast; send sets it before calling
     * buildBroadcast, which copies its head, name and uid into the item.
     */
    private UserInfo gifUserInfo;

    /**
     * Width passed on to the face scroller when it is first initialised.
     */
    private int screenWidth;
    /**
     * Host callback told whether the type row is open; may stay null when setResizeLinearLayout
     * was never called.
     */
    private SquareActivity.MenuListener menuListener;
    private Resources rs;
    private FaceUtil faceUtil;
    UserconfigShareprefence userconfigShareprefence;
    private RecentContactsDao recentContactsDao;
    /**
     * Only the type 14 entries, in list order; grid item id p maps to index p - 1 because id 0 is
     * the picture item.
     */
    private List<BroadcastTypeInfo> magicbBroadcastTypeInfos;
    /**
     * Price entries keyed by type, except type 14 entries, which are keyed by their code; null
     * until setHashmap first runs.
     */
    private HashMap<Integer, BroadcastTypeInfo> broadcastHashMap;
    public boolean recordError;
    public VoiceBroadcastOperation voiceBroadcastOperation;
    /**
     * Created on the first voice broadcast and kept for later ones.
     */
    private PlaySoundUtil playSoundUtil1;
    private MagicTypeAdapter magicTypeAdapter;
    private SquareActivity squareActivity;

    /**
     * Day mode is the default; see the mode_day field near the end.
     */
    public boolean isMode_day() {
        return mode_day;
    }

    /**
     * Re-skins every widget at once, so it must only be called after init has found the views.
     */
    public void setMode_day(boolean mode_day) {
        this.mode_day = mode_day;
        changeMode();
    }

    /**
     * Swaps every colour and drawable between the day and night sets, then rebuilds the top icon
     * and price label, which carry mode colours of their own.
     */
    private void changeMode() {
        if (mode_day) {
            broadcast_type_ll.setBackgroundColor(rs
                    .getColor(R.color.square_bg_select_color));
            img_broadcast_contacts
                    .setImageResource(R.drawable.ic_broadcast_contacts);
            price_tv.setTextColor(rs.getColor(R.color.auxi_text_color));
            editext_devie_line.setBackgroundColor(rs
                    .getColor(R.color.line_color));
            send_msg_parent_ll.setBackgroundColor(rs
                    .getColor(R.color.square_bg_edit_color));
            img_broadcast_more.setImageResource(R.drawable.ic_chat_more);
            img_broadcast_hide.setImageResource(R.drawable.ic_chat_hide);
            img_broadcast_face.setImageResource(R.drawable.ic_chat_face);
            chat_edittext_ll.setBackgroundResource(R.drawable.bg_chat_edittext);
            head_shadow
                    .setImageResource(R.drawable.bg_useritem_head_shadow_normal);
            text_limit_tv.setTextColor(rs.getColor(R.color.auxi_text_color));
            btn_send_msg.setTextColor(rs
                    .getColorStateList(R.color.send_btn_color));
            face_operation_rl.setBackgroundColor(rs
                    .getColor(R.color.bg_comm_color));
            scrollface_operation.setMode_day(mode_day);
            img_chat_voice.setImageResource(R.drawable.ic_chat_voice);
            img_chat_keyboard.setImageResource(R.drawable.ic_chat_keyboard);
            btn_send_voice_msg
                    .setBackgroundResource(R.drawable.btn_send_voice_msg_normal);
            btn_send_voice_msg.setTextColor(rs
                    .getColor(R.color.main_text_color));
        } else {
            broadcast_type_ll.setBackgroundColor(rs
                    .getColor(R.color.square_night_bg_select_color));
            img_broadcast_contacts
                    .setImageResource(R.drawable.ic_broadcast_contacts_night);
            price_tv.setTextColor(rs.getColor(R.color.square_night_text_color));
            editext_devie_line.setBackgroundColor(rs
                    .getColor(R.color.square_night_bg_line_color));
            send_msg_parent_ll.setBackgroundColor(rs
                    .getColor(R.color.square_night_bg_face_color));
            img_broadcast_more.setImageResource(R.drawable.ic_chat_more_night);
            img_broadcast_hide.setImageResource(R.drawable.ic_chat_hide_night);
            img_broadcast_face.setImageResource(R.drawable.ic_chat_face_night);
            chat_edittext_ll
                    .setBackgroundResource(R.drawable.bg_chat_edittext_night);
            head_shadow
                    .setImageResource(R.drawable.bg_square_head_shadow_night);
            text_limit_tv.setTextColor(rs
                    .getColor(R.color.square_night_text_color));
            btn_send_msg.setTextColor(rs
                    .getColorStateList(R.color.send_btn_color_night));
            face_operation_rl.setBackgroundColor(rs
                    .getColor(R.color.square_night_bg_face));
            scrollface_operation.setMode_day(mode_day);
            img_chat_voice
                    .setImageResource(R.drawable.ic_chat_voice_night);
            img_chat_keyboard
                    .setImageResource(R.drawable.ic_chat_keyboard_night);
            btn_send_voice_msg
                    .setBackgroundResource(R.drawable.btn_send_voice_msg_night_normal);
            btn_send_voice_msg.setTextColor(rs
                    .getColor(R.color.send_btn_color_night_normal));
        }
        // A special effect keeps the red top icon and the special font colour, and its price is
        // looked up by code; other types follow the istop flag and code 0.
        if (current_type == 14) {
            img_broadcast_front.setImageResource(R.drawable.ic_square_front1);
            broadcast_et.setTextColor(rs
                    .getColor(R.color.broadcast_fonts_color2));
            setBroadcastTopImage(true);
            showBroadcastType(current_type, currentTypeInfo.getCode());
        } else {
            setBroadcastTopImage(istop);
            showBroadcastType(current_type, 0);
        }
        // The adapter exists only after inPutMagic has run once.
        if (magicTypeAdapter != null) {
            magicTypeAdapter.setMode_day(mode_day);
            magicTypeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Both constructors end in init, so the layout is inflated and the handler exists before any
     * setter can run.
     */
    public SquareBottomView2(Context context) {
        super(context);
        init(context);
    }

    public SquareBottomView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Inflates the layout into this view, then finds the widgets, wires the listeners and creates
     * the handler; listeners come after findWidget because they attach to the found views.
     */
    public void init(Context context) {
        ((LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.include_square_bottom, this);
        rs = context.getResources();
        faceUtil = new FaceUtil(context);
        broadcastTypeInfos = new ArrayList<BroadcastTypeInfo>();
        broadcastTypeDao = new BroadcastTypeDao(XiehouApplication.getInstance()
                .getSqliteInstance());
        recentContactsDao = new RecentContactsDao(XiehouApplication
                .getInstance().getSqliteInstance());
        userconfigShareprefence = new UserconfigShareprefence(context);
        findWidget();
        initWidget();
        initHandler();
    }

    /**
     * Reads the stored colour choice "broast_color": 4 and 1 each select a fixed colour, and
     * anything else, including the default 0 when nothing is stored, gives the dark default.
     */
    public void setTextColor() {
        int COLOR_MEILI = Color.parseColor("#9900ff");
        int COLOR_CAISHENG = Color.parseColor("#fe7e00");
        int COLOR_NOMOR = Color.parseColor("#222222");
        int color = userconfigShareprefence.getIntValue("broast_color", 0);
        if (color == 4) {
            broadcast_et.setTextColor(COLOR_MEILI);
        } else if (color == 1) {
            broadcast_et.setTextColor(COLOR_CAISHENG);
        } else {
            broadcast_et.setTextColor(COLOR_NOMOR);
        }
    }

    // uid列表
    public void setDefaultinfo(Intent intent) {
        // Without extras the mention list is left as it was; only the "text" extra is still read.
        if (intent.getExtras() != null) {
            if (intent.getExtras().get("userInfos") != null) {
                userInfos = (List<UserInfo>) intent.getExtras().get("userInfos");
            } else {
                userInfos = new ArrayList<UserInfo>();
            }
            if (userInfos.size() > 0) {
                StringBuffer stringBuffer = new StringBuffer();
                for (UserInfo userInfo : userInfos) {
                    stringBuffer
                            .append((userInfo.getName() == null) ? "" : "@"
                                    + userInfo.getName());
                }
                broadcast_et.setText(stringBuffer.toString());
                Editable ea = broadcast_et.getText();
                Selection.setSelection(ea, ea.length());
            }
        }
        //默认值
        defaulttext = intent.getStringExtra("text");
        if(defaulttext!=null){
            broadcast_et.setText(defaulttext);
            Editable ea = broadcast_et.getText();
            Selection.setSelection(ea, ea.length());
        }

    }

    /**
     * Text from the launching Intent; kept only as the last value read.
     */
    private String defaulttext;

    /**
     * Restores the composer after recreation, then loads the price list and picks the starting
     * type. Restored values are applied one by one, so an exception part way leaves the earlier
     * ones set and the rest at their defaults.
     */
    public void getDataFromSavedInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            isimage = savedInstanceState.getBoolean("isimage");
            istop = savedInstanceState.getBoolean("istop");
            try {
                if (savedInstanceState.getString("text") != null) {
                    broadcast_et.setText(faceUtil
                            .addSmileySpans(savedInstanceState
                                    .getString("text")));
                }
                userInfos = (List<UserInfo>) savedInstanceState.get("userInfos");
                if (userInfos == null) {
                    userInfos = new ArrayList<UserInfo>();
                }
                currentTypeInfo = (BroadcastTypeInfo) savedInstanceState
                        .get("currentTypeInfo");
            } catch (Exception e) {

            }
        }

        // The "is_lianlian_541" flag defaults to true and is set to false after the first
        // non-empty server list, so only early runs ask the server here; otherwise the stored list
        // is used.
        if (userconfigShareprefence.getAppInfo("is_lianlian_541", true)) {
            getBroadTypefromserver();
        } else {
            broadcastTypeInfos = broadcastTypeDao.getBroadcastTypeList();
        }
        // The grid is rebuilt from whatever list is present, which may still be empty while a
        // server request is pending.
        inPutMagic();
        // Asks the server again when the list is empty, the special-effect entries are not exactly
        // five, or the "broadcast_type_new" config is below 1. That config is set to 2 first, so
        // the third condition fires only once. Otherwise the map and type are set up at once from
        // the stored list.
        if (broadcastTypeInfos.size() == 0
                || magicbBroadcastTypeInfos.size() != 5
                || userconfigShareprefence.getIntConfig(
                        "broadcast_type_new", 0) < 1) {
            userconfigShareprefence.setIntConfig("broadcast_type_new", 2);
            getBroadTypefromserver();
        } else {
            setHashmap();
            getBroadcastType();
        }
        // Restored or preset text means the user was mid-edit, so the keyboard is opened.
        if (!broadcast_et.getText().toString().trim().equals("")) {
            Commtool.openKeybord(getContext(), broadcast_et);
        }

    }

    /**
     * Path of the small copy of the picked image; the large copy's path is the same string with
     * "small-" removed, as used in send and in the preview click.
     */
    private String localImage;
    /**
     * Code last passed to showBroadcastType; setEdittextOrVoice reuses it so a special effect
     * keeps its price after a voice or keyboard switch.
     */
    private int code;

    /**
     * Request code 1701 comes back through despatch to the handler's 1701 branch, which rebuilds
     * the map and the grid.
     */
    private void getBroadTypefromserver() {
        BroadcastOperation broadcastOperation = new BroadcastOperation(
                XiehouApplication.getInstance(), this, 1701);
        broadcastOperation.getPayList(SharedPreEditor.getUserInfo(
                getContext(), "Uid"));
    }

    @SuppressLint("UseSparseArrays")
    private void setHashmap() {
        broadcastHashMap = new HashMap<Integer, BroadcastTypeInfo>();
        for (BroadcastTypeInfo broadcastTypeInfo : broadcastTypeInfos) {
            if (broadcastTypeInfo.getType() == 14) {
                broadcastHashMap.put(broadcastTypeInfo.getCode(),
                        broadcastTypeInfo);
            } else {
                broadcastHashMap.put(broadcastTypeInfo.getType(),
                        broadcastTypeInfo);
            }
        }

    }

    /**
     * Maps the three flags to a type key: top with image 17, top with barrage 21, top alone 15,
     * image 12, barrage 20, none 10. Image is tested before barrage. The result overwrites
     * current_type, so a chosen special effect (14) is dropped, and code 0 is passed.
     */
    private void getBroadcastType() {
        int type;
        if (istop) {
            if (isimage) {
                type = 17;
            } else {
                if (isDanmu) {
                    type = 21;
                } else {
                    type = 15;
                }
            }
        } else {
            if (isimage) {
                type = 12;
            } else {
                if (isDanmu) {
                    type = 20;
                } else {
                    type = 10;
                }

            }
        }
        current_type = type;
        showBroadcastType(type, 0);
    }

    /**
     * Only refreshes the number when the label is already in free mode; any priced label is left
     * untouched.
     */
    public void resetFreeCount() {
        if (price_tv.getText().toString().startsWith("免费广播")) {
            StringBuffer sBuffer = new StringBuffer();
            sBuffer.append("免费广播：剩余<font color='#e43123'>");
            sBuffer.append(freeCount());
            sBuffer.append("</font>条");
            price_tv.setText(Html.fromHtml(sBuffer.toString()));
        }
    }

    /**
     * Builds the price label. In voice mode, when the voice button is shown, the entry is looked
     * up by type alone and currentTypeInfo and code are left unchanged. Otherwise the code is
     * stored, currentTypeInfo is taken by code for type 14 and by type for the rest, and a missing
     * entry triggers a fresh server load.
     */
    private void showBroadcastType(int type, int code) {
        if (btn_send_voice_msg.getVisibility() == View.VISIBLE) {
            BroadcastTypeInfo broadcastTypeInfo = broadcastHashMap.get(type);
            if (broadcastTypeInfo != null) {
                // Example: name N, price 3 and costType 1 give "N : 3" plus the per-item unit for
                // costType 1; any other costType gets the second unit.
                StringBuffer sBuffer = new StringBuffer();
                sBuffer.append((broadcastTypeInfo.getName() == null) ? ""
                        : broadcastTypeInfo.getName());
                sBuffer.append(" : ");
                sBuffer.append(mode_day ? "<font color='#e43123'>"
                        : "<font color='#b2d7cd'>");

                sBuffer.append(broadcastTypeInfo.getPrice() + "</font>");
                sBuffer.append((broadcastTypeInfo.getCostType() == 1) ? "魔豆/条"
                        : "钻石/条");
                price_tv.setText(Html.fromHtml(sBuffer.toString()));
            }

        } else {
            this.code = code;
            // Before the first map build this does nothing, so currentTypeInfo stays as it was.
            if (broadcastHashMap != null) {
                if (type == 14) {
                    currentTypeInfo = broadcastHashMap.get(code);
                } else {
                    currentTypeInfo = broadcastHashMap.get(type);
                }
                if (currentTypeInfo != null) {
                    StringBuffer sBuffer = new StringBuffer();
                    // The free label applies only to the plain type 10 and only while the host
                    // reports free broadcasts left; every other type shows its price.
                    if (freeCount() > 0
                            && type == 10) {
                        sBuffer.append("免费广播：剩余");
                        sBuffer.append((mode_day) ? "<font color='#e43123'>"
                                : "<font color='#b2d7cd'>");
                        sBuffer.append(freeCount());
                        sBuffer.append("</font>条");
                    } else {
                        // Special effects show a fixed heading instead of the entry name.
                        if (type == 14) {
                            sBuffer.append("特效广播");
                        } else {
                            sBuffer.append((currentTypeInfo.getName() == null) ? ""
                                    : currentTypeInfo.getName());
                        }
                        sBuffer.append(" : ");
                        sBuffer.append(mode_day ? "<font color='#e43123'>"
                                : "<font color='#b2d7cd'>");

                        sBuffer.append(currentTypeInfo.getPrice() + "</font>");
                        sBuffer.append((currentTypeInfo.getCostType() == 1) ? "魔豆/条"
                                : "钻石/条");
                    }
                    price_tv.setText(Html.fromHtml(sBuffer.toString()));
                } else {
                    getBroadTypefromserver();
                }
            }
        }
    }

    /**
     * Filters the type 14 entries in list order for the grid; the adapter is created and attached
     * once, then only given the new list.
     */
    private void inPutMagic() {
        magicbBroadcastTypeInfos = new ArrayList<BroadcastTypeInfo>();
        for (BroadcastTypeInfo broadcastTypeInfo : broadcastTypeInfos) {
            if (broadcastTypeInfo.getType() == 14) {
                magicbBroadcastTypeInfos.add(broadcastTypeInfo);
            }
        }
        if (magicTypeAdapter == null) {
            magicTypeAdapter = new MagicTypeAdapter(getContext(),
                    magicbBroadcastTypeInfos);
            operation_gridview.setAdapter(magicTypeAdapter);
        } else {
            magicTypeAdapter.setBroadcastTypeInfos(magicbBroadcastTypeInfos);
            magicTypeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Activity-side wiring: must follow init, because it sets the touch listener on the voice
     * button, which records through the activity's record view.
     */
    public void setActivity(SquareActivity squareActivity, int screenWidth,
            int screenHeight) {
        this.squareActivity = squareActivity;
        this.screenWidth = screenWidth;
        voiceBroadcastOperation = new VoiceBroadcastOperation(
                this.squareActivity, this);
        btn_send_voice_msg.setOnTouchListener(squareActivity.broadcastRecordVoiceView.getButtonListener());
    }

    /**
     * Each id must exist in include_square_bottom, since init inflates only that layout into this
     * view.
     */
    private void findWidget() {
        send_msg_parent_ll = (LinearLayout) findViewById(R.id.send_msg_parent_ll);
        broadcast_type_ll = (LinearLayout) findViewById(R.id.broadcast_type_ll);
        img_broadcast_contacts = (ImageButton) findViewById(R.id.img_broadcast_contacts);
        img_broadcast_front = (ImageButton) findViewById(R.id.img_broadcast_front);
        img_broadcast_top = (ImageButton) findViewById(R.id.img_broadcast_top);
        img_broadcast_danmu = (ImageButton) findViewById(R.id.img_broadcast_danmu);
        img_broadcast_more = (ImageButton) findViewById(R.id.img_broadcast_more);
        img_broadcast_hide = (ImageButton) findViewById(R.id.img_broadcast_hide);
        img_broadcast_face = (ImageButton) findViewById(R.id.img_broadcast_face);
        price_tv = (TextView) findViewById(R.id.price_tv);
        text_limit_tv = (TextView) findViewById(R.id.text_limit_tv);
        broadcast_et = (EditText) findViewById(R.id.broadcast_et);
        operation_gridview = (GridView) findViewById(R.id.operation_gridview);
        scrollface_operation = (ScrollFaceOperation) findViewById(R.id.scrollface_operation);
        face_operation_rl = (RelativeLayout) findViewById(R.id.face_operation_rl);
        btn_send_voice_msg = (Button) findViewById(R.id.btn_send_voice_msg);
        image_fl = (FrameLayout) findViewById(R.id.image_fl);
        imageview = (ImageView) findViewById(R.id.imageview);
        img_delete = (ImageView) findViewById(R.id.img_delete);
        head_shadow = (ImageView) findViewById(R.id.head_shadow);
        btn_send_msg = (Button) findViewById(R.id.btn_send_msg);
        chat_edittext_ll = (LinearLayout) findViewById(R.id.chat_edittext_ll);
        editext_devie_line = findViewById(R.id.editext_devie_line);
        img_chat_keyboard = (ImageButton) findViewById(R.id.img_chat_keyboard);
        img_chat_voice = (ImageButton) findViewById(R.id.img_chat_voice);
        send_msg_ll = (LinearLayout) findViewById(R.id.send_msg_ll);
    }

    /**
     * All buttons share onClick; the grid, text watcher and touch listener are anonymous classes.
     */
    private void initWidget() {
        img_broadcast_contacts.setOnClickListener(this);
        img_broadcast_front.setOnClickListener(this);
        img_broadcast_top.setOnClickListener(this);
        img_broadcast_danmu.setOnClickListener(this);
        img_broadcast_more.setOnClickListener(this);
        img_broadcast_hide.setOnClickListener(this);
        img_broadcast_face.setOnClickListener(this);
        btn_send_msg.setOnClickListener(this);
        image_fl.setOnClickListener(this);
        img_delete.setOnClickListener(this);
        img_chat_keyboard.setOnClickListener(this);
        img_chat_voice.setOnClickListener(this);
        btn_send_voice_msg.setOnClickListener(this);
        operation_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                    int itemPosition, long id) {
                // id is the row id; a negative id is ignored.
                if (id >= 0) {
                    int position = (int) id;
                    // Id 0 is the picture item and is refused while barrage or site-wide mode is
                    // on; otherwise barrage is switched off, the type is recomputed and the host's
                    // photo picker opens.
                    if (position == 0) {

                        if (isDanmu) {
                            XiehouApplication.getInstance().showToast(
                                    "暂不支持图片发弹幕广播");
                        } else {
                            if (istop) {
                                XiehouApplication.getInstance().showToast(
                                        "暂不支持图片全站广播");
                            } else {
                                istop = false;
                                setBroadcastTopImage(istop);
                                setDanmuStatus(false);
                                getBroadcastType();
                                showPictureDialog();
                            }

                        }

                    } else {
                        // Other ids index the special-effect list, offset by one for the picture
                        // item.
                        int code = magicbBroadcastTypeInfos.get(position - 1)
                                .getCode();
                        // Code 1611 needs no target user: it switches to text mode as type 14,
                        // fills the preset text, clears the mentions and opens the keyboard. Any
                        // other code first opens the contact picker with the code as a string
                        // (request 1307).
                        if (code == 1611) {
                            setEdittextOrVoice(false);
                            current_type = 14;
                            showBroadcastType(current_type, code);
                            setMagicContent(code, null);
                            if (userInfos != null) {
                                userInfos.clear();
                            }
                            face_operation_rl.setVisibility(View.GONE);
                            operation_gridview.setVisibility(View.GONE);
                            Commtool.openKeybord(getContext(),
                                    broadcast_et);
                        } else {
                            Intent itIntent = new Intent(
                                    getContext(),
                                    RecentContactsActivity.class);
                            itIntent.putExtra("code", String.valueOf(code));
                            startForResult(itIntent,
                                    1307);
                        }
                    }
                }
            }
        });
        broadcast_et.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            // Runs after every edit, including setText calls made by this class, so the panels and
            // buttons below track the text after each change.
            @Override
            public void afterTextChanged(Editable s) {
                operation_gridview.setVisibility(View.GONE);
                // The panel container is hidden only when the face scroller inside it is already
                // hidden, so an open face panel survives typing.
                if (scrollface_operation.getVisibility() == View.GONE) {
                    face_operation_rl.setVisibility(View.GONE);
                }
                // An empty input with no attached image shows the voice button; any text or an
                // image shows the send row.
                if (broadcast_et.getText().toString().trim().length() == 0
                        && image_fl.getVisibility() == View.GONE) {
                    img_chat_keyboard.setVisibility(View.GONE);
                    img_chat_voice.setVisibility(View.VISIBLE);
                    send_msg_ll.setVisibility(View.GONE);
                } else {
                    img_chat_keyboard.setVisibility(View.GONE);
                    img_chat_voice.setVisibility(View.GONE);
                    send_msg_ll.setVisibility(View.VISIBLE);
                }
                img_broadcast_hide.setVisibility(View.GONE);
                img_broadcast_more.setVisibility(View.VISIBLE);

                // The counter appears at 40 characters and shows 50 minus the length: 45
                // characters show "5", and 52 show "-2".
                if (broadcast_et.getText().toString().length() >= 40) {
                    text_limit_tv.setVisibility(View.VISIBLE);
                    text_limit_tv.setText(String.valueOf(50
                            - broadcast_et.getText().toString().length()));
                } else {
                    text_limit_tv.setVisibility(View.GONE);
                }
            }
        });
        broadcast_et.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the press is handled, and false is returned so the EditText still takes
                // focus and places the cursor.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    scroToBottom();
                    // A special effect keeps its own font colour; other types get the stored
                    // colour back.
                    if(current_type!=14){
                        setTextColor();
                    }
                    hideView();
                    operation_gridview.setVisibility(View.GONE);
                    scrollface_operation.setVisibility(View.GONE);
                    img_broadcast_hide.setVisibility(View.GONE);
                    img_broadcast_more.setVisibility(View.VISIBLE);
                    face_operation_rl.setVisibility(View.GONE);
                }
                return false;
            }
        });

    }

    /**
     * Activity-side resize handling. The first resize (count 1) scrolls and shows the type row.
     * Later, a smaller height shows the row, and a larger one clears the menu state and hides the
     * row through message 4; both go through the handler 100 ms later.
     */
    public void setResizeLinearLayout(ResizeLinerLayout resizeLayout,
            SquareActivity.MenuListener menuListener) {
        this.menuListener = menuListener;
        resizeLayout.setOnResizeListener(new ResizeLinerLayout.OnResizeListener() {

            public void OnResize(int w, int h, int oldw, int oldh, int count) {

                if (count == 1) {
                    squareActivity.scroToBottom();
                    handler.sendEmptyMessageDelayed(1, 100);
                } else {
                    if (h < oldh) {
                        handler.sendEmptyMessageDelayed(1, 100);
                    } else {
                        setMenuState(false);
                        handler.sendEmptyMessageDelayed(4, 100);
                    }
                }
            }
        });

    }

    public void buidUserinfos() {
        if (userInfos != null && userInfos.size() > 0) {
            List<UserInfo> myuInfos = new ArrayList<UserInfo>();
            myuInfos.addAll(userInfos);
            int size = userInfos.size();
            String text = broadcast_et.getText().toString();
            for (int i = 0; i < size; i++) {
                if (!text.contains("@" + userInfos.get(i).getName())) {
                    myuInfos.remove(userInfos.get(i));
                }
            }
            if (myuInfos.size() != userInfos.size()) {
                userInfos = myuInfos;
            }
        }
    }

    /**
     * Clears the input after a send; the text watcher then switches back to the voice button. The
     * barrage flag, current_type and the price label are left as they are.
     */
    private void initState() {
        broadcast_et.setText("");
        localImage = null;
        istop = false;
        isimage = false;
        setBroadcastTopImage(istop);
        image_fl.setVisibility(View.GONE);
        if (userInfos != null) {
            userInfos.clear();
        }
        img_chat_keyboard.setVisibility(View.GONE);
        img_chat_voice.setVisibility(View.VISIBLE);
        send_msg_ll.setVisibility(View.GONE);

    }

    /**
     * Closes the host's top view when it is showing; needs one of the two hosts to be set.
     */
    private void hideView() {
        BroadcastTopView topView = squareActivity != null ? squareActivity.broadcastTopView : squareFragment.topView;
        if (topView.getVisibility() == VISIBLE) {
            topView.hideView();
        }
    }

    public void initHandler() {
        handler = new Handler() {
            // Dispatch on msg.what: 1 to 4 are delayed panel switches posted by this class; 100001
            // is a publish failure, 100000 a request failure, 1702 a finished publish and 1701 a
            // loaded price list.
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    squareActivity.scroToBottom();
                    setBroadcast_type_llVisit(View.VISIBLE);
                } else if (msg.what == 2) {
                    scroToBottom();
                    hideView();
                    face_operation_rl.setVisibility(View.VISIBLE);
                    operation_gridview.setVisibility(View.VISIBLE);
                    img_broadcast_more.setVisibility(View.GONE);
                    img_broadcast_hide.setVisibility(View.VISIBLE);
                    setBroadcast_type_llVisit(View.VISIBLE);
                } else if (msg.what == 3) {
                    scroToBottom();
                    hideView();
                    InitFace();
                    setBroadcast_type_llVisit(View.VISIBLE);
                } else if (msg.what == 4) {
                    setBroadcast_type_llVisit(View.GONE);
                } else if (msg.what == 100001) {
                    // The failed item is marked state 2 first, then arg1 (the server result code)
                    // decides what is offered.
                    int position = msg.arg2;
                    FriendDinamicInfo friendDinamicInfo = (FriendDinamicInfo) msg.obj;
                    updateMessageList(friendDinamicInfo, position, 2);
                    if (msg.arg1 == 600) {
                        showAccountDialog(msg.arg1);
                    } else if (msg.arg1 == 601) {
                        // A missing "costJewel" reads as -1 and falls back to the account dialog;
                        // a real cost offers a paid resend of the same item at the same position.
                        int costJewel = msg.getData().getInt("costJewel", -1);
                        int costBean = msg.getData().getInt("costBean", -1);
                        if (costJewel < 0) {
                            showAccountDialog(msg.arg1);
                        } else {
                            OnClickListener resendClickListener = getResendClickListener(position, false,
                                    friendDinamicInfo, costJewel);
                            if (squareActivity != null) {
                                squareActivity.showBeanDialog(costJewel, costBean, resendClickListener);
                            } else {
                                squareFragment.showPaymentDialog(costJewel, costBean, resendClickListener);
                            }
                        }
                    } else if (msg.arg1 == 605) {
                        if (squareActivity != null) {
                            squareActivity.setLoading(R.string.loading_data,
                                    "正在重新获取价格列表");
                        } else {
                            squareFragment.openChat_(R.string.loading_data, "正在重新获取价格列表");
                        }
                        getBroadTypefromserver();
                    } else {

                        XiehouApplication.getInstance().showToast(
                                msg.getData().getString("msg"));
                    }
                } else if (msg.what == 100000) {
                    // Here arg2 is the request type from handleErrorInfo; a failed publish (1702)
                    // closes the loading dialog first.
                    if (msg.arg2 == 1702) {
                        CommLoadingDialog.closeDialog();
                    }
                    if (msg.arg2 == 601
                            || msg.arg2 == 600) {
                        showAccountDialog(msg.arg2);
                    } else {
                        XiehouApplication.getInstance().showToast(
                                String.valueOf(msg.obj));
                    }
                } else if (msg.what == 1702) {
                    // arg1 is the list position that despatch copied for 1702.
                    FriendDinamicInfo friendDinamicInfo = (FriendDinamicInfo) msg.obj;
                    int position = msg.arg1;
                    // 免费广播次数减一
                    if (friendDinamicInfo.getType() == 10 && squareActivity != null
                            && squareActivity.free_count > 0) {
                        squareActivity.free_count = squareActivity.free_count - 1;
                        userconfigShareprefence.setIntConfig(
                                "broadcast_free_count",
                                squareActivity.free_count);
                        if (price_tv.getText().toString().startsWith("免费广播")) {
                            showBroadcastType(current_type, 0);
                        }

                    } else if (friendDinamicInfo.getType() == 10 && squareFragment != null
                            && squareFragment.freeCount > 0) {
                        squareFragment.freeCount = squareFragment.freeCount - 1;
                        userconfigShareprefence.setIntConfig("broadcast_free_count", squareFragment.freeCount);
                        if (price_tv.getText().toString().startsWith("免费广播")) {
                            showBroadcastType(current_type, 0);
                        }
                    }
                    // State 0 marks the item as sent.
                    updateMessageList(friendDinamicInfo, position, 0);
                } else if (msg.what == 1701) {
                    // Records the app version code that the list was loaded under.
                    userconfigShareprefence.setIntConfig("versionCode",
                            Integer.valueOf(Commtool.getVersionCode(getContext())));
                    if (squareActivity != null) {
                        squareActivity.setUnloading();
                    }
                    broadcastTypeInfos = (List<BroadcastTypeInfo>) msg.obj;
                    // An empty list only gives a toast; the map and stored rows are left as
                    // before.
                    if (broadcastTypeInfos.size() == 0) {
                        XiehouApplication.getInstance().showToast("查询结果为空");
                    } else {
                        // The stored rows are replaced with the fresh list, the grid and map are
                        // rebuilt, and the flag stops later getDataFromSavedInstanceState calls
                        // from asking the server first.
                        userconfigShareprefence.setAppInfo_boolean(
                                "is_lianlian_541", false);
                        broadcastTypeDao.deleteBlacks();
                        inPutMagic();
                        broadcastTypeDao.insertDataList(broadcastTypeInfos);
                        setHashmap();
                        // Only the first successful load picks the type, so later reloads (after
                        // 605 or a missing entry) keep the user's current choice.
                        if (first) {
                            first = false;
                            getBroadcastType();
                        }
                    }
                }
            };
        };
    }

    /**
     * No-op when no menu listener was set.
     */
    private void setMenuState(boolean state) {
        if (menuListener != null) {
            menuListener.operationBack(state);
        }
    }

    /**
     * The listener closes the payment dialog of whichever host is set before resending, so the
     * dialog is gone before the resend starts.
     */
    public OnClickListener getResendClickListener(final int position,
            final boolean top, final FriendDinamicInfo friendDinamicInfo,
            final int costJewel) {
        return new OnClickListener() {

            public void onClick(View v) {
                if (squareActivity == null) {
                    squareFragment.confirmDialog.dismiss();
                } else if (squareActivity.beanDialog != null) {
                    squareActivity.beanDialog.dismiss();
                }
                resend(position, top, friendDinamicInfo, costJewel);
            }
        };
    }

    /**
     * Resends a failed item. Offline gives only a toast. An item whose large image URL is already
     * set is published again at once. One with only a local image is uploaded again through
     * BroadcastImage. A text item is published again. costJewel is passed on so the server gets
     * the agreed cost.
     */
    public void resend(int position, boolean top,
            FriendDinamicInfo friendDinamicInfo, int costJewel) {
        if (!Commtool.NetWorkStatus(getContext())) {
            XiehouApplication.getInstance().showToast("网络连接失败，请检查网络设置");
        } else {
            if (Commtool.stringValid(friendDinamicInfo.getImageBig())) {
                // State 1 marks the item as sending before the request starts, so the list shows
                // progress at once.
                updateMessageList(friendDinamicInfo, position, 1);
                BroadcastOperation broadcastOperation = new BroadcastOperation(
                        getContext(), this,
                        1702);
                broadcastOperation.publishBroadcast(SharedPreEditor.getUserInfo(
                        getContext(), "Uid"),
                        SharedPreEditor.getUserInfo(getContext(),
                                "loginCode"), friendDinamicInfo,
                        position, costJewel);
            } else {
                if (Commtool.stringValid(friendDinamicInfo.getImageLocalBig())) {
                    BroadcastImage broadcastImage = new BroadcastImage();
                    broadcastImage.setSquareFragment(squareFragment);
                    broadcastImage.reuploadImage(friendDinamicInfo,
                            squareActivity, position);
                } else {
                    updateMessageList(friendDinamicInfo, position, 1);
                    BroadcastOperation broadcastOperation = new BroadcastOperation(
                            getContext(), this,
                            1702);
                    broadcastOperation.publishBroadcast(
                            SharedPreEditor.getUserInfo(getContext(),
                                    "Uid"), SharedPreEditor
                                    .getUserInfo(getContext(),
                                            "loginCode"),
                            friendDinamicInfo, position, costJewel);
                }

            }

        }
    }

    /**
     * Publishes a recorded voice clip as the type 19 entry; with no such entry nothing happens.
     * buildBroadcast fills the common fields and the voice entry then overrides type, super flag
     * and code. The body is "url;time", so url U with time 7 gives "U;7".
     */
    public void sendVoiceBroadcast(String url, int time) {
        BroadcastTypeInfo broadcastTypeInfo = broadcastHashMap
                .get(19);
        if (broadcastTypeInfo != null) {
            BroadcastOperation broadcastOperation = new BroadcastOperation(
                    getContext().getApplicationContext(), this,
                    1702);
            FriendDinamicInfo friendDinamicInfo = buildBroadcast();
            friendDinamicInfo.setBroadcastState(1);
            friendDinamicInfo.setSoundTime(time);
            friendDinamicInfo.setSoundUrl(url);
            friendDinamicInfo.setBody(url + ";" + time);
            friendDinamicInfo.setGreat_icon(userconfigShareprefence
                    .getIntValue("great_icon", 0));
            friendDinamicInfo.setRandowId(Commtool.getRanUUID());
            friendDinamicInfo.setType(broadcastTypeInfo.getMyType());
            friendDinamicInfo.setIsSuper(broadcastTypeInfo.getIsSuper());
            friendDinamicInfo.setColor(5);
            friendDinamicInfo.setHead(myUserInfo.getHead());
            friendDinamicInfo.setVipLevel(myUserInfo.getVipLevel());
            friendDinamicInfo.setIsAuth(myUserInfo.getIsAuth());
            friendDinamicInfo.setLevel(myUserInfo.getLevel());
            friendDinamicInfo.setTime(Commtool.getCurrentdate());
            friendDinamicInfo.setUid(SharedPreEditor.getUserInfo(getContext(),
                    "Uid"));
            friendDinamicInfo.setSex(myUserInfo.getGender());
            friendDinamicInfo.setName(myUserInfo.getName());
            friendDinamicInfo.setTitle(myUserInfo.getTitle());
            friendDinamicInfo.setCode(broadcastTypeInfo.getCode());
            // The position passed is the list size before the item is added, which is the index
            // addMyBroadcast then gives it; three items give position 3.
            broadcastOperation
                    .publishBroadcast(SharedPreEditor.getUserInfo(getContext(),
                            "Uid"), SharedPreEditor
                            .getUserInfo(getContext(),
                                    "loginCode"),
                            friendDinamicInfo,
                            broadcastCount(), -1);
            addMyBroadcast(friendDinamicInfo);
            // The upload sound is loaded once and replayed for each later voice broadcast.
            if (playSoundUtil1 == null) {
                playSoundUtil1 = new PlaySoundUtil(getContext(),
                        R.raw.voice_after_upload);
            }
            playSoundUtil1.PlaySound();

        }

    }

    /**
     * The checks run in a fixed order: activity or tab set, account binding, network, non-empty text,
     * known type. After that, special effects other than 1611 need at least one mentioned user.
     */
    public void send() {
        if (squareActivity != null || squareFragment != null) {
            if (squareActivity != null && squareActivity.checkNeedBind()) {
                squareActivity.showBindDialog();
            } else {
                if (!Commtool.NetWorkStatus(getContext())) {
                    XiehouApplication.getInstance().showToast("网络连接失败，请检查网络设置");
                } else {
                    if (broadcast_et.getText().toString().trim().equals("")) {
                        XiehouApplication.getInstance().showToast("广播内容不能为空");
                    } else {
                        if (currentTypeInfo == null) {
                            XiehouApplication.getInstance().showToast("没有相应广播类型");
                        } else {
                            buidUserinfos();
                            if (current_type == 14
                                    && currentTypeInfo.getCode() != 1611
                                    && userInfos.size() == 0) {
                                XiehouApplication.getInstance().showToast(
                                        "请选择要@的人");
                            } else {

                                BroadcastOperation broadcastOperation = new BroadcastOperation(
                                        getContext().getApplicationContext(),
                                        this, 1702);
                                // Set before buildBroadcast so the special-effect target (the
                                // first mentioned user) is copied into the item.
                                gifUserInfo = (current_type == 14 && userInfos.size() > 0) ? userInfos
                                        .get(0) : null;
                                FriendDinamicInfo friendDinamicInfo = buildBroadcast();
                                friendDinamicInfo
                                        .setBroadcastState(1);
                                // buildUids drops mentions missing from the text again and returns
                                // null when none remain.
                                String uids = buildUids();
                                friendDinamicInfo.setUids(uids);
                                String gifuid = null;
                                if (current_type == 14
                                        && userInfos.size() > 0) {
                                    gifUserInfo = userInfos.get(0);
                                    gifuid = gifUserInfo.getUid();
                                    friendDinamicInfo.setGifHead(gifUserInfo
                                            .getHead());
                                }
                                friendDinamicInfo.setGifUid(gifuid);

                                // Image path: both copies go into a "broadcast" folder under
                                // external storage, named by the item's random id, the small one
                                // with "-small" added. The large source is found by removing
                                // "small-" from localImage. The item is added to the list first,
                                // so the upload position is the new size minus one.
                                if (isimage && localImage != null) {
                                    FileUtil.copyBroadcastFile(getContext(),
                                            localImage,
                                            "broadcast",
                                            friendDinamicInfo.getRandowId()
                                                    + "-small");
                                    FileUtil.copyBroadcastFile(getContext(),
                                            localImage.replace("small-", ""),
                                            "broadcast",
                                            friendDinamicInfo.getRandowId());
                                    friendDinamicInfo
                                            .setImageLocalBig(Environment
                                                    .getExternalStorageDirectory()
                                                    .getPath()
                                                    + File.separator
                                                    + "broadcast"
                                                    + File.separator
                                                    + friendDinamicInfo
                                                            .getRandowId());
                                    friendDinamicInfo
                                            .setImageLocalsmall(Environment
                                                    .getExternalStorageDirectory()
                                                    .getPath()
                                                    + File.separator
                                                    + "broadcast"
                                                    + File.separator
                                                    + friendDinamicInfo
                                                            .getRandowId()
                                                    + "-small");
                                    addMyBroadcast(friendDinamicInfo);
                                    BroadcastImage broadcastImage = new BroadcastImage();
                                    broadcastImage.setSquareFragment(squareFragment);
                                    broadcastImage
                                            .uploadImage(
                                                    friendDinamicInfo,
                                                    squareActivity,
                                                    broadcastCount() - 1);
                                    initState();
                                } else {
                                    // Text path: publishes with the position the item will get,
                                    // adds it, then saves each mentioned user to recent contacts;
                                    // the image path does not save them.
                                    broadcastOperation
                                            .publishBroadcast(
                                                    SharedPreEditor
                                                            .getUserInfo(
                                                                    getContext(),
                                                                    "Uid"),
                                                    SharedPreEditor
                                                            .getUserInfo(
                                                                    getContext(),
                                                                    "loginCode"),
                                                    friendDinamicInfo,
                                                    broadcastCount(), -1);
                                    addMyBroadcast(friendDinamicInfo);
                                    //插入到联系人中
                                    if(userInfos!=null){
                                        for(UserInfo contactuserInfo:userInfos){
                                            recentContactsDao.insertData(contactuserInfo);
                                        }
                                    }
                                    initState();
                                }
                            }

                        }
                    }
                }
            }
        }
    }

    public String buildUids() {
        String s = null;
        if (userInfos != null && userInfos.size() > 0) {
            StringBuffer uids = new StringBuffer();

            List<UserInfo> myuInfos = new ArrayList<UserInfo>();
            myuInfos.addAll(userInfos);
            int size = userInfos.size();
            if (size == 1) {
                if (broadcast_et.getText().toString()
                        .contains("@" + userInfos.get(0).getName())) {
                    uids.append("@");
                    uids.append(userInfos.get(0).getName());
                    uids.append("^#");
                    uids.append(userInfos.get(0).getUid());
                } else {
                    userInfos = new ArrayList<UserInfo>();
                    return null;
                }

            } else {
                for (int i = 0; i < size - 1; i++) {
                    if (broadcast_et.getText().toString()
                            .contains("@" + userInfos.get(i).getName())) {
                        uids.append("@");
                        uids.append(userInfos.get(i).getName());
                        uids.append("^#");
                        uids.append(userInfos.get(i).getUid());
                        uids.append("^@#");
                    } else {
                        myuInfos.remove(userInfos.get(i));
                    }
                }
                if (broadcast_et.getText().toString()
                        .contains("@" + userInfos.get(size - 1).getName())) {
                    uids.append("@");
                    uids.append(userInfos.get(size - 1).getName());
                    uids.append("^#");
                    uids.append(userInfos.get(size - 1).getUid());
                } else {
                    myuInfos.remove(userInfos.get(size - 1));
                }
            }
            // Users not found in the text are removed from userInfos as a side effect.
            if (myuInfos.size() != userInfos.size()) {
                userInfos = myuInfos;
            }
            s = uids.toString();
        }
        return s;
    }

    // 表情设置
    public void deleteFaceImage() {
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN,
                KeyEvent.KEYCODE_DEL);
        broadcast_et.dispatchKeyEvent(event);
    }

    public void setFace(int faceTitle, int type) {
        setFaceContent(faceUtil.getFaceText(faceTitle, type));
    }

    /**
     * Inserts text at the cursor and turns face text into smiley spans. An empty input is
     * replaced. A cursor at the end or outside the text appends. Otherwise it inserts, re-spans
     * the whole text and puts the cursor after the insert: "ab" with the cursor at 1 and "[x]"
     * gives "a[x]b" with the cursor at 4.
     */
    public void setFaceContent(String content) {

        if (broadcast_et.getText().toString().trim().equals("")) {
            broadcast_et.setText(faceUtil.addSmileySpans(content));
            Editable ea = broadcast_et.getText();
            Selection.setSelection(ea, ea.length());
        } else {

            int index = broadcast_et.getSelectionStart();
            Editable edit = broadcast_et.getEditableText();
            if (index < 0 || index >= edit.length()) {

                broadcast_et.setText(faceUtil.addSmileySpans(broadcast_et
                        .getText().toString() + content));
                Editable ea = broadcast_et.getText();
                Selection.setSelection(ea, ea.length());

            } else {
                edit.insert(index, content);

                broadcast_et.setText(faceUtil.addSmileySpans(broadcast_et
                        .getText()));
                Editable ea = broadcast_et.getText();
                Selection.setSelection(ea, content.length() + index);

            }

        }
    }

    /**
     * Initialises the face scroller once. With an activity host it gets the activity; a fragment
     * host makes this view the face listener and wires the scroller's send button to this onClick,
     * so it sends like btn_send_msg. Then the panel is shown.
     */
    private void InitFace() {
        if (!scrollface_operation.isInit() && squareActivity != null) {
            scrollface_operation.init(squareActivity, screenWidth);
        } else if (!scrollface_operation.isInit()) {
            // 广场标签页没有 BaseActivity：点中的表情交给本栏，表情面板的发送键同本栏的发送
            scrollface_operation.init(screenWidth, this);
            scrollface_operation.findViewById(R.id.sent_btn).setOnClickListener(this);
        }
        scrollface_operation.setVisibility(View.VISIBLE);
        face_operation_rl.setVisibility(View.VISIBLE);

    }

    private void setMagicContent(int code, UserInfo userInfo) {
        if (code == 1611) {
            broadcast_et.setText(R.string.send_broadcast_festival);
        } else if (code == 1613) {
            broadcast_et.setText(R.string.send_broadcast_birthday);
            broadcast_et.setText("@" + userInfo.getName()
                    + broadcast_et.getText());
        } else if (code == 1614) {
            broadcast_et.setText(R.string.send_broadcast_hit);
            broadcast_et.setText("@" + userInfo.getName()
                    + broadcast_et.getText());
        } else if (code == 1615) {
            broadcast_et.setText(R.string.send_broadcast_kick);
            broadcast_et.setText("@" + userInfo.getName()
                    + broadcast_et.getText());
        } else if (code == 1612) {
            broadcast_et.setText(R.string.send_broadcast_loveyou);
            broadcast_et.setText("@" + userInfo.getName()
                    + broadcast_et.getText());
        }
        Editable ea = broadcast_et.getText();
        Selection.setSelection(ea, ea.length());
        broadcast_et.setTextColor(rs.getColor(R.color.broadcast_fonts_color2));
        isimage = false;
        istop = false;
        image_fl.setVisibility(View.GONE);
        setBroadcastTopImage(true);
    }

    private void setBroadcastTopImage(boolean isTop) {
        if (isTop) {
            img_broadcast_top
                    .setImageResource(mode_day ? R.drawable.ic_square_top_red
                            : R.drawable.ic_square_top_red_night);
        } else {
            img_broadcast_top
                    .setImageResource(mode_day ? R.drawable.ic_square_top_grey
                            : R.drawable.ic_square_top_grey_night);
        }
    }

    /**
     * View.VISIBLE is 0, so the menu state is true exactly when the row is being hidden. In voice
     * mode the row is always kept visible and the menu state is false.
     */
    public void setBroadcast_type_llVisit(int visit) {
        if (btn_send_voice_msg.getVisibility() == View.VISIBLE) {
            setMenuState(false);
            broadcast_type_ll.setVisibility(View.VISIBLE);
        } else {
            setMenuState(visit != 0);
            broadcast_type_ll.setVisibility(visit);
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.image_fl:
            // Previews the attached image, passing both the large path (without "small-") and the
            // small one; does nothing when no image is attached.
            if (localImage != null) {
                Intent it = new Intent(getContext(),
                        SquareImageActivity.class);
                it.putExtra("url", localImage.replace("small-", ""));
                it.putExtra("small_url", localImage);
                it.putExtra("local", true);
                getContext().startActivity(it);
            }

            break;
        // Removing the image recomputes the type without it, and the voice or send button is
        // chosen again from the text.
        case R.id.img_delete:
            image_fl.setVisibility(View.GONE);
            isimage = false;
            localImage = null;
            getBroadcastType();
            if (broadcast_et.getText().toString().trim().length() == 0) {
                img_chat_keyboard.setVisibility(View.GONE);
                img_chat_voice.setVisibility(View.VISIBLE);
                send_msg_ll.setVisibility(View.GONE);
            } else {
                img_chat_keyboard.setVisibility(View.GONE);
                img_chat_voice.setVisibility(View.GONE);
                send_msg_ll.setVisibility(View.VISIBLE);
            }
            break;

        case R.id.btn_send_msg:
        // The face panel's send button, wired in InitFace, sends like the main button.
        case R.id.sent_btn:
            send();
            break;

        case R.id.img_chat_voice:
            if (squareActivity != null || squareFragment != null) {
                if (squareActivity != null && squareActivity.checkNeedBind()) {
                    squareActivity.showBindDialog();
                } else {
                    // Voice mode needs the type 19 price entry; when it is missing the list is
                    // fetched again and the user is asked to retry.
                    if (broadcastHashMap != null && broadcastHashMap.get(19) != null) {
                        setEdittextOrVoice(true);
                        Commtool.closeKeybord(activity(),
                                broadcast_et);
                        operation_gridview.setVisibility(View.GONE);
                        face_operation_rl.setVisibility(View.GONE);
                        scrollface_operation.setVisibility(View.GONE);
                        img_broadcast_hide.setVisibility(View.GONE);
                        img_broadcast_more.setVisibility(View.VISIBLE);
                    } else {
                        XiehouApplication.getInstance().showToast("重新获取数据，请稍后再试");
                        getBroadTypefromserver();
                    }
                }
            }
            break;
        case R.id.img_chat_keyboard:
            chat_edittext_ll.setVisibility(View.VISIBLE);
            btn_send_voice_msg.setVisibility(View.GONE);
            img_chat_keyboard.setVisibility(View.GONE);
            setEdittextOrVoice(false);
            if (broadcast_et.getText().toString().trim().length() == 0
                    && image_fl.getVisibility() == View.GONE) {
                img_chat_voice.setVisibility(View.VISIBLE);
                send_msg_ll.setVisibility(View.GONE);
            } else {
                img_chat_voice.setVisibility(View.GONE);
                send_msg_ll.setVisibility(View.VISIBLE);
            }
            Commtool.openKeybord(getContext(), broadcast_et);
            break;
        // Site-wide mode cannot be combined with an image; otherwise the flag flips and the type
        // is recomputed.
        case R.id.img_broadcast_top:
            if (isimage) {
                XiehouApplication.getInstance().showToast("不支持图片全站广播");
            } else {
                if (istop) {
                    istop = false;
                    setBroadcastTopImage(istop);
                } else {
                    istop = true;
                    setBroadcastTopImage(istop);
                }
                getBroadcastType();
            }
            break;
        case R.id.img_broadcast_face:
            scroToBottom();
            setEdittextOrVoice(false);
            // Three cases: panel container open, so switch it to faces at once; panel closed, so
            // close the keyboard and open faces via message 3 after 300 ms; faces already showing,
            // so close them and hide the type row.
            if (scrollface_operation.getVisibility() == View.GONE) {
                if (face_operation_rl.getVisibility() == View.VISIBLE) {
                    operation_gridview.setVisibility(View.GONE);
                    img_broadcast_hide.setVisibility(View.GONE);
                    img_broadcast_more.setVisibility(View.VISIBLE);
                    InitFace();
                } else {
                    Commtool.closeKeybord(activity(),
                            broadcast_et);
                    operation_gridview.setVisibility(View.GONE);
                    img_broadcast_hide.setVisibility(View.GONE);
                    img_broadcast_more.setVisibility(View.VISIBLE);
                    handler.sendEmptyMessageDelayed(3, 300);
                }
            } else {
                scrollface_operation.setVisibility(View.GONE);
                face_operation_rl.setVisibility(View.GONE);
                setBroadcast_type_llVisit(View.GONE);
            }

            break;
        case R.id.img_broadcast_contacts:
            // Prunes the mentions first so the picker gets only the users still named in the text;
            // the result returns to the host under request 1307.
            Commtool.closeKeybord(activity(), broadcast_et);
            buidUserinfos();
            Intent it = new Intent(getContext(),
                    RecentContactsActivity.class);
            it.putExtra("list", (Serializable) userInfos);
            startForResult(it,
                    1307);
            break;
        case R.id.img_broadcast_danmu:
            // Turning barrage on drops an attached image with a toast, since barrage broadcasts
            // take no image; setDanmu then recomputes the type.
            if (isDanmu) {
                // 取消弹幕
                isDanmu = false;
                setDanmu(isDanmu);
            } else {
                // 切换成弹幕
                isDanmu = true;
                if (isimage) {
                    isimage = false;
                    localImage = null;
                    image_fl.setVisibility(View.GONE);
                    XiehouApplication.getInstance().showToast("弹幕广播不支持图片");
                }
                setDanmu(isDanmu);
            }
            break;
        case R.id.img_broadcast_more:
            scroToBottom();
            setEdittextOrVoice(false);
            // When the panel container is already open, the grid replaces the faces at once;
            // otherwise the keyboard is closed and message 2 opens the grid 400 ms later.
            if (face_operation_rl.getVisibility() == View.VISIBLE) {
                operation_gridview.setVisibility(View.VISIBLE);
                img_broadcast_more.setVisibility(View.GONE);
                scrollface_operation.setVisibility(View.GONE);
                img_broadcast_hide.setVisibility(View.VISIBLE);
                setBroadcast_type_llVisit(View.VISIBLE);
            } else {
                Commtool.closeKeybord(activity(), broadcast_et);
                scrollface_operation.setVisibility(View.GONE);
                handler.sendEmptyMessageDelayed(2, 400);
            }
            break;
        case R.id.img_broadcast_hide:
            operation_gridview.setVisibility(View.GONE);
            img_broadcast_hide.setVisibility(View.GONE);
            img_broadcast_more.setVisibility(View.VISIBLE);
            face_operation_rl.setVisibility(View.GONE);
            setBroadcast_type_llVisit(View.GONE);
            break;
        }

    }

    /**
     * Public setter used around image picking; it also recomputes the type.
     */
    public void setDanmuStatus(boolean danmu) {
        isDanmu = danmu;
        setDanmu(isDanmu);
    }

    /**
     * Turning barrage on clears the image flag; either way the icon is updated and the type
     * recomputed, which also drops a special effect.
     */
    private void setDanmu(boolean isDanmu) {
        if (isDanmu) {
            isimage = false;
            localImage = "";
            img_broadcast_danmu
                    .setImageResource(R.drawable.icon_squre_danmu_press);
        } else {
            img_broadcast_danmu
                    .setImageResource(R.drawable.icon_squre_danmu_normal);
        }
        getBroadcastType();
    }

    /**
     * Builds the outgoing item from the input and the sender profile. Needs currentTypeInfo, which
     * send checks first. The body is trimmed and stripped of line breaks, so "a\nb " becomes "ab".
     * The message id equals the random id, and the level sent is the higher of rich and glamour
     * level (3 and 5 give 5).
     */
    private FriendDinamicInfo buildBroadcast() {
        // The sender profile is read once from preferences and cached; the preference helper is
        // recreated from the activity only if it is missing.
        if (myUserInfo == null) {
            if (userconfigShareprefence == null) {
                userconfigShareprefence = new UserconfigShareprefence(
                        squareActivity);
            }
            myUserInfo = userconfigShareprefence.getUserinfo();
        }
        FriendDinamic friendDinamicInfo = new FriendDinamic();
        friendDinamicInfo.setBody(broadcast_et.getText().toString().trim()
                .replace("\n", ""));
        friendDinamicInfo
                .setGreat_icon(userconfigShareprefence.getIntValue(
                        "great_icon", 0));
        friendDinamicInfo.setMingren(userconfigShareprefence.getIntValue(
                "famous", 0));
        friendDinamicInfo.setBigman(userconfigShareprefence.getIntValue(
                "bigman", 0));
        friendDinamicInfo.setNewbie(userconfigShareprefence.getIntValue(
                "newbie", 0));
        friendDinamicInfo.setAbox(userconfigShareprefence.getIntValue(
                "abox", 0));
        friendDinamicInfo.setRandowId(Commtool.getRanUUID());
        friendDinamicInfo.setMsgId(friendDinamicInfo.getRandowId());
        // Special effects always use colour 5 and carry the target user in the gif fields; other
        // types use the stored colour choice.
        if (current_type == 14) {
            friendDinamicInfo.setGifCode(currentTypeInfo.getCode());
            friendDinamicInfo.setColor(5);
            if (gifUserInfo != null) {
                friendDinamicInfo.setGifHead(gifUserInfo.getHead());
                friendDinamicInfo.setGifName(gifUserInfo.getName());
                friendDinamicInfo.setGifUid(gifUserInfo.getUid());
            }
        } else {
            friendDinamicInfo.setColor(userconfigShareprefence.getIntValue(
                    "broast_color", 0));
        }
        friendDinamicInfo.setType(currentTypeInfo.getMyType());
        friendDinamicInfo.setIsSuper(currentTypeInfo.getIsSuper());
        friendDinamicInfo.setHead(myUserInfo.getHead());
        // buildUids also prunes userInfos when called here.
        friendDinamicInfo.setUids(buildUids());
        friendDinamicInfo.setVipLevel(myUserInfo.getVipLevel());
        friendDinamicInfo.setIsAuth(myUserInfo.getIsAuth());
        friendDinamicInfo.setLevel(myUserInfo.getLevel());
        friendDinamicInfo.setTime(Commtool.getCurrentdate());
        friendDinamicInfo
                .setUid(SharedPreEditor.getUserInfo(getContext(),
                        "Uid"));
        friendDinamicInfo.setSex(myUserInfo.getGender());
        friendDinamicInfo.setName(myUserInfo.getName());
        friendDinamicInfo.setTitle(myUserInfo.getTitle());
        friendDinamicInfo.setCode(currentTypeInfo.getCode());
        friendDinamicInfo.setUserLevelMax((myUserInfo.getRichLevel() > myUserInfo
                .getGlamourLevel()) ? myUserInfo.getRichLevel() : myUserInfo
                .getGlamourLevel());
        return friendDinamicInfo;
    }

    /**
     * Switches between the voice button and the text input, shows or hides the type toggles, and
     * redraws the price label: type 19 in voice mode, otherwise current_type with the stored code.
     */
    public void setEdittextOrVoice(boolean voice) {
        if (voice) {
            setBroadcast_type_llVisit(View.VISIBLE);
            chat_edittext_ll.setVisibility(View.GONE);
            btn_send_voice_msg.setVisibility(View.VISIBLE);
            send_msg_ll.setVisibility(View.GONE);
            img_chat_voice.setVisibility(View.GONE);
            img_chat_keyboard.setVisibility(View.VISIBLE);
        } else {
            chat_edittext_ll.setVisibility(View.VISIBLE);
            btn_send_voice_msg.setVisibility(View.GONE);
            img_chat_keyboard.setVisibility(View.GONE);
            // The text side shows the voice icon only when the input is blank and no image is
            // attached.
            if (broadcast_et.getText().toString().trim().equals("")
                    && image_fl.getVisibility() != View.VISIBLE) {
                img_chat_voice.setVisibility(View.VISIBLE);
                send_msg_ll.setVisibility(View.GONE);
            } else {
                img_chat_voice.setVisibility(View.GONE);
                send_msg_ll.setVisibility(View.VISIBLE);
            }
        }
        TextColorOperation(voice);
        showBroadcastType(voice ? 19 : current_type, code);

    }

    /**
     * Voice mode hides all four toggles; text mode shows three of them, and the front icon stays
     * hidden in both.
     */
    private void TextColorOperation(boolean voice) {
        if (voice) {
            img_broadcast_contacts.setVisibility(View.GONE);
            img_broadcast_front.setVisibility(View.GONE);
            img_broadcast_top.setVisibility(View.GONE);
            img_broadcast_danmu.setVisibility(View.GONE);
        } else {
            img_broadcast_contacts.setVisibility(View.VISIBLE);
            img_broadcast_front.setVisibility(View.GONE);
            img_broadcast_top.setVisibility(View.VISIBLE);
            img_broadcast_danmu.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Network callbacks land here and are posted to the handler, so all view work runs on the
     * thread that built this view. For 1702 (publish done) the item is in object1 and its list
     * position in arg1. The handler reads that position back from msg.arg1. Every other request
     * code, such as 1701 (price list), carries its result in object.
     */
    public void despatch(Object object, Object object1, Object extra, int type,
            int arg1, int arg2) {
        Message message = new Message();
        if (type == 1702) {
            message.obj = object1;
            message.arg1 = arg1;
        } else {
            message.obj = object;
        }
        message.what = type;
        handler.sendMessage(message);
    }

    /**
     * Generic request failure. type carries the request code and is checked in the handler: 1702
     * closes the loading dialog, and 600/601 open the account dialog.
     */
    public void handleErrorInfo(String err, int code, int type) {
        Message message = new Message();
        message.what = 100000;
        message.obj = err;
        message.arg1 = code;
        message.arg2 = type;
        handler.sendMessage(message);
    }

    /**
     * Attaches a picked image: site-wide is turned off and barrage switched off, and the type
     * becomes 12 through getBroadcastType. localImage should be the small copy's path, since the
     * large one is found by removing "small-".
     */
    public void setImage(Bitmap bitmap, String localImage) {
        istop = false;
        setBroadcastTopImage(istop);
        isimage = true;
        image_fl.setVisibility(View.VISIBLE);
        imageview.setImageBitmap(bitmap);
        this.localImage = localImage;
        setEdittextOrVoice(false);
        setDanmuStatus(false);
        getBroadcastType();
    }

    /**
     * Drops the image state and returns to text mode.
     */
    public void setImageStatus() {
        isimage = false;
        localImage = null;
        getBroadcastType();
        chat_edittext_ll.setVisibility(View.VISIBLE);
        btn_send_voice_msg.setVisibility(View.GONE);
        img_chat_keyboard.setVisibility(View.GONE);
        setEdittextOrVoice(false);
    }

    public void addContact(List<UserInfo> list, String code) {
        chat_edittext_ll.setVisibility(View.VISIBLE);
        btn_send_voice_msg.setVisibility(View.GONE);
        img_chat_keyboard.setVisibility(View.GONE);
        if (code == null || code.equals("1611")) {
            for (int i = 0; i < list.size(); i++) {
                int index = broadcast_et.getSelectionStart();
                Editable edit = broadcast_et.getEditableText();

                UserInfo userInfo = list.get(i);
                userInfos.add(userInfo);

                if (index >= 0 && index < edit.length()) {

                    // Inserting at the cursor and re-spanning the whole text keeps earlier faces
                    // as images; the cursor lands after the new mention.
                    edit.insert(index, "@" + userInfo.getName());
                    broadcast_et.setText(faceUtil.addSmileySpans(broadcast_et
                            .getText()));
                    Editable ea = broadcast_et.getText();
                    Selection
                            .setSelection(ea, ("@" + userInfo.getName())
                                    .length() + index);

                } else {

                    broadcast_et.setText(faceUtil.addSmileySpans(broadcast_et
                            .getText().toString()
                            + "@" + userInfo.getName()));
                    Editable ea = broadcast_et.getText();
                    Selection.setSelection(ea, ea.length());

                }

            }
        } else {
            current_type = 14;
            showBroadcastType(14, Integer.valueOf(code));
            userInfos = new ArrayList<UserInfo>();
            userInfos.add(list.get(0));
            setMagicContent(Integer.valueOf(code), list.get(0));
        }
        setEdittextOrVoice(false);
    }

    /**
     * Uses the activity host for the keyboard.
     */
    public void setEditViewGone() {
        Commtool.closeKeybord(squareActivity, broadcast_et);
        face_operation_rl.setVisibility(View.GONE);

    }

    /**
     * Day mode is the default; setMode_day changes it and re-skins the widgets.
     */
    private boolean mode_day = true;
    /**
     * True until the first successful price list; it lets the 1701 handler pick the starting type
     * only once.
     */
    private boolean first = true;

    private final int PUBLISH_ERROR = 100001;

    /**
     * Publish failure. code is the server result code and position the list position of the failed
     * item. The cost values go into the message bundle so the handler can offer a paid resend.
     */
    public void sendErrorInfo(FriendDinamicInfo info, int code, String err,
            int position, int costJewel, int costBean) {
        Message message = new Message();
        message.what = PUBLISH_ERROR;
        message.obj = info;
        message.getData().putString("msg", err);
        message.arg1 = code;
        message.arg2 = position;
        message.getData().putInt("costJewel", costJewel);
        message.getData().putInt("costBean", costBean);
        handler.sendMessage(message);
    }

    /**
     * Shows the loading dialog only while the host activity exists and is not finishing.
     */
    public void setLoading(String text, int textId) {
        if (activity()!=null&&!activity().isFinishing()) {
            CommLoadingDialog.showDialog(activity(), text, textId);
        }

    }

    public void setUnloading() {
        CommLoadingDialog.closeDialog();
    }

    /**
     * Count callbacks are not used by this view.
     */
    public void despatchCount(int count, int arg1, Object obj, Object obj1) {

    }

    /**
     * Lets the recording view change the voice button's text and background during a recording.
     */
    public void setVoiceButtonText(int text) {
        btn_send_voice_msg.setText(text);
    }

    public void setVoiceButtonbg(int bg) {
        btn_send_voice_msg.setBackgroundResource(bg);
    }

    /**
     * The audio callbacks below need no handling in this view.
     */
    @Override
    public void decode(int positon) {

    }

    @Override
    public void playError(String error, int position) {

    }

    @Override
    public void playEnd(int positon) {

    }

    @Override
    public void recordError(String eror, int position) {

    }

    @Override
    public void handleMediaError(String err, int positon) {

    }

    // 广场标签页（SquareFragment）用的名字：输入框、表情和更多面板、@的人、录音
    public View facePanel;
    public View morePanel;
    public View inputPanel;
    public EditText editText;
    /**
     * Starts as the same list object as userInfos, but userInfos is reassigned in several places,
     * so prepareAt and addAtUsers copy the reference again.
     */
    public List<UserInfo> atUsers = userInfos;
    public VoiceBroadcastOperation recorder;
    private SquareFragment squareFragment;

    /** 发送状态（0 已发送，1 发送中，2 失败）记到广场页或广场标签页的列表里 */
    private void updateMessageList(FriendDinamicInfo friendDinamicInfo, int position, int state) {
        if (squareActivity != null) {
            squareActivity.updateMessageList(friendDinamicInfo, position, state);
        } else {
            // The fragment list holds FriendDinamic items, so the item is cast; items built here
            // by buildBroadcast are FriendDinamic.
            squareFragment.updateStatus((FriendDinamic) friendDinamicInfo, position, state);
        }
    }

    /** 自己发的广播加到广场页或广场标签页的列表末尾 */
    private void addMyBroadcast(FriendDinamicInfo friendDinamicInfo) {
        if (squareActivity != null) {
            squareActivity.addMyBroadcast(friendDinamicInfo);
        } else {
            squareFragment.addNewBroadcast((FriendDinamic) friendDinamicInfo);
        }
    }

    /**
     * Size of the host's broadcast list; send and sendVoiceBroadcast use it as the list position
     * of the next item.
     */
    private int broadcastCount() {
        return squareActivity != null ? squareActivity.friendDinamicInfos.size() : squareFragment.broadcastList.size();
    }

    /**
     * Free broadcasts left, as held by the host; the 1702 handler lowers it and stores it.
     */
    private int freeCount() {
        return squareActivity != null ? squareActivity.free_count : squareFragment.freeCount;
    }

    /** 广场页或广场标签页所在的 Activity（收键盘、加载框） */
    private Activity activity() {
        return squareActivity != null ? squareActivity : squareFragment.getActivity();
    }

    /**
     * Scrolls the host's list to its newest item.
     */
    private void scroToBottom() {
        if (squareActivity != null) {
            squareActivity.scroToBottom();
        } else {
            squareFragment.scrollToLatest();
        }
    }

    /**
     * Opens the host's photo picker; the chosen image comes back through setImage or sendImage.
     */
    private void showPictureDialog() {
        if (squareActivity != null) {
            squareActivity.showPictureDialog();
        } else {
            squareFragment.showPhotoMenu();
        }
    }

    /** 选人页（1307）由广场页或广场标签页打开，结果回到打开它的那一个 */
    private void startForResult(Intent intent, int requestCode) {
        if (squareActivity != null) {
            squareActivity.startActivityForResult(intent, requestCode);
        } else {
            squareFragment.startActivityForResult(intent, requestCode);
        }
    }

    // 广场标签页的表情面板（ScrollFaceOperation 的 FaceInsertListener）
    public void insertFace(String face) {
        setFaceContent(face);
    }

    public void onFaceDelete() {
        deleteFaceImage();
    }

    public void onFaceClick(int faceTitle, int type) {
        setFace(faceTitle, type);
    }

    /** 余额不足（600 钻石、601 魔豆）：广场页和广场标签页各自的充值对话框 */
    private void showAccountDialog(int code) {
        if (squareActivity != null) {
            squareActivity.showAccountDialog(code);
        } else {
            squareFragment.onNoticeCode(code);
        }
    }

    /**
     * 广场标签页里的初始化（广场页用 init(Context) 加 setActivity）
     */
    public void init(Fragment fragment, int screenWidth, int screenHeight) {
        // Fragment-side wiring, the counterpart of setActivity; must follow inflation, since it
        // sets the touch listener on the voice button.
        squareFragment = (SquareFragment) fragment;
        this.screenWidth = screenWidth;
        voiceBroadcastOperation = new VoiceBroadcastOperation(fragment.getActivity(), this);
        btn_send_voice_msg.setOnTouchListener(squareFragment.recordView.getButtonListener());
        // The public aliases point at the same widgets and recorder, so the fragment can drive
        // them directly.
        recorder = voiceBroadcastOperation;
        facePanel = face_operation_rl;
        morePanel = operation_gridview;
        inputPanel = chat_edittext_ll;
        editText = broadcast_et;
    }

    /**
     * Lets the fragment supply its own resize handling instead of the one in
     * setResizeLinearLayout.
     */
    public void setResizeLayout(ResizeLinerLayout resizeLayout, ResizeLinerLayout.OnResizeListener listener) {
        resizeLayout.setOnResizeListener(listener);
    }

    /** 回到只发文字、不置顶的初始状态 */
    public void reset() {
        initState();
    }

    /**
     * Only the visibility is used; action is ignored.
     */
    public void setState(int state, int action) {
        setBroadcast_type_llVisit(state);
    }

    /** 按输入框里的内容整理要@的人 */
    public void prepareAt() {
        buidUserinfos();
        atUsers = userInfos;
    }

    /**
     * Picked users go through addContact, and atUsers is then pointed at the list it may have
     * replaced.
     */
    public void addAtUsers(List<UserInfo> list, String code) {
        addContact(list, code);
        atUsers = userInfos;
    }

    public void onSendFinish() {
        setUnloading();
    }

    /**
     * Turns site-wide off without recomputing the type or the price label.
     */
    public void clearTopSend() {
        istop = false;
        setBroadcastTopImage(istop);
    }

    /**
     * The keyboard is closed only when this view's context is an Activity.
     */
    public void hidePanel() {
        face_operation_rl.setVisibility(View.GONE);
        operation_gridview.setVisibility(View.GONE);
        if (getContext() instanceof Activity) {
            Commtool.closeKeybord((Activity) getContext(), broadcast_et);
        }
    }

    public void sendImage(Bitmap bitmap, String localImage) {
        setImage(bitmap, localImage);
    }

    /**
     * Fragment name for the restore and price-list load in getDataFromSavedInstanceState.
     */
    public void initState(Bundle savedInstanceState) {
        getDataFromSavedInstanceState(savedInstanceState);
    }
}
