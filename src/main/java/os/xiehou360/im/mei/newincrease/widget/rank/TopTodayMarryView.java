/*
 * Header block for the marriage ranking that shows today's first three pairs. Each slot has two
 * circular heads, two names and a hot count. initView inflates the layout once and keeps
 * references to the fifteen slot views; setTopTodayList then fills up to three slots from the list
 * and sets click listeners on the heads. A head tap goes through clickHead, which opens the self
 * profile for the logged-in uid and the other-user profile for anyone else.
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

public class TopTodayMarryView extends LinearLayout {

    private static final String TAG = "TopTodayView";
    private final Context mContext;

    private final LayoutInflater inflate;
    /**
     * Slot views numbered 1 to 3 match list indices 0 to 2; left and right are the two users of
     * one pair.
     */
    private ImageView iv_head_left1;
    private ImageView iv_head_right1;
    private TextView tv_user_name_left1;
    private TextView tv_user_name_right1;
    private TextView tv_hot_count1;
    private ImageView iv_head_left2;
    private ImageView iv_head_right2;
    private TextView tv_user_name_left2;
    private TextView tv_user_name_right2;
    private TextView tv_hot_count2;
    private ImageView iv_head_left3;
    private ImageView iv_head_right3;
    private TextView tv_user_name_left3;
    private TextView tv_user_name_right3;
    private TextView tv_hot_count3;


    public TopTodayMarryView(Context context) {
        this(context, null);
    }

    public TopTodayMarryView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        inflate = LayoutInflater.from(context);
        initView();
    }

    private void initView() {
        // Inflating with this view as root attaches the layout and returns this view, so the
        // lookups below search the attached layout.
        View todayView = inflate.inflate(R.layout.include_top_marry_head2, this);

        iv_head_left1 = (ImageView) todayView.findViewById(R.id.iv_head_left1);
        iv_head_left2 = (ImageView) todayView.findViewById(R.id.iv_head_left2);
        iv_head_left3 = (ImageView) todayView.findViewById(R.id.iv_head_left3);

        iv_head_right1 = (ImageView) todayView.findViewById(R.id.iv_head_right1);
        iv_head_right2 = (ImageView) todayView.findViewById(R.id.iv_head_right2);
        iv_head_right3 = (ImageView) todayView.findViewById(R.id.iv_head_right3);

        tv_user_name_left1 = (TextView) todayView.findViewById(R.id.tv_user_name_left1);
        tv_user_name_left2 = (TextView) todayView.findViewById(R.id.tv_user_name_left2);
        tv_user_name_left3 = (TextView) todayView.findViewById(R.id.tv_user_name_left3);

        tv_user_name_right1 = (TextView) todayView.findViewById(R.id.tv_user_name_right1);
        tv_user_name_right2 = (TextView) todayView.findViewById(R.id.tv_user_name_right2);
        tv_user_name_right3 = (TextView) todayView.findViewById(R.id.tv_user_name_right3);

        tv_hot_count1 = (TextView) todayView.findViewById(R.id.tv_hot_count1);
        tv_hot_count2 = (TextView) todayView.findViewById(R.id.tv_hot_count2);
        tv_hot_count3 = (TextView) todayView.findViewById(R.id.tv_hot_count3);
    }


    /**
     * @param topTodayList 今日榜单，前三对显示在头部，每对含左右两个用户
     */
    public void setTopTodayList(List<RankUserPairEntity> topTodayList) {

        // A null list leaves every slot as it was.
        if (topTodayList == null)
            return;

        // Each slot below is filled only when the list is long enough. With size 2, slots 1 and 2
        // are set, and slot 3 keeps its previous content and listeners.
        int size = topTodayList.size();

        if (size > 0) {
            RankUserPairEntity rankUserPairEntity = topTodayList.get(0);
            final RankUserEntity left = rankUserPairEntity.getLeft();
            final RankUserEntity right = rankUserPairEntity.getRight();

            ImageUtils.setCircleImage(mContext, left.getHead(), iv_head_left1);
            tv_user_name_left1.setText(left.getName());

            ImageUtils.setCircleImage(mContext, right.getHead(), iv_head_right1);
            tv_user_name_right1.setText(right.getName());
            // The hot count shown for a pair is the left user's value; the right user's value is
            // not displayed.
            tv_hot_count1.setText("" + left.getValue());


            // left and right are final so each listener captures this pair. A later call to
            // setTopTodayList replaces the listeners with ones for the new pair.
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

        // Slot 2 repeats slot 1's steps for index 1.
        if (size > 1) {
            RankUserPairEntity rankUserPairEntity = topTodayList.get(1);
            final RankUserEntity left = rankUserPairEntity.getLeft();
            final RankUserEntity right = rankUserPairEntity.getRight();

            ImageUtils.setCircleImage(mContext, left.getHead(), iv_head_left2);
            tv_user_name_left2.setText(left.getName());

            ImageUtils.setCircleImage(mContext, right.getHead(), iv_head_right2);
            tv_user_name_right2.setText(right.getName());
            tv_hot_count2.setText("" + left.getValue());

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

        // Slot 3 takes index 2; entries from index 3 on are shown by the list below this header,
        // not here.
        if (size > 2) {
            RankUserPairEntity rankUserPairEntity = topTodayList.get(2);
            final RankUserEntity left = rankUserPairEntity.getLeft();
            final RankUserEntity right = rankUserPairEntity.getRight();

            ImageUtils.setCircleImage(mContext, left.getHead(), iv_head_left3);
            tv_user_name_left3.setText(left.getName());

            ImageUtils.setCircleImage(mContext, right.getHead(), iv_head_right3);
            tv_user_name_right3.setText(right.getName());
            tv_hot_count3.setText("" + left.getValue());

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


    private void clickHead(String uid) {
        //判断是否是自己
        if (uid.equals(getUid())) {
            // Here the uid is compared as text with the stored "Uid" string, with no parsing, so
            // both must be written the same way, e.g. "1024" equals "1024". A match opens the self
            // page.
            Intent it = new Intent(mContext, UserInfoSelfActivity.class);
            mContext.startActivity(it);
        } else {
            // Any other uid opens the other-user page with a UserInfo holding that uid, plus
            // greet_from 3.
            UserInfo userInfo = new UserInfo();
            userInfo.setUid(uid);
            Intent it = new Intent(mContext, UserInfoOtherActivity.class);
            it.putExtra("userInfo", userInfo);
            it.putExtra("greet_from", 3);
            mContext.startActivity(it);
        }
    }


    private String getUid() {
        // Read from stored user info on each tap; unlike the list views, nothing is cached here.
        return SharedPreEditor.getUserInfo(mContext,
                "Uid");
    }
}
