/*
 * Shows up to three ranked pairs of users, each pair as a left and a right circular head with a
 * name under each, and opens a profile page when any head is tapped. The constructor inflates the
 * layout into this view and caches all twelve slot widgets once. setTopYesterDayData fills the
 * rows from the list in order, splitting each pair into its left and right entries and binding a
 * click handler to each of the two heads. A click sends that entry's uid to clickHead, which
 * compares it with the stored "Uid" to choose between the self page and the other-user page.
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
import os.xiehou360.im.mei.newincrease.entity.RankUserPairEntity;
import os.xiehou360.im.mei.utils.ImageUtils;

public class TopYesterdayMarryView extends LinearLayout {
    /**
     * Used for image loading, reading the stored uid and starting activities.
     */
    private final Context mContext;
    private final LayoutInflater inflate;
    /**
     * Heads and names come in left and right columns with rows 1 to 3. Row n shows pair index n-1
     * of the list passed to setTopYesterDayData.
     */
    private ImageView iv_head_left1;
    private ImageView iv_head_left2;
    private ImageView iv_head_left3;
    private ImageView iv_head_right1;
    private ImageView iv_head_right2;
    private ImageView iv_head_right3;
    private TextView tv_name_left1;
    private TextView tv_name_left2;
    private TextView tv_name_left3;
    private TextView tv_name_right1;
    private TextView tv_name_right2;
    private TextView tv_name_right3;

    public TopYesterdayMarryView(Context context) {
        this(context, null);
    }

    /**
     * mContext and inflate must be assigned before initView, which uses inflate to build the
     * children.
     */
    public TopYesterdayMarryView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        inflate = LayoutInflater.from(context);
        initView();
    }

    private void initView() {
        // With this as the root, the layout is attached here and the returned view is this widget,
        // so each findViewById searches its own children.
        View yesterdayView = inflate.inflate(R.layout.include_top_marry_head1, this);
        iv_head_left1 = yesterdayView.findViewById(R.id.iv_head_left1);
        iv_head_left2 = yesterdayView.findViewById(R.id.iv_head_left2);
        iv_head_left3 = yesterdayView.findViewById(R.id.iv_head_left3);
        iv_head_right1 = yesterdayView.findViewById(R.id.iv_head_right1);
        iv_head_right2 = yesterdayView.findViewById(R.id.iv_head_right2);
        iv_head_right3 = yesterdayView.findViewById(R.id.iv_head_right3);
        tv_name_left1 = yesterdayView.findViewById(R.id.tv_name_left1);
        tv_name_left2 = yesterdayView.findViewById(R.id.tv_name_left2);
        tv_name_left3 = yesterdayView.findViewById(R.id.tv_name_left3);
        tv_name_right1 = yesterdayView.findViewById(R.id.tv_name_right1);
        tv_name_right2 = yesterdayView.findViewById(R.id.tv_name_right2);
        tv_name_right3 = yesterdayView.findViewById(R.id.tv_name_right3);
    }

    /**
     * Row n is filled only when the list has more than n-1 pairs. With two pairs, row three keeps
     * the heads, names and listeners from any earlier call. A null list changes nothing, and pairs
     * past the third are ignored. Unlike the single-user views, no value is shown, only heads and
     * names.
     */
    public void setTopYesterDayData(List<RankUserPairEntity> topYesterDayData) {
        if (topYesterDayData != null) {
            int size = topYesterDayData.size();
            if (size > 0) {
                RankUserPairEntity rankUserPairEntity1 = topYesterDayData.get(0);
                // Left and right are final so the two anonymous listeners below can capture them,
                // and each head opens its own member's profile.
                final RankUserEntity left = rankUserPairEntity1.getLeft();
                final RankUserEntity right = rankUserPairEntity1.getRight();

                ImageUtils.setCircleImage(mContext, left.getHead(), iv_head_left1);
                tv_name_left1.setText(left.getName());
                ImageUtils.setCircleImage(mContext, right.getHead(), iv_head_right1);
                tv_name_right1.setText(right.getName());

                // Each call sets new listeners on both heads of the row, replacing those from the
                // previous call.
                iv_head_left1.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickHead("" + left.getUid());
                    }
                });
                iv_head_right1.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickHead("" + right.getUid());
                    }
                });
            }
            // Same steps as row one, using pair index 1 and the row-two widgets.
            if (size > 1) {
                RankUserPairEntity rankUserPairEntity1 = topYesterDayData.get(1);
                final RankUserEntity left = rankUserPairEntity1.getLeft();
                final RankUserEntity right = rankUserPairEntity1.getRight();

                ImageUtils.setCircleImage(mContext, left.getHead(), iv_head_left2);
                tv_name_left2.setText(left.getName());
                ImageUtils.setCircleImage(mContext, right.getHead(), iv_head_right2);
                tv_name_right2.setText(right.getName());

                iv_head_left2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickHead("" + left.getUid());
                    }
                });
                iv_head_right2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickHead("" + right.getUid());
                    }
                });
            }
            // Same steps as row one, using pair index 2 and the row-three widgets.
            if (size > 2) {
                RankUserPairEntity rankUserPairEntity1 = topYesterDayData.get(2);
                final RankUserEntity left = rankUserPairEntity1.getLeft();
                final RankUserEntity right = rankUserPairEntity1.getRight();

                ImageUtils.setCircleImage(mContext, left.getHead(), iv_head_left3);
                tv_name_left3.setText(left.getName());
                ImageUtils.setCircleImage(mContext, right.getHead(), iv_head_right3);
                tv_name_right3.setText(right.getName());

                iv_head_left3.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickHead("" + left.getUid());
                    }
                });
                iv_head_right3.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickHead("" + right.getUid());
                    }
                });
            }
        }
    }

    /**
     * The tapped uid comes from concatenation and is never null. A null stored uid makes equals
     * false, so the other-user page opens. Example: the left member has uid 7, so "7" is compared
     * with the stored value; if that value is also "7", the self page opens.
     */
    private void clickHead(String uid) {
        if (uid.equals(getUid())) {
            Intent it = new Intent(mContext, UserInfoSelfActivity.class);
            mContext.startActivity(it);
        } else {
            // The other-user page is given a UserInfo carrying only the uid, under "userInfo", and
            // the integer extra "greet_from" with value 3, the same extras the single-user rank
            // views send.
            UserInfo userInfo = new UserInfo();
            userInfo.setUid(uid);
            Intent it = new Intent(mContext, UserInfoOtherActivity.class);// 转到用户页面
            it.putExtra("userInfo", userInfo);
            it.putExtra("greet_from", 3);
            mContext.startActivity(it);
        }
    }

    /**
     * Reads the uid kept by SharedPreEditor under "Uid", which clickHead compares with the tapped
     * uid.
     */
    private String getUid() {
        return SharedPreEditor.getUserInfo(mContext, "Uid");
    }
}
