/*
 * Shares content to one of five targets chosen by the intent's share_type: WeChat friend (1),
 * WeChat moments (2), Sina Weibo (3), QQ (4) or Qzone (5); any other value closes at once.
 * onCreate tags the link with its target and calls the matching share method. The Sina and Tencent
 * paths reuse tokens saved in UserconfigShareprefence or start an authorization, whose result
 * comes back through callbackActivity, is saved, and resumes the share. Outcomes from the
 * WeiboListener built by getListener are posted to the handler as -2 (success), -3 (error), 4 or 5
 * (re-authorize) and 6 (moments unsupported). onActivityResult routes authorization results to the
 * Sina helper or the Tencent SDK object.
 */
package os.xiehou360.im.mei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import os.android.moauth.IonResult;
import os.android.moauth.PartnerInfo;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.share.SinaWeibo;
import os.xiehou360.im.mei.share.SinaWeiboUtil;
import os.xiehou360.im.mei.share.Tencentqq;
import os.xiehou360.im.mei.share.WeiboListener;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.wxapi.WXEntryActivity;

public class CommShareActivity extends WXEntryActivity implements IonResult {
	/**
	 * Read once in onCreate; share_link gets a shareTo suffix, and for Weibo share_content may get
	 * the link appended.
	 */
	private String share_content, share_image, share_link, share_title;
	private int share_type;
	private Handler handler;
	/**
	 * token and expres_in hold whichever platform's credentials were loaded last: the stored
	 * string for Sina, seconds left until expiry for QQ and Qzone.
	 */
	private String token;
	private String expres_in;
	UserconfigShareprefence preferenceUtil;
	private Tencentqq tencentqq;
	private String openid;
	/**
	 * Allows one automatic Sina re-authorization after a share error; it is cleared the first time
	 * it is used.
	 */
	private boolean first = true;
	private boolean isFromDetail = false;
	private boolean shareAward;
	private boolean sina_type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		share_type = getIntent().getIntExtra("share_type", -1);
		share_content = getIntent().getStringExtra("share_content");
		share_image = getIntent().getStringExtra("share_image");
		share_link = getIntent().getStringExtra("share_link");
		share_title = getIntent().getStringExtra("share_title");
		isFromDetail = getIntent().getBooleanExtra("share_from", false);
		sina_type = getIntent().getBooleanExtra("sina_type", false);
		XiehouApplication.getInstance().eventUrl = getIntent().getStringExtra(
				"eventUrl");
		preferenceUtil = UserconfigShareprefence.getInstance(this);
		initHandler();
		// A missing share_type extra gives -1, which falls outside 1..5 and finishes the activity.
		if (share_type > 0 && share_type <= 5) {
			// Built for every valid type, so shareToTencent and shareToQQ have an instance even
			// when stored credentials are reused.
			tencentqq = new Tencentqq(this, this);
			switch (share_type) {
			case 1:
				// Each branch tags the link with its target before sharing, so the link passed to
				// shareLog on success names the channel.
				share_link += "&shareTo=weixin";
				shareWechat();
				break;
			case 2:
				share_link += "&shareTo=pengyouquan";
				sharePyq();
				break;
			case 3:
				share_link += "&shareTo=weibo";
				// Unless sina_type is set, the link is appended to the text; with share_award it
				// goes bare, otherwise behind a label, e.g. "hi" becomes "hi 下载地址：" followed by
				// the link.
				if (!sina_type) {
					boolean booleanExtra = getIntent().getBooleanExtra(
							"share_award", false);
					share_content += booleanExtra ? share_link : " 下载地址："
							+ share_link;
				}

				shareSina();
				break;
			case 4:
				share_link += "&shareTo=qq";
				shareQQ();
				break;
			case 5:
				share_link += "&shareTo=qzone";
				shareQzone();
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
		setResult(1317, it);
		if (shareAward) {
			Intent itIntent = new Intent("com.xiehou.award_list");
			sendBroadcast(itIntent);
		}
	}

	private void reAuthSina() {
		// Clears the saved Sina token and expiry, then runs shareSina so its token check runs
		// again.
		token = "";
		preferenceUtil.saveString("token", token);
		preferenceUtil.saveLong("expires_in", 0);
		this.shareSina();
	}

	private void reAuthTencent() {
		// A fresh Tencentqq replaces the old one before start(); its login result returns through
		// callbackActivity.
		tencentqq = new Tencentqq(this, this);
		tencentqq.start();
	}

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// 分享成功
				case -2:
					// Detail callers get no toast, but the share is still logged and RESULT_OK is
					// still set.
					if (!isFromDetail) {
						XiehouApplication.getInstance().showToast("分享成功");
					}
					XiehouApplication.getInstance().shareLog(share_link, false);
					// Only Weibo shares, while the application's share_award flag is set, send the
					// award update broadcast with from=2.
					if (share_type == 3 && XiehouApplication.getInstance().share_award) {
						Intent it = new Intent(
								"com.xiehou.update.share_award");
						it.putExtra("from", 2);
						sendBroadcast(it);
					}
					setResult(RESULT_OK);
					finishActivity();
					break;
				// 分享失败
				case -3:
					String error_msg = String.valueOf(msg.obj);
					// For Weibo the first error triggers one re-authorization instead of closing;
					// a second error, or any error on another target, shows the message and
					// closes.
					if (share_type == 3 && first) {
						XiehouApplication.getInstance().showToast("重新授权");
						first = false;
						reAuthSina();
					} else {
						XiehouApplication.getInstance().showToast(error_msg);
						finishActivity();
					}
					break;
				// 4 and 5 come from reRequesttoken types 1 and 2; this path re-authorizes Sina
				// without clearing first.
				case 4:
					XiehouApplication.getInstance().showToast("重新授权");
					reAuthSina();
					break;
				case 5:
					XiehouApplication.getInstance().showToast("重新授权");
					reAuthTencent();
					break;
				case 6:
					XiehouApplication.getInstance().showToast("当前微信版本不支持分享到好友圈");
					finishActivity();
					break;
				}
			}
		};
	}
	
	private void finishActivity(){
		finish();
	}

	private void shareSina() {
		token = preferenceUtil.getString("token", "");
		expres_in = String.valueOf(preferenceUtil.getLong("expires_in", 0));
		// expres_in comes from String.valueOf on a long, so it is "0" when nothing is stored
		// rather than null.
		if (Commtool.stringValid(token) && Commtool.stringValid(expres_in)) {
			SinaWeiboUtil sinaWeiboUtil = SinaWeiboUtil.getInstance(this);
			// When isOverdue returns true for the stored pair the post goes out directly;
			// otherwise authorization starts and continues in callbackActivity.
			if (sinaWeiboUtil.isOverdue(token, expres_in)) {
				shareToSina();
			} else {
				SinaWeibo sinaWeibo = new SinaWeibo(this, this);
				sinaWeibo.start();
			}
		} else {
			SinaWeibo sinaWeibo = new SinaWeibo(this, this);
			sinaWeibo.start();
		}
	}

	public void shareToSina() {
		SinaWeiboUtil sinaWeiboUtil = SinaWeiboUtil.getInstance(this);
		// Uses token and expres_in as last set, either loaded in shareSina or received in
		// callbackActivity.
		sinaWeiboUtil.apiUpdate(token, expres_in, share_content, share_image,
				getListener());
	}

	private void shareQzone() {
		UserconfigShareprefence tencentPreferenceUtil = UserconfigShareprefence
				.getInstance(this);
		token = tencentPreferenceUtil.getString("token", "");
		Long expireTime = tencentPreferenceUtil.getLong("expires_in", 0);
		Long currentTime = System.currentTimeMillis();
		// Expiry is stored as an absolute time in milliseconds, so the time left is turned into
		// seconds, e.g. stored 1,000,000 at current time 400,000 gives 600; with nothing stored
		// the default 0 gives a negative value.
		Long expires = (expireTime - currentTime) / 1000;
		expres_in = String.valueOf(expires);
		openid = tencentPreferenceUtil.getString("openid", "");
		// Only the openid decides whether stored credentials are reused; token and time left are
		// passed on without checks.
		if (Commtool.stringValid(openid)) {
			shareToTencent();
		} else {
			reAuthTencent();
		}
	}

	private void shareToTencent() {
		tencentqq.onClickAddShare(token, expres_in, openid, share_title,
				share_content, share_image, share_content, getListener(),
				share_link);
	}

	/**
	 * Loads credentials the same way as shareQzone; only the final share call differs.
	 */
	private void shareQQ() {
		UserconfigShareprefence tencentPreferenceUtil = UserconfigShareprefence
				.getInstance(this);
		token = tencentPreferenceUtil.getString("token", "");
		Long expireTime = tencentPreferenceUtil.getLong("expires_in", 0);
		Long currentTime = System.currentTimeMillis();
		Long expires = (expireTime - currentTime) / 1000;
		expres_in = String.valueOf(expires);
		openid = tencentPreferenceUtil.getString("openid", "");
		if (Commtool.stringValid(openid)) {
			shareToQQ();
		} else {
			reAuthTencent();
		}
	}

	private void shareToQQ() {
		tencentqq.onClickShareToQQ(token, expres_in, openid, share_content,
				share_image, getListener(), share_title, share_link);
	}

	private void sharePyq() {
		// The Boolean given to WechatShareTask is the only difference from shareWechat, which
		// passes false.
		Boolean param = true;
		new WechatShareTask(share_title, share_link, share_content, share_image)
				.execute(param);
	}

	private void shareWechat() {
		Boolean param = false;
		new WechatShareTask(share_title, share_link, share_content, share_image)
				.execute(param);
	}

	/**
	 * 分享的过程中回调
	 */
	private WeiboListener getListener() {
		// Each callback posts a message, so outcomes are handled in the handler's handleMessage.
		return new WeiboListener() {

			@Override
			public void onResult() {
				handler.sendEmptyMessage(-2);

			}

			@Override
			public void reRequesttoken(int type) {
				// Types other than 1 and 2 are ignored.
				if (type == 1) {
					handler.sendEmptyMessage(4);
				} else if (type == 2) {
					handler.sendEmptyMessage(5);
				}
			}

			@Override
			public void error(String error_msg) {
				Message msg = new Message();
				msg.what = -3;
				msg.obj = error_msg;
				handler.sendMessage(msg);

			}
		};
	}

	@Override
	public void callbackActivity(Object obj, Object session, int from) {
		PartnerInfo info = null;
		switch (from) {
		// 25 is the Tencent login result, 26 the Sina one; a null result shows an error and closes
		// the activity, as a failed share does.
		case 25:
			if (obj == null) {
				XiehouApplication.getInstance().showToast("数据出错");
				finishActivity();
				break;
			}
			info = (PartnerInfo) obj;
			token = info.getToken();
			openid = info.getOpenid();
			expres_in = info.getExpires_in();
			UserconfigShareprefence tencentPreferenceUtil = UserconfigShareprefence
					.getInstance(this);
			tencentPreferenceUtil.saveString("token", token);
			tencentPreferenceUtil.saveString("openid", openid);
			// Tencent expiry arrives in seconds and is saved as an absolute time in milliseconds,
			// e.g. "7776" saved at time T becomes T + 7,776,000, which shareQzone and shareQQ turn
			// back into seconds left; Long.parseLong throws on a non-numeric value.
			tencentPreferenceUtil.saveLong("expires_in",
					System.currentTimeMillis() + Long.parseLong(expres_in)
							* 1000);
			// After login the share resumes only for Qzone (5) or QQ (4).
			if (share_type == 5) {
				shareToTencent();
			} else if (share_type == 4) {
				shareToQQ();
			}
			break;
		case 26:
			if (obj == null) {
				XiehouApplication.getInstance().showToast("数据出错");
				finishActivity();
				break;
			}
			info = (PartnerInfo) obj;
			openid = info.getSina_uid();
			token = info.getToken();
			expres_in = info.getExpires_in();
			preferenceUtil.saveString("token", token);
			// Unlike the Tencent path, the Sina expires_in is saved as received, without adding
			// the current time, and shareSina later passes it to isOverdue.
			preferenceUtil.saveLong("expires_in", Long.parseLong(expres_in));
			shareToSina();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with any other request code go to the Tencent SDK object, and are dropped when
		// tencentqq or that object is null.
		if (requestCode == 32973) {
			SinaWeiboUtil.getInstance(this).authCallBack(requestCode,
					resultCode, data);
		} else {
			if (tencentqq != null && tencentqq.getmTencent() != null) {
				tencentqq.getmTencent().onActivityResult(requestCode,
						resultCode, data);
			}
		}
	}

}
