/*
 * Gives subclasses a list adapter where they create a row holder in viewItem and fill it in
 * insertDataItem, reading the holder through getHolder. When a group list is supplied, every data
 * entry contained in it is drawn with the group layout through viewGroup and insertDataGroup, and
 * it is disabled for clicks. getView sets the shared mHolder field before each callback, so the
 * callbacks depend on that order.
 */
package os.xiehou360.im.mei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class GroupListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;

    private List<Object> mData;
    private List<Object> mGroup;

    private int mLayoutItemId;
    private int mLayoutGroupId;

    /**
     * Set by getView before each viewItem, viewGroup or insert call and reset to null at the start
     * of the next getView.
     */
    private Object mHolder = null;

    /**
     * Returns the holder for the row being bound now; valid inside insertDataItem or
     * insertDataGroup.
     */
    protected Object getHolder() {
        return mHolder;
    }

    /**
     * Leaves every field unset; getCount returns 0 while mData stays null.
     */
    GroupListAdapter() {
    };

    public GroupListAdapter(Context context, List<Object> data,
            int layoutItemId) {
        mInflater = LayoutInflater.from(context);
        mData = data;
        mLayoutItemId = layoutItemId;
    }

    public GroupListAdapter(Context context, List<Object> data,
            int layoutItemId, int layoutGroupId, List<Object> group) {
        mInflater = LayoutInflater.from(context);
        mData = data;
        mLayoutItemId = layoutItemId;
        mLayoutGroupId = layoutGroupId;
        mGroup = group;
    }

    public void setData(List<Object> data) {
        mData = data;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Entries found in mGroup through contains, which matches by equals, are headers and
        // cannot be clicked. Every other entry keeps BaseAdapter's default.
        return mGroup != null && mGroup.contains(getItem(position)) ? false
                : super.isEnabled(position);
    }

    public abstract Object viewItem(View convertView);

    public abstract void insertDataItem(Object data);

    /**
     * The default holder is null, so subclasses that pass a group list override this and
     * insertDataGroup.
     */
    public Object viewGroup(View convertView) {
        return null;
    };

    public void insertDataGroup(Object data, int position) {
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        mHolder = null;
        // With groups, a row is inflated on every call and convertView is never reused. The
        // adapter reports one view type, so a recycled view could have either layout.
        if (mGroup != null) {
            if (mGroup.contains(getItem(position))) {
                convertView = mInflater.inflate(mLayoutGroupId, null);
                mHolder = viewGroup(convertView);
                insertDataGroup(getItem(position), position);
            } else {
                convertView = mInflater.inflate(mLayoutItemId, null);
                mHolder = viewItem(convertView);
                insertDataItem(getItem(position));
            }
        } else {
            // Without groups, rows are recycled and the holder travels in the view's tag, so
            // viewItem runs only for newly inflated rows.
            if (convertView == null) {
                convertView = mInflater.inflate(mLayoutItemId, null);
                mHolder = viewItem(convertView);
                convertView.setTag(mHolder);
            } else {
                mHolder = convertView.getTag();
            }
            insertDataItem(getItem(position));
        }
        return convertView;
    }
}
