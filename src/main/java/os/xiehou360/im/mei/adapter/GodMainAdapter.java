/*
 * Shows ManitoData entries two per row, so row n binds list items 2n and 2n+1, and the second half
 * is hidden when the list has an odd size. Each half shows an icon, a name and a
 * yellow-highlighted summary from operateString, plus a button whose look and action depend on the
 * entry's status. With status 1 the button opens ManitoVisitActivity for the entry's id after
 * calling needNoChange(true) on the listener. Any other status hands the entry to
 * listener.operate(info, 0). Tapping an icon opens the user's own profile when the entry's uid
 * equals selfUid, and otherwise opens another user's profile.
 */
package os.xiehou360.im.mei.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.model.ManitoData;
import com.cn.nortenex.andengine.model.UserInfo;
import com.branevia.imageview.loader.ImageLoader;

import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.ManitoVisitActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoSelfActivity;
import os.xiehou360.im.mei.interfaces.OnAdapterListener;
import os.xiehou360.im.mei.utils.Commtool;

// 找神数据适配类，每行显示两项
public class GodMainAdapter extends BaseAdapter {

    /**
     * Loads the icon images without a placeholder resource.
     */
    private ImageLoader mImageLoader;

    // 本界面数据
    private List<ManitoData> mData;

    private LayoutInflater mInflater;

    private Context mContext;

    /**
     * Compared with each entry's uid on icon taps. If it is null, equals returns false and every
     * tap opens the other-user profile.
     */
    private String selfUid;

    /**
     * Receives operate for follow or visit buttons and needNoChange(true) before a visit screen
     * opens. It is dereferenced on every button tap.
     */
    private OnAdapterListener mListener;

    /**
     * The button text colours are resolved once here, so getView does no resource lookups for
     * them.
     */
    private int white;

    private int auxi;

    public GodMainAdapter(Context context, List<ManitoData> datas,
            OnAdapterListener listener, String selfUid) {
        mImageLoader = ImageLoader.getInstance(context);
        mData = datas;
        mInflater = LayoutInflater.from(context);
        mContext = context;
        this.selfUid = selfUid;
        mListener = listener;
        white = mContext.getResources().getColor(R.color.white);
        auxi = mContext.getResources().getColor(R.color.auxi_text_color);
    }

    @Override
    public int getCount() {
        // Rows needed for two items each, rounded up. For example, 5 entries give (5 + 1) / 2 = 3
        // rows and 4 entries give 2; a null list gives 0.
        return mData == null ? 0 : (mData.size() + 1) / 2;
    }

    @Override
    public Object getItem(int position) {
        // Returns the row index itself, not a ManitoData, because one row holds two entries.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class ViewHolder {
        ImageView manito_iv_item;
        TextView manito_tv_name;
        TextView manito_tv_assist;
        ImageView manito_iv;
        TextView manito_tv_btn;
        LinearLayout god_main_ll;
        ImageView manito_iv_item2;
        TextView manito_tv_name2;
        TextView manito_tv_assist2;
        ImageView manito_iv2;
        TextView manito_tv_btn2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_god_main, null);
            holder = new ViewHolder();
            holder.manito_iv_item = (ImageView) convertView
                    .findViewById(R.id.manito_iv_item);
            holder.manito_tv_name = (TextView) convertView
                    .findViewById(R.id.manito_tv_name);
            holder.manito_tv_assist = (TextView) convertView
                    .findViewById(R.id.manito_tv_assist);
            holder.manito_tv_btn = (TextView) convertView
                    .findViewById(R.id.manito_tv_btn);
            holder.manito_iv = (ImageView) convertView
                    .findViewById(R.id.manito_iv);
            holder.god_main_ll = (LinearLayout) convertView
                    .findViewById(R.id.god_main_ll);
            holder.manito_iv_item2 = (ImageView) convertView
                    .findViewById(R.id.manito_iv_item2);
            holder.manito_tv_name2 = (TextView) convertView
                    .findViewById(R.id.manito_tv_name2);
            holder.manito_tv_assist2 = (TextView) convertView
                    .findViewById(R.id.manito_tv_assist2);
            holder.manito_iv2 = (ImageView) convertView
                    .findViewById(R.id.manito_iv2);
            holder.manito_tv_btn2 = (TextView) convertView
                    .findViewById(R.id.manito_tv_btn2);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The first entry of the row; for example, row 2 reads index 4.
        final ManitoData info = mData.get(position * 2);
        // 网络图片
        mImageLoader.loadWidthoutResource(info.getIcon(), holder.manito_iv_item);
        holder.manito_tv_name.setText(info.getName());
        holder.manito_tv_assist.setText(operateString(info.getLeftDiamond(),
                info.getTotalDiamond(), info.getReceiveNum(), info.getTime(),
                info.getStatus()));
        // Listeners are set again on every bind, so a recycled row acts on the entry it now shows,
        // captured as the final info.
        holder.manito_iv_item.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (info.getUid().equals(selfUid)) {
                    Intent it = new Intent(mContext,
                            UserInfoSelfActivity.class);
                    mContext.startActivity(it);
                } else {
                    UserInfo userinfo = new UserInfo();
                    userinfo.setUid(info.getUid());
                    Intent it = new Intent(mContext,
                            UserInfoOtherActivity.class);
                    it.putExtra("userInfo", userinfo);
                    it.putExtra("greet_from", 6);
                    mContext.startActivity(it);
                }
            }
        });
        // Status 1 gets a bordered button that opens the visit screen. Both branches set
        // visibility, background, text, colour and listener, so no state leaks from a recycled
        // row.
        if (info.getStatus() == 1) {
            holder.manito_iv.setVisibility(View.GONE);
            holder.manito_tv_btn
                    .setBackgroundResource(R.drawable.btn_white_border);
            holder.manito_tv_btn.setText("查看");
            holder.manito_tv_btn.setTextColor(auxi);
            holder.manito_tv_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 跳转
                    Intent it = new Intent(mContext, ManitoVisitActivity.class);
                    it.putExtra("info", info.getId());
                    // The listener is told before startActivity, so it knows the coming pause is
                    // caused by this visit screen.
                    mListener.needNoChange(true);
                    mContext.startActivity(it);
                }
            });
        } else {
            holder.manito_iv.setVisibility(View.VISIBLE);
            holder.manito_tv_btn.setBackgroundResource(R.drawable.btn_green);

            // The label depends on whether the entry is already followed; the click handling is
            // the same either way.
            holder.manito_tv_btn.setText(info.isFollowed() ? R.string.visit
                    : R.string.follow_visit);
            holder.manito_tv_btn.setTextColor(white);
            holder.manito_tv_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mListener.operate(info, 0);
                }
            });
        }

        // 不见
        holder.god_main_ll.setVisibility(View.GONE);
        // 本行的第二项存在时才显示
        if (mData.size() > position * 2 + 1) {
            // The second half was hidden just before this check, so a recycled row never keeps a
            // stale second entry. For example, with 5 entries row 2 checks 5 > 5, which is false,
            // and the second half stays hidden.
            holder.god_main_ll.setVisibility(View.VISIBLE);
            // The second entry of the row; for example, row 1 reads index 3.
            final ManitoData info2 = mData.get(position * 2 + 1);
            // 网络图片
            mImageLoader.loadWidthoutResource(info2.getIcon(),
                    holder.manito_iv_item2);
            holder.manito_tv_name2.setText(info2.getName());
            holder.manito_tv_assist2.setText(operateString(info2
                    .getLeftDiamond(), info2.getTotalDiamond(),
                    info2.getReceiveNum(), info2.getTime(), info2.getStatus()));
            holder.manito_iv_item2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (info2.getUid().equals(selfUid)) {
                        Intent it = new Intent(mContext,
                                UserInfoSelfActivity.class);
                        mContext.startActivity(it);
                    } else {
                        UserInfo userinfo = new UserInfo();
                        userinfo.setUid(info2.getUid());
                        Intent it = new Intent(mContext,
                                UserInfoOtherActivity.class);
                        it.putExtra("userInfo", userinfo);
                        it.putExtra("greet_from", 6);
                        mContext.startActivity(it);
                    }
                }
            });
            // Mirrors the status handling of the first half for the second entry.
            if (info2.getStatus() == 1) {
                holder.manito_iv2.setVisibility(View.GONE);
                holder.manito_tv_btn2
                        .setBackgroundResource(R.drawable.btn_white_border);
                holder.manito_tv_btn2.setText("查看");
                holder.manito_tv_btn2.setTextColor(auxi);
                holder.manito_tv_btn2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 跳转
                        Intent it = new Intent(mContext,
                                ManitoVisitActivity.class);
                        it.putExtra("info", info2.getId());
                        mListener.needNoChange(true);
                        mContext.startActivity(it);
                    }
                });
            } else {
                holder.manito_iv2.setVisibility(View.VISIBLE);
                holder.manito_tv_btn2.setBackgroundResource(R.drawable.btn_green);

                holder.manito_tv_btn2
                        .setText(info2.isFollowed() ? R.string.visit
                                : R.string.follow_visit);
                holder.manito_tv_btn2.setTextColor(white);
                holder.manito_tv_btn2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mListener.operate(info2, 0);
                    }
                });
            }
        }
        return convertView;
    }

    /**
     * Builds a two-line summary and colours the characters from start to end yellow. An exhausted
     * entry (left 0) highlights the total and adds the receiver count and time. Status 1
     * highlights the remaining count and adds the receiver count and time. Any other status shows
     * the remaining count and the time only. For example, left 30 with status 1 and 4 receivers
     * gives "剩余30钻石\n4人领取  " plus the time, with start 2 and end 4 covering "30".
     */
    private SpannableString operateString(int left, int total,
            int recievePersons, String time, int status) {
        int start, end;
        StringBuffer tmp = new StringBuffer();
        // left is checked before status, so an entry with nothing left shows its total even when
        // its status is 1.
        if (left == 0) {
            start = 0;
            tmp.append(total);
            end = tmp.length();
            tmp.append("钻石已领完\n").append(recievePersons).append("人领取  ")
                    .append(Commtool.getDaysBetween1(time));
        } else if (status == 1) {
            tmp.append("剩余");
            start = tmp.length();
            tmp.append(left);
            end = tmp.length();
            tmp.append("钻石\n").append(recievePersons).append("人领取  ")
                    .append(Commtool.getDaysBetween1(time));
        } else {
            tmp.append("剩余");
            start = tmp.length();
            tmp.append(left);
            end = tmp.length();
            tmp.append("钻石\n").append(Commtool.getDaysBetween1(time));
        }
        // The exclusive-exclusive flag keeps the colour from spreading onto text inserted at the
        // span's edges.
        SpannableString str = new SpannableString(tmp.toString());
        str.setSpan(
                new ForegroundColorSpan(mContext.getResources().getColor(
                        R.color.yellow)), start, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return str;
    }
}
