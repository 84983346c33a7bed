/*
 * Shows ranked pairs of users side by side. Each row has both names and round avatars, the left
 * user's value as the heat count, and a rank number derived from the row position.
 */
package os.xiehou360.im.mei.newincrease.adapter;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.newincrease.entity.RankUserEntity;
import os.xiehou360.im.mei.newincrease.entity.RankUserPairEntity;
import os.xiehou360.im.mei.utils.ImageUtils;

public class TopMarryListAdapter extends BaseQuickAdapter<RankUserPairEntity, TopMarryListAdapter.TopThreeListViewHolder> {

    public TopMarryListAdapter() {
        super(R.layout.include_top_marry_item);
    }

    @Override
    protected void convert(TopThreeListViewHolder helper, RankUserPairEntity item) {
        RankUserEntity left = item.getLeft();
        RankUserEntity right = item.getRight();
        // The rank label is the layout position plus 3, so the first row shows 3 and the second
        // shows 4. The layout position also counts any header rows.
        helper.setText(R.id.tv_top_position, (helper.getLayoutPosition()+3)+"");
        helper.setText(R.id.tv_hot_count, left.getValue()+"");
        helper.setText(R.id.tv_user_name_left, left.getName());
        helper.setText(R.id.tv_user_name_right, right.getName());
        ImageUtils.setCircleImage(mContext, left.getHead(), (ImageView) helper.getView(R.id.iv_head_left));
        ImageUtils.setCircleImage(mContext, right.getHead(), (ImageView) helper.getView(R.id.iv_head_right));
        // Registers both avatars with the base adapter's child-click handling, so a listener can
        // tell the left avatar from the right one by view id.
        helper.addOnClickListener(R.id.iv_head_left).addOnClickListener(R.id.iv_head_right);
    }

    class TopThreeListViewHolder extends BaseViewHolder {
        public TopThreeListViewHolder(View view) {
            super(view);
        }
    }
}
