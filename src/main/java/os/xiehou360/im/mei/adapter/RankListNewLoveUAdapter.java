/*
 * Lays RankInfo entries out three per row in rows inflated from activity_ranklist_love, and each
 * of the three slots shows two images, a value, a rank number and a rank badge. getCount reports
 * the number of rows, and getView maps row r to entries 3r, 3r+1 and 3r+2, filling each slot
 * through insertData. That method picks the badge style from the entry's overall rank and attaches
 * a click listener. The listener opens MarryMainActivity when the signed-in user's Uid, read once
 * in the constructor, matches either side of the entry, and MarryMainOtherActivity otherwise.
 */
package os.xiehou360.im.mei.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.model.RankInfo;
import com.branevia.imageview.loader.ImageLoader;

import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.marry.MarryMainActivity;
import os.xiehou360.im.mei.activity.marry.MarryMainOtherActivity;
import os.xiehou360.im.mei.utils.Commtool;

public class RankListNewLoveUAdapter extends BaseAdapter {

    private List<RankInfo> mData;
    private LayoutInflater mInflater;
    private ImageLoader mImageLoader;
    private LinearLayout.LayoutParams params;

    /**
     * Upward icon set on every slot's up image once, at inflation.
     */
    private int ids = R.drawable.icon_upward_pink;
    /**
     * Background used for the top three entries.
     */
    private int idt = R.drawable.bg_rank_pink;
    /**
     * Background used for entries at positions 3 through 98.
     */
    private int id = R.drawable.bg_rank_black_32;
    /**
     * IDs of the three slot containers in a row, indexed by slot 0..2.
     */
    private int[] idll = {R.id.fl1, R.id.fl2, R.id.fl3};
    /**
     * Badges for the first three entries. insertData indexes this by slot, which equals the
     * overall position only in row 0.
     */
    private int[] rank_top = {R.drawable.icon_rank_no_1, R.drawable.icon_rank_no_2, R.drawable.icon_rank_no_3};
    private Context mContext;
    /**
     * Signed-in user's Uid, read once in the constructor. The click handler compares it with each
     * entry's uid and tid.
     */
    private String selfUid;

    public RankListNewLoveUAdapter(Context context, List<RankInfo> data, int screenWidth) {
        mData = data;
        mInflater = LayoutInflater.from(context);
        mImageLoader = ImageLoader.getInstance(context);
        mContext = context;
        selfUid = SharedPreEditor.getUserInfo(context, "Uid");

        // Each slot is a square of side (screenWidth - 20dp) / 3 with 2dp margins. For example, at
        // screenWidth 1080 px and 20dp = 60 px, the side is 1020 / 3 = 340 px.
        params = new LinearLayout.LayoutParams((screenWidth - Commtool.dip2px(context, 20)) / 3, (screenWidth - Commtool.dip2px(context, 20)) / 3);
        params.setMargins(Commtool.dip2px(context, 2), Commtool.dip2px(context, 2),
                Commtool.dip2px(context, 2), Commtool.dip2px(context, 2));

    }

    @Override
    public int getCount() {
        // Number of rows, rounded up: (size + 2) / 3. For example, 7 entries give 9 / 3 = 3 rows,
        // the last holding one entry, and 0 entries give 0 rows.
        return mData != null ? (mData.size() + 2) / 3 : 0;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.activity_ranklist_love, null);
            // Every per-slot view array has length 3, one element per slot index in idll.
            viewHolder.ll = new RelativeLayout[3];
            viewHolder.first_img = new ImageView[3];
            viewHolder.second_img = new ImageView[3];
            viewHolder.up_img = new ImageView[3];
            viewHolder.back_img = new ImageView[3];
            viewHolder.value_tv = new TextView[3];
            viewHolder.index_tv = new TextView[3];
            viewHolder.iv_rank_hot = new ImageView[3];
            viewHolder.rl_rank_hot = new RelativeLayout[3];
            viewHolder.rl_rank_nothot = new RelativeLayout[3];
            viewHolder.all = new View[3];

            viewHolder.emp_view = convertView.findViewById(R.id.emp_view);

            // Each slot's children are looked up inside its own container, because all three slots
            // reuse the same child IDs.
            for (int i = 0; i < 3; i++) {
                viewHolder.ll[i] = (RelativeLayout) convertView.findViewById(idll[i]);
                viewHolder.first_img[i] = (ImageView) viewHolder.ll[i].findViewById(R.id.ranklist_img1);
                viewHolder.second_img[i] = (ImageView) viewHolder.ll[i].findViewById(R.id.ranklist_img2);
                viewHolder.up_img[i] = (ImageView) viewHolder.ll[i].findViewById(R.id.ranklist_up);
                viewHolder.back_img[i] = (ImageView) viewHolder.ll[i].findViewById(R.id.ranklist_back);
                viewHolder.value_tv[i] = (TextView) viewHolder.ll[i].findViewById(R.id.ranklist_value);
                viewHolder.index_tv[i] = (TextView) viewHolder.ll[i].findViewById(R.id.ranklist_index);
                viewHolder.iv_rank_hot[i] = (ImageView) viewHolder.ll[i].findViewById(R.id.ranklist_back_hot);
                viewHolder.rl_rank_hot[i] = (RelativeLayout) viewHolder.ll[i].findViewById(R.id.rl_rank_hot);
                viewHolder.rl_rank_nothot[i] = (RelativeLayout) viewHolder.ll[i].findViewById(R.id.rl_rank_not_hot);
                viewHolder.all[i] = viewHolder.ll[i].findViewById(R.id.ranklist);

                // The shared size params and the upward icon are applied only when the row is
                // inflated, so recycled rows keep them without redoing it.
                viewHolder.ll[i].setLayoutParams(params);
                viewHolder.up_img[i].setImageResource(ids);
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The upper bound is the same row count as getCount. Positions outside it leave the
        // recycled row unchanged.
        if (position <= (mData.size() + 2) / 3 - 1 && position >= 0) {
            // The empty spacer view shows only above the first row.
            if (position == 0) {
                viewHolder.emp_view.setVisibility(View.VISIBLE);
            } else {
                viewHolder.emp_view.setVisibility(View.GONE);
            }
            // All three slots are made visible again first, because a recycled row may have hidden
            // some of them as a partial last row.
            viewHolder.all[0].setVisibility(View.VISIBLE);
            viewHolder.all[1].setVisibility(View.VISIBLE);
            viewHolder.all[2].setVisibility(View.VISIBLE);
            // The last row may be partial, and size % 3 tells how many entries it holds. Remainder
            // 1 fills only slot 0, remainder 2 fills slots 0 and 1, and remainder 0 fills all
            // three. For example, 7 entries give a last row (row 2) holding only entry 6.
            if (position == getCount() - 1) {
                insertData(mData.get(position * 3), viewHolder, 0, position * 3);
                if (mData.size() % 3 == 1) {
                    // INVISIBLE rather than GONE keeps the empty slots' space, so the filled slots
                    // stay in their columns.
                    viewHolder.all[1].setVisibility(View.INVISIBLE);
                    viewHolder.all[2].setVisibility(View.INVISIBLE);
                } else if (mData.size() % 3 == 2) {
                    insertData(mData.get(position * 3 + 1), viewHolder, 1, position * 3 + 1);
                    viewHolder.all[2].setVisibility(View.INVISIBLE);
                } else {
                    insertData(mData.get(position * 3 + 1), viewHolder, 1, position * 3 + 1);
                    insertData(mData.get(position * 3 + 2), viewHolder, 2, position * 3 + 2);
                }
            } else {
                // A full row binds entries 3r, 3r+1 and 3r+2 into slots 0..2.
                for (int i = 0; i < 3; i++) {
                    insertData(mData.get(position * 3 + i), viewHolder, i, position * 3 + i);
                }
            }
        }
        return convertView;
    }

    class ViewHolder {
        public View emp_view;
        public View[] all;

        public RelativeLayout[] ll;
        public TextView[] index_tv;
        public ImageView[] first_img;
        public ImageView[] second_img;
        public ImageView[] up_img;
        public ImageView[] back_img;
        public ImageView[] iv_rank_hot;
        public TextView[] value_tv;
        public RelativeLayout[] rl_rank_hot;
        public RelativeLayout[] rl_rank_nothot;
    }

    /**
     * Fills one slot, where i is the slot index 0..2 and position is the entry's overall index in
     * mData.
     */
    private void insertData(final RankInfo info, ViewHolder viewHolder, int i, int position) {
        viewHolder.index_tv[i].setText((position + 1) + "");
        viewHolder.value_tv[i].setText(info.getValue() + "");
        // Positions 0..2 get the pink background and the hot badge from rank_top. Positions 3..98
        // get the black background and the plain layout. From position 99 (rank 100) onward, the
        // number, background and both badge layouts are hidden.
        if (position < 3) {
            viewHolder.index_tv[i].setVisibility(View.VISIBLE);
            viewHolder.back_img[i].setVisibility(View.VISIBLE);
            viewHolder.back_img[i].setImageResource(idt);
            viewHolder.rl_rank_hot[i].setVisibility(View.VISIBLE);
            viewHolder.rl_rank_nothot[i].setVisibility(View.GONE);
            viewHolder.iv_rank_hot[i].setImageResource(rank_top[i]);
        } else if (position < 99) {
            viewHolder.index_tv[i].setVisibility(View.VISIBLE);
            viewHolder.back_img[i].setVisibility(View.VISIBLE);
            viewHolder.back_img[i].setImageResource(id);
            viewHolder.rl_rank_hot[i].setVisibility(View.GONE);
            viewHolder.rl_rank_nothot[i].setVisibility(View.VISIBLE);
        } else {
            viewHolder.index_tv[i].setVisibility(View.GONE);
            viewHolder.back_img[i].setVisibility(View.GONE);
            viewHolder.rl_rank_hot[i].setVisibility(View.GONE);
            viewHolder.rl_rank_nothot[i].setVisibility(View.GONE);
        }
        // The images are crossed relative to RankListNewLoveAdapter: tHead goes into the first
        // image and the image URL into the second.
        mImageLoader.download(info.gettHead(), viewHolder.first_img[i], R.drawable.commhead);
        mImageLoader.download(info.getImageUrl(), viewHolder.second_img[i], R.drawable.commhead);

        // A new listener replaces the slot's old one on each bind, so a recycled slot always acts
        // on its current entry.
        viewHolder.all[i].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens until the signed-in Uid and the entry's uid are both present.
                if (selfUid != null && info != null && info.getUid() != null) {
                    boolean selfFlag = false;
                    // The entry counts as the user's own if either uid or tid equals the signed-in
                    // Uid.
                    if (info.getUid().equals(selfUid) || info.getTid().equals(selfUid)) {
                        selfFlag = true;
                    }

                    // Both branches pass the entry's uid and the match flag. The flag also decides
                    // which activity is started.
                    if (selfFlag) {
                        Intent it = new Intent(mContext, MarryMainActivity.class);
                        it.putExtra("uid", info.getUid());
                        it.putExtra("self", selfFlag);
                        mContext.startActivity(it);
                    } else {
                        Intent it = new Intent(mContext, MarryMainOtherActivity.class);
                        it.putExtra("uid", info.getUid());
                        it.putExtra("self", selfFlag);
                        mContext.startActivity(it);
                    }
                }
            }
        });
    }
}
