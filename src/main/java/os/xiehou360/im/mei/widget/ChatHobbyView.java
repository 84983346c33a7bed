/*
 * A LinearLayout holding an integer code with a getter and setter, an initialized flag set through
 * setInit, three untyped lists created empty, and an ImageLoader fetched for its context at
 * construction.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.branevia.imageview.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ChatHobbyView extends LinearLayout {

	private boolean initialized;
	private ImageLoader imageLoader;
	private int code;
	private List hobbies = new ArrayList();
	private List selectedHobbies = new ArrayList();
	private List hobbyItems = new ArrayList();

	public ChatHobbyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		imageLoader = ImageLoader.getInstance(context);
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setInit(boolean initialized) {
		this.initialized = initialized;
	}

}
