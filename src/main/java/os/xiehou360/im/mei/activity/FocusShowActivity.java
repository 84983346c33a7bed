/*
 * Lets the user pick a bid amount on a wrapping number wheel, asks the server what rank that bid
 * would reach, shows a confirm dialog with that rank, and only then submits the bid. Network
 * replies come back through despatch and handleErrorInfo, which post a Message to mHandler. Each
 * request sets step first, because despatch copies step into the message code; that code decides
 * whether the reply opens the confirm dialog (CHECK) or completes the bid (SUCCESS). current_price
 * is shared by the click handler, the dialog and the success branch. On success the locally stored
 * balance is lowered, result code 5 is set and the screen closes.
 */
package os.xiehou360.im.mei.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.Focus;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.adapter.FocusNumericWheelAdapter;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.utils.CommLoadingDialog;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.WheelView;

public class FocusShowActivity extends Activity implements HttpMsg,OnClickListener {
	

	private WheelView starttime_wv;
	TextView high_offer;
	
	private ImageButton title_left_imgbtn;
	private Button title_right_btn;
	private TextView title_text,bean_text;
	Button offer_btn;
	private Handler mHandler;
	private final int ERROR = 1;
	private final int SUCCESS=2;
	UserconfigShareprefence userconfigShareprefence;
	/**
	 * Message code that despatch gives the next successful reply. onClick sets it to CHECK and the
	 * dialog's confirm button sets it to SUCCESS, each before sending its request.
	 */
	private int step;
	private final int CHECK = 3;
	 /**
	  * Bid text read from the wheel adapter. It is used as the rank-query key, in the dialog text,
	  * in the offer request and in analytics, and it is parsed with Integer.valueOf when the
	  * balance is debited.
	  */
	 String  current_price;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.focus_show);
		MobclickAgent.updateOnlineConfig(this);
		userconfigShareprefence=new UserconfigShareprefence(this);
		findWidget();
		initWidget();
		initHandler();
		// The header with the top bid is filled in only when the launching intent carries a "gold"
		// extra; otherwise the layout's own text stays.
		if (getIntent().getExtras()!=null&&getIntent().getExtras().getString("gold")!=null) {
			high_offer.setText(Html.fromHtml("当前第1名出价:<font color=\"#ff0000\">"+getIntent().getExtras().getString("gold")+"</font> 魔豆 ,最后1名出价<font color=\"#ff0000\">1</font>魔豆"));
		}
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
	
	private void findWidget(){
		high_offer=(TextView)findViewById(R.id.high_offer);
		title_right_btn=(Button)findViewById(R.id.title_right_btn);
		title_left_imgbtn=(ImageButton)findViewById(R.id.title_left_imgbtn);
		title_text=(TextView)findViewById(R.id.title_text);
		starttime_wv = (WheelView) findViewById(R.id.starttime_wv); 
		offer_btn=(Button)findViewById(R.id.auth_btn);
		bean_text=(TextView)findViewById(R.id.bean_text);
	}

	private void initHandler() {
		mHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Runs first for every message kind, so the loading dialog opened before any
				// request is always closed.
				CommLoadingDialog.closeDialog();
				switch (msg.what) {
				case ERROR:					
					// One exact server error text is routed to Commtool.ShowNotification; every
					// other error is shown as a plain message box.
					if (String.valueOf(msg.obj).equals("没有足够金币"))
					{
						Commtool.ShowNotification(FocusShowActivity.this, FocusShowActivity.this);
					}
					else {
						Commtool.messageBox(FocusShowActivity.this, String.valueOf(msg.obj));
					}
					break;
				case SUCCESS://出价成功
					Map<String,String> focus=new HashMap<String,String>();
					focus.put("befocus",current_price);
					MobclickAgent.onEvent(FocusShowActivity.this, "befocus", focus);
					
					Commtool.messageBox(FocusShowActivity.this, "出价成功...");
					
					// Debits the bid from the stored balance, clamped at zero. For example, a
					// balance of 100 with a price of 70 leaves 30, and a balance of 50 with a
					// price of 70 leaves 0.
					if (userconfigShareprefence.getIntValue("balance", 0)<Integer.valueOf(current_price)) {
						userconfigShareprefence.setValue_int("balance", 0);
					}else {
						userconfigShareprefence.setValue_int("balance", userconfigShareprefence.getIntValue("balance", 0)-Integer.valueOf(current_price));
					}
					Intent itIntent = new Intent();
					// Result code 5, with an empty intent, is what the calling screen receives
					// after a successful bid.
					FocusShowActivity.this.setResult(5, itIntent);
					finish();
					
					break;
				case CHECK:
					// A CHECK reply carries the rank text for the confirm dialog. A null reply
					// becomes an empty string instead of the text "null".
					ShowNotification(msg.obj==null?"":String.valueOf(msg.obj));
					break;
				default:
					break;
				}
			}
		};

	}
	private void initWidget(){
		title_text.setText("我是焦点");
		title_left_imgbtn.setOnClickListener(this);
		title_left_imgbtn.setVisibility(View.VISIBLE);
		title_right_btn.setVisibility(View.GONE);
		
		offer_btn.setOnClickListener(this);
		title_right_btn.setOnClickListener(this);
		// The wheel spans 0 to 100000 and wraps around at both ends, starting at item index 70.
		starttime_wv.setAdapter(new FocusNumericWheelAdapter(0, 100000));  
		starttime_wv.setCyclic(true);
		starttime_wv.setLabel("");
		// The text size is computed from 20dp in pixels and reused for bean_text so the two labels
		// match.
		starttime_wv.TEXT_SIZE=Commtool.dip2px(this,20);
		starttime_wv.setCurrentItem(70); 
		bean_text.setTextSize(starttime_wv.TEXT_SIZE);
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.auth_btn://出价
			MobclickAgent.onEvent(FocusShowActivity.this, "befocus");
			// step must be CHECK before getMyRank so that its reply opens the confirm dialog
			// instead of finishing a bid.
			step=CHECK;
			current_price=starttime_wv.getAdapter().getItem(starttime_wv.getCurrentItem());
			CommLoadingDialog.showDialog(FocusShowActivity.this, "正在执行操作...", R.string.about);
			Focus focus = new Focus(FocusShowActivity.this, FocusShowActivity.this,3);
			String refresh_key=current_price;
			focus.getMyRank(refresh_key);
			
			break;
		case R.id.title_left_imgbtn:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * The dialog object is created once and reused. Each ShowNotification call inflates a fresh
	 * view and sets it as the content.
	 */
	AlertDialog zidongbofangDialog;
	public void ShowNotification(String rank) {
		if (zidongbofangDialog == null)
			zidongbofangDialog = new AlertDialog.Builder(this).create();
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = layoutInflater.inflate(R.layout.upgrade_alert, null);
		TextView lever_tip_text = (TextView)v.findViewById(R.id.lever_tip_text);
		TextView lever_text=(TextView)v.findViewById(R.id.lever_text);
		ImageView imageView1 = (ImageView)v.findViewById(R.id.imageView1);
		Button ok_btn = (Button)v.findViewById(R.id.ok_btn);
		Button cancel_btn = (Button)v.findViewById(R.id.cancel_btn);
		ok_btn.setBackgroundResource(R.drawable.btn_defalt_blue);
		cancel_btn.setBackgroundResource(R.drawable.btn_defalt_black);
		TextView tip_tv = (TextView)v.findViewById(R.id.tip_tv);
		cancel_btn.setText("取消");
		cancel_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				zidongbofangDialog.dismiss();
			}
		});
		ok_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// step must be SUCCESS before offerFocus so that its reply takes the
				// debit-and-finish branch.
				step=SUCCESS;
				zidongbofangDialog.dismiss();
				CommLoadingDialog.showDialog(FocusShowActivity.this, "正在执行操作...", R.string.about);
				Focus focus = new Focus(FocusShowActivity.this, FocusShowActivity.this,2);
				focus.offerFocus(current_price, SharedPreEditor.getUserInfo(FocusShowActivity.this, "Uid"));
			}
		});
		tip_tv.setText("出价"+current_price+"后,你将排在第"+rank+"名!\n你确认要出价吗?");
		ok_btn.setText("确定");
		// Not cancelable, so only the two buttons can close the dialog.
		zidongbofangDialog.setCancelable(false);
		lever_text.setVisibility(View.GONE);
		lever_tip_text.setVisibility(View.GONE);
		imageView1.setVisibility(View.GONE);
		// show() runs before getWindow().setLayout and setContentView. The width is 11/12 of the
		// screen using integer division, for example 720 / 12 * 11 = 660 pixels.
		zidongbofangDialog.show();
		zidongbofangDialog.getWindow().setLayout(Commtool.getScreenWidth(this) / 12 * 11,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		zidongbofangDialog.getWindow().setContentView(v);
		
	}

	@Override
	public void despatch(Object object) {
		// The request objects call this on success. The message code is whatever step was when the
		// reply arrives.
		Message message = new Message();
		message.obj = object;
		message.what = step;
		this.mHandler.sendMessage(message);		
	}

	@Override
	public void handleErrorInfo(String err) {
		Message message = new Message();
		message.obj = err;
		// Errors always use the ERROR code, whatever step is set to.
		message.what = ERROR;
		this.mHandler.sendMessage(message);
	}
	
	@Override
	protected void onDestroy() {
		// Closes a loading dialog that would otherwise stay open if the activity is destroyed
		// while a request is still pending.
		CommLoadingDialog.closeDialog();
		super.onDestroy();
	}
	
}
