package os.xiehou360.im.mei.activity.talk;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.nortenex.andengine.entity.RequestCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseFragmentActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.broadcast.BaseReceiver;
import os.xiehou360.im.mei.broadcast.BroadcastListener;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.util.DialogUtils;
import os.xiehou360.im.mei.image.ImagePicker;
import os.xiehou360.im.mei.widget.CommListviewDialog;
import os.xiehou360.im.mei.widget.UniqueRadioGroup;

/**
 * 最新/关注/评论——父界面
 */
public class TalkMainActivity extends BaseFragmentActivity implements View.OnClickListener, RequestCallback, BroadcastListener {
    public int screenWidth, screenHeight;
    /**
     * 标题栏——左侧文本
     */
    private TextView leftTitleText;
    /**
     * 标题栏——右侧按钮
     */
    private ImageView rightImageButton;
    /**
     * 标题栏——标题文本
     */
    private TextView titleText;
    private UniqueRadioGroup tabGroup;
    private List fragments;
    /**
     * 对话框——上传图片
     */
    CommListviewDialog photoDialog;
    ImagePicker imageChooser;

    Handler handler;
    /**
     * 首选项配置
     */
    private UserconfigShareprefence preferences;
    private BaseReceiver receiver;
    /**
     * 默认选中类型
     */
    private int infoType;
    /**
     * 是否已设置初始标签
     */
    boolean initialTabSet;
    /**
     * 关注标签——文本
     */
    private TextView concernNumText;
    /**
     * 关注标签——布局
     */
    private RelativeLayout concernLayout;
    /**
     * 关注标签——图标
     */
    private ImageView concernIcon;
    /**
     * 评论标签——文本
     */
    private TextView commentNumText;
    /**
     * 评论标签——布局
     */
    private RelativeLayout commentLayout;
    /**
     * 评论标签——图标
     */
    private ImageView commentIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talk_new_main);
        // 注册关注/评论变化广播
        receiver = new BaseReceiver(this, this);
        receiver.registerActions(new String[]{"com.xiehou.action.me.change_data.topic_diamic"});
        initData();
        initTabs();
    }

    /**
     * 显示提示
     */
    private void showToast(String infoStr) {
        DialogUtils.showToast(this, infoStr, Toast.LENGTH_SHORT);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        initialTabSet = false;
        infoType = getIntent().getIntExtra("info", 0);
        preferences = new UserconfigShareprefence(this);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        fragments = new ArrayList();
        handler = new TalkHandler(this);
    }

    /**
     * 出现错误
     */
    final void showError(String errorMsg) {
        if (errorMsg != null) {
            XiehouApplication.getInstance().showToast(errorMsg);
        }
    }

    /**
     * 添加标签页
     */
    private void initTabs() {
        initTitleBar();
        leftTitleText.setText(R.string.back);
        titleText.setText("最新");
        findViewById(R.id.title_right_tv).setVisibility(View.GONE);
        rightImageButton.setVisibility(View.VISIBLE);
        rightImageButton.setImageResource(R.drawable.btn_takepic);
        rightImageButton.setOnClickListener(this);
        TalkNewFragment newTalkFragment = new TalkNewFragment();
        newTalkFragment.setType(0);
        fragments.add(newTalkFragment);
        TalkNewFragment concernTalkFragment = new TalkNewFragment();
        concernTalkFragment.setType(1);
        fragments.add(concernTalkFragment);
        fragments.add(new TalkMessageFragment());// 评论
        initUnreadViews();
        tabGroup = (UniqueRadioGroup) findViewById(R.id.contacts_rg);
        new TabPagerController(this, this, fragments, R.id.fragment, tabGroup);
        if (infoType == 2) {
            initialTabSet = true;
            tabGroup.selectItem(R.id.comment_rb);
        } else if (infoType == 1) {
            initialTabSet = true;
            tabGroup.selectItem(R.id.concer_rb);
        }
    }

    /**
     * 初始化未读消息提示视图
     */
    private void initUnreadViews() {
        concernNumText = (TextView) findViewById(R.id.concer_num);
        concernLayout = (RelativeLayout) findViewById(R.id.concer_rl);
        concernIcon = (ImageView) findViewById(R.id.concer_iv);
        commentNumText = (TextView) findViewById(R.id.comment_num);
        commentLayout = (RelativeLayout) findViewById(R.id.comment_rl);
        commentIcon = (ImageView) findViewById(R.id.comment_iv);
        updateUnreadBadges();
    }

    /**
     * 更新未读标志
     */
    private void updateUnreadBadges() {
        int talkUnreadCount = preferences.getInt("talk_unread_count", 0);
        int messageUnreadCount = preferences.getInt("talk_message_unread_count", 0);
        concernLayout.setVisibility(View.VISIBLE);
        commentLayout.setVisibility(View.VISIBLE);
        if (talkUnreadCount < 1) {
            concernLayout.setVisibility(View.GONE);
        } else if (talkUnreadCount > 99) {
            concernNumText.setText("99+");
            concernIcon.setImageResource(R.drawable.bg_tips_circle_big);
        } else if (talkUnreadCount > 10) {
            concernNumText.setText(new StringBuilder(String.valueOf(talkUnreadCount)).toString());
            concernIcon.setImageResource(R.drawable.bg_tips_circle_big);
        } else {
            concernNumText.setText(new StringBuilder(String.valueOf(talkUnreadCount)).toString());
            concernIcon.setImageResource(R.drawable.bg_tips_circle);
        }
        if (messageUnreadCount < 1) {
            commentLayout.setVisibility(View.GONE);
        } else if (messageUnreadCount > 99) {
            commentNumText.setText("99+");
            commentIcon.setImageResource(R.drawable.bg_tips_circle_big);
        } else if (messageUnreadCount > 10) {
            commentNumText.setText(new StringBuilder(String.valueOf(messageUnreadCount)).toString());
            commentIcon.setImageResource(R.drawable.bg_tips_circle_big);
        } else {
            commentNumText.setText(new StringBuilder(String.valueOf(messageUnreadCount)).toString());
            commentIcon.setImageResource(R.drawable.bg_tips_circle);
        }
    }

    /**
     * 选择拍摄照片或者在相册选择对话框
     */
    private void showPhotoDialog() {
        if (photoDialog == null) {
            photoDialog = new CommListviewDialog(this);
            photoDialog.setListener(new PhotoDialogListener(this));
        }
        photoDialog.show(new String[]{"从相册选择", "拍照"}, R.string.publish);
    }

    /**
     * 关闭加载框
     */
    final void dismissLoading() {
        DialogUtils.dismissLoading();
    }

    public void initTitleBar() {
        leftTitleText = (TextView) findViewById(R.id.title_left_tv);
        leftTitleText.setOnClickListener(this);
        ((TextView) findViewById(R.id.title_right_tv)).setVisibility(View.GONE);
        rightImageButton = (ImageView) findViewById(R.id.title_right_imagebutton);
        titleText = (TextView) findViewById(R.id.title_tv);
    }

    /**
     * @param index Fragment位置
     */
    public void onTabSelected(int index) {
        switch (index) {
            case 0:
                titleText.setText(R.string.news);
                break;
            case 1:
                titleText.setText(R.string.concerns);
                if (concernLayout.getVisibility() == View.VISIBLE) {
                    preferences.putInt("talk_unread_count", 0);
                    // 发送广播,通知未读数变化
                    Intent topicDiamicIntent = new Intent("com.xiehou.action.me.change_data.topic_diamic");
                    sendBroadcast(topicDiamicIntent);// 发送广播
                }
                updateUnreadBadges();
                break;
            case 2:
                titleText.setText(R.string.comment);
                if (commentLayout.getVisibility() == View.VISIBLE) {
                    preferences.putInt("talk_message_unread_count", 0);
                    // 发送广播,通知未读数变化
                    Intent topicDiamicIntent = new Intent("com.xiehou.action.me.change_data.topic_diamic");
                    sendBroadcast(topicDiamicIntent);// 发送广播
                }
                updateUnreadBadges();
                break;
        }
    }

    @Override
    public void onBroadcastReceived(Intent intent) {
        // 广播通知事件
        updateUnreadBadges();
    }

    // 返回数据
    @Override
    public void onSuccess(Object obj, Object extraObj, Object thirdObj, int what, int arg1, int arg2) {
        Message msg = new Message();
        // 传递数据对象，需要在handler中接收
        Bundle data = new Bundle();
        data.putSerializable("info", (Serializable) obj);
        data.putSerializable("other_msg", (Serializable) extraObj);
        msg.what = 52101;
        msg.arg1 = what;
        msg.arg2 = arg1;
        msg.setData(data);
        handler.sendMessage(msg);
    }

    // 返回异常-只需要处理错误消息
    @Override
    public void onError(String errorMsg, int what, int arg1) {
        Message msg = new Message();
        // 传递数据对象，需要在handler中接收
        Bundle data = new Bundle();
        data.putString("error_msg", errorMsg);
        data.putInt("error_code", what);
        msg.what = 52102;
        msg.setData(data);
        msg.obj = errorMsg;
        msg.arg1 = what;
        msg.arg2 = arg1;
        handler.sendMessage(msg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (imageChooser != null) {
            int resultCheck = imageChooser.handleActivityResult(requestCode, resultCode, intent);
            if (resultCheck == 11) {
                String localURL = imageChooser.getImagePath();
                showToast("图片处理中，请稍后...");
                imageChooser.processImage(this, localURL, new ImageUploadCallback(this));
            } else if (resultCheck == 2) {
                showError("图片太小，请重新上传");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_tv:
                finish();
                break;
            case R.id.title_right_imagebutton:
                showPhotoDialog();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }
}
