/*
 * Lists groups of tree props, one row per group; each row holds a nested grid backed by a new
 * TreeGridViewAdapter that shares this adapter's Context and Intent. A row's heading is picked
 * from its first prop's type, unless the Intent's extras have forOther set to true.
 */
package os.xiehou360.im.mei.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.cn.nortenex.andengine.model.TreeProp;

import java.util.ArrayList;

import os.xiehou360.im.mei.R;

public class TreeListViewAdapter extends BaseAdapter {

    private ArrayList<ArrayList<TreeProp>> mList;
    private Context mContext;
    private Intent mIntent;
    
    
    public TreeListViewAdapter(ArrayList<ArrayList<TreeProp>> mList, Context mContext, Intent mIntent) {
        this.mList = mList;
        this.mContext = mContext;
        this.mIntent = mIntent;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_choose, null);
            holder.name = (TextView) convertView.findViewById(R.id.item_choose_name);
            holder.gridView = (GridView) convertView.findViewById(R.id.item_choose_gridview);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        if (mList != null) {
            ArrayList<TreeProp> entity = mList.get(position);
            if (entity != null && entity.size() > 0) {
                
                //显示gridview
                TreeGridViewAdapter adapter = new TreeGridViewAdapter(mContext, entity, mIntent);
                holder.gridView.setAdapter(adapter);
                
                // A null Intent, or one without extras, leaves isForOther false, so the heading is
                // shown.
                Bundle bundle = null;
                if(mIntent!=null){
                    bundle = mIntent.getExtras();
                }
                boolean isForOther =false;
                if(bundle!=null){
                    isForOther = bundle.getBoolean("forOther",false);
                }
                if(!isForOther){
                    //显示上面标题
                    if(entity.get(0).getType()==2){
                        holder.name.setText("化肥:");
                    }else if(entity.get(0).getType()==3){
                        holder.name.setText("生命值恢复:");
                    }
                }
            }
        }
        
        return convertView;
    }

    class ViewHolder {
        TextView name;
        GridView gridView;
    }
    
}
