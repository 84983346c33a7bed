/*
 * Shows a four-page swipeable introduction, then opens MainActivity and finishes itself.
 * ScrollLayout and PageControl keep each other in step: a finished swipe moves the indicator, and
 * tapping the indicator snaps the pages to match. When the previous screen passed an account type
 * in "type", the last page shows a checkbox for syncing to that account. The type and an isShare
 * flag are forwarded only if that box is checked.
 */
package os.xiehou360.im.mei.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.widget.PageControl;
import os.xiehou360.im.mei.widget.ScrollLayout;

public class IntroduceActivity extends Activity implements
		ScrollLayout.OnSnapListener, PageControl.OnPageControlListener {
	private ScrollLayout scrollLayout;
	private PageControl pageControl;
	private Button ok_btn;
	private ImageView gui_iv_guide;
	private CheckBox checkBox;
	/**
	 * Empty means no account type was given. It is replaced only by a non-null "type" extra, so
	 * the equals calls below never see null.
	 */
	private String srcType = "";
	
	LayoutInflater inflater;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.introduce);
		MobclickAgent.updateOnlineConfig(this);
		//获取上个页面传入的第三方账号类型
		if (getIntent().getExtras()!=null&&getIntent().getExtras().getString("type")!=null) {
			srcType = getIntent().getExtras().getString("type");
		}
		
		scrollLayout = (ScrollLayout) findViewById(R.id.scrollLayout);
		scrollLayout.setOnSnapListener(this);
		inflater = LayoutInflater.from(this);
		View view_one = inflater.inflate(R.layout.include_usergui_item_frist, null);
		gui_iv_guide = (ImageView) view_one.findViewById(R.id.gui_iv_guide);
		//第一个页面中的引导箭头动画
		gui_iv_guide.startAnimation(AnimationUtils.loadAnimation(this, R.anim.gui_arrow));
		View view_two = inflater.inflate(R.layout.include_usergui_item_second, null);
		View view_three = inflater.inflate(R.layout.include_usergui_item_third, null);
		View view_for = inflater.inflate(R.layout.include_usergui_item_forth, null);
		
		//同步到第三方账号的选项
		checkBox = (CheckBox) view_for.findViewById(R.id.cb_share);
		// The codes "11", "7" and "12" each choose a checkbox label; any other non-empty code
		// shows the checkbox with its layout text.
		if (!srcType.equals("")) {
			checkBox.setVisibility(View.VISIBLE);
			if (srcType.equals("11")) {
				checkBox.setText("同步到新浪微博");
			}else if (srcType.equals("7")) {
				checkBox.setText("同步到QQ");
			}else if (srcType.equals("12")) {
				checkBox.setText("同步到人人网");
			}
			
		}else {
			checkBox.setVisibility(View.GONE);
		}
		
		ok_btn = (Button) view_for.findViewById(R.id.ok_btn);
		ok_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				//获取当前选中状态信息
				if (checkBox.getVisibility()==View.VISIBLE&&!srcType.equals("")&&checkBox.isChecked()) {
					//已选中同步到第三方账号，携带参数跳入主页面
					Intent itIntent = new Intent(IntroduceActivity.this,MainActivity.class);
					//把上个页面传输过来的参数再次丢进下一个页面
					itIntent.putExtra("type", srcType);
					itIntent.putExtra("isShare", true);
					startActivity(itIntent);
					IntroduceActivity.this.finish();
				}else {
					//否则跳入主页面
					Intent itIntent = new Intent(IntroduceActivity.this,MainActivity.class);
					startActivity(itIntent);
					IntroduceActivity.this.finish();
				}
				
			}
		});
		// The order of addView fixes the page indexes 0 to 3, which the four indicator positions
		// and snapToScreen rely on.
		scrollLayout.addView(view_one);
		scrollLayout.addView(view_two);
		scrollLayout.addView(view_three);
		scrollLayout.addView(view_for);
		
		pageControl = new PageControl(this, 4,-1);
		pageControl.setOnPageControlListener(this);
		LinearLayout pageControlLayout = (LinearLayout) findViewById(R.id.pageControlLayout);
		pageControl.setOnPageControlListener(this);
		pageControlLayout.addView(pageControl);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onSnapComplete() {
		if(pageControl != null) {
			// Moves the indicator to the page the swipe settled on.
			pageControl.moveToPosition(scrollLayout.getCurScreen());
		}

	}

	@Override
	public void onPageControl(Object tag) {
		// The tag's string form must parse as a page index, or parseInt throws
		// NumberFormatException.
		scrollLayout.snapToScreen(Integer.parseInt(tag.toString()));
	}

}
