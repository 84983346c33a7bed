/*
 * Binds RankInfo entries to tiles inflated from listitem_ranklist_love_fragment, each showing two
 * images for one entry. getView loads the entry's image URL into the first image and its tHead
 * value into the second. It then sizes the tile's RelativeLayout with one of three 100dp-square
 * parameter sets chosen by position, giving the first and last tiles an 8dp outer margin and inner
 * tiles 4dp per side.
 */
package os.xiehou360.im.mei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cn.nortenex.andengine.model.RankInfo;
import com.branevia.imageview.loader.ImageLoader;

import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.utils.Commtool;

public class RankListNewLoveAdapter extends BaseAdapter {

    private List<RankInfo> mData;
    private LayoutInflater mInflater;
    private ImageLoader mImageLoader;
    /**
     * Params for middle tiles, with margins of 4/8/4/8 dp (left, top, right, bottom).
     */
    private LinearLayout.LayoutParams layoutParams;
    /**
     * Params for position 0: the left margin is widened to 8dp and the rest match the middle
     * tiles.
     */
    private LinearLayout.LayoutParams layoutParams_first;
    /**
     * Params for the last position: the right margin is widened to 8dp and the rest match the
     * middle tiles.
     */
    private LinearLayout.LayoutParams layoutParams_last;
    private boolean change;

    public boolean isChange() {
        return change;
    }

    public void setChange(boolean change) {
        this.change = change;
    }

    public RankListNewLoveAdapter(Context context, List<RankInfo> data) {
        mData = data;
        mInflater = LayoutInflater.from(context);
        mImageLoader = ImageLoader.getInstance(context);
        // All sizes are converted from dp once here, and the three params objects are shared by
        // every bound tile.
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
            // The marriage marker is hidden once, at inflation, and getView never shows it.
            convertView = mInflater.inflate(R.layout.listitem_ranklist_love_fragment, null);
            viewHolder.first_img = (ImageView) convertView.findViewById(R.id.ranklist_img1);
            viewHolder.second_img = (ImageView) convertView.findViewById(R.id.ranklist_img2);
            viewHolder.marry_img = (ImageView) convertView.findViewById(R.id.ranklist_marry);
            viewHolder.ranklist = (RelativeLayout) convertView.findViewById(R.id.ranklist);
            viewHolder.marry_img.setVisibility(View.GONE);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Out-of-range positions and null entries skip binding, so a recycled tile keeps its
        // previous images and params.
        if (position <= mData.size() - 1 && position >= 0) {
            RankInfo info = mData.get(position);
            if (info != null) {
                // The image URL goes into the first image and tHead into the second, both with the
                // commhead placeholder.
                mImageLoader.download(info.getImageUrl(), viewHolder.first_img, R.drawable.commhead);
                mImageLoader.download(info.gettHead(), viewHolder.second_img, R.drawable.commhead);

                // Position 0 is tested before the last-position check, so a single-entry list uses
                // the first params.
                if (position == 0) {
                    viewHolder.ranklist.setLayoutParams(layoutParams_first);
                } else if (position == mData.size() - 1) {
                    viewHolder.ranklist.setLayoutParams(layoutParams_last);
                } else {
                    viewHolder.ranklist.setLayoutParams(layoutParams);
                }
            }
        }
        return convertView;
    }

    class ViewHolder {
        public ImageView first_img;
        public ImageView second_img;
        public ImageView marry_img;
        RelativeLayout ranklist;
    }
}
