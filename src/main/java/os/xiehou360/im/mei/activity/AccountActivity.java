/*
 * Shows the user's bean balance and points in two pages of a ViewFlipper, switched by a bottom
 * RadioGroup, and lists five bean packages that can be bought. onCreate first fills the page from
 * cached values in UserconfigShareprefence, then asks the server for the package list and the
 * current totals. Server callbacks (despatch, handleErrorInfo, despatchBeanIntegral) only wrap
 * their data in a Message for lvHandler, which updates the views and writes the new totals back to
 * the preferences. Tapping a package passes its details to PaymallActivity, and a SELECT_BEAN
 * broadcast reloads the balance from the preferences.
 */
package os.xiehou360.im.mei.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.PayMobileList;
import com.cn.nortenex.andengine.entity.RealInfo;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.factory.HttpMsg_Bean;
import com.cn.nortenex.andengine.model.UserInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.broadcast.BaseReceiver;
import os.xiehou360.im.mei.broadcast.IBroadcastReceiveListener;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.utils.CommLoadingDialog;
import os.xiehou360.im.mei.utils.Commtool;

public class AccountActivity extends Activity implements OnClickListener,HttpMsg,IBroadcastReceiveListener,HttpMsg_Bean{
	/**
	 * Name and count labels for the five package rows, filled by position from merchandise, plus
	 * the labels showing the bean balance and points.
	 */
	private TextView goodname1,goodname2,goodname3,goodname4,goodname5,
					 goodsum1,goodsum2,goodsum3,goodsum4,goodsum5,
					 my_integral,my_gold;
	private ViewFlipper viewflipper;
	private ImageButton title_left_imgbtn;
	/**
	 * Buy buttons for the five packages; their text is replaced with each package's unit price
	 * once the list arrives.
	 */
	private Button title_right_btn,framebtn_ten,framebtn_fifty,
				   framebtn_onehundred,framebtn_onethousand,
				   framebtn_fivethousand;
	private TextView title_text;
	private ImageView goto_mall_img;
	private View pay_mallView,integralView;
	private RadioGroup fbpay;
	/**
	 * Message code for a balance and points update, distinct from -1 (error) and -11 (package list
	 * loaded) in lvHandler.
	 */
	private final int BEAN=4;
	/**
	 * Stays null until despatch stores the server's list; every purchase path checks for null
	 * before indexing, and a null list makes the bean tab request it again.
	 */
	private List<UserInfo> merchandise;
	private Handler lvHandler;
	private BaseReceiver baseReceiver;
	private String uidString;
	private RelativeLayout bean_rl;
	private RelativeLayout integral_rl;
	/**
	 * Seeded from preferences in initView so the page shows the last known totals before the
	 * server answers.
	 */
	private int balance,integral;
	UserconfigShareprefence userconfigShareprefence;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_account);
		MobclickAgent.updateOnlineConfig(this);
		userconfigShareprefence =new UserconfigShareprefence(AccountActivity.this);
		baseReceiver =new BaseReceiver(this,this);
		String [] actions={"cn.elderen.client.client.SELECT_BEAN"};
		baseReceiver.register(actions);
		// initView must run before the request below because it sets uidString, which
		// mobileBeanList sends.
		initView();
		initFootBar();
		// The handler is created here on the main thread, before any request starts, so callbacks
		// that arrive early still find it set.
		lvHandler=getLvHandler();
		CommLoadingDialog.showDialog(this, "正在处理,请稍候...", 0);
		PayMobileList mobileList=new PayMobileList(this,this);
		mobileList.mobileBeanList(uidString);
		RealInfo realInfo=new RealInfo(this, this);
		realInfo.getDynamicNun(SharedPreEditor.getUserInfo(this, "Uid"));
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(baseReceiver);
		CommLoadingDialog.closeDialog();
	}
	/**
	 * Runs every result on the handler's thread and closes the loading dialog first, whichever
	 * message arrives.
	 */
	private Handler getLvHandler() {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				CommLoadingDialog.closeDialog();
					if (msg.what == -1) {
						// 出错
						Commtool.messageBox(
								AccountActivity.this,
								msg.getData().getString("err"));
					} else if (msg.what == -11) {
						// Indexes 0 to 4 directly, so the list must hold at least five packages,
						// in the same order as the five rows and buttons.
						goodname1.setText(merchandise.get(0).getName());
						goodsum1.setText(merchandise.get(0).getCount());
						framebtn_ten.setText(merchandise.get(0).getUnitPrice());
						goodname2.setText(merchandise.get(1).getName());
						goodsum2.setText(merchandise.get(1).getCount());
						framebtn_fifty.setText(merchandise.get(1).getUnitPrice());
						goodname3.setText(merchandise.get(2).getName());
						goodsum3.setText(merchandise.get(2).getCount());
						framebtn_onehundred.setText(merchandise.get(2).getUnitPrice());
						goodname4.setText(merchandise.get(3).getName());
						goodsum4.setText(merchandise.get(3).getCount());
						framebtn_onethousand.setText(merchandise.get(3).getUnitPrice());
						goodname5.setText(merchandise.get(4).getName());
						goodsum5.setText(merchandise.get(4).getCount());
						framebtn_fivethousand.setText(merchandise.get(4).getUnitPrice());
					}  else if(msg.what ==BEAN) {
						try {
							// Both totals are saved to the preferences so the next launch, and the
							// SELECT_BEAN broadcast, read these values instead of the old ones.
							balance = msg.getData().getInt("balance");
							integral = msg.getData().getInt("integral");
							userconfigShareprefence.setValue_int("balance", balance);
							userconfigShareprefence.setValue_int("integral", integral);
							my_gold.setText(String.valueOf(balance));
							my_integral.setText(String.valueOf(integral));
						} catch (Exception e) {
						}
					}
				}
		};
	}
	/**
	 * Builds both flipper pages from separate layouts; page 0 is the bean shop and page 1 the
	 * points page, matching the indexes used in initFootBar.
	 */
	private void initView() {
		uidString=SharedPreEditor.getUserInfo(this, "Uid");
		balance = userconfigShareprefence.getIntValue("balance", 0);
		integral = userconfigShareprefence.getIntValue("integral", 0);
		title_text =(TextView)findViewById(R.id.title_text);
		title_text.setText("我的账户");
		title_right_btn =(Button)findViewById(R.id.title_right_btn);
		title_right_btn.setVisibility(View.GONE);
		title_left_imgbtn =(ImageButton)findViewById(R.id.title_left_imgbtn);
		title_left_imgbtn.setVisibility(View.VISIBLE);
		title_left_imgbtn.setOnClickListener(this);
		pay_mallView=getLayoutInflater().inflate(R.layout.pay_mall, null);
		goodname1=(TextView)pay_mallView.findViewById(R.id.goodsname1);
		goodsum1=(TextView)pay_mallView.findViewById(R.id.goodsum1);
		goodname2=(TextView)pay_mallView.findViewById(R.id.goodsname2);
		goodsum2=(TextView)pay_mallView.findViewById(R.id.goodsum2);
		goodname3=(TextView)pay_mallView.findViewById(R.id.goodsname3);
		goodsum3=(TextView)pay_mallView.findViewById(R.id.goodsum3);
		goodname4=(TextView)pay_mallView.findViewById(R.id.goodsname4);
		goodsum4=(TextView)pay_mallView.findViewById(R.id.goodsum4);
		goodname5=(TextView)pay_mallView.findViewById(R.id.goodsname5);
		goodsum5=(TextView)pay_mallView.findViewById(R.id.goodsum5);
		framebtn_ten=(Button)pay_mallView.findViewById(R.id.tenbutton);
		framebtn_ten.setOnClickListener(this);
		framebtn_fifty=(Button)pay_mallView.findViewById(R.id.fiftybutton);
		framebtn_fifty.setOnClickListener(this);
		framebtn_onehundred=(Button)pay_mallView.findViewById(R.id.onehundredbutton);
		framebtn_onehundred.setOnClickListener(this);
		framebtn_onethousand=(Button)pay_mallView.findViewById(R.id.onethousandbutton);
		framebtn_onethousand.setOnClickListener(this);
		framebtn_fivethousand=(Button)pay_mallView.findViewById(R.id.fivethousandbutton);
		framebtn_fivethousand.setOnClickListener(this);
		my_gold=(TextView)pay_mallView.findViewById(R.id.my_gold);
		bean_rl=(RelativeLayout)pay_mallView.findViewById(R.id.bean_rl);
		bean_rl.setOnClickListener(this);
	//积分界面
		integralView=getLayoutInflater().inflate(R.layout.integral_view, null);
		my_integral=(TextView)integralView.findViewById(R.id.my_integral);
		integral_rl=(RelativeLayout) integralView.findViewById(R.id.integral_rl);
		goto_mall_img =(ImageView)integralView.findViewById(R.id.goto_mall_img);
		goto_mall_img.setOnClickListener(this);
	//初始化 数值
		my_gold.setText(String.valueOf(balance));
		my_integral.setText(String.valueOf(integral));
		integral_rl.setOnClickListener(this);
		viewflipper =(ViewFlipper)findViewById(R.id.flipper);
		viewflipper.addView(pay_mallView);
		viewflipper.addView(integralView);
	}
	private void initFootBar() {
		fbpay=(RadioGroup)findViewById(R.id.makeway);
		fbpay.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Selecting the bean tab requests the package list again only when no list has
				// been loaded, for example after an earlier error, and logs a "beans" event on
				// each selection.
				if(checkedId==R.id.rb_bean) {
					viewflipper.setDisplayedChild(0);
					if(merchandise==null) {
						String uid=SharedPreEditor.getUserInfo(AccountActivity.this, "Uid");
						CommLoadingDialog.showDialog(AccountActivity.this, "正在处理,请稍候...", 0);
						PayMobileList mobileList=new PayMobileList(AccountActivity.this,AccountActivity.this);
						mobileList.mobileBeanList(uid);
					}
					MobclickAgent.onEvent(AccountActivity.this, "beans");
				}else if(checkedId==R.id.rb_integral) {
					viewflipper.setDisplayedChild(1);
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_imgbtn:
			finish();
			break;
		// Both record rows open PayRecordActivity; the "type" extra is 2 for the points record and
		// 1 for the bean record.
		case R.id.integral_rl:
			Intent intent=new Intent(this, PayRecordActivity.class);
			intent.putExtra("type",2);
			startActivity(intent);
			break;
		case R.id.goto_mall_img:
			Intent itIntent =new Intent(this,MallActivity.class);
			startActivity(itIntent);
			break;
		case R.id.bean_rl:
			Intent it=new Intent(this, PayRecordActivity.class);
			it.putExtra("type", 1);
			startActivity(it);
			break;
		// Each buy button logs the package's count under "recharge_beans" and opens payment for
		// its index; for example, fiftybutton uses merchandise[1] and calls earnPoints(unit price
		// of item 1, 1).
		case R.id.tenbutton:
			if(merchandise==null) {
				Commtool.messageBox(this,"网络连接失败,请返回重新加载!");
			} else  {
			Map<String, String> alipayType= new HashMap<String, String>();
			alipayType.put("recharge_beans", merchandise.get(0).getCount());
		    MobclickAgent.onEvent(this, "beans",alipayType);
			earnPoints(merchandise.get(0).getUnitPrice(), 0);
			}
			break;
		case R.id.fiftybutton:
			if(merchandise==null) {
				Commtool.messageBox(this,"网络连接失败,请返回重新加载!");
			} else {
			Map<String, String> alipayType= new HashMap<String, String>();
			alipayType.put("recharge_beans", merchandise.get(1).getCount());
		    MobclickAgent.onEvent(this, "beans",alipayType);
			earnPoints(merchandise.get(1).getUnitPrice(), 1);
			}
			break;
		case R.id.onehundredbutton:
			if(merchandise==null) {
				Commtool.messageBox(this,"网络连接失败,请返回重新加载!");
			} else {
			Map<String, String> alipayType= new HashMap<String, String>();
			alipayType.put("recharge_beans", merchandise.get(2).getCount());
			MobclickAgent.onEvent(this, "beans",alipayType);
			earnPoints(merchandise.get(2).getUnitPrice(), 2);
			}
			break;
		case R.id.onethousandbutton:
			if(merchandise==null) {
				Commtool.messageBox(this,"网络连接失败,请返回重新加载!");
			} else {
			Map<String, String> alipayType= new HashMap<String, String>();
			alipayType.put("recharge_beans", merchandise.get(3).getCount());
			MobclickAgent.onEvent(this, "beans",alipayType);
			earnPoints(merchandise.get(3).getUnitPrice(), 3);
			}
			break;
		case R.id.fivethousandbutton:
			if(merchandise==null) {
				Commtool.messageBox(this,"网络连接失败,请返回重新加载!");
			} else {
			Map<String, String> alipayType= new HashMap<String, String>();
			alipayType.put("recharge_beans", merchandise.get(4).getCount());
			MobclickAgent.onEvent(this, "beans",alipayType);
			earnPoints(merchandise.get(4).getUnitPrice(), 4);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Sends the chosen package to PaymallActivity: total is the unit price given by the caller,
	 * and code, tradeKey, name and count come from merchandise at the same index, which is also
	 * passed on.
	 */
	private void earnPoints(String total,int index) {
		if(merchandise==null) {
			Commtool.messageBox(this,"网络连接失败,请重新加载");
			return;
		}
		Intent paymall = new Intent(this,PaymallActivity.class);
		paymall.putExtra("total", total);
		paymall.putExtra("code", merchandise.get(index).getCode());
		paymall.putExtra("tradeKey", merchandise.get(index).getTradeKey());
		paymall.putExtra("name", merchandise.get(index).getName());
		paymall.putExtra("count", merchandise.get(index).getCount());
		paymall.putExtra("index", index);
		startActivity(paymall);		
	}
	@SuppressWarnings("unchecked")
	@Override
	public void despatch(Object data) {
		CommLoadingDialog.closeDialog();
		merchandise=(List<UserInfo>) data;
		Message msg=new Message();
		msg.what=-11;
		lvHandler.sendMessage(msg);	
	}
	@Override
	public void handleErrorInfo(String error) {
		CommLoadingDialog.closeDialog();
		Message msg=new Message();
		msg.what=-1;
		// The error text is carried in the message's data bundle under "err", where lvHandler
		// reads it for the message box.
		msg.getData().putString("err", error);
		lvHandler.sendMessage(msg);	
	}
	@Override
	public void onReceive(Intent intent) {
		// Only the balance is reloaded from the preferences; the points label is left unchanged.
		if(intent.getAction().equals("cn.elderen.client.client.SELECT_BEAN")){
			balance = userconfigShareprefence.getIntValue("balance", 0);
			my_gold.setText(String.valueOf(balance));
		}
	}
	@Override
	public void despatchBeanIntegral(int balance, int integral) {
		Message msg=new Message();
		msg.what=BEAN;
		msg.getData().putInt("balance", balance);
		msg.getData().putInt("integral", integral);
		lvHandler.sendMessage(msg);	
	}
	@Override
	public void despatchBeanIntegralError(String error) {
	}
}
