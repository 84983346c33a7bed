/*
 * Shows today's and the next day's sign-in award from the "today_award" and "nextDay_award"
 * extras. Each line is hidden when Commtool.stringValid rejects its extra. The close button, the
 * back key and onDestroy all set result code 15000 before the screen closes.
 */
package os.xiehou360.im.mei.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.utils.Commtool;

public class SignAwardResultActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signin_result);

		Button btn = (Button) findViewById(R.id.close_btn);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				backaction();
			}
		});
		
		TextView nextday_tv=(TextView) findViewById(R.id.nextday_tv);
		TextView today_tv=(TextView) findViewById(R.id.today_tv);
		
		String today_award=getIntent().getStringExtra("today_award");
		String nextDay_award=getIntent().getStringExtra("nextDay_award");
		
		// Each award line is handled on its own, so one can show while the other is hidden.
		if(Commtool.stringValid(today_award)){
			today_tv.setText(today_award);
		}else{
			today_tv.setVisibility(View.GONE);
		}
		if(Commtool.stringValid(nextDay_award)){
			nextday_tv.setText(nextDay_award);
		}else{
			nextday_tv.setVisibility(View.GONE);
		}
	}

	/**
	 * The result is set before finish() so the caller gets 15000 from the close button.
	 */
	private void backaction() {
		this.setResult(15000);
		finish();
	}

	@Override
	public void onBackPressed() {
		// The back key sets the same 15000 as the close button, so the caller cannot tell the two
		// exits apart.
		this.setResult(15000);
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		backaction();
	}

}
