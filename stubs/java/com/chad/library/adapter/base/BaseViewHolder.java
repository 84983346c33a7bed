package com.chad.library.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Replacement for BaseRecyclerViewAdapterHelper's BaseViewHolder (com.chad.library, not served by
 * Maven Central): a RecyclerView.ViewHolder that caches the views it looks up and offers the
 * setters and the child-click registration that the code calls.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

	private final SparseArray<View> views = new SparseArray<View>();
	private BaseQuickAdapter adapter;

	public BaseViewHolder(View view) {
		super(view);
	}

	void setAdapter(BaseQuickAdapter adapter) {
		this.adapter = adapter;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = views.get(viewId);
		if (view == null) {
			view = itemView.findViewById(viewId);
			views.put(viewId, view);
		}
		return (T) view;
	}

	public BaseViewHolder setText(int viewId, CharSequence value) {
		TextView view = getView(viewId);
		view.setText(value);
		return this;
	}

	public BaseViewHolder setImageResource(int viewId, int imageResId) {
		ImageView view = getView(viewId);
		view.setImageResource(imageResId);
		return this;
	}

	/** Shows the view, or makes it INVISIBLE (it keeps its space). */
	public BaseViewHolder setVisible(int viewId, boolean visible) {
		View view = getView(viewId);
		view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		return this;
	}

	/**
	 * Makes a click on the child view reach the adapter's OnItemChildClickListener, with the data
	 * position (header row excluded).
	 */
	public BaseViewHolder addOnClickListener(int viewId) {
		View view = getView(viewId);
		if (view != null) {
			if (!view.isClickable()) {
				view.setClickable(true);
			}
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (adapter != null && adapter.getOnItemChildClickListener() != null) {
						int position = getLayoutPosition() - adapter.getHeaderLayoutCount();
						adapter.getOnItemChildClickListener().onItemChildClick(adapter, v, position);
					}
				}
			});
		}
		return this;
	}
}
