/*
 * Full-screen filter popup for choosing a gender and a province/city pair. showPop seeds the
 * current choices, installs the caller's confirm listener and shows the popup below an anchor
 * view. The gender buttons and the city row then update the fields behind the getters, so the
 * confirm listener reads the result from this object. The city row opens XiehouSelectProvince with
 * the current values, and setProvinceCity replaces the place fields and refreshes the label.
 * Tapping the background or the cancel button dismisses the popup without touching the fields.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.XiehouSelectProvince;
import os.xiehou360.im.mei.utils.Commtool;

public class XiehouFiterPop implements View.OnClickListener {

	private PopupWindow popupWindow;

	private Button btn_sure;
	private Button btn_cancel;
	private View city_ll;
	private TextView city_btn;
	private Button gender_rb_1;
	private LinearLayout gender_rb_2;
	private LinearLayout gender_rb_3;

	/**
	 * 0, 1 or 2 for the first, second and third gender button.
	 */
	private int gender;
	/**
	 * A negative code means no city filter and shows the all label.
	 */
	private int cityCode;
	Context context;

	private String cityName;
	private String provinceName;
	private int provinceCode;

	

	public int getProvinceCode() {
		return provinceCode;
	}

	public void setProvinceCode(int provinceCode) {
		this.provinceCode = provinceCode;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getCityCode() {
		return cityCode;
	}

	public void setCityCode(int cityCode) {
		this.cityCode = cityCode;
	}

	public XiehouFiterPop(Context context) {
		this.context = context;
		View view = LayoutInflater.from(context).inflate(
				R.layout.include_view_xiehou_fiter, null);

		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		// The root fills the screen, so any tap that no child consumes closes the popup.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});

		city_ll = view.findViewById(R.id.city_ll);
		city_btn = (TextView) view.findViewById(R.id.city_btn);

		gender_rb_1 = (Button) view.findViewById(R.id.gender_rb_1);
		gender_rb_2 = (LinearLayout) view.findViewById(R.id.gender_rb_2);
		gender_rb_3 = (LinearLayout) view.findViewById(R.id.gender_rb_3);

		btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		btn_sure = (Button) view.findViewById(R.id.btn_sure);

		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});

		city_ll.setOnClickListener(this);

		gender_rb_1.setOnClickListener(this);
		gender_rb_2.setOnClickListener(this);
		gender_rb_3.setOnClickListener(this);
	}

	/**
	 * The confirm button only gets a listener here; the passed values overwrite any earlier
	 * choices.
	 */
	public void showPop(View parent, int gender,
			View.OnClickListener onClickListener, int cityCode,
			String province, String city, int provinceCode) {
		this.gender = gender;
		this.cityCode = cityCode;
		this.cityName = city;
		this.provinceName = province;
		this.provinceCode = provinceCode;

		btn_sure.setOnClickListener(onClickListener);

		// Values other than 1 and 2 select the first button, but the passed gender is kept until a
		// button is tapped.
		if (this.gender == 1) {
			gender_rb_1.setSelected(false);
			gender_rb_2.setSelected(true);
			gender_rb_3.setSelected(false);
		} else if (this.gender == 2) {
			gender_rb_1.setSelected(false);
			gender_rb_2.setSelected(false);
			gender_rb_3.setSelected(true);
		} else {
			gender_rb_1.setSelected(true);
			gender_rb_2.setSelected(false);
			gender_rb_3.setSelected(false);
		}

		// The label joins the parts that Commtool.stringValid accepts: province A and city B give
		// A-B, only B gives B, and only A gives A.
		if (cityCode < 0) {
			city_btn.setText("全部");
		} else {

			StringBuffer stringBuffer = new StringBuffer();
			stringBuffer.append((Commtool.stringValid(province) ? province : ""));
			stringBuffer
					.append(Commtool.stringValid(city) ? (Commtool
							.stringValid(province) ? ("-" + city)
							: city)
							: "");
			city_btn.setText(stringBuffer.toString());
		}
		// 设置好参数之后再show
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.animation_fade);
		popupWindow.showAsDropDown(parent);
		// These flags change after the popup is shown, and update() applies them to the window
		// already on screen.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(false);

		popupWindow.update();
	}

	public void dissmiss() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}

	/**
	 * Uses the same labelling rules as showPop but leaves the gender and the listeners alone.
	 */
	public void setProvinceCity(String province, String city, int cityCode,
			int provinceCode) {

		this.cityCode = cityCode;
		this.cityName = city;
		this.provinceName = province;
		this.provinceCode = provinceCode;

		if (cityCode < 0) {
			city_btn.setText("全部");
		} else {

			StringBuffer stringBuffer = new StringBuffer();
			stringBuffer.append((Commtool.stringValid(province) ? province : ""));
			stringBuffer
					.append(Commtool.stringValid(city) ? (Commtool
							.stringValid(province) ? ("-" + city)
							: city)
							: "");
			city_btn.setText(stringBuffer.toString());
		}
	}

	@Override
	public void onClick(View v) {

		// Each gender case selects exactly one button, so the three behave as a radio group.
		switch (v.getId()) {
		case R.id.gender_rb_1:
			gender_rb_1.setSelected(true);
			gender_rb_2.setSelected(false);
			gender_rb_3.setSelected(false);
			gender = 0;
			break;
		case R.id.gender_rb_2:
			gender_rb_1.setSelected(false);
			gender_rb_2.setSelected(true);
			gender_rb_3.setSelected(false);
			gender = 1;
			break;
		case R.id.gender_rb_3:
			gender_rb_1.setSelected(false);
			gender_rb_2.setSelected(false);
			gender_rb_3.setSelected(true);
			gender = 2;
			break;
		case R.id.city_ll:
			// Opens the picker from this popup's Context; the picker's result is not read here.
			Intent it = new Intent(context, XiehouSelectProvince.class);
			it.putExtra("cityCode", cityCode);
			it.putExtra("provinceCode", provinceCode);
			it.putExtra("cityName", cityName);
			it.putExtra("provinceName", provinceName);
			context.startActivity(it);
			break;
		default:
			break;
		}

	}

}
