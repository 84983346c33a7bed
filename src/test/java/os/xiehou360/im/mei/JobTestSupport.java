package os.xiehou360.im.mei;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import os.xiehou360.im.mei.image.CropAndSendImg;
import stubs.server.BackendServer;

/** Shared by the job tests: the stand-in, a saved log-in, the looper loop and the texts a screen shows. */
public final class JobTestSupport {

	private JobTestSupport() {
	}

	/**
	 * Starts the stand-in and saves uid/loginKey as the app's log-in (the "user" preferences); the push and live
	 * connections go to prosody through the stand-in's PushRelay.
	 */
	public static void loggedInAs(String uid, String loginKey) throws Exception {
		localServers();
		RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit().putString("Uid", uid)
				.putString("loginCode", loginKey).commit();
	}

	/**
	 * Starts the stand-in and points the app's push (XMPP: prosody behind the stand-in's PushRelay) and channel
	 * (MQTT) settings at the servers that stubs/servers.sh runs.
	 */
	public static void localServers() throws Exception {
		BackendServer.start();
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("client_preferences", Context.MODE_PRIVATE).edit()
				.putString("XMPP_HOST", "127.0.0.1").putInt("XMPP_PORT", stubs.server.PushRelay.port())
				.putString("mqtt_host", "127.0.0.1").commit();
		app.getSharedPreferences("client_preferences_live", Context.MODE_PRIVATE).edit()
				.putString("XMPP_HOST", "127.0.0.1").putInt("XMPP_PORT", stubs.server.PushRelay.port()).commit();
	}

	/** Starts the stand-in and adds a new account there with an open session: {uid, loginKey}. */
	public static String[] freshUser(String name) throws Exception {
		BackendServer.start();
		org.json.JSONObject u = BackendServer.state().addUser(new org.json.JSONObject().put("static",
				new org.json.JSONObject().put("name", name)));
		return new String[] { u.getString("uid"), BackendServer.state().newLoginKey(u.getString("uid")) };
	}

	/**
	 * Like freshUser, under a uid of its own that prosody has not seen (prosody keeps its accounts from run to run,
	 * and the app registers its XMPP account under the uid): for users whose push connection a test opens. Take
	 * them out again with dropPushUsers(), so that the stand-in's next uids stay as they were.
	 */
	public static String[] pushUser(String name) throws Exception {
		BackendServer.start();
		String uid = String.valueOf(1000000000L + System.nanoTime() % 900000000L);
		BackendServer.state().table("users").put(new org.json.JSONObject().put("uid", uid)
				.put("static", new org.json.JSONObject().put("uid", uid).put("name", name)));
		return new String[] { uid, BackendServer.state().newLoginKey(uid) };
	}

	public static void dropPushUsers() {
		org.json.JSONArray users = BackendServer.state().table("users");
		for (int i = users.length() - 1; i >= 0; i--)
			if (users.optJSONObject(i).optLong("uid") >= 1000000000L)
				users.remove(i);
	}

	/** An HttpMsg that records the first answer of a request class. */
	public static class Reply implements com.cn.nortenex.andengine.factory.HttpMsg {
		public volatile boolean done;
		public volatile Object object, object1, extra;
		public volatile String error;
		public volatile int code, type, arg2;

		@Override
		public void despatch(Object object, Object object1, Object extra, int type, int arg1, int arg2) {
			this.object = object;
			this.object1 = object1;
			this.extra = extra;
			this.type = type;
			this.arg2 = arg2;
			done = true;
		}

		@Override
		public void handleErrorInfo(String err, int code, int type) {
			this.error = err;
			this.code = code;
			this.type = type;
			done = true;
		}

		/** Waits for the answer (10 s at most) and returns this. */
		public Reply answer() throws Exception {
			if (!await(new Condition() {
				public boolean holds() {
					return done;
				}
			}))
				throw new AssertionError("no answer");
			return this;
		}
	}

	public interface Condition {
		boolean holds() throws Exception;
	}

	/**
	 * Idles the main looper until the condition holds or 10 s pass; returns whether it holds. A condition that reads
	 * the stand-in's state while a server thread changes it (ConcurrentModificationException) is asked again.
	 */
	public static boolean await(Condition c) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				if (c.holds())
					return true;
			} catch (java.util.ConcurrentModificationException e) {
				// read again on the next turn
			}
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

	/** Whether the user sees the control: shown, with a size and, for a picture, its picture. */
	public static boolean seen(View v) {
		return v.isShown() && v.getWidth() > 0 && v.getHeight() > 0
				&& (!(v instanceof android.widget.ImageView) || ((android.widget.ImageView) v).getDrawable() != null);
	}

	/** The view of that id that the user sees in a row of the list, or null. */
	public static View seen(android.widget.ListView list, int id) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i).findViewById(id);
			if (v != null && seen(v))
				return v;
		}
		return null;
	}

	/** The TextView below v (visible or not) that shows exactly this text, or null. */
	public static TextView find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return (TextView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = find(((ViewGroup) v).getChildAt(i), text);
				if (t != null)
					return t;
			}
		return null;
	}

	/** Taps the row of the screen's list dialog that shows this text. */
	public static void pick(String text) {
		shadowOf(Looper.getMainLooper()).idle();
		TextView row = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
		ListView choices = (ListView) row.getParent();
		choices.performItemClick(row, choices.indexOfChild(row), choices.indexOfChild(row));
	}

	/** Gives the picture to the gallery the screen opened and sends it from the crop screen; the crop's result. */
	public static Intent send(Activity screen, File picture) throws Exception {
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picture)));
		Intent cropping = shadowOf(screen).getNextStartedActivity();
		final Activity crop = Robolectric.buildActivity(CropAndSendImg.class, cropping).setup().get();
		crop.findViewById(R.id.cropimg_btn_send).performClick();
		assertTrue(await(() -> crop.isFinishing()));
		shadowOf(screen).receiveResult(cropping, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		return shadowOf(crop).getResultIntent();
	}
}
