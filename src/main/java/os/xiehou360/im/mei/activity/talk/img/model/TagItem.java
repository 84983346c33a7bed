package os.xiehou360.im.mei.activity.talk.img.model;

import java.io.Serializable;

/**
 * 图片上的一个标签：名字/文字与位置（x、y大于1时为640宽的坐标，否则为比例）
 */
public class TagItem implements Serializable {
	private static final long serialVersionUID = 1L;
	public String name;
	public String text;
	public float x;
	public float y;
	public boolean isRight;
	public boolean right;
}
