package os.xiehou360.im.mei.app;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.TestLifecycleApplication;

import cn.elderen.client.NotificationService;
import cn.elderen.client.live.NotificationServiceLive;
import com.cn.nortenex.andengine.http.HttpConnect;
import os.xiehou360.im.mei.newincrease.mqtt.managers.MqttManager;
import os.xiehou360.im.mei.utils.Commtool;

/**
 * The tests' Application (src/test/resources/robolectric.properties): XiehouApplication, which after
 * each test ends the background work that the test started, so that none of it reaches the next
 * test: requests still under way answer (onto the main looper, which Robolectric then clears), the
 * push and live heartbeats stop, the push, live and MQTT connections close, and the list of open
 * screens (Commtool.activities, which lives as long as the process) starts empty again; a client the
 * test replaced without closing (MqttManager keeps only the newest) may still call back later, and
 * its broadcasts through this Application are dropped.
 */
public class TestXiehouApplication extends XiehouApplication implements TestLifecycleApplication {

	@Override
	public void beforeTest(Method method) {
	}

	@Override
	public void prepareTest(Object test) {
	}

	@Override
	public void afterTest(Method method) {
		try {
			Field f = HttpConnect.class.getDeclaredField("EXECUTOR");
			f.setAccessible(true);
			ThreadPoolExecutor requests = (ThreadPoolExecutor) f.get(null);
			long end = System.currentTimeMillis() + 20000;
			while (requests.getActiveCount() > 0 && System.currentTimeMillis() < end) {
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		if (hBeatThread != null) {
			hBeatThread.setRun(false);
			hBeatThread.interrupt();
		}
		if (heart_beat_Thread != null) {
			heart_beat_Thread.setRun(false);
			heart_beat_Thread.interrupt();
		}
		if (NotificationService.getXmpp() != null) {
			NotificationService.getXmpp().disconnect();
		}
		if (NotificationServiceLive.getXmpp() != null) {
			NotificationServiceLive.getXmpp().disconnect();
		}
		try {
			MqttManager.getInstance().disconnect();
		} catch (IllegalArgumentException e) {
			// a client whose MqttService never bound (its connect was still pending) has nothing to close
		}
		Commtool.activities = null;
		ended = true;
	}

	/** Set once the test is over: a broadcast that a late MQTT callback sends through this (old) Application is dropped. */
	private boolean ended;

	@Override
	public void sendBroadcast(android.content.Intent intent) {
		if (!ended) {
			super.sendBroadcast(intent);
		}
	}
}
