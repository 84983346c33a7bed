package os.xiehou360.im.mei.activity.mall;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.BackendServer;

/** Job 35 (points mall): IntegralMarketActivity lists the goods of goods.getGoodsList with their prices in points. */
@RunWith(RobolectricTestRunner.class)
public class IntegralMarketTest {

	private static boolean shows(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text))
			return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (shows(((ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}

	@Test
	public void theMallListsItsGoods() throws Exception {
		BackendServer.start();
		RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
				.putString("Uid", "10002").putString("loginCode", BackendServer.state().newLoginKey("10002")).commit();
		Activity screen = Robolectric.buildActivity(IntegralMarketActivity.class).setup().get();
		View root = screen.getWindow().getDecorView();
		long end = System.currentTimeMillis() + 10000;
		while (!shows(root, "定制抱枕  500积分") && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(shows(root, "星豆兑换券  100积分"));
		assertTrue(shows(root, "定制抱枕  500积分"));
	}
}
