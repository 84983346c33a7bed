/*
 * Shows up to three ranked users, each as a circular head image and a name, and opens a profile
 * page when a head is tapped. The constructor inflates the layout into this view and caches the
 * six slot widgets. setTopYesterDayData fills the slots from the list in order and binds click
 * handlers. clickHead then compares the tapped uid with the one stored under "Uid" to pick the
 * self page or the other-user page.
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

public class TopYesterdayView extends LinearLayout {
    /**
     * Used for image loading, reading the stored uid and starting activities.
     */
    private final Context mContext;
    private final LayoutInflater inflate;
    private ImageView iv_head1;
    private ImageView iv_head2;
    private ImageView iv_head3;
    private TextView tv_name1;
    private TextView tv_name2;
    private TextView tv_name3;

    public TopYesterdayView(Context context) {
        this(context, null);
    }

    /**
     * initView depends on inflate, so both fields are set before it runs.
     */
    public TopYesterdayView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        inflate = LayoutInflater.from(context);
        initView();
    }

    private void initView() {
        // Passing this as the root attaches the layout and returns this view, so the lookups below
        // search this widget's children.
        View yesterdayView = inflate.inflate(R.layout.include_top_three_head1, this);
        iv_head1 = yesterdayView.findViewById(R.id.iv_head1);
        iv_head2 = yesterdayView.findViewById(R.id.iv_head2);
        iv_head3 = yesterdayView.findViewById(R.id.iv_head3);
        tv_name1 = yesterdayView.findViewById(R.id.tv_name1);
        tv_name2 = yesterdayView.findViewById(R.id.tv_name2);
        tv_name3 = yesterdayView.findViewById(R.id.tv_name3);
    }

    /**
     * Slot n is filled only when the list has more than n-1 entries, and no value count is shown.
     * With one entry, slots two and three keep any earlier content and listeners. A null list
     * changes nothing, and entries beyond the third are ignored.
     */
    public void setTopYesterDayData(List<RankUserEntity> topYesterDayData) {
        if(topYesterDayData!=null){
            int size = topYesterDayData.size();
            if(size>0){
                final RankUserEntity rankUserEntity = topYesterDayData.get(0);
                ImageUtils.setCircleImage(mContext,rankUserEntity.getHead(),iv_head1);
                tv_name1.setText(rankUserEntity.getName());

                // The listener captures this entry, so re-binding replaces the slot's handler with
                // one for the new entry.
                iv_head1.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickHead(""+rankUserEntity.getUid());
                    }
                });
            }
            if(size>1){
                final RankUserEntity rankUserEntity = topYesterDayData.get(1);
                ImageUtils.setCircleImage(mContext,rankUserEntity.getHead(),iv_head2);
                tv_name2.setText(rankUserEntity.getName());

                iv_head2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickHead(""+rankUserEntity.getUid());
                    }
                });
            }
            if(size>2){
                final RankUserEntity rankUserEntity = topYesterDayData.get(2);
                ImageUtils.setCircleImage(mContext,rankUserEntity.getHead(),iv_head3);
                tv_name3.setText(rankUserEntity.getName());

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
     * The tapped uid is a concatenated string and never null. A null stored uid makes equals
     * false, so the other-user page opens. Example: uid 15 becomes "15" and opens the self page
     * only if the stored value is exactly "15".
     */
    private void clickHead(String uid) {
        if(uid.equals(getUid())) {
            Intent it = new Intent(mContext, UserInfoSelfActivity.class);
            mContext.startActivity(it);
        }else{
            // The other-user page receives a UserInfo holding just the uid under "userInfo", plus
            // "greet_from" set to 3.
            UserInfo userInfo = new UserInfo();
            userInfo.setUid(uid);
            Intent it = new Intent(mContext, UserInfoOtherActivity.class);// 转到用户页面
            it.putExtra("userInfo", userInfo);
            it.putExtra("greet_from", 3);
            mContext.startActivity(it);
        }
    }

    /**
     * Returns the uid that SharedPreEditor holds under "Uid", which clickHead compares with the
     * tapped uid.
     */
    private String getUid() {
        return SharedPreEditor.getUserInfo(mContext, "Uid");
    }
}
