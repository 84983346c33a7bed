/*
 * Holds the view references for the second step of topic creation: the name and intro edits with
 * their hint texts, the icon picker and the create button.
 */
package os.xiehou360.im.mei.activity.topic;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 创建话题第二步：名称与介绍（各带一行提示）、图标选择与“创建”按钮。
 */
class DetailPanel {

	private final Activity activity;
	EditText nameEdit, introEdit;
	TextView nameAssistText, introAssistText;
	LinearLayout iconLayout;
	ImageView iconImage;
	TextView createText;

	DetailPanel(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Looks each view up by id and casts it. Call after the content view is set. An id that names
	 * a view of another type fails with a ClassCastException.
	 */
	void bind(int nameId, int nameAssistId, int introId, int introAssistId, int iconLayoutId, int iconId, int createId) {
		nameEdit = (EditText) activity.findViewById(nameId);
		nameAssistText = (TextView) activity.findViewById(nameAssistId);
		introEdit = (EditText) activity.findViewById(introId);
		introAssistText = (TextView) activity.findViewById(introAssistId);
		iconLayout = (LinearLayout) activity.findViewById(iconLayoutId);
		iconImage = (ImageView) activity.findViewById(iconId);
		createText = (TextView) activity.findViewById(createId);
	}
}
