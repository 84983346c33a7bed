/*
 * A LinearLayout that keeps its Context and an initialized flag written by setInit, and adds no
 * layout or drawing of its own.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ChatLoveView extends LinearLayout {

	private boolean initialized;
	private Context context;

	public ChatLoveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public void setInit(boolean initialized) {
		this.initialized = initialized;
	}

}
