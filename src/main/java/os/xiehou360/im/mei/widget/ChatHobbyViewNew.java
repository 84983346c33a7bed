/*
 * Shows a chat opener with a user's head image and a line of text built from their nickname and
 * stated target. The layout is inflated only in init, not in the constructors, so callers check
 * isInit and call init once before setContent or text.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branevia.imageview.loader.ImageLoader;

import os.xiehou360.im.mei.R;

public class ChatHobbyViewNew extends LinearLayout {
	private TextView chat_guide_type_info;
	private ImageView head_img;
	private ImageLoader imageLoader;
	private boolean init;
	
	public String text()
	{
		// Returns null until init has inflated the text view.
		return chat_guide_type_info==null?null:chat_guide_type_info.getText().toString();
	}
	
	public ChatHobbyViewNew(Context context) {
		super(context);
		imageLoader=ImageLoader.getInstance(context);
	}
	
	public ChatHobbyViewNew(Context context, AttributeSet attrs) {
		super(context, attrs);
		imageLoader=ImageLoader.getInstance(context);
	}
	
	public void init()
	{
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.include_chat_hobby_new, this);
		chat_guide_type_info=(TextView)findViewById(R.id.chat_guide_type_info);
		head_img=(ImageView)findViewById(R.id.head_img);
		init=true;
	}
	
	public void setContent(String love_target,String headUrl,String nickName)
	{
		// Builds a fixed prompt around nickName and love_target; through string concatenation a
		// null value appears as the text null.
		chat_guide_type_info.setText("打造良好的第一印象！从 "+nickName+" 关注： "+love_target+"  开始聊起吧。");
		// Hands the download of headUrl into head_img to the ImageLoader instance fetched in the
		// constructor.
		imageLoader.download(headUrl, head_img);
	}

	public boolean isInit() {
		return init;
	}

	public void setInit(boolean init) {
		this.init = init;
	}
}
