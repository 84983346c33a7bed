/*
 * Holds the self-side marriage panel, whose children are built lazily. The constructors only store
 * the context. init() inflates the layout into this LinearLayout and binds the public fields that
 * callers read directly. Until init() runs, every public view field is null, which is why the init
 * flag exists and why setPoint checks for nulls.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import os.xiehou360.im.mei.R;

public class MarryViewSelfLayout extends LinearLayout {
	public TextView bless_unread_tv, marry_certificate_tv, marry_identify_tv;
	public LinearLayout marry_blessing_ll, marry_diary_ll, marry_memoryday_ll,
			marry_certificate_ll, marry_identify_ll;
	public ImageView ic_lock_bless, ic_lock_diary, ic_lock_memoryday,
			ic_lock_certificate, ic_lock_identify,ic_identify_point,ic_certificate_point;
	
	/**
	 * init() sets this to true. setInit lets callers change the flag without inflating anything.
	 */
	private boolean init;// 是否初始化完毕
	
	
	Context context;

	public MarryViewSelfLayout(Context context) {
		super(context);
		this.context = context;
	}

	public MarryViewSelfLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public boolean isInit() {
		return init;
	}

	public void setInit(boolean init) {
		this.init = init;
	}

	/**
	 * The layout is inflated with this view as parent, so its children are appended here. Each
	 * call appends another copy, and isInit tells whether the layout has already been inflated.
	 */
	public void init() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService("layout_inflater");
		inflater.inflate(R.layout.marry_view_main_self, this);

		marry_blessing_ll = (LinearLayout) findViewById(R.id.marry_blessing_ll);
		bless_unread_tv = (TextView) findViewById(R.id.bless_unread_tv);
		ic_lock_bless = (ImageView) findViewById(R.id.ic_lock_bless);

		marry_diary_ll = (LinearLayout) findViewById(R.id.marry_diary_ll);
		ic_lock_diary = (ImageView) findViewById(R.id.ic_lock_diary);

		marry_memoryday_ll = (LinearLayout) findViewById(R.id.marry_memoryday_ll);
		ic_lock_memoryday = (ImageView) findViewById(R.id.ic_lock_memoryday);

		marry_certificate_ll = (LinearLayout) findViewById(R.id.marry_certificate_ll);
		marry_certificate_tv = (TextView) findViewById(R.id.marry_certificate_tv);
		ic_lock_certificate = (ImageView) findViewById(R.id.ic_lock_certificate);

		marry_identify_ll = (LinearLayout) findViewById(R.id.marry_identify_ll);
		marry_identify_tv = (TextView) findViewById(R.id.marry_identify_tv);
		ic_lock_identify = (ImageView) findViewById(R.id.ic_lock_identify);
		ic_identify_point = (ImageView) findViewById(R.id.ic_identify_point);
		ic_certificate_point = (ImageView) findViewById(R.id.ic_certificate_point);

		init = true;
	}
	/**
	 * 设置两个提示点是否显示
	 * @param identify 是否显示 ic_identify_point
	 * @param certificate 是否显示 ic_certificate_point
	 */
	public void setPoint(boolean identify,boolean certificate){
		// Before init() has bound the two dots, this returns without doing anything. The requested
		// state is not stored, so it is not applied later either.
		if (ic_certificate_point == null || ic_identify_point == null) {
			return;
		}
		ic_certificate_point.setVisibility(certificate ? View.VISIBLE : View.GONE);
		ic_identify_point.setVisibility(identify ? View.VISIBLE : View.GONE);
	}

}
