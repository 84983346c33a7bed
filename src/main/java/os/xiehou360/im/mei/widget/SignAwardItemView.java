/*
 * Compound view for one sign-in award entry: the constructor calls initView, which reads
 * resources, inflates the item layout into this view and caches its container, day label, award
 * image and description views.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.b.a.a.f;

import os.xiehou360.im.mei.R;

public class SignAwardItemView extends LinearLayout {

	private LinearLayout awardItemLayout;
	private TextView dayText;
	private ImageView awardImage;
	private TextView descText;
	private Context context;
	private f loader;

	public SignAwardItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	/**
	 * Assigned in initView rather than in the constructor, so it is set only after initView has
	 * run.
	 */
	private Resources resources;
	public void initView() {
		resources = context.getResources();

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.include_sign_award_item, this);
		awardItemLayout = (LinearLayout) findViewById(R.id.sian_award_item_ll);
		dayText = (TextView) findViewById(R.id.day_tv);
		awardImage = (ImageView) findViewById(R.id.img_award);
		descText = (TextView) findViewById(R.id.dec_tv);
		// Obtained with the same context that was passed to the constructor.
		loader = f.a(context);
	}

}
