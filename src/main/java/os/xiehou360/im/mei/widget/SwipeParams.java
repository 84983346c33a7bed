/*
 * Plain holder carried as the message object of the swipe-out animation frames.
 */
package os.xiehou360.im.mei.widget;

/**
 * FslUniqueView 松手后甩出动画的参数：滑块上下边、松手时离原位的偏移、方向
 */
public class SwipeParams {

	int top;
	int bottom;
	int offset;
	boolean toRight;

	public SwipeParams(FslUniqueView view) {
	}
}
