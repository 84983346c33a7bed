/*
 * Lets the user pick one of four stealth distance options and saves the choice on the server and
 * in local preferences. onCreate restores the last type from the "stealth_distance_type"
 * preference, defaulting to 0, and shows its check mark. Tapping a row maps rows 1 to 4 onto types
 * 0 to 3 and sends an update with request code 1302, re-sending the stored hide flag and detection
 * count. On success, the type reported in extraCode becomes the selection and is saved before the
 * handler is signalled with the request code; failures reach the handler with what 100000.
 */
package os.xiehou360.im.mei.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.client.net.core.callback.RequestCallback;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import com.cn.nortenex.andengine.entity.SettingRequest;
import os.xiehou360.im.mei.R;

/**
 * 隐身距离
 * 
 * 
 */
public class SettingStealthDistanceActivity extends BaseActivity implements View.OnClickListener,
		RequestCallback {
	private LinearLayout optionLayout1, optionLayout2, optionLayout3, optionLayout4;
	private ImageView selectIcon1, selectIcon2, selectIcon3, selectIcon4;
	private UserconfigShareprefence prefs;
	/**
	 * Distance type 0 to 3, matching option rows and check icons 1 to 4 in that order.
	 */
	private int selectedType;

	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_stealth_distance);

		prefs = new UserconfigShareprefence(getApplicationContext());
		// Read before updateSelection runs at the end of onCreate, which also needs the icon views
		// that findViews looks up first.
		selectedType = prefs.getInt("stealth_distance_type", 0);

		findViews();

		setListeners();

		initHandler();

		updateSelection();
	}

	@Override
	protected void onDestroy() {
		if (handler != null)
			handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void initHandler() {
		handler = new DistanceHandler(this);

	}

	/**
	 * 请求服务器
	 * 
	 * @param distanceType
	 *            距离类型
	 */
	private void requestDistance(int distanceType) {
		// The dialog opens before the request is sent; this method never closes it.
		showProgressDialog(R.string.loading_data, "正在加载数据，请稍后...");
		SettingRequest request = new SettingRequest(
				getApplicationContext(), this, 1302);
		// The whole stealth setting is sent. The hide flag and detection count are re-read from
		// preferences so they go out unchanged, and only distanceType comes from the tap.
		request.updateStealthSetting(UserconfigShareprefence.getString(getApplicationContext(), "Uid"),
				UserconfigShareprefence.getString(getApplicationContext(), "loginCode"),
				prefs.getIntValue("hide", 0),
				prefs.getInt("stealth_derection_count", 0), distanceType, true);
	}

	/**
	 * 选择回显
	 */
	final void updateSelection() {
		// Shows exactly one check icon for types 0 to 3; any other stored value matches no branch
		// and leaves the icons as they were. Example: type 2 shows only selectIcon3.
		if (selectedType == 0) {
			selectIcon1.setVisibility(View.VISIBLE);
			selectIcon2.setVisibility(View.GONE);
			selectIcon3.setVisibility(View.GONE);
			selectIcon4.setVisibility(View.GONE);
		} else if (selectedType == 1) {
			selectIcon1.setVisibility(View.GONE);
			selectIcon2.setVisibility(View.VISIBLE);
			selectIcon3.setVisibility(View.GONE);
			selectIcon4.setVisibility(View.GONE);
		} else if (selectedType == 2) {
			selectIcon1.setVisibility(View.GONE);
			selectIcon2.setVisibility(View.GONE);
			selectIcon3.setVisibility(View.VISIBLE);
			selectIcon4.setVisibility(View.GONE);
		} else if (selectedType == 3) {
			selectIcon1.setVisibility(View.GONE);
			selectIcon2.setVisibility(View.GONE);
			selectIcon3.setVisibility(View.GONE);
			selectIcon4.setVisibility(View.VISIBLE);
		}
	}

	private void findViews() {
		findTitleViews();

		optionLayout1 = (LinearLayout) findViewById(R.id.me_stealth_distance_ll1);
		optionLayout2 = (LinearLayout) findViewById(R.id.me_stealth_distance_ll2);
		optionLayout3 = (LinearLayout) findViewById(R.id.me_stealth_distance_ll3);
		optionLayout4 = (LinearLayout) findViewById(R.id.me_stealth_distance_ll4);

		selectIcon1 = (ImageView) findViewById(R.id.select_img1);
		selectIcon2 = (ImageView) findViewById(R.id.select_img2);
		selectIcon3 = (ImageView) findViewById(R.id.select_img3);
		selectIcon4 = (ImageView) findViewById(R.id.select_img4);
	}

	private void setListeners() {
		titleLeftView.setOnClickListener(this);
		titleView.setText(R.string.me_stealth_distance);
		titleRightView.setVisibility(View.GONE);
		titleLeftView.setText(R.string.back);

		optionLayout1.setOnClickListener(this);
		optionLayout2.setOnClickListener(this);
		optionLayout3.setOnClickListener(this);
		optionLayout4.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.title_left_tv:
			finish();
			break;
		// Each row sends its type without touching selectedType; the visible selection only
		// changes after the server answers.
		case R.id.me_stealth_distance_ll1:
			requestDistance(0);
			break;
		case R.id.me_stealth_distance_ll2:
			requestDistance(1);
			break;
		case R.id.me_stealth_distance_ll3:
			requestDistance(2);
			break;
		case R.id.me_stealth_distance_ll4:
			requestDistance(3);
			break;
		default:
			break;
		}

	}

	@Override
	public void onSuccess(Object resultObj, Object otherObj, Object thridObj, int code, int extraCode,
			int subCode) {
		// The stored selection follows extraCode rather than the tapped value. Both the field and
		// the preference are written here, before the handler runs.
		selectedType = extraCode;
		prefs.putInt("stealth_distance_type", selectedType);

		handler.sendEmptyMessage(code);

	}

	@Override
	public void onFailure(String resultObj, int code, int extraCode) {
		Message msg = new Message();
		// what is fixed to 100000 and obj holds the error text; code and extraCode are dropped.
		msg.what = 100000;
		msg.obj = resultObj;
		handler.sendMessage(msg);

	}

}
