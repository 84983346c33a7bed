/*
 * Edits an EditText's date with a spinner-only DatePicker. The constructor seeds the picker from
 * the field's text, and confirm writes the picked date back. show() then forces the window to the
 * width passed in.
 */
package os.xiehou360.im.mei.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.Locale;

import os.xiehou360.im.mei.R;

/**
 * 给输入框选日期：从输入框里的yyyy-MM-dd开始，点"确定"把选中的日期写回输入框并关闭。
 */
public class DatePickerDialog extends Dialog {

	private int width;

	public DatePickerDialog(Activity activity, final EditText editText, int width) {
		super(activity, R.style.MyDialogStyle);
		this.width = width;
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(0xffffffff);
		final DatePicker datePicker = new DatePicker(activity);
		datePicker.setCalendarViewShown(false);
		// "2001-03-09" becomes year 2001, month index 2, day 9; fewer than three parts, or a part
		// that is not numeric, keeps the picker's default date.
		String[] parts = editText.getText().toString().trim().split("-");
		if (parts.length >= 3) {
			try {
				datePicker.updateDate(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1,
						Integer.parseInt(parts[2]));
			} catch (NumberFormatException e) {
			}
		}
		layout.addView(datePicker);
		Button okButton = new Button(activity);
		okButton.setText(R.string.sure);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Zero-padded output such as 2001-03-09, matching the format the constructor
				// parses.
				editText.setText(String.format(Locale.US, "%04d-%02d-%02d", datePicker.getYear(),
						datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
				dismiss();
			}
		});
		layout.addView(okButton, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(layout);
	}

	@Override
	public void show() {
		super.show();
		// Applied on every show, after super.show(), from the width given to the constructor.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = width;
		getWindow().setAttributes(params);
	}
}
