/*
 * Edits the user's signature, passed in as "about", and hands the new text back to the caller. The
 * back key and the back title button both go through backAction, which returns result 1302 with
 * key "about", the text and type 10 only when the text is non-blank and changed. Otherwise it
 * closes with no result.
 */
package os.xiehou360.im.mei.activity.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;

public class SetAboutActivity extends BaseActivity implements View.OnClickListener{
	private EditText name_et;
	private String about;
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setabout);
		about = getIntent().getStringExtra("about");
		// A missing extra becomes "", so the field and the equals check in backAction never see
		// null.
		about = about==null?"":about;
		findTitleView();
		name_et = (EditText)findViewById(R.id.name_et);
		initWidget();
	}
	
	
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				backAction();
				// The back key's ACTION_DOWN goes to backAction here and is not passed on to
				// super.
				return false;
			}
		}
		return super.dispatchKeyEvent(event);
	}



	private void initWidget() {
		title_left_tv.setText(R.string.back);
		title_right_tv.setText(R.string.save);
		title_tv.setText(R.string.me_signature);
		name_et.setText(about);
		title_right_tv.setVisibility(View.GONE);

		title_left_tv.setOnClickListener(this);
		title_right_tv.setOnClickListener(this);
		Editable ea = name_et.getText();
		Selection.setSelection(ea, ea.length());
		name_et.setHint("设置签名");
	}

	private void backAction(){
		// Text that is blank after trimming, or identical to the original, closes the screen
		// without a result, so a signature cannot be cleared from this screen.
		if(name_et.getText().toString().trim().equals("")||name_et.getText().toString().equals(about)){
			finish();
        }else{
        	saveInfo();
        }
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.title_left_tv:{
			backAction();
			break;
		}
		default:break;
		}
	}

	private void saveInfo(){
		Intent itIntent = new Intent();
        itIntent.putExtra("key", "about");
        itIntent.putExtra("value", name_et.getText().toString());
        itIntent.putExtra("type", 10);
        setResult(1302, itIntent);
        finish();
	}
}
