/*
 * Binds a list of GiftInfo records to rows of list_item_gift_receive in one of two layouts chosen
 * by the type field. Type 1 lists gifts received, showing the gift image, name, send time, price
 * and sender. Any other type lists senders as a ranking with a numbered badge and totals. getView
 * reuses rows through a ViewHolder kept as the view's tag. The setters only replace fields, so
 * rows already on screen keep their content until the list binds them again.
 */
package os.xiehou360.im.mei.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.nortenex.andengine.model.GiftInfo;
import com.branevia.imageview.loader.ImageLoader;

import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.utils.Commtool;

public class GiftReceiveAdapter extends BaseAdapter {

    /**
     * Held by reference and read by getCount, getItem and getView; it must not be null because
     * getCount calls size() on it.
     */
    List<GiftInfo> giftInfos;

    LayoutInflater mLayoutInflater;
    /**
     * Only the value 1 selects the received-gift layout; every other value selects the ranking
     * layout.
     */
    int type;
    ImageLoader imageLoader;
    Resources resources;
    Context context;

    public GiftReceiveAdapter(Context context, List<GiftInfo> giftInfos,
            int type) {
        this.giftInfos = giftInfos;
        this.type = type;
        this.context = context;
        mLayoutInflater = LayoutInflater.from(context);

        imageLoader = ImageLoader.getInstance(context);
        resources = context.getResources();
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<GiftInfo> getGiftInfos() {
        return giftInfos;
    }

    public void setGiftInfos(List<GiftInfo> giftInfos) {
        this.giftInfos = giftInfos;
    }

    @Override
    public int getCount() {
        return giftInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return giftInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Skips null observers rather than passing them on, since the framework's observable rejects a
     * null observer with an IllegalArgumentException.
     */
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates and looks up the children only for a new row; a recycled row already carries
        // its holder in its tag.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(
                    R.layout.list_item_gift_receive, null);
            holder = new ViewHolder();
            holder.head_img = ((ImageView) convertView
                    .findViewById(R.id.head_img));
            holder.rank_tv = ((TextView) convertView.findViewById(R.id.rank_tv));
            holder.name_tv = ((TextView) convertView.findViewById(R.id.name_tv));
            holder.time_tv = ((TextView) convertView.findViewById(R.id.time_tv));
            holder.price_tv = ((TextView) convertView
                    .findViewById(R.id.price_tv));
            holder.dec_tv = ((TextView) convertView.findViewById(R.id.dec_tv));

            holder.line_view = convertView.findViewById(R.id.line_view);

            holder.head_shadow = (ImageView) convertView
                    .findViewById(R.id.head_shadow);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        GiftInfo giftInfo = giftInfos.get(position);

        // A recycled row may have been bound in the other mode, so each branch sets the badge
        // visibility and the shadow image itself.
        if (type == 1) {// 收礼
            imageLoader.download(giftInfo.getGiftImage(), holder.head_img,
                    R.drawable.commhead);
            holder.rank_tv.setVisibility(View.GONE);
            holder.name_tv.setText(giftInfo.getGiftName());
            holder.time_tv.setText(Commtool.getDaysBetween3(giftInfo
                    .getSendTime()));
            // A price of 0 shows a fixed label instead of a number; otherwise the text is the
            // price followed by the suffix Commtool derives from the gift's unit.
            if (giftInfo.getGiftPrice() == 0) {
                // 超级礼物
                holder.price_tv.setText("超级礼物");

            } else {
                holder.price_tv.setText(giftInfo.getGiftPrice()
                        + Commtool.getSuffix(giftInfo.getGiftUnit()));
            }
            holder.dec_tv.setText(giftInfo.getFromUsername() + " 赠送");

            holder.head_shadow.setImageResource(R.drawable.bg_useritem_head_shadow);

        } else {// 礼物榜
            holder.head_shadow.setImageResource(R.drawable.bg_head_shadow_comm);

            imageLoader.download(giftInfo.getHead(), holder.head_img,
                    R.drawable.commhead);
            holder.name_tv.setText(giftInfo.getFromUsername());
            // Cleared because a reused row may still show a send time from the other mode.
            holder.time_tv.setText("");
            holder.price_tv.setText("赠送  " + giftInfo.getCount() + "个礼物");
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("魅力+").append(giftInfo.getTotalGlamour())
                    .append("，魅点+").append(giftInfo.getTotalCoin());
            holder.dec_tv.setText(stringBuffer.toString());
            holder.rank_tv.setVisibility(View.VISIBLE);
            // The badge shows a 1-based rank. Positions 0 to 2 (ranks 1 to 3) get the red
            // background, and position 3 (rank 4) onward gets the black one.
            holder.rank_tv.setText(String.valueOf(position + 1));
            if(position > 2) {
                holder.rank_tv.setBackgroundResource(R.drawable.bg_rank_black);
            } else {
                holder.rank_tv.setBackgroundResource(R.drawable.bg_rank_red);
            }
        }

        // Only the last row gets the deeper divider colour. Both cases set the colour, so a
        // recycled former last row does not keep it; for example, with 5 items only position 4
        // matches.
        if (position == giftInfos.size() - 1) {
            holder.line_view.setBackgroundColor(resources
                    .getColor(R.color.line_color_deep));
        } else {
            holder.line_view.setBackgroundColor(resources
                    .getColor(R.color.line_color));
        }
        return convertView;
    }

    /**
     * Caches the child views of one inflated row so a rebind skips findViewById.
     */
    static final class ViewHolder {
        ImageView head_shadow;
        ImageView head_img;
        // 排名
        TextView rank_tv;
        // 名字
        TextView name_tv;
        // 时间
        TextView time_tv;
        // 礼物价格
        TextView price_tv;
        // 说明
        TextView dec_tv;

        View line_view;

    }

}
