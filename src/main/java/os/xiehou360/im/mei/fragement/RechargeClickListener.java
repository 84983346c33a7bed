/*
 * Click handler for the low-balance prompt: it closes confirmDialog when one is set, then opens
 * the recharge screen whether or not a dialog was set.
 */
package os.xiehou360.im.mei.fragement;

import android.content.Intent;
import android.view.View;

import os.xiehou360.im.mei.activity.recharge.RechargeMainActivity;

/**
 * 余额不足对话框的确定：去充值
 */
class RechargeClickListener implements View.OnClickListener {
	private final SquareFragment fragment;

	RechargeClickListener(SquareFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		if (fragment.confirmDialog != null) {
			fragment.confirmDialog.dismiss();
		}
		fragment.startActivity(new Intent(fragment.getActivity(), RechargeMainActivity.class));
	}
}
