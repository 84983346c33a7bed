/*
 * Modal dialog that shows one item's details from a JSON string: name, icon, price with cost type,
 * three bonus values, a description and the sender's name, plus a close button that dismisses it.
 * The constructor inflates and sizes the content once. showDialog then fills the fields, sets the
 * content on the window and shows it.
 */
package os.xiehou360.im.mei.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branevia.imageview.loader.ImageLoader;

import org.json.JSONObject;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.utils.Commtool;

public class BallDialog extends Dialog {
	private RelativeLayout parent_rl;
	private ImageButton close_btn;
	private TextView name_tv,ball_detail_tv,ball_content_tv,username_tv;
	private ImageLoader imageLoader;
	private BaseActivity context;
	private ImageView img_gift;
	private TextView price_tv;
	private ViewGroup mViewGroup = null;

	/**
	 * Used by the close button. dismiss only hides the dialog, and the views keep their text until
	 * the next showDialog overwrites it.
	 */
	View.OnClickListener dismissClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			dismiss();
		}
	};

	public BallDialog(BaseActivity context) {
		super(context, R.style.MyDialogStyle);
		this.context = context;
		imageLoader = ImageLoader.getInstance(context);
		mViewGroup = (ViewGroup) ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.include_ball_dialog, null);
		parent_rl = (RelativeLayout) mViewGroup.findViewById(R.id.parent_rl);
		close_btn = (ImageButton) mViewGroup.findViewById(R.id.close_btn);
		name_tv = (TextView) mViewGroup.findViewById(R.id.name_tv);
		img_gift = (ImageView) mViewGroup.findViewById(R.id.img_gift);
		price_tv = (TextView) mViewGroup.findViewById(R.id.price_tv);
		ball_detail_tv = (TextView) mViewGroup.findViewById(R.id.ball_detail_tv);
		ball_content_tv = (TextView) mViewGroup.findViewById(R.id.ball_content_tv);
		username_tv = (TextView) mViewGroup.findViewById(R.id.username_tv);
		close_btn.setOnClickListener(dismissClickListener);

		// The card's height is 1.5 times the screen width less dip2px(60), the room left by the
		// two dip2px(30) margins. A screenWidth of 720 with dip2px(60)=180 gives 540*3/2 = 810.
		int width = context.screenWidth;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(width-Commtool.dip2px(context, 60))*3/2);
		params.setMargins(Commtool.dip2px(context, 30), 0, Commtool.dip2px(context, 30), 0);
		parent_rl.setLayoutParams(params);

	}

	public void showDialog(String content) {
		try {
			// Missing keys fall back to empty text or 0. Invalid JSON throws here and is
			// swallowed, and the dialog still shows whatever the views held before.
			JSONObject jsonObject=new JSONObject(content);
			name_tv.setText(jsonObject.optString("name", ""));
			imageLoader.download(jsonObject.optString("icon"), img_gift, R.drawable.avatar);
			price_tv.setText(jsonObject.optInt("price", 0)+""+Commtool.getCostType(jsonObject.optInt("costType", 0)));
			// The glamour, marryValue and backBeans numbers are joined into one line, each after
			// its own label.
			ball_detail_tv.setText("魅力+"+jsonObject.optInt("glamour", 0)+",亲密+"+jsonObject.optInt("marryValue", 0)+",魅点+"+jsonObject.optInt("backBeans", 0));
			ball_content_tv.setText(jsonObject.optString("detail", ""));
			username_tv.setText("——"+jsonObject.optString("fromName", ""));
		} catch (Exception e) {
		}
		
		
		
		// The content view is set on each call, before show. The window is then stretched to full
		// width, with its height wrapping the content.
		Window window = getWindow();
		window.setContentView(mViewGroup);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		show();
	}
}
