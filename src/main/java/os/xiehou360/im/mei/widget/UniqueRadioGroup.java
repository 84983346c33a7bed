/*
 * A LinearLayout that keeps a single selection across compound buttons nested at any depth. It
 * walks its subtree and attaches one shared listener to every CompoundButton. When a button
 * becomes checked, setCheckedId unchecks every other button, records the id and tells the group
 * listener.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

/**
 * 单选组：其中的单选按钮可以放在任意层的子布局里，任何时候只有一个被选中；
 * 选中项改变时回调OnCheckedChangeListener.onCheckedChanged(group, checkedId)。
 */
public class UniqueRadioGroup extends LinearLayout {

	private int checkedId = View.NO_ID;
	/**
	 * Set while uncheckOthers runs, so the setChecked calls it makes do not re-enter setCheckedId.
	 */
	private boolean protectFromCheckedChange;
	private OnCheckedChangeListener onCheckedChangeListener;
	private CompoundButton.OnCheckedChangeListener childListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Uncheck events are ignored; only a button turning on changes the selection.
			if (protectFromCheckedChange || !isChecked) {
				return;
			}
			setCheckedId(buttonView.getId());
		}
	};

	public UniqueRadioGroup(Context context) {
		super(context);
	}

	public UniqueRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		bindButtons(this);
	}

	/**
	 * Only direct children report here; a button added later inside a nested layout is bound on
	 * the next check call, which walks the tree again.
	 */
	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		bindButtons(child);
	}

	private void bindButtons(View view) {
		if (view instanceof CompoundButton) {
			CompoundButton button = (CompoundButton) view;
			button.setOnCheckedChangeListener(childListener);
			// If several buttons start checked, each one found runs setCheckedId again, so the
			// last one in tree order stays checked.
			if (button.isChecked() && button.getId() != checkedId) {
				setCheckedId(button.getId());
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				bindButtons(group.getChildAt(i));
			}
		}
	}

	private void setCheckedId(int id) {
		protectFromCheckedChange = true;
		// A button ends up checked exactly when its id equals id, so two buttons that share an id
		// are both checked.
		uncheckOthers(this, id);
		protectFromCheckedChange = false;
		checkedId = id;
		if (onCheckedChangeListener != null) {
			onCheckedChangeListener.onCheckedChanged(this, id);
		}
	}

	private void uncheckOthers(View view, int id) {
		if (view instanceof CompoundButton) {
			((CompoundButton) view).setChecked(view.getId() == id);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				uncheckOthers(group.getChildAt(i), id);
			}
		}
	}

	/** 选中id对应的按钮（已选中时不再回调） */
	public void check(int id) {
		bindButtons(this);
		// NO_ID is never skipped, so it always reaches setCheckedId and notifies the listener.
		if (id != View.NO_ID && id == checkedId) {
			return;
		}
		setCheckedId(id);
	}

	/**
	 * select, selectItem, setCheckedItem and setCheckedButton each just call check.
	 */
	public void select(int id) {
		check(id);
	}

	public void selectItem(int id) {
		check(id);
	}

	public void setCheckedItem(int id) {
		check(id);
	}

	public void setCheckedButton(int id) {
		check(id);
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		onCheckedChangeListener = listener;
	}

	public interface OnCheckedChangeListener {
		public void onCheckedChanged(UniqueRadioGroup group, int checkedId);
	}
}
