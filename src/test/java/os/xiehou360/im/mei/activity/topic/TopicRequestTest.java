package os.xiehou360.im.mei.activity.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cn.nortenex.andengine.entity.InviteRequest;
import com.cn.nortenex.andengine.entity.TopicRequest;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.TopicInfo;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.BackendServer;

/**
 * Job 19 (topics): the topic screens are still excluded from the build (pom.xml), so the job is shown through
 * their request classes against the stand-in: a topic created by one user, joined by another, is in the
 * joiner's "my topics"; an unknown topic is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicRequestTest {

	static class Result implements HttpMsg {
		volatile boolean done;
		volatile Object object;
		volatile String error;
		volatile int code;

		@Override
		public void despatch(Object object, Object object1, Object extra, int type, int arg1, int arg2) {
			this.object = object;
			done = true;
		}

		@Override
		public void handleErrorInfo(String err, int code, int type) {
			this.error = err;
			this.code = code;
			done = true;
		}

		Result await() throws InterruptedException {
			long end = System.currentTimeMillis() + 10000;
			while (!done && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			assertTrue("no answer", done);
			return this;
		}
	}

	@Before
	public void setUp() throws Exception {
		BackendServer.start();
	}

	@Test
	public void aCreatedTopicJoinedByAnotherUserIsInTheirTopics() throws Exception {
		Result created = new Result();
		new TopicRequest(RuntimeEnvironment.getApplication(), created, 0).createTopic("10002", 1, "3",
				"topic-request-test", "intro");
		assertNull(created.await().error);
		String topicId = String.valueOf(created.object);

		Result joined = new Result();
		new InviteRequest(RuntimeEnvironment.getApplication(), joined, 0).joinTopic(topicId, "10001", "k10001seed");
		assertNull(joined.await().error);

		Result mine = new Result();
		new InviteRequest(RuntimeEnvironment.getApplication(), mine, 0).getMyTopics("10001", 1);
		assertNull(mine.await().error);
		// the first page answers the created, joined and managed lists in that order
		List<?> lists = (List<?>) mine.object;
		boolean found = false;
		for (Object o : (List<?>) lists.get(1)) {
			found |= "topic-request-test".equals(((TopicInfo) o).getName());
		}
		assertTrue("the joined topic is not in the user's joined topics", found);

		Result unknown = new Result();
		new InviteRequest(RuntimeEnvironment.getApplication(), unknown, 0).getTopicInfo("no-such-topic", "10001");
		assertEquals(501, unknown.await().code);
	}
}
