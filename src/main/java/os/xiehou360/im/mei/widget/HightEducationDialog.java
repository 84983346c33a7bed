/*
 * A picker dialog that shows a non-cyclic wheel over the given strings, a label, a finish button
 * and a dismiss button. The constructor builds the wheel. showDialog attaches the caller's finish
 * listener and the label, then shows the dialog. The caller reads the choice back as an index into
 * the same list.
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

import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.adapter.StringWheelAdapter;
import os.xiehou360.im.mei.utils.Commtool;

//学历选择对话框
public class HightEducationDialog extends Dialog {
	Context context;
	private ViewGroup mViewGroup = null;
	Button btn_finish;
	TextView dialog_text;
	Button btn_dialog1;
	WheelView wv_year;

	public HightEducationDialog(Context context, List<String> list) {
		super(context, R.style.MyDialogStyle);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.include_hight_education_dialog,
				null);
		mViewGroup = (ViewGroup) view;

		btn_finish = (Button) mViewGroup.findViewById(R.id.btn_finish);
		dialog_text = (TextView) mViewGroup.findViewById(R.id.dialog_text);
		btn_dialog1 = (Button) mViewGroup.findViewById(R.id.btn_dialog1);
		// This button only closes the dialog; the finish button's action comes from showDialog.
		btn_dialog1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dismiss();
			}
		});
		initView(list);
	}

	/**
	 * The index refers to the list passed to the constructor.
	 */
	public void setCurrent(int i) {
		wv_year.setCurrentItem(i);
	}

	private void initView(List<String> list) {
		wv_year = (WheelView) mViewGroup.findViewById(R.id.month);
		wv_year.setAdapter(new StringWheelAdapter(list, false));
		wv_year.setCyclic(false);
		int textSize = Commtool.sp2px(context, 16);
		// 16sp is converted to pixels here, so the wheel text scales with the user's font size.
		wv_year.TEXT_SIZE = textSize;
	}

	public void showDialog(View.OnClickListener clickListener, String str) {

		btn_finish.setOnClickListener(clickListener);
		dialog_text.setText(str);
		Window dialogWindow = getWindow();
		dialogWindow.setContentView(mViewGroup);
		getWindow()
				.setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		show();
	}
	/**
	 * Returns the wheel's selected position, which is the index into the constructor's list, not
	 * the string itself.
	 */
	public int getCurrentData() {
		int index = wv_year.getCurrentItem();
		
		return index;
	}
}
