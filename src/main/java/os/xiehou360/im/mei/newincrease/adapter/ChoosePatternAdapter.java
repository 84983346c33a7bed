/*
 * Binds pattern templates into a chooser list. Each cell shows the template icon, a check mark
 * driven by the selected flag, and a background that switches on the clicked flag. The holder
 * looks up its child views once when it is created, and convert only changes visibility and
 * background for each item.
 */
package os.xiehou360.im.mei.newincrease.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.newincrease.entity.TemplateEntity;
import os.xiehou360.im.mei.utils.ImageUtils;
import os.xiehou360.im.mei.util.StringUtils;

public class ChoosePatternAdapter extends BaseQuickAdapter<TemplateEntity, ChoosePatternAdapter.ChoosePatternViewHolder> {

    public ChoosePatternAdapter() {
        super(R.layout.item_channel_choose_pattern);
    }

    @Override
    protected void convert(ChoosePatternViewHolder helper, TemplateEntity item) {
        // No load is started when the icon URL is null or empty.
        if (!StringUtils.isEmpty(item.getIconUrl())) {
            ImageUtils.setImageNoPlaceholder(mContext, item.getIconUrl(), helper.iv_pattern_bg);
        }
        // Selected and clicked are separate flags. A template can show the check mark while its
        // background stays unselected, and the reverse can also happen.
        if (item.getSelected() == 1) {
            helper.iv_pattern_choose.setVisibility(View.VISIBLE);
        } else {
            helper.iv_pattern_choose.setVisibility(View.GONE);
        }

        if (item.getClicked() == 1) {
            helper.rl_pattern_default.setBackgroundResource(R.drawable.bth_pattern_game_selected);
        } else {
            helper.rl_pattern_default.setBackgroundResource(R.drawable.bth_pattern_game_unselect);
        }
    }

    class ChoosePatternViewHolder extends BaseViewHolder {

        private RelativeLayout rl_pattern_default;
        private ImageView iv_pattern_bg;
        private TextView tv_pattern_name;
        private ImageView iv_pattern_choose;

        /**
         * Caches the child views so that convert can reuse them without looking them up again.
         */
        public ChoosePatternViewHolder(View view) {
            super(view);
            rl_pattern_default = (RelativeLayout) view.findViewById(R.id.rl_pattern_default);
            iv_pattern_bg = (ImageView) view.findViewById(R.id.iv_pattern_bg);
            tv_pattern_name = (TextView) view.findViewById(R.id.tv_pattern_name);
            iv_pattern_choose = (ImageView) view.findViewById(R.id.iv_pattern_choose);
        }
    }
}
