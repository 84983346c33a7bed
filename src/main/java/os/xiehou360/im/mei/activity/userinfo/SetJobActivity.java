/*
 * Lists the entries of Commtool.job as selectable jobs and returns the tapped one to the caller
 * right away. Rows are shifted against the array: row p shows entry p + 1, while the last row
 * shows entry 0, and the same mapping turns a tapped row back into the job value. The incoming
 * "job" extra sets current_job, which getView uses to draw the red selected mark. A tap updates
 * it, returns key "job", the value and type 6 with result code 1302, and finishes.
 */
package os.xiehou360.im.mei.activity.userinfo;

import android.content.Intent;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.MyListview;

public class SetJobActivity extends BaseActivity implements View.OnClickListener {
	
	private MyListview my_listview;
	private JobAdapter jobAdapter;
	private String[] jobaString ;
	/**
	 * job keeps the incoming value and current_job the highlighted one; new_job is -1 until a row
	 * is tapped.
	 */
	private int job,current_job;
	private int new_job = -1;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setjob);
		jobaString = Commtool.job;
		// Defaults to 0 when absent, which marks the last row.
		job = getIntent().getIntExtra("job", 0);
		current_job = job;
		
		findTitleView();
		initWidget();
	}
	
	private void initWidget() {
		my_listview = (MyListview) findViewById(R.id.my_listview);
		
		title_left_tv.setText(R.string.back);
		title_right_tv.setVisibility(View.GONE);
		title_tv.setText(R.string.job);
		title_left_tv.setOnClickListener(this);
		
		jobAdapter = new JobAdapter();
		my_listview.setAdapter(jobAdapter);
		my_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(position>=0){
					// the last row stands for job 0, the others for position + 1
					if(position==jobaString.length-1){
						new_job = 0;
						current_job = 0;
					} else {
						new_job = position+1;
						current_job = position+1;
					}
					// Redraws the selected mark before finishing.
					jobAdapter.notifyDataSetChanged();
					
					Intent itIntent = new Intent();
					itIntent.putExtra("key", "job");
					itIntent.putExtra("value", new_job);
					itIntent.putExtra("type", 6);
					// The result is set on every tap, even when the same job is picked again.
					setResult(1302, itIntent);
					
					finish();
				}
			}
		});
		
		// The title is made focusable in touch mode so requestFocus can take effect while the
		// screen is in touch mode.
		title_tv.setFocusable(true);
		title_tv.setFocusableInTouchMode(true);
		title_tv.requestFocus();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:
			finish();
			break;
		default:
			break;
		}
	}
	
	static final class ViewHolder {
		TextView profe_tv;
		ImageView profe_type_img;
		ImageView ic_selected_red;
		View line_view1,line_view2;
	}
	
	class JobAdapter extends BaseAdapter{
		LayoutInflater mLayoutInflater;
		Resources resources;
		LinearLayout.LayoutParams imageparams ,params;
		public JobAdapter(){
			mLayoutInflater = LayoutInflater.from(SetJobActivity.this);
			resources = getResources();
			// A 16 by 16 icon with 12 of right margin, and a 40 wide, 1 pixel high first separator
			// line; every size except the 1 goes through Commtool.dip2px.
			imageparams = new LinearLayout.LayoutParams(Commtool.dip2px(getApplicationContext(), 16), 	//代表长度
					Commtool.dip2px(getApplicationContext(), 16));		//代表高度
			imageparams.setMargins(0, 0, Commtool.dip2px(getApplicationContext(), 12), 0);
			params = new LinearLayout.LayoutParams(Commtool.dip2px(getApplicationContext(), 40), 	//代表长度
					1);		//代表高度
		}
		@Override
		public int getCount() {
			// One row per array entry; the shifted mapping shows every entry exactly once.
			return jobaString.length;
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
			ViewHolder viewHolder ;
			if(convertView==null){
				convertView = mLayoutInflater.inflate(R.layout.list_item_job, null);
				viewHolder = new ViewHolder();

				viewHolder.profe_type_img = (ImageView)convertView.findViewById(R.id.profe_type_img);
				viewHolder.profe_tv = (TextView)convertView.findViewById(R.id.profe_tv);
				viewHolder.ic_selected_red = (ImageView)convertView.findViewById(R.id.ic_selected_red);
				viewHolder.line_view1 = convertView.findViewById(R.id.line_view1);
				viewHolder.line_view2 = convertView.findViewById(R.id.line_view2);
				// Layout params are applied only when the row is inflated; recycled rows keep
				// them.
				viewHolder.line_view1.setLayoutParams(params); 
				viewHolder.profe_type_img.setLayoutParams(imageparams); 
				convertView.setTag(viewHolder);		//将holder保存到convertView中去
			}else{
				//如果convertView不为null，直接去取
				viewHolder = (ViewHolder)convertView.getTag();
			}
			// For example, with 5 entries rows 0 to 3 show entries 1 to 4 with their type icon,
			// and row 4 shows entry 0 without an icon.
			if(position==jobaString.length-1){
				viewHolder.profe_tv.setText(jobaString[0]);
				viewHolder.profe_type_img.setVisibility(View.GONE);
				if(current_job==0){
					viewHolder.ic_selected_red.setVisibility(View.VISIBLE);
				} else {
					viewHolder.ic_selected_red.setVisibility(View.GONE);
				}
			} else {
				viewHolder.profe_tv.setText(jobaString[position+1]);
				viewHolder.profe_type_img.setVisibility(View.VISIBLE);
				viewHolder.profe_type_img.setImageResource(Commtool.getJobType(position+1));
				if(current_job==position+1){
					viewHolder.ic_selected_red.setVisibility(View.VISIBLE);
				} else {
					viewHolder.ic_selected_red.setVisibility(View.GONE);
				}
			}
			
			// Only the last row gets the deep colour on both separators; both branches style both
			// lines so recycled rows drop the styling of their previous position.
			if(position==jobaString.length-1){
				viewHolder.line_view1.setBackgroundColor(resources.getColor(R.color.line_color_deep));
				viewHolder.line_view2.setBackgroundColor(resources.getColor(R.color.line_color_deep));
			} else {
				viewHolder.line_view2.setBackgroundColor(resources.getColor(R.color.line_color));
				viewHolder.line_view1.setBackgroundResource(R.drawable.bg_item_comm);
			}
			
			return convertView;
		}
		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			// The null check keeps null away from BaseAdapter, whose observable throws
			// IllegalArgumentException for a null observer.
			if (observer != null) {
				super.unregisterDataSetObserver(observer);
			}
		}
	}
}
