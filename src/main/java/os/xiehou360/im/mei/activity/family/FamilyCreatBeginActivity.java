/*
 * Second step of family creation: the user picks an avatar, enters a name and an introduction, and
 * confirms a creation fee before the request is made. The picked image goes through ImagePicker
 * and is uploaded, and onActivityResult keeps the returned URL in imageUrl. checkInput then gates
 * the confirm dialog, which shows the price passed in by the previous screen. Network callbacks
 * are not handled inline: onSuccess and onFailure turn them into Messages for
 * FamilyCreatBeginHandler, with 100000 marking any failure.
 */
package os.xiehou360.im.mei.activity.family;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.json.JSONObject;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.image.ImagePicker;
import os.xiehou360.im.mei.util.StringUtils;
import os.xiehou360.im.mei.widget.CommDialog;
import os.xiehou360.im.mei.widget.CommListviewDialog;
import os.xiehou360.im.mei.widget.MyEditText;
import com.cn.nortenex.andengine.entity.RequestCallback;
import com.cn.nortenex.andengine.model.ImageTypes;
import com.branevia.imageview.loader.ImageLoader;

public class FamilyCreatBeginActivity extends BaseActivity implements
		View.OnClickListener, RequestCallback {
	/**
	 * Labels for the avatar source list, album first and camera second; the item listener receives
	 * the clicked position.
	 */
	String[] chooseItems = { "从相册选择", "拍摄一张" };
	private CommDialog confirmDialog;

	private FrameLayout topImageLayout;
	private ImageView familyImage, addImageIcon;

	MyEditText familyNameEt;
	EditText familyAboutEt;
	private Button createButton;
	/**
	 * Fee text taken from the "price" extra that FamilyCreateActivity puts on its intent; onCreate
	 * closes the screen when it is not valid.
	 */
	private String price;
	private Handler handler;
	private ImagePicker imagePicker;
	/**
	 * Stays null until an upload reports state true, so checkInput can use null to mean that no
	 * avatar has been set.
	 */
	String imageUrl;
	private ImageLoader imageLoader;
	CommListviewDialog chooseDialog;

	AdapterView.OnItemClickListener itemClickListener = new ImageChooseItemListener(this);
	private View.OnClickListener confirmClickListener = new CreateConfirmListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family_create1);
		// The picker must exist before any result comes back, because onActivityResult asks it to
		// classify every result.
		imagePicker = new ImagePicker(this, ImageTypes.fslPic);
		price = getIntent().getStringExtra("price");
		imageLoader = ImageLoader.getInstance(getApplicationContext());
		initHandler();
		initViews();
		// Views are already built at this point, so finish only closes the screen; nothing after
		// it in onCreate still runs.
		if (!StringUtils.isValid(price)) {
			finish();
		}
	}

	private void initHandler() {
		handler = new FamilyCreatBeginHandler(this);
	}

	private void initViews() {
		initTitleBar();
		topImageLayout = (FrameLayout) findViewById(R.id.add_image_fl);
		familyImage = (ImageView) findViewById(R.id.regist_img);
		addImageIcon = (ImageView) findViewById(R.id.regist_img_add);
		familyNameEt = (MyEditText) findViewById(R.id.family_name_et);
		familyAboutEt = (EditText) findViewById(R.id.family_about_et);
		createButton = (Button) findViewById(R.id.btn_creat);

		titleLeftTv.setText(R.string.back);
		titleText.setText("创建家族");
		titleRightView.setVisibility(View.GONE);

		titleLeftTv.setOnClickListener(this);
		createButton.setOnClickListener(this);
		topImageLayout.setOnClickListener(this);
		familyNameEt.addTextChangedListener(new FamilyNameWatcher(this));
		familyAboutEt.setOnTouchListener(new FamilyAboutTouchListener(this));
	}

	private void showImageChooser() {
		chooseDialog = new CommListviewDialog(this);
		chooseDialog.setItems(chooseItems, R.string.choose);
		chooseDialog.setOnItemClickListener(itemClickListener);
	}

	/**
	 * Checks run in a fixed order and stop at the first failure with its own toast. A name of "
	 * " fails the emptiness check, while "a b" passes that check and fails the space check.
	 */
	private boolean checkInput() {
		if (imageUrl == null) {
			XiehouApplication.getInstance().showToast("请设置家族头像");
			return false;
		}
		if (familyNameEt.getText().toString().trim().equals("")) {
			XiehouApplication.getInstance().showToast("请设置家族名称");
			return false;
		}
		if (familyNameEt.getText().toString().contains(" ")) {
			XiehouApplication.getInstance().showToast("家族名称不能包含空格");
			return false;
		}
		if (familyAboutEt.getText().toString().trim().equals("")) {
			XiehouApplication.getInstance().showToast("请填写家族介绍");
			return false;
		}
		return true;
	}

	public void startPicker() {
		imagePicker.pickFromAlbum();
	}

	public void startCamera() {
		imagePicker.takePhoto();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picker's return code picks the outcome: 1 means an upload finished, 10 shows a
		// generic failure, and 2 means the image was too small; any other code is ignored.
		switch (imagePicker.handleResult(requestCode, resultCode, data)) {
		case 1:
			try {
				JSONObject object = imagePicker.getUploadResult(data);
				if (object == null) {
					XiehouApplication.getInstance().showToast("上传失败");
					return;
				}
				// A missing "state" or "url" key throws a JSONException, which the catch below
				// turns into the same failure toast.
				if (object.getBoolean("state")) {
					imageUrl = object.getString("url");
					imageLoader.displayImage(imageUrl, familyImage,
							R.drawable.img_default);
					addImageIcon.setVisibility(View.GONE);
				} else {
					XiehouApplication.getInstance().showToast(
							object.optString("msg", "上传失败"));
				}
			} catch (Exception e) {
				XiehouApplication.getInstance().showToast("上传失败");
			}
			break;
		case 10:
			XiehouApplication.getInstance().showToast("上传失败");
			break;
		case 2:
			XiehouApplication.getInstance().showToast("图片太小，无法上传");
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:
			finish();
			break;
		case R.id.add_image_fl:
			showImageChooser();
			break;
		case R.id.btn_creat:
			if (checkInput()) {
				// Created once and then reused on later taps.
				if (confirmDialog == null) {
					confirmDialog = new CommDialog(this);
				}
				// The dialog shows the fee, and its confirm button runs confirmClickListener.
				confirmDialog.show(confirmClickListener, price, null, null, "创建",
						null);
			}
			break;
		}
	}

	@Override
	public void onSuccess(Object obj, Object topictype, Object extra, int tag,
			int totalPages, int currPage) {
		// The request tag becomes msg.what, so the handler can tell which request answered.
		Message msg = new Message();
		msg.what = tag;
		msg.obj = obj;
		handler.sendMessage(msg);
	}

	@Override
	public void onFailure(String error, int tag, int currPage) {
		Message msg = new Message();
		// 100000 is the failure code used by every screen in this package.
		msg.what = 100000;
		msg.obj = error;
		handler.sendMessage(msg);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
