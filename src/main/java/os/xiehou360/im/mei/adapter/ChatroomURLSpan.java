/*
 * Clickable text span that draws its text in one fixed opaque colour with no underline, and keeps
 * the URL given to its constructor in mUrl.
 */
package os.xiehou360.im.mei.adapter;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class ChatroomURLSpan extends ClickableSpan {
	String mUrl;

	public ChatroomURLSpan(String url) {

		mUrl = url;

	}

	@Override
	public void updateDrawState(TextPaint ds) {
		try {
			ds.setColor(Color.argb(0xFF, (0x87), (0x83), (0x77)));

		} catch (Exception ex) {

		}
		// The underline is turned off after the colour step, so it still applies if setting the
		// colour throws and the exception is swallowed.
		ds.setUnderlineText(false);

	}

	@Override  
	public void onClick(View widget) {  
		
	}  
	
}
