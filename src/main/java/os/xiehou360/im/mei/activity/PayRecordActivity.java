/*
 * Lists the user's income and spending records in a table, pages of up to 20 rows at a time.
 * onCreate requests page 1 behind a loading dialog; PayRecord answers through despatchRecord or
 * handleErrorInfo, which post Messages to the Handler. The Handler appends each page to
 * beanRecords, creates the adapter on the first non-empty page, and shows the footer only when a
 * full page arrived. Tapping the footer requests the next page, computed from how many records are
 * already held.
 */
package os.xiehou360.im.mei.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.PayRecord;
import com.cn.nortenex.andengine.factory.HttpMsg_Record;
import com.cn.nortenex.andengine.model.BeanRecord;

import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.utils.CommLoadingDialog;
import os.xiehou360.im.mei.utils.Commtool;

public class PayRecordActivity extends Activity implements HttpMsg_Record{

	private TableAdapter tableAdapter;
	private List<BeanRecord> beanRecords;
	private ListView stock_list_view;
	private View seperator_view;
	private ImageButton title_left_imgbtn;
	private TextView title_text;
	private Button title_right_btn;
	private Handler lvHandler;
	private View foot;
	ProgressBar progressBar;
	String uidString;
	/**
	 * 1 selects the bean-record title; any other value selects the points-record title. Both are
	 * sent to PayRecord unchanged.
	 */
	int type;
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pay_record_table);
				
		seperator_view = getLayoutInflater().inflate(R.layout.seperator_view, null);
		// Defaults to 1 when the caller passes no "type" extra.
		type=getIntent().getIntExtra("type", 1);
		uidString=SharedPreEditor.getUserInfo(PayRecordActivity.this, "Uid");
		stock_list_view = (ListView) findViewById(R.id.stock_list_view);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        foot = inflater.inflate(R.layout.list_footer, null, false);
        // Added before any adapter is set; the false flag keeps the footer from being selectable
        // as a list row.
        stock_list_view.addFooterView(foot, null, false);
        
		title_left_imgbtn=(ImageButton)findViewById(R.id.title_left_imgbtn);
		title_right_btn=(Button)findViewById(R.id.title_right_btn);
		title_text=(TextView)findViewById(R.id.title_text);
		
		title_left_imgbtn.setVisibility(View.VISIBLE);		
		title_left_imgbtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				PayRecordActivity.this.finish();
			}
		});
		title_right_btn.setVisibility(View.GONE);	
		title_text.setText(type==1?"魔豆收支记录":"积分收支记录");	
		// Hidden until a page with exactly 20 records arrives.
		foot.setVisibility(View.GONE);
		View foot_ll=foot.findViewById(R.id.foot_ll);
		progressBar=(ProgressBar)foot.findViewById(R.id.progressbar);
		foot_ll.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				progressBar.setVisibility(View.VISIBLE);
				PayRecord payRecord=new PayRecord(PayRecordActivity.this,PayRecordActivity.this);
				// The next page is derived from the records held, at 20 per page: with 40 records
				// this asks for page 3. beanRecords is non-null here because the footer is only
				// shown after a page has been stored.
				payRecord.getRecord(beanRecords.size()/20+1, uidString, type);
			}
		});
		
		lvHandler = getLvHandler();
		
		CommLoadingDialog.showDialog(PayRecordActivity.this,"正在加载记录列表...",R.string.about);
		PayRecord payRecord=new PayRecord(PayRecordActivity.this,PayRecordActivity.this);
		payRecord.getRecord(1, uidString, type);

	}

	@SuppressLint("HandlerLeak")
	private Handler getLvHandler() {
		return new Handler() {
			public void handleMessage(Message msg) {
				CommLoadingDialog.closeDialog();
				// -1 carries an error text in the Bundle; 2 carries a list of records in obj.
				if(msg.what == -1) {
					Commtool.messageBox(PayRecordActivity.this,msg.getData().getString("err"));
				}else if(msg.what == 2) {
					CommLoadingDialog.closeDialog();
					progressBar.setVisibility(View.GONE);					
					List<BeanRecord> beanRecordsList = (List<BeanRecord>) msg.obj;
					// An empty first page leaves beanRecords null and sets no adapter, so the list
					// stays blank.
					if(beanRecords == null) {
						if(beanRecordsList.size() > 0) {
							beanRecords = beanRecordsList;
							tableAdapter = new TableAdapter(R.layout.pay_record_item);
							stock_list_view.setAdapter(tableAdapter);
						}
					}
					else {
						beanRecords.addAll(beanRecordsList);
						tableAdapter.notifyDataSetChanged();
					}
					// A page of exactly 20 suggests more may follow; a shorter page means the last
					// one was reached and hides the footer.
					if(beanRecordsList.size() == 20) {//多出一页可显示
						foot.setVisibility(View.VISIBLE);
					}
					else {
						foot.setVisibility(View.GONE);
					}	
				}
			}
		};
	}
	@Override
	public void despatch(Object object) {
		
		
	}

	@Override
	public void handleErrorInfo(String errString) {
		CommLoadingDialog.closeDialog();
		Message msg = new Message();
		msg.what = -1;
		// getData creates the Bundle if the Message has none, so the error text can be stored
		// directly.
		msg.getData().putString("err", errString);
		lvHandler.sendMessage(msg);		
	}

	@SuppressWarnings("unchecked")
	@Override
	public void despatchRecord(Object object) {
		// Forwards the PayRecord result to the Handler, which casts obj to a List of BeanRecord.
		Message msg=new Message();
		msg.what=2;
		msg.obj=object;
		lvHandler.sendMessage(msg);
	}
	
    /**
     * Lays the rows out as a header at position 0, records at positions 1 through size, then one
     * separator row at the end.
     */
    class TableAdapter extends BaseAdapter {
    	LayoutInflater mLayoutInflater;
    	int layout;
    	
    	public TableAdapter(int layout) {
    		mLayoutInflater = LayoutInflater.from(PayRecordActivity.this);
    		this.layout = layout;
    	}
		
		@Override
		public int getCount() {
			// One header row plus one separator row besides the records; e.g. 3 records give 5
			// rows, with the separator at position 4.
			return beanRecords.size() + 2;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int id) {
			return id;
		}
		/**
		 * Turns a record type code into its label; any code not listed shows "空" (empty).
		 */
		public void setDetailText(TextView textView, int type) {
			switch (type) {
			case 10:
				textView.setText("购买礼物");
				break;
			case 11:
				textView.setText("购买商品");
				break;
			case 12:
				textView.setText("购买曝光");
				break;
			case 13:
				textView.setText("购买焦点");
				break;
			case 14:
				textView.setText("购买签到等级");
				break;
			case 15:
				textView.setText("购买热度用户聊天");
				break;
			case 16:
				textView.setText("发广播");
				break;
			case 17:
				textView.setText("购买道具");
				break;	
			case 20:
				textView.setText("充值魔豆");
				break;	
			case 21:
				textView.setText("移动充值");
				break;	
			case 22:
				textView.setText("充值卡充值");
				break;	
			case 30:
				textView.setText("任务奖励魔豆");
				break;	
			case 31:
				textView.setText("签到奖励魔豆");
				break;	
			case 32:
				textView.setText("上传照片奖励魔豆");
				break;
			case 33:
				textView.setText("关注微博奖励");
				break;
			case 34:
				textView.setText("系统赠送");
				break;
			case 35:
				textView.setText("第一次发广播奖励魔豆");
				break;
			case 36:
				textView.setText("获得勋章奖励魔豆");
				break;
			case 37:
				textView.setText("获得道具奖励魔豆");
				break;
			case 40:
				textView.setText("礼物返点");
				break;
			default:
				textView.setText("空");
				break;
			}
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The separator row is a single shared view, returned without binding.
			if(position == beanRecords.size()+1) {
				return seperator_view;
			}
			ViewHolder holder;//自定义容器
			// The separator carries no ViewHolder tag, so it is never reused for a record or
			// header row; a fresh row is inflated instead.
			if (convertView!=null && convertView != seperator_view){
				holder=(ViewHolder) convertView.getTag();
			} else 
			{
				convertView=mLayoutInflater.inflate(layout, null);	
				holder=new ViewHolder();				
				holder.date_tv=(TextView)convertView.findViewById(R.id.stock_code);
				holder.income_tv=(TextView)convertView.findViewById(R.id.stock_symbol);
				holder.outcome_tv=(TextView)convertView.findViewById(R.id.stock_last_price);
				holder.detail_tv=(TextView)convertView.findViewById(R.id.stock_change_price);
	
				convertView.setTag(holder);
	
			}		
			// Bind the data efficiently with the holder.
			if(position == 0) {
				holder.date_tv.setText("日期");
				holder.detail_tv.setText("明细");
				holder.outcome_tv.setText("支出");
				holder.income_tv.setText("收入");
				return convertView;
			}
			// Rows are shifted by one because position 0 is the header.
			holder.date_tv.setText(beanRecords.get(position-1).getTime());
			setDetailText(holder.detail_tv,beanRecords.get(position-1).getType());
			// Direction 1 puts the price in the spending column and 0 in the income column; any
			// other direction does the reverse.
			if(beanRecords.get(position-1).getDirection() == 1) {//支出
				holder.outcome_tv.setText(beanRecords.get(position-1).getPrice());
				holder.income_tv.setText("0");
			}
			else {//收入
				holder.outcome_tv.setText("0");
				holder.income_tv.setText(beanRecords.get(position-1).getPrice());
			}
			return convertView;	
		}
	}
	
    static final class ViewHolder {    
    	TextView date_tv;   
    	TextView detail_tv;
    	TextView income_tv;
    	TextView outcome_tv;
	}
}
