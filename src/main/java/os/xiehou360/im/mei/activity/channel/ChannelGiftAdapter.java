/*
 * Binds gift rows for one gift tab, highlights the selected row and reports each accepted click to
 * a UserInterfaceChat with the row, its gift and the tab index. Tab 0 also handles beginner gifts.
 * While the shared start flag is true, binding such a gift starts or keeps a ProgressCountBar
 * countdown whose end time is fixed the first time the gift is bound, and the gift can't be
 * chosen. When a countdown finishes, start goes false, preferences are updated, the hosting
 * ChannelActivity is told and every row rebinds as selectable. cancelTimer stops all bars kept in
 * tempMap.
 */
package os.xiehou360.im.mei.activity.channel;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cn.nortenex.andengine.model.GiftInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.live.UserInterfaceChat;
import os.xiehou360.im.mei.widget.ProgressCountBar;

public class ChannelGiftAdapter extends BaseAdapter {

    private List<GiftInfo> giftInfos;
    private Context context;
    private LayoutInflater layoutInflater;
    UserInterfaceChat userInterfaceChat;
    /**
     * Position of the selected row, or -1 when nothing is selected; row clicks and setCurrent
     * change it.
     */
    private int current = -1;
    private Resources resources;
    /**
     * Tab number; only tab 0 runs the beginner-gift countdown logic.
     */
    private int index;
    private Drawable diamon, bean;
    /**
     * start stays true until a countdown finishes or is skipped, and while it is true a beginner
     * gift in tab 0 shows a countdown and ignores clicks; hasNew records that such a gift was
     * bound during a countdown.
     */
    private boolean start = true, hasNew = false;
    /**
     * Shared row size, full width by 88 dp, applied to each newly inflated row.
     */
    private FrameLayout.LayoutParams layoutParams;
    private UserconfigShareprefence userconfigShareprefence;
    /**
     * tempMap maps a gift code to the bar showing its countdown; endTimeMap maps a gift code to
     * its wall-clock end time in milliseconds.
     */
    private Map<Integer, ProgressCountBar> tempMap;
    private Map<Integer, Long> endTimeMap;

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public boolean hasBeginnerGift() {
        return hasNew;
    }

    public ChannelGiftAdapter(Context context, List<GiftInfo> giftInfos, UserInterfaceChat userInterfaceChat, int index) {
        this.index = index;
        this.context = context;
        this.giftInfos = giftInfos;
        this.userInterfaceChat = userInterfaceChat;
        this.layoutInflater = LayoutInflater.from(context);
        resources = context.getResources();
        diamon = resources.getDrawable(R.drawable.icon_channel_diamond_30);
        bean = resources.getDrawable(R.drawable.ic_costtype_bean);
        layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, Commtool.dip2px(context, 88));
        // The preference store and countdown maps exist only for index 0; other tabs never
        // reach the code that uses them.
        if (index == 0) {
            userconfigShareprefence = new UserconfigShareprefence(context);
            tempMap = new HashMap<>();
            endTimeMap = new HashMap<>();
        }
    }

    @Override
    public int getCount() {
        return giftInfos.size();
    }

    @Override
    public GiftInfo getItem(int position) {
        return giftInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<GiftInfo> getGiftInfos() {
        return giftInfos;
    }

    public void setGiftInfos(List<GiftInfo> giftInfos) {
        this.giftInfos = giftInfos;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Rows are inflated once and then reused; the holder caches their child views so a rebind
        // skips the lookups.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.list_item_gift_channel, null);
            holder = new ViewHolder();
            holder.num_gift_tv = (TextView) convertView.findViewById(R.id.num_gift_tv);
            holder.tag_img = (ImageView) convertView.findViewById(R.id.tag_img);
            holder.gift_name_tv = (TextView) convertView.findViewById(R.id.gift_name_tv);
            holder.gift_price_tv = (TextView) convertView.findViewById(R.id.gift_price_tv);
            holder.gift_img = (ImageView) convertView.findViewById(R.id.gift_img);
            holder.progress_count_bar = (ProgressCountBar) convertView.findViewById(R.id.progress_count_bar);
            holder.ll_gift_content = (LinearLayout) convertView.findViewById(R.id.ll_gift_content);
            holder.ll_gift_content.setLayoutParams(layoutParams);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final GiftInfo giftInfo = giftInfos.get(position);
        final boolean beginnerGift = giftInfo.getBeginnerGift() == 1;
        String labelInfo = giftInfo.getLabelInfo();
        // The tag image is only made visible here; the selection branch below hides it again or
        // sets it from labelInfo.
        if (Commtool.stringValid(labelInfo)) {
            holder.tag_img.setVisibility(View.VISIBLE);
            Glide.with(XiehouApplication.getInstance()).load(labelInfo).into(holder.tag_img);
        }
        if (index == 0 && beginnerGift && !start) {
            holder.num_gift_tv.setVisibility(View.VISIBLE);
        }
        // A selected row gets a red background, a purple name, hidden badges and a short pulse of
        // the gift image each time it is bound.
        if (position == current) {
            holder.ll_gift_content.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_channel_gift_selected_red));
            holder.gift_name_tv.setTextColor(context.getResources().getColor(R.color.color_purple));
            holder.tag_img.setVisibility(View.GONE);
            holder.num_gift_tv.setVisibility(View.GONE);
            startShapeAnimation(holder.gift_img);
        } else {
            holder.gift_name_tv.setTextColor(context.getResources().getColor(R.color.auxi_text_color));
            holder.ll_gift_content.setBackgroundColor(resources.getColor(R.color.transparent));
            holder.tag_img.setVisibility(Commtool.stringValid(labelInfo) ? View.VISIBLE : View.GONE);
            if (index == 0 && beginnerGift && !start) {
                holder.num_gift_tv.setVisibility(View.VISIBLE);
            }
        }

        Glide.with(XiehouApplication.getInstance()).load(giftInfo.getGiftImage()).into(holder.gift_img);
        holder.gift_name_tv.setText(giftInfo.getGiftName());
        // A price above zero shows the number with a bean icon for unit 1 and a diamond for any
        // other unit; zero or less shows the free label with no icon.
        if (giftInfo.getGiftPrice() > 0) {
            holder.gift_price_tv.setText(giftInfo.getGiftPrice() + "");
            holder.gift_price_tv.setCompoundDrawablePadding(Commtool.dip2px(context, 2));
            if (giftInfo.getGiftUnit() == 1) {
                holder.gift_price_tv.setCompoundDrawablesWithIntrinsicBounds(null, null, bean, null);
            } else {
                holder.gift_price_tv.setCompoundDrawablesWithIntrinsicBounds(null, null, diamon, null);
            }
        } else {
            holder.gift_price_tv.setText("免费");
            holder.gift_price_tv.setCompoundDrawables(null, null, null, null);
        }
        // One countdown bar is kept per gift code, so rebinding the same row keeps its running bar
        // and doesn't start a second timer; a bar left in another row is cancelled.
        if (index == 0 && beginnerGift && start) {
            hasNew = true;
            ProgressCountBar progressCountBar = tempMap.get(giftInfo.getGiftCode());
            boolean running = progressCountBar == holder.progress_count_bar;
            if (progressCountBar != null && !running) {
                progressCountBar.cancel();
            }
            tempMap.put(giftInfo.getGiftCode(), holder.progress_count_bar);
            Long endTime = endTimeMap.get(giftInfo.getGiftCode());
            // The end time is fixed on the first bind and reused afterwards, so a rebind doesn't
            // reset the countdown to the full remainSeconds.
            if (endTime == null) {
                endTime = System.currentTimeMillis() + giftInfo.getRemainSeconds() * 1000L;
                endTimeMap.put(giftInfo.getGiftCode(), endTime);
            }
            // Rounds the time left up to whole seconds: 1500 ms gives (1500+999)/1000 = 2, 1 ms
            // gives 1, and 0 ms gives 0, which skips the countdown.
            int remain = (int) ((endTime - System.currentTimeMillis() + 999) / 1000);
            // The stored flag reads 0 until a beginner-gift bind writes 1 below, so on that first
            // bind the countdown is skipped and start goes false.
            int firstCilck = userconfigShareprefence.getIntValue("gift_is_firsttime", 0);
            if (firstCilck != 0 && remain > 0) {
                holder.progress_count_bar.setVisibility(View.VISIBLE);
                // A bar already counting for this gift is left alone; only a different bar is
                // started with the remaining seconds.
                if (!running) {
                    start(holder, remain);
                }
                userconfigShareprefence.setValue_int("channel_gift_tick_time", 0);
            } else {
                // Dropping start here makes the gift selectable and shows its badge, just as a
                // finished countdown does.
                start = false;
                userconfigShareprefence.setValue_int("channel_gift_tick_time", 1);
                holder.num_gift_tv.setVisibility(View.VISIBLE);
                holder.progress_count_bar.setVisibility(View.GONE);
            }
            userconfigShareprefence.setValue_int("gift_is_firsttime", 1);
        } else {
            holder.progress_count_bar.setVisibility(View.GONE);
        }

        holder.ll_gift_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // beginner gift can't be selected while its countdown is running
                if (index != 0 || !beginnerGift || !start) {
                    ChannelGiftAdapter.this.current = position;
                    notifyDataSetChanged();
                    userInterfaceChat.operation(position, giftInfo, index);
                }
            }
        });
        return convertView;
    }

    /**
     * Shows the bar in place of the badge and counts down the given seconds; each tick keeps start
     * true.
     */
    private void start(final ViewHolder holder, int time) {
        holder.progress_count_bar.setVisibility(View.VISIBLE);
        holder.num_gift_tv.setVisibility(View.GONE);
        holder.progress_count_bar.start(time);
        holder.progress_count_bar.setProgressUpdateListener(new ProgressCountBar.ProgressUpdateListener() {
            @Override
            public void onTick(int duration) {
                start = true;
            }

            @Override
            public void onFinish() {
                // On finish the badge shows, the tick preference is set to 1, the ChannelActivity
                // is told, and a full rebind lets the row listener accept clicks on the gift.
                start = false;
                holder.num_gift_tv.setVisibility(View.VISIBLE);
                userconfigShareprefence.setValue_int("channel_gift_tick_time", 1);
                if (context instanceof ChannelActivity) {
                    ChannelActivity channelActivity = (ChannelActivity) context;
                    channelActivity.showGiftMsgLabel();
                }
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Each cancel is wrapped so that one failing bar doesn't stop the rest; tempMap is emptied,
     * but endTimeMap keeps its end times, so later binds resume from them. For other tabs tempMap
     * is null and nothing happens.
     */
    public void cancelTimer() {
        if (tempMap != null) {
            Set<Map.Entry<Integer, ProgressCountBar>> s = tempMap.entrySet();
            Iterator<Map.Entry<Integer, ProgressCountBar>> it = s.iterator();
            while (it.hasNext()) {
                try {
                    Map.Entry<Integer, ProgressCountBar> pairs = it.next();
                    ProgressCountBar progressCountBar = pairs.getValue();
                    if (progressCountBar != null) {
                        progressCountBar.cancel();
                    }
                } catch (Exception e) {
                }
            }
            tempMap.clear();
        }

    }

    /**
     * Scales the image from 0.8 through 1 and 1.2 back to 1 on both axes together over 300 ms.
     */
    private void startShapeAnimation(ImageView gift_img) {
        AnimatorSet animatorSet = new AnimatorSet();//组合动画
        ValueAnimator animatorScaleX = ObjectAnimator.ofFloat(gift_img, "scaleX",
                0.8f, 1f, 1.2f, 1f);
        ValueAnimator animatorScaleY = ObjectAnimator.ofFloat(gift_img, "scaleY",
                0.8f, 1f, 1.2f, 1f);

        animatorSet.setDuration(300);
        animatorSet.playTogether(animatorScaleX, animatorScaleY);
        animatorSet.start();

    }

    /**
     * Child views of one row, stored as the row's tag.
     */
    class ViewHolder {
        TextView gift_name_tv, gift_price_tv, num_gift_tv;
        ImageView gift_img, tag_img;
        LinearLayout ll_gift_content;
        ProgressCountBar progress_count_bar;
    }

}
