/*
 * Shows the tree help screen with a close button and a text that opens the full help page in
 * GeneralWebViewActivity, passing its address and title.
 */
package os.xiehou360.im.mei.activity.tree;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.activity.GeneralWebViewActivity;

public class TreeHelpActivity extends BaseActivity implements View.OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tree_help);
		Button back = (Button) findViewById(R.id.treetip_btn_back);
		back.setBackgroundResource(R.drawable.tree_close_btn);
		back.setOnClickListener(this);
		TextView allHelp = (TextView) findViewById(R.id.tree_tv_allhelp);
		allHelp.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.treetip_btn_back:
			finish();
			break;
		case R.id.tree_tv_allhelp:
			Intent it = new Intent(this, GeneralWebViewActivity.class);
			it.putExtra("url", "http://mob.helpsite.example/mobile/helper/marriageTree.html");
			it.putExtra("name", "爱情树");
			startActivity(it);
			// Finishing after starting the web page removes this screen from the back stack, so
			// going back from the page skips it.
			finish();
			break;
		}
	}
}
