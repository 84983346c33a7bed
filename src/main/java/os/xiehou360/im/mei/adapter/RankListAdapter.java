/*
 * Binds RankUserInfo entries to rank rows inflated from listitem_ranklist, and switches each row
 * between a single-user layout and a two-person layout. setInfo stores a type code, and every
 * later getView call reads it to choose the layout, the arrow icon and whether the gender, title
 * and VIP badges are filled. Rows are recycled through a ViewHolder kept as the view's tag. For
 * that reason, each visibility that differs between the two layouts is set again on every bind.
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
import android.widget.TextView;

import com.cn.nortenex.andengine.model.RankUserInfo;
import com.branevia.imageview.loader.ImageLoader;

import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.UserNameTextView;

public class RankListAdapter extends BaseAdapter {

    private List<RankUserInfo> mData;
    private LayoutInflater mInflater;
    /**
     * Type code built from the tab and its selected index. It starts at 1, and setInfo never
     * leaves it below 1. Values 7, 9 and anything above 9 select the two-person layout. Value 8
     * and everything below 7 select the single layout.
     */
    private int type = 1;
    private ImageLoader mImageLoader;
    private int colorRed;
    private int colorGray;

    public RankListAdapter(Context context, List<RankUserInfo> list) {
        mData = list;
        mInflater = LayoutInflater.from(context);
        mImageLoader = ImageLoader.getInstance(context);
        colorRed = context.getResources().getColor(R.color.color_red_index);
        colorGray = context.getResources().getColor(R.color.color_index);

    }

    /**
     * select: 选项卡索引
     * tab: 选项卡分类
     *
     * @param select
     * @param tab
     */
    public void setInfo(int select, int tab) {
        // Each tab step adds 3. If select runs 1..3, tab 1 maps to 1..3, tab 2 to 4..6 and tab 3
        // to 7..9. For example, tab 3 with select 1 gives 9 + 1 - 3 = 7. A result below 1, such as
        // tab 0 with select 0 giving -3, is clamped to 1.
        type = tab * 3 + select - 3;
        if (type < 1)
            type = 1;
    }

    @Override
    public int getCount() {
        return mData != null ? mData.size() : 0;
    }

    /**
     * Returns the position itself, not the RankUserInfo. A caller that needs the entry must read
     * it from the list it passed in.
     */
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
        ViewHolder viewHolder;
        // Rows are inflated without a parent. Their child views are looked up once here and cached
        // in the holder stored as the tag, so recycled rows skip every findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.listitem_ranklist, null);
            viewHolder.index = (TextView) convertView
                    .findViewById(R.id.ranklist_index);
            viewHolder.headOther = (RelativeLayout) convertView.findViewById(R.id.other); // 别人榜
            viewHolder.headLove = (RelativeLayout) convertView.findViewById(R.id.love); // 情人榜

            viewHolder.head1 = (ImageView) convertView
                    .findViewById(R.id.ranklist_head1);
            viewHolder.authen = (ImageView) convertView
                    .findViewById(R.id.ranklist_vip);
            viewHolder.head = (ImageView) convertView
                    .findViewById(R.id.ranklist_head);
            viewHolder.age_tv = (TextView) convertView
                    .findViewById(R.id.age_tv);
            viewHolder.auth_img = (ImageView) convertView.findViewById(R.id.auth_img);
            viewHolder.ic_viptype = (ImageView) convertView.findViewById(R.id.ic_viptype);
            viewHolder.title_tv = (TextView) convertView.findViewById(R.id.title_tv);

            viewHolder.head2 = (ImageView) convertView
                    .findViewById(R.id.ranklist_head2);

            viewHolder.otherLL = (LinearLayout) convertView.findViewById(R.id.ranklist_ll_other);
            viewHolder.name_other = (UserNameTextView) convertView.findViewById(R.id.ranklist_name_tv);
            viewHolder.other_upvalue = (TextView) convertView.findViewById(R.id.ranklist_tv_other_up);
            viewHolder.other_upimg = (ImageView) convertView.findViewById(R.id.ranklist_iv_up);

            viewHolder.loveLL = (LinearLayout) convertView.findViewById(R.id.ranklist_ll_love);
            viewHolder.name_love1 = (UserNameTextView) convertView.findViewById(R.id.ranklist_utv_name1);
            viewHolder.name_love2 = (UserNameTextView) convertView.findViewById(R.id.ranklist_utv_name2);
            viewHolder.love_upimg = (ImageView) convertView.findViewById(R.id.ranklist_iv_love_up);
            viewHolder.love_upvalue = (TextView) convertView.findViewById(R.id.ranklist_tv_love_up);
            viewHolder.married = (ImageView) convertView.findViewById(R.id.ranklist_married);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Out-of-range positions and null entries skip binding. The recycled row then keeps
        // whatever it showed before.
        if (position <= mData.size() - 1 && position >= 0) {
            RankUserInfo info = mData.get(position);
            if (info != null) {
                // The rank number is position + 1, so the first entry shows 1.
                viewHolder.index.setText((position + 1) + "");

                // Positions 0..2 (ranks 1 to 3) are coloured red and the rest gray. Both branches
                // set a colour, so a recycled row never keeps a stale one.
                if (position < 3) {
                    viewHolder.index.setTextColor(colorRed);
                } else {
                    viewHolder.index.setTextColor(colorGray);
                }

                viewHolder.other_upvalue.setText(info.getValue() + "");
                viewHolder.love_upvalue.setText(info.getValue() + "");
                // Reset on every bind and turned back on only in the two-person branch. This keeps
                // a married marker from leaking into a recycled single-user row.
                viewHolder.married.setVisibility(View.GONE);

                // Gender/age, title and VIP badges are filled for every type except 7 and 9. For
                // those two types, the views keep whatever a recycled row last set.
                if (type != 7 && type != 9) {
                    Commtool.setGenderAge(info.getAge(), info.getGender(), viewHolder.age_tv);
                    Commtool.setTitleBg(viewHolder.title_tv, info.getTitle());
                    Commtool.setVipBg(info.getVip1(), viewHolder.ic_viptype);
                }

                // The two-person branch takes 7, 9 and anything above 9. Type 8 falls to the
                // single layout even though it is in the third tab's range. For example, type 8
                // goes to the else branch, where 8 % 3 = 2 shows the arrow and 8 >= 4 makes it
                // yellow.
                if (type >= 7 && type != 8) {
                    // 情侣榜
                    viewHolder.otherLL.setVisibility(View.GONE);
                    viewHolder.loveLL.setVisibility(View.VISIBLE);

                    // Type 9 hides the arrow. Type 7 and anything above 9 show the yellow one.
                    if (type == 9) {
                        viewHolder.love_upimg.setVisibility(View.GONE);
                    } else {
                        viewHolder.love_upimg.setVisibility(View.VISIBLE);
                        viewHolder.love_upimg.setImageResource(R.drawable.icon_update_yellow_44);
                    }

                    viewHolder.headOther.setVisibility(View.GONE);
                    viewHolder.headLove.setVisibility(View.VISIBLE);

                    viewHolder.married.setVisibility(info.isMarried() ? View.VISIBLE : View.GONE);

                    // 头像显示
                    mImageLoader.downloadRoundImage(info.getHead1(), viewHolder.head1, R.drawable.avatar);
                    // Both avatars use the round-image loader with the avatar placeholder. The
                    // single layout below uses the plain loader with commhead instead.
                    mImageLoader.downloadRoundImage(info.getHead2(), viewHolder.head2, R.drawable.avatar);

                    // 昵称显示
                    viewHolder.name_love1.setText(info.getName1(), info.getVip1(), info.getUid1(), true);
                    viewHolder.name_love2.setText(info.getName2(), info.getVip2(), info.getUid2(), true);

                } else {
                    // 头像显示
                    mImageLoader.download(info.getHead1(), viewHolder.head, R.drawable.commhead);

                    viewHolder.otherLL.setVisibility(View.VISIBLE);
                    viewHolder.loveLL.setVisibility(View.GONE);

                    viewHolder.headOther.setVisibility(View.VISIBLE);
                    viewHolder.headLove.setVisibility(View.GONE);

                    // Only types 1..6 and 8 reach this check. Types 3 and 6 hide the arrow, types
                    // 1 and 2 show violet, and types 4, 5 and 8 show yellow.
                    if (type % 3 != 0) {
                        viewHolder.other_upimg.setVisibility(View.VISIBLE);
                        if (type < 4) {
                            viewHolder.other_upimg.setImageResource(R.drawable.icon_update_violet_44);
                        } else {
                            viewHolder.other_upimg.setImageResource(R.drawable.icon_update_yellow_44);
                        }
                    } else {
                        viewHolder.other_upimg.setVisibility(View.GONE);
                    }

                    // 昵称显示
                    viewHolder.name_other.setText(info.getName1(), info.getVip1(), info.getUid1(), true);

                    // The authentication badge is set only in the single layout. The two-person
                    // branch leaves it as the recycled row had it.
                    viewHolder.authen.setVisibility(info.isAuthen() ? View.VISIBLE : View.GONE);

                }

            }
        }
        return convertView;
    }

    /**
     * Caches one row's child views, grouped by the layout that uses them. On each bind only the
     * group for the active layout is filled.
     */
    class ViewHolder {
        TextView index;

        ImageView head;
        UserNameTextView name_other;
        ImageView authen;

        // for 情侣榜
        LinearLayout loveLL;
        RelativeLayout headLove;
        ImageView head1;
        ImageView head2;
        ImageView love_upimg;
        TextView love_upvalue;
        UserNameTextView name_love1;
        UserNameTextView name_love2;
        ImageView married;

        // for 别人榜
        LinearLayout otherLL;
        RelativeLayout headOther;
        ImageView other_upimg;
        TextView other_upvalue;
        public TextView age_tv;
        public TextView title_tv;
        public ImageView auth_img;
        public ImageView ic_viptype;

    }

}
