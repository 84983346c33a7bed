/*
 * Shows the age choices from Commtool.getAge as a single-choice list and returns the chosen age
 * index to the caller. The list is built in reverse order, so list positions and age indices are
 * linked by index = 4 - position, which assumes five entries. Tapping a different row moves the
 * check mark and returns result 1302 with key "age" at once. The back button returns the current
 * choice unchanged.
 */
package os.xiehou360.im.mei.activity.userinfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.AlinBaseActivity;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.MyListview;

public class SetAgeActivity extends AlinBaseActivity implements AdapterView.OnItemClickListener{

	private String[] Ages;
	private List<AgeInfo> mAgeInfos;
	private Myadapter myadapter;
	/**
	 * transferAge is the incoming age index; rtAge is the list position currently checked, kept as
	 * 4 - index.
	 */
	private int transferAge = -1, rtAge = -1;
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Tapping the row that is already checked does nothing and the screen stays open.
		if(position==rtAge){
			return;
		}
		
		if(position<mAgeInfos.size()){
			mAgeInfos.get(position).isSelected = true;
			// Unchecks the row marked before this tap, which relies on rtAge being a valid list
			// position.
			AgeInfo mAgeInfo = mAgeInfos.get(rtAge);
			mAgeInfo.isSelected = false;
			rtAge = position;
			changeView(0);
			Intent itIntent = new Intent();
			itIntent.putExtra("key", "age");
			// Turns the list position back into an age index: tapping position 1 returns 3.
			itIntent.putExtra("value", 4-rtAge);
	        setResult(1302, itIntent);
	        finish();
		}
	}
	
	@Override
	protected void setContView() {
		setContentView(R.layout.activity_setage);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		transferAge = getIntent().getIntExtra("age", 0);
		mAgeInfos = new ArrayList<SetAgeActivity.AgeInfo>();
		AgeInfo mAgeInfo;
		//4-0,3-1,2-2,1-3,0-4
		for(int i = Ages.length-1;i>-1;i--){
			mAgeInfo = new AgeInfo();
			mAgeInfo.name = Ages[i];
			if(i==transferAge){
				mAgeInfo.isSelected = true;
			}
			mAgeInfos.add(mAgeInfo);
		}
		
		// For example, incoming age 1 is checked at position 3, so rtAge is 3.
		rtAge = 4-transferAge;
		myadapter = new Myadapter(mAgeInfos, this);
		MyListview listview = (MyListview)findViewById(R.id.my_listview);
		listview.setAdapter(myadapter);
		listview.setOnItemClickListener(this);
	}
	@Override
	protected void initData() {
		Ages = Commtool.getAge();
	}

	@Override
	protected void initView() {
		title_left_tv.setText(R.string.back);
		title_tv.setText(R.string.age);
		title_right_tv.setVisibility(View.GONE);
	}

	@Override
	protected void handleMsg(Message msg) {
		
	}

	@Override
	protected void clickHandle(View v) {
		
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.title_left_tv:{
			Intent itIntent = new Intent();
			itIntent.putExtra("key", "age");
			// Returns the choice that was checked on entry, in the same key and value form as a
			// tap.
			itIntent.putExtra("value", 4-rtAge);
	        setResult(1302, itIntent);
			finish();
			break;
		}
		default :break;
		}
	}
	
	@Override
	protected void changeView(int type) {
		myadapter.notifyDataSetChanged();
	}
	
	class Myadapter extends BaseAdapter{
		private Context mContext;
		private List<AgeInfo> mData;
		
		Myadapter(List<AgeInfo> data,Context context){
			mData = data;
			mContext = context;
		}

		@Override
		public int getCount() {
			// A null list shows no rows.
			return mData==null?0:mData.size();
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
			ViewHolder holder= null;
			// Reuses a recycled row and its cached ViewHolder, so views are inflated only when the
			// list has none to spare.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_age, null);
				holder.nameTV = (TextView) convertView.findViewById(R.id.filter_age_item_tv);
				holder.selectBtn = (ImageView) convertView.findViewById(R.id.filter_age_item_iv);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			AgeInfo mAgeInfo = mData.get(position);
			holder.nameTV.setText(mAgeInfo.name);
			// Each row's check mark follows its own isSelected flag, so rebinding a reused row
			// never keeps a stale mark.
			if(mAgeInfo.isSelected){
				holder.selectBtn.setVisibility(View.VISIBLE);
			}else{
				holder.selectBtn.setVisibility(View.GONE);
			}
			return convertView;
		}
		
		class ViewHolder{
			ImageView selectBtn;
			TextView nameTV;
		} 
	}
	
	private class AgeInfo {
		boolean isSelected;
		String name;
	}
}
