/*
 * Shows a full-screen share sheet: the constructor inflates the layout, sends every option's click
 * to onClick, and makes a tap on the backdrop dismiss the window. showSharePopwindow must run
 * before any option is clicked, because it stores the share fields, link and password that onClick
 * and share read. It also shows or hides the title, password row and link row by whether each
 * value is blank. Each share option dismisses the window and starts CommShareLiveActivity with a
 * numeric type, while the copy options put text on the clipboard and show a toast.
 */
package os.imlianlian.live.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.live.CommShareLiveActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.util.StringUtils;

public class SharePopWindow implements android.view.View.OnClickListener{

	private Context context;
	private TextView weixin_tv;
	private TextView pyq_tv;
	private TextView qq_tv;
	private TextView qzone_tv;
	private TextView weibo_tv;
	private TextView cancel_tv;
	private TextView link_tv;
	private TextView title_tv;
	private LinearLayout password_ll;
	private TextView password_tv;
	private Button copy_btn;

	public PopupWindow popWindow;

	/**
	 * Set by showSharePopwindow and by setTitle, and read when link_tv is clicked.
	 */
	private String link;

	public String getLink() {
		return link;
	}

	/**
	 * Writes its argument into link, not into title_tv; the next showSharePopwindow call
	 * overwrites it.
	 */
	public void setTitle(String link) {
		this.link = link;
	}

	@SuppressLint("InflateParams")
	public SharePopWindow(Context context) {
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.include_share_pop_live, null);
		weixin_tv = (TextView) v.findViewById(R.id.weixin_tv);
		pyq_tv = (TextView) v.findViewById(R.id.pyq_tv);
		qq_tv = (TextView) v.findViewById(R.id.qq_tv);
		qzone_tv = (TextView) v.findViewById(R.id.qzone_tv);
		weibo_tv = (TextView) v.findViewById(R.id.weibo_tv);
		cancel_tv = (TextView) v.findViewById(R.id.cancel_tv);
		title_tv = (TextView) v.findViewById(R.id.title_tv);
		link_tv = (TextView) v.findViewById(R.id.link_tv);
		password_ll = (LinearLayout) v.findViewById(R.id.password_ll);
		password_tv = (TextView) v.findViewById(R.id.password_tv);
		copy_btn = (Button) v.findViewById(R.id.copy_btn);
		// Alpha 90 out of 255 leaves the root background partly transparent, so the screen behind
		// shows through.
		v.getBackground().setAlpha(90);
		// The window fills the screen so that taps outside the content land on parent_ll, which
		// dismisses it.
		popWindow = new PopupWindow(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		weixin_tv.setOnClickListener(this);
		pyq_tv.setOnClickListener(this);
		qq_tv.setOnClickListener(this);
		qzone_tv.setOnClickListener(this);
		weibo_tv.setOnClickListener(this);
		cancel_tv.setOnClickListener(this);
		link_tv.setOnClickListener(this);
		copy_btn.setOnClickListener(this);
		v.findViewById(R.id.parent_ll).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setPopDissmiss();
			}
		});
		// Swallow clicks on the content so they don't reach parent_ll and dismiss
		v.findViewById(R.id.ll).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}
	
	/**
	 * share copies these into the Intent extras; they stay null until showSharePopwindow has run.
	 */
	private String share_content;
	private String share_image;
	private String share_link;
	private String share_title;
	private String password;
	
	public void showSharePopwindow(View parent, String share_content, String share_image, String share_link, String share_title, String title, String link, String password) {
		
		if(!StringUtils.isBlank(title)){
			title_tv.setVisibility(View.VISIBLE);
			title_tv.setText(title);
		}else {
			title_tv.setVisibility(View.GONE);
		}
		
		this.link = link;
		this.password = password;
		
		if(StringUtils.isBlank(password)){
			password_ll.setVisibility(View.GONE);
		} else {
			password_ll.setVisibility(View.VISIBLE);
			password_tv.setText(password);
		}
		
		// Hiding link_tv for a blank link matches the blank check in its onClick branch.
		link_tv.setVisibility(StringUtils.isBlank(link)?View.GONE:View.VISIBLE);
		
		this.share_content = share_content;
		this.share_image = share_image;
		this.share_link = share_link;
		this.share_title = share_title;
		popWindow.setAnimationStyle(R.style.animation_fade);
		popWindow.setBackgroundDrawable(new ColorDrawable(0));
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(true);
		popWindow.update();
		popWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	public void setPopDissmiss() {
		if (popWindow != null) {
			popWindow.dismiss();
		}
	}

	/**
	 * share_type selects the target in CommShareLiveActivity; the other extras are the strings
	 * last passed to showSharePopwindow, and any of them may be null.
	 */
	private void share(int share_type) {
		Intent it = new Intent(context, CommShareLiveActivity.class);
		it.putExtra("share_type", share_type);
		it.putExtra("share_content", share_content);
		it.putExtra("share_image", share_image);
		it.putExtra("share_link", share_link);
		it.putExtra("share_title", share_title);
		context.startActivity(it);
	}
	
	

	@Override
	public void onClick(View v) {
		// Every branch dismisses first. weixin_tv sends type 1, pyq_tv 2, weibo_tv 3, qq_tv 4 and
		// qzone_tv 5, so any reordering of these cases must keep each pairing.
		switch (v.getId()) {
		case R.id.weixin_tv:
			setPopDissmiss();
			share(1);
			break;
		case R.id.pyq_tv:
			setPopDissmiss();
			share(2);
			break;
		case R.id.weibo_tv:
			setPopDissmiss();
			share(3);
			break;
		case R.id.qq_tv:
			setPopDissmiss();
			share(4);
			break;
		case R.id.qzone_tv:
			setPopDissmiss();
			share(5);
			break;
		case R.id.cancel_tv:
			setPopDissmiss();
			break;
		// The copy branches skip the clipboard and the toast when the value is blank, but the
		// window still closes.
		case R.id.copy_btn:
			setPopDissmiss();
			if(!StringUtils.isBlank(password)) {
				 ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				 clipboard.setText(password);
				 XiehouApplication.getInstance().showToast("密码已复制");
			}
			break;
		case R.id.link_tv:
			setPopDissmiss();
			if(!StringUtils.isBlank(link)) {
				 ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				 // The link goes on the clipboard appended to a fixed invitation sentence, with no
				 // separator between them.
				 clipboard.setText("邀请你来玩暖暖直播" + link);
				 XiehouApplication.getInstance().showToast("链接已复制");
			}
			break;
		default:
			break;
		}
	}
	

}
