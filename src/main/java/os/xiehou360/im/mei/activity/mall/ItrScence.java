/*
 * Callback fired when a ScenceInfo item is clicked, with a message number.
 */
package os.xiehou360.im.mei.activity.mall;

import com.cn.nortenex.andengine.model.ScenceInfo;

public interface ItrScence {
	// 点击事件
	public void click(ScenceInfo info, int msgnumber);
}
