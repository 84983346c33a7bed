/*
 * Shows a grid of emotion items, each captioned with its name and with its image loaded through
 * Glide.
 */
package os.xiehou360.im.mei.newincrease.adapter;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.newincrease.entity.Hemotion;

public class HemotionItemAdapter extends BaseQuickAdapter<Hemotion, HemotionItemAdapter.HemotionViewHolder> {

    /**
     * The data may be null, as the annotation allows, and is passed straight to the base adapter.
     */
    public HemotionItemAdapter(@Nullable List<Hemotion> data) {
        super(R.layout.item_hemotion_item, data);
    }

    @Override
    protected void convert(HemotionViewHolder helper, Hemotion item) {
        helper.setText(R.id.tv_hemotion_des, item.getName());
        // The avatar drawable is shown until the image arrives. DiskCacheStrategy.ALL keeps both
        // the source and the transformed image on disk, so later scrolls do not need to download
        // it again.
        Glide.with(mContext)
                .load(item.getImgUrl())
                .placeholder(R.drawable.avatar)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into((ImageView) helper.getView(R.id.iv_hemotion_img));
    }

    class HemotionViewHolder extends BaseViewHolder {
        public HemotionViewHolder(View view) {
            super(view);
        }
    }
}
