/*
 * Shows up to three ranked users, each as a circular head image, a name and a numeric value, and
 * opens a profile page when a head is tapped. The constructor inflates the layout into this view
 * and caches every slot widget once. setTopTodayList then fills the slots in list order and binds
 * a click handler to each filled head. A click passes that entry's uid to clickHead, which
 * compares it with the uid stored under "Uid" to choose between the self page and the other-user
 * page.
 */
package os.xiehou360.im.mei.newincrease.widget.rank;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.model.UserInfo;

import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoSelfActivity;
import os.xiehou360.im.mei.newincrease.entity.RankUserEntity;
import os.xiehou360.im.mei.utils.ImageUtils;

public class TopTodayView extends LinearLayout {
    private static final String TAG = "TopTodayView";
    /**
     * Used for image loading, reading the stored uid and starting activities.
     */
    private final Context mContext;
    private final LayoutInflater inflate;
    private ImageView iv_head1;
    private ImageView iv_head2;
    private ImageView iv_head3;
    private TextView tv_user_name1;
    private TextView tv_user_name2;
    private TextView tv_user_name3;
    private TextView tv_hot_count1;
    private TextView tv_hot_count2;
    private TextView tv_hot_count3;

    public TopTodayView(Context context) {
        this(context, null);
    }

    /**
     * Both final fields must be assigned before initView runs, because initView inflates through
     * inflate.
     */
    public TopTodayView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        inflate = LayoutInflater.from(context);
        initView();
    }

    private void initView() {
        // Inflating with this as the root attaches the layout to this view and returns this view,
        // so the lookups below search this widget's own children.
        View yesterdayView = inflate.inflate(R.layout.include_top_three_head2, this);
        iv_head1 = yesterdayView.findViewById(R.id.iv_head1);
        iv_head2 = yesterdayView.findViewById(R.id.iv_head2);
        iv_head3 = yesterdayView.findViewById(R.id.iv_head3);
        tv_user_name1 = yesterdayView.findViewById(R.id.tv_user_name1);
        tv_user_name2 = yesterdayView.findViewById(R.id.tv_user_name2);
        tv_user_name3 = yesterdayView.findViewById(R.id.tv_user_name3);
        tv_hot_count1 = yesterdayView.findViewById(R.id.tv_hot_count1);
        tv_hot_count2 = yesterdayView.findViewById(R.id.tv_hot_count2);
        tv_hot_count3 = yesterdayView.findViewById(R.id.tv_hot_count3);
    }

    /**
     * Slot n is filled from list index n-1 only when the list has more than n-1 entries. For
     * example, a list of two fills slots one and two and leaves slot three showing whatever an
     * earlier call set, listener included. A null list changes nothing, and entries past the third
     * are ignored.
     */
    public void setTopTodayList(List<RankUserEntity> topTodayList) {
        if(topTodayList!=null){
            int size = topTodayList.size();
            if(size>0){
                final RankUserEntity rankUserEntity = topTodayList.get(0);
                ImageUtils.setCircleImage(mContext,rankUserEntity.getHead(),iv_head1);
                tv_user_name1.setText(rankUserEntity.getName());
                // Concatenating with an empty string gives the value's text form for display, e.g.
                // 1520 becomes "1520".
                tv_hot_count1.setText(""+rankUserEntity.getValue());

                // The listener captures this entry, so each call replaces the slot's previous
                // handler, and a tap opens the profile of the entry bound last.
                iv_head1.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickHead(""+rankUserEntity.getUid());
                    }
                });
            }
            if(size>1){
                final RankUserEntity rankUserEntity = topTodayList.get(1);
                ImageUtils.setCircleImage(mContext,rankUserEntity.getHead(),iv_head2);
                tv_user_name2.setText(rankUserEntity.getName());
                tv_hot_count2.setText(""+rankUserEntity.getValue());

                iv_head2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickHead(""+rankUserEntity.getUid());
                    }
                });
            }
            if(size>2){
                final RankUserEntity rankUserEntity = topTodayList.get(2);
                ImageUtils.setCircleImage(mContext,rankUserEntity.getHead(),iv_head3);
                tv_user_name3.setText(rankUserEntity.getName());
                tv_hot_count3.setText(""+rankUserEntity.getValue());

                iv_head3.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickHead(""+rankUserEntity.getUid());
                    }
                });
            }
        }
    }

    /**
     * uid is built by concatenation, so it is never null. If getUid returns null, equals returns
     * false and the other-user page opens. Example: a tapped uid 42 becomes "42", matches a stored
     * "42" and opens the self page.
     */
    private void clickHead(String uid) {
        if(uid.equals(getUid())) {
            Intent it = new Intent(mContext, UserInfoSelfActivity.class);
            mContext.startActivity(it);
        }else{
            // The other-user page receives a UserInfo that holds only the uid, under key
            // "userInfo", plus the integer extra "greet_from" set to 3.
            UserInfo userInfo = new UserInfo();
            userInfo.setUid(uid);
            Intent it = new Intent(mContext, UserInfoOtherActivity.class);// 转到用户页面
            it.putExtra("userInfo", userInfo);
            it.putExtra("greet_from", 3);
            mContext.startActivity(it);
        }
    }

    /**
     * Returns the uid stored through SharedPreEditor under key "Uid", which clickHead treats as
     * the viewer's own.
     */
    private String getUid() {
        return SharedPreEditor.getUserInfo(mContext, "Uid");
    }
}
