/*
 * Hosts the love-love tabs: three fragments (new, attention, answers) switched by a TabSwitcher
 * over a UniqueRadioGroup, with the title bar set per tab. The starting tab comes from the "info"
 * int extra. The right title button offers publishing from the gallery or camera; both results
 * come back in onActivityResult and go on to LoveLoveCropImageActivity. A publish-success
 * broadcast jumps back to the new tab, and network callbacks are forwarded as Messages to
 * MainHandler.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseFragmentActivity;
import os.xiehou360.im.mei.broadcast.BaseReceiver;
import os.xiehou360.im.mei.broadcast.ReceiverListener;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.image.ImageHelper;
import os.xiehou360.im.mei.widget.CommListviewDialog;
import os.xiehou360.im.mei.widget.UniqueRadioGroup;
import com.cn.nortenex.andengine.entity.NetworkCallback;

public class LoveLoveMainActivity extends BaseFragmentActivity implements
		View.OnClickListener, NetworkCallback, ReceiverListener  {

	/**
	 * 1 keeps the default tab, 2 selects the attention tab and 3 the answer tab; onCreate reads it
	 * from the "info" extra.
	 */
	private int initialTab = 1;

	private TextView backText, titleText;
	private ImageButton rightButton;
	private TextView attentTab, answerTab;//两个标签
	private UniqueRadioGroup tabGroup;
	private TabSwitcher tabSwitcher;
	private List fragments;
	private Handler messageHandler;
	boolean hasPublished;
	private BaseReceiver publishReceiver;

	String cameraImagePath;
	public int screenWidth, screenHeight;
	ImageHelper imageHelper;
	UserconfigShareprefence dataRequester;
	CommListviewDialog pickDialog;

	/**
	 * 初始化数据
	 */
	private void initData() {
		hasPublished = false;
		dataRequester = new UserconfigShareprefence(this);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;

		// Fragments are added in the order new, attention, answer, matching the titles updateTitle
		// sets for indices 0 to 2.
		fragments = new ArrayList();
		LoveLoveNewFragment fragment = new LoveLoveNewFragment();
		fragments.add(fragment);
		LoveLoveAttentFragment af = new LoveLoveAttentFragment();
		fragments.add(af);
		LoveLoveAnswerFragment jaf = new LoveLoveAnswerFragment();
		fragments.add(jaf);

		messageHandler = new MainHandler(this);

	}

	/**
	 * Sets the back text, title and right button for an index; only index 0 sets the camera icon,
	 * index 2 hides the button, and any other value changes nothing.
	 */
	void updateTitle(int fragement) {
		if (fragement == 0) {
			backText.setText(R.string.back);
			titleText.setText(R.string.news);
			rightButton.setVisibility(View.VISIBLE);
			rightButton
					.setImageResource(R.drawable.btn_takepic);
		}
		if (fragement == 1) {
			backText.setText(R.string.back);
			titleText.setText(R.string.concerns);
			rightButton.setVisibility(View.VISIBLE);
		}
		if (fragement == 2) {
			backText.setText(R.string.back);
			titleText.setText(R.string.comment);
			rightButton.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化构件
	 */
	private void initViews() {
		// initTabs looks up both tab labels and hides them before the title views are wired.
		initTabs();//初始化标签
		backText = (TextView) findViewById(R.id.title_left_tv);
		titleText = (TextView) findViewById(R.id.title_tv);
		rightButton = (ImageButton) findViewById(R.id.title_right_imagebutton);

		findViewById(R.id.title_right_tv).setVisibility(View.GONE);
		
		backText.setOnClickListener(this);
		rightButton.setOnClickListener(this);

		updateTitle(0);
		tabGroup = (UniqueRadioGroup) findViewById(R.id.urg_ll);
		tabSwitcher = new TabSwitcher(this, this, fragments,
				R.id.fragment, tabGroup);//切换标签

		// Runs after the TabSwitcher is built on tabGroup, so the switcher exists when the
		// selection changes; any other value keeps the group's default.
		if (initialTab == 2) {
			tabGroup.select(R.id.rb_lovelove_attent);
		} else if (initialTab == 3) {
			tabGroup.select(R.id.rb_lovelove_answer);
		}
	}

	/**
	 * 初始化标签
	 */
	private void initTabs() {
		attentTab = (TextView) findViewById(R.id.tv_lovelove_attent);
		
		answerTab = (TextView) findViewById(R.id.tv_lovelove_answer);
		hideTabs();
	}
	/**
	 * 隐藏标签
	 */
	private void hideTabs() {
		attentTab.setVisibility(View.GONE);
		
		answerTab.setVisibility(View.GONE);
	}

	private void showPickDialog() {
		// The dialog is created once and reused, and its listener handles the two items.
		if (null == pickDialog) {
			pickDialog = new CommListviewDialog(this);
			pickDialog.setListener(new PickDialogListener(this));
		}
		pickDialog.showItems(new String[] { "从相册选择", "拍照" },
				R.string.publish);
	}

	final void openCamera() {
		Intent hifsv = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String iojgjei = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		// Makes sure the external storage root exists before the camera writes the photo.
		File file = new File(iojgjei);
		if (!file.exists()) {
			file.mkdirs();
		}
		String name = cameraImagePath;
		// The camera writes the photo to cameraImagePath instead of returning it, so the result
		// handler reads that same path.
		hifsv.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(name)));
		hifsv.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.toString());
			
		startActivityForResult(hifsv,600);
	}

	
	@Override
	public void onReceive(Intent screat) {
		if ("com.xiehou.publish.lovelove.success".equals(screat.getAction())) {
			hasPublished=true;
			// After a publish, selects the new tab and switches to it explicitly; hasPublished
			// records that a publish happened.
			tabGroup.select(R.id.rb_lovelove_new);
			tabSwitcher.switchTo(tabGroup, R.id.rb_lovelove_new);
		}
	}


	@Override
	public void onSuccess(Object mv, Object kv, Object gv,
			int fv, int ov, int sdv) {
		// All successes share what 52101, with fv and ov in arg1 and arg2; mv and kv must be
		// Serializable or null.
		Message msg = new Message();
		Bundle bd = new Bundle();
		bd.putSerializable("info", (Serializable) mv);
		bd.putSerializable("other_msg", (Serializable) kv);
		msg.what = 52101;
		msg.arg1 = fv;
		msg.arg2 = ov;
		msg.setData(bd);
		messageHandler.sendMessage(msg);
	}

	@Override
	public void onError(String et, int ymv, int ommv) {
		// Errors use what 52102 and carry the message both in the bundle and in obj, with the
		// codes in arg1 and arg2.
		Message msg = new Message();
		Bundle bd = new Bundle();
		bd.putString("error_msg", et);
		bd.putInt("error_code", ymv);
		msg.what = 52102;
		msg.setData(bd);
		msg.obj = et;
		msg.arg1 = ymv;
		msg.arg2 = ommv;
		messageHandler.sendMessage(msg);
	}

	@Override
	protected void onActivityResult(int thiu, int requerst, Intent isgvghr) {
		super.onActivityResult(thiu, requerst, isgvghr);
		// -1 is RESULT_OK; request 601 carries the picked image as the result's data Uri, while
		// request 600 rebuilds the Uri from cameraImagePath.
		if (thiu == 601 && -1 == requerst) {
			Uri ttcvh = isgvghr.getData();
			Intent ihgeg = new Intent(this, LoveLoveCropImageActivity.class);
			ihgeg.putExtra("info", ttcvh);
			startActivity(ihgeg);
		}
		if (thiu == 600 && -1 == requerst) {
			Log.i("----", cameraImagePath+"oo");
			Intent ihgeg = new Intent(this, LoveLoveCropImageActivity.class);
			ihgeg.putExtra("info", Uri.fromFile(new File(
						cameraImagePath)));
			startActivity(ihgeg);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:
			finish();
			break;
		case R.id.title_right_imagebutton:
			showPickDialog();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lovelove_main);

		// Registered in onCreate so the publish broadcast is watched while the screen exists;
		// unregistered in onDestroy.
		publishReceiver = new BaseReceiver(this,this);
		publishReceiver
				.registerActions(new String[]{"com.xiehou.publish.lovelove.success"});

		// Defaults to 1, which keeps the initial tab.
		initialTab = getIntent().getIntExtra("info", 1);

		// initData must run first, because initViews hands the fragment list to TabSwitcher.
		initData();
		initViews();
}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (publishReceiver != null) {
			unregisterReceiver(publishReceiver);
		}
	}

}
