/*
 * Binds each ChannelEntity into an include_channel_all_tag_item row with its name and heat, plus
 * the live user's circular avatar and nickname when a live entity is present.
 */
package os.xiehou360.im.mei.newincrease.adapter;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.newincrease.entity.ChannelEntity;
import os.xiehou360.im.mei.newincrease.entity.ChannelLiveEntity;
import os.xiehou360.im.mei.utils.ImageUtils;

public class ChannelAllTagAdapter extends BaseQuickAdapter<ChannelEntity,ChannelAllTagAdapter.HomeAllViewHolder> {

    public ChannelAllTagAdapter() {
        super(R.layout.include_channel_all_tag_item);
    }

    @Override
    protected void convert(HomeAllViewHolder helper, ChannelEntity item) {
        ChannelLiveEntity live = item.getLive();
        helper.setText(R.id.tv_channel_name,item.getName());
        // Concatenating with an empty string passes text, so the heat is not used as a string
        // resource id.
        helper.setText(R.id.tv_channel_hot,item.getHeat()+"");
        // Without a live entity, the default avatar and an empty nickname are set explicitly so a
        // recycled row does not keep the previous channel's host.
        if (live != null) {
            ImageUtils.setCircleImage(mContext,live.getLiveUserHead(),(ImageView) helper.getView(R.id.iv_head));
            helper.setText(R.id.tv_nickname,live.getLiveUserName());
        } else {
            ((ImageView) helper.getView(R.id.iv_head)).setImageResource(R.drawable.avatar);
            helper.setText(R.id.tv_nickname,"");
        }
    }

    class HomeAllViewHolder extends BaseViewHolder {
        public HomeAllViewHolder(View view) {
            super(view);
        }
    }

}
