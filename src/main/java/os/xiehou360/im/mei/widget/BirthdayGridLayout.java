/*
 * Shows a grid of birthday entries, each with a round avatar, a name, a day text from Commtool and
 * a selected or unselected mark. setContent must run before the grid shows anything: it stores the
 * list, the click callback and an index offset, and builds the BirthdayAdapter. Tapping a cell
 * first reports the new selection and the offset-adjusted index to the ItemClickListener. It then
 * flips the entry's selected flag in the shared list and redraws the grid.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branevia.imageview.loader.ImageLoader;

import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.birthday.ItemClickListener;
import os.xiehou360.im.mei.domain.BirthdayBlessInfo;
import os.xiehou360.im.mei.utils.Commtool;

public class BirthdayGridLayout extends LinearLayout {
	private ItemClickListener itemClickListener;
	private MyGridView gridview;
	/**
	 * Added to a cell's position before the position reaches the listener; with fromIndex 8, the
	 * third cell (position 2) reports 10.
	 */
	private int fromIndex;
	/**
	 * This is the same list object the adapter holds, so changes made here through changeData are
	 * what the adapter draws.
	 */
	private List<BirthdayBlessInfo> mybirthdayBlessInfos;
	 private Context context;
	 private BirthdayAdapter birthdayAdapter;
	public BirthdayGridLayout(Context context){
		super(context);
		this.context=context;
		init();
	}
	public BirthdayGridLayout(Context context, AttributeSet attrs){
		super(context,attrs);
		this.context=context;
		init();
	}
	/**
	 * Inflates the grid layout with this view as parent and looks up the grid; both constructors
	 * call it, so gridview is set before setContent can run.
	 */
	public void init(){
		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		layoutInflater.inflate(R.layout.include_birthday_gridview, this); 
		gridview=(MyGridView)findViewById(R.id.gridview);		
	}
	public void setContent(List<BirthdayBlessInfo> birthdayBlessInfos,ItemClickListener itemClickListener,int fromIndex){
		this.fromIndex=fromIndex;
		this.itemClickListener=itemClickListener;
		mybirthdayBlessInfos=birthdayBlessInfos;
		     // A fresh adapter on each call drops any cell views built for the previous list.
		     birthdayAdapter=new BirthdayAdapter(birthdayBlessInfos);
			 gridview.setAdapter(birthdayAdapter);
		
	}
	public void setOnitemClick(AdapterView.OnItemClickListener onItemClickListener){
		gridview.setOnItemClickListener(onItemClickListener);
		
	}
	/**
	 * Writes the new flag into the entry and redraws. The list handed to the adapter is the one it
	 * already holds, so only notifyDataSetChanged makes the change visible.
	 */
	private void changeData(int pos,boolean selected){
		mybirthdayBlessInfos.get(pos).setSelected(selected);
		birthdayAdapter.setBirthdayBlessInfos(mybirthdayBlessInfos);
		birthdayAdapter.notifyDataSetChanged();
	}
	class BirthdayAdapter extends BaseAdapter{
		LayoutInflater layoutInflater;
		List<BirthdayBlessInfo> birthdayBlessInfos;
		ImageLoader imageLoader =null;
		public BirthdayAdapter(List<BirthdayBlessInfo> birthdayBlessInfos){
			layoutInflater = LayoutInflater.from(context);
			imageLoader = ImageLoader.getInstance(context);
			this.birthdayBlessInfos=birthdayBlessInfos;
		}
		public List<BirthdayBlessInfo> getBirthdayBlessInfos() {
			return birthdayBlessInfos;
		}
		public void setBirthdayBlessInfos(
				List<BirthdayBlessInfo> birthdayBlessInfos) {
			this.birthdayBlessInfos = birthdayBlessInfos;
		}
		@Override
		public int getCount() {
			return birthdayBlessInfos.size();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder=null;
			if(convertView==null){
				convertView=layoutInflater.inflate(R.layout.list_item_birthday,null);
				holder=new ViewHolder();
				holder.head_img=(ImageView)convertView.findViewById(R.id.head_img);
				holder.img_selcted=(ImageView)convertView.findViewById(R.id.img_selcted);
				holder.name_tv=(TextView)convertView.findViewById(R.id.name_tv);
				holder.time_tv=(TextView)convertView.findViewById(R.id.time_tv);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder)convertView.getTag();
			}
			final BirthdayBlessInfo birthdayBlessInfo=birthdayBlessInfos.get(position);
			// The default avatar shows until the round image loads.
			imageLoader.downloadRoundImage(birthdayBlessInfo.getHead(), holder.head_img,R.drawable.avatar);
			// A null name becomes an empty string before it reaches the TextView.
			holder.name_tv.setText(birthdayBlessInfo.getName()==null?"":birthdayBlessInfo.getName());
			holder.time_tv.setText(Commtool.getDaysBirthday(birthdayBlessInfo.getBirthday()));
			holder.img_selcted.setImageResource(birthdayBlessInfo.isSelected()
					?R.drawable.ic_birthday_selected:R.drawable.ic_birthday_unselected);
			// A new listener is attached on each bind, so a recycled cell always acts on the entry
			// at its current position.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The flag is read before the callback, which receives the new state; the
					// entry itself is flipped only afterwards, in changeData.
					boolean selected=birthdayBlessInfo.isSelected();
					itemClickListener.click(!selected,fromIndex+position);
					changeData(position, !selected);
				}
			});
			return convertView;
		}
		
	}
	 static final class ViewHolder {
		 ImageView head_img;
		ImageView img_selcted;
		TextView  name_tv;
		TextView  time_tv;
	}
}
