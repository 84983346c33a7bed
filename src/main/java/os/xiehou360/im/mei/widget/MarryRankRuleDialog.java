/*
 * Shows a title and up to three text lines over one inflated layout. The finish button and taps
 * outside the dialog both dismiss it. The constructor only inflates and binds the views, so
 * showDialogList or showStr must attach the layout to the window before the dialog is shown.
 */
package os.xiehou360.im.mei.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import os.xiehou360.im.mei.R;

public class MarryRankRuleDialog extends Dialog{
	Context context;
	Button btn_finish;
	TextView dialog_text;
	TextView tv1,tv2,tv3;
	private ViewGroup mViewGroup = null;
	
	View.OnClickListener dismissClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			dismiss();
		}
	};
	
	public MarryRankRuleDialog(Context context) {
		super(context, R.style.MyDialogStyle);
		this.context = context;
		mViewGroup = (ViewGroup) ((LayoutInflater) context.getSystemService("layout_inflater"))
				.inflate(R.layout.marry_view_rankrule_dialog, null);
		btn_finish = (Button) mViewGroup.findViewById(R.id.btn_finish);
		dialog_text = (TextView)mViewGroup.findViewById(R.id.dialog_text);
		tv1 = (TextView) mViewGroup.findViewById(R.id.dlg_tv1);
		tv2 = (TextView) mViewGroup.findViewById(R.id.dlg_tv2);
		tv3 = (TextView) mViewGroup.findViewById(R.id.dlg_tv3);
		btn_finish.setOnClickListener(dismissClickListener);
		
		setCanceledOnTouchOutside(true);
	}

	/**
	 * Shows the layout as it was inflated, without setting any of the text views.
	 */
	public void showDialogList() {
		Window window = getWindow();
		window.setContentView(mViewGroup);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		show();
	}
	
	/**
	 * This overloads the framework's no-argument show and just forwards to showStr.
	 */
	public void show(String title,String content1,String content2,String content3){
		showStr(title, content1, content2, content3);
	}

	public void showStr(String title,String content1,String content2,String content3){
		dialog_text.setText(title);
		// A null line hides its view. A non-null line sets the text but does not make the view
		// visible again, so a line hidden by an earlier call stays hidden.
		if(content1==null){
			tv1.setVisibility(View.GONE);
		}else{
			tv1.setText(content1);
		}
		if(content2==null){
			tv2.setVisibility(View.GONE);
		}else{
			tv2.setText(content2);
		}
		if(content3==null){
			tv3.setVisibility(View.GONE);
		}else{
			tv3.setText(content3);
		}
		
		// The content view is set on every call, so this works whether or not showDialogList ran
		// first.
		Window window = getWindow();
		window.setContentView(mViewGroup);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		show();
	}
}
