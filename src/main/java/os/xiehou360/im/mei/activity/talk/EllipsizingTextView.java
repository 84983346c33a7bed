/*
 * A TextView that always truncates at the end. Once setInterface is called, it forwards any click
 * on the view to the given callback.
 */
package os.xiehou360.im.mei.activity.talk;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * 超过最大行数时以省略号结尾的文字；点在文字上（不是链接上）时回调EllipisizingInterface.allTextClick()，
 * 如打开全文。
 */
public class EllipsizingTextView extends TextView {

	private EllipisizingInterface ellipisizingInterface;

	public interface EllipisizingInterface {
		void allTextClick();
	}

	public EllipsizingTextView(Context context) {
		super(context);
		init();
	}

	public EllipsizingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Called from both constructors, so the end ellipsis applies whether the view is built in
		// code or inflated.
		setEllipsize(TextUtils.TruncateAt.END);
	}

	public void setInterface(EllipisizingInterface ellipisizingInterface) {
		this.ellipisizingInterface = ellipisizingInterface;
		// Each call installs a new click listener; passing null keeps the view clickable but makes
		// taps do nothing.
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ellipisizingInterface != null) {
					ellipisizingInterface.allTextClick();
				}
			}
		});
	}
}
