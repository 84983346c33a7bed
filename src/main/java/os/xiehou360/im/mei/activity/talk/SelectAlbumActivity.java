/*
 * Lists the albums passed in by the caller and returns the one the user taps. onCreate reads the
 * list from the intent, and initUI hands it to SelectAlbumAdapter. A tap puts that ImageFloder
 * into the result as "select_album" with RESULT_OK and finishes; the cancel button on the right of
 * the title bar finishes without a result.
 */
package os.xiehou360.im.mei.activity.talk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.talk.img.bean.ImageFloder;

/**
 * 选择相册Activity
 *
 */
public class SelectAlbumActivity extends Activity implements View.OnClickListener {

	/**
	 * 数据，扫描得到的所有相册
	 */
	private List<ImageFloder> mFloders;
	/**
	 * 自定义适配器
	 */
	private SelectAlbumAdapter mAdapter;
	/**
	 * 显示列表
	 */
	private ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_select_album);
		
		// The caller must supply this extra: setData passes the list to addAll, which throws on
		// null.
		mFloders = (List<ImageFloder>) getIntent().getSerializableExtra(
				"imagefloders_in_moblie");
		mAdapter = new SelectAlbumAdapter(this);
		initUI();
	}

	private void initUI() {
		findViewById(R.id.title_left_tv).setVisibility(View.GONE);
		TextView title = (TextView) findViewById(R.id.title_tv);
		TextView right = (TextView) findViewById(R.id.title_right_tv);

		title.setText("选择相册");

		right.setText(R.string.cancel);
		right.setOnClickListener(this);

		mListView = (ListView) findViewById(R.id.id_listview);
		mAdapter.setData(mFloders);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// Cast to Serializable so it fits putExtra; the caller reads it back under the
				// same key.
				intent.putExtra("select_album", (Serializable)mFloders.get(position));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_right_tv:
			// No setResult here, so the caller receives RESULT_CANCELED.
			finish();
			break;
		default:
			break;
		}
	}
}
