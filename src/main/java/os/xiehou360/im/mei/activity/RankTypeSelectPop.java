/*
 * An 80dp-wide dropdown of three text choices that reports a tap as a 1-based type to its
 * RankTypeSelect. Before showing it, the caller relabels the choices with setSctTypeShow and marks
 * the current one with setSelectType. A tap marks the chosen item red and calls callbackType,
 * while closing the window is left to the callback.
 */
package os.xiehou360.im.mei.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.utils.Commtool;

public class RankTypeSelectPop extends PopupWindow implements View.OnClickListener {
	private View mMenuView;
	private Context mContext;
	private RankTypeSelect mRankTypeSelect;
	/**
	 * Slot i is reported as type i + 1.
	 */
	private TextView[] mTvSct = new TextView[3];

	public RankTypeSelectPop(Context context, RankTypeSelect rankTypeSelect) {
		this.mContext = context;
		this.mRankTypeSelect = rankTypeSelect;
		initUI();
	}

	/**
	 * index is 0-based; a value outside 0 to 2, such as -1, leaves every choice white.
	 */
	public void setSelectType(int index) {
		for (int i = 0; i < mTvSct.length; i++) {
			if (i == index) {
				mTvSct[i].setTextColor(Color.parseColor("#e43123"));
			} else {
				mTvSct[i].setTextColor(Color.parseColor("#FFFFFF"));
			}
		}
	}

	/**
	 * An array of any length other than three is ignored and the old labels stay.
	 */
	public void setSctTypeShow(String[] s) {
		if (s.length == mTvSct.length) {
			for (int i = 0; i < s.length; i++) {
				mTvSct[i].setText(s[i]);
			}
		}
	}

	private void initUI() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.include_rank_type, null);

		mTvSct[0] = (TextView) mMenuView.findViewById(R.id.tyle_nvshen);
		mTvSct[1] = (TextView) mMenuView.findViewById(R.id.tyle_caifu);
		mTvSct[2] = (TextView) mMenuView.findViewById(R.id.tyle_enai);

		for (int i = 0; i < mTvSct.length; i++) {
			mTvSct[i].setOnClickListener(this);
		}
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(Commtool.dip2px(mContext, 80));
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		// 设置弹出窗体可点击
		this.setFocusable(true);

		// 00000000 is an octal literal equal to 0, a fully transparent color.
		ColorDrawable dw = new ColorDrawable(00000000);
		this.setBackgroundDrawable(dw);

	}

	@Override
	public void onClick(View v) {
		// The window is not dismissed here; the activity's callbackType does that.
		switch (v.getId()) {
		case R.id.tyle_nvshen:
			setSelectType(0);
			mRankTypeSelect.callbackType(1);

			break;
		case R.id.tyle_caifu:
			setSelectType(1);
			mRankTypeSelect.callbackType(2);

			break;
		case R.id.tyle_enai:
			setSelectType(2);
			mRankTypeSelect.callbackType(3);

			break;

		default:
			break;
		}
	}
}
