/*
 * Shows the quick-verification step of registration. If canIMSign is 0, the user sends an SMS from
 * this phone; otherwise a code-entry row is shown and the user types a received code. init
 * inflates the layout and must run before the methods that touch its views. setMessageInfo stores
 * and displays the SMS text and receiver, and sendMessage later passes those stored values to
 * Commtool.sendSMS.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.utils.Commtool;

public class RegistViewUp extends LinearLayout{
		
	public LinearLayout quick_check_ll;
	private LinearLayout vertify_code_ll;
	private Button btn_quick_vertify;
	private TextView quick_vertify_tv,quick_vertify_tv1,quick_vertify_tv2,quick_vertify_tv3;
	public MyEditText edittext;
	private boolean init;
	private String message_content,message_receiver,phone;
	public String getPhone() {
		return phone;
	}

	private RelativeLayout quick_check_rl;
	private Context context;
	
	public boolean isInit() {
		return init;
	}

	public RegistViewUp(Context context, AttributeSet attrs) {
		super(context, attrs);		
		this.context=context;
	}
	
	
	public RegistViewUp(Context context) {
		super(context);
		this.context=context;
	}

	/**
	 * The onClickListener handles the send button and tvPrivacy goes to the code field's watcher.
	 * The phone is shown in red and stored for getPhone.
	 */
	public void init(String phone,int canIMSign, TextView tvPrivacy, OnClickListener onClickListener, int screenHeight, int screenWight){
		LayoutInflater linflater=(LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		linflater.inflate(R.layout.include_regist_up, this);
		
		quick_vertify_tv1=(TextView) findViewById(R.id.quick_vertify_tv1);
		quick_vertify_tv2=(TextView) findViewById(R.id.quick_vertify_tv2);
		btn_quick_vertify=(Button) findViewById(R.id.btn_quick_vertify);
		quick_vertify_tv=(TextView) findViewById(R.id.quick_vertify_tv);
		vertify_code_ll=(LinearLayout) findViewById(R.id.vertify_code_ll);
		quick_vertify_tv3=(TextView) findViewById(R.id.quick_vertify_tv3);
		edittext=(MyEditText) findViewById(R.id.edittext);
		quick_check_ll=(LinearLayout) findViewById(R.id.quick_check_ll);
		quick_check_rl=(RelativeLayout) findViewById(R.id.quick_check_rl);
		// The panel is given the full screen width. Its height is screenHeight minus the pixel
		// value Commtool.dip2px returns for 64.
		quick_check_rl.setLayoutParams(new RelativeLayout.LayoutParams(screenWight, screenHeight - Commtool.dip2px(context, 64)));
		
		// A value of 0 hides code entry and shows only the tip. Any other value shows the code
		// row, attaches a MyTextWatcher to it and switches the tip text.
		if (canIMSign==0) {
			vertify_code_ll.setVisibility(View.GONE);
			quick_vertify_tv.setVisibility(View.VISIBLE);
		} else {
			vertify_code_ll.setVisibility(View.VISIBLE);
			quick_vertify_tv.setVisibility(View.GONE);
			MyTextWatcher myTextWatcher = new MyTextWatcher(edittext, null,
					tvPrivacy);
			edittext.addTextChangedListener(myTextWatcher.textWatcher);
			quick_vertify_tv3.setText(R.string.quick_vertify_tip2);
		}
		btn_quick_vertify.setOnClickListener(onClickListener);
		// The phone is placed into the HTML as given, so any markup characters in it are
		// interpreted.
		quick_vertify_tv1.setText(Html.fromHtml("请使用手机号码  <font color='#e43123'>"+phone+"</font>"));
		this.phone=phone;
		init=true;
	}
	/**
	 * Takes a View visibility constant and does nothing until init has set quick_check_ll.
	 */
	public void setQucikProgressVisit(int visit) {
		if (quick_check_ll != null) {
			quick_check_ll.setVisibility(visit);
		}
	}
	public void resetButtonText(){
		btn_quick_vertify.setText("用本机发送短信");
	}
	
	public void setMessageInfo(String message_content,String message_receiver){
		this.message_content=message_content;
		this.message_receiver=message_receiver;
		// Both values are stored before display, and sendMessage reads them later.
		quick_vertify_tv2.setText(Html.fromHtml("编辑短信内容  <font color='#e43123'>"+message_content+"</font> 发送到  <font color='#e43123'>"+message_receiver+"</font>"));
	}
	
	public void setPhone(String phone){
		// A null phone leaves both the stored value and the label unchanged.
		if (phone!=null) {
			this.phone=phone;
			quick_vertify_tv1.setText(Html.fromHtml("请使用手机号码  <font color='#e43123'>"+phone+"</font>"));
		}
		
	}

	public String getMessage_content() {
		return message_content;
	}

	public String getMessage_receiver() {
		return message_receiver;
	}
	
	public boolean isValid(){
		// True when the code field holds anything other than whitespace.
		return !edittext.getText().toString().trim().equals("");
	}
	public String getVertifyCode(){
		return edittext.getText().toString().trim();
	}
	
	public void sendMessage(){

		// Both the content and the receiver must pass Commtool.stringValid. Otherwise nothing is
		// sent, for example before setMessageInfo has run.
		if(Commtool.stringValid(message_content)&&Commtool.stringValid(message_receiver)){
			Commtool.sendSMS(message_content, context, message_receiver);
		}
	}
}
