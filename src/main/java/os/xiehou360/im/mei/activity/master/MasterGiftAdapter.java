/*
 * Backs a selectable list of gifts: callers append MasterGiftInfo items and mark one position as
 * selected. getView recycles row views through a ViewHolder tag, loads each icon with the shared
 * ImageLoader and colours the selected row differently. The cost label's unit is chosen from the
 * gift's cost type.
 */
package os.xiehou360.im.mei.activity.master;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.nortenex.andengine.model.MasterGiftInfo;
import com.branevia.imageview.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;

public class MasterGiftAdapter extends BaseAdapter {

    private Context mContext;
    private ImageLoader mImageLoader;
    private LayoutInflater mInflater;
    private List<MasterGiftInfo> mGiftInfos;

    /**
     * -1 means no row is selected; setSctPos changes it and redraws every row.
     */
    private int mSelectPos = -1;

    public MasterGiftAdapter(Context context) {
        mContext = context;
        mImageLoader = ImageLoader.getInstance(mContext);
        mInflater = LayoutInflater.from(mContext);
        mGiftInfos = new ArrayList<MasterGiftInfo>();
    }

    /**
     * Appends to the items already held, so earlier entries stay in the list.
     */
    public void addGiftData(List<MasterGiftInfo> gift) {
        mGiftInfos.addAll(gift);
        notifyDataSetChanged();
    }

    public void setSctPos(int postion) {
        mSelectPos = postion;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mGiftInfos.size();
    }

    @Override
    public MasterGiftInfo getItem(int position) {
        return mGiftInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow list order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Each row is inflated once and its child views are cached in a tag, so later calls for a
        // recycled view skip findViewById.
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.listitem_master_gift, null);

            holder.ivGift = (ImageView) convertView.findViewById(R.id.iv_talk_sendgift);
            holder.tvGiftName = (TextView) convertView.findViewById(R.id.tv_talk_sendgift_title);
            holder.tvGiftValue = (TextView) convertView.findViewById(R.id.tv_talk_sendgift_value);
            holder.flLayout = (FrameLayout) convertView.findViewById(R.id.fm);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MasterGiftInfo info = mGiftInfos.get(position);
        // img_default is shown while the icon loads.
        mImageLoader.download(info.getIcon(), holder.ivGift,
                R.drawable.img_default);

        // Both branches set the background, because a recycled view could otherwise keep the
        // highlight of the row it last showed.
        if (mSelectPos == position) {
            holder.flLayout.setBackgroundResource(R.drawable.bg_birthday_gift_press);
        } else {
            holder.flLayout.setBackgroundResource(R.drawable.bg_birthday_gift_grey);
        }

        holder.tvGiftName.setText(info.getName());
        // A cost type of 1 is labelled 魔豆 and any other type 钻石, e.g. cost 20 with type 1 shows
        // "20魔豆".
        holder.tvGiftValue.setText(info.getCost() + (info.getCostType() == 1 ? "魔豆" : "钻石"));

        return convertView;
    }

    class ViewHolder {
        ImageView ivGift;
        TextView tvGiftName, tvGiftValue;
        FrameLayout flLayout;
    }

}
