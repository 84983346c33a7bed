/*
 * Starts one share of a title, text, image and link to WeChat friends, WeChat Moments, Weibo, QQ
 * or Qzone, chosen by the integer extra share_type from 1 to 5; any other value finishes at once.
 * Each channel first tags the link with a shareTo parameter, then either shares with the token,
 * expiry and openid held in UserconfigShareprefence or starts an authorization. Authorization
 * results come back through callbackActivity, which stores the new credentials and resumes the
 * pending share. Share outcomes arrive on WeiboListener callbacks, which post codes to the handler
 * so that toasts, re-authorization and finishing happen on the main thread.
 */
package os.xiehou360.im.mei.activity.live;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import os.android.moauth.IonResult;
import os.android.moauth.PartnerInfo;
import os.xiehou360.im.mei.app.Configs;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.share.SinaWeibo;
import os.xiehou360.im.mei.share.SinaWeiboUtil;
import os.xiehou360.im.mei.share.Tencentqq;
import os.xiehou360.im.mei.share.WeiboListener;
import os.xiehou360.im.mei.util.StringUtils;
import os.xiehou360.im.mei.wxapi.WXEntryActivity;

/**
 * 分享到微信、朋友圈、微博、QQ、QQ空间
 */
public class CommShareLiveActivity extends WXEntryActivity  implements IonResult {
    private Handler handler;
    /**
     * Also decides which branch of callbackActivity resumes a share after Tencent authorization:
     * only 4 and 5 continue there.
     */
    private int share_type;// 分享类型（1：微信 2：朋友圈 3：微博 4：QQ 5：QQ 空间）
    private String share_content,share_image,share_link,share_title;
    private Tencentqq tencentqq;
    UserconfigShareprefence preferenceUtil;
    private String token, expres_in, openid;
    /**
     * Allows exactly one automatic Weibo re-authorization after an error. Without it, a failing
     * Weibo share could loop through error and re-authorization indefinitely.
     */
    private boolean first = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        share_type = getIntent().getIntExtra("share_type", -1);
        share_content = getIntent().getStringExtra("share_content");
        share_image = getIntent().getStringExtra("share_image");
        share_link = getIntent().getStringExtra("share_link");
        share_title = getIntent().getStringExtra("share_title");
        preferenceUtil = UserconfigShareprefence.getInstance(CommShareLiveActivity.this);
        initHandler();
        // The Tencentqq helper is created for all five types, not only the QQ ones, so
        // onActivityResult can always forward to it once a share has started.
        if (share_type > 0 && share_type <= 5) {
            tencentqq = new Tencentqq(CommShareLiveActivity.this,
                    CommShareLiveActivity.this);
            switch (share_type) {
                case 1:
                    share_link+="&shareTo=weixin";
                    shareWechat();
                    break;
                case 2:
                    share_link+="&shareTo=pengyouquan";
                    sharePyq();
                    break;
                case 3:
                    share_link+="&shareTo=weibo";
                    // Weibo receives no separate link field in shareToSina, so the tagged link is
                    // appended to the text. The tag must be added before this line so the posted
                    // link carries it.
                    share_content +=share_link;
                    shareSina();
                    break;
                case 4:
                    share_link+="&shareTo=qq";
                    shareQQ();
                    break;
                case 5:
                    share_link+="&shareTo=qzone";
                    shareQzone();
                    break;

                default:
                    break;
            }
        } else {
            finish();
        }

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Intent it = new Intent();
        setResult(1317,it);
    }

    /**
     * Clearing the token makes shareSina see a blank token and open a fresh SinaWeibo
     * authorization. expires_in is stored as 0, which still reads as "0", so only the token check
     * triggers this.
     */
    private void reAuthSina() {
        token = "";
        preferenceUtil.saveString("token", token);
        preferenceUtil.saveLong("expires_in", 0);
        shareSina();
    }

    /**
     * Replaces the existing Tencentqq instance, so later onActivityResult calls and shareToTencent
     * or shareToQQ use the new one.
     */
    private void reAuthTencent()
    {
        tencentqq = new Tencentqq(CommShareLiveActivity.this,
                CommShareLiveActivity.this);
        tencentqq.start();
    }
    public void initHandler() {
        handler = new Handler() {

            @Override
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                // Codes posted by getListener: -3 error, -2 success, 4 Weibo re-authorization, 5
                // Tencent re-authorization. Code 6 is handled here but is never sent by this
                // class.
                switch (msg.what) {
                    case -3:
                        String error_msg = String.valueOf(msg.obj);
                        // The first Weibo error triggers one re-authorization; any later error, or
                        // an error on another channel, is shown and the activity closes.
                        if (share_type == 3 && first) {
                            XiehouApplication.getInstance().showToast(
                                    "重新授权");
                            first = false;
                            reAuthSina();
                        }else {
                            XiehouApplication.getInstance().showToast(
                                    error_msg);
                            finishActivity();
                        }
                        break;
                    case -2:
                        XiehouApplication.getInstance()
                                .showToast("分享成功");
                        // Only the success path sets RESULT_OK before finishing.
                        setResult(RESULT_OK);
                        finishActivity();
                        break;
                    case 4:
                        XiehouApplication.getInstance().showToast("重新授权");
                        reAuthSina();
                        break;
                    case 5:
                        XiehouApplication.getInstance().showToast("重新授权");
                        reAuthTencent();
                        break;
                    case 6:
                        XiehouApplication.getInstance()
                                .showToast("当前微信版本不支持分享到好友圈");
                        finishActivity();
                        break;
                }
            }

        };
    }
    private void finishActivity() {
      finish();
    }
    /**
     * 分享至新浪
     */
    private void shareSina() {
        // The stored Weibo expires_in is the raw value saved by callbackActivity flag 26, not an
        // absolute time as for Tencent.
        token = preferenceUtil.getString("token", "");
        expres_in = String.valueOf(preferenceUtil.getLong(
                "expires_in", 0));
        if (StringUtils.isBlank(token) || StringUtils.isBlank(expres_in)) {// 第一次授权进入
            SinaWeibo sinaWeibo = new SinaWeibo(CommShareLiveActivity.this,
                    CommShareLiveActivity.this);
            sinaWeibo.start();
        } else {// 非第一次授权进入
            SinaWeiboUtil sinaWeiboUtil = SinaWeiboUtil.getInstance(CommShareLiveActivity.this);
            // When isOverdue returns true, the stored token is used directly; otherwise a new
            // authorization starts and callbackActivity continues the share.
            if (sinaWeiboUtil.isOverdue(token, expres_in)) {
                shareToSina();
            } else {
                SinaWeibo sinaWeibo = new SinaWeibo(CommShareLiveActivity.this,
                        CommShareLiveActivity.this);
                sinaWeibo.start();
            }
        }
    }
    /**
     * 已获取token 调用新浪分享
     *
     */
    public void shareToSina() {
        SinaWeiboUtil sinaWeiboUtil = SinaWeiboUtil.getInstance(CommShareLiveActivity.this);
        // Relies on token and expres_in already set by shareSina or callbackActivity; the listener
        // tags success logs as a Weibo share.
        sinaWeiboUtil.apiUpdate(token, expres_in, share_content,share_image,
                getListener(Configs.SHARE_TO_WEIBO));
    }
    /**
     * 分享至QQ空间
     *
     */
    private void shareQzone() {
        UserconfigShareprefence tencentPreferenceUtil = UserconfigShareprefence.getInstance(
                CommShareLiveActivity.this);
        token = tencentPreferenceUtil.getString("token", "");
        // Tencent expiry is stored as an absolute time in milliseconds, so this converts it to
        // seconds remaining. For example, stored now+7200000 gives "7200". With nothing stored, 0
        // minus the current time gives a large negative value.
        expres_in = String.valueOf(((Long) (tencentPreferenceUtil.getLong(
                "expires_in", 0) - System
                .currentTimeMillis())) / 1000);
        openid = tencentPreferenceUtil.getString("openid", "");
        // Only a non-blank openid is checked here. A stored but stale token is still used, and a
        // rejection comes back through reRequesttoken to code 5.
        if (!StringUtils.isBlank(openid)) {
            shareToTencent();
        } else {
            reAuthTencent();
        }
    }
    private void shareToTencent() {

        tencentqq.onClickAddShare(token, expres_in, openid,
                share_title, share_content
                , share_image, share_content,
                getListener(Configs.SHARE_TO_QZONE),share_link);
    }
    /**
     * 分享至QQ好友
     *
     */
    private void shareQQ() {
        UserconfigShareprefence tencentPreferenceUtil = UserconfigShareprefence
                .getInstance(CommShareLiveActivity.this);
        token = tencentPreferenceUtil.getString("token", "");
        expres_in = String.valueOf(((Long) (tencentPreferenceUtil.getLong(
                "expires_in", 0) - System
                .currentTimeMillis())) / 1000);
        openid = tencentPreferenceUtil.getString("openid", "");
        if (!StringUtils.isBlank(openid)) {
            shareToQQ();
        } else {
            reAuthTencent();
        }
    }
    /**
     * 分享至QQ
     */
    private void shareToQQ() {

        tencentqq.onClickShareToQQ(token, expres_in, openid,
                share_content, share_image,
                getListener(Configs.SHARE_TO_QQ),share_title,share_link);
    }
    /**
     * 微信朋友圈分享
     */
    private void sharePyq() {
        // The boolean passed to the task selects Moments (true) or a friend chat (false);
        // shareWechat passes false.
        new WechatShareTask(share_title,
                share_link, share_content, share_image).execute(true);
    }
    /**
     * 微信好友分享
     */
    private void shareWechat() {
        new WechatShareTask(share_title,
                share_link, share_content, share_image).execute(false);
    }
    /**
     * 分享的监听
     */
    private WeiboListener getListener(final String shareTo) {
        return new WeiboListener() {

            @Override
            public void onResult() {
                // Logs the channel tag first, then posts success to the handler so UI work runs on
                // the handler's thread.
                XiehouApplication.getInstance().shareLog(shareTo);
                handler.sendEmptyMessage(-2);
            }

            @Override
            public void reRequesttoken(int token_type) {
                // Type 1 means Weibo and type 2 means Tencent; any other value is ignored and the
                // activity stays open.
                if (token_type == 1) {
                    handler.sendEmptyMessage(4);
                } else if (token_type == 2) {
                    handler.sendEmptyMessage(5);
                }
            }

            @Override
            public void error(String error) {
                Message msg = new Message();
                msg.what = -3;
                msg.obj = error;
                handler.sendMessage(msg);
            }

        };
    }
    @Override
    public void callbackActivity(Object result, Object exceptionmsg, int flag) {
        PartnerInfo partnerInfo;
        // Flag 25 carries a Tencent authorization result and flag 26 a Weibo one. Any other flag
        // does nothing.
        switch (flag) {
            case 25:
                if (result == null) {
                    XiehouApplication.getInstance().showToast("数据出错");
                } else {
                    partnerInfo = (PartnerInfo) result;
                    token = partnerInfo.getToken();
                    openid = partnerInfo.getOpenid();
                    expres_in = partnerInfo.getExpires_in();
                    UserconfigShareprefence tencentPreferenceUtil = UserconfigShareprefence
                            .getInstance(CommShareLiveActivity.this);
                    tencentPreferenceUtil.saveString("token", token);
                    tencentPreferenceUtil.saveString("openid", openid);
                    // Expires_in arrives as seconds from now and is saved as an absolute
                    // millisecond time, which shareQQ and shareQzone turn back into seconds. For
                    // example, "7200" is saved as now+7200000.
                    tencentPreferenceUtil.saveLong(
                            "expires_in",
                            (System.currentTimeMillis() + Long.parseLong(expres_in) * 1000));
                    // Resumes whichever Tencent share was pending; other share types only store
                    // the credentials.
                    if (share_type == 5)
                        shareToTencent();
                    else if (share_type == 4)
                        shareToQQ();

                }
                break;
            case 26:
                if (result == null) {
                    XiehouApplication.getInstance().showToast("数据出错");
                } else {
                    partnerInfo = (PartnerInfo) result;
                    // For Weibo the user id is kept in openid, but only the token and expiry are
                    // persisted.
                    openid = partnerInfo.getSina_uid();
                    token = partnerInfo.getToken();
                    expres_in = partnerInfo.getExpires_in();
                    preferenceUtil.saveString("token", token);
                    preferenceUtil.saveLong("expires_in",
                            Long.parseLong(expres_in));
                    shareToSina();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 新浪授权回调与QQ分享回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This request code is handed to SinaWeiboUtil for the Weibo authorization flow; every
        // other code goes to the Tencent instance when one exists.
        if (requestCode == 32973) {
            SinaWeiboUtil.getInstance(this).authCallBack(requestCode, resultCode, data);// 新浪回调
        } else {
            if (tencentqq != null && tencentqq.getmTencent() != null)
                tencentqq.getmTencent().onActivityResult(requestCode, resultCode,
                        data);
        }
    }

}
