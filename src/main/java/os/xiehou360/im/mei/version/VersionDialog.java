/*
 * Builds the version-update dialog from a VersionInfo. The update time and update notes rows are
 * shown only when their text is non-empty. A version type of 1 hides the cancel button and blocks
 * back-key dismissal. The OK button runs the caller's listener, or simply dismisses when none is
 * given. The window is then sized to nineteen twentieths of the screen width.
 */
package os.xiehou360.im.mei.version;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.cn.nortenex.andengine.model.VersionInfo;

import os.xiehou360.im.mei.R;

public class VersionDialog extends Dialog {

	private ViewGroup mViewGroup = null;

	private Button   cancen_button,ok_btn;
	private TextView dialog_txt,update_time_text,update_content_text,update_content_value;

	public VersionDialog(Context context, View.OnClickListener okClickListener,VersionInfo versionInfo) {

		super(context, R.style.MyDialogStyle);

		LayoutInflater layoutService = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mViewGroup = (ViewGroup) layoutService.inflate(R.layout.version_dialogframe,
				null);

		ok_btn = (Button) mViewGroup.findViewById(R.id.ok_btn);
		cancen_button = (Button) mViewGroup.findViewById(R.id.cancel_btn);
		dialog_txt = (TextView) mViewGroup.findViewById(R.id.dialog_text);
		dialog_txt.setText("版本更新");
		
		update_time_text=(TextView)mViewGroup.findViewById(R.id.update_time_text);
		update_content_text=(TextView)mViewGroup.findViewById(R.id.update_content_text);
		update_content_value=(TextView)mViewGroup.findViewById(R.id.update_content_value);
		
		// Null and "" are treated alike: the time row is hidden rather than showing an empty
		// "更新时间: " label.
		if(versionInfo.getUpdateTime()!=null&&!versionInfo.getUpdateTime().equals("")){
			update_time_text.setVisibility(View.VISIBLE);
			update_time_text.setText("更新时间: "+versionInfo.getUpdateTime());
		}else{
			update_time_text.setVisibility(View.GONE);
		}
		// The label and its value are shown or hidden together, so a heading never appears without
		// content.
		if(versionInfo.getUpdateInfo()!=null&&!versionInfo.getUpdateInfo().equals("")){
			update_content_text.setVisibility(View.VISIBLE);
			update_content_value.setVisibility(View.VISIBLE);
			update_content_value.setText(versionInfo.getUpdateInfo());
		}else{
			update_content_text.setVisibility(View.GONE);
			update_content_value.setVisibility(View.GONE);
		}
		// 强制更新时不允许取消
		if(versionInfo.getVersionType()==1){
			cancen_button.setVisibility(View.GONE);
			this.setCancelable(false);
		}else{
			// Any other version type keeps the cancel button, and the dialog can also be closed
			// with the back key.
			cancen_button.setVisibility(View.VISIBLE);
			this.setCancelable(true);
		}

		cancen_button.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// With a caller's listener, tapping OK only runs that listener, so the dialog stays open
		// unless the listener dismisses it.
		if (okClickListener != null) {
			ok_btn.setOnClickListener(okClickListener);
		} else {
			ok_btn.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
		Window window = getWindow();
		window.setContentView(mViewGroup);

		float density = getContext().getResources().getDisplayMetrics().density;
		int defaultDialogWidth = (int) (280.0f * density + 0.5f);
		int defaultDialogPadding = (int) (32.0f * density + 0.5f);

		WindowManager windowManager = (WindowManager) context
		.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		int specificWidth = display.getWidth();
		int realDialogWidth = (specificWidth > defaultDialogWidth) ? defaultDialogWidth
				: specificWidth - defaultDialogPadding;
		// Integer division happens before the multiply: a 720 px wide screen gives 720 / 20 * 19 =
		// 684 px.
		getWindow().setLayout(window.getWindowManager().getDefaultDisplay().getWidth() / 20 * 19,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

}
