package com.tencent.weibo.webview;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the Tencent Weibo SDK's authorization web page (an Activity). No Tencent Weibo
 * service is reachable: it ends at once with RESULT_CANCELED.
 */
public class OAuthV1AuthorizeWebView extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
