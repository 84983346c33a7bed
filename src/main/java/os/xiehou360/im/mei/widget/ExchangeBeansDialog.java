/*
 * Pops up a list of PayInfo offers, each row showing its bean amount and a button with its diamond
 * amount, plus a finish button that dismisses the dialog. The constructor inflates
 * include_exchange_bean_dialog and wires that button. showDialogList must then supply the activity
 * and the list before the adapter is created, because TypeAdapter reads both fields. Row buttons
 * get their click handlers from the activity's getExchangeClick, so the dialog itself carries out
 * no exchange.
 */
package os.xiehou360.im.mei.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.nortenex.andengine.model.PayInfo;

import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.recharge.RechargeMainActivity;

/**
 * 类说明：兑换魔豆对话框
 */
public class ExchangeBeansDialog extends Dialog
{
	Context context;
	ListView listview;
	Button btn_finish;
	TypeAdapter typeAdapter;
	TextView dialog_text;
	RechargeMainActivity rechargeMainActivity;
	List<PayInfo> payInfos;
	
	private ViewGroup mViewGroup = null;
	
	class TypeAdapter extends BaseAdapter{

		public TypeAdapter(){
		}
		
		@Override
		public int getCount() {
			// Reads the outer payInfos field, which showDialogList assigns before the adapter is
			// created.
			return payInfos.size();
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
			final ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.list_item_exchange_beans, null);
				
				holder = new ViewHolder();
				holder.name_tv = (TextView)convertView.findViewById(R.id.name_tv);
				
				holder.devide_view = convertView.findViewById(R.id.devide_view);
				
				holder.operation_btn = (Button)convertView.findViewById(R.id.operation_btn);
				
				
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Only the last row hides the divider: with three offers, position 2 has none, while
			// positions 0 and 1 keep theirs.
			if (position == (payInfos.size()-1)) {
				holder.devide_view.setVisibility(View.GONE);
			}else {
				holder.devide_view.setVisibility(View.VISIBLE);
			}
			
			holder.name_tv.setText(payInfos.get(position).getBean()+"魔豆");
			
			holder.operation_btn.setText(payInfos.get(position).getDiamond()+"钻石");
			
			// The listener is set on every bind, not just on inflation, because a recycled row
			// must call back with its new position and offer.
			holder.operation_btn.setOnClickListener(rechargeMainActivity.getExchangeClick(position, payInfos.get(position)));

			return convertView;
		}
		
	}

	static final class ViewHolder
	{
		TextView name_tv;
		View devide_view;

		Button operation_btn;
	}
	
	public ExchangeBeansDialog(Context context) {
		super(context, R.style.MyDialogStyle);
		this.context = context;
		
		LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mViewGroup = (ViewGroup) mLayoutInflater.inflate(R.layout.include_exchange_bean_dialog, null);
		
		btn_finish = (Button) mViewGroup.findViewById(R.id.btn_finish);
		
		listview = (ListView) mViewGroup.findViewById(R.id.listview);

		dialog_text = (TextView) mViewGroup.findViewById(R.id.dialog_text);
		
		btn_finish.setOnClickListener(dismissClickListener);
		
	}
	
	public void showDialogList(RechargeMainActivity rechargeMainActivity, List<PayInfo> payInfos){
		this.rechargeMainActivity = rechargeMainActivity;
		this.payInfos=payInfos;
		
		// On later calls the existing adapter reads the fields just replaced above, so notifying
		// it is enough to redraw with the new list.
		if (typeAdapter == null) {
			typeAdapter = new TypeAdapter();
			listview.setAdapter(typeAdapter);
		}else {
			typeAdapter.notifyDataSetChanged();
		}
		
		Window window = getWindow();
		// The content view is set on every call, then the width is stretched to MATCH_PARENT
		// before show.
		window.setContentView(mViewGroup);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		show();
		
	}

	/**
	 * Field initializers run before the constructor body, so this listener is already set when the
	 * constructor attaches it to btn_finish.
	 */
	View.OnClickListener dismissClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			dismiss();
		}
	};

	public void setOnitemClick(AdapterView.OnItemClickListener onItemClickListener)
	{
		listview.setOnItemClickListener(onItemClickListener);
	}

}
