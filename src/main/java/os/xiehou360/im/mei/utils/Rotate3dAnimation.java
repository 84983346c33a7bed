/*
 * An Animation that, on each frame, interpolates a Y-axis angle and an X-axis angle, moves a
 * Camera along Z, and copies the camera's result into the frame's matrix, pivoting about the given
 * center. The Camera is created in initialize(), which the animation framework calls before
 * applyTransformation().
 */
package os.xiehou360.im.mei.utils;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 3D 翻转动画：绕 Y 轴从 fromDegrees 转到 toDegrees，同时绕 X 轴从 fromXDegrees 转到 toXDegrees，
 * 中心 (centerX, centerY)，深度 depthZ；reverse 为 true 时由近到远
 */
public class Rotate3dAnimation extends Animation {

	private final float mFromDegrees;
	private final float mToDegrees;
	private final float mFromXDegrees;
	private final float mToXDegrees;
	private final float mCenterX;
	private final float mCenterY;
	private final float mDepthZ;
	private final boolean mReverse;
	private Camera mCamera;

	public Rotate3dAnimation(float fromDegrees, float toDegrees, float fromXDegrees, float toXDegrees,
			float centerX, float centerY, float depthZ, boolean reverse) {
		mFromDegrees = fromDegrees;
		mToDegrees = toDegrees;
		mFromXDegrees = fromXDegrees;
		mToXDegrees = toXDegrees;
		mCenterX = centerX;
		mCenterY = centerY;
		mDepthZ = depthZ;
		mReverse = reverse;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		mCamera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Both angles move linearly between their bounds on interpolatedTime; for example, 0 to 90
		// at time 0.5 gives 45.
		float degrees = mFromDegrees + ((mToDegrees - mFromDegrees) * interpolatedTime);
		float xDegrees = mFromXDegrees + ((mToXDegrees - mFromXDegrees) * interpolatedTime);
		Matrix matrix = t.getMatrix();
		// save() and restore() make each frame start from an untransformed camera, so rotations do
		// not accumulate across frames.
		mCamera.save();
		// Without reverse, the Z offset shrinks from depthZ to 0 over the run; with reverse, it
		// grows from 0 to depthZ.
		if (mReverse) {
			mCamera.translate(0.0f, 0.0f, mDepthZ * interpolatedTime);
		} else {
			mCamera.translate(0.0f, 0.0f, mDepthZ * (1.0f - interpolatedTime));
		}
		mCamera.rotateY(degrees);
		mCamera.rotateX(xDegrees);
		mCamera.getMatrix(matrix);
		mCamera.restore();
		// Moving the center to the origin before the rotation and back after it makes the camera
		// turn about (centerX, centerY) instead of the view's top-left corner.
		matrix.preTranslate(-mCenterX, -mCenterY);
		matrix.postTranslate(mCenterX, mCenterY);
	}
}
