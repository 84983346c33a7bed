/*
 * Compound view that inflates marry_view_add_dowry, which holds an add image and a label.
 * setContent picks the label text from a type code 1 to 5 and attaches a click listener to the
 * image.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import os.xiehou360.im.mei.R;

/**
 * 1 新郎嫁妆  2 戒指  3 新娘的嫁妆 4 选个婚期  5 选择喜帖
 *
 */
public class AddDowryView extends LinearLayout{
	
	private ImageView add_img;
	private TextView type_tv;
	public AddDowryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AddDowryView(Context context) {
		super(context);
		init();
	}
	
	/**
	 * Both constructors call this, so the image and label are found before setContent can use
	 * them.
	 */
	private void init(){
		((LayoutInflater)getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.marry_view_add_dowry, this);
		add_img = (ImageView) findViewById(R.id.add_img);
		type_tv = (TextView) findViewById(R.id.type_tv);
	}
	
	public void setContent(int type,OnClickListener onClickListener){
		
    	switch (type) {
		case 1:type_tv.setText(R.string.dowry_boy);
			break;
		case 2:type_tv.setText(R.string.marry_ring);
			break;
		case 3:type_tv.setText(R.string.dowry_girl);
			break;
		case 4:type_tv.setText(R.string.choose_wedding);
			break;
		case 5:type_tv.setText(R.string.choose_wedding_invitations);
			break;
		// For any other type the label keeps its text, but the listener is still attached.
		default:
			break;
		}
		add_img.setOnClickListener(onClickListener);
	}

}
