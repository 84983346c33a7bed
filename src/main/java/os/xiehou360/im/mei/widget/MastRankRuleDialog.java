/*
 * Shows a rule dialog over the same layout as MarryRankRuleDialog, filled from one string split
 * into three paragraphs. The finish button and taps outside the dialog dismiss it.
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

public class MastRankRuleDialog extends Dialog {
	Context context;
	Button btn_finish;
	TextView dialog_text;
	private TextView tv1;
	private TextView tv2;
	private TextView tv3;
	private ViewGroup mViewGroup = null;
	
	View.OnClickListener dismissClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			dismiss();
		}
	};
	
	public MastRankRuleDialog(Context context) {
		super(context, R.style.MyDialogStyle);
		this.context = context;
		mViewGroup = (ViewGroup) ((LayoutInflater) context.getSystemService("layout_inflater"))
				.inflate(R.layout.marry_view_rankrule_dialog, null);
		btn_finish = (Button) mViewGroup.findViewById(R.id.btn_finish);
		dialog_text = (TextView) mViewGroup.findViewById(R.id.dialog_text);
		btn_finish.setOnClickListener(dismissClickListener);
		tv1 = (TextView) mViewGroup.findViewById(R.id.dlg_tv1);
		tv2 = (TextView) mViewGroup.findViewById(R.id.dlg_tv2);
		tv3 = (TextView) mViewGroup.findViewById(R.id.dlg_tv3);
		
		setCanceledOnTouchOutside(true);
	}
	
	public void showDialogList(String info) {
		if(info!=null){
			// The string is split at blank lines in CRLF form. For example, "A\r\n\r\nB\r\n\r\nC"
			// gives A, B and C. A null string or fewer than three parts shows nothing, and any
			// parts after the third are ignored.
			String[] sp = info.split("\\r\\n\\r\\n");
			if(sp!=null && sp.length>=3){
				// The content view is attached only here, so the dialog has no content until a
				// string with at least three parts arrives.
				Window window = getWindow();
				window.setContentView(mViewGroup);
				getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				tv1.setText(sp[0]);
				tv2.setText(sp[1]);
				tv3.setText(sp[2]);
				show();
			}
		}
	}

}
