/*
 * Shows conference seats in a four-column RecyclerView grid inside a LinearLayout and turns a
 * tapped cell into its GuestLiveSeatEntity for an OnItemClickListener. setData replaces the
 * adapter's seats, and showHemotion passes a broadcast's user id and message to the adapter.
 */
package os.xiehou360.im.mei.newincrease.widget.channel;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.newincrease.adapter.ChannelConferenceViewAdapter;
import os.xiehou360.im.mei.newincrease.entity.ChannelHemotionBroadcastEntity;
import os.xiehou360.im.mei.newincrease.entity.GuestLiveSeatEntity;

public class ChannelConferenceView extends LinearLayout{

    private View view;
    private RecyclerView rv_conference_pos;
    private ChannelConferenceViewAdapter adapter;
    private OnItemClickListener mListener;

    /**
     * Only constructors taking an AttributeSet exist, so the view is created from layout XML or
     * with explicit attributes.
     */
    public ChannelConferenceView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ChannelConferenceView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout's views as children of this
        // LinearLayout.
        view = inflater.inflate(R.layout.include_channel_conference_view,this);
        rv_conference_pos = (RecyclerView) view.findViewById(R.id.rv_conference_pos);
        GridLayoutManager manager = new GridLayoutManager(getContext(), 4);
        rv_conference_pos.setLayoutManager(manager);
        adapter = new ChannelConferenceViewAdapter();
        rv_conference_pos.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Looks up the clicked seat by its adapter position in the adapter's current data
                // list.
                List<GuestLiveSeatEntity> lists = adapter.getData();
               if (mListener != null){
                   mListener.onItemClick(lists.get(position));
               }

            }
        });
    }

    /**
     * Null or empty lists are ignored, so the grid keeps the seats it already shows.
     */
    public void setData(List<GuestLiveSeatEntity> mConferenceSeq){
        if (mConferenceSeq != null && mConferenceSeq.size() > 0)
            adapter.setNewData(mConferenceSeq);
    }

    public void showHemotion(ChannelHemotionBroadcastEntity hemotionBroadcastEntity){
        if (hemotionBroadcastEntity != null){
            // A null broadcast is skipped, but a non-null one must have a non-null user.
            adapter.setHemotionData(hemotionBroadcastEntity.getUser().getUid(),hemotionBroadcastEntity.getMsg());
        }
    }

    /**
     * 设置item的监听
     * @param l
     */
    public void setOnItemClickListener(OnItemClickListener l){
        // A null argument is ignored, so once set, the listener cannot be cleared through this
        // method.
        if (l != null)
            mListener = l;
    }

    public interface OnItemClickListener{
        void onItemClick(GuestLiveSeatEntity seat);
    }
}
