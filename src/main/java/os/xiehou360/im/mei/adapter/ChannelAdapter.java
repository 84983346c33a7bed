/*
 * Lists channels as rows with a cover image, heat count, title, badges and live status, and loads
 * the images with Glide. Each row's cover frame gets a shared height of 19/32 of the screen width.
 * When a channel's live id is above 0, the host's avatar is shown and set spinning; sparseArray
 * records for each position whether a spin was started, and setDraw turns new spins on or off. The
 * caller shares the data list with the adapter, because setData, addData and clearData change it
 * in place.
 */
package os.xiehou360.im.mei.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cn.nortenex.andengine.model.ChannelInfo;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.CircleImageView;

/*
 * 对频道的适配器
 */
public class ChannelAdapter extends BaseAdapter {
    private Context mContext;
    private List<ChannelInfo> mData;
    private float imgHeight;
    private int screenWidth;
    private LayoutInflater inflater;
    private LinearLayout.LayoutParams lp;
    private boolean isDraw = true;
    private SparseArray<Boolean> sparseArray;
    /**
     * data may be null for display, since getCount and getItem then report no items, but setData,
     * addData and clearData need a non-null list because they change it.
     */
    public ChannelAdapter(Context c, List<ChannelInfo> data) {
        mContext = c;
        mData = data;
        inflater = LayoutInflater.from(c);
        sparseArray=new SparseArray<>();
        screenWidth = c.getResources().getDisplayMetrics().widthPixels;
        // On a screen 1080 pixels wide this is 1080 * 19 / 32 = 641.25, which the cast turns into
        // 641 pixels for the shared layout params.
        imgHeight = screenWidth * 19f / 32f;
        lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) imgHeight);
    }


    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public ChannelInfo getItem(int position) {
        return mData == null ? null : mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setData(List<ChannelInfo> data) {
        // The caller's list object is emptied and refilled rather than replaced, so any other
        // holder of that list sees the new content too.
        mData.clear();
        mData.addAll(data);
        notifyDataSetChanged();
    }

    public void addData(List<ChannelInfo> moreData) {
        mData.addAll(moreData);
        notifyDataSetChanged();
    }

    //排序
    public void addData(List<ChannelInfo> moreData, Comparator<ChannelInfo> comparator) {
        // A null or empty batch returns before sorting or redrawing; otherwise the whole list, old
        // rows and new, is sorted again with comparator.
        if (moreData == null || moreData.isEmpty()) {
            return;
        }
        mData.addAll(moreData);
        Collections.sort(mData, comparator);
        notifyDataSetChanged();
    }

    public void clearData() {
        mData.clear();
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_channel, parent, false);
            holder.title_tv = (TextView) convertView.findViewById(R.id.title_tv);
            holder.maixu_img = (ImageView) convertView.findViewById(R.id.maixu_img);
            holder.cover_img = (ImageView) convertView.findViewById(R.id.cover_img);
            holder.heat_num_tv = (TextView) convertView.findViewById(R.id.heat_num_tv);
            holder.img_fl = (FrameLayout) convertView.findViewById(R.id.img_fl);
            holder.retag_img = (ImageView) convertView.findViewById(R.id.retag_img);
            holder.relogo_img = (ImageView) convertView.findViewById(R.id.relogo_img);
            holder.status_tv = (TextView) convertView.findViewById(R.id.status_tv);
            holder.avatar_img = (CircleImageView) convertView.findViewById(R.id.avatar_img);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // One LayoutParams instance is shared by every row's frame, so all covers get the same
        // height whatever the image size.
        holder.img_fl.setLayoutParams(lp);


        ChannelInfo channelInfo = getItem(position);
        if (channelInfo != null) {

            Glide.with(XiehouApplication.getInstance())
                    .load(channelInfo.getImgUrl())
                    .placeholder(R.drawable.img_talk_default)
                    .error(R.drawable.img_talk_default)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.cover_img);


            holder.heat_num_tv.setText("" + channelInfo.getHotValue());
            holder.title_tv.setText("" + channelInfo.getName());
            // A prior above 0 shows the tag image, a status other than 0 shows maixu_img, and a
            // non-empty event icon URL shows relogo_img.
            holder.retag_img.setVisibility(channelInfo.getPrior() > 0 ? View.VISIBLE : View.GONE);
            holder.maixu_img.setVisibility(channelInfo.getStatus() == 0 ? View.GONE : View.VISIBLE);
            holder.relogo_img.setVisibility(Commtool.stringValid(channelInfo.getEventIcon()) ? View.VISIBLE : View.GONE);
            holder.status_tv.setText(channelInfo.getLiveId() > 0 ? "正在直播" : "暂未开播");
            Glide.with(XiehouApplication.getInstance())
                    .load(channelInfo.getEventIcon())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.relogo_img);

            // Only live channels keep an avatar. For other channels the drawable is cleared and
            // the view hidden, so a recycled row does not show a previous host's head.
            if (channelInfo.getLiveId() > 0) {
                holder.avatar_img.setVisibility(View.VISIBLE);
                Glide.with(XiehouApplication.getInstance())
                        .load(channelInfo.getLiveUserHead())
                        .placeholder(R.drawable.avatar)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.avatar_img);
                // 自动旋转运行
                startRotateAnimation(position, holder.avatar_img, isDraw);

            } else {
                holder.avatar_img.setImageDrawable(null);
                holder.avatar_img.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * 设置头像旋转动画
     */
    public void startRotateAnimation(int position, ImageView img, boolean run) {
        // 自动旋转运行
        if (!run) {
            // When run is false the position is marked as not started and any spin on the view is
            // cleared.
            sparseArray.put(position, false);
            img.clearAnimation();
        } else {
            // The flag is per position, not per view, so the view's own animation is checked too;
            // a recycled view without one is started even for an already-started position.
            Boolean initFlag = sparseArray.get(position);
            if (initFlag == null || !initFlag || img.getAnimation() == null) {
                // A full turn every 4.5 seconds about the view's centre, at constant speed and
                // repeated without end; the position is then marked as started.
                RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
                        0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setDuration(4500);
                LinearInterpolator lirInterpolator = new LinearInterpolator();
                rotateAnimation.setInterpolator(lirInterpolator);
                rotateAnimation.setRepeatCount(Animation.INFINITE);
                rotateAnimation.setRepeatMode(Animation.INFINITE);
                img.startAnimation(rotateAnimation);
                sparseArray.put(position, true);
            }
        }
    }

    /**
     * Only sets the flag; the change takes effect on rows bound after it, because nothing is
     * redrawn here.
     */
    public void setDraw(boolean isDraw) {
        this.isDraw = isDraw;
    }

    /**
     * ViewHolder利用缓存提升性能
     */
    static class ViewHolder {
        TextView title_tv;
        private ImageView maixu_img;
        ImageView cover_img;
        ImageView relogo_img;
        TextView heat_num_tv;
        TextView position_tv;
        FrameLayout img_fl;
        TextView status_tv;
        ImageView retag_img;
        CircleImageView avatar_img;
    }

}
