/*
 * Shows and edits three notification switches, a master reminder switch plus sound and vibration,
 * stored as booleans under the keys "remind", "voice" and "vibrate" in the settings
 * SharedPreferences, each defaulting to true. onCreate loads the flags, binds the views through
 * initWidget, then calls sound_open, vibrate_open and setOpen to paint each row. Tapping a row
 * flips its field in memory and repaints only that row. Nothing is written until the title back
 * button or the back key commits all three values and finishes the activity.
 */
package os.xiehou360.im.mei.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.db.SettingShareprefence;

public class RemindSettingActivity extends Activity implements View.OnClickListener {
	private TextView title_text;
	private Button title_right_btn;
	private ImageButton title_left_imgbtn;
	private RelativeLayout remind_rl,vibrate_rl,sound_rl;
	private ImageView remind_selector_ic,vibrate_selector_ic,sound_selector_ic;
	private TextView remind_tv,vibrate_tv,sound_tv;	
	/**
	 * The initial true is overwritten in onCreate by the stored value.
	 */
	private boolean remind_open=true;
	private boolean sound_open;
	private boolean vibrate_open;
	SharedPreferences settingPreferences;
	SharedPreferences.Editor editor;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.remind_setting);
		MobclickAgent.updateOnlineConfig(this);
		settingPreferences=SettingShareprefence.getSettingSharedpre(this);
		// One editor is kept for the activity's lifetime and reused by every save path.
		editor=settingPreferences.edit();
		remind_open=settingPreferences.getBoolean("remind", true);
		sound_open=settingPreferences.getBoolean("voice",true);
		vibrate_open=settingPreferences.getBoolean("vibrate", true);
		// initWidget must run before the listener below and the three paint calls, since they use
		// the views it looks up.
		initWidget();
		// Replaces the listener that initWidget registered on the same button; it saves the same
		// three keys and finishes.
		title_left_imgbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				editor.putBoolean("remind", remind_open);
				editor.putBoolean("voice", sound_open);
				editor.putBoolean("vibrate", vibrate_open);
				// commit writes synchronously, so the values are stored before finish runs.
				editor.commit();
				RemindSettingActivity.this.finish();
			}
		});
		sound_open();
		vibrate_open();
		// setOpen runs last so that, when reminders are off, it hides the sound and vibrate rows
		// after their own state was painted.
		setOpen();
		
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
	private void initWidget() {
		remind_rl=(RelativeLayout)findViewById(R.id.remind_rl);
		sound_rl=(RelativeLayout)findViewById(R.id.sound_rl);
		vibrate_rl=(RelativeLayout)findViewById(R.id.vibrate_rl);
		
		remind_selector_ic=(ImageView)findViewById(R.id.remind_selector_ic);
		sound_selector_ic=(ImageView)findViewById(R.id.sound_selector_ic);
		vibrate_selector_ic=(ImageView)findViewById(R.id.vibrate_selector_ic);
		
		title_left_imgbtn=(ImageButton)findViewById(R.id.title_left_imgbtn);
		title_left_imgbtn.setVisibility(View.VISIBLE);
		title_left_imgbtn.setOnClickListener(this);
		title_right_btn=(Button)findViewById(R.id.title_right_btn);
		title_text=(TextView)findViewById(R.id.title_text);
		
		remind_tv=(TextView)findViewById(R.id.remind_tv);
		vibrate_tv=(TextView)findViewById(R.id.vibrate_tv);
		sound_tv=(TextView)findViewById(R.id.sound_tv);
		title_right_btn.setVisibility(View.GONE);
		title_text.setText(R.string.remind_setting);
		
	
		remind_rl.setOnClickListener(this);
		sound_rl.setOnClickListener(this);
		vibrate_rl.setOnClickListener(this);
		
		
	}
	
	/**
	 * 总的提醒开启
	 */
	private void setOpen()
	{
	// Turning the master switch off only hides the sound and vibrate rows. Their flags keep their
	// values and are still saved, so the rows reappear unchanged when reminders are turned back
	// on.
	if(remind_open==false)
	{
		remind_selector_ic.setVisibility(View.GONE);
		vibrate_rl.setVisibility(View.GONE);
		sound_rl.setVisibility(View.GONE);
		remind_tv.setText("提醒(关闭)");
	}else 
	{
		remind_selector_ic.setVisibility(View.VISIBLE);
		vibrate_rl.setVisibility(View.VISIBLE);
		sound_rl.setVisibility(View.VISIBLE);
		remind_tv.setText("提醒(开启)");
	}
		
	}
	/**
	 * 声音提醒
	 */
	private void sound_open()
	{
		// The check icon's visibility and the label text both follow the flag; the labels are
		// fixed literals, not string resources.
		if(sound_open)
		{
		sound_selector_ic.setVisibility(View.VISIBLE);
		sound_tv.setText("声音(开启)");
		}else
		{
		sound_selector_ic.setVisibility(View.GONE);
		sound_tv.setText("声音(关闭)");
		}
	}
	/**
	 * 震动提醒
	 */
	private void vibrate_open()
	{if(vibrate_open)
	{
		vibrate_selector_ic.setVisibility(View.VISIBLE);
		vibrate_tv.setText("振动(开启)");
	}else{
		vibrate_selector_ic.setVisibility(View.GONE);
		vibrate_tv.setText("振动(关闭)");
	}
		
	}
	/**
	 * 控制返回事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
			
		// Only the first key-down event of a back press saves, so a held key that repeats does not
		// commit or finish again. Returning true consumes the event.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
			{
			editor.putBoolean("remind", remind_open);
			editor.putBoolean("voice", sound_open);
			editor.putBoolean("vibrate", vibrate_open);
			editor.commit();
			RemindSettingActivity.this.finish();		
			return true;
			}
		
		// Every other key keeps its default handling.
		return (super.onKeyDown(keyCode,event));
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_left_imgbtn:
				{
					editor.putBoolean("remind", remind_open);
					editor.putBoolean("voice", sound_open);
					editor.putBoolean("vibrate", vibrate_open);
					editor.commit();
					RemindSettingActivity.this.finish();
				}
				
				break;
			case R.id.remind_rl:
				// Flips the flag, so true becomes false and false becomes true, then repaints only
				// the row it affects.
				remind_open=remind_open?false:true;
				setOpen();
				break;
			case R.id.sound_rl:
				sound_open=sound_open?false:true;
				sound_open();
				break;
			case R.id.vibrate_rl:
				vibrate_open=vibrate_open?false:true;
				vibrate_open();
				break;

			default:
				break;
		}
	}	
}
