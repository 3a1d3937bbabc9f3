package host;

import android.app.Activity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/**
 * The start: runs the app from its launcher activity, as a phone or with -Ddevice=tablet, with an
 * optional deep link (-Dlink=/home/1103 as the "link" extra, -Duri=... as the link data), past the
 * splash, reporting each screen it reaches; -Dstarts=2 launches it twice in one run, the link on the
 * second. Run with: mvn -q test -Dtest=Start [-Ddevice=tablet]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@BeforeClass
	public static void servers() {
		AppHost.startServers();
	}

	@Test
	public void start() {
		AppHost.setScreen("tablet".equals(System.getProperty("device")));
		int starts = Integer.getInteger("starts", 1);
		for (int n = 1; n <= starts; n++) {
			// Starts before the last are plain, as a user who has opened the app before; the last takes the link.
			Activity screen = n < starts ? AppHost.launch(null, null) : AppHost.launch(System.getProperty("link"), System.getProperty("uri"));
			AppHost.pass(Duration.ofMillis(500));
			AppHost.report(screen);
			AppHost.pass(Duration.ofSeconds(3));
			while ((screen = AppHost.follow(screen)) != null) {
				AppHost.pass(Duration.ofSeconds(Long.getLong("seconds", 5)));
				AppHost.report(screen);
			}
		}
	}
}
