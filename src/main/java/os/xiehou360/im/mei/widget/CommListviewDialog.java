/*
 * A dialog built in code from a vertical layout holding a title, a list, and a bottom button that
 * stays hidden until text is set for it. The list's own item listener forwards to whatever
 * listener was set last, so a listener may be set before or after the items. Every show or
 * set-items variant goes through showDialogList(), and every listener setter goes through
 * setOnitemClick(), so changing those two methods changes all the variants. Rows do not close the
 * dialog here; the bottom button and a touch outside do.
 */
package os.xiehou360.im.mei.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import os.xiehou360.im.mei.R;

/**
 * 列表选择对话框：标题加一列选项，点中一项时回调调用者的OnItemClickListener（position即选项下标），
 * 由调用者自己dismiss。
 */
public class CommListviewDialog extends Dialog {

	private Context context;
	private TextView titleText;
	private ListView listView;
	private Button bottomButton;
	private AdapterView.OnItemClickListener itemClickListener;

	public CommListviewDialog(Context context) {
		super(context, R.style.MyDialogStyle);
		this.context = context;
		// 12 dp of padding around the title, for example 24 px at density 2.0.
		int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(0xffffffff);
		titleText = new TextView(context);
		titleText.setPadding(padding, padding, padding, padding);
		titleText.setTextSize(18);
		layout.addView(titleText, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		listView = new ListView(context);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The null check lets rows be clicked before any listener is set; such clicks are
				// ignored.
				if (itemClickListener != null) {
					itemClickListener.onItemClick(parent, view, position, id);
				}
			}
		});
		layout.addView(listView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		bottomButton = new Button(context);
		// Stays hidden until setButtonText() makes it visible; nothing here hides it again.
		bottomButton.setVisibility(View.GONE);
		bottomButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		layout.addView(bottomButton, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(layout);
		// Touching outside the dialog cancels it, which also dismisses it.
		setCanceledOnTouchOutside(true);
	}

	/** 显示标题为titleId的选项列表；每行以R.string.app_name为键标上它的文字，调用者的监听按此认行 */
	public void showDialogList(String[] items, int titleId) {
		titleText.setText(titleId);
		// A new adapter is created on each call, so calling again replaces every row.
		listView.setAdapter(new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_1, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				// The tag is set on every getView call, so recycled row views carry the current
				// item's text.
				view.setTag(R.string.app_name, getItem(position));
				return view;
			}
		});
		// If the dialog is already visible, only the rows and title change; show() is not called
		// again.
		if (!isShowing()) {
			show();
		}
	}

	public void show(String[] items, int titleId) {
		showDialogList(items, titleId);
	}

	public void setItems(String[] items, int titleId) {
		showDialogList(items, titleId);
	}

	public void showItems(String[] items, int titleId) {
		showDialogList(items, titleId);
	}

	public void showList(String[] items, int titleId) {
		showDialogList(items, titleId);
	}

	public void updateData(String[] items, int titleId) {
		showDialogList(items, titleId);
	}

	/** 底部按钮（点击关闭对话框） */
	public void setButtonText(String text) {
		bottomButton.setText(text);
		bottomButton.setVisibility(View.VISIBLE);
	}

	public void setOnitemClick(AdapterView.OnItemClickListener listener) {
		// Replaces any earlier listener; with null, row clicks do nothing.
		this.itemClickListener = listener;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		setOnitemClick(listener);
	}

	public void setItemListener(AdapterView.OnItemClickListener listener) {
		setOnitemClick(listener);
	}

	public void setItemClickListener(AdapterView.OnItemClickListener listener) {
		setOnitemClick(listener);
	}

	public void setOnItemListener(AdapterView.OnItemClickListener listener) {
		setOnitemClick(listener);
	}

	public void setListener(AdapterView.OnItemClickListener listener) {
		setOnitemClick(listener);
	}

	public void setMenuListener(AdapterView.OnItemClickListener listener) {
		setOnitemClick(listener);
	}

	public void setOnSelectListener(AdapterView.OnItemClickListener listener) {
		setOnitemClick(listener);
	}

	public void setOnItemSelectListener(AdapterView.OnItemClickListener listener) {
		setOnitemClick(listener);
	}

	public void setOnItemSelectedListener(AdapterView.OnItemClickListener listener) {
		setOnitemClick(listener);
	}
}
