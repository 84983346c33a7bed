/*
 * Binds each mic seat of a channel into a grid cell. A sealed seat shows one icon and an empty
 * seat another, while an occupied seat shows the occupant's round avatar, frame, mute badge and an
 * emotion animation view. setHemotionData stores a uid and an animation description, then asks
 * only the rows whose occupant has that uid to rebind. convert then calls showHemotionAnim, which
 * starts the frame animation on the matching seat and clears the stored uid. The stored entity and
 * uid are shared by these two paths, so they must be set before the rebind is requested.
 */
package os.xiehou360.im.mei.newincrease.adapter;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.channel.model.GuestLiveInfo;
import os.xiehou360.im.mei.newincrease.entity.CommonUserEntity;
import os.xiehou360.im.mei.newincrease.entity.GuestLiveSeatEntity;
import os.xiehou360.im.mei.newincrease.entity.HemotionAnimEntity;
import os.xiehou360.im.mei.newincrease.entity.UserGuestLiveEntity;
import os.xiehou360.im.mei.newincrease.widget.HemotionView;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.live.CircleTransform;

public class ChannelConferenceViewAdapter extends BaseQuickAdapter<GuestLiveSeatEntity, ChannelConferenceViewAdapter.ChannelConferenceViewHolder> {

    private List<GuestLiveSeatEntity> mConferenceSeq = new ArrayList<>();
    /**
     * Uid of the occupant who should play the pending emotion animation; 0 means none is pending.
     * It is cleared in showHemotionAnim.
     */
    private long animUid = 0l;
    /**
     * Last animation description passed to setHemotionData. It stays set after playback; only
     * animUid is reset.
     */
    private HemotionAnimEntity hemotionAnimEntity;

    public ChannelConferenceViewAdapter() {
        super(R.layout.item_conference_pos);
    }

    @Override
    protected void convert(ChannelConferenceViewHolder helper, GuestLiveSeatEntity item) {
        // Any non-zero value takes the last branch, which hides every occupant view whether or not
        // the seat holds a user.
        int mForbid = item.getForbid();  //是否被封麦

        if (mForbid == 0) {
            UserGuestLiveEntity mUserGuestLive = item.getUserGuestLive();  //userGuestLive为空则显示空位

            if (mUserGuestLive != null) {
                // Each branch sets the visibility of the head group, the placeholder icon and the
                // emotion view, because a recycled holder may carry any earlier state.
                helper.setVisible(R.id.rl_conference_head, true);
                helper.setVisible(R.id.iv_close_and_fend_conference, false);
                CommonUserEntity mUser = mUserGuestLive.getUser();
                GuestLiveInfo mGuestLive = mUserGuestLive.getGuestLive();

                Glide.with(mContext).load(mUser.getHead())
                        .placeholder(R.drawable.avatar)
                        .transform(new CircleTransform(mContext))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into((ImageView) helper.getView(R.id.iv_head));

                Commtool.setChannelHeadFrame(mUser.getAbox(), mContext, (ImageView) helper.getView(R.id.iv_head_frame));

                // A value of 0 hides the badge. Values 4 and 2 each have their own icon, and any
                // other non-zero value falls back to a third icon.
                int mute = mGuestLive.getMute(); //是否被禁麦

                if (mute == 0) {
                    helper.setVisible(R.id.iv_conference_mute, false);

                } else {
                    helper.setVisible(R.id.iv_conference_mute, true);

                    if (mute == 4) {
                        helper.setImageResource(R.id.iv_conference_mute, R.drawable.icon_bimai_xitong);
                    } else if(mute == 2) {
                        helper.setImageResource(R.id.iv_conference_mute, R.drawable.icon_bimai_red);
                    } else {
                        helper.setImageResource(R.id.iv_conference_mute, R.drawable.icon_bimai_ziji);
                    }
                }

                // This runs on every bind of an occupied seat, but the animation only starts when
                // this occupant's uid equals the pending animUid.
                showHemotionAnim(mUser, (HemotionView) helper.getView(R.id.iv_micro_hemotion));
                helper.setVisible(R.id.iv_micro_hemotion, true);

            } else {
                helper.setVisible(R.id.iv_micro_hemotion, false);
                helper.setVisible(R.id.rl_conference_head, false);
                helper.setVisible(R.id.iv_close_and_fend_conference, true);
                helper.setImageResource(R.id.iv_close_and_fend_conference, R.drawable.icon_kongwei);
            }
        } else {
            helper.setVisible(R.id.iv_micro_hemotion, false);
            helper.setVisible(R.id.rl_conference_head, false);
            helper.setVisible(R.id.iv_close_and_fend_conference, true);
            helper.setImageResource(R.id.iv_close_and_fend_conference, R.drawable.icon_fengmai);
        }
    }

    /**
     * Builds the frame list by joining the prefix to each poll entry, so prefix "a/" with polls
     * ["1","2"] gives ["a/1","a/2"]. The closing frame is the prefix plus the term. The rounds and
     * per-frame durations are then handed to the view.
     */
    private void showHemotionAnim(CommonUserEntity mUser, HemotionView hemotionView) {
        if (hemotionAnimEntity != null) {
            if (mUser.getUid() == animUid) {
                String[] imgs = new String[hemotionAnimEntity.getPolls().size()];
                for (int i = 0; i < hemotionAnimEntity.getPolls().size(); i++) {
                    imgs[i] = hemotionAnimEntity.getPrefix() + hemotionAnimEntity.getPolls().get(i);
                }
                String endImg = hemotionAnimEntity.getPrefix() + hemotionAnimEntity.getTerm();

                hemotionView.startAnimation(imgs, hemotionAnimEntity.getRound(),
                        hemotionAnimEntity.getPollSeconds(), endImg, hemotionAnimEntity.getTermSeconds());
            }
            // The reset runs whenever an entity is held, even when this seat did not match, so
            // later rebinds of the same seat do not replay the animation.
            animUid = 0l;
        }
    }

    /**
     * Seat numbers are treated as 1-based, so seq 1 refreshes adapter position 0. Every seat held
     * by uid is refreshed. When no seat matches, nothing is refreshed, but the uid and the entity
     * are still stored.
     */
    public void setHemotionData(long uid, HemotionAnimEntity msg) {
        this.animUid = uid;
        this.hemotionAnimEntity = msg;
        List<GuestLiveSeatEntity> list = getData();
        for (int i = 0; i < list.size(); i++) {
            GuestLiveSeatEntity item = list.get(i);
            UserGuestLiveEntity mUserGuestLive = item.getUserGuestLive();
            if (mUserGuestLive != null) {
                long tid = mUserGuestLive.getUser().getUid();
                int seq = item.getSeq();
                if (tid == uid) {
                    notifyItemChanged(seq - 1);
                }
            }
        }
    }

    class ChannelConferenceViewHolder extends BaseViewHolder {
            public ChannelConferenceViewHolder(View view) {
                super(view);
            }
    }
}
