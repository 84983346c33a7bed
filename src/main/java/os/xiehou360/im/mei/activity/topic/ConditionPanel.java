/*
 * Holds the view references for the first step of topic creation; fields stay package-visible so
 * the host can read them.
 */
package os.xiehou360.im.mei.activity.topic;

import android.app.Activity;
import android.widget.TextView;

/**
 * 创建话题第一步：最多四条创建条件与“开始创建”按钮。
 */
class ConditionPanel {

	private final Activity activity;
	TextView conditionText1, conditionText2, conditionText3, conditionText4;
	TextView goText;

	ConditionPanel(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Call after the activity's content view is set, because otherwise findViewById finds nothing
	 * and every field is null.
	 */
	void bind(int condition1Id, int condition2Id, int condition3Id, int condition4Id, int goId) {
		conditionText1 = (TextView) activity.findViewById(condition1Id);
		conditionText2 = (TextView) activity.findViewById(condition2Id);
		conditionText3 = (TextView) activity.findViewById(condition3Id);
		conditionText4 = (TextView) activity.findViewById(condition4Id);
		goText = (TextView) activity.findViewById(goId);
	}
}
