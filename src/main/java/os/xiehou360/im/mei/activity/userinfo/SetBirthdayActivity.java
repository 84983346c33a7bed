/*
 * Shows the age and constellation text derived from a "birthday" extra and lets the user pick a
 * new date in a DatePickDialog, which recomputes both labels. Leaving by the title back button or
 * the back key runs backAction, which returns the new date under key "birday" with type 2 and
 * result code 1302 only when it differs from the incoming one.
 */
package os.xiehou360.im.mei.activity.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.DatePickDialog;

public class SetBirthdayActivity extends BaseActivity implements View.OnClickListener {
	
	private LinearLayout  age_ll,constellation_ll;
	private TextView age_tv,constellation_tv;
	private String birthday;
	/**
	 * Stays null until a date is confirmed in the dialog; backAction treats null as no change.
	 */
	private String new_birthday;
	
	private DatePickDialog datePickDialog;
	/**
	 * Runs when the dialog is confirmed: reads its date and recomputes both labels from it.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			datePickDialog.dismiss();
			new_birthday = datePickDialog.getDate();
			age_tv.setText(String.valueOf(Commtool.calcAge(new_birthday)) + "岁");
			constellation_tv.setText(Commtool.getConstellation(Commtool.date2Constellation(new_birthday)));
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setbirthday);
		
		birthday = getIntent().getStringExtra("birthday");
		
		findTitleView();
		initWidget();
	}
	
	private void initWidget() {
		age_ll = (LinearLayout) findViewById(R.id.age_ll);
		constellation_ll = (LinearLayout) findViewById(R.id.constellation_ll);
		age_tv = (TextView) findViewById(R.id.age_tv);
		constellation_tv = (TextView) findViewById(R.id.constellation_tv);
		
		title_left_tv.setText(R.string.back);
		title_right_tv.setText(R.string.save);
		title_tv.setText(R.string.exit_birthday);
		
		title_left_tv.setOnClickListener(this);
		title_right_tv.setVisibility(View.GONE);
		constellation_ll.setOnClickListener(this);
		age_ll.setOnClickListener(this);
		
		age_tv.setText(String.valueOf(Commtool.calcAge(birthday)) + "岁");
		constellation_tv.setText(Commtool.getConstellation(Commtool.date2Constellation(birthday)));
	}
	
	private void backAction(){
		// With no pick or an unchanged date setResult is skipped, so the caller gets Android's
		// default RESULT_CANCELED.
		if(new_birthday!=null){
			if(!new_birthday.equals(birthday)){
				Intent itIntent = new Intent();
				itIntent.putExtra("key", "birday");
				itIntent.putExtra("value", new_birthday);
				itIntent.putExtra("type", 2);
				setResult(1302, itIntent);
			}
		}
		
		finish();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Handled on key down so the result is set before finishing; this event is not passed to
		// super.
		if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK){		//如果按下返回键
			backAction();
			
			return false;
		}
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:		//返回键
			backAction();
			break;
		case R.id.age_ll:		//修改年龄
			// The dialog is built once and seeded with birthday only then, so later opens don't
			// reset its date; both rows open the same dialog.
			if(datePickDialog == null) {
				datePickDialog = new DatePickDialog(this);
				datePickDialog.setDate(birthday);
			}
			datePickDialog.showDialog(onClickListener,"年龄和星座");
			break;
		case R.id.constellation_ll:		//修改星座
			if(datePickDialog == null) {
				datePickDialog = new DatePickDialog(this);
				datePickDialog.setDate(birthday);
			}
			datePickDialog.showDialog(onClickListener,"年龄和星座");
			break;
		default:
			break;
		}
	}
}
