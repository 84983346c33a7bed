/*
 * Lists ranked users by name and round avatar, one cell per user.
 */
package os.xiehou360.im.mei.newincrease.adapter;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.newincrease.entity.RankUserEntity;
import os.xiehou360.im.mei.utils.ImageUtils;

public class TopFamousListAdapter extends BaseQuickAdapter<RankUserEntity, TopFamousListAdapter.TopThreeListViewHolder> {

    public TopFamousListAdapter() {
        super(R.layout.include_top_famous_item);
    }

    @Override
    protected void convert(TopThreeListViewHolder helper, RankUserEntity item) {
        helper.setText(R.id.tv_name, item.getName());
        // Only the name and head are bound here. The head URL is drawn as a circle into the avatar
        // view, and the rank and value are not shown.
        ImageUtils.setCircleImage(mContext, item.getHead(), (ImageView) helper.getView(R.id.iv_user_head));
    }

    class TopThreeListViewHolder extends BaseViewHolder {
        public TopThreeListViewHolder(View view) {
            super(view);
        }
    }
}
