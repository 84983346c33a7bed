/*
 * Routes a request to verify the user's head image according to a status code. With status 0 it
 * opens the entry screen for a result under request code 1107. With status 1 it only shows an
 * in-review toast. With status 2 it shows a confirm/cancel list whose first item opens the entry
 * screen. Callers go through changeActivity, which builds the dialog that change needs, and later
 * pass the result to activityResult.
 */
package os.xiehou360.im.mei.activity.authenhead;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.widget.CommListviewDialog;

public class AuthenHandler {

	private Context mContext;

	/**
	 * Status code read by change(): 0, 1 and 2 are handled; any other value makes changeActivity
	 * do nothing visible.
	 */
	private int mAuthened = 0;
	private CommListviewDialog mCommListviewDialog;

	public AuthenHandler(Context context) {
		mContext = context;
	}

	public AuthenHandler(Context context, int isAuthened) {
		mContext = context;
		mAuthened = isAuthened;
	}

	public void setAuthened(int mAuthened) {
		this.mAuthened = mAuthened;
	}

	public void changeActivity() {
		mCommListviewDialog = new CommListviewDialog(mContext);
		mCommListviewDialog.setOnitemClick(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the first list item, the confirm entry, opens the entry screen; any other
				// item just closes the list.
				if (position == 0) {
					Intent it = new Intent(mContext,
							AuthenHeadEnterActivity.class);
					mContext.startActivity(it);
				}
				mCommListviewDialog.dismiss();
			}
		});
		change();
	}

	private void change() {
		switch (mAuthened) {
		case 0:
			Intent it = new Intent(mContext, AuthenHeadEnterActivity.class);
			((Activity) mContext).startActivityForResult(it,
					1107);
			break;
		case 1:
			XiehouApplication.getInstance().showToast("认证审核中...");
			break;
		case 2:
			mCommListviewDialog.showDialogList(new String[] { "确定", "取消" },
					R.string.select_head);
			break;
		default:
			break;
		}
	}

	public boolean activityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1107
				&& resultCode == 1207) {
			// The flag comes from the "info" extra and defaults to false when the extra is absent.
			return data.getBooleanExtra("info",false);
		}
		return false;
	}
}
