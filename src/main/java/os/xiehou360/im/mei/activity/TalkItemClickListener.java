/*
 * Opens a talk's detail from TalkSelfActivity's list, sending only its id under extra info; the
 * result returns with request code 1111, which TalkSelfActivity's result handling must match.
 */
package os.xiehou360.im.mei.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.cn.nortenex.andengine.model.TalkItem;

/**
 * 点个人动态列表里的一条说说：打开它的详情（请求码 1111，回来时更新或删去这一条）。
 */
class TalkItemClickListener implements AdapterView.OnItemClickListener {

	private final TalkSelfActivity host;

	TalkItemClickListener(TalkSelfActivity host) {
		this.host = host;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Reading through the adapter view keeps positions aligned with any header rows, and items
		// that aren't TalkItem are ignored.
		Object item = parent.getItemAtPosition(position);
		if (item instanceof TalkItem) {
			Intent intent = new Intent(host, TalkDetailActivity.class);
			intent.putExtra("info", ((TalkItem) item).getId());
			host.startActivityForResult(intent, 1111);
		}
	}
}
