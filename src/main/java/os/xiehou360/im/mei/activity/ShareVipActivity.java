/*
 * Invite screen that lets the user share an app link through one of four targets. onCreate counts
 * a page visit, builds the share link with the user's uid DES-encrypted, and then wires the four
 * target layouts and the back button. Each target click counts a per-target click and starts
 * CommShareActivity for request code 1317. That activity receives the text, image, link, title and
 * a numeric share type, and only the Weibo option sends the text that carries a link.
 */
package os.xiehou360.im.mei.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.cn.nortenex.andengine.tools.DESencryption;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.utils.ClickAnalysisConfigs;

public class ShareVipActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout share_wechat_ll, share_pyq_ll, share_qq_ll,
			share_weibo_ll;
	// ************** share content ****************** //
	private String share_content = "恋爱结婚生宝宝社交APP，快来领取你的男（女）朋友吧。";
	/**
	 * This is share_content with a link appended; only the Weibo case passes it to share().
	 */
	private String share_content_weibo = "恋爱结婚生宝宝社交APP，快来领取你的男（女）朋友吧。点击领取：http://www.app.example";

	private String shareImage = "http://image.app.example/common/logo/1024.png";
	/**
	 * Built in onCreate before findWidget registers the click listeners, so no share click can see
	 * it null.
	 */
	private String shareLink;

	UserconfigShareprefence userconfigShareprefence;
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_vip);
		userconfigShareprefence=new UserconfigShareprefence(this);
		// This counts once per onCreate, so a recreated activity counts the page again.
		userconfigShareprefence.addOneClick(ClickAnalysisConfigs.PAGE_INVATE, 0);
		// The uid goes into the link encrypted with DESencryption (URL-escaped: its Base64 has '+', '/' and '='), not as plain text.
		shareLink = "http://www.app.example/share.jsp?uid="+ Uri.encode(DESencryption.getEncString(getMyUid()))
				+ "&phoneSys=android&from=inviteVip";

		findWidget();
	}

	private void findWidget() {
		// findTitleView has to run first, because the title_* views used below are set by it.
		findTitleView();
		share_wechat_ll = (LinearLayout) findViewById(R.id.add_contacts_weixin);
		share_pyq_ll = (LinearLayout) findViewById(R.id.add_contacts_weixin_friend);
		share_qq_ll = (LinearLayout) findViewById(R.id.add_contacts_qq);
		share_weibo_ll = (LinearLayout) findViewById(R.id.add_contacts_weibo);

		title_left_tv.setText(R.string.back);
		title_left_tv.setOnClickListener(this);
		title_right_tv.setVisibility(View.GONE);
		title_tv.setText("免费会员");

		share_wechat_ll.setOnClickListener(this);
		share_pyq_ll.setOnClickListener(this);
		share_qq_ll.setOnClickListener(this);
		share_weibo_ll.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each share case counts its own click key before sharing and passes share_type 1, 2, 4 or
		// 3 for the WeChat, PYQ, QQ and Weibo layouts.
		switch (v.getId()) {
		// ********** 分享 ********** //
		case R.id.add_contacts_weixin:
			userconfigShareprefence.addOneClick(ClickAnalysisConfigs.PAGE_INVATE_WECHAT, 0);
			share(1, share_content);
			break;
		case R.id.add_contacts_weixin_friend:
			userconfigShareprefence.addOneClick(ClickAnalysisConfigs.PAGE_INVATE_PYQ, 0);
			share(2, share_content);
			break;
		case R.id.add_contacts_qq:
			userconfigShareprefence.addOneClick(ClickAnalysisConfigs.PAGE_INVATE_QQ, 0);
			share(4, share_content);
			break;
		case R.id.add_contacts_weibo:
			userconfigShareprefence.addOneClick(ClickAnalysisConfigs.PAGE_INVATE_WEIBO, 0);
			share(3, share_content_weibo);
			break;
		case R.id.title_left_tv:
			finish();
			break;
		}
	}

	private void share(int type, String sharContent) {
		// All five extras go in every time; only share_content and share_type differ between the
		// four targets.
		Intent itIntent = new Intent(this, CommShareActivity.class);
		itIntent.putExtra("share_content", sharContent);
		itIntent.putExtra("share_image", shareImage);
		itIntent.putExtra("share_link", shareLink);
		itIntent.putExtra("share_title", "恋恋");
		itIntent.putExtra("share_type", type);
		startActivityForResult(itIntent, 1317);
	}

}
