/*
 * Shows the PK notice layout, routes touches on its root view to NoticeTouchListener, and starts
 * NoticeThread. The handler exists from construction, before that thread starts.
 */
package os.xiehou360.im.mei.activity.pk;

import android.os.Bundle;
import android.os.Handler;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;

public class PKShowNoticeActivily extends BaseActivity {
	Handler handler = new NoticeHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pk_notice);
		findViewById(R.id.ll_all).setOnTouchListener(new NoticeTouchListener(this));
		new Thread(new NoticeThread(this)).start();
	}
	
}
