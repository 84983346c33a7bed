/*
 * Stores one falling item's state, and createFlake acts as a factory for new items. The factory
 * randomises size, start point, speed and tilt, and shares scaled bitmaps through this instance's
 * bitmapMap across every item it makes.
 */
package os.xiehou360.im.mei.activity.channel;

import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * ChannelFlakeView 里的一个飘落物：位置、大小、速度、旋转角度和缩放后的图
 */
public class ChannelFlake {
	float x, y;
	float rotation;
	float speed;
	int width;
	int height;
	Bitmap bitmap;
	HashMap<Integer, Bitmap> bitmapMap = new HashMap<Integer, Bitmap>();

	/**
	 * 宽度在 basicHeight/2 到 basicHeight/2+extralHeight/2 之间，高度按原图比例；
	 * 从顶部上方、横向 0 到 xRange 的随机位置开始，速度每秒 50 到 150 像素
	 */
	public ChannelFlake createFlake(int xRange, Bitmap originalBitmap, int basicHeight, int extralHeight) {
		ChannelFlake flake = new ChannelFlake();
		// basicHeight/2 is integer division. For example, basicHeight 101 and extralHeight 60 give
		// widths from 50 up to 80. The Math.max keeps a width of at least 1 for
		// createScaledBitmap.
		flake.width = Math.max(1, (int) (basicHeight / 2 + (float) Math.random() * extralHeight / 2));
		float ratio = (float) originalBitmap.getHeight() / (float) originalBitmap.getWidth();
		flake.height = Math.max(1, (int) (flake.width * ratio));
		// x ranges from 0 up to xRange plus the width. y ranges from minus twice the height up to
		// minus the height, so each item starts fully above the top edge.
		flake.x = (float) Math.random() * (xRange + flake.width);
		flake.y = 0 - (flake.height + (float) Math.random() * flake.height);
		flake.speed = 50 + (float) Math.random() * 100;
		flake.rotation = (float) Math.random() * 180 - 90;
		// The cache key is the width alone, so later items of the same width reuse the first
		// scaled bitmap.
		flake.bitmap = bitmapMap.get(flake.width);
		if (flake.bitmap == null) {
			flake.bitmap = Bitmap.createScaledBitmap(originalBitmap, flake.width, flake.height, true);
			bitmapMap.put(flake.width, flake.bitmap);
		}
		return flake;
	}
}
