/*
 * Binds channel cards for the home list. Every card shows the name, heat count and cover image,
 * plus recommend and hot badges driven by the prior and champion values. When a channel has a live
 * host, the host's avatar and name appear, the state icon switches to its live variant and the
 * avatar starts rotating. Otherwise those views are hidden and the idle icon is shown.
 */
package os.xiehou360.im.mei.newincrease.adapter;

import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.newincrease.entity.ChannelEntity;

public class HomeMainAdapter extends BaseQuickAdapter<ChannelEntity, HomeMainAdapter.HomeMainViewHolder> {

    private List<ChannelEntity> channels;

    public HomeMainAdapter(@Nullable List<ChannelEntity> data) {
        super(R.layout.include_main_item, data);
        channels = data;
    }

    @Override
    protected void convert(HomeMainViewHolder holder, ChannelEntity item) {

        holder.setText(R.id.tv_name, item.getName())
                .setText(R.id.tv_attention_count, item.getHeat() + "");
        Glide.with(mContext).load(item.getImgUrl())
                .placeholder(R.drawable.img_talk_default)
                .dontAnimate()
                .error(R.drawable.img_talk_default)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into((ImageView) holder.getView(R.id.iv_background));

        // Any value of 1 or more shows the badge, and 0 or a negative value hides it. For example,
        // prior 2 shows the badge and prior 0 hides it.
        if (item.getPrior() >= 1) {
            holder.getView(R.id.iv_recommend).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.iv_recommend).setVisibility(View.GONE);
        }
        if (item.getChampion() >= 1) {
            holder.getView(R.id.iv_hot).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.iv_hot).setVisibility(View.GONE);
        }
        if (item.getLive() != null) {
            holder.setVisible(R.id.tv_user_name, true);
            holder.setVisible(R.id.cv_head, true);
            Glide.with(mContext).load(item.getLive().getLiveUserHead())
                    .placeholder(R.drawable.avatar)
                    .dontAnimate()
                    .error(R.drawable.avatar)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into((ImageView) holder.getView(R.id.cv_head));
            holder.setText(R.id.tv_user_name, item.getLive().getLiveUserName());
            holder.setImageResource(R.id.iv_state, R.drawable.img_zhibozhong_zhibo);

            // This is called on each bind, so a rebound live card gets a fresh animation that
            // replaces the old one on the view.
            startRotateAnimation((ImageView) holder.getView(R.id.cv_head));
        } else {
            holder.setImageResource(R.id.iv_state, R.drawable.img_weizhibo_zhibo);
            holder.setVisible(R.id.tv_user_name, false);
            holder.setVisible(R.id.cv_head, false);
        }
    }

    /**
     * 开始旋转动画
     */
    public void startRotateAnimation(ImageView img) {
        // Makes one full turn every 4500 ms with a linear interpolator so the speed stays even,
        // and repeats without end until the view's animation is replaced or cleared.
        RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f,
                Animation.RESTART, 0.5f, Animation.RESTART, 0.5f);
        rotateAnimation.setDuration(4500);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setRepeatMode(Animation.INFINITE);
        img.startAnimation(rotateAnimation);
    }

    class HomeMainViewHolder extends BaseViewHolder{

        public HomeMainViewHolder(View view) {
            super(view);
        }
    }
}
