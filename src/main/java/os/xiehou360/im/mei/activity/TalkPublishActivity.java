/*
 * Provides the screen for writing a topic post or a personal status of at most 140 characters,
 * with faces, @mentions, images and optional sharing to QQ Zone, Sina Weibo and WeChat Moments.
 * The Publish button runs submit, which copies the share buttons' selected state into shareState,
 * saves it and sends a publish request. The reply reaches handleMessage as message 52101, which
 * stores talkId and starts the share chain. That chain runs QQ Zone, then Weibo, then WeChat
 * through share and onShareSuccess, and ends in refreshShare or finish. Negative handler codes
 * only switch which input panels are shown.
 */
package os.xiehou360.im.mei.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.cn.nortenex.andengine.model.ImageTypes;
import com.cn.nortenex.andengine.model.TopicInfo;
import com.cn.nortenex.andengine.model.UserInfo;
import com.cn.nortenex.andengine.entity.PublishTalkRequest;
import com.cn.nortenex.andengine.entity.TopicPostRequest;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.RecentContactsDao;
import os.xiehou360.im.mei.image.ImagePicker;
import os.xiehou360.im.mei.listener.ShareCallback;
import os.xiehou360.im.mei.util.StringUtils;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.utils.FaceUtil;
import os.xiehou360.im.mei.widget.CommDialog;
import os.xiehou360.im.mei.widget.ScrollFaceOperation;
import os.xiehou360.im.mei.widget.TalkPublishImgLL;

/**
 * 
 * 话题发表、个人动态发表
 *
 */

public class TalkPublishActivity extends AlinWXEntryActivity implements ShareCallback {

    /**
     * Each of the six bottom buttons is routed through onViewClick to switchOption; the three
     * share buttons keep their selected state as a Boolean view tag.
     */
    private ImageView expressionButton;// 表情
    private ImageView noticeButton;// @好友
    private ImageView imgButton;// 图片
    private ImageView qqButton;//qq空间
    private ImageView weiboButton;//新浪微博
    private ImageView weixinButton;//微信朋友圈

    RelativeLayout imgNumLayout;
    TextView imgNumView;

    /** 发布内容部分 **/
    private LinearLayout publishLayout;
    private ScrollView scrollView;
    EditText contentEdit;
    private TextView shareCountTv1;
    private TextView shareCountTv2;
    TextView wordCountView;//字数提示
    private View tmpView;
    ScrollFaceOperation faceOperation;//表情操作
    View bottomLine;//底部线条

    /** 图片部分 **/
    TalkPublishImgLL imgLayout;//图片布局
    ImageView bottomBar;//底部操作条
    private ImagePicker imagePicker;//图片

    CommDialog commDialog;// 页面消息提醒框
    /**
     * Set by refreshShare so that only one share-list refresh request is sent while the screen
     * lives.
     */
    private boolean requesting = false;
    /**
     * True only while a WeChat share is open, because that share gives no callback and message
     * 52109 polls for the return to this screen instead.
     */
    private boolean waitingShare;
    private String weiboUrl;
    private String qqUrl;

    /**
     * Number of share buttons currently selected; the share count labels are hidden when it drops
     * to 0.
     */
    private int shareCount;//分享数量

    String imageUrls;//图片地址
    private String otherMsg;
    private String other2Msg;

    /**
     * Stays 0 until a successful publish reply carries an id; the share flows call finish instead
     * of refreshShare while it is 0.
     */
    private int talkId;// publish成功返回的talkid

    /**
     * Holds the chosen share targets and whether QQ Zone and Weibo are bound; it is loaded from
     * and saved to dataCache under key 512.
     */
    private ShareState shareState;

    private TopicInfo talkInfo;
    /**
     * Users picked from the contact screen; before each use it is pruned of anyone whose nickname
     * no longer appears in the text.
     */
    private List<UserInfo> mentionList;

    private FaceUtil faceHelper;

    private UserconfigShareprefence dataCache;//缓存
    private boolean isTopic;//是否为话题
    private RecentContactsDao draftStore;

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_talk_publish);
    }

    @Override
    public void onFaceSelected(int groupPosition, int childPosition) {
        super.onFaceSelected(groupPosition, childPosition);
        // The selected face becomes its text code and goes in at the cursor through insertText, so
        // the 140-character limit also applies to faces.
        insertText(faceHelper.getFaceText(groupPosition, childPosition));
    }

    @Override
    protected void handleMessage(Message msg) {
        Bundle bundle = msg.getData();
        switch (msg.what) {
            // The share type is the first selected target in the fixed order QQ Zone, Weibo,
            // WeChat. For example, Weibo plus WeChat gives 2. WeChat-only finishes at once; with
            // nothing selected the screen stays open.
            case -333:
                hideLoading();
                int shareType = shareState.shareQzone ? 1 : shareState.shareWeibo ? 2
                        : shareState.shareWeixin ? 3 : 0;
                if (shareType == 3) {
                    finish();
                } else if (shareType != 0) {
                    if (talkId == 0) {
                        finish();
                    } else {
                        refreshShare();// 再次拉取分享列表
                    }
                }
                break;
            // Shows the image area and the bottom bar and hides the face panel; sent when the edit
            // box is touched and, after a delay, by switchOption(0).
            case -300:// 表情和键盘的切换
                tmpView.setVisibility(View.VISIBLE);
                faceOperation.setVisibility(View.GONE);
                imgLayout.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.VISIBLE);
                bottomLine.setVisibility(View.VISIBLE);
                break;
            // The face panel is loaded only the first time it is opened, and then only shown on
            // later requests.
            case -301:// 表情和键盘的切换
                tmpView.setVisibility(View.VISIBLE);
                imgLayout.setVisibility(View.GONE);
                if (!faceOperation.isLoaded()) {
                    faceOperation.load(this, faceList);
                    faceOperation.refresh();
                }
                faceOperation.setVisibility(View.VISIBLE);
                break;
            // Hides every panel and the keyboard; sent whenever the scroll view is touched.
            case -302:// 表情和键盘的切换
            	//隐藏输入法
            	imgLayout.setVisibility(View.GONE);
                bottomBar.setVisibility(View.GONE);
                bottomLine.setVisibility(View.GONE);
                faceOperation.setVisibility(View.GONE);
                tmpView.setVisibility(View.GONE);
                StringUtils.hideKeyboard((Context) this, contentEdit);
                break;
            case 52101://发表消息成功
                hideLoading();
                // arg1 comes from sendShareMessage. The values 1 and 47 match the request codes
                // publish uses for a status and for a topic, and both count as a successful
                // publish.
                if (msg.arg1 == 1
                        || msg.arg1 == 47) {
                    setResult(1212);
                    if (bundle != null) {
                        Object objTid = bundle.get("info");
                        // The id may come as an Integer or as a string; a string that is not
                        // numeric leaves talkId at 0.
                        if (objTid instanceof Integer) {
                            talkId = (Integer) objTid;
                        } else {
                            String tid = (String) bundle.get("info");
                            if (StringUtils.isNumber(tid)) {
                                talkId = Integer.valueOf(tid);// 返回talkId
                            }
                        }
                    }
                    sendBroadcast(new Intent(
                            "com.xiehou.publish_new_talk"));// 发布新话题通知
                    // Sharing starts only after publishing, so the share links can include the new
                    // talkId.
                    shareType = shareState.shareQzone ? 1 : shareState.shareWeibo ? 2
                            : shareState.shareWeixin ? 3 : 0;
                    if (shareType != 0) {
                        share(shareType);//开始分享
                    } else {
                        finish();
                    }
                } else if (msg.arg1 == 10) {
                    // 刷新分享状态
                    if (bundle == null) {
                        finish();
                    } else {
                        String info = bundle.getString("info");
                        showToast(info);
                        finish();
                    }
                }
                break;
            case 52102://发表信息失败
                hideLoading();
                // A failure with arg1 11 shows no toast; any other failure shows the server error
                // or a generic retry message.
                if (msg.arg1 != 11) {
                    if (bundle == null) {
                        showToast("请求失败，请稍后再试...");
                    } else {
                        showToast(bundle.getString("error_msg"));
                    }
                }
                break;
            case 52109:
                // 不在栈顶时稍后再检查
                if (!isTopActivity(getPackageName())) {
                    handler.sendEmptyMessageDelayed(52109, 2000);
                } else if (waitingShare) {
                    hideLoading();
                	shareType = shareState.shareQzone ? 1 : shareState.shareWeibo ? 2
                			: shareState.shareWeixin ? 3 : 0;
                	if (shareType == 3) {
                		finish();
                	} else if (shareType != 0) {
                		if (talkId == 0) {
                			finish();
                		} else {
                			refreshShare();// 再次拉取分享列表
                		}
                	}
                }
                break;
            default:
                hideLoading();
        }
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.title_right_tv://发布话题
                // Publishing is skipped while the text is empty, even when images are attached.
                if (contentEdit.getText().toString().length() != 0) {
                	submit();//发布
                }
                break;
            // Tapping the blank publish area closes the keyboard and every panel, and resets the
            // face button to its face icon.
            case R.id.talk_ll_publish://输入法隐藏
                StringUtils.hideKeyboard(this, contentEdit);
                expressionButton
                        .setImageResource(R.drawable.btn_icon_face);
                expressionButton.setTag(true);
                faceOperation.setVisibility(View.GONE);
                imgLayout.setVisibility(View.GONE);
                bottomBar.setVisibility(View.GONE);
                bottomLine.setVisibility(View.GONE);
                break;
            case R.id.talk_iv_expression://表情
            	switchOption(1);
                break;
            case R.id.talk_iv_notice://@
            	switchOption(2);
                break;
            case R.id.talk_iv_img://配图
            	switchOption(0);
                break;
            case R.id.talk_iv_qq://qq空间
            	switchOption(3);
                break;
            case R.id.talk_iv_xinlang://新浪微博
            	switchOption(4);
                break;
            case R.id.talk_iv_weixin://微信朋友圈
            	switchOption(5);
                break;
            default:
                break;
        }

    }

    @Override
    protected void sendShareMessage(Object objTid, Object info, Object exInfo,
                                    int curProgress, int totalProgress, int requestType) {
        // Every share or publish result is turned into a 52101 message so handleMessage can
        // process it on the handler's thread. objTid becomes the "info" extra that holds the new
        // id.
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putSerializable("info", (Serializable) objTid);
        bundle.putSerializable("other_msg", (Serializable) info);
        msg.what = 52101;
        msg.arg1 = curProgress;
        msg.arg2 = totalProgress;
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    @Override
    public void onShareBound(int wantShareType) {
        // Runs once a QQ Zone (1) or Weibo (2) account is bound. It clears sharing and marks that
        // button as selected, so the bind leads straight into sharing there.
        hideLoading();
        ImageView shareButton;
        int pressRes;
        switch (wantShareType) {
            case 1:// QQ空间
            	shareButton = qqButton;
            	pressRes = R.drawable.icon_qqspace_press;
            	break;
            case 2:// 新浪微博
            	shareButton = weiboButton;
            	pressRes = R.drawable.icon_microblog_press;
            	break;
            default:
            	shareButton = null;
            	pressRes = 0;
            	break;
        }
	    sharing = false;
	    shareButton.setTag(true);
	    shareButton.setImageResource(pressRes);
	    shareCount++;
	    showShareCount();
    }

    /**
     * 判断是否在栈顶
     *
     * @param packageName
     *            包名
     * @return true在栈顶 false不在栈顶
     */
    public boolean isTopActivity(String packageName) {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Looks only at the single most recent task and compares the package of its top activity
        // with the given name.
        String topActivityClassName = activityManager.getRunningTasks(1).get(0).topActivity.getPackageName();
        return topActivityClassName.equals(packageName);
    }

    @Override
    protected void initData() {
        //话题
        Object objInfo = getIntent().getExtras().get("info");
        if (objInfo != null && objInfo instanceof TopicInfo) {
            talkInfo = (TopicInfo) objInfo;
        }
        isTopic = getIntent().getBooleanExtra("topic", false);
        otherMsg = getIntent().getStringExtra("other_msg");
        other2Msg = getIntent().getStringExtra("other2_msg");

        draftStore = new RecentContactsDao(XiehouApplication.getInstance().getDatabase());
        shareCount = 0;
        requestType = 0;
        talkId = 0;
        waitingShare = false;

        commDialog = new CommDialog(this);
        // The picker is set up for talk pictures; the meaning of the two configure flags is
        // defined by ImagePicker.
        imagePicker = new ImagePicker(this, ImageTypes.talkPic);
        imagePicker.configure(true, false);

        mentionList = new ArrayList<UserInfo>();
        faceHelper = new FaceUtil(this);
        dataCache = XiehouApplication.getInstance().getDataCache();
        loadShareState();
    }

    /**
     * 上次分享信息
     */
    private void loadShareState() {
    	// A new ShareState is the default when nothing has been stored under key 512 yet.
    	shareState = (ShareState) dataCache.load(512, new ShareState());
    }

    /**
     * 暂存上次分享信息
     */
    private void saveShareState() {
    	// Writes under the same key 512 that loadShareState reads, so the stored choice is
    	// available the next time the screen opens.
    	dataCache.save(shareState, 512);//缓存分享的信息
    }
    
    @Override
    public void insertText(String content) {
        // Text that would go past 140 characters is dropped without any message. For example, 138
        // characters plus a 4-character face code is ignored.
        if (contentEdit.getText().length() + content.length() <= 140) {
            // If the box holds only whitespace, the new text replaces it and the cursor goes to
            // the end.
            if (contentEdit.getText().toString().trim()
                    .equals("")) {
                contentEdit.setText(faceHelper.parseFace(content));
                Editable abc = contentEdit.getText();
                Selection.setSelection(abc, abc.length());
            } else {
                int index = contentEdit.getSelectionStart();

                Editable edit = contentEdit.getEditableText();
            /* 光标定位 */
                if (index < 0 || index >= edit.length()) {
                    contentEdit.setText(faceHelper.parseFace(contentEdit.getText().toString() + content));
                    Editable abc = contentEdit.getText();
                    Selection.setSelection(abc, abc.length());
                } else {
                    edit.insert(index, content);
                    // Re-parses the whole text after the insert so face codes show as images, then
                    // restores the cursor, because setText moves it.
                    contentEdit.setText(faceHelper.parseFace(contentEdit.getText()));
                    edit = contentEdit.getText();
                    Selection.setSelection(edit, index + content.length());
                }
            }
        }
    }

    @Override
    protected void initViews() {
        leftTitleTv.setText(R.string.cancel);
        leftTitleTv.setCompoundDrawables(null, null, null, null);
        if (isTopic) {
            titleTv.setText("发布内容");
        } else {
            titleTv.setText("发布个人动态");
        }
        rightTitleTv.setText(R.string.publish);
        rightTitleTv.setOnClickListener(this);
        // Publish stays disabled until the text watcher sees between 1 and 140 characters.
        rightTitleTv.setEnabled(false);
        // 初始化UI
        tmpView = findViewById(R.id.talk_tmp);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        publishLayout = (LinearLayout) findViewById(R.id.talk_ll_publish);
        publishLayout.setOnClickListener(this);

        imgLayout = (TalkPublishImgLL) findViewById(R.id.talk_pill);//图片布局
        imgLayout.init(this, new ImageChangeListener(this));//图片布局
        shareCountTv1 = (TextView) findViewById(R.id.talk_tv_share1);
        shareCountTv2 = (TextView) findViewById(R.id.talk_tv_share2);
        hideShareCount();

        wordCountView = (TextView) findViewById(R.id.talk_tv_num);
        wordCountView.setText("140字");

        expressionButton = (ImageView) findViewById(R.id.talk_iv_expression);
        noticeButton = (ImageView) findViewById(R.id.talk_iv_notice);
        qqButton = (ImageView) findViewById(R.id.talk_iv_qq);
        weiboButton = (ImageView) findViewById(R.id.talk_iv_xinlang);
        weixinButton = (ImageView) findViewById(R.id.talk_iv_weixin);
        imgButton = (ImageView) findViewById(R.id.talk_iv_img);
        imgNumLayout = (RelativeLayout) findViewById(R.id.talk_rl_img_num);
        imgNumView = (TextView) findViewById(R.id.talk_tv_img_num);

        // 初始化分享跳转选项
        boolean isQZoneBound = checkBound(1, false,
                this, false);
        shareState.shareQzone = false;
        shareState.qzoneBound = isQZoneBound;
        boolean isWeiboBound = checkBound(2, false,
                this, false);
        shareState.shareWeibo = false;
        shareState.weiboBound = isWeiboBound;
        shareState.shareWeixin = false;
        expressionButton.setTag(true);
        qqButton.setTag(shareState.shareQzone);
        weiboButton.setTag(shareState.shareWeibo);
        weixinButton.setTag(shareState.shareWeixin);

        qqButton.setImageResource(shareState.shareQzone ? R.drawable.icon_qqspace_press : R.drawable.icon_qqspace);
        weiboButton.setImageResource(shareState.shareWeibo ? R.drawable.icon_microblog_press : R.drawable.icon_microblog);
        weixinButton.setImageResource(shareState.shareWeixin ? R.drawable.icon_circle_press : R.drawable.icon_circle);

        
        expressionButton.setOnClickListener(this);
        noticeButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
        weiboButton.setOnClickListener(this);
        weixinButton.setOnClickListener(this);
        imgButton.setOnClickListener(this);

        // Counts whichever share flags are set, so the count labels show only when at least one
        // target is selected.
        if (shareState.shareQzone) {
            shareCount++;
        }
        if (shareState.shareWeixin) {
            shareCount++;
        }
        if (shareState.shareWeibo) {
            shareCount++;
        }
        if (shareCount != 0) {
            showShareCount();
        }
        bottomLine = findViewById(R.id.talk_bottom_line);
        bottomBar = (ImageView) findViewById(R.id.talk_bottom);

        faceOperation = (ScrollFaceOperation) findViewById(R.id.talk_sfo);

        contentEdit = (EditText) findViewById(R.id.talk_ev_publish);
        // The length filter and the 140 checks in insertText and onActivityResult all use the same
        // limit.
        contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(140)});
        contentEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The label shows how many characters are left and turns to the highlight color
                // when 1 to 49 remain. For example, 100 typed characters leave 40 and are
                // highlighted, while 95 or more remaining use the light color.
                int wordSum = 140 - s.length();
                if (wordSum >= 50 || wordSum <= 0) {
                    wordCountView.setTextColor(getResources().getColor(R.color.text_light));
                } else {
                    wordCountView.setTextColor(getResources().getColor(R.color.text_important));
                }
                wordCountView.setText(String.valueOf(wordSum) + "字");// 实时监控输入字数
                // Publish is enabled only for 1 to 140 characters; an empty box gives 140
                // remaining and disables it.
                if (wordSum >= 0 && wordSum < 140) {
                    if (!rightTitleTv.isEnabled()) {
                        rightTitleTv.setEnabled(true);
                    }
                } else {
                    if (rightTitleTv.isEnabled()) {
                        rightTitleTv.setEnabled(false);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        contentEdit.setOnTouchListener(new View.OnTouchListener() {// 点击编辑，弹出键盘
            public boolean onTouch(View v, MotionEvent event) {
                handler.sendEmptyMessage(-300);
                // Returning false lets the edit box still handle the touch itself, so focus and
                // the cursor keep working.
                return false;
            }
        });

        scrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                handler.sendEmptyMessage(-302);
                return false;
            }
        });

        contentEdit.setHint("此刻想说...");
        // 初始化数据
        if (isTopic) {//话题
            StringUtils.hideKeyboard((Context) this, contentEdit);
        } else {//动态，默认图片
            StringUtils.hideKeyboard(this, contentEdit);
            switchOption(0);
        }
        // Passes the two extra strings from the intent to the image layout as its preset.
        imgLayout.setPreset(otherMsg, other2Msg);
    }

    /**
     * 执行删除
     */
    @Override
    public void deleteLastChar() {
        super.deleteLastChar();
        // Sends a delete key-down event to the edit box, so a face's whole text code is removed
        // the same way a typed backspace would remove it.
        contentEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
    }
    
    /**
     * 分享方式改变
     * @param index 0:图片 1:表情 2:@ 3:qq 4:新浪  5:微信
     */
    private void switchOption(int index) {
        bottomBar.setVisibility(View.GONE);
        bottomLine.setVisibility(View.GONE);
        ImageView shareButton = null;
        boolean needBind = false;
        int dialogFlag = 0;
        int normalRes = 0;
        int pressRes = 0;
    	// The 200 ms delay gives the keyboard time to close before the image or face panel
    	// appears.
    	if (0 == index) {
    		StringUtils.hideKeyboard(this, contentEdit);
	        handler.sendEmptyMessageDelayed(-300, 200);// 延迟显示，和选择表情做区分
    	}else if (1 == index) { //	     选择表情,切换软键盘
    		StringUtils.hideKeyboard(this, contentEdit);
	        handler.sendEmptyMessageDelayed(-301, 200);// 延迟显示，和选择图片做区分
    	}else if (2 == index) { // @提到XXX,@多个人
            tmpView.setVisibility(View.GONE);
            StringUtils.hideKeyboard(this, contentEdit);
            faceOperation.setVisibility(View.GONE);
            imgLayout.setVisibility(View.GONE);

    		String content = contentEdit.getText().toString();
            // Removes mentioned users whose nickname was deleted from the text before the current
            // list goes to the contact screen; the reply comes back to onActivityResult with code
            // 1307.
            for (Iterator<UserInfo> iterator = mentionList.iterator(); iterator.hasNext();) {
                if (!content.contains(iterator.next().getNickname())) {
                    iterator.remove();
                }
            }
            Intent intent = new Intent(TalkPublishActivity.this,
                    RecentContactsActivity.class);
            intent.putExtra("list", (Serializable) mentionList);
            startActivityForResult(intent, 1307);
    	} else if (3 == index) { // 将要分享到qq空间
            shareButton = qqButton;
            // QQ Zone and Weibo need a bound account; WeChat keeps needBind false, so it always
            // toggles directly.
            needBind = !shareState.qzoneBound;
            dialogFlag = 2;
            normalRes = R.drawable.icon_qqspace;
            pressRes = R.drawable.icon_qqspace_press;
        } else if (4 == index) { // 将要分享到新浪微博
            shareButton = weiboButton;
            needBind = !shareState.weiboBound;
            dialogFlag = 3;
            normalRes = R.drawable.icon_microblog;
            pressRes = R.drawable.icon_microblog_press;
        } else if (5 == index) { // 将要分享到微信朋友圈
            shareButton = weixinButton;
            normalRes = R.drawable.icon_circle;
            pressRes = R.drawable.icon_circle_press;
        }
        if (shareButton != null) {
            // A selected button is turned off. An unselected button that needs binding shows the
            // bind prompt, unless a bind is already running. Otherwise it is selected and the
            // count goes up.
            if ((Boolean) shareButton.getTag()) {
                shareButton.setTag(false);
                shareButton.setImageResource(normalRes);
                shareCount--;
                if (0 == shareCount) {
                    hideShareCount();
                }
            } else if (needBind && !sharing) {
                showConfirmDialog(dialogFlag);// 未绑定，提示绑定
            } else {
                shareButton.setTag(true);
                shareButton.setImageResource(pressRes);
                shareCount++;
                showShareCount();
            }
        }
    }

    private void showConfirmDialog(int flag) {
        // Flag 1 asks whether to discard the draft; flags 2 and 3 ask to bind QQ Zone or Weibo and
        // share the same bind listener.
        BindConfirmListener listener = new BindConfirmListener(this, flag);
        switch (flag) {
            case 1:// 点击取消，退出
                commDialog.show(new DiscardConfirmListener(this), null, "要确定放弃吗？", "放弃", null,
                        "继续编辑");
                break;
            case 2:// 未绑定QQ空间
                commDialog.show(listener, null,
                        "同步到QQ空间需要先绑定QQ帐号，分享后有奖励，是否绑定？", "确定", null);
                break;
            case 3:// 未绑定新浪微博
                commDialog.show(listener, null, "同步到新浪微博需要先绑定帐号，分享后有奖励，是否绑定？",
                        "确定", null);
                break;
            default:
                break;
        }
    }

    /**
     * 分享到对应平台
     *
     * @param flag
     *            1:QQ空间 2:新浪微博 3:微信朋友圈
     */
    private void share(int flag) {
        showLoading();
        String imgUrl = null;
        // Only the first address in the comma-separated imageUrls is shared; for example,
        // "a.jpg,b.jpg" gives "a.jpg". A string that starts with a comma is used whole.
        if (StringUtils.isNotEmpty(imageUrls)) {
        	if (imageUrls.indexOf(",") > 0) {
        		imgUrl = imageUrls.substring(0, imageUrls.indexOf(","));
        	}else {
        		imgUrl = imageUrls;
    		}
        }
        if (1 == flag) { // qq空间
            // QQ Zone always receives an image, so a default one is used when none was attached.
            if (null == imgUrl) {
            	imgUrl = "http://images.example/client/share/148.png";
            }
            // Topic and status links use different pages and id parameter names; both include
            // userId and talkId, so talkId must already be set.
            if (isTopic) {
                qqUrl = "http://mob.example/event/share/share_app40_t.jsp?uid="+ userId + "&tid=" + talkId
                        + "&phoneSys=android" + "&shareTo=qq"+"&from=talk";
           } else {
               qqUrl = "http://mob.example/event/share/share_app40_dt430.jsp?uid="+ userId + "&id=" + talkId
                       + "&phoneSys=android" + "&shareTo=qq"+"&from=dynamic";
           }
    		startShare(contentEdit.getText().toString(), qqUrl,
    				isTopic ? "恋恋话题" : "个人动态", imgUrl, flag);
            notifyQq();
        } else if (2 == flag) { // 新浪微博
           if (isTopic) {
                weiboUrl = "http://mob.example/event/share/share_app40_t.jsp?uid="+ userId + "&tid=" + talkId
                        + "&phoneSys=android" + "&shareTo=weibo"+"&from=talk";
           } else {
                weiboUrl = "http://mob.example/event/share/share_app40_dt430.jsp?uid="+ userId + "&id=" + talkId
                        + "&phoneSys=android" + "&shareTo=weibo"+"&from=dynamic";
           }
            // Weibo text gets the app signature added, which can take it past 140 characters.
            startShare(contentEdit.getText().toString() +" 来自@恋恋", weiboUrl,
            		isTopic ? "恋恋话题" : "个人动态", imgUrl, flag);
            notifyWeibo();
        } else if (3 == flag) { // 微信朋友圈
            if (isTopic) {
            	startShare(
            			contentEdit.getText().toString(),
            			"http://mob.example/event/share/share_app40_t.jsp?uid="
            			+ userId + "&tid=" + talkId + "&phoneSys=android&shareTo=weixin"+"&from=talk",
            			isTopic ? "恋恋话题" : "个人动态", imgUrl, flag);
            } else {
            	startShare(
            			contentEdit.getText().toString(),
            			"http://mob.example/event/share/share_app40_dt430.jsp?uid="
            			+ userId + "&id=" + talkId + "&phoneSys=android&shareTo=weixin"+"&from=dynamic",
            			isTopic ? "恋恋话题" : "个人动态", imgUrl, flag);
            }
            // WeChat gives no success callback here, so the 52109 poll detects the return to this
            // screen and finishes the flow.
            startShare(flag, true, this);
            waitingShare = true;//当前没有分享状态回调，只有直接回到发布界面才会有回调
            handler.sendEmptyMessageDelayed(52109, 2000);
        }
    }

    final void onShareConfirm(int index) {
    	// Index 4 shares to WeChat directly. Any other index starts the share flow for that
    	// platform with sharing set, which blocks a second bind prompt in switchOption.
    	if (index == 4) {
    		share(3);
    	}else {
            sharing = true;
    		startShare(index, true, this);
    	}
    }
    
    @Override
    public void onShareSuccess(int shareType) {
        hideLoading();
        // Each success moves on to the next selected target in the order QQ Zone, Weibo, WeChat.
        // For example, QQ Zone plus WeChat goes from case 1 to share(3). When no later target
        // remains, refreshShare or finish ends the flow.
        switch (shareType) {
            case 1:// 分享成功回调
                if (qqUrl != null) {
                    XiehouApplication.getInstance().recordShare(qqUrl, false);
                }
                if (!shareState.shareWeibo && !shareState.shareWeixin) {
                    if (talkId == 0) {
                        finish();
                    } else {
                        refreshShare();// 拉取分享列表
                    }
                }
                if (shareState.shareWeibo) {
                    share(2);
                    break;
                }
                if (shareState.shareWeixin) {
                    share(3);
                    break;
                }
                break;
            case 2:// 分享成功回调
                if (weiboUrl != null) {
                    XiehouApplication.getInstance().recordShare(weiboUrl, false);
                }
                if (!shareState.shareWeixin) {
                    if (talkId == 0) {
                        finish();
                    } else {
                        refreshShare();
                    }
                }
                if (shareState.shareWeixin) {
                    share(3);
                    break;
                }
                break;
            case 3://微信朋友圈分享成功回调
            	// Clears waitingShare so a pending 52109 poll does not end the flow a second time.
            	waitingShare = false;
                if (talkId == 0) {
                    finish();
                } else {
                    refreshShare();
                }
                break;
        }
    }

    @Override
    public void onShareFail(int shareType) {
		// Any share failure closes the screen at once and skips the remaining targets. The post
		// itself has already been published by then.
		finish();
    }
    
    /**
     * 隐藏分享数量
     */
    private void hideShareCount() {
        shareCountTv1.setVisibility(View.INVISIBLE);
        shareCountTv2.setVisibility(View.INVISIBLE);
    }

    /**
     * 显示分享数量
     */
    private void showShareCount() {
        shareCountTv1.setVisibility(View.VISIBLE);
        shareCountTv2.setVisibility(View.VISIBLE);
    }

    /**
     * 发布
     */
    public void submit() {
        // Does nothing while pending is set. Otherwise it saves the current button states as the
        // share choice before publishing, because handleMessage and onShareSuccess read them back
        // from shareState.
        if (!pending) {
        	showLoading();
        	shareState.shareQzone = (Boolean) qqButton.getTag();
        	shareState.shareWeibo = (Boolean) weiboButton.getTag();
        	shareState.shareWeixin = (Boolean) weixinButton.getTag();
        	saveShareState();//缓存分享信息
        	publish(imageUrls);
        }
    }

    /**
     * 发布内容
     *
     * @param urls
     *            图片地址
     */
    private void publish(String urls) {
        String content = contentEdit.getText().toString();
        // Keeps only mentions whose nickname still appears in the text, so a user whose "@name"
        // was deleted is not sent.
        for (Iterator<UserInfo> iterator = mentionList.iterator(); iterator.hasNext();) {
            if (!content.contains(iterator.next().getNickname())) {
                iterator.remove();
            }
        }
        // 格式：@昵称^#uid^@#
        StringBuffer buffer = new StringBuffer();
        for (UserInfo userInfo : mentionList) {
            buffer.append("@");
            buffer.append(userInfo.getNickname());
            buffer.append("^#");
            buffer.append(userInfo.getUid());
            buffer.append("^@#");
            draftStore.save(userInfo);
        }
        String mentions = "";
        // Joins entries as "@nick^#uid" separated by "^@#" and cuts the last separator. For
        // example, users A (1) and B (2) give "@A^#1^@#@B^#2"; an empty list gives "".
        if (buffer.length() > 1) {
            mentions = buffer.substring(0, buffer.lastIndexOf("^@#"));
        }
        // Topic posts use request code 47 and the topic's id; statuses use code 1. These match the
        // arg1 values handleMessage treats as success.
        if (isTopic) {
            new TopicPostRequest(this, this, 47).send(userId, contentEdit.getText().toString(), urls,
                    mentions, sessionKey, String.valueOf(talkInfo.getTopicId()));
        } else {
            requestType = 1;
            new PublishTalkRequest(this, this, requestType).send(userId, sessionKey, "adt",
                    contentEdit.getText().toString(), urls, 0, mentions);
        }
    }

    /**
     * 提交分享请求/刷新分享状态
     */
    private void refreshShare() {
    	// When pending is set, it shows the pending share view instead of sending a request.
    	// Otherwise requesting lets only one refresh (code 10) be sent.
    	if (pending) {
			showPendingShare(1);
		}else if (!requesting) {
            requesting = true;
            showLoading();
            requestType = 10;// 刷新分享列表
            new PublishTalkRequest(this, this, requestType).send(
                    userId, "share", sessionKey);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
		// The image layout sees every result first; mention results with code 1307 are handled
		// only when it does not return -1.
		if (imgLayout.handleActivityResult(requestCode, resultCode, data) != -1) {
			if ((requestCode == 1307) && (1307) == (resultCode)) {
				List<UserInfo> list = (List<UserInfo>) data
						.getSerializableExtra("userInfos");
				if (null != list) {
					for (UserInfo userInfo : list) {
						String str = contentEdit.getText().toString();
						// Each picked name is added as "@nick" only while the total stays at most
						// 140. For example, 130 characters plus "@" and a 9-character name makes
						// exactly 140 and is accepted. The first name that does not fit stops the
						// loop, so later names are dropped.
						if ((str.length() + 1 + userInfo.getNickname().length()) < 141) {
							contentEdit.setText(faceHelper.parseFace(str + "@" + userInfo.getNickname()));
							Editable abc = contentEdit.getText();
							Selection.setSelection(abc, abc.length());
							mentionList.add(userInfo);
						} else {
							showToast("限制输入字数为140字");
							break;
						}
					}
				}
			}
		}
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open face panel. After that it leaves directly only when there is
        // no text and no image; otherwise it asks before discarding.
        if (faceOperation.getVisibility() == View.VISIBLE) {
            expressionButton.setImageResource(R.drawable.btn_icon_face);
            expressionButton.setTag(Boolean.valueOf(true));
            faceOperation.setVisibility(View.GONE);
        } else {
            if (contentEdit.getText().toString().length() == 0
                    && (imageUrls == null || imageUrls.length() == 0)) {
                finish();
            } else {
            	showConfirmDialog(1);
            }
        }
    }

    /**
     * 退出发话题
     */
    @Override
    public void onClick(View v) {
        // The cancel title button uses the same empty-draft check as back. Every other click goes
        // to onViewClick.
        switch (v.getId()) {
            case R.id.title_left_tv:
                if (contentEdit.getText().toString().length() == 0
                        && (imageUrls == null || imageUrls.length() == 0)) {
                    finish();
                } else {
                	showConfirmDialog(1);
                }
                break;
            default:
                onViewClick(v);
                break;
        }
    }
    
}
