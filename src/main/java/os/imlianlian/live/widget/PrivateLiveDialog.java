/*
 * The constructor builds the whole layout once; each showDialog resets it for one room, recording
 * cost and password flag, clearing the field, hiding rows that do not apply and setting the enter
 * listener before show. The enter listener reads the values back through the getters, and showDia
 * re-shows without any reset.
 */
package os.imlianlian.live.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branevia.imageview.loader.ImageLoader;
import com.cn.nortenex.andengine.model.UserInfo;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.utils.Commtool;

/**
 * 私密/付费直播的进入框：主播头像和名字，要密码时有密码框，收费时显示价格；
 * "进入"交给调用者的监听（它读 isPassword/getPassword/getCost 去请求），"取消"关掉。
 */
public class PrivateLiveDialog extends Dialog {

	private ImageView head_img;
	private TextView name_tv;
	private EditText password_et;
	private TextView cost_tv;
	private Button enter_btn;
	/**
	 * Whether the current room asks for a password, as passed to the last showDialog.
	 */
	private boolean password;
	/**
	 * Price from the last showDialog; 0 or less hides the price row.
	 */
	private int cost;

	public PrivateLiveDialog(Context context) {
		super(context);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER_HORIZONTAL);
		int padding = Commtool.dip2px(context, 16);
		root.setPadding(padding, padding, padding, padding);
		head_img = new ImageView(context);
		int size = Commtool.dip2px(context, 60);
		root.addView(head_img, new LinearLayout.LayoutParams(size, size));
		name_tv = new TextView(context);
		root.addView(name_tv);
		password_et = new EditText(context);
		password_et.setHint("请输入密码");
		// The password variation masks the typed characters.
		password_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		root.addView(password_et, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		cost_tv = new TextView(context);
		root.addView(cost_tv);
		LinearLayout buttons = new LinearLayout(context);
		Button cancel_btn = new Button(context);
		cancel_btn.setText("取消");
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// Equal weights with zero width split the row evenly between the two buttons.
		buttons.addView(cancel_btn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		enter_btn = new Button(context);
		enter_btn.setText("进入");
		buttons.addView(enter_btn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(root);
	}

	public void showDialog(View.OnClickListener enterListener, UserInfo userInfo, int cost, boolean hasPwd) {
		this.cost = cost;
		this.password = hasPwd;
		ImageLoader.getInstance(getContext()).downloadRoundImage(userInfo.getHead(), head_img, R.drawable.commhead_round);
		name_tv.setText(userInfo.getName() == null ? "" : userInfo.getName());
		// Cleared on every showDialog so a password typed for one room is not kept for the next;
		// showDia keeps it.
		password_et.setText("");
		password_et.setVisibility(hasPwd ? View.VISIBLE : View.GONE);
		cost_tv.setText("观看需要" + cost + "暖币");
		cost_tv.setVisibility(cost > 0 ? View.VISIBLE : View.GONE);
		// Replaces the listener from any earlier call; nothing here dismisses the dialog on enter,
		// so the listener decides.
		enter_btn.setOnClickListener(enterListener);
		show();
	}

	/** Shows the dialog again as it was (after a wrong password or a recharge prompt). */
	public void showDia() {
		show();
	}

	public boolean isPassword() {
		return password;
	}

	public String getPassword() {
		// Leading and trailing spaces are cut, so "  abc " is read as "abc".
		return password_et.getText().toString().trim();
	}

	public int getCost() {
		return cost;
	}
}
