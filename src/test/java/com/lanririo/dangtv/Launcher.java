package com.lanririo.dangtv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lanririo.dangtv.activity.SplashActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, its host here: SplashActivity, its tasks, then the screen it
 * opens (MainActivity), whose texts are printed. Run: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void start() throws Exception {
		final Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		final Intent[] next = new Intent[1];
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(splash).getNextStartedActivity();
				return next[0] != null;
			}
		});
		Activity main = Robolectric.buildActivity(
				Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0])
				.setup().get();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		System.out.println("== " + main.getClass().getSimpleName());
		for (String text : TestSupport.texts(main.getWindow().getDecorView())) {
			System.out.println(text);
		}
	}
}
