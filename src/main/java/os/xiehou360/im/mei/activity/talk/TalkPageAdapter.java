/*
 * Adapter for a page picker that lists page numbers 1 to pageTotal, one per row. The row whose
 * number equals the selected page is drawn highlighted in white on the selected background. Rows
 * are recycled, and each bind sets the colour, background, size and label again.
 */
package os.xiehou360.im.mei.activity.talk;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import os.xiehou360.im.mei.R;

public class TalkPageAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Holds a 1-based page number, while row positions are 0-based.
     */
    private int mSelected = 0;
    private int mPageTotal = 0;

    public TalkPageAdapter(Context context, int pageTotal, int selected) {
        this.mInflater = LayoutInflater.from(context);
        this.mPageTotal = pageTotal;
        this.mSelected = selected;
    }

    @Override
    public int getCount() {
        return mPageTotal;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listitem_page_select, null);
        }
        TextView tv_usr_tag = (TextView) convertView.findViewById(R.id.tv_usr_tag);
        // Example: with selected 3, position 2 is highlighted.
        if (position + 1 == mSelected) {
            tv_usr_tag.setTextColor(Color.parseColor("#FFFFFF"));
            tv_usr_tag.setBackgroundResource(R.drawable.bg_talk_page_selected);
        } else {
            tv_usr_tag.setTextColor(Color.parseColor("#333333"));
            tv_usr_tag.setBackgroundResource(0);
        }
        // Position 99 and beyond show labels of 100 and up, which get the smaller 14sp text.
        if (position >= 99) {
            tv_usr_tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        } else {
            tv_usr_tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }
        tv_usr_tag.setText((position + 1) + "");
        return convertView;
    }

}
