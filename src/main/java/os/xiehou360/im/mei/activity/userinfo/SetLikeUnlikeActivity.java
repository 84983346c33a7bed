/*
 * Edits one free-text profile field, chosen by the "type" extra: 1 like, 2 unlike, 3 description,
 * anything else wish. Text is prefilled from "info" and capped at 50 characters. On leaving,
 * non-blank changed text is returned under the matching key with type 11, "which" set to the type
 * and result code 1302.
 */
package os.xiehou360.im.mei.activity.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;

public class SetLikeUnlikeActivity extends BaseActivity implements View.OnClickListener {
	
	private String info;
	private EditText name_et;
	private TextView tip_tv;
	int type;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setabout);
		// Defaults to 1; types other than 1 to 4 keep the layout's title and tip and save under
		// "wish".
		type = getIntent().getIntExtra("type", 1);
		info = getIntent().getStringExtra("info");
		// A missing extra becomes "" so backAction's equals check and setText have a string.
		info = (info==null) ? "" : info;
		
		findTitleView();
		name_et = (EditText) findViewById(R.id.name_et);

		// Caps typed or pasted text at 50 characters, the limit the tip texts state.
		name_et.setFilters( new InputFilter[] { new InputFilter.LengthFilter(50) } );
		
		tip_tv = (TextView) findViewById(R.id.tip_tv);
		initWidget();
	}
	
	private void backAction(){
		// Blank means empty after trimming, but the unchanged check compares untrimmed text, so
		// adding only trailing spaces to existing text still saves.
		if(name_et.getText().toString().trim().equals("") || name_et.getText().toString().equals(info)){		//内容为空或没变
			finish();
		} else {
			saveInfo();
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK){		//如果按下返回键
			backAction();
			
			return false;
		}
		return super.dispatchKeyEvent(event);
	}
	
	private void initWidget() {
		title_left_tv.setText(R.string.back);
		title_right_tv.setText(R.string.save);
		name_et.setText(info);
		title_right_tv.setVisibility(View.GONE);
		title_left_tv.setOnClickListener(this);
		title_right_tv.setOnClickListener(this);
		
		Editable ea = name_et.getText();
		// Puts the cursor after the prefilled text.
		Selection.setSelection(ea, ea.length());
		if(type==1){		//我喜欢
			title_tv.setText("我喜欢");
			tip_tv.setText("我要的现在就要，写下自己喜欢的任何事情，限50字");
			name_et.setHint("说说你的兴趣爱好...");
		} else if(type==2){
			title_tv.setText("不喜欢");
			tip_tv.setText("不喜欢就是不喜欢，不喜欢也是一种个性，写下自己的不喜欢，限50字");
		} else if(type==3){
			title_tv.setText("关于我");
			tip_tv.setText("写下关于你自己的一切，彰显个性态度，限50字");
			name_et.setHint("说说你是怎样的一个人...");
		} else if(type==4){
			title_tv.setText("希望你");
			tip_tv.setText("写下你对约会、恋爱对象的要求，限50字");
			name_et.setHint("说说你希望结识怎样的人...");
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:
			backAction();
			break;
		default:
			break;
		}
	}
	
	private void saveInfo(){
		Intent itIntent = new Intent();
		
		itIntent.putExtra("key", (type==1) ? "like" : ((type==2) ? "unlike" :((type==3) ? "description" : "wish")));
		itIntent.putExtra("value", name_et.getText().toString());
		itIntent.putExtra("type", 11);
		itIntent.putExtra("which", type);
		setResult(1302, itIntent);
		
		finish();
	}
}
