/*
 * Shows a grid of gifts or props that the logged-in user can send to the user whose uid arrives in
 * the launching intent. The gift list is requested in onCreate, and the radio group switches the
 * one shared adapter between the gift list and the prop list, fetching props the first time they
 * are shown. Tapping a cell opens a confirmation dialog, and confirming sends a request through
 * GiftOperation or PropOperation with this activity as the callback. The callbacks post Messages
 * to the handler, which closes the loading dialog, clears loading, then updates the adapter, the
 * analytics events and the locally stored balance.
 */
package os.xiehou360.im.mei.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.GiftOperation;
import com.cn.nortenex.andengine.entity.PropOperation;
import com.cn.nortenex.andengine.factory.HttpMsg_Gift;
import com.cn.nortenex.andengine.factory.HttpMsg_Prop;
import com.cn.nortenex.andengine.model.GiftInfo;
import com.branevia.imageview.loader.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.utils.CommLoadingDialog;
import os.xiehou360.im.mei.utils.Commtool;

public class GiftListActivity extends Activity implements HttpMsg_Gift,HttpMsg_Prop,OnClickListener{
	private ImageButton title_left_imgbtn;
	GridView gridView;
	private Button title_right_btn;
	private TextView title_text;
	private String uid;
	private List<GiftInfo> giftInfos;
	private List<GiftInfo> propInfos;
	/**
	 * Handler message codes: despatchGift posts under step (GIFTLIST or SENDGIFT), despatchProp
	 * under PROP, buyProp under BUY_PROP and handleErrorInfo under ERROR.
	 */
	private final int GIFTLIST=1;
	private final int SENDGIFT=2;
	UserconfigShareprefence userconfigShareprefence;
	private final int ERROR=4;
	private final int PROP=5;
	private final int BUY_PROP=6;
	private RadioGroup contacts_rg;
	/**
	 * Set before a request and cleared in the handler on every reply, so a second tab fetch or
	 * send is refused while one is still in flight.
	 */
	private boolean loading;
	// message code that the next despatchGift result is delivered under
	private int step;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.gift_list);
		MobclickAgent.updateOnlineConfig(this);
		userconfigShareprefence=new UserconfigShareprefence(this);
		// Uid of the recipient; the sender's own uid is read from SharedPreEditor for each
		// request.
		uid=getIntent().getStringExtra("uid");
		gridView=(GridView) findViewById(R.id.gridview);	
		title_right_btn=(Button) findViewById(R.id.title_right_btn);
		title_text=(TextView) findViewById(R.id.title_text);
		title_right_btn.setText("充值");
		title_right_btn.setOnClickListener(this);
		title_text.setText("赠送礼物");
		title_left_imgbtn=(ImageButton) findViewById(R.id.title_left_imgbtn);
		title_left_imgbtn.setVisibility(View.VISIBLE);
		contacts_rg=(RadioGroup) findViewById(R.id.contacts_rg);
		contacts_rg.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radiobutton_concern:
					// Props are fetched only the first time this tab is picked; after that the
					// stored propInfos are swapped into the adapter without another request.
					if(null==propInfos){
						if(!loading){
							CommLoadingDialog.showDialog(GiftListActivity.this, "正在加载数据", R.string.about);
				        	loading=true;
				        	PropOperation propOperation=new PropOperation(GiftListActivity.this, GiftListActivity.this, 1);
				        	propOperation.getGiftByType(SharedPreEditor.getUserInfo(GiftListActivity.this, "Uid"));
						}
					}else{
						// One adapter serves both tabs, so switching means replacing its list and
						// its is_prop flag together; a mismatch would make the click handler index
						// the wrong list.
						if(giftAdapter==null){
							giftAdapter=new GiftAdapter(propInfos, true);
						}else{
							giftAdapter.setIs_prop(true);
							giftAdapter.setGiftInfos(propInfos);
						}
	        			giftAdapter.notifyDataSetChanged();
					}
					break;
				case R.id.radiobutton_rencent:
					if(null==giftInfos){
						if(!loading){
							CommLoadingDialog.showDialog(GiftListActivity.this, "正在加载数据", R.string.about);
				        	// despatchGift reports under step, so step must be set before the
				        	// request starts for the reply to reach the GIFTLIST case.
				        	step = GIFTLIST;
				        	loading=true;
				        	GiftOperation giftOperation=new GiftOperation(GiftListActivity.this, GiftListActivity.this, 3);
				        	giftOperation.getGiftByType(SharedPreEditor.getUserInfo(GiftListActivity.this, "Uid"));
				        }
					}else{
						if(null==giftAdapter){
							giftAdapter=new GiftAdapter(giftInfos,false);
						}else{
							giftAdapter.setIs_prop(false);
							giftAdapter.setGiftInfos(giftInfos);
						}
						giftAdapter.notifyDataSetChanged();
					}
					break;

				default:
					break;
				}
				
			}
		});
		title_left_imgbtn.setOnClickListener(this);
		// The handler must exist before the request at the end of onCreate, because its reply is
		// posted to it.
		initHander();
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// getItemId returns the position, so id is the index into whichever list the
				// adapter currently shows, and is_prop picks that list.
				if (id >= -1) {
					if(giftAdapter.is_prop){
						ShowNotification((int)id,true);
					}else{
						ShowNotification((int)id,false);
					}
				}
				
			}
		});
		
        // The first load sets step but not loading, so the tab listener can still start a gift
        // fetch of its own while this one is pending.
        CommLoadingDialog.showDialog(GiftListActivity.this, "正在加载数据", R.string.about);
        step = GIFTLIST;
        GiftOperation giftOperation=new GiftOperation(GiftListActivity.this, GiftListActivity.this, 3);
        giftOperation.getGiftByType(SharedPreEditor.getUserInfo(GiftListActivity.this, "Uid"));
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/**
	 * Builds a confirm/cancel dialog for one entry; position indexes propInfos when is_prop is
	 * true and giftInfos otherwise, so it must be a valid index into that list.
	 */
	public void ShowNotification(final int position,final boolean is_prop) {  
		final GiftInfo giftInfo;
		if(is_prop){
			giftInfo=propInfos.get(position);
		}else{
			giftInfo=giftInfos.get(position);
		}
		
		final AlertDialog zidongbofangDialog=new AlertDialog.Builder(GiftListActivity.this).create();
		final LayoutInflater inflater=(LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
    	final View v=inflater.inflate(R.layout.upgrade_alert, null);
    	TextView lever_tip_text=(TextView)v.findViewById(R.id.lever_tip_text);
    	TextView lever_text=(TextView)v.findViewById(R.id.lever_text);
    	ImageView imageView1=(ImageView)v.findViewById(R.id.imageView1);
    	Button ok_btn=(Button)v.findViewById(R.id.ok_btn);
    	Button cancel_btn=(Button)v.findViewById(R.id.cancel_btn);
    	TextView tip_tv=(TextView)v.findViewById(R.id.tip_tv);
    	cancel_btn.setText("取消");
    	ok_btn.setText("确定");
    	cancel_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				zidongbofangDialog.dismiss();
			}
		});
    	final GiftInfo info=giftInfo;
    	ok_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				zidongbofangDialog.dismiss();
				// Only one request runs at a time; while loading is set, confirming shows a
				// "please wait" message and sends nothing.
				if(!loading){
					if(is_prop){
						CommLoadingDialog.showDialog(GiftListActivity.this, "正在执行操作", R.string.about);
						loading=true;
						PropOperation propOperation=new PropOperation(GiftListActivity.this, GiftListActivity.this, 2);
						// The GiftInfo is passed as the last argument, and the BUY_PROP case
						// expects a GiftInfo back to work out the new balance.
						propOperation.sendGift(SharedPreEditor.getUserInfo(GiftListActivity.this, "Uid"), uid,info.getGiftId(), info.getPriceCode(), SharedPreEditor.getUserInfo(GiftListActivity.this, "loginCode"),info);
					}else{
						CommLoadingDialog.showDialog(GiftListActivity.this, "正在执行操作", R.string.about);
		        		step = SENDGIFT;
		        		loading=true;
		        		// Kept so the SENDGIFT reply, which carries no gift of its own, can find
		        		// the sent gift in giftInfos.
		        		which_send=position;
		        		GiftOperation giftOperation=new GiftOperation(GiftListActivity.this, GiftListActivity.this, SENDGIFT);
		        		giftOperation.sendGift(SharedPreEditor.getUserInfo(GiftListActivity.this, "Uid"), uid,info.getGiftId(), info.getPriceCode(), SharedPreEditor.getUserInfo(GiftListActivity.this, "loginCode"));
					}
					
				}else{
					Commtool.messageBox(GiftListActivity.this, "当前正在执行网络请求，请稍后再试");
				}
			}
		});
    	// Prop text shows only the price; gift text also shows the charm and points added,
    	// matching the fields the grid hides for props.
    	if(is_prop){
    		tip_tv.setText("赠送"+giftInfo.getGiftName()+"将花费你"+giftInfo.getGiftPrice()+"魔豆,你确定要赠送吗？");
    	}else{
    		tip_tv.setText("赠送"+giftInfo.getGiftName()+"将花费你"+giftInfo.getGiftPrice()+"魔豆,对方魅力+"+giftInfo.getMobileGlamour()+",积分+"+giftInfo.getBackPoint()+"\n你确定要赠送吗？");
    	}
    	lever_text.setVisibility(View.GONE);
    	lever_tip_text.setVisibility(View.GONE);
    	imageView1.setVisibility(View.GONE);
    	zidongbofangDialog.show();
    	// Width is eleven twelfths of the screen, using integer division; for example a 720-pixel
    	// screen gives 720/12*11 = 660 pixels.
    	zidongbofangDialog.getWindow().setLayout(Commtool.getScreenWidth(GiftListActivity.this)/12*11,LayoutParams.WRAP_CONTENT);
   	    // The custom view is set on the window after show(), replacing the dialog's default
   	    // content.
   	    zidongbofangDialog.getWindow().setContentView(v); 
    }
	private void initHander() {
		// Every reply goes through here; the loading dialog and flag are cleared first, whatever
		// the message code.
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				CommLoadingDialog.closeDialog();
				loading=false;
				switch (msg.what) {
				case GIFTLIST:
					// Each GIFTLIST reply builds a fresh non-prop adapter and attaches it to the
					// grid, dropping any prop view.
					giftInfos=(List<GiftInfo>)msg.obj;
					giftAdapter=new GiftAdapter(giftInfos,false);
					gridView.setAdapter(giftAdapter);
					break;
				case SENDGIFT:
					// Reports a gift_send analytics event with the gift name, then broadcasts the
					// charm and points gained so other screens can update.
					HashMap<String, String> focus = new HashMap<String, String>();
					focus.put("gift_name", giftInfos.get(which_send).getGiftName());
					MobclickAgent.onEvent(GiftListActivity.this, "gift_send", focus);
					Commtool.messageBox(GiftListActivity.this, "赠送成功，为ta魅力+"+giftInfos.get(which_send).getMobileGlamour()+"，积分+"+giftInfos.get(which_send).getBackPoint());
					Intent it = new Intent("com.xiehou.action.change_gift");
					it.putExtra("addGlamourVal", giftInfos.get(which_send).getMobileGlamour());
					it.putExtra("addRich", giftInfos.get(which_send).getBackPoint());
					sendBroadcast(it);
					// Local balance is lowered by the price and floored at zero; for example
					// balance 50 and price 30 stores 20, while balance 10 and price 30 stores 0.
					// Integer.valueOf throws NumberFormatException if the price string is not
					// numeric.
					if(userconfigShareprefence.getIntValue("balance", 0)<Integer.valueOf(giftInfos.get(which_send).getGiftPrice())){
        				userconfigShareprefence.setValue_int("balance", 0);
            		}else{
            			userconfigShareprefence.setValue_int("balance", userconfigShareprefence.getIntValue("balance", 0)-Integer.valueOf(giftInfos.get(which_send).getGiftPrice()));
            		}
					break;
				case ERROR:
        			// This exact server text leads to Commtool.ShowNotification instead of a plain
        			// message box; any other error text is shown as it is.
        			if(String.valueOf(msg.obj).equals("没有足够金币")){
        				Commtool.ShowNotification(GiftListActivity.this, GiftListActivity.this);
        			}else{
        				Commtool.messageBox(GiftListActivity.this, String.valueOf(msg.obj));
        			}
					break;
				case PROP:
					// If the gift list has built an adapter, it is switched to props in place;
					// otherwise a new prop adapter is created and attached.
					propInfos=(List<GiftInfo>)msg.obj;
					if(null==giftAdapter){
						giftAdapter=new GiftAdapter(propInfos, true);
	                	gridView.setAdapter(giftAdapter);
					}else{
						giftAdapter.setGiftInfos(propInfos);
						giftAdapter.setIs_prop(true);
						giftAdapter.notifyDataSetChanged();
					}
					break;
				case BUY_PROP:
					Commtool.messageBox(GiftListActivity.this, "赠送成功");
					// Balance is adjusted only when the reply object is a GiftInfo, using the same
					// floor-at-zero rule as gift sends.
					if(null!=msg.obj && msg.obj instanceof GiftInfo){
						GiftInfo info=(GiftInfo)msg.obj;
						if(userconfigShareprefence.getIntValue("balance", 0)<Integer.valueOf(info.getGiftPrice())){
	        				userconfigShareprefence.setValue_int("balance", 0);
	            		}else{
	            			userconfigShareprefence.setValue_int("balance", userconfigShareprefence.getIntValue("balance", 0)-Integer.valueOf(info.getGiftPrice()));
	            		}
					}
					break;
				default:
					break;
				}
			};
		};
	}
	@Override
	public void handleErrorInfo(String err) {
		// Errors take the same handler path as results, so the loading dialog and flag are cleared
		// on failure too.
		Message msg=new Message();
		msg.what=ERROR;
		msg.obj=err;
		handler.sendMessage(msg);
	}
	
	/**
	 * Draws one grid cell per GiftInfo in its current list; is_prop decides whether the charm and
	 * points rows appear.
	 */
	class GiftAdapter extends BaseAdapter{
		List<GiftInfo> giftInfos;
		ImageLoader imageDownloader;
		private boolean is_prop;
		
		public boolean isIs_prop() {
			return is_prop;
		}
		public void setIs_prop(boolean is_prop) {
			this.is_prop = is_prop;
		}
		public GiftAdapter(List<GiftInfo> giftInfos,boolean is_prop){
			this.imageDownloader=ImageLoader.getInstance(GiftListActivity.this);
			this.giftInfos=giftInfos;
			this.is_prop=is_prop;
		}
		@Override
		public int getCount() {
			return giftInfos.size();
		}
		public List<GiftInfo> getGiftInfos() {
			return giftInfos;
		}
		public void setGiftInfos(List<GiftInfo> giftInfos) {
			this.giftInfos = giftInfos;
		}
		@Override
		public Object getItem(int position) {
			// Returns the position rather than the GiftInfo; callers read entries from the
			// activity's lists instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled through the ViewHolder stored as the view tag, so findViewById
			// runs only when a row is first inflated.
			if(convertView==null){
				convertView=LayoutInflater.from(GiftListActivity.this).inflate(R.layout.gift_listitem, null);
				holder=new ViewHolder();
				holder.imageView=(ImageView)convertView.findViewById(R.id.imageView);
				holder.gift_name=(TextView)convertView.findViewById(R.id.gift_name);
				holder.gift_price=(TextView)convertView.findViewById(R.id.gift_price);
				holder.back_beans=(TextView)convertView.findViewById(R.id.back_beans);
				holder.mobile_glamour=(TextView)convertView.findViewById(R.id.mobile_glamour);
				holder.gift_glamour=(LinearLayout)convertView.findViewById(R.id.gift_glamour);
				holder.gift_intergal=(LinearLayout)convertView.findViewById(R.id.gift_intergal);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder)convertView.getTag();
			}
			holder.gift_name.setText(giftInfos.get(position).getGiftName());
			holder.gift_price.setText(giftInfos.get(position).getGiftPrice());
			imageDownloader.download(giftInfos.get(position).getGiftImage(), holder.imageView,R.drawable.default_gift);
			// Visibility is set in both branches because a recycled row may still carry the other
			// mode's settings.
			if(is_prop){
				holder.gift_glamour.setVisibility(View.GONE);
				holder.gift_intergal.setVisibility(View.GONE);
			}else{
				holder.gift_glamour.setVisibility(View.VISIBLE);
				holder.gift_intergal.setVisibility(View.VISIBLE);
				holder.mobile_glamour.setText("+"+giftInfos.get(position).getMobileGlamour());
				holder.back_beans.setText("+"+giftInfos.get(position).getBackPoint());
			}
			return convertView;
		}
		
	}
		
	/**
	 * Caches a row's child views so getView can refill a recycled row without looking them up
	 * again.
	 */
	static final class ViewHolder {
		ImageView imageView;
		TextView gift_name;
		TextView gift_price;
		TextView back_beans;
		TextView mobile_glamour;
		LinearLayout gift_glamour;
		LinearLayout gift_intergal;
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// The right title button opens AccountActivity with which=1; the left button closes this
		// screen.
		case R.id.title_right_btn:
			Intent it=new Intent(this, AccountActivity.class);
			it.putExtra("which", 1);
			this.startActivity(it);
			break;
		case R.id.title_left_imgbtn:
			this.finish();
			break;
		default:
			break;
		}
		
	}
	/**
	 * Shared by both tabs and replaced or refilled by the handler and the tab listener.
	 */
	GiftAdapter giftAdapter;
	private int which_send;

	private Handler handler;
	@Override
	public void despatchGift(Object o) {
		Message msg=new Message();
		// The message code is whatever step last held, so a reply is read as a gift list or a send
		// result depending on which request set step most recently.
		msg.what=step;
		msg.obj=o;
		handler.sendMessage(msg);
	}
	@Override
	protected void onDestroy() {
		// Closes any loading dialog still open so it does not outlive the activity's window.
		CommLoadingDialog.closeDialog();
		super.onDestroy();
	}
	
	
	@Override
	public void buyProp(Object obj) {
		// Results of prop sends, started from the confirmation dialog, arrive here and are posted
		// under BUY_PROP.
		Message msg=new Message();
		msg.what=BUY_PROP;
		msg.obj=obj;
		handler.sendMessage(msg);
	}
	@Override
	public void despatchProp(Object obj) {
		// Prop list results from the tab listener's request are posted under PROP, where propInfos
		// is stored and shown.
		Message msg=new Message();
		msg.what=PROP;
		msg.obj=obj;
		handler.sendMessage(msg);
		
	}
}
