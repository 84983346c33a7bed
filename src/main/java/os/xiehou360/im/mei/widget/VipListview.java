/*
 * A vertical list that drops all its rows on each setData call and adds one text row per item;
 * VipInfo items show name and description, and other items show their string form.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.model.VipInfo;

import java.util.List;

/**
 * 会员特权列表（不滚动，放在滚动页面里）：每项一行，特权名称与描述。
 */
public class VipListview extends LinearLayout {

	public VipListview(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public VipListview(Context context) {
		this(context, null);
	}

	/** 显示特权列表；vipInfo 为当前会员信息（可为空） */
	public void setData(List privileges, VipInfo vipInfo) {
		removeAllViews();
		// A null list leaves the view empty, because the rows were already removed.
		if (privileges == null) {
			return;
		}
		for (Object o : privileges) {
			TextView text = new TextView(getContext());
			if (o instanceof VipInfo) {
				VipInfo info = (VipInfo) o;
				text.setText(info.getRivilegeName() + "  " + info.getRivilegeDec());
			} else {
				text.setText(String.valueOf(o));
			}
			addView(text);
		}
	}
}
