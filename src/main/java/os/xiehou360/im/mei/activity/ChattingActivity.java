package os.xiehou360.im.mei.activity;

import android.content.Intent;
import android.os.Bundle;

/**
 * The legacy one-to-one chat entry: MessageActivity, MessageDetailActivity, PersonalInfoActivity and
 * FriendDynamicAdapter start it with "userUid", "userName", "dis" and "head_url". It is the same chat as
 * ChatActivity, whose extras ("uid", "name", "dis", "head") it fills from these before ChatActivity reads them.
 */
public class ChattingActivity extends ChatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent it = getIntent();
		Bundle extras = it.getExtras();
		if (extras != null) {
			putString(it, "uid", extras.get("userUid"));
			putString(it, "name", extras.get("userName"));
			putString(it, "dis", extras.get("dis"));
			putString(it, "head", extras.get("head_url"));
		}
		super.onCreate(savedInstanceState);
	}

	private static void putString(Intent it, String key, Object value) {
		if (value != null) {
			it.putExtra(key, String.valueOf(value));
		}
	}
}
