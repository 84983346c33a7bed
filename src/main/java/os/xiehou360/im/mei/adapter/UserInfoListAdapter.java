/*
 * Binds users to list_item_user rows in one of two modes: a plain UserInfo list, or, after
 * setData(list, true), a list of UniqueUserInfo wrappers whose uniqueNum is search text to
 * highlight in the user's number. Each bind fills the avatar, name, status, gender and age, VIP
 * and title views, then installs a click listener that opens either the own-profile screen or
 * another user's profile screen. needShowLianai, showFriend and fromShare are settable switches,
 * and only the first two change what getView draws.
 */
package os.xiehou360.im.mei.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.model.UserInfo;
import com.branevia.imageview.loader.ImageLoader;

import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoSelfActivity;
import os.xiehou360.im.mei.search.UniqueUserInfo;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.UserNameTextView;

public class UserInfoListAdapter extends BaseAdapter {

    List<UserInfo> mList;
    List<UniqueUserInfo> mUniqueUserInfos;
    LayoutInflater mLayoutInflater;
    Context mContext;

    ImageLoader imageLoader;
    /**
     * Enables the highlighted-number text; it has an effect only in unique mode, because
     * searchText stays empty otherwise.
     */
    boolean needShowLianai = false;

    public boolean isFromShare() {
        return fromShare;
    }

    public void setFromShare(boolean fromShare) {
        this.fromShare = fromShare;
    }

    private boolean fromShare;

    public boolean isShowFriend() {
        return showFriend;
    }

    public void setShowFriend(boolean showFriend) {
        this.showFriend = showFriend;
    }

    private boolean showFriend;
    /**
     * Chooses which list getCount and getView read; it is set only through the two-argument
     * setData.
     */
    boolean unique;

    public UserInfoListAdapter(Context context, List<UserInfo> listData) {
        mLayoutInflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance(context);
        mList = listData;
        mContext = context;
    }

    /**
     * Leaves mList null, so getCount reports 0 until setData supplies a list.
     */
    public UserInfoListAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance(context);
        mContext = context;
    }

    public boolean isNeedShowLianai() {
        return needShowLianai;
    }

    public void setNeedShowLianai(boolean needShowLianai) {
        this.needShowLianai = needShowLianai;
    }

    public void setData(List<UserInfo> list) {
        mList = list;
    }

    /**
     * Does not clear mList, so passing false later switches back to whatever plain list was last
     * set.
     */
    public void setData(List<UniqueUserInfo> list, boolean unique) {
        this.mUniqueUserInfos = list;
        this.unique = unique;
    }

    @Override
    public int getCount() {
        // A null list in the active mode counts as empty.
        if (unique) {
            return mUniqueUserInfos == null ? 0 : mUniqueUserInfos.size();
        } else
            return mList == null ? 0 : mList.size();
    }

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

        ViewHolder viewHolder = null;
        if (convertView == null) {
            // The holder is created only on inflation and is kept as the view tag for reuse.
            convertView = mLayoutInflater.inflate(R.layout.list_item_user, null);
            viewHolder = new ViewHolder();
            viewHolder.head_img = (ImageView) convertView.findViewById(R.id.head_img);
            viewHolder.username_tv = (UserNameTextView) convertView.findViewById(R.id.username_tv);
            viewHolder.lasttime_tv = (TextView) convertView.findViewById(R.id.lasttime_tv);
            viewHolder.age_tv = (TextView) convertView.findViewById(R.id.age_tv);
            viewHolder.auth_img = (ImageView) convertView.findViewById(R.id.auth_img);
            viewHolder.ic_viptype = (ImageView) convertView.findViewById(R.id.ic_viptype);

            viewHolder.title_tv = (TextView) convertView.findViewById(R.id.title_tv);
            viewHolder.talk_tv = (TextView) convertView.findViewById(R.id.talk_tv);
            viewHolder.allLL = (LinearLayout) convertView.findViewById(R.id.user_ll_all);

            viewHolder.ic_friend = (ImageView) convertView.findViewById(R.id.ic_friend);
            viewHolder.img_head_decoration = (ImageView) convertView.findViewById(
                    R.id.img_head_decoration);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        UserInfo userInfo = null;
        String searchText = "";
        if (!unique) {
            // The position + 1 > size check covers a list that has shrunk since getCount was read;
            // the row then returns without rebinding and can still show an earlier user.
            if (mList == null || position + 1 > mList.size()) {
                return convertView;
            }
            userInfo = mList.get(position);
            if (userInfo == null) {
                return convertView;
            }
        } else {
            if (mUniqueUserInfos == null ||
                    position + 1 > mUniqueUserInfos.size()) {
                return convertView;
            }
            userInfo = mUniqueUserInfos.get(position).mData;
            searchText = mUniqueUserInfos.get(position).uniqueNum;
        }
        imageLoader.download(userInfo.getHead(), viewHolder.head_img, R.drawable.commhead);
        viewHolder.auth_img.setVisibility(userInfo.getIsAuth() > 0 ? View.VISIBLE : View.GONE);
        // A negative abox leaves the head decoration untouched.
        if (userInfo.getAbox() >=0)
            Commtool.setChannelHeadFrame(userInfo.getAbox(), mContext, viewHolder.img_head_decoration);

        viewHolder.lasttime_tv.setVisibility(View.VISIBLE);
        // 用户名
        viewHolder.username_tv.setText(userInfo.getName(),userInfo.getVipLevel(),userInfo.getUid());
        // An online time of "-1" shows a fixed hidden-status label, any other non-null value is
        // formatted by Commtool.getDaysBetween1, and null clears the text.
        if (userInfo.getOnlineTime() != null) {
            if (userInfo.getOnlineTime().equals("-1"))
                viewHolder.lasttime_tv.setText("隐身");
            else
                viewHolder.lasttime_tv.setText(
                        Commtool.getDaysBetween1(userInfo.getOnlineTime()));
        } else {
            viewHolder.lasttime_tv.setText("");
        }

        Commtool.setGenderAge(userInfo.getAge(), userInfo.getGender(), viewHolder.age_tv);
        Commtool.setVipBg(userInfo.getVipLevel(), viewHolder.ic_viptype);
        // 搜索结果中高亮匹配的恋恋号
        if (needShowLianai && searchText.length() > 0) {
            int firstIndex = userInfo.getUid().indexOf(searchText);
            String tmp = new String(userInfo.getUid());
            if (firstIndex > -1 && firstIndex<tmp.length()) {
                if (searchText.length() + firstIndex < tmp.length()) {
                    viewHolder.talk_tv.setText(Html.fromHtml("恋恋号：" + tmp.substring(0, firstIndex) + "<font color=\"red\">" +
                            searchText + "</font>" + tmp
                            .substring(searchText.length() + firstIndex)));
                } else if (searchText.length() + firstIndex == tmp.length()) {
                    viewHolder.talk_tv.setText(
                            Html.fromHtml("恋恋号：" + tmp.substring(0, firstIndex) + "<font color=\"red\">" +
                                    searchText + "</font>"));
                }
            } else {
                viewHolder.talk_tv.setText("恋恋号：" + tmp);
            }
        } else {
            // 个人简介
            viewHolder.talk_tv.setText(userInfo.getAbout());
        }
        Commtool.setTitleBg(viewHolder.title_tv, userInfo.getTitle());
        // Captured as final for the listener; the listener is replaced on every bind, so a
        // recycled row opens the user it currently shows.
        final UserInfo info = userInfo;
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Compares the clicked user with what SharedPreEditor returns for "Uid"; a match
                // opens the own-profile screen with no extras, and otherwise the user is passed as
                // the "userInfo" extra.
                if (info.equals(SharedPreEditor.getUserInfo(mContext, "Uid"))) {
                    Intent it = new Intent(mContext, UserInfoSelfActivity.class);
                    mContext.startActivity(it);
                    return;
                } else {
                    Intent it = new Intent(mContext, UserInfoOtherActivity.class);
                    it.putExtra("userInfo", info);
                    mContext.startActivity(it);

                }
            }
        });
        // Relation 2 shows the friend icon; when showFriend is false its visibility is not touched
        // and keeps whatever state the layout or an earlier bind left.
        if (showFriend) {
            viewHolder.ic_friend
                    .setVisibility(userInfo.getRelation() == 2 ? View.VISIBLE : View.GONE);
        }
        // Stores the bound user under the R.string.app_name key, separate from the holder tag.
        convertView.setTag(R.string.app_name, userInfo);
        return convertView;
    }

    /**
     * Caches the child views found at inflation so that rebinding skips findViewById.
     */
    class ViewHolder {
        ImageView head_img;
        UserNameTextView username_tv;
        TextView lasttime_tv;
        TextView age_tv;
        ImageView auth_img;
        ImageView ic_viptype;
        TextView title_tv;
        TextView talk_tv;
        LinearLayout allLL;
        ImageView ic_friend;
        ImageView img_head_decoration;
    }

}
