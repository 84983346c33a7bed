/*
 * Provides the message input bar for the marriage screens and builds it lazily. init() inflates
 * the layout into this view and binds the edit row, face icon, text field, send button and face
 * panel into public fields. Those fields stay null until then, and isInit reports whether that has
 * happened.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import os.xiehou360.im.mei.R;

public class MarryViewSendText extends LinearLayout {
	
	public Button btn_send_msg;
	
	public EditText message_et;
	
	public LinearLayout edit_ll;
	
	public ImageView img_chat_face;
	
	public ScrollFaceOperation  scrollface_operation;

	Context context;
	
	private boolean init;

	public MarryViewSendText(Context context) {
		super(context);
		this.context = context;
	}
	
	public MarryViewSendText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public boolean isInit() {
		return init;
	}

	public void setInit(boolean init) {
		this.init = init;
	}
	
	public void init(){
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService("layout_inflater");
		
		// With this view as parent, the children are appended here, so a second call would add
		// another copy.
		inflater.inflate(R.layout.marry_view_sendtext, this);
		
		edit_ll = (LinearLayout) findViewById(R.id.edit_ll);
		img_chat_face = (ImageView)findViewById(R.id.img_chat_face);
		message_et = (EditText)findViewById(R.id.message_et);
		btn_send_msg = (Button)findViewById(R.id.btn_send_msg);
		scrollface_operation=(ScrollFaceOperation) findViewById(R.id.scrollface_operation);
		
		init = true;
		
	}

}
