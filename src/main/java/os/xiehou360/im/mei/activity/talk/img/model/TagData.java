package os.xiehou360.im.mei.activity.talk.img.model;

/**
 * 图片上一个标签视图的数据：文字、朝向与位置
 */
public class TagData {
	public long type;
	public String text;
	public TagSide side;
	public TagAnchor anchor;
	public double xPercent;
	public double yPercent;
	public double pointX;
	public double pointY;
	public int x;
	public int y;
}
