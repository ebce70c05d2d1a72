package com.solralix.x63;

import java.io.File;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): starts the server stand-in, then the launcher under Robolectric, follows the
 * activities the app starts until none follows, and writes a PNG of each screen to target/screens/.
 * -Dscreen=<activity class> then opens that screen too, with -Dextras=key=value,... (a value "class:<name>"
 * is put as that class, as StubActivity's fragmentclass wants). Not a test: surefire runs it only by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartRun {

	@Test
	public void run() throws Exception {
		File dir = new File("target/screens");
		try {
			Activity activity = AppHost.launch(QuitActivity.class, new Intent(RuntimeEnvironment.getApplication(), QuitActivity.class));
			// Ends when no activity is started within 10 s, because follow then returns null.
			while (activity != null) {
				show(activity, dir);
				activity = AppHost.follow(10000);
			}
			String screen = System.getProperty("screen");
			if (screen != null && screen.length() > 0) {
				Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), screen);
				String extras = System.getProperty("extras", "");
				// For example "a=b,c=class:java.lang.String" puts the string "b" under a and the
				// class String under c. Entries with no '=', or with '=' first, are skipped, and
				// so is the single empty entry of an unset property.
				for (String pair : extras.split(",")) {
					int eq = pair.indexOf('=');
					if (eq > 0) {
						String value = pair.substring(eq + 1);
						if (value.startsWith("class:")) {
							// 6 is the length of "class:".
							intent.putExtra(pair.substring(0, eq), Class.forName(value.substring(6)));
						} else {
							intent.putExtra(pair.substring(0, eq), value);
						}
					}
				}
				show(AppHost.launch(Class.forName(screen).asSubclass(Activity.class), intent), dir);
			}
		} finally {
			// Stopped even when a screen fails, so the background work and the activities end with
			// the run.
			AppHost.stopServer();
		}
	}

	private static void show(Activity activity, File dir) throws Exception {
		// Gives loads and images 3 s to arrive before the screen is drawn.
		AppHost.settle(3000);
		System.out.println("screen: " + activity.getClass().getName() + " -> " + AppHost.screenshot(activity, dir));
	}
}
