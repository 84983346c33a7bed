package com.chad.library.adapter.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for BaseRecyclerViewAdapterHelper's BaseQuickAdapter (com.chad.library, not served
 * by Maven Central). A RecyclerView.Adapter over a data list with one layout per item: it creates
 * the subclass's holder type K for each row, binds through convert, and keeps all header views in
 * one vertical header row at position 0 (so a data row's layout position is its index + 1 when
 * headers exist). Item clicks and child clicks report the data position.
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

	protected static final String TAG = BaseQuickAdapter.class.getSimpleName();

	public static final int HEADER_VIEW = 0x00000111;

	public interface OnItemClickListener {
		void onItemClick(BaseQuickAdapter adapter, View view, int position);
	}

	public interface OnItemChildClickListener {
		void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
	}

	protected Context mContext;
	protected int mLayoutResId;
	protected LayoutInflater mLayoutInflater;
	protected List<T> mData;

	private LinearLayout mHeaderLayout;
	private OnItemClickListener mOnItemClickListener;
	private OnItemChildClickListener mOnItemChildClickListener;

	public BaseQuickAdapter(int layoutResId, List<T> data) {
		this.mData = data == null ? new ArrayList<T>() : data;
		if (layoutResId != 0) {
			this.mLayoutResId = layoutResId;
		}
	}

	public BaseQuickAdapter(int layoutResId) {
		this(layoutResId, null);
	}

	protected abstract void convert(K helper, T item);

	public List<T> getData() {
		return mData;
	}

	/** Replaces the data list with the given one (kept by reference) and redraws. */
	public void setNewData(List<T> data) {
		this.mData = data == null ? new ArrayList<T>() : data;
		notifyDataSetChanged();
	}

	public void addData(T data) {
		mData.add(data);
		notifyItemInserted(mData.size() - 1 + getHeaderLayoutCount());
	}

	public void addHeaderView(View header) {
		if (mHeaderLayout == null) {
			mHeaderLayout = new LinearLayout(header.getContext());
			mHeaderLayout.setOrientation(LinearLayout.VERTICAL);
			mHeaderLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		mHeaderLayout.addView(header);
		if (mHeaderLayout.getChildCount() == 1) {
			notifyItemInserted(0);
		}
	}

	/** 1 when there are header views (they share one row), else 0. */
	public int getHeaderLayoutCount() {
		return mHeaderLayout == null || mHeaderLayout.getChildCount() == 0 ? 0 : 1;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public OnItemClickListener getOnItemClickListener() {
		return mOnItemClickListener;
	}

	public void setOnItemChildClickListener(OnItemChildClickListener listener) {
		mOnItemChildClickListener = listener;
	}

	public OnItemChildClickListener getOnItemChildClickListener() {
		return mOnItemChildClickListener;
	}

	@Override
	public int getItemCount() {
		return getHeaderLayoutCount() + mData.size();
	}

	@Override
	public int getItemViewType(int position) {
		if (position < getHeaderLayoutCount()) {
			return HEADER_VIEW;
		}
		return 0;
	}

	@Override
	public K onCreateViewHolder(ViewGroup parent, int viewType) {
		mContext = parent.getContext();
		mLayoutInflater = LayoutInflater.from(mContext);
		if (viewType == HEADER_VIEW) {
			ViewGroup oldParent = (ViewGroup) mHeaderLayout.getParent();
			if (oldParent != null) {
				oldParent.removeView(mHeaderLayout);
			}
			return createBaseViewHolder(mHeaderLayout);
		}
		final K holder = createBaseViewHolder(mLayoutInflater.inflate(mLayoutResId, parent, false));
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick(BaseQuickAdapter.this, v,
							holder.getLayoutPosition() - getHeaderLayoutCount());
				}
			}
		});
		return holder;
	}

	@Override
	public void onBindViewHolder(K holder, int position) {
		if (holder.getItemViewType() == HEADER_VIEW) {
			return;
		}
		convert(holder, mData.get(position - getHeaderLayoutCount()));
	}

	/**
	 * Makes the subclass's holder type K (found from the generic superclass), also when K is a
	 * non-static inner class of the adapter; falls back to BaseViewHolder.
	 */
	@SuppressWarnings("unchecked")
	protected K createBaseViewHolder(View view) {
		K holder = null;
		Class<?> holderClass = findHolderClass(getClass());
		if (holderClass != null) {
			try {
				if (holderClass.isMemberClass() && !Modifier.isStatic(holderClass.getModifiers())) {
					Constructor<?> c = holderClass.getDeclaredConstructor(holderClass.getEnclosingClass(), View.class);
					c.setAccessible(true);
					holder = (K) c.newInstance(this, view);
				} else {
					Constructor<?> c = holderClass.getDeclaredConstructor(View.class);
					c.setAccessible(true);
					holder = (K) c.newInstance(view);
				}
			} catch (Exception e) {
				throw new IllegalStateException("cannot create " + holderClass.getName(), e);
			}
		}
		if (holder == null) {
			holder = (K) new BaseViewHolder(view);
		}
		holder.setAdapter(this);
		return holder;
	}

	private static Class<?> findHolderClass(Class<?> c) {
		while (c != null && c != BaseQuickAdapter.class) {
			Type type = c.getGenericSuperclass();
			if (type instanceof ParameterizedType) {
				for (Type arg : ((ParameterizedType) type).getActualTypeArguments()) {
					if (arg instanceof Class && BaseViewHolder.class.isAssignableFrom((Class<?>) arg)) {
						return (Class<?>) arg;
					}
				}
			}
			c = c.getSuperclass();
		}
		return null;
	}
}
