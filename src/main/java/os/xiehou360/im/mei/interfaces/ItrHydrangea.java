/*
 * Declares a click callback carrying a HydrangeaListInfo item and its position.
 */
package os.xiehou360.im.mei.interfaces;

import com.cn.nortenex.andengine.model.HydrangeaListInfo;

public interface ItrHydrangea {
	public void click(HydrangeaListInfo hydrangeaListInfo, int position);
}
