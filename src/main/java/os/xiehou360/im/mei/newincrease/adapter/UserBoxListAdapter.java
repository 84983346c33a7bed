/*
 * Lists head frames. Each cell loads the frame image. Owned frames show their expiry and a tick
 * when selected, and unowned frames are covered by a mask. changeSelectedHeadFrame moves the
 * selection by rewriting the flags on owned items and then redrawing the whole list.
 */
package os.xiehou360.im.mei.newincrease.adapter;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cn.nortenex.andengine.model.BoxHold;
import com.cn.nortenex.andengine.model.UserBox;

import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.utils.Commtool;

public class UserBoxListAdapter extends BaseQuickAdapter<UserBox, UserBoxListAdapter.UserBoxViewHolder> {

    public UserBoxListAdapter() {
        super(R.layout.item_head_frame_info);
    }

    @Override
    protected void convert(UserBoxViewHolder helper, UserBox item) {
        Glide.with(mContext)
                .load(item.getBox().getImgUrl())
                .placeholder(R.drawable.avatar)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into((ImageView) helper.getView(R.id.iv_head_frame));

        // No hold means the frame is not owned. The tick is hidden, the mask covers the cell, and
        // the time texts are left unchanged.
        if (item.getHold() == null) {
            helper.setVisible(R.id.iv_selected, false);
            helper.setVisible(R.id.rl_mask, true);
        } else {
            helper.setVisible(R.id.rl_mask, false);
            BoxHold hold = item.getHold();

            helper.setText(R.id.tv_time_content, mContext.getString(R.string.use_time));

            // An expiry of 0 means there is no end date and shows the fixed permanent label. Any
            // other value is formatted as year-month-day.
            if (hold.getExpireTime() == 0L) {
                helper.setText(R.id.tv_effective_time, "永久");
            } else {
                helper.setText(R.id.tv_effective_time, Commtool.getYMDTime(hold.getExpireTime()));
            }

            if (hold.getSelected() == 1) {
                helper.setVisible(R.id.iv_selected, true);
            } else {
                helper.setVisible(R.id.iv_selected, false);
            }
        }
    }

    /**
     * position is an index into getData(), not a layout position. The owned frame at that index
     * gets selected 1 and every other owned frame gets 0. If the index points at an unowned frame
     * or lies outside the list, no frame remains selected.
     */
    public void changeSelectedHeadFrame(int position) {
        List<UserBox> userBoxList = getData();
        for (int i = 0; i < getData().size(); i ++) {
            UserBox userBox = userBoxList.get(i);
            if (userBox.getHold() != null) {
                if (position == i) {
                    userBox.getHold().setSelected(1);
                } else {
                    userBox.getHold().setSelected(0);
                }
            }
        }

        notifyDataSetChanged();
    }

    class UserBoxViewHolder extends BaseViewHolder {
        public UserBoxViewHolder(View view) {
            super(view);
        }
    }
}
