/*
 * A column of up to four banner image slots, plus a button that hides and shows the column.
 * setData takes one list of entities per slot and shows the image of each list's first entity. A
 * tap on a slot opens that entity's link through JumpActivityUtils. When the entity's pop value is
 * 1, the tap also removes it from the head of its list, so the slot then shows the next entity.
 * The list given to setData is kept and changed in place by these taps.
 */
package os.xiehou360.im.mei.newincrease.widget.channel;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.newincrease.entity.ChannelBannerEntity;
import os.xiehou360.im.mei.newincrease.utils.JumpActivityUtils;

public class ChannelRightBannerView extends LinearLayout implements View.OnClickListener {

    /**
     * Slots with indexes 0 to 3, in the same order as the outer list given to setData.
     */
    private ImageView[] iv_banners = new ImageView[4];
    private ImageView iv_banner_control;
    private LinearLayout ll_right_banner;
    private Context mContext;
    /**
     * One inner list per slot; only the head of each inner list is shown or used by a tap.
     */
    private List<List<ChannelBannerEntity>> mBannerList;

    public ChannelRightBannerView(Context context) {
        this(context,null);
    }

    public ChannelRightBannerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the root attaches the layout to this LinearLayout, so the lookups
        // below search the attached children.
        View mMenuView = inflater.inflate(R.layout.include_channel_right_banner_view,this);

        iv_banners[0] = (ImageView) mMenuView.findViewById(R.id.iv_right_banner_one);
        iv_banners[1] = (ImageView) mMenuView.findViewById(R.id.iv_right_banner_two);
        iv_banners[2] = (ImageView) mMenuView.findViewById(R.id.iv_right_banner_three);
        iv_banners[3] = (ImageView) mMenuView.findViewById(R.id.iv_right_banner_four);

        iv_banner_control = (ImageView) mMenuView.findViewById(R.id.iv_banner_control);

        ll_right_banner = (LinearLayout) mMenuView.findViewById(R.id.ll_right_banner);

        iv_banners[0].setOnClickListener(this);
        iv_banners[1].setOnClickListener(this);
        iv_banners[2].setOnClickListener(this);
        iv_banners[3].setOnClickListener(this);

        iv_banner_control.setOnClickListener(this);
    }

    public void setData(List<List<ChannelBannerEntity>> list){
        // A list that is null, empty or longer than four is ignored, and the previous data stays.
        // A shorter list leaves the slots from index list.size() onward as they were.
        if(list != null && list.size()>0 && list.size()<=4){
            mBannerList = list;
            for(int i = 0 ;i<list.size();i++){
                List<ChannelBannerEntity> banners = list.get(i);
                if(banners != null && banners.size()>0){
                    // DiskCacheStrategy.ALL makes Glide keep both the source and the resized image
                    // on disk, so the redraw after a tap can reuse cached files.
                    Glide.with(mContext).load(banners.get(0).getImgUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv_banners[i]);
                }else {
                    // A null or empty inner list blanks its slot; this is how a slot looks once
                    // every entity in it has been removed.
                    iv_banners[i].setImageDrawable(null);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_right_banner_one:
                imgClick(0);
                break;
            case R.id.iv_right_banner_two:
                imgClick(1);
                break;
            case R.id.iv_right_banner_three:
                imgClick(2);
                break;
            case R.id.iv_right_banner_four:
                imgClick(3);
                break;
            case R.id.iv_banner_control:
                // Hides or shows the banner column. The control icon becomes bth_banner_shouqi
                // when the column is hidden and bth_banner_zhangkai when it is shown.
                if(ll_right_banner.getVisibility() == View.VISIBLE){
                    ll_right_banner.setVisibility(GONE);
                    iv_banner_control.setImageResource(R.drawable.bth_banner_shouqi);
                }else{
                    ll_right_banner.setVisibility(VISIBLE);
                    iv_banner_control.setImageResource(R.drawable.bth_banner_zhangkai);
                }
                break;
        }
    }

    private void showBannerAnim(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotation", 0.0f, 180.0f);
        animator.setDuration(500);
        animator.start();
    }

    private void hideBannerAnim(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotation", 180.0f, 0.0f);
        animator.setDuration(500);
        animator.start();
    }

    private void imgClick(int i) {
        // The index check ignores taps on slots that the stored list does not reach.
        if (mBannerList != null && i < mBannerList.size()) {
            List<ChannelBannerEntity> channelBannerEntities = mBannerList.get(i);
            if (channelBannerEntities != null && channelBannerEntities.size() > 0) {
                // The head is read before it is removed, so the jump below still uses the tapped
                // entity's link. For example, with a slot holding [A, B] and A.pop == 1, the tap
                // opens A's link, removes A, and setData then draws B.
                ChannelBannerEntity bannerEntity = channelBannerEntities.get(0);
                if (bannerEntity.getPop() == 1) {
                    mBannerList.get(i).remove(0);
                }
                JumpActivityUtils jumpActivityUtils = new JumpActivityUtils(mContext);
                jumpActivityUtils.jumpToOtherActivity(bannerEntity.getLinkUrl());
                // Redraws every slot from the changed list; a slot whose last entity was removed
                // becomes blank.
                setData(mBannerList);
            }
        }
    }

}
