package os.xiehou360.im.mei.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import os.xiehou360.im.mei.R;

/**
 * 确认对话框：标题为titleId，content不为空时显示内容；右边"确定"按钮交给调用者的onClickListener
 * （由调用者dismiss），twoButton为true时左边另有"取消"按钮，点了关闭对话框。
 */
public class XiehouDialog extends Dialog {

	public XiehouDialog(Activity activity, boolean twoButton, View.OnClickListener onClickListener,
			int titleId, String content) {
		super(activity, R.style.MyDialogStyle);
		View view = LayoutInflater.from(activity).inflate(R.layout.include_comm_dialog, null);
		TextView dialogText = (TextView) view.findViewById(R.id.dialog_text);
		TextView contentText = (TextView) view.findViewById(R.id.content_text);
		Button cancelButton = (Button) view.findViewById(R.id.btn_dialog1);
		Button okButton = (Button) view.findViewById(R.id.btn_dialog2);
		View line = view.findViewById(R.id.devide_line);
		dialogText.setText(titleId);
		if (content == null) {
			contentText.setVisibility(View.GONE);
		} else {
			contentText.setVisibility(View.VISIBLE);
			contentText.setText(content);
		}
		okButton.setText(R.string.sure);
		okButton.setOnClickListener(onClickListener);
		cancelButton.setText(R.string.cancel);
		cancelButton.setVisibility(twoButton ? View.VISIBLE : View.GONE);
		if (line != null) {
			line.setVisibility(twoButton ? View.VISIBLE : View.GONE);
		}
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(view);
		setCanceledOnTouchOutside(true);
	}
}
