/*
 * Walks the app's start-up path with no device. It points push and channel settings at local
 * servers and builds SplashActivity. Then, up to four times, it waits for the next started
 * activity and builds it from the intent that started it. The last screen built is printed as a
 * view tree with ids, texts and visibility, and drawn into target/start.png with native graphics.
 */
package os.xiehou360.im.mei;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import os.xiehou360.im.mei.activity.SplashActivity;

/**
 * The start command (see README): SplashActivity in Robolectric against the backend stand-in, following each
 * screen that the shown one starts; prints the last screen's view tree with its texts and writes
 * target/start.png. Surefire's default patterns skip this class: it runs only when named with -Dtest.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {

	@Test
	public void start() throws Exception {
		JobTestSupport.localServers();
		Application app = RuntimeEnvironment.getApplication();
		Activity shown = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// At most four hops; the walk ends earlier when 100 waits bring no new activity, or when
		// the intent names no component.
		for (int step = 0; step < 4; step++) {
			Intent next = null;
			for (int i = 0; i < 100 && next == null; i++) {
				// idleFor moves the looper clock ahead by 100 ms, so delayed posts such as a
				// splash timer fire; the sleep lets background threads reply.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(20);
				next = shadowOf(app).getNextStartedActivity();
			}
			if (next == null || next.getComponent() == null)
				break;
			System.out.println("started: " + next.getComponent().getClassName());
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			shown = Robolectric.buildActivity(cls, next).setup().get();
		}
		shadowOf(Looper.getMainLooper()).idle();
		View root = shown.getWindow().getDecorView();
		System.out.println("shown: " + shown.getClass().getName());
		print(root, "");
		// createBitmap rejects a width or height of 0, which a window that was never laid out
		// reports, so each side is at least 1 px.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png.getAbsolutePath());
	}

	private static void print(View v, String indent) {
		String id = "";
		try {
			id = v.getId() > 0 ? " #" + v.getResources().getResourceEntryName(v.getId()) : "";
		} catch (RuntimeException e) {
			// an id made in code has no name
		}
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
		// Marks hidden views as "(gone)" or "(invisible)", and visible ones with nothing.
		String gone = v.getVisibility() == View.VISIBLE ? "" : v.getVisibility() == View.GONE ? " (gone)" : " (invisible)";
		System.out.println(indent + v.getClass().getSimpleName() + id + text + gone);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i), indent + "  ");
	}
}
