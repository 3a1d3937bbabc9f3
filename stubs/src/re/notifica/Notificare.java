/*
 * Stand-in for the Notificare push service (its server cannot be reached here): only the members
 * the app calls, and each of them only logs.
 */
package re.notifica;

import android.app.Application;
import android.util.Log;

public class Notificare {

	private static final String TAG = "Notificare";

	private static Notificare instance;

	private final EventLogger eventLogger = new EventLogger();

	public static synchronized Notificare shared() {
		if (instance == null)
			instance = new Notificare();
		return instance;
	}

	public void launch(Application application) {
		Log.i(TAG, "launch " + application.getPackageName());
	}

	public void setForeground(boolean foreground) {
		Log.i(TAG, "setForeground " + foreground);
	}

	public EventLogger getEventLogger() {
		return eventLogger;
	}

	public static class EventLogger {

		public void logStartSession() {
			Log.i(TAG, "logStartSession");
		}

		public void logEndSession() {
			Log.i(TAG, "logEndSession");
		}
	}
}
