/*
 * Makes one falling sprite with a random size, start point, speed, spin and direction. Its motion
 * state sits in package fields that the drawing view reads and writes. Scaled bitmaps are cached
 * per width.
 */
package os.xiehou360.im.mei.animation;

import android.graphics.Bitmap;

import java.util.HashMap;

public class GodFlake {
	float x, y;
	float org_x,org_y;
	float rotation;
	HashMap<Integer, Bitmap> bitmapMap = new HashMap<Integer, Bitmap>();
	float speed;
	float rotationSpeed;
	int width;
	int height;
	Bitmap bitmap;
	int toLeft;
	/**
	 * The width used below for placement is the receiver's field, not the new flake's. Scaled
	 * bitmaps are cached in the receiver's map keyed by width, so a repeated width reuses the same
	 * bitmap.
	 */
	public GodFlake createFlake(float xRange,Bitmap originalBitmap,int basicHeight,int extralHeight,int ex) {
		GodFlake flake = new GodFlake();
		// With basic 30 and extra 40 px, widths run from 30 to 69; the height keeps the bitmap's
		// ratio, so a 100x50 image at width 40 is 20 high.
		flake.width = (int) (basicHeight + (float)Math.random() * extralHeight);
		float ratio = (float)originalBitmap.getHeight() / (float)originalBitmap.getWidth();
		flake.height = (int) (flake.width * ratio);
		flake.x = xRange / 2;
		flake.y = 0 - flake.height+ex;
		flake.org_x=flake.x;
		flake.org_y=flake.y;
		// Speed is 500 to 900 pixels per second; start angle and spin rate are each -90 to 90
		// (degrees, and degrees per second).
		flake.speed = 500 + (float)Math.random() * 400;
		flake.rotation = (float)Math.random() * 180 - 90;
		flake.rotationSpeed = (float)Math.random() * 180 - 90;
		
		double ran=Math.random();
		// About 30% each get toLeft 0 or 1 and 40% get 2, each with its own x and a wider random y
		// spread.
		if(ran<0.3){
			flake.toLeft=0;
			flake.x=width/2+(float)Math.random()*width;
			flake.y = 0 - flake.height+ex+(float)Math.random()*width*2;
		}else if(ran>0.6){
			flake.toLeft=1;
			flake.x=xRange / 2+(float)Math.random()*width*2;
			flake.y = 0 - flake.height+ex+(float)Math.random()*width*3;
		}else{
			flake.toLeft=2;
			flake.x=xRange-(float)Math.random()*width*2;
			flake.y = 0 - flake.height+ex+(float)Math.random()*width*4;
		}
		flake.bitmap = bitmapMap.get(flake.width);
		if (flake.bitmap == null) {
			flake.bitmap = Bitmap.createScaledBitmap(originalBitmap, flake.width,
					flake.height, true);
			bitmapMap.put(flake.width, flake.bitmap);
		}
		return flake;
	}
	
	public void reset(GodFlake flake){
		// Picks a new direction with the same odds as createFlake; the caller resets the position.
		double ran=Math.random();
		if(ran<0.3){
			flake.toLeft=0;
		}else if(ran>0.6){
			flake.toLeft=1;
		}else{
			flake.toLeft=2;
		}
	}
	
}
