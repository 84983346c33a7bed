/*
 * Shows a modal loading dialog from a fixed layout, 250 px wide and as tall as its content, and
 * swallows the HOME and SEARCH keys while it is open.
 */
package os.xiehou360.im.mei.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;

import os.xiehou360.im.mei.R;

public class LoadingDialog extends Dialog {

	private ViewGroup mViewGroup = null;

	public LoadingDialog(Context context) {

		super(context, R.style.MyDialogStyle);

		LayoutInflater layoutService = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mViewGroup = (ViewGroup) layoutService.inflate(R.layout.loading_dialog,
				null);

		// 屏蔽 HOME 和搜索键
		OnKeyListener keyListener = new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_HOME
						|| keyCode == KeyEvent.KEYCODE_SEARCH) {
					// Returning true consumes the key; every other key, BACK included, falls
					// through to normal dialog handling.
					return true;
				}

				return false;
			}
		};
		this.setOnKeyListener(keyListener);
		Window window = getWindow();
		window.setContentView(mViewGroup);
		// The width is in raw pixels, not dp, so it looks narrower on denser screens.
		int width = 250;
		window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);

	}

}
