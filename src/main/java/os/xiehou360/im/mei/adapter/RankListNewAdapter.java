/*
 * Binds RankInfo entries to square image tiles inflated from list_item_image, loading each entry's
 * image URL with the commhead placeholder. The constructor prepares three 100dp-square
 * layout-parameter sets that differ only in their left and right margins. getView then picks one
 * by position, so the first tile gets an 8dp left edge, the last tile gets an 8dp right edge, and
 * inner gaps are 4dp per side.
 */
package os.xiehou360.im.mei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cn.nortenex.andengine.model.RankInfo;
import com.branevia.imageview.loader.ImageLoader;

import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.utils.Commtool;

public class RankListNewAdapter extends BaseAdapter {

    private List<RankInfo> mData;
    private LayoutInflater mInflater;
    private ImageLoader mImageLoader;
    /**
     * Used by every middle tile. Its margins are 4/8/4/8 dp (left, top, right, bottom), so two
     * neighbouring tiles' 4dp margins together equal the 8dp outer margin used at the ends.
     */
    private LinearLayout.LayoutParams layoutParams;
    private LinearLayout.LayoutParams layoutParams_first;
    private LinearLayout.LayoutParams layoutParams_last;

    public RankListNewAdapter(Context context, List<RankInfo> data) {
        mData = data;
        mInflater = LayoutInflater.from(context);
        mImageLoader = ImageLoader.getInstance(context);
        // Every size goes through Commtool.dip2px once here. The resulting params objects are
        // shared by all bound tiles rather than created per row.
        layoutParams = new LinearLayout.LayoutParams(Commtool.dip2px(context, 100), Commtool.dip2px(context, 100));
        layoutParams.setMargins(Commtool.dip2px(context, 4), Commtool.dip2px(context, 8),
                Commtool.dip2px(context, 4), Commtool.dip2px(context, 8));

        layoutParams_first = new LinearLayout.LayoutParams(Commtool.dip2px(context, 100), Commtool.dip2px(context, 100));
        layoutParams_first.setMargins(Commtool.dip2px(context, 8), Commtool.dip2px(context, 8),
                Commtool.dip2px(context, 4), Commtool.dip2px(context, 8));

        layoutParams_last = new LinearLayout.LayoutParams(Commtool.dip2px(context, 100), Commtool.dip2px(context, 100));
        layoutParams_last.setMargins(Commtool.dip2px(context, 4), Commtool.dip2px(context, 8),
                Commtool.dip2px(context, 8), Commtool.dip2px(context, 8));
    }

    @Override
    public int getCount() {
        return mData != null ? mData.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the RankInfo entry.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // The shadow image is hidden once, at inflation. This adapter never shows it again, so
            // recycled tiles stay without it.
            convertView = mInflater.inflate(R.layout.list_item_image, null);
            viewHolder.framelayout = (FrameLayout) convertView.findViewById(R.id.framelayout);
            viewHolder.head_img = (ImageView) convertView.findViewById(R.id.head_img);
            viewHolder.head_shadow_img = (ImageView) convertView.findViewById(R.id.head_shadow_img);
            viewHolder.head_shadow_img.setVisibility(View.GONE);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Out-of-range positions and null entries skip binding. The recycled tile keeps its old
        // image and params.
        if (position <= mData.size() - 1 && position >= 0) {
            RankInfo info = mData.get(position);
            if (info != null) {
                // The position 0 check runs first, so a one-item list gets the first params (8dp
                // left, 4dp right) and never the last params.
                if (position == 0) {
                    viewHolder.framelayout.setLayoutParams(layoutParams_first);
                } else if (position == mData.size() - 1) {
                    viewHolder.framelayout.setLayoutParams(layoutParams_last);
                } else {
                    viewHolder.framelayout.setLayoutParams(layoutParams);
                }
                // Loads each entry's single image URL into the tile, showing commhead until it
                // arrives or if it fails.
                mImageLoader.download(info.getImageUrl(), viewHolder.head_img, R.drawable.commhead);
            }
        }
        return convertView;
    }

    class ViewHolder {
        public ImageView head_img;
        public ImageView head_shadow_img;
        FrameLayout framelayout;
    }
}
