/*
 * A minimal list adapter that shows one plain TextView per item. Subclasses change the text
 * through getText and can supply another list through getList, which every count and lookup goes
 * through.
 */
package os.xiehou360.im.mei.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 每项一行文字的列表：文字由 getText 给出（默认 String.valueOf）。getList 可换成页面当前的列表。
 */
public class TextListAdapter extends BaseAdapter {
	protected final Context context;
	private final List list;

	public TextListAdapter(Context context, List list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * An override redirects getCount, getItem and getView together, since none of them touches the
	 * field directly.
	 */
	protected List getList() {
		return list;
	}

	protected String getText(Object item) {
		return String.valueOf(item);
	}

	@Override
	public int getCount() {
		return getList() == null ? 0 : getList().size();
	}

	@Override
	public Object getItem(int position) {
		return getList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses convertView only when it is already a TextView; otherwise it builds a fresh one
		// with the adapter's context.
		TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		text.setText(getText(getItem(position)));
		return text;
	}
}
