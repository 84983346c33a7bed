package os.xiehou360.im.mei.activity;

import android.content.Intent;
import android.os.Bundle;

/**
 * The legacy "send a broadcast" screen: PersonalInfoActivity's "@him/her" opens it with the users to mention in
 * the bundle "bundle" under "userInfos". It is the square's publishing screen SquareActivity, which reads the
 * users to mention from the extra "userInfos".
 */
public class SendsBroadcastActivity extends SquareActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent it = getIntent();
		Bundle bundle = it.getBundleExtra("bundle");
		if (bundle != null && bundle.getSerializable("userInfos") != null) {
			it.putExtra("userInfos", bundle.getSerializable("userInfos"));
		}
		super.onCreate(savedInstanceState);
	}
}
