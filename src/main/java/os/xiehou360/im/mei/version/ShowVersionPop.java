/*
 * Keeps no state: the constructor takes a click listener but does not store it.
 */
package os.xiehou360.im.mei.version;

import android.view.View;

public class ShowVersionPop {

	public ShowVersionPop(View.OnClickListener okClickListener) {
		super();
	}
	
}
