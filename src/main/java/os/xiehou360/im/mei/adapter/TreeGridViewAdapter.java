/*
 * Shows tree props as grid cells, each with an image, a name and a price label whose unit suffix
 * and currency icon depend on the prop. Tapping a cell starts an activity for result. Store props
 * always use request code 101 and open an exchange screen chosen by type. Other props use 100 and
 * either open the exchange dialog or forward the Intent given at construction, carrying the prop's
 * details. The Context must be an Activity, because clicks cast it to start those screens.
 */
package os.xiehou360.im.mei.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.model.TreeProp;
import com.branevia.imageview.loader.ImageLoader;

import java.util.ArrayList;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.tree.TreeExchangeDlg;
import os.xiehou360.im.mei.activity.tree.TreeExchangeLift;
import os.xiehou360.im.mei.data.TipDataModeType;

public class TreeGridViewAdapter extends BaseAdapter {
    private ArrayList<TreeProp> mList;
    private Context mContext;
    /**
     * Shared by every cell; each click on a non-store, non-fruit prop writes the same three extras
     * into this one Intent before starting it, so each such click overwrites the last. It must be
     * non-null for that path.
     */
    private Intent mIntent;
    private Drawable diamon;
    private Drawable bean;
    private ImageLoader imageLoader;

    public TreeGridViewAdapter(Context context, ArrayList<TreeProp> list, Intent intent) {
        this.mContext = context;
        this.mList = list;
        this.mIntent = intent;
        imageLoader = ImageLoader.getInstance(mContext.getApplicationContext());
        // Both icons are loaded once here and reused for every cell's price label.
        diamon = mContext.getResources().getDrawable(R.drawable.pic_diamondlittle);
        bean = mContext.getResources().getDrawable(R.drawable.pic_beanlittle);
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        // A null list gives null; otherwise a position outside the list throws from the list's
        // get.
        return mList == null ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_gridview_object, null);

            holder.image = (ImageView) convertView.findViewById(R.id.item_object_image);
            holder.name = (TextView) convertView.findViewById(R.id.item_object_name);
            holder.info = (TextView) convertView.findViewById(R.id.item_object_amount);
            holder.view = (RelativeLayout) convertView.findViewById(R.id.item_object);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (mList != null) {
            TreeProp entity = mList.get(position);
            if (entity != null) {
                imageLoader.loadWidthoutResource(entity.getImageUrl(), holder.image);
                holder.name.setText(entity.getName());
                // Later checks replace this text; a store prop of type 0 ends with the 颗 unit,
                // because the type check runs after the store check.
                holder.info.setText(entity.getPrice());

                if (entity.getIsStoreProp()) {//美分果实
                    holder.info.setText(entity.getPrice() + "个");
                }
                if (entity.getType() == 0) {//果实
                    holder.info.setText(entity.getPrice() + "颗");
                }
                // Only non-store props get a currency icon: cost type 2 shows the diamond, 1 shows
                // the bean, and anything else clears the icon and sets its padding to zero. The
                // padding value is in pixels.
                if (!entity.getIsStoreProp()) {
                    //非道具 显示货币类型（美豆，美钻）
                    if (entity.getCostType() == 2) {
                        holder.info.setCompoundDrawablePadding(3);
                        holder.info.setCompoundDrawablesWithIntrinsicBounds(diamon, null, null, null);
                    } else if (entity.getCostType() == 1) {
                        holder.info.setCompoundDrawablePadding(3);
                        holder.info.setCompoundDrawablesWithIntrinsicBounds(bean, null, null, null);
                    } else {
                        holder.info.setCompoundDrawablePadding(0);
                        holder.info.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    }
                }

                holder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The prop is read from the list again by position when the click happens,
                        // so the click acts on whatever is at that index at that moment.
                        Bundle bundle = new Bundle();
                        // Store props pass only the serialized prop; type 0 opens the exchange
                        // dialog and every other type opens the lift screen, both with request
                        // code 101.
                        if (mList.get(position).getIsStoreProp()) {
                            if (mList.get(position).getType() == 0) {
                                bundle.putSerializable("info", mList.get(position));
                                Intent intent = new Intent(mContext, TreeExchangeDlg.class);
                                intent.putExtras(bundle);
                                ((Activity) mContext).startActivityForResult(intent, 101);
                            } else {
                                bundle.putSerializable("info", mList.get(position));
                                Intent intent = new Intent(mContext, TreeExchangeLift.class);
                                intent.putExtras(bundle);
                                ((Activity) mContext).startActivityForResult(intent, 101);
                            }
                        } else {
                            // Non-store props use request code 100, so their results come back
                            // under a different code than store exchanges.
                            if (mList.get(position).getType() == 0) {//果实
                                bundle.putSerializable("info", mList.get(position));
                                Intent intent = new Intent(mContext, TreeExchangeDlg.class);
                                intent.putExtras(bundle);
                                ((Activity) mContext).startActivityForResult(intent, 100);
                            } else {
                                // Props that are neither store props nor fruit reuse the
                                // constructor's Intent, adding the prop code, the TREE_USE_PROP
                                // mode type and the prop itself.
                                bundle.putInt("code", mList.get(position).getCode());
                                bundle.putSerializable("type", TipDataModeType.TREE_USE_PROP);
                                bundle.putSerializable("info", mList.get(position));
                                mIntent.putExtras(bundle);
                                ((Activity) mContext).startActivityForResult(mIntent, 100);
                            }

                        }

                    }
                });
            }
        }

        return convertView;
    }

    private class ViewHolder {
        ImageView image;
        TextView name;
        TextView info;
        RelativeLayout view;
    }

}
