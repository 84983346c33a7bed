/*
 * Builds a date dialog in code: a title, a spinner-only DatePicker and a confirm button, stacked
 * in a white vertical layout. Callers bound the years with resetDate, open the dialog with
 * showDialog, and read getDate from inside their click listener.
 */
package os.xiehou360.im.mei.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

import os.xiehou360.im.mei.R;

/**
 * 选日期的对话框，日期格式为yyyy-MM-dd。showDialog显示后，点"确定"回调调用者的listener，
 * 调用者用getDate()取选中的日期，再自己dismiss。
 */
public class DatePickDialog extends Dialog {

	private TextView titleText;
	private DatePicker datePicker;
	private Button okButton;

	public DatePickDialog(Context context) {
		super(context, R.style.MyDialogStyle);
		int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(0xffffffff);
		titleText = new TextView(context);
		titleText.setPadding(padding, padding, padding, padding);
		titleText.setTextSize(18);
		layout.addView(titleText);
		datePicker = new DatePicker(context);
		datePicker.setCalendarViewShown(false);
		layout.addView(datePicker);
		okButton = new Button(context);
		okButton.setText(R.string.sure);
		layout.addView(okButton, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(layout);
		setCanceledOnTouchOutside(true);
	}

	public void showDialog(View.OnClickListener listener, String title) {
		titleText.setText(title);
		// Replaces any listener set by an earlier showDialog, so the same dialog can be reused
		// with a new callback.
		okButton.setOnClickListener(listener);
		show();
	}

	/** 选中的日期，yyyy-MM-dd */
	public String getDate() {
		// DatePicker months are 0-based, hence +1; Locale.US keeps the digits ASCII whatever the
		// device locale.
		return String.format(Locale.US, "%04d-%02d-%02d", datePicker.getYear(),
				datePicker.getMonth() + 1, datePicker.getDayOfMonth());
	}

	/** 设定当前日期（yyyy-MM-dd，不合格式时不变） */
	public void setDate(String date) {
		if (date == null) {
			return;
		}
		// After trim and split, " 1990-05-07 12:00 " gives 1990, 05 and "07 12:00"; only the first
		// two characters of the third part become the day (7), so trailing time text is ignored.
		String[] parts = date.trim().split("-");
		if (parts.length < 3) {
			return;
		}
		try {
			int year = Integer.parseInt(parts[0]);
			int month = Integer.parseInt(parts[1]);
			int day = Integer.parseInt(parts[2].length() > 2 ? parts[2].substring(0, 2) : parts[2]);
			// Converts the month back to 0-based; any parse failure leaves the picker unchanged.
			datePicker.updateDate(year, month - 1, day);
		} catch (NumberFormatException e) {
		}
	}

	/** 可选年份限定在startYear到endYear之间，并设定当前日期 */
	public void resetDate(int startYear, int endYear, String date) {
		Calendar calendar = Calendar.getInstance();
		// clear() zeroes the time fields, so the bounds fall at local midnight on 1 January of
		// startYear and on 31 December of endYear.
		calendar.clear();
		calendar.set(startYear, Calendar.JANUARY, 1);
		datePicker.setMinDate(calendar.getTimeInMillis());
		calendar.set(endYear, Calendar.DECEMBER, 31);
		datePicker.setMaxDate(calendar.getTimeInMillis());
		// Applied after the bounds are set, so the date is checked against the new range.
		setDate(date);
	}
}
