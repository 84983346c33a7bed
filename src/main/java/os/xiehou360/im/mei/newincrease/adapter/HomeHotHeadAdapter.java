/*
 * Fills a row of navigation entries with one image per entry, loading each entry's background URL
 * into the tag image.
 */
package os.xiehou360.im.mei.newincrease.adapter;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.newincrease.entity.main.NavItemEntity;
import os.xiehou360.im.mei.utils.ImageUtils;

public class HomeHotHeadAdapter extends BaseQuickAdapter<NavItemEntity, HomeHotHeadAdapter.HomeHotHeadViewHolder> {
    public HomeHotHeadAdapter() {
        super(R.layout.home_hot_head_item);
    }

    @Override
    protected void convert(HomeHotHeadViewHolder helper, NavItemEntity item) {
        // The image is the only content of the cell, so nothing else has to be reset when a holder
        // is reused.
        ImageUtils.setImageNoPlaceholder(mContext, item.getBgUrl(), (ImageView) helper.getView(R.id.iv_head_tag));
    }

    class HomeHotHeadViewHolder extends BaseViewHolder{
        public HomeHotHeadViewHolder(View view) {
            super(view);
        }
    }
}
