/*
 * Serializable pair of public boolean flags, both starting false, read and written directly
 * without accessors.
 */
package os.xiehou360.im.mei.data;

import java.io.Serializable;

public class ManitoFirstUse implements Serializable{

	private static final long serialVersionUID = -9037820630127606764L;
	public boolean mainPageUsed ;//新手使用,星愿首页
	public boolean publishPageUsed ;//新手使用,星愿是否来自关注或者话题页面
}
