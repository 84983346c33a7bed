/*
 * Shows a themed update prompt with a title, release notes and two buttons. The constructor
 * inflates the layout once and bolds the title and the confirm button. showVersionDialog then
 * fills the texts from a VersionInfo, wires the buttons, sets the inflated view as the window
 * content at full width and shows the dialog. Touching outside the dialog cancels it.
 */
package os.xiehou360.im.mei.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.cn.nortenex.andengine.model.VersionInfo;

import os.xiehou360.im.mei.R;

public class VersionDialog extends Dialog{
	
	private ViewGroup mViewGroup = null;
	Context context;
	
	Button btn_dialog1,btn_dialog2;
	TextView dialog_text,content_text;
	View devide_line;//多个按钮时所展示的分割线
	boolean needOneBtn;//是否使用唯一的一个按钮
	
	public VersionDialog(Context context) {
		super(context,R.style.MyDialogStyle);
		this.context=context;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		
		mViewGroup = (ViewGroup)inflater.inflate(R.layout.include_comm_dialog, null);
		btn_dialog1 = (Button) mViewGroup.findViewById(R.id.btn_dialog1);
		btn_dialog2 = (Button) mViewGroup.findViewById(R.id.btn_dialog2);
		dialog_text = (TextView) mViewGroup.findViewById(R.id.dialog_text);
		content_text = (TextView) mViewGroup.findViewById(R.id.content_text);
		devide_line = mViewGroup.findViewById(R.id.devide_line);
		TextPaint tp = dialog_text.getPaint();
		tp.setFakeBoldText(true);
		btn_dialog2.getPaint().setFakeBoldText(true);
		needOneBtn=false;
		setCanceledOnTouchOutside(true);
	}
	/**
	 * 弹出版本更新提示框
	 * @param onClickListener
	 * @param versionInfo
	 * @param disClickListener
	 * @param btn1
	 */
	public void showVersionDialog(View.OnClickListener onClickListener,VersionInfo versionInfo,View.OnClickListener disClickListener, int btn1){
		// A null version name falls back to a fixed title, and null update info to empty notes.
		dialog_text.setText(versionInfo.getVersionName()!=null?versionInfo.getVersionName():"发现新版本");
		// A btn1 of 0 picks the first label, and any other value picks the second.
		btn_dialog1.setText(btn1==0?"取消":"稍后升级");
		btn_dialog2.setText("立即升级");
		content_text.setText(versionInfo.getUpdateInfo()!=null?versionInfo.getUpdateInfo():"");
		// Without a caller listener, the first button just closes the dialog.
		if (disClickListener != null) {
			btn_dialog1.setOnClickListener(disClickListener);
		} else {
			btn_dialog1.setOnClickListener(dismissClickListener);
		}
		btn_dialog2.setOnClickListener(onClickListener);
		Window window = getWindow();  
		window.setContentView(mViewGroup);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		show();
	}
	
	/**
	 * Being a field initializer, this exists before the constructor body and any showVersionDialog
	 * call.
	 */
	View.OnClickListener dismissClickListener=new View.OnClickListener() {
		public void onClick(View v) {
			dismiss();
		}
	};
}
