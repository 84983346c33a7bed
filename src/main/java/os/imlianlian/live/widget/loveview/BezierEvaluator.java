/*
 * Computes points on a cubic Bezier curve for a property animation: the animator supplies the
 * start and end points, the two control points fixed at construction bend the path, and every call
 * returns a new PointF.
 */
package os.imlianlian.live.widget.loveview;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

public class BezierEvaluator implements TypeEvaluator<PointF> {

	private PointF pointF1;
	private PointF pointF2;
	
	
	
	public BezierEvaluator(PointF pointF1, PointF pointF2 ) {
		super();
		this.pointF1 = pointF1;
		this.pointF2 = pointF2;
	}



	@Override
	public PointF evaluate(float time, PointF startValue, PointF endValue) {
		//参数方程的三次方（training in cubic）
		float timeLeft = 1.0f - time;
		PointF point = new PointF();

		// Each coordinate uses the weights (1-t)^3, 3(1-t)^2 t, 3(1-t)t^2 and t^3, which sum to 1;
		// at time 0.5 they are 0.125, 0.375, 0.375 and 0.125.
		point.x = timeLeft * timeLeft * timeLeft * (startValue.x)
				   + 3 * timeLeft * timeLeft * time * (pointF1.x)
				   + 3 * timeLeft * time * time * (pointF2.x)
				   + time * time * time * (endValue.x);

		point.y = timeLeft * timeLeft * timeLeft * (startValue.y)
				   + 3 * timeLeft * timeLeft * time * (pointF1.y)
				   + 3 * timeLeft * time * time * (pointF2.y)
				   + time * time * time * (endValue.y);
		return point;
	}

}
