/*
 * Lists single ranked users, each with a rank number, name, value and round avatar.
 */
package os.xiehou360.im.mei.newincrease.adapter;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.newincrease.entity.RankUserEntity;
import os.xiehou360.im.mei.utils.ImageUtils;

public class TopThreeListAdapter extends BaseQuickAdapter<RankUserEntity, TopThreeListAdapter.TopThreeListViewHolder> {

    public TopThreeListAdapter() {
        super(R.layout.include_top_three_item);
    }

    @Override
    protected void convert(TopThreeListViewHolder helper, RankUserEntity item) {
        // The rank text is the layout position plus 3, so positions 0, 1 and 2 read 3, 4 and 5.
        // The numbers shift when header rows are present.
        helper.setText(R.id.tv_top_position, (helper.getLayoutPosition()+3)+"");
        helper.setText(R.id.tv_user_name, item.getName());
        // The value is joined with an empty string so that it is bound as text rather than as a
        // resource id.
        helper.setText(R.id.tv_hot_count, item.getValue()+"");
        ImageUtils.setCircleImage(mContext, item.getHead(), (ImageView) helper.getView(R.id.iv_head));
    }

    class TopThreeListViewHolder extends BaseViewHolder {
        public TopThreeListViewHolder(View view) {
            super(view);
        }
    }
}
