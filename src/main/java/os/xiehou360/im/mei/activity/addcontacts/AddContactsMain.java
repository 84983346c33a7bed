/*
 * Runs the add-contacts screen: a search box that looks up an account, plus four invite buttons
 * that share an invite link to WeChat chat, WeChat Moments, QQ or Sina Weibo. onClick turns the
 * tapped button into a type number, and changeActivity dispatches on it. The QQ and Weibo branches
 * first read a saved token from UserconfigShareprefence, then either share directly or start
 * authorization. Authorization results come back through callbackActivity, which stores the token
 * and then shares. Every share or authorization outcome is posted to mHandler, which clears the
 * loading indicator and shows a toast or restarts authorization.
 */
package os.xiehou360.im.mei.activity.addcontacts;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.factory.IOauthShare;
import com.cn.nortenex.andengine.model.AddContactMainInfo;

import os.android.moauth.IonResult;
import os.android.moauth.PartnerInfo;
import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.broadcast.IBroadcastReceiveListener;
import os.xiehou360.im.mei.data.MainData;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.share.SinaWeibo;
import os.xiehou360.im.mei.share.SinaWeiboUtil;
import os.xiehou360.im.mei.share.Tencentqq;
import os.xiehou360.im.mei.share.WeiboListener;
import os.xiehou360.im.mei.utils.FileCacheUtil;
import os.xiehou360.im.mei.widget.CommListviewDialog;
import os.xiehou360.im.mei.wxapi.WXEntryActivity;

//添加好友

public class AddContactsMain extends WXEntryActivity implements
        View.OnClickListener, IOauthShare, IonResult, IBroadcastReceiveListener {

    /**
     * Tag used when showToast receives null and logs instead of showing a toast.
     */
    private String TAG = "AddContactsMain";
    private Handler mHandler;
    private TextView tvSearch;
    private EditText etSearchNum;

    /**
     * Invite links for Weibo and QQ, built in initData once mUid is known; the handler logs one of
     * them after a successful share, and shareToQQ sends the QQ one as its link.
     */
    private String sharedToWeibo, sharedToQQStr;
    private String wechat_content;

    private Tencentqq tencentqq;
    /**
     * Credentials of the last read or authorization, shared by changeActivity, callbackActivity
     * and the share methods, which read them directly instead of taking parameters.
     */
    private String token, openid;
    /**
     * For QQ this holds the seconds left before the token expires; for Weibo it holds the stored
     * value unchanged, as the expiry rules differ in changeActivity.
     */
    private String expres_in;

    private FileCacheUtil mFileCache;

    private String mUid;
    private String content = "";

    CommListviewDialog mCommListviewDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initHandler runs after initData and initView; messages only arrive from user actions,
        // and those need the views set up first.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_contacts);
        initData();
        initView();
        initHandler();

        // 跳转
        String info = getIntent().getStringExtra("info");
        // A launching screen can pass a message in the "info" extra, and it is shown as a toast on
        // arrival.
        if (info != null)
            showToast(info);
    }

    private void initData() {
        mUid = SharedPreEditor.getUserInfo(this, "Uid");
        mFileCache = XiehouApplication.getInstance().getFileCacheUtil();
        // Restores cached add-contact data from the file cache under key 501 into the shared
        // MainData field, with a fresh empty object as the fallback.
        MainData.addcontactMainInfo = (AddContactMainInfo) mFileCache
                .readObjectFromFile(501, new AddContactMainInfo());
        tencentqq = new Tencentqq(this, this);
        mCommListviewDialog = new CommListviewDialog(this);

        // The uid goes into the link so that a visit through the invite can be tied back to the
        // inviting user.
        sharedToWeibo = "http://www.share-app.example" + "?uid=" + mUid + "&phoneSys=android"
                + "&shareTo=weibo&from=invite";
        sharedToQQStr = "http://www.share-app.example" + "?uid=" + mUid + "&phoneSys=android"
                + "&shareTo=qq&from=invite";
    }

    private void initHandler() {
        mHandler = new Handler() {

            public void handleMessage(Message msg) {
                // Every message first clears the loading indicator, so any started share or
                // authorization flow ends with the spinner hidden, whatever the outcome.
                dismissLoading();
                super.handleMessage(msg);
                switch (msg.what) {
                    case -1:
                        showToast(String.valueOf(msg.obj));
                        break;
                    case -2:
                        // arg1 is the type passed to getListener: 1 for Weibo and 2 for QQ. Either
                        // value selects the matching link for shareLog, and 0 skips the log.
                        if (msg.arg1 > 0) {
                            XiehouApplication.getInstance().shareLog(
                                    msg.arg1 == 1 ? sharedToWeibo
                                            : sharedToQQStr, false);
                        }
                        showToast("分享成功");
                        break;
                    case -3:
                        showToast("分享失败");
                        break;
                    // Posted when a share listener reports that the Weibo token must be renewed
                    // (type 1), so a new Weibo authorization starts from the UI thread.
                    case 4: // 重新授权
                        showToast("重新授权");
                        SinaWeibo sinaWeibo = new SinaWeibo(
                                AddContactsMain.this, AddContactsMain.this);
                        sinaWeibo.start();
                        break;
                    // Same as case 4, but for QQ, which is token type 2.
                    case 5:
                        showToast("重新授权");
                        tencentqq.start();
                        break;
                    // No code in this class posts 6, so it can only come from elsewhere through
                    // mHandler.
                    case 6:
                        showToast("当前微信版本不支持分享到好友圈");
                        break;
                }

            }
        };
    }

    private void initView() {
        findTitleView();
        title_left_tv.setText(R.string.back);
        title_left_tv.setOnClickListener(this);
        title_right_tv.setVisibility(View.GONE);
        title_tv.setText(R.string.add);

        tvSearch = (TextView) findViewById(R.id.tv_add_contacts_search);
        tvSearch.setOnClickListener(this);
        etSearchNum = (EditText) findViewById(R.id.et_add_contacts_num);

        // 邀请好友
        LinearLayout rlNumber = (LinearLayout) findViewById(R.id.add_contacts_number);

        LinearLayout rlWeixinFriend = (LinearLayout) findViewById(R.id.add_contacts_weixin_friend);
        rlWeixinFriend.setOnClickListener(this);

        LinearLayout rlWeixin = (LinearLayout) findViewById(R.id.add_contacts_weixin);
        rlWeixin.setOnClickListener(this);

        LinearLayout rlQQ = (LinearLayout) findViewById(R.id.add_contacts_qq);
        rlQQ.setOnClickListener(this);
        LinearLayout rlWeibo = (LinearLayout) findViewById(R.id.add_contacts_weibo);
        rlWeibo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Stays -1 for the search and back buttons; changeActivity only runs when isSucess marks a
        // share button.
        int myType = -1;
        boolean isSucess = false;
        dismissLoading();
        switch (v.getId()) {
            case R.id.tv_add_contacts_search: // 搜索用户
                // The instance is not kept; it gets the activity and the input field, and creating
                // it is all this click does.
                AddContactByAccount addContactByAccount = new AddContactByAccount(
                        AddContactsMain.this, etSearchNum);
                break;

            case R.id.add_contacts_weibo: // 微博邀请
                isSucess = true;
                myType = 4;
                break;

            case R.id.add_contacts_weixin: // 微信邀请
                isSucess = true;
                myType = 2;
                break;

            case R.id.add_contacts_weixin_friend: // 微信朋友圈
                isSucess = true;
                myType = 1;
                break;

            case R.id.add_contacts_qq: // QQ邀请
                isSucess = true;
                myType = 3;
                break;

            case R.id.title_left_tv:
                finish();
                break;
        }
        if (isSucess) {
            changeActivity(myType);
        }
    }

    /**
     * Types are 1 WeChat Moments, 2 WeChat chat, 3 QQ and 4 Weibo, as set in onClick; any other
     * value falls to default and does nothing.
     */
    private void changeActivity(int type) {
        switch (type) {
            case 1:
                wechat_content = "恋爱结婚生宝宝社交APP，快来领取你的男（女）朋友吧。";
                XiehouApplication.getInstance().wechat_type = 2;
                WechatShareTask wechat2 = new WechatShareTask("恋恋",
                        "http://www.share-app.example" + "?uid=" + mUid + "&phoneSys=android"
                                + "&shareTo=weixin&from=invite", wechat_content,
                        "http://img.share-app.example/common/share/share_512.png");
                // The two WeChat branches are the same except for this flag: true here for
                // Moments, false for chat.
                wechat2.execute(true);
                break;
            case 2: // 微信
                wechat_content = "恋爱结婚生宝宝社交APP，快来领取你的男（女）朋友吧。";
                XiehouApplication.getInstance().wechat_type = 2;
                WechatShareTask wechat = new WechatShareTask("恋恋",
                        "http://www.share-app.example" + "?uid=" + mUid + "&phoneSys=android"
                                + "&shareTo=weixin&from=invite", wechat_content,
                        "http://img.share-app.example/common/share/share_512.png");
                wechat.execute(false);
                break;
            case 3: // qq
                UserconfigShareprefence tencentPreferenceUtil = UserconfigShareprefence
                        .getInstance(AddContactsMain.this);
                token = tencentPreferenceUtil.getString("token", "");
                // QQ stores an absolute expiry time in milliseconds, so this gives the seconds
                // left. Example: stored now + 7,200,000 gives "7200". A missing value defaults to
                // 0, which gives a large negative number.
                expres_in = String.valueOf((tencentPreferenceUtil.getLong(
                        "expires_in", 0) - System.currentTimeMillis()) / 1000);
                openid = tencentPreferenceUtil.getString("openid", "");
                if (token == null || token.equals("")) {
                    // 授权
                    showLoading();
                    tencentqq.start();

                } else {
                    // A negative remaining time means the token has expired, so authorization runs
                    // again instead of the share.
                    if (Long.parseLong(expres_in) < 0) {
                        showToast("失效");
                        // 授权
                        showLoading();
                        tencentqq.start();
                    } else
                        shareToQQ();
                }
                break;

            case 4: // 微博
                UserconfigShareprefence preferenceUtil = UserconfigShareprefence
                        .getInstance(AddContactsMain.this);
                token = preferenceUtil.getString("token", "");
                // Unlike QQ, the Weibo value is passed raw to isOverdue along with the token, with
                // no subtraction of the current time.
                expres_in = String.valueOf(preferenceUtil.getLong("expires_in",
                        0));
                if (token == null || token.equals("")) {
                    // 授权
                    showLoading();
                    SinaWeibo sinaWeibo = new SinaWeibo(
                            AddContactsMain.this, AddContactsMain.this);
                    sinaWeibo.start();
                } else // 微博分享
                {
                    SinaWeiboUtil sinaWeiboUtil = SinaWeiboUtil
                            .getInstance(AddContactsMain.this);
                    boolean isOverdue = sinaWeiboUtil.isOverdue(token,
                            expres_in);
                    // A true result from isOverdue goes straight to shareToSina; false shows the
                    // expiry toast and starts a new Weibo authorization.
                    if (isOverdue) {
                        shareToSina();
                    } else {
                        showLoading();
                        showToast("授权已过期，重新授权");
                        SinaWeibo sinaWeibo = new SinaWeibo(
                                AddContactsMain.this, AddContactsMain.this);
                        sinaWeibo.start();
                    }
                }
                break;
            default:
                break;
        }
    }

    private void showLoading() {
        setLoading(0, "正在加载中，请稍候...");
    }

    private void dismissLoading() {
        setUnloading();
    }

    private void showToast(String str) {
        // A null message, for example from an error callback with no text, is logged rather than
        // passed to the application toast.
        if (str == null) {
            Log.v(TAG, "showToast str is empty");
        } else {
            XiehouApplication.getInstance().showToast(str);
        }
    }

    @Override
    public void callbackActivity(Object obj, Object otherObj, int requestType) {
        switch (requestType) {
            // Request type 25 carries the QQ authorization result; a null result ends the flow
            // with a toast and no share.
            case 25: // QQ授权
                dismissLoading();
                if (obj == null) {
                    showToast("空");
                    return;
                }
                PartnerInfo mPartnerInfo = (PartnerInfo) obj;
                // 授权
                token = mPartnerInfo.getToken();
                openid = mPartnerInfo.getOpenid();
                expres_in = mPartnerInfo.getExpires_in();
                UserconfigShareprefence tencentPreferenceUtil = UserconfigShareprefence
                        .getInstance(AddContactsMain.this);
                tencentPreferenceUtil.saveString("token", token);
                tencentPreferenceUtil.saveString("openid", openid);
                // Turns the relative lifetime in seconds into an absolute time in milliseconds,
                // which case 3 of changeActivity expects. Example: "7776000" is stored as now +
                // 7,776,000,000. A value that is not a number makes parseLong throw.
                tencentPreferenceUtil.saveLong("expires_in",
                        System.currentTimeMillis() + Long.parseLong(expres_in)
                                * 1000);
                // 开始分享QQ
                shareToQQ();
                break;
            case 26: // 新浪授权
                dismissLoading();
                if (obj == null) {
                    showToast("空");
                    return;
                }
                PartnerInfo mPartnerInfo2 = (PartnerInfo) obj;
                // 授权
                openid = mPartnerInfo2.getSina_uid();
                token = mPartnerInfo2.getToken();
                expres_in = mPartnerInfo2.getExpires_in();
                UserconfigShareprefence pr = UserconfigShareprefence.getInstance(this);
                pr.saveString("token", token);
                // The Weibo lifetime is stored as received, with no conversion, to match the raw
                // value case 4 reads back.
                pr.saveLong("expires_in", Long.parseLong(expres_in));
                shareToSina();
                break;
        }
    }

    @Override
    public void onOauth(Object obj) {
        Message msg = new Message();
        // The handler has no case for 1, so this message only clears the loading indicator; the
        // "url" bundle is not read there.
        msg.what = 1;
        Bundle bundle = new Bundle();
        bundle.putString("url", obj.toString());
        msg.setData(bundle);
        mHandler.sendMessage(msg);// 分发消息
    }

    @Override
    public void onOauthError(String error) {
        Message msg = new Message();
        msg.what = -1;
        msg.obj = error;
        mHandler.sendMessage(msg);// 分发消息
    }

    @Override
    public void onReceive(Intent intent) {
        // Only the WeChat-finished broadcast with type 2 closes the screen; other types and
        // actions are ignored.
        if (intent.getAction().equals("com.xiehou.share.wechat_finish")) {
            int type = intent.getIntExtra("type", 0);
            if (type == 2)
                finishActivity(); // 微信分享完成后关闭该界面
        }
    }

    private void finishActivity() {
        finish();
    }

    // 新浪微博分享
    public void shareToSina() {
        content = "恋爱结婚生宝宝社交APP，快来领取你的男（女）朋友吧。"
                + "点击领取：http://www.share-app.example";
        SinaWeiboUtil sinaWeiboUtil = SinaWeiboUtil
                .getInstance(AddContactsMain.this);
        // Uses the token and expiry fields set just before by changeActivity or callbackActivity;
        // listener type 1 makes a success log the Weibo link.
        sinaWeiboUtil
                .apiUpdate(
                        token,
                        expres_in,
                        content,
                        "http://img.share-app.example/common/share/share_512.png",
                        getListener(1));
    }

    // QQ分享
    private void shareToQQ() {
        content = "恋爱结婚生宝宝社交APP，快来领取你的男（女）朋友吧。";
        // Listener type 2 makes a successful share log sharedToQQStr through the handler.
        tencentqq.onClickShareToQQ(token, expres_in, openid, content,
                "http://img.share-app.example/common/share/share_512.png",
                getListener(2), "恋恋", sharedToQQStr);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        dismissLoading();
        // Request code 32973 is sent to the Weibo helper; any other code goes to the QQ SDK
        // instance, if one exists.
        if (requestCode == 32973) {
            SinaWeiboUtil sinaWeiboUtil = SinaWeiboUtil
                    .getInstance(AddContactsMain.this);
            sinaWeiboUtil.authCallBack(requestCode, resultCode, data);
        } else {
            if (tencentqq == null || tencentqq.getmTencent() == null) {
                return;
            } else {
                tencentqq.getmTencent().onActivityResult(requestCode,
                        resultCode, data);
            }
        }
    }

    private WeiboListener getListener(final int type) {
        // Turns share callbacks into handler messages, so toasts and new authorizations run on the
        // UI thread; type sets arg1 for the success log.
        return new WeiboListener() {

            @Override
            public void onResult() {
                Message msg = new Message();
                msg.arg1 = type;
                msg.what = -2;
                mHandler.sendMessage(msg);
            }

            @Override
            public void reRequesttoken(int type_token) {
                // 重新请求授权信息
                if (type_token == 1) {
                    mHandler.sendEmptyMessage(4);
                } else if (type_token == 2) {
                    mHandler.sendEmptyMessage(5);
                }
            }

            @Override
            public void error(String errString) {
                Message msg = new Message();
                msg.what = -1;
                msg.obj = errString;
                mHandler.sendMessage(msg);// 分发消息
            }

        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears any loading indicator left on screen when returning from an external
        // authorization or share app.
        setUnloading();
    }
}
