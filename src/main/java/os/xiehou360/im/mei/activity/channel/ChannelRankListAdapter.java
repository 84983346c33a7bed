/*
 * Fills a ranking list with rows that show an avatar, a 1-based rank, a name and a value. The
 * first three ranks get their own colours and badge images. Rows are recycled, with a ViewHolder
 * stored in each row view's tag. The adapter keeps the caller's list by reference rather than
 * copying it.
 */
package os.xiehou360.im.mei.activity.channel;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cn.nortenex.andengine.model.ChannelRankInfo;

import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.utils.live.CircleTransform;
import os.xiehou360.im.mei.widget.UserNameTextView;

/**
 * 排行榜 list adapter
 *
 */
public class ChannelRankListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<ChannelRankInfo> mData;
    private Context mContext;

    public ChannelRankListAdapter(Context context, List<ChannelRankInfo> data) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mData = data;
    }

    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public ChannelRankInfo getItem(int position) {
        // Returns null when there is no list; a position outside the list throws from List.get.
        return mData == null ? null : mData.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row view is inflated only when there is none to recycle; a recycled view gets its
        // holder back from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_channel_contribution, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ChannelRankInfo rankInfo = getItem(position);
        if(rankInfo != null) {
            Glide.with(XiehouApplication.getInstance())
            .load(rankInfo.getHead())
            .transform(new CircleTransform(XiehouApplication.getInstance()))
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .placeholder(R.drawable.avatar)
            .into(holder.head_iv);
            // Adding position + 1 to "" gives text, for example "1" for position 0, rather than a
            // resource id passed to setText(int).
            holder.orderNum_tv.setText(position + 1 + "");
            holder.master_name_tv.setText(rankInfo.getName());
            holder.value_tv.setText(rankInfo.getValue() + "");

            //名次字体颜色，豆粒和头顶金牌的显示
            switch (position) {
                // Every branch sets the text colour and both badges, because a recycled row may
                // still show the badges from a different rank.
                case 0://第一名,字体颜色#FF5453，豆粒可见，头顶金牌可见
                    holder.orderNum_tv.setTextColor(Color.parseColor("#FF5453"));
                    holder.grommet_img.setVisibility(View.VISIBLE);
                    holder.pileum_img.setVisibility(View.VISIBLE);
                    break;
                case 1://第二名，字体颜色#FFA800，豆粒可见，头顶金牌不可见
                    holder.orderNum_tv.setTextColor(Color.parseColor("#FFA800"));
                    holder.grommet_img.setVisibility(View.VISIBLE);
                    holder.pileum_img.setVisibility(View.GONE);
                    break;
                case 2://第三名，字体颜色#FF7300，豆粒可见，头顶金牌不可见
                    holder.orderNum_tv.setTextColor(Color.parseColor("#FF7300"));
                    holder.grommet_img.setVisibility(View.VISIBLE);
                    holder.pileum_img.setVisibility(View.GONE);
                    break;
                default://第三名以下，豆粒和头顶金牌不可见
                    // Ranks 4 and below fall back to the colour resource instead of a fixed hex
                    // value.
                    holder.orderNum_tv.setTextColor(mContext.getResources().getColor(R.color.auxi_text_color));
                    holder.grommet_img.setVisibility(View.GONE);
                    holder.pileum_img.setVisibility(View.GONE);
                    break;
            }
        }

        return convertView;
    }

    /**
     * Holds the row's child views, looked up once when the row is inflated.
     */
    class ViewHolder {
        private TextView orderNum_tv, value_tv;
        private ImageView head_iv, grommet_img, pileum_img;
        private UserNameTextView master_name_tv;

        ViewHolder(View itemView) {
            orderNum_tv = (TextView) itemView.findViewById(R.id.orderNum_tv);
            head_iv = (ImageView) itemView.findViewById(R.id.head_iv);
            master_name_tv = (UserNameTextView) itemView.findViewById(R.id.master_name_tv);
            value_tv = (TextView) itemView.findViewById(R.id.value_tv);
            grommet_img = (ImageView) itemView.findViewById(R.id.grommet_img);
            pileum_img = (ImageView) itemView.findViewById(R.id.pileum_img);
        }
    }
}
