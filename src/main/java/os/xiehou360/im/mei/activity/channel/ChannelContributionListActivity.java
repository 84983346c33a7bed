/*
 * A screen with two ranking tabs for one channel, day at index 0 and total at index 1, each shown
 * by a ChannelRankListFragment inside a ViewPager. The pager, the radio buttons and the
 * ScrollableLayout's current scroll target are kept in step from both directions. The channel id
 * comes from the launching intent and is passed to both fragments. The header, the rule URL and
 * the host user stay empty until other code calls setHeaderContent and setH5RuleUrl.
 */
package os.xiehou360.im.mei.activity.channel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.model.ChannelInfo;
import com.cn.nortenex.andengine.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.GeneralWebViewActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoSelfActivity;
import os.xiehou360.im.mei.adapter.ViewPagerAdapter;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.util.StringUtils;
import os.xiehou360.im.mei.utils.live.CircleTransform;
import os.xiehou360.im.mei.widget.RoundImageView;
import os.xiehou360.im.mei.widget.ScrollableLayout;
import os.xiehou360.im.mei.widget.UserNameTextView;

public class ChannelContributionListActivity extends FragmentActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener {

    private Context mContext;
    /**
     * Taken from the "id" extra and passed to both fragments; it is null if the extra is missing.
     */
    private String mChannelId;

    public TextView title_left_tv;
    public TextView title_right_tv;
    public TextView title_tv;
    
    private ScrollableLayout mScrollableLayout;
    private RadioGroup mRg;
    private RadioButton mDayRb,mTotalRb;
    private RoundImageView mCoverIv;
    private TextView mChannelNameTv;
    private UserNameTextView mMasterNameTv;
    private ImageView mHeadIv;
    private LinearLayout mMasterLl;
    private ViewPager mViewPager;
    private ViewPagerAdapter mAdapter;
    private List<Fragment> mFragmentList;
    /**
     * Null until setH5RuleUrl is called; tapping the rule button does nothing before then.
     */
    private String mH5RuleUrl;
    /**
     * Set only by setHeaderContent with a non-null user; the host row ignores taps until then.
     */
    private UserInfo mUserInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires this call before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_channel_contribution_list);
        mContext = this;
        // Read before initView, because the fragments created there receive it.
        mChannelId = getIntent().getStringExtra("id");

        title_left_tv = (TextView) findViewById(R.id.title_left_tv);
        title_right_tv = (TextView) findViewById(R.id.title_right_tv);
        title_tv = (TextView) findViewById(R.id.title_tv);
        title_left_tv.setText(R.string.back);
        title_tv.setText("贡献榜");
        title_right_tv.setText("规则");
        title_right_tv.setOnClickListener(this);

        title_left_tv.setOnClickListener(this);
        initView();
    }

    private void initView(){
        mFragmentList = new ArrayList<>();
        mMasterLl = (LinearLayout) findViewById(R.id.master_ll);
        mMasterLl.setOnClickListener(this);
        mScrollableLayout = (ScrollableLayout) findViewById(R.id.scrollableLayout);
        mRg = (RadioGroup) findViewById(R.id.rg);
        mDayRb = (RadioButton) findViewById(R.id.day_rb);
        mTotalRb = (RadioButton) findViewById(R.id.total_rb);
        mRg.setOnCheckedChangeListener(this);

        mCoverIv = (RoundImageView) findViewById(R.id.cover_iv);
        mChannelNameTv = (TextView) findViewById(R.id.channel_name_tv);
        mHeadIv = (ImageView) findViewById(R.id.head_iv);
        mMasterNameTv = (UserNameTextView) findViewById(R.id.master_name_tv);

        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        // The list order defines the indexes that both switch statements and the radio mapping
        // rely on.
        mFragmentList.add(ChannelRankListFragment.createInstanse(0,mChannelId));
        mFragmentList.add(ChannelRankListFragment.createInstanse(1,mChannelId));
        mAdapter = new ViewPagerAdapter(getSupportFragmentManager(),mFragmentList);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Checking a radio button fires onCheckedChanged, which calls setCurrentItem on
                // the page that is already current; ViewPager does not select it again, so the
                // round trip stops there.
                switch (position) {
                    case 0:
                        mDayRb.setChecked(true);
                        break;

                    case 1:
                        mTotalRb.setChecked(true);
                        break;
                }
                // Every fragment in the list must be a ChannelRankListFragment for this cast, and
                // the selected page's list becomes the one the ScrollableLayout scrolls.
                mScrollableLayout.getHelper().setCurrentScrollableContainer((ChannelRankListFragment)mFragmentList.get(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Set by hand because no page-selected event fires for the first page.
        mScrollableLayout.getHelper().setCurrentScrollableContainer((ChannelRankListFragment)mFragmentList.get(0));
    }

    public String getChannelId(){
        return mChannelId;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_tv:
                onBackPressed();
                break;
            case R.id.title_right_tv:
                gotoWebActivity();
                break;
            case R.id.master_ll:
                if(null != mUserInfo){
                    // Compares the host's uid with the stored "Uid". Your own profile opens with
                    // no extras; anyone else's opens with the user object and mainpage 1.
                    if (mUserInfo.getUid().equals(SharedPreEditor.getUserInfo(mContext, "Uid"))) {
                        Intent it = new Intent(mContext,
                                UserInfoSelfActivity.class);
                        startActivity(it);

                    } else {
                        Intent it = new Intent(mContext, UserInfoOtherActivity.class);
                        it.putExtra("userInfo", mUserInfo);
                        it.putExtra("mainpage", 1);
                        startActivity(it);
                    }
                }
                break;
            default:
                break;
        }
    }

    private void gotoWebActivity() {
        // With a null or empty URL the tap does nothing.
        if( StringUtils.isNotEmpty(mH5RuleUrl)){
            Intent intent = new Intent(mContext, GeneralWebViewActivity.class);
            intent.putExtra("name", "规则");
            intent.putExtra("url",mH5RuleUrl);
            startActivity(intent);
        }

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // A tab tap moves the pager and sets the scroll target directly; if the page really
        // changes, onPageSelected sets the same target again.
        switch (checkedId) {
            case R.id.day_rb:
                mViewPager.setCurrentItem(0);
                mScrollableLayout.getHelper().setCurrentScrollableContainer((ChannelRankListFragment)mFragmentList.get(0));
                break;
            case R.id.total_rb:
                mViewPager.setCurrentItem(1);
                mScrollableLayout.getHelper().setCurrentScrollableContainer((ChannelRankListFragment)mFragmentList.get(1));
                break;
        }
    }

    public void setH5RuleUrl(String h5RuleUrl){
        this.mH5RuleUrl = h5RuleUrl;
    }

    /**
     * A null argument leaves its part of the header as it was, so the two parts can be filled
     * separately.
     */
    public void setHeaderContent(ChannelInfo channelInfo,UserInfo userInfo) {
        if (null != channelInfo) {
            // Glide is bound to the application, not this activity, so the load follows the app's
            // lifecycle; DiskCacheStrategy.ALL caches both the source and the transformed image.
            Glide.with(XiehouApplication.getInstance())
                    .load(channelInfo.getImgUrl())
                    .placeholder(R.drawable.img_default)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(mCoverIv);
            mChannelNameTv.setText(channelInfo.getName());
        }

        if (null != userInfo) {
            this.mUserInfo = userInfo;
            // The host avatar is cropped to a circle, with the default avatar shown while it loads
            // or if it fails.
            Glide.with(XiehouApplication.getInstance())
                    .load(userInfo.getHead())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transform(new BitmapTransformation[]{new CircleTransform(XiehouApplication.getInstance())})
                    .placeholder(R.drawable.avatar)
                    .into(mHeadIv);
            mMasterNameTv.setText(userInfo.getName(),userInfo.getVipLevel(),userInfo.getUid());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
