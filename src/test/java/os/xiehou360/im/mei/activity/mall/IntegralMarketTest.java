package os.xiehou360.im.mei.activity.mall;

import static org.junit.Assert.assertTrue;
import static os.xiehou360.im.mei.JobTestSupport.await;
import static os.xiehou360.im.mei.JobTestSupport.shows;

import android.app.Activity;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.BackendServer;

/** Job 35 (points mall): IntegralMarketActivity lists the goods of goods.getGoodsList with their prices in points. */
@RunWith(RobolectricTestRunner.class)
public class IntegralMarketTest {

	@Test
	public void theMallListsItsGoods() throws Exception {
		BackendServer.start();
		RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
				.putString("Uid", "10002").putString("loginCode", BackendServer.state().newLoginKey("10002")).commit();
		final Activity screen = Robolectric.buildActivity(IntegralMarketActivity.class).setup().get();
		assertTrue(await(() -> shows(screen, "定制抱枕  500积分")));
		assertTrue(shows(screen, "星豆兑换券  100积分"));
	}
}
