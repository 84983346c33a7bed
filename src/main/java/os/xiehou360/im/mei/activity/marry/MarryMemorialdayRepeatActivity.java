/*
 * Lets the user pick one of four repeat codes, 0 to 3. It marks the code received in the "repeat"
 * extra by showing only that row's image. Tapping a row returns the code with type 6 under result
 * 1315 and closes the screen, while the back button closes it without setting a result.
 */
package os.xiehou360.im.mei.activity.marry;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;

/**
 * 重复提醒
 * 
 * 
 */
public class MarryMemorialdayRepeatActivity extends BaseActivity {
	private ImageView repeat_never_img;
	private ImageView repeat_week_img;
	private ImageView repeat_month_img;
	private ImageView repeat_year_img;

	private LinearLayout repeat_never_ll;
	private LinearLayout repeat_week_ll;
	private LinearLayout repeat_month_ll;
	private LinearLayout repeat_year_ll;
	/**
	 * Current repeat code from the caller; it defaults to 0 when the extra is absent.
	 */
	private int repeat;

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_marry_memorialday_repeat);
		repeat = getIntent().getIntExtra("repeat", 0);
		initWidget();
	}

	private void initWidget() {
		findTitleView();
		repeat_never_ll = (LinearLayout) findViewById(R.id.repeat_never_ll);
		repeat_week_ll = (LinearLayout) findViewById(R.id.repeat_week_ll);
		repeat_month_ll = (LinearLayout) findViewById(R.id.repeat_month_ll);
		repeat_year_ll = (LinearLayout) findViewById(R.id.repeat_year_ll);
		repeat_never_img = (ImageView) findViewById(R.id.repeat_never_img);
		repeat_week_img = (ImageView) findViewById(R.id.repeat_week_img);
		repeat_month_img = (ImageView) findViewById(R.id.repeat_month_img);
		repeat_year_img = (ImageView) findViewById(R.id.repeat_year_img);

		repeat_never_ll.setOnClickListener(getOncClickListener(0));
		repeat_week_ll.setOnClickListener(getOncClickListener(1));
		repeat_month_ll.setOnClickListener(getOncClickListener(2));
		repeat_year_ll.setOnClickListener(getOncClickListener(3));

		// Marks the incoming code before the title is set up; a code outside 0 to 3 leaves the
		// image visibility as laid out.
		setRepeat(repeat);
		title_left_tv.setText(R.string.back);
		title_tv.setText(R.string.repeat);
		title_right_tv.setVisibility(View.GONE);

		// Finishes without setResult, so the caller gets no 1315 result and keeps its repeat
		// value.
		title_left_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

	}

	/**
	 * Shows exactly one check image for codes 0 to 3 and hides the other three; any other value
	 * changes nothing.
	 */
	private void setRepeat(int repeat) {
		switch (repeat) {
		case 0:
			repeat_never_img.setVisibility(View.VISIBLE);
			repeat_week_img.setVisibility(View.GONE);
			repeat_month_img.setVisibility(View.GONE);
			repeat_year_img.setVisibility(View.GONE);

			break;
		case 1:
			repeat_never_img.setVisibility(View.GONE);
			repeat_week_img.setVisibility(View.VISIBLE);
			repeat_month_img.setVisibility(View.GONE);
			repeat_year_img.setVisibility(View.GONE);
			break;
		case 2:
			repeat_never_img.setVisibility(View.GONE);
			repeat_week_img.setVisibility(View.GONE);
			repeat_month_img.setVisibility(View.VISIBLE);
			repeat_year_img.setVisibility(View.GONE);
			break;
		case 3:
			repeat_never_img.setVisibility(View.GONE);
			repeat_week_img.setVisibility(View.GONE);
			repeat_month_img.setVisibility(View.GONE);
			repeat_year_img.setVisibility(View.VISIBLE);

			break;

		default:
			break;
		}
	}

	/**
	 * Each row gets its own listener capturing its code, so the four rows return 0, 1, 2 and 3.
	 */
	private View.OnClickListener getOncClickListener(final int repeat) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setRepeat(repeat);
				Intent it = new Intent();
				it.putExtra("repeat", repeat);
				it.putExtra("type", 6);// 1.新增 2.编辑结婚纪念日 3男主纪念日 4女主纪念日 5其他纪念日
										// 6.重复提醒
				setResult(1315, it);
				finish();
			}
		};
	}
}
