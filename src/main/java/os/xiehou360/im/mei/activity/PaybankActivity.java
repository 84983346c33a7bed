/*
 * Shows a window with the title bar removed and no content view set.
 */
package os.xiehou360.im.mei.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class PaybankActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

}
