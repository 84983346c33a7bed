/*
 * Declares one callback carrying an int operation code, a position and a MorraMobile.
 */
package os.xiehou360.im.mei.interfaces;

import com.cn.nortenex.andengine.model.MorraMobile;

public interface ItrGuessList {
	public void operate(int operate, int position,MorraMobile morraMobile);
}
