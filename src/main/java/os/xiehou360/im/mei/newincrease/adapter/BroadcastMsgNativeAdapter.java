/*
 * Renders broadcast rows as a plain RecyclerView.Adapter over its own msgs list, inflating
 * layout_broadcast_item in onCreateViewHolder and filling it in onBindViewHolder. For user rows,
 * each @name listed in the message's at-user map becomes an HTML link whose target is the user id.
 * setContentText then parses the HTML, swaps the links for clickable MyURLSpan objects carrying
 * the label text color, and adds emoticons, rebuilding the text on every bind. Bubble backgrounds
 * come from a stock drawable or from a nine-patch built from a downloaded bitmap, with a view tag
 * guarding against late downloads. The list changes only through addData and setNewData.
 */
package os.xiehou360.im.mei.newincrease.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.NinePatchDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.adapter.MyURLSpan;
import os.xiehou360.im.mei.newincrease.actvitity.NewChannelActivity;
import os.xiehou360.im.mei.newincrease.entity.BroadcastMsgItemEntity;
import os.xiehou360.im.mei.newincrease.entity.ChannelBroadcastMsgEntity;
import os.xiehou360.im.mei.newincrease.entity.ChannelLabelEntity;
import os.xiehou360.im.mei.newincrease.entity.CommonUserEntity;
import os.xiehou360.im.mei.newincrease.utils.NinePatchBitmapFactory;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.FaceUtil;
import os.xiehou360.im.mei.utils.ImageUtils;

public class BroadcastMsgNativeAdapter extends RecyclerView.Adapter<BroadcastMsgNativeAdapter.BroadcastViewHolder> {
    private final static String TAG = "BroadcastMsgNativeAdapt";
    private Context mContext;
    private NewChannelActivity mActivity;

    private List<BroadcastMsgItemEntity> msgs;

    private FaceUtil faceUtil;

    private final LayoutInflater inflater;
    private Map<String,CharSequence> contens = null;
    /**
     * Activity handed to each MyURLSpan when set; it stays null until setChannelActivity is
     * called, and spans are then built without it.
     */
    private NewChannelActivity channelactivity;

    /**
     * The activity serves as the context for inflation, Glide and FaceUtil, and as the target of
     * avatar clicks.
     */
    public BroadcastMsgNativeAdapter(NewChannelActivity activity) {
        this.mContext = activity;
        this.mActivity = activity;
        msgs = new ArrayList<>();
        faceUtil = new FaceUtil(mActivity);
        inflater = LayoutInflater.from(mContext);
        contens = new HashMap<>();
    }

    public void setChannelActivity(NewChannelActivity channelactivity) {
        this.channelactivity = channelactivity;
    }


    @Override
    public BroadcastViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.i(TAG, "******************onCreateViewHolder: ***********************");
        // attachToRoot false lets the RecyclerView attach the row itself while the parent still
        // supplies layout parameters.
        return new BroadcastViewHolder(inflater.inflate(R.layout.layout_broadcast_item,parent,false));
    }

    @Override
    public void onBindViewHolder(BroadcastViewHolder helper, int position) {
        // position indexes msgs directly, so it must lie below getItemCount.
        BroadcastMsgItemEntity item = msgs.get(position);
        int followType = item.getFollowType();
        final CommonUserEntity user = item.getUser();
        ChannelLabelEntity userLabel = item.getUserLabel();
        ChannelBroadcastMsgEntity msg = item.getMsg();

        // Uid 10000 selects the system layout; both branches set both blocks' visibility so a
        // recycled view cannot keep the wrong one.
        if(10000 != user.getUid()) {
            helper.ll_system.setVisibility(View.GONE);
            helper.ll_normal.setVisibility(View.VISIBLE);

            ImageUtils.setCircleImage(mContext, user.getHead(), helper.iv_head);
            Commtool.setChannelHeadFrame(user.getAbox(), mContext, helper.iv_head_frame);

            Commtool.setVipBg(userLabel.getVip(), helper.iv_label);
            Commtool.setFollowTypeBg(followType, helper.iv_identity);

            helper.tv_name.setText(user.getName());
            Commtool.setArbgTextColor(userLabel.getNameColor(), helper.tv_name);

            int lv = userLabel.getLv();
            int textBox = userLabel.getTextBox();
            List<Integer> textBoxPoint = userLabel.getTextBoxPoint();
            if(lv == 0) {
                helper.tv_level.setVisibility(View.GONE);
            } else {
                helper.tv_level.setVisibility(View.VISIBLE);
                helper.tv_level.setText("lv."+lv);
                Commtool.setLvBg(userLabel.getLvColor(),helper.tv_level);
            }

            Commtool.setArbgTextColor(userLabel.getTextColor(),helper.tv_content);

            String content = msg.getContent();
            // Each id-to-name entry replaces every occurrence of @name with an underlined link
            // whose href is the id. For example, content hi @Tom with entry 42 to Tom becomes hi
            // <a href='42'><u>@Tom</u></a>, and after parsing, that link's URL is 42. Names absent
            // from the content are skipped, and a null map leaves the content unchanged.
            Map<Long,String> map = msg.getAtUserIds();
            if(map != null) {
                Iterator<Long> iter = map.keySet().iterator();
                while (iter.hasNext()) {
                    long key = iter.next();
                    String value = map.get(key);
                    if(content.contains("@"+value)) {
                        String replece = String.format("<a href='%d'><u>%s</u></a>",key,"@"+value);
                        content = content.replace("@"+value,replece);
                    }
                }
            }

            // The label text color is passed through so each MyURLSpan built from this content
            // receives it.
            setContentText(content,userLabel.getTextColor(),helper.tv_content);

            // Replaced on every bind so the click goes to this row's user rather than a recycled
            // row's.
            helper.rl_head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mActivity != null) {
                        mActivity.showNormalOperation(user.getUid()+"");
                    }
                }
            });

                // textBox 0 clears the tag so any pending nine-patch load is ignored, then sets
                // the stock bubble. Other values need at least four textBoxPoint entries, used as
                // left, top, right, bottom.
                if(textBox == 0) {
                    helper.tv_content.setTag(R.id.tv_content, null);
                    helper.tv_content.setBackgroundResource(R.drawable.png_liaotianbg_min);
                } else {
                    setNinePatchDrawable(helper.tv_content,textBox,textBoxPoint.get(0),textBoxPoint.get(1),textBoxPoint.get(2),textBoxPoint.get(3));
                }
        } else {
            helper.ll_system.setVisibility(View.VISIBLE);
            helper.ll_normal.setVisibility(View.GONE);
            String content = "<font color='#F3E591'>系统消息：</font>" + msg.getContent();
            // System rows read no label, so -1 is passed in place of a label text color.
            setContentText(content,-1,helper.tv_system_content);
        }
    }

    /**
     * Parses the HTML and, when the result is Spannable, replaces each URLSpan with a MyURLSpan
     * over the same range. Each MyURLSpan is given textColor, made clickable and given
     * channelactivity when set, and FaceUtil then adds emoticon spans. Nothing is cached, so every
     * bind parses again; a non-Spannable parse stays as first set.
     */
    public void setContentText(String content,final long textColor, TextView textView) {
            textView.setText(Html.fromHtml(content));
            // LinkMovementMethod routes taps on the link spans to their click handling.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            CharSequence text = textView.getText();
            if (text instanceof Spannable) {
                int end = text.length();
                Spannable sp = (Spannable) textView.getText();
                URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
                SpannableStringBuilder style = new SpannableStringBuilder(text);
                // clearSpans strips every span from the copy, markup styling included, leaving
                // only the MyURLSpan replacements and emoticons; old link ranges are read from sp.
                style.clearSpans();// should clear old spans
                for (URLSpan url : urls) {
                    MyURLSpan myURLSpan = new MyURLSpan(url.getURL(), mContext);
                    myURLSpan.setMode_day(true);
                    myURLSpan.setChannel(true);
                    myURLSpan.setTextColor(textColor);
                    myURLSpan.setCanClick(true);
                    if(channelactivity != null) {
                        myURLSpan.setChannelActivity(channelactivity);
                    }
                    style.setSpan(myURLSpan, sp.getSpanStart(url),
                            sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                CharSequence charSequence = faceUtil.addSmileySpans(style);
                textView.setText(charSequence);
            }
    }

    /**
     * 设置自定义对话框
     */
    public void setNinePatchDrawable(final TextView image, final int textbox, final int left, final int top, final int right, final int bottom) {
        final String url = "http://image-sys.chatapp.example/textbox/"+textbox+".png";
        // The address is stored as the tag, and onResourceReady applies the bitmap only while the
        // view still carries the same address. A row rebound to another style, or to the stock
        // bubble (which clears the tag), therefore ignores the late result.
        image.setTag(R.id.tv_content, url);
        Glide.with(mContext).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                if (!url.equals(image.getTag(R.id.tv_content))) {
                    return;
                }
                int bitmapWidth = bitmap.getWidth();
                int bitmapHeight = bitmap.getHeight();
                // Insets reach the factory as top, left, bottom, right, not in this method's
                // parameter order.
                NinePatchDrawable npd = NinePatchBitmapFactory.createNinePathWithCapInsets(mContext.getResources(), bitmap, top, left, bottom, right, null);
                image.setBackgroundDrawable(npd);
            }
        });
    }

    @Override
    public int getItemCount() {
        // msgs is assigned in the constructor and nowhere else, so the null branch is never taken
        // in this class.
        int size =  msgs == null ? 0 : msgs.size();
        return size;
    }


    /**
     * A null item is ignored; otherwise it is appended and every row is refreshed.
     */
    public void addData(BroadcastMsgItemEntity item) {
        if(item != null) {
            msgs.add(item);
            notifyDataSetChanged();
        }
    }

    /**
     * The list is replaced only when the new one has at least one item; null or empty input leaves
     * the current items, so this method cannot empty the adapter.
     */
    public void setNewData(List<BroadcastMsgItemEntity> list) {
        if(list != null && list.size() > 0) {
            msgs.clear();
            msgs.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Resolves each child view once at creation so onBindViewHolder reads fields instead of
     * searching the layout per bind.
     */
    public class BroadcastViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rl_head;
        private ImageView iv_head;
        private ImageView iv_head_frame;
        private ImageView iv_identity;
        private ImageView iv_label;
        private TextView tv_level;
        private TextView tv_name;
        private TextView tv_content;
        private LinearLayout ll_normal;

        private LinearLayout ll_system;
        private TextView tv_system_content;



        public BroadcastViewHolder(View view) {
            super(view);
            rl_head = (RelativeLayout)view.findViewById(R.id.rl_head);
            iv_head = (ImageView)view.findViewById(R.id.iv_head);
            iv_head_frame = (ImageView)view.findViewById(R.id.iv_head_frame);
            iv_identity = (ImageView)view.findViewById(R.id.iv_identity);
            iv_label = (ImageView)view.findViewById(R.id.iv_label);
            tv_level = (TextView)view.findViewById(R.id.tv_level);
            tv_name = (TextView)view.findViewById(R.id.tv_name);
            tv_content = (TextView)view.findViewById(R.id.tv_content);
            ll_normal = (LinearLayout)view.findViewById(R.id.ll_normal);

            ll_system =  (LinearLayout)view.findViewById(R.id.ll_system);
            tv_system_content = (TextView)view.findViewById(R.id.tv_system_content);
            Log.i(TAG, "--------------BroadcastViewHolder: ------------------------");
        }

    }

}
