/*
 * A share dialog that shows a title, a text, an icon loaded from a URL, and send and cancel
 * buttons. The constructor inflates the layout and finds the views once. Each show call refills
 * them, sets the content view and shows the dialog. The buttons run only the listeners the caller
 * passes in.
 */
package os.xiehou360.im.mei.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevia.imageview.loader.ImageLoader;

import os.xiehou360.im.mei.R;

// 游戏分享对话框
public class GameShareDialog extends Dialog{
	Context context;
	public GameShareDialog(Context context) {
		super(context, R.style.GameShareDialogStyle);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_game_share,
				null);
		mViewGroup = (ViewGroup)view;
		
		btn_send = (Button) mViewGroup.findViewById(R.id.btn_send);
		btn_cancel = (Button) mViewGroup.findViewById(R.id.btn_cancel);
		tvtitle = (TextView) mViewGroup.findViewById(R.id.tvtitle_game_share);
		tvcontent = (TextView) mViewGroup.findViewById(R.id.tvcontent_game_share);
		etmsg = (EditText) mViewGroup.findViewById(R.id.etmsg_game_share);
		ivIcon = (ImageView) mViewGroup.findViewById(R.id.ivicon_game_share);
		// ImageLoader is obtained once here and reused for every icon download.
		mLoader = ImageLoader.getInstance(context);
	}
	Button btn_send,btn_cancel;
	TextView tvtitle,tvcontent;
	EditText etmsg;
	ImageView ivIcon;
	String msgText;
	View devide_line;
	private ViewGroup mViewGroup = null;
	private ImageLoader mLoader;
	GameShareSuccessDialog gameShareSuccessDialog;
	
	/**
	 * Replaces both button listeners each time it is called. Any dismissing has to happen inside
	 * the caller's listeners.
	 */
	public void showGameShareDialog(String title,String texts,String url,View.OnClickListener clickSend,View.OnClickListener clickDis) {
		tvtitle.setText(title);
		tvcontent.setText(texts);
		System.out.println("url" + url);
		// The icon is fetched by the loader and put into ivIcon.
		mLoader.download(url, ivIcon);
		btn_send.setOnClickListener(clickSend);
		btn_cancel.setOnClickListener(clickDis);
		Window dialogWindow = getWindow();
		// The window gets the inflated root as its content. Its width then fills the parent and
		// its height wraps the content.
		dialogWindow.setContentView(mViewGroup);
		getWindow()
				.setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		show();
	}

	/** 同 showGameShareDialog：标题、内容、图标，发送与取消 */
	public void showShare(String title, String texts, String url, View.OnClickListener clickSend, View.OnClickListener clickDis) {
		showGameShareDialog(title, texts, url, clickSend, clickDis);
	}

	/**
	 * Only stores the text for getMsgText; nothing in this class reads the EditText.
	 */
	public void setMsgText(String msgText) {
		this.msgText = msgText;
	}

	public String getMsgText() {
		return msgText;
	}

	/**
	 * Exposes the inflated root so callers can find more views inside it.
	 */
	public ViewGroup getmViewGroup() {
		return mViewGroup;
	}
	
}
