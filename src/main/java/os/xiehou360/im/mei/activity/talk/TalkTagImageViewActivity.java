/*
 * Shows a swipeable pager of tag images passed in through the intent, starting at a given index,
 * with a "current/total" counter. The download button fetches the image at position, or its backup
 * URL, through ApiRequest with action id 61 behind a progress dialog. The success and error
 * callbacks forward their arguments to an ImageHandler as messages 52101 and 52102. The adapter
 * offsets its images by the caller's title height plus the status bar height.
 */
package os.xiehou360.im.mei.activity.talk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.cn.nortenex.andengine.entity.RequestCallback;
import com.cn.nortenex.andengine.entity.ApiRequest;

import java.io.Serializable;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.activity.talk.img.model.TagManager;
import os.xiehou360.im.mei.util.DialogUtils;
import os.xiehou360.im.mei.util.StringUtils;
import os.xiehou360.im.mei.widget.ViewPagerFixed;

/**
 * 查看标签图片大图
 */
public class TalkTagImageViewActivity extends BaseActivity implements
		View.OnClickListener, RequestCallback {

	private List images;
	private ViewPagerFixed viewPager;
	TextView countView;
	TalkTagImageViewAdapter adapter;
	int position = 0;

	/**
	 * 初始显示的图片下标
	 */
	private int startIndex = 0;

	/**
	 * 详情图片的标题图片高度
	 */
	private int titleHeight = 0;

	Handler handler;

	/**
	 * Reads the status bar dimension id from the platform's internal R.dimen class by reflection
	 * and resolves it to pixels. Any failure, such as a missing class or field, falls back to 50
	 * px.
	 */
	private int getStatusBarHeight() {
		Class<?> c = null;
		Object obj = null;
		int x, statusBarHeight = 50;
		try {
			c = Class.forName("com.android.internal.R$dimen");
			obj = c.newInstance();
			x = Integer.parseInt(c.getField("status_bar_height").get(obj)
					.toString());
			statusBarHeight = getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
			Log.e("---", "get status bar height fail");
			e1.printStackTrace();
		}
		return statusBarHeight;
	}

	private void downloadImage(String url) {
		// The progress dialog is shown before the request, and action id 61 marks this request as
		// a download.
		DialogUtils.showProgressDialog(this, "数据加载中，请稍后...", 0);
		new ApiRequest(this, this, 61).download(url);
	}

	private void initHandler() {
		handler = new ImageHandler(this);
	}

	@Override
	public void onSuccess(Object objTag, Object other, Object other2, int outCode,
			int inCode, int actionId) {
		// The callbacks check the handler because onCreate creates it last.
		if (handler != null) {
			Message msg = new Message();
			msg.what = 52101;
			Bundle bundle = new Bundle();
			bundle.putSerializable("other_msg", (Serializable) other);
			bundle.putSerializable("other2_msg", (Serializable) other2);
			msg.setData(bundle);
			msg.arg1 = outCode;
			msg.arg2 = inCode;
			msg.obj = objTag;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onError(String errMsg, int outCode, int inCode) {
		if (handler != null) {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("error_msg", errMsg);
			bundle.putInt("error_code", outCode);
			msg.what = 52102;
			msg.obj = errMsg;
			msg.arg1 = outCode;
			msg.arg2 = inCode;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_download:
			// Uses the image at position and falls back to its backup URL when the main URL is
			// empty. Each list entry must be a TagManager, or the cast throws.
			String url = ((TagManager) images.get(position)).getUrl();
			downloadImage(StringUtils.isEmpty(url) ? ((TagManager) images
					.get(position)).getBackupUrl() : url);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_talk_tag_image_view);
		// The list extra is required: images.size() below fails if it is absent.
		images = (List) getIntent().getSerializableExtra("talk_image_show_list");
		startIndex = getIntent().getIntExtra("talk_image_show_index", 0);
		titleHeight = getIntent().getIntExtra("talk_image_show_titleheight", 0);
		Log.i("---mTitleHeight", titleHeight + "");
		viewPager = (ViewPagerFixed) findViewById(R.id. view_pager);
		countView = (TextView) findViewById(R.id. tv_count);
		findViewById(R.id. tv_download).setOnClickListener(this);
		viewPager.setOnPageChangeListener(new ImagePageChangeListener(this));
		adapter = new TalkTagImageViewAdapter(this, screenWidth, screenHeight);
		// The adapter offset is the caller's title height plus the status bar height, for example
		// 100 + 50 = 150 px when the reflection lookup falls back.
		adapter.setOffset(titleHeight + getStatusBarHeight());
		viewPager.setAdapter(adapter);
		adapter.addItems(images);
		viewPager.setCurrentItem(startIndex);
		// The counter is one-based: start index 2 with 5 images shows 3/5.
		countView.setText((startIndex + 1) + "/" + images.size());
		initHandler();
	}

}
