package os.xiehou360.im.mei;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import stubs.server.BackendServer;

/** Shared by the job tests: the stand-in, a saved log-in, the looper loop and the texts a screen shows. */
public final class JobTestSupport {

	private JobTestSupport() {
	}

	/** Starts the stand-in and saves uid/loginKey as the app's log-in (the "user" preferences). */
	public static void loggedInAs(String uid, String loginKey) throws Exception {
		BackendServer.start();
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("user", 0).edit().putString("Uid", uid).putString("loginCode", loginKey).commit();
		app.getSharedPreferences("client_preferences", Context.MODE_PRIVATE).edit()
				.putString("XMPP_HOST", "127.0.0.1").putInt("XMPP_PORT", 5222)
				.putString("mqtt_host", "127.0.0.1").commit();
	}

	public interface Condition {
		boolean holds() throws Exception;
	}

	/** Idles the main looper until the condition holds or 10 s pass; returns whether it holds. */
	public static boolean await(Condition c) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (c.holds())
				return true;
			Thread.sleep(20);
		}
		return c.holds();
	}

	/** Whether a visible TextView of the screen shows the text (or contains it). */
	public static boolean shows(Activity a, String text) {
		return shows(a.getWindow().getDecorView(), text);
	}

	public static boolean shows(View v, String text) {
		if (v.getVisibility() != View.VISIBLE)
			return false;
		if (v instanceof TextView && String.valueOf(((TextView) v).getText()).contains(text))
			return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (shows(((ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}
}
