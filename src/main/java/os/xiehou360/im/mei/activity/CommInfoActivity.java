/*
 * Shows a single-choice list of profile options chosen by the "type" extra, marks the row at index
 * "value", and returns the chosen text and index to the caller. onCreate runs getArray before the
 * adapter is set, because the adapter reads items for its row count. Clicks for types 11, 8 and 3
 * post SUCCESS straight to the handler. Type 9 sends the index through ChangeUserInfo, whose
 * despatch or handleErrorInfo callback posts SUCCESS or ERROR. The handler closes the loading
 * dialog and then either shows the error or sets the result and finishes.
 */
package os.xiehou360.im.mei.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.entity.ChangeUserInfo;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.umeng.analytics.MobclickAgent;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.utils.CommLoadingDialog;
import os.xiehou360.im.mei.utils.Commtool;

public class CommInfoActivity extends Activity implements HttpMsg{
	String items[];
	int type;
	private TextView title_text;
	private ListView listView;
	private ImageButton title_left_imgbtn;
	private Button title_right_btn;
	private int value;
	private String title;
	private String result;
	
	private final int ERROR = 2;
	private final int SUCCESS = 1;
	
	private Handler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//取消标题  
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comm_list);
		//umeng更新在线配置
		MobclickAgent.updateOnlineConfig(this);
		// The type decides which string array is loaded and how a click is handled, and it is
		// reused as the result code.
		type = getIntent().getIntExtra("type", 0);
		// This is the index of the item shown as already selected. Choosing an item
		// overwrites it with the clicked position.
		value = getIntent().getIntExtra("value", 0);
		title = getIntent().getStringExtra("title");
		title_left_imgbtn = (ImageButton) findViewById(R.id.title_left_imgbtn);
		title_left_imgbtn.setVisibility(View.VISIBLE);
		title_right_btn = (Button) findViewById(R.id.title_right_btn);
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText(title);
		listView = (ListView) findViewById(R.id.comm_lv);
		listView.setDivider(null);
		//获得数组信息
		getArray();
		initHandler();
		listView.setAdapter(new TypeAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The dialog opens on every click, and the handler closes it whichever message
				// arrives.
				CommLoadingDialog.showDialog(CommInfoActivity.this, "正在提交数据", 0);
				// The text comes from the keyed tag that getView stored on this row, so result
				// holds the label of the clicked row.
				result = (String)view.getTag(R.string.user_name);
				switch(type){
				case 11:
				case 8:
				case 3:
					value = position;
					handler.sendEmptyMessage(SUCCESS);
					break;
				case 9:
					// 只有职业选择会提交到服务器
					value = position;
					ChangeUserInfo c2 = new ChangeUserInfo(CommInfoActivity.this, CommInfoActivity.this);
					// Only the chosen index is sent, as a string in the seventh argument, and
					// every other field is null.
					c2.personInfo(null, null, null, null, null, null, String.valueOf(value), null, null, null, null, null);
					break;
				}
			}
		});
		//隐藏右按钮
		title_right_btn.setVisibility(View.GONE);
		// 返回
		title_left_imgbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override  
	protected void onResume() {  
	    super.onResume();//统计时长  
	    MobclickAgent.onResume(this);  
	       
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/**
	 * 获得数组信息
	 */
	private void getArray(){
		// For example, type 8 loads the education array, and its position numbers become the
		// values that are returned.
		switch(type){
		case 11:
			items = getResources().getStringArray(R.array.income);
			break;
		case 8:
			items = getResources().getStringArray(R.array.education);
			break;
		case 3:
			items = getResources().getStringArray(R.array.love_state);
			break;
		case 9:
			items = getResources().getStringArray(R.array.profession);
			break;
		}
	}
	/**
	 * 初始化handler
	 */
	private void initHandler(){
		// The handler is built before any click listener can post to it.
		handler = new Handler(){
			@SuppressLint("HandlerLeak")
			public void handleMessage(Message msg){
				super.handleMessage(msg);
				CommLoadingDialog.closeDialog();
				switch(msg.what){
				case ERROR:
					Commtool.messageBox(CommInfoActivity.this,String.valueOf(msg.obj));
					break;
				case SUCCESS:
					Intent it = new Intent();
					it.putExtra("data", result);
					it.putExtra("value", value);
					//返回数据
					setResult(type, it);
					finish();
					break;
				}
			}
		};
	}
	@Override
	public void despatch(Object obj) {
		// The message object is not read for SUCCESS, because the returned data comes from result
		// and value, which were set at click time.
		Message msg = new Message();
		msg.what = SUCCESS;
		msg.obj = obj;
		handler.sendMessage(msg);
	}
	@Override
	public void handleErrorInfo(String error) {
		Message msg = new Message();
		msg.what = ERROR;
		msg.obj = error;
		handler.sendMessage(msg);
	}
	@Override
	protected void onDestroy() {
		// Closing the dialog here stops it from outliving the activity if the user leaves while a
		// request is pending.
		CommLoadingDialog.closeDialog();
		super.onDestroy();
	}

	/**
	 * Both getItem and getItemId return the position itself.
	 */
	class TypeAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return items.length;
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
			ViewHolder holder;
			// Recycled rows reuse the ViewHolder stored as the untagged view tag, so findViewById
			// runs only when a row is first inflated.
			if(convertView == null)
			{
				convertView = LayoutInflater.from(CommInfoActivity.this).inflate(R.layout.comm_item, null);
				holder = new ViewHolder();
				holder.info_tv = (TextView) convertView.findViewById(R.id.textview);
				holder.select_icon = (ImageView) convertView.findViewById(R.id.comm_selector_ic);
				holder.layout = (RelativeLayout) convertView.findViewById(R.id.rl_bg);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.info_tv.setText(items[position]);
			// Only the row whose position equals value shows the check icon.
			if (position == value) {
				holder.select_icon.setVisibility(View.VISIBLE);
			} else {
				holder.select_icon.setVisibility(View.GONE);
			}
			// 设置列表的背景
			if (position == 0) {
				// 第1个item
				holder.layout.setBackgroundResource(R.drawable.list_above_nor);
			} else if (position == items.length-1){
				// 最后一个item
				holder.layout.setBackgroundResource(R.drawable.list_below_nor);
			} else {
				// 中间的item
				holder.layout.setBackgroundResource(R.drawable.list_middle_nor);
			}
			//存储选项文本以供点击时读取
			convertView.setTag(R.string.user_name, items[position]);
			// With 5 items, row 0 gets the top background, row 4 the bottom one and rows 1 to 3
			// the middle one. A one-item list gets the top background, because position 0 is
			// checked first.
			return convertView;
		}
		
	}
	
	static final class ViewHolder{
		TextView info_tv;
		RelativeLayout layout;
		ImageView select_icon;
	}
}
