/*
 * Supplies the rows of the gift-recipient list. Position 0 is always the host row, and each later
 * position p shows the seat at list index p - 1, labelled with its seat number. Clicks are
 * reported as adapter positions through OnItemClickListener, and the popup maps them back to seats
 * with the same p - 1 offset.
 */
package os.xiehou360.im.mei.activity.channel;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.newincrease.entity.GuestLiveSeatEntity;

public class ChannelGiftChooseMicroAdapter extends RecyclerView.Adapter<ChannelGiftChooseMicroAdapter.ChooseMicroItemViewHolder> {

    private Context mContext;
    private LayoutInflater inflater;
    private List<GuestLiveSeatEntity> list;
    private OnItemClickListener listener;

    public ChannelGiftChooseMicroAdapter(Context context, List<GuestLiveSeatEntity> data) {
        mContext = context;
        // A null list becomes an empty one, so getItemCount is at least 1 and the host row always
        // shows.
        list = data == null ? new ArrayList<GuestLiveSeatEntity>() : data;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public ChooseMicroItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChooseMicroItemViewHolder(inflater.inflate(R.layout.item_choose_micro, parent, false));
    }

    @Override
    public void onBindViewHolder(ChooseMicroItemViewHolder holder, int position) {

        if (position == 0) {
            holder.tv_choose_micro_item.setText("给主持人");
        } else {
            // Shifted by one because the host takes position 0; with three seats, position 2 shows
            // list.get(1).
            GuestLiveSeatEntity info = list.get(position - 1);
            holder.tv_choose_micro_item.setText("给" + info.getSeq() + "号麦");
        }
        Log.i("onBindViewHolder", "position: " + position + "  , getItemCount = " + getItemCount());
        // Only the last row gets the divider background; three seats give four rows, so position 3
        // is last.
        if (position == getItemCount() - 1) {
            Log.i("onBindViewHolder", "onBindViewHolder: " + position);
            holder.divider.setBackgroundResource(R.drawable.bg_send_gift_divider);
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the host.
        return list.size() + 1;
    }

    class ChooseMicroItemViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_choose_micro_item;
        private View divider;

        public ChooseMicroItemViewHolder(View itemView) {
            super(itemView);
            tv_choose_micro_item = (TextView) itemView.findViewById(R.id.tv_choose_micro_item);
            divider = itemView.findViewById(R.id.divider);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the holder
                        // has no current position, and that value is passed on unchanged.
                        listener.onItemClick(getAdapterPosition());
                    }
                }
            });
        }
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        // A null argument is ignored, so a listener that has been set cannot be removed through
        // this method.
        if (l != null) {
            listener = l;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
