/*
 * Lays out one page of gift types as a grid of at most nine cells. Each cell shows the default
 * gift image and the type's name, and keeps its GiftInfo as the view tag. Tapping a cell reads
 * that tag and opens GiftListActivity with the GiftInfo as the "gift_type" extra.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.model.GiftInfo;

import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.GiftListActivity;
import os.xiehou360.im.mei.utils.Commtool;

public class GiftTypeItem extends LinearLayout {

	private Context context;
	
	private List<GiftInfo> data;
	
	private int screenheight;
	
	public GiftTypeItem(Context context,List<GiftInfo> data,int screenheight) {
		super(context);
		// A null list or more than nine entries throws before any view is built; an empty list is
		// accepted and gives an empty grid.
		if(data==null||data.size()>9){
			throw new RuntimeException();
		}
		this.screenheight=screenheight;
		this.context = context;
		this.data = data;
		initView();
	}
	
	private void initView() {
		View view = LayoutInflater.from(context).inflate(R.layout.gifttype_space_item, null);
		GridView gridview = (GridView) view.findViewById(R.id.gridview);
		GridAdapter simpleAdapter = new GridAdapter();
		// Screens 480 px tall or shorter get 20 dp between rows; taller ones get 40 dp.
		if(screenheight<=480){
			gridview.setVerticalSpacing(Commtool.dip2px(context, 20));
		}else{
			gridview.setVerticalSpacing(Commtool.dip2px(context, 40));
		}
		gridview.setAdapter(simpleAdapter);
		gridview.setOnItemClickListener(new ItemClickListener());
		addView(view, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	}
	
	class GridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the GiftInfo, so the click handler gets the item
			// from the view tag instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated only once; a recycled convertView is filled again for this position.
			if(convertView==null){
				convertView = LayoutInflater.from(context).inflate(R.layout.grid_item, null);
			}
			ImageView imageView=(ImageView) convertView.findViewById(R.id.imageView);
			// Every branch sets the same drawable, so each cell shows default_gift whatever its
			// position.
			if(position/2==0){
				imageView.setImageResource(R.drawable.default_gift);
			}else
			if(position/3==0){
				imageView.setImageResource(R.drawable.default_gift);
			}else{
				imageView.setImageResource(R.drawable.default_gift);
			}
			TextView textView = (TextView) convertView.findViewById(R.id.textView);
			textView.setText(data.get(position).getTypeName());
			// The tag is reset on every bind, so a recycled cell always carries the GiftInfo for
			// its current position.
			convertView.setTag(data.get(position));
			return convertView;
		}
		
	}
	
	class ItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Depends on getView having tagged this cell with its GiftInfo.
			GiftInfo giftTypeInfo=(GiftInfo) view.getTag();
			Intent intent=new Intent(context,GiftListActivity.class);
			intent.putExtra("gift_type", giftTypeInfo);
			context.startActivity(intent);
		}
	}

}
